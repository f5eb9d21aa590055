// Stand-in for Umeng social's UMServiceFactory (the sign-in service is not rebuilt). There is no account
// until a test gives one with setTestAccount; a null uid takes it away again.
package com.umeng.socialize.controller;

public class UMServiceFactory {
	static String uid;
	static String accessToken;
	static String screenName;
	static String profileImageUrl;

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}

	public static void setTestAccount(String uid, String accessToken, String screenName, String profileImageUrl) {
		UMServiceFactory.uid = uid;
		UMServiceFactory.accessToken = accessToken;
		UMServiceFactory.screenName = screenName;
		UMServiceFactory.profileImageUrl = profileImageUrl;
	}
}
