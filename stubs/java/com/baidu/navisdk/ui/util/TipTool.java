// Stand-in for the Baidu navigation SDK's TipTool (the SDK host is not rebuilt): shows the tip as a toast
// and records it in `toasts`.
package com.baidu.navisdk.ui.util;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class TipTool {
	public static final List<String> toasts = new ArrayList<String>();

	public static void onCreateToastDialog(Context context, String text) {
		toasts.add(text);
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
