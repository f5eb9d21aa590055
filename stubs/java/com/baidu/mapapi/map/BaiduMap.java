// Stand-in for the Baidu map SDK's BaiduMap (the map renderer is not rebuilt): keeps the location layer
// switch, the location data, the map's centre and zoom and the overlays it is given.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public boolean myLocationEnabled;
	public MyLocationData myLocationData;
	public LatLng target;
	public float zoom;
	public final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}
}
