// Stand-in for the Baidu location SDK's BDLocationListener (the locating device is not rebuilt).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
