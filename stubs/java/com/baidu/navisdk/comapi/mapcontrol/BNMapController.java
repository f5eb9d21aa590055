// Stand-in for the Baidu navigation SDK's BNMapController (the SDK host and its renderer are not rebuilt):
// records the style mode and the map observers; a screen pixel stands for the GeoPoint of longitude x.
package com.baidu.navisdk.comapi.mapcontrol;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.baidu.nplatform.comapi.map.MapController;

import java.util.ArrayList;
import java.util.List;

public class BNMapController extends BNSubject {
	private static final BNMapController instance = new BNMapController();

	public Integer styleMode;
	public final List<BNMapObserver> observers = new ArrayList<BNMapObserver>();
	private final MapController mapController = new MapController();

	public static BNMapController getInstance() {
		return instance;
	}

	public void setStyleMode(int mode) {
		styleMode = mode;
	}

	public void addObserver(BNMapObserver observer) {
		observers.add(observer);
	}

	public void deleteObserver(BNMapObserver observer) {
		observers.remove(observer);
	}

	public MapController getMapController() {
		return mapController;
	}

	public GeoPoint getGeoPosByScreenPos(int x, int y) {
		return new GeoPoint(x);
	}
}
