// Stand-in for the Baidu navigation SDK's GeoPoint (the SDK host is not rebuilt): a point's longitude in 1e-6 degrees.
package com.baidu.nplatform.comapi.basestruct;

public class GeoPoint {
	private final int longitudeE6;

	public GeoPoint(int longitudeE6) {
		this.longitudeE6 = longitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
