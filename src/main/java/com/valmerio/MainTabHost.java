/*
 * Hosts the app's bottom tab bar. After injection, onCreate builds one icon tab per entry of
 * fragmentArray, and a second back press within three seconds of the first finishes the activity.
 */
package com.valmerio;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralmera.R;

@ContentView(R.layout.main_tab_host)
public class MainTabHost extends FragmentActivity {
	@ViewInject(R.id.tabhost)
	private FragmentTabHost mTabHost;

	// 定义数组来存放Fragment界面
	private Class<?> fragmentArray[] = { MainTab0.class, MainTab1.class, MainTab2.class, MainTab3.class, MainTab3_clickable.class };

	// 定义数组来存放按钮图片
	private int iconArray[] = { R.drawable.navi_home, R.drawable.navi_brand, R.drawable.navi_act, R.drawable.navi_shoppingcart, R.drawable.navi_acc };
	// Tab选项卡的标签
	private String titleArray[] = { "Http", "db", "Bitmap", "sdf", "sdgfsd" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These are static LogUtils settings, so they apply to logging throughout the process.
		LogUtils.customTagPrefix = "xUtilsSample";
		LogUtils.allowI = false;

		ViewUtils.inject(this);
		getUserAddr();
		getCountryData();
		setupTabView();
	}

	private void getCountryData() {

	}

	private void getUserAddr() {

	}

	/**
	 * 方法描述：初始化底部栏
	 */
	private void setupTabView() {
		// setup must come before any addTab; tab fragments are placed in the realtabcontent
		// container.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);//初始化TabHost

		mTabHost.getTabWidget().setDividerDrawable(null); // 去除tab分隔条
		// The loop runs over fragmentArray, so iconArray and titleArray need at least as many
		// entries, matched by index; titleArray gives each tab its tag.
		int count = fragmentArray.length;

		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titleArray[i]).setIndicator(getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
	}

	/**
	 * 给Tab按钮设置图标
	 */
	private View getTabItemView(int index) {
		// Only the icon is set in this view; the tab's title string is used as its tag.
		View view = LayoutInflater.from(this).inflate(R.layout.tab_bottom_nav, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
		imageView.setImageResource(iconArray[index]);

		return view;
	}

	private long firstTime;
	private long secondTime;

	//点击二次退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			secondTime = System.currentTimeMillis();
			// firstTime starts at 0, so the first press always shows the toast and records its
			// time. A press under 3000 ms later, for example at 1500 ms, finishes the activity
			// instead.
			if (secondTime - firstTime >= 3000) {
				firstTime = secondTime;
				Toast.makeText(MainTabHost.this, "再按一次退出", Toast.LENGTH_SHORT).show();
				return false;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
