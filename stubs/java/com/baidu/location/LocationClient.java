// Stand-in for the Baidu location SDK's LocationClient (the locating device is not rebuilt): start() reports
// one location to each registered listener later, on the main thread. The location is nextLocation, which
// a test may set; by default there is no fix and the location reported has no city.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	public static BDLocation nextLocation;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	public LocationClientOption option;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		final BDLocation location = nextLocation != null ? nextLocation : new BDLocation();
		for (final BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onReceiveLocation(location);
				}
			});
		}
	}
}
