/*
 * Shows the discount list, a pull-to-refresh list seeded with one fixed entry; tapping it opens
 * Product with that entry's id and shop_id. The refresh and next-page items are bound to the list,
 * but their get() does nothing. Their update() only ends the gesture, so the list keeps its single
 * seeded entry. onCreate must inject the views and fill mList before the adapter and listeners are
 * attached.
 */
package com.valmerio;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;
import com.ab.view.AbPullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralmera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠信息
 *
 */
@ContentView(R.layout.offmsg)
public class OffMsg extends MyBase {

	@ViewInject(R.id.abPullToRefreshListView1)
	private AbPullToRefreshListView mListView;
	private LayoutInflater mInflater;
	private List<Map<String, String>> mList; 
	private List<Map<String, String>> mNewList;
	private AbHttpQueue mAbHttpQueue;
	private AbHttpItem refresh;//刷新
	private AbHttpItem nextPage;//下一页
	// 回调刷新
	private AbHttpCallback refreshCallback = new AbHttpCallback() {
		// Ends the pull-to-refresh state; nothing is reloaded, since get() is empty.
		public void update() {
			mListView.onRefreshComplete();
		}

		public void get() {

		}
	};
	
	private AbHttpCallback nextPageCallback = new AbHttpCallback() {

		@Override

		public void update() {
			// On every scroll to the end, passes 0, the value MySearchActivity sends when a page
			// brings no rows.
			mListView.onScrollComplete(0);
		}

		@Override
		public void get() {

		}

	};
	
	 // listview的单击事件
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

	 @Override
	 public void onItemClick(AdapterView<?> parent, View view, int position,
	 long id) {
	 Intent intent =new Intent();
	 intent.setClass(mContext, Product.class);
	 // The position is one past the index, so the first row (position 1) reads mList.get(0).
	 intent.putExtra("id", mList.get(position-1).get("id"));
	 intent.putExtra("shop_id",mList.get(position-1).get("shop_id"));
	 
	 startActivity(intent);
	 overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	 }
	 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext must be set before a click builds an Intent with it, and injection must come
		// before the mListView calls below.
		mContext = this;
        ViewUtils.inject(this);
        
        setTitleText("优惠信息");
        setTitleLogo(0);
        
        mInflater = LayoutInflater.from(this);
        mAbHttpQueue = AbHttpQueue.getInstance();
        refresh = new AbHttpItem();
        nextPage = new AbHttpItem();
        refresh.callback = refreshCallback;
        nextPage.callback = nextPageCallback;
        
        mList = new ArrayList<Map<String,String>>();
        // Seeds one fixed entry so the list has a row to tap; its values are passed unchanged to
        // Product.
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", "9013");
        map.put("shop_id", "121");
        mList.add(map);
        
        mNewList = new ArrayList<Map<String,String>>();
        
        mListView.setAdapter(new MyListAdapter());
        mListView.setRefreshItem(refresh);
        mListView.setScrollItem(nextPage);
        mListView.setOnItemClickListener(itemClick);
	}
	class MyListAdapter extends BaseAdapter {

		 @Override
		 public int getCount() {
		 return mList.size();
		 }

		 @Override
		 public Object getItem(int position) {
		 return mList.get(position);
		 }

		 @Override
		 public long getItemId(int position) {
		 return position;
		 }

		 @Override
		 public View getView(int position, View convertView, ViewGroup parent)
		 { 
			 // Inflates a new offmsg_item row on every call, without reusing convertView or
			 // filling it from mList.
			 View view=mInflater.inflate(R.layout.offmsg_item,null);;
			 
		 return view;

		 }

	 }

}
