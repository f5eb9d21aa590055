// Stand-in for the Baidu navigation SDK's BNDayNightChangedObserver (the SDK host is not rebuilt).
package com.baidu.navisdk.comapi.commontool;

import com.baidu.navisdk.comapi.base.BNSubject;

public interface BNDayNightChangedObserver {
	void update(BNSubject subject, int type, int event, Object arg);
}
