// Stand-in for Umeng social's UMSocialService (the sign-in service is not rebuilt): answers on the main
// thread that authorization failed, unless a test gave UMServiceFactory an account: then it answers
// with that account's uid / access_token, and its screen_name, profile_image_url, access_token (status 200).
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
	private static final int NO_ACCOUNT = -1;

	UMSocialService() {
	}

	/**
	 * The context is ignored and no sign-in screen opens, unlike Umeng's SDK, which shows the
	 * platform's authorization, so onCancel is never called here.
	 */
	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onStart(platform);
				if (UMServiceFactory.uid == null) {
					listener.onError(new SocializeException("授权失败"), platform);
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("uid", UMServiceFactory.uid);
				bundle.putString("access_token", UMServiceFactory.accessToken);
				listener.onComplete(bundle, platform);
			}
		});
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onStart();
				if (UMServiceFactory.uid == null) {
					listener.onComplete(NO_ACCOUNT, null);
					return;
				}
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("screen_name", UMServiceFactory.screenName);
				info.put("profile_image_url", UMServiceFactory.profileImageUrl);
				info.put("access_token", UMServiceFactory.accessToken);
				listener.onComplete(200, info);
			}
		});
	}

	public void getUserInfo(Context context, final SocializeListeners.FetchUserListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onStart();
				SocializeUser user = new SocializeUser();
				if (UMServiceFactory.uid == null) {
					listener.onComplete(NO_ACCOUNT, user);
					return;
				}
				listener.onComplete(200, user);
			}
		});
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
