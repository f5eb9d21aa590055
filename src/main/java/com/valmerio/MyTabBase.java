/*
 * Base for screens with a title bar and fragment tabs. onCreate injects the subclass's
 * @ContentView layout and the title and tab views; a subclass then calls setupTabs to set the
 * title, show the back icon and add one tab per fragment class. Each tab's tag and label are the
 * matching title, and no arguments bundle is passed to the fragments.
 */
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralmera.R;

/**
 * 带标题栏和顶部标签页的界面(布局 mycollect), 各页是从 intent 取参数的 Fragment
 */
public class MyTabBase extends FragmentActivity {
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.title_ic_back)
	private ImageView titleIcBack;
	@ViewInject(R.id.tabhost)
	private FragmentTabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
	}

	/**
	 * fragmentArray and titleArray are matched by index, so titleArray must be at least as long as
	 * fragmentArray.
	 */
	protected void setupTabs(String titleText, Class<?> fragmentArray[], String titleArray[]) {
		title.setVisibility(View.VISIBLE);
		title.setText(titleText);
		titleIcBack.setImageResource(R.drawable.ic_back_touming);
		titleIcBack.setVisibility(View.VISIBLE);

		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		for (int i = 0; i < fragmentArray.length; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.tab_bottom_nav2, null);
			((TextView) view.findViewById(R.id.tv_icon)).setText(titleArray[i]);
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titleArray[i]).setIndicator(view);
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
	}

	// 标题栏返回键(title_bar 中 android:onClick="title_ic_back")
	public void title_ic_back(View view) {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
