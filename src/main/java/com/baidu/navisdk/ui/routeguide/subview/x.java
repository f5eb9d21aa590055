package com.baidu.navisdk.ui.routeguide.subview;

import android.view.MotionEvent;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;

/**
 * Forwards map events to its owner u. Type 2 event 514 passes the MotionEvent to u's tap handler,
 * and type 1 event 263 calls u.g(). The two type checks are separate ifs, and every other event is
 * ignored.
 */
class x implements BNMapObserver {
	final u owner;
	x(u owner) {
		this.owner = owner;
	}
	
	@Override
	public void update(BNSubject subject, int type, int event, Object arg) {
		if (2 == type) {
			switch (event) {
			case 514: {
				u.access$2400(owner, (MotionEvent) arg);
			}
				break;

			default:
				break;

			}
		}
		if (1 == type) {
			switch (event) {
			case 263: {
				owner.g();
			}
				break;

			default:
				break;

			}
		}
	}
}
