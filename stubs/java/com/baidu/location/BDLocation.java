// Stand-in for the Baidu location SDK's BDLocation (the locating device is not rebuilt): a location result;
// its city is null when the location has no address.
package com.baidu.location;

public class BDLocation {
	private String city;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
