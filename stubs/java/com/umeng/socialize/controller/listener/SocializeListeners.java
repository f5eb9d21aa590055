// Stand-in for Umeng social's SocializeListeners (the sign-in service is not rebuilt): the callbacks the program implements.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

public class SocializeListeners {
	public interface UMAuthListener {
		void onStart(SHARE_MEDIA platform);

		void onError(SocializeException e, SHARE_MEDIA platform);

		void onComplete(Bundle bundle, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}

	public interface UMDataListener {
		void onStart();

		void onComplete(int status, Map<String, Object> info);
	}

	public interface FetchUserListener {
		void onStart();

		void onComplete(int status, SocializeUser user);
	}
}
