// Stand-in for the Baidu navigation SDK's back-button listener of the pick-point view u (the SDK host is not rebuilt).
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.View;

class v implements View.OnClickListener {
	final u a;

	v(u view) {
		this.a = view;
	}

	@Override
	public void onClick(View view) {
		a.f();
	}
}
