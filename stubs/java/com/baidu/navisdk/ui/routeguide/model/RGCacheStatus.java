// Stand-in for the Baidu navigation SDK's RGCacheStatus (the SDK host is not rebuilt): the pick-point type (1 via, 2 end).
package com.baidu.navisdk.ui.routeguide.model;

public class RGCacheStatus {
	public static int sPickPointType;
}
