// Stand-in for the Baidu map SDK's MapStatusUpdate (the map renderer is not rebuilt): a new centre or zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	public final LatLng target;
	public final Float zoom;

	MapStatusUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
