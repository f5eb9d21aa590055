// Stand-in for the Baidu map SDK's MyLocationConfiguration (the map renderer is not rebuilt): its location modes.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL
	}
}
