/*
 * Shows a two-tab pager inside the fragment, both tabs showing MainTab2_tab0 under the labels in
 * titleArray. onCreateView reads a stored user id and reuses the cached view only when that id is
 * not blank; otherwise it inflates the layout, injects the views and builds the tabs again.
 */
package com.valmerio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralmera.R;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MainTab2 extends Fragment {
	@ViewInject(R.id.title)
	public TextView title;

	@ViewInject(R.id.tabhost)
	private FragmentTabHost mTabHost;

	private View view;

	private Context mContext;
	private List<Map<String, String>> mData;
	private List<Map<String, String>> newList;
	private AbHttpItem refresh;
	private String userId = "";
	private String userName = "";
	private String password = "";
	private SharedPreferences preferences;
	private AbHttpQueue mAbHttpQueue;
	private LayoutInflater mInflater;

	/**
	 * Both arrays are index-aligned, and the length of this one sets how many tabs are built.
	 */
	private Class mFragmentArray[] = { MainTab2_tab0.class,
			MainTab2_tab0.class };

	private String[] titleArray = { "正在进行", "即将开始" };
	private ProgressDialog mProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The stored user id decides whether the cached view may be reused.
		preferences = getActivity().getSharedPreferences("RalmeRa", Context.MODE_PRIVATE);
		// Reads the "Chinese" key of the "RalmeRa" preferences as the user id, or "" if it is
		// absent.
		userId = preferences.getString("Chinese", "");
		
		// isNotBlank is false for null, empty or whitespace-only text, so without a stored id the
		// view is rebuilt every time.
		if(view != null && StringUtils.isNotBlank(userId)){
			 ViewGroup parent = (ViewGroup) view.getParent();
		       if (parent != null) {
		           parent.removeView(view);
		       }
		}else{
			mContext = inflater.getContext();
			mInflater = inflater;
			view = mInflater.inflate(R.layout.mycollect, null);
			ViewUtils.inject(this, view);

			title.setVisibility(View.VISIBLE);
			title.setText(R.string.shan_gou);
			
			setupTabView();
		}
		return view;
	}

	private void setupTabView() {
		// setup must run before any addTab call; tab fragments are placed in realtabcontent
		// through the child fragment manager.
		mTabHost.setup(mContext, getChildFragmentManager(), R.id.realtabcontent);

		int count = mFragmentArray.length;

		for (int i = 0; i < count; i++) {
			// Each tab's label doubles as its tag, so the labels must be unique.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titleArray[i])
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, mFragmentArray[i], null);
		}
	}

	private View getTabItemView(int index) {
		// Builds one indicator view per tab, labeled with the entry of titleArray at the same
		// index.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.tab_bottom_nav2, null);
		TextView textView = (TextView) view.findViewById(R.id.tv_icon);
		textView.setText(titleArray[index]);
		return view;
	}
}
