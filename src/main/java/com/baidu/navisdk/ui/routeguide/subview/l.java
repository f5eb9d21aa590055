package com.baidu.navisdk.ui.routeguide.subview;

import android.content.Context;
import android.view.View;

import com.baidu.navisdk.ui.routeguide.BNavConfig;
import com.baidu.navisdk.ui.routeguide.a.c;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;

class l implements View.OnClickListener {
	final i b;
	final Context a;
	l(i panel, Context context) {
		this.b = panel;
		this.a = context;
	}
	
	@Override
	public void onClick(View v) {
		c.a().k();
		c.a().a(5000);
		if (!"SpaceSearch".equals(RouteGuideFSM.getInstance().getCurrentState())) {
			if (BNavConfig.pRGLocateMode == 2) {
				i.access$2400(b, a);
			} else {
				i.access$2600(b, a);
			}
		} else {
			b.j();
		}
	}
}
