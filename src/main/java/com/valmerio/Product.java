/*
 * Product detail screen with three tabs, introduction, specifications and reviews, set up through
 * MyTabBase.setupTabs once super.onCreate has injected the layout.
 */
package com.valmerio;

import android.os.Bundle;

import com.lidroid.xutils.view.annotation.ContentView;
import com.ralmera.R;

/**
 * 商品详情: 商品介绍 / 规格参数 / 商品评价, 各页从 intent 的 id 取商品id
 */
@ContentView(R.layout.mycollect)
public class Product extends MyTabBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupTabs("商品详情", new Class<?>[] { ProductIntro.class, ProductStandard.class, ProductScore.class },
				new String[] { "商品介绍", "规格参数", "商品评价" });
	}
}
