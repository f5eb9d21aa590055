// Replacement of xUtils' LogUtils for this project: debug logging through android.util.Log.
package com.lidroid.xutils.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
	public static String customTagPrefix = "";
	public static boolean allowI = true;

	/**
	 * The tag is the prefix or LogUtils; xUtils builds it from the caller's class, method and
	 * line.
	 */
	public static void d(String content) {
		Log.d(TextUtils.isEmpty(customTagPrefix) ? "LogUtils" : customTagPrefix, content);
	}
}
