/*
 * Shows short toast messages through a static helper that takes both the text and the context.
 */
package com.valmerio;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
	private Context mContext;

	public MyToast() {
		
	}
	public MyToast(Context mc) {
		this.mContext = mc;
	}
	public static void showToast(String text,Context mc) {
		Toast.makeText(mc, text, Toast.LENGTH_SHORT).show();
	}

}
