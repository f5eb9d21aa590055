// Stand-in for the route-guide point setter of the Baidu navigation SDK (the SDK host is not rebuilt):
// records the via points and the end point it is given.
package com.baidu.navisdk.ui.routeguide.a;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class b {
	private static final b instance = new b();

	public final List<GeoPoint> viaPoints = new ArrayList<GeoPoint>();
	public GeoPoint endPoint;

	public static b a() {
		return instance;
	}

	public void a(GeoPoint point) {
		viaPoints.add(point);
	}

	public void b(GeoPoint point) {
		endPoint = point;
	}
}
