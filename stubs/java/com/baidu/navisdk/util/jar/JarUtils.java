// Stand-in for the Baidu navigation SDK's JarUtils (the SDK host is not rebuilt): the SDK's resources
// (nsdk_*) are built into the application, so they are the application's resources.
package com.baidu.navisdk.util.jar;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class JarUtils {
	public static Resources getResources() {
		return ActivityThread.currentApplication().getResources();
	}

	public static View inflate(Activity activity, int layoutId, ViewGroup root) {
		return LayoutInflater.from(activity).inflate(layoutId, root);
	}
}
