/*
 * Favourites screen with two tabs, saved products and saved shops, built by MyTabBase.setupTabs
 * after super.onCreate has injected the layout.
 */
package com.valmerio;

import android.os.Bundle;

import com.lidroid.xutils.view.annotation.ContentView;
import com.ralmera.R;

/**
 * 我的收藏: 商品 / 店铺, 各页从 intent 的 userId 取用户id
 */
@ContentView(R.layout.mycollect)
public class MyCollect extends MyTabBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupTabs("我的收藏", new Class<?>[] { MyRegProduct.class, MyRegShop.class }, new String[] { "收藏的商品", "收藏的店铺" });
	}
}
