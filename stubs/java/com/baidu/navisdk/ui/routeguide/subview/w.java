// Stand-in for the Baidu navigation SDK's confirm-button listener of the pick-point view u (the SDK host is not rebuilt).
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.View;

class w implements View.OnClickListener {
	final u a;

	w(u view) {
		this.a = view;
	}

	@Override
	public void onClick(View view) {
		a.h();
	}
}
