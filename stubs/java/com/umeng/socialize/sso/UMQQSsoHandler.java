// Stand-in for Umeng social's UMQQSsoHandler (the sign-in service is not rebuilt): QQ sign-in needs no
// handler here, UMSocialService answers every platform alike.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler {
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}

	/**
	 * Registers nothing; in the Umeng SDK this adds QQ sign-in.
	 */
	public void addToSocialSDK() {
	}
}
