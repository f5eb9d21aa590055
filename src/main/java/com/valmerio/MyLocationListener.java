/*
 * Writes the located city into MainTab0's titleTextBack. A null, empty or whitespace-only city
 * leaves the current title text unchanged.
 */
package com.valmerio;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import org.apache.commons.lang3.StringUtils;

/**
 * 定位结果监听: 定位到城市时显示在首页标题栏左侧
 */
public class MyLocationListener implements BDLocationListener {
	private MainTab0 mainTab0;

	public MyLocationListener(MainTab0 mainTab0) {
		this.mainTab0 = mainTab0;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		String city = location.getCity();
		if (StringUtils.isNotBlank(city)) {
			mainTab0.titleTextBack.setText(city);
		}
	}
}
