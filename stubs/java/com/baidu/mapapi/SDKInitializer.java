// Stand-in for the Baidu map SDK's initializer (the map renderer is not rebuilt): remembers that it was called.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static boolean initialized;

	public static void initialize(Context context) {
		initialized = true;
	}
}
