// Stand-in for Umeng social's SocializeException (the sign-in service is not rebuilt).
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
	public SocializeException(String message) {
		super(message);
	}
}
