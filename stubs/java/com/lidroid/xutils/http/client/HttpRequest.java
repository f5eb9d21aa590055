// Replacement of xUtils' HttpRequest for this project: only its HttpMethod (the method HttpUtils sends).
package com.lidroid.xutils.http.client;

public class HttpRequest {
	/**
	 * Only POST; the xUtils enum also has GET, PUT, DELETE and more.
	 */
	public enum HttpMethod { POST }
}
