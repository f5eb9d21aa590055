package com.valmerio;

import android.content.Context;

/**
 * showToast takes text and a context but its body is empty, so calling it shows nothing.
 */
public class MyToast {
	private Context mContext;

	public MyToast() {
		
	}
	public MyToast(Context mc) {
		this.mContext = mc;
	}
	public static void showToast(String text,Context mc) {
	}

}
