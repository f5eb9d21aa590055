package com.valmerio;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralmera.R;

/**
 * 我的收藏: 商品 / 店铺, 各页从 intent 的 userId 取用户id
 */
@ContentView(R.layout.mycollect)
public class MyCollect extends FragmentActivity {
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.title_ic_back)
	private ImageView titleIcBack;
	@ViewInject(R.id.tabhost)
	private FragmentTabHost mTabHost;

	private Class<?> fragmentArray[] = { MyRegProduct.class, MyRegShop.class };
	private String titleArray[] = { "收藏的商品", "收藏的店铺" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		title.setVisibility(View.VISIBLE);
		title.setText("我的收藏");
		titleIcBack.setImageResource(R.drawable.ic_back_touming);
		titleIcBack.setVisibility(View.VISIBLE);

		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		for (int i = 0; i < fragmentArray.length; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titleArray[i]).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
	}

	private View getTabItemView(int index) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab_bottom_nav2, null);
		TextView textView = (TextView) view.findViewById(R.id.tv_icon);
		textView.setText(titleArray[index]);
		return view;
	}

	// 标题栏返回键(title_bar 中 android:onClick="title_ic_back")
	public void title_ic_back(View view) {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
