// Stand-in for the Baidu map SDK's BitmapDescriptor (the map renderer is not rebuilt): an image by resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
