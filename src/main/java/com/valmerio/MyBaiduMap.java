/*
 * Shows a Baidu map centred on a point passed as string extras longitude and latitude, with the
 * title built from the shop name. The point gets both the my-location marker and a text label. The
 * map SDK is initialised before the base class sets the layout. The MapView receives the
 * activity's resume, pause and destroy calls.
 */
package com.valmerio;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralmera.R;

@ContentView(R.layout.baidumap)
public class MyBaiduMap extends MyBase {
	@ViewInject(R.id.bmapView)
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private double longitude,latitude;
	private String merchantName="我在这";
	private ImageView imageView;
	
	private MyLocationConfiguration.LocationMode mCurrentMode;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SDKInitializer.initialize(getApplicationContext());  
        //注意该方法要再setContentView方法之前实现（MyBase.onCreate 注入布局时调用）
		super.onCreate(savedInstanceState);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		
		Intent intent=getIntent();
		// A missing or non-numeric extra makes parseDouble throw. The exception is printed, and
		// any coordinate not yet parsed stays 0.0, so the map centres on that value.
		try{
			longitude=Double.parseDouble(intent.getStringExtra("longitude"));
			latitude=Double.parseDouble(intent.getStringExtra("latitude"));
		}catch (Exception e) {
			e.printStackTrace();
		}
		// A missing shop_name extra is concatenated as the text null.
		setTitleText(intent.getStringExtra("shop_name")+"位置");
		setTitleLogo(0);
		
		// 地图初始化
		mBaiduMap = mMapView.getMap();
				
        // 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// 构造定位数据
		MyLocationData locData = new MyLocationData.Builder()
				.latitude(latitude)
				.longitude(longitude)
				.build();
		mBaiduMap.setMyLocationData(locData);
		
		// 设置地图缩放级别
		LatLng point = new LatLng(latitude,longitude);
		System.out.println(latitude+"========"+longitude);
		// The first update centres the map on the point, and the second sets zoom level 15.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
		mBaiduMap.animateMapStatus(u);
		
		u = MapStatusUpdateFactory.zoomTo(15f);
		mBaiduMap.animateMapStatus(u);
		
		// 设置地图显示文字
		LatLng llText = new LatLng(latitude,longitude);
		// The label shows the fixed merchantName, prefixed by three spaces, at the same point as
		// the location marker.
		OverlayOptions ooText = new TextOptions().align(1, 8)
		    .bgColor(0xAAFFFF00)
		    .fontSize(32).fontColor(0xFFFF00FF)
		    .text("   "+merchantName).position(llText);
		mBaiduMap.addOverlay(ooText);
	}
    @Override
	protected void onDestroy() {
		// 退出时销毁定位
		mBaiduMap.setMyLocationEnabled(false);
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
	}
    
    
}
