// Stand-in for a route plan node of the Baidu navigation SDK (the SDK host is not rebuilt): records where it came from.
package com.baidu.navisdk.model;

public class RoutePlanNode {
	public int mFrom;

	public void setFrom(int from) {
		mFrom = from;
	}
}
