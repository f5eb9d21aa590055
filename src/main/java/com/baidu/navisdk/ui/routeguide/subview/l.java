/*
 * Click handler that calls c.a().k() and c.a().a(5000) first, then branches on state. Outside the
 * "SpaceSearch" FSM state it calls one of two private i routines through accessors, chosen by
 * whether BNavConfig.pRGLocateMode equals 2. Inside that state it calls panel.j().
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.content.Context;
import android.view.View;

import com.baidu.navisdk.ui.routeguide.BNavConfig;
import com.baidu.navisdk.ui.routeguide.a.c;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;

class l implements View.OnClickListener {
	final i panel;
	final Context context;
	l(i panel, Context context) {
		this.panel = panel;
		this.context = context;
	}
	
	@Override
	public void onClick(View v) {
		c.a().k();
		c.a().a(5000);
		if (!"SpaceSearch".equals(RouteGuideFSM.getInstance().getCurrentState())) {
			if (BNavConfig.pRGLocateMode == 2) {
				i.access$2400(panel, context);
			} else {
				i.access$2600(panel, context);
			}
		} else {
			panel.j();
		}
	}
}
