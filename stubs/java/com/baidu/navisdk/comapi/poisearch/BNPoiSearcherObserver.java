// Stand-in for the Baidu navigation SDK's BNPoiSearcherObserver (the SDK host is not rebuilt).
package com.baidu.navisdk.comapi.poisearch;

import com.baidu.navisdk.comapi.base.BNSubject;

public interface BNPoiSearcherObserver {
	void update(BNSubject subject, int type, int event, Object arg);
}
