/*
 * Shows a filterable, paged list of shops fetched by HTTP POST. On first creation onCreateView
 * inflates and caches the view, then starts three requests: business zones, city districts and the
 * first shop page. Each success callback hands the raw JSON to a Handler. The two lookup handlers
 * fill index-aligned name arrays and id lists and attach filter dialogs, and a choice there
 * reloads the list with the stored district_id and shop_area_id. The list handler builds the
 * adapter and registers pull-to-refresh and scroll-to-load callbacks, which share list, newList,
 * currPage and page with setData to decide where parsed rows go.
 */
package com.valmerio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.view.AbPullToRefreshListView;
import com.pelrarel.mart.module.homepage.activity.HomePageScanCodeActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralmera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTab1 extends Fragment {
	@ViewInject(R.id.title)
	public TextView title;
	@ViewInject(R.id.title_text_left)
	public TextView titleTextLeft;
	@ViewInject(R.id.title_text_right)
	public TextView titleTextRight;
	@ViewInject(R.id.title_text_back)
	public TextView titleTextBack;
	@ViewInject(R.id.title_text_havemsg)
	public TextView titleTextHaveMSG;
	@ViewInject(R.id.title_ic_back)
	public ImageView title_ic_back;
	@ViewInject(R.id.title_ic_1)
	public ImageView titleRightIc1;
	@ViewInject(R.id.title_ic_2)
	public ImageView titleRightIc2;

	@ViewInject(R.id.brand_tab1)
	private RelativeLayout brand_tab1;

	@ViewInject(R.id.brand_tab2)
	private RelativeLayout brand_tab2;

	@ViewInject(R.id.brand_tab3)
	private RelativeLayout brand_tab3;

	@ViewInject(R.id.brandList)
	private AbPullToRefreshListView mListView;

	@ViewInject(R.id.cityArea)
	private TextView cityArea;

	@ViewInject(R.id.busZone)
	private TextView busZoneText;

	@ViewInject(R.id.sort)
	private TextView sort;

	/**
	 * Dialog labels; index i matches busZoneList.get(i), whose "id" is sent as shop_area_id.
	 */
	private String[] busZoneNames;

	private String[] cityAreas;

	private List<Map<String, String>> busZoneList;

	private List<Map<String, String>> cityAreaList;

	/**
	 * Counts successful zone and district lookups, so it reaches 2 once both have answered.
	 */
	private int count;

	private View view;

	private Context mContext;
	/**
	 * Rows the adapter reads on every call; listHandler replaces it with a new list and the
	 * refresh and scroll callbacks replace or extend it.
	 */
	private List<Map<String, String>> mData;
	/**
	 * Holds the rows of the page most recently fetched by a refresh or scroll; the waiting loops
	 * below poll its size.
	 */
	private List<Map<String, String>> list;
	/**
	 * When non-null, setData collects rows here and copies them into list; when null, rows go
	 * straight into mData.
	 */
	private List<Map<String, String>> newList;

	private String cityId = "218";

	/**
	 * currPage counts pages loaded for scrolling, and page is its string form sent to the server,
	 * with "" for the first page.
	 */
	private int currPage = 1;
	private String rows = "6";
	private String page = "";

	private String id = "";

	String district_id = "";

	String shop_area_id = "";

	private LayoutInflater mInflater;
	private ProgressDialog mProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The view is built once and cached; on a later call it is detached from its old parent
		// first, because Android throws IllegalStateException when a view that still has a parent
		// is added again.
		if (view != null) {
	       ViewGroup parent = (ViewGroup) view.getParent();
	       if (parent != null) {
	           parent.removeView(view);
	       }
	    } else {
	    	mContext = inflater.getContext();
	 		mInflater = inflater;
	 		view = mInflater.inflate(R.layout.brandlist, null);
	 		// Injection must run before the title views below are touched, or the annotated fields
	 		// are still null.
	 		ViewUtils.inject(this, view);
	 		// The dialog stays up until the success callbacks below cancel it, driven by the
	 		// shared count, or a failed request cancels it.
	 		mProgressDialog = new ProgressDialog(getActivity());
	 		mProgressDialog
	 				.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
	 		mProgressDialog.setMessage("加载中...");
	 		mProgressDialog.show();
	 		mProgressDialog.setCanceledOnTouchOutside(false);
	 		
	 		title_ic_back.setVisibility(View.VISIBLE);
	 		title_ic_back.setImageResource(R.drawable.er_wei_ma);
	 		title_ic_back.setOnClickListener(new View.OnClickListener() {
	 			
	 			@Override
	 			public void onClick(View v) {
	 				LogUtils.d("u have click title_ic back");
	 				Intent intent = new Intent(mContext,HomePageScanCodeActivity.class);
	 				// Opens the scanner for a result with request code 58.
	 				startActivityForResult(intent, 58);
	 				
	 			}
	 		});
	 		titleRightIc1.setVisibility(View.VISIBLE);
	 		titleRightIc1.setImageResource(R.drawable.yh);
	 		titleRightIc1.setOnClickListener(new View.OnClickListener() {

	 			@Override
	 			public void onClick(View v) {
	 				Intent intent = new Intent();
	 				intent.setClass(mContext, com.valmerio.OffMsg.class);
	 				startActivity(intent);
	 				getActivity().overridePendingTransition(
	 						R.anim.push_left_in, R.anim.push_left_out);

	 			}
	 		});

	 		TextView editSearch;
	 		editSearch = (TextView) view.findViewById(R.id.title_edit_search);
	 		editSearch.setVisibility(View.VISIBLE);
	 		editSearch.setOnClickListener(new View.OnClickListener() {

	 			@Override
	 			public void onClick(View v) {
	 				Intent intent = new Intent();
	 				intent.setClass(mContext, com.valmerio.MySearchActivity.class);
	 				startActivity(intent);
	 				getActivity().overridePendingTransition(
	 						R.anim.push_left_in, R.anim.push_left_out);
	 			}
	 		});
	 		titleTextHaveMSG.setVisibility(View.VISIBLE);
	 		titleTextHaveMSG.setText("1");
	 		titleTextHaveMSG.setOnClickListener(new View.OnClickListener() {

	 			@Override
	 			public void onClick(View v) {
	 				// Tapping the badge runs the same handler as the message icon, so both open
	 				// the same screen.
	 				titleRightIc1.performClick();
	 			}
	 		});

	 		titleTextBack.setText("南宁市");
	 		titleTextBack.setVisibility(View.VISIBLE);
	 		titleTextBack.setOnClickListener(titleTextBackClickListener);
	 		// The three requests run concurrently and may finish in any order; the first list load
	 		// uses empty ids, so it is unfiltered.
	 		getBusZone();
	 		getCityArea();
	 		getListData("","");
	    }
		
	    return view;
	}


	// 列表适配器
	private class MyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the mData field on each call, so a list assigned to mData later is what gets
			// counted.
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map; rows are read from mData directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled, and a ViewHolder kept in the view's tag avoids injecting
			// again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_brand,
						null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = mData.get(position);
			holder.addr.setText("地址: " + map.get("addr"));
			holder.name.setText(map.get("name"));
			// A row without a "mobile" key prints "null", because string concatenation turns a
			// null into that text.
			holder.phone.setText("固话: " + map.get("phone") + "  \n手机: " + map.get("mobile"));
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(holder.logo, map.get("imgUrl"));
			return convertView;
		}
	}


	/**
	 * Static, so it holds no reference to the fragment; its fields are filled by annotation
	 * injection in getView.
	 */
	static class ViewHolder {
		@ViewInject(R.id.name)
		TextView name;
		
		@ViewInject(R.id.phone)
		TextView phone;

		@ViewInject(R.id.addr)
		TextView addr;

		@ViewInject(R.id.logo)
		ImageView logo;

	}

	private View.OnClickListener titleTextBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Tapping the city label only shows a toast; the city name and cityId stay fixed.
			Toast.makeText(mContext, "定位失败", Toast.LENGTH_SHORT).show();

		}
	};

	/**
	 * Made without a Looper argument, so it runs on the thread that built the fragment, where
	 * touching views is allowed.
	 */
	private Handler businessZoneHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			String result = (String) msg.obj;
			try {
				// For n zones, busZoneNames and busZoneList have n+1 entries: slot 0 is the "all"
				// label with an empty id meaning no filter.
				JSONArray ja = new JSONObject(result).getJSONArray("root");
				JSONObject jo = null;
				busZoneList = new ArrayList<Map<String, String>>();
				Map<String, String> map = new HashMap<String, String>();
				if(ja.length() > 0){
					busZoneNames = new String[ja.length() + 1];
					busZoneNames[0] = "全部商圈";
					map.put("id", "");
					busZoneList.add(map);
					for(int i=0;i<ja.length();i++){
						jo = ja.getJSONObject(i);
						map = new HashMap<String,String>();
						String busZoneName = jo.getString("name");
						map.put("id", jo.getString("id"));
						map.put("name", busZoneName);
						map.put("imgUrl", jo.getString("image"));
						busZoneList.add(map);
						busZoneNames[i + 1] = busZoneName;
					}
				}else{
					// An empty response still yields one selectable blank entry, with an empty id
					// meaning no filter, so the dialog never gets an empty item array.
					busZoneNames = new String[]{""};
					map.put("id", "");
					busZoneList.add(map);
				}
				// The zone tab gets this listener only once a response parses; a JSON error on the
				// first load leaves it without one.
				brand_tab2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(mContext)
						.setTitle("选择商圈")
						.setItems(busZoneNames, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Clearing newList makes setData put the filtered rows straight
								// into mData.
								newList = null;
								busZoneText.setText(busZoneNames[which]);
								// For example, picking index 2 sends the id of the second zone
								// from the response, while index 0 sends "" and so drops the zone
								// filter; the district filter from the other dialog is kept.
								shop_area_id = busZoneList.get(which).get("id");
								getListData(district_id,shop_area_id);
							}
						}).show();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	private Handler listHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			JSONArray ja;
			try {
				String result = (String) msg.obj;
				JSONObject jo = new JSONObject(result);
				String total = jo.getJSONObject("root").getString("total");
				// total arrives as a string, and only the exact text "0" skips the data array and
				// yields an empty list.
				if("0".equals(total)){
					ja = new JSONArray("[]");
				}else{
					ja = jo.getJSONObject("root").getJSONArray("data");
				}
				// On a first load or a filter change newList is null, so setData fills this list.
				// After a pull-to-refresh newList is non-null, so the rows go into list instead,
				// and this list stays empty until the refresh update swaps list in.
				mData = new ArrayList<Map<String,String>>();
				setData(ja);
				MyListAdapter adapter = new MyListAdapter();
				// A new adapter and a new pair of refresh and scroll callbacks are set on every
				// list response.
				mListView.setAdapter(adapter);
				mListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent();
								intent.setClass(mContext, com.valmerio.Shop.class);
								// Rows are read at position - 1, so list position 0 is not a data
								// row.
								intent.putExtra("id", mData.get(position - 1).get("id"));
								startActivity(intent);
								getActivity().overridePendingTransition(
										R.anim.push_left_in, R.anim.push_left_out);
							}
						});
				// get() resets paging and waits for the reload, and update() then shows the result
				// and ends the refresh animation.
				final AbHttpItem refresh = new AbHttpItem();
				refresh.callback = new AbHttpCallback() {

					@Override
					public void update() {
						// If no rows arrived, mData keeps whatever the latest listHandler call
						// gave it.
						if(list.size() != 0){
							mData = list;
						}
						mListView.onRefreshComplete();
					}

					@Override
					public void get() {
						try {
							// 重置页数并重新加载列表
							currPage = 1;
							page = "";
							newList = new ArrayList<Map<String,String>>();
							list = new ArrayList<Map<String,String>>();
							getListData(district_id,shop_area_id);
							
							//等待线程执行完毕
							for (int i = 0; i <= 49; i++) {
								Thread.sleep(100);
								if(list.size() != 0){
									break;
								}else{
									continue;
								}
							}
						} catch (Exception e) {

						}

					}

				};

				final AbHttpItem scroll = new AbHttpItem();
				scroll.callback = new AbHttpCallback() {

					@Override
					public void update() {
						// onScrollComplete gets 1 when a further page was loaded and 0 when
						// nothing came back. New rows are appended here, on the main thread, so
						// earlier pages stay in place.
						if (list.size() != 0) {
							mData.addAll(list);
							mListView.onScrollComplete(1);
							// Drops any queued listHandler messages with what 0, the default what
							// of the messages getListData sends.
							removeMessages(0);
						} else {
							mListView.onScrollComplete(0);
							removeMessages(0);

						}
					}

					@Override
					public void get() {
						try {
							// 获取下一页页数
							currPage++;
							// For example, the first scroll moves currPage from 1 to 2 and asks
							// for page "2".
							page = currPage + "";

							// Fresh lists, with newList non-null, make setData store this page in
							// list rather than mData.
							list = new ArrayList<Map<String, String>>();
							newList = new ArrayList<Map<String, String>>();
							
							// This request is parsed in its own callback, not through listHandler,
							// so the adapter and callbacks are not replaced.
							getScrollData(district_id,shop_area_id);
							
							//等待线程执行完毕
							for (int i = 0; i <= 49; i++) {
								Thread.sleep(100);
								if(list.size() != 0){
									break;
								}else{
									continue;
								}
							}
							// A failed or empty page steps the counter back too.
							if(list.size() == 0){
								// For example, if page 3 comes back empty, currPage returns to 2,
								// and the next scroll asks for page 3 again.
								currPage--;
							}
						} catch (Exception e) {
							// After an exception the counter is stepped back only while it is
							// above 0.
							if (currPage > 0) {
								currPage--;
							}
						}
					}

				};

				mListView.setRefreshItem(refresh);
				mListView.setScrollItem(scroll);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Same scheme as businessZoneHandler, but entry 0 is labeled "全部城区", and an empty response
	 * gives the single label "全部" instead of a blank. For example, 3 districts give 4 labels, with
	 * cityAreaList.get(0) holding id "".
	 */
	Handler cityAreaHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			String result = (String)msg.obj;
			JSONArray ja;
			try {
				ja = new JSONObject(result).getJSONArray("root");
				JSONObject jo = null;
				cityAreaList = new ArrayList<Map<String, String>>();
				Map<String, String> map = new HashMap<String, String>();
				if(ja.length() > 0){
					cityAreas = new String[ja.length() + 1];
					cityAreas[0] = "全部城区";
					map.put("id", "");
					cityAreaList.add(map);
					for(int i=0;i<ja.length();i++){
						jo = ja.getJSONObject(i);
						map = new HashMap<String,String>();
    					String cityAreaName = jo.getString("name");
    					map.put("id", jo.getString("id"));
    					map.put("name", cityAreaName);
    					cityAreaList.add(map);
    					cityAreas[i + 1] = cityAreaName;
    				}
				}else{
					cityAreas = new String[]{"全部"};
					map.put("id", "");
					cityAreaList.add(map);
				}
				// Attached only after a successful parse, like the zone tab.
				brand_tab1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(mContext)
						.setTitle("选择城区")
						.setItems(cityAreas, new DialogInterface.OnClickListener(){
                    		@Override
                    		public void onClick(DialogInterface dialog, int which) {
                    			newList = null;
                    			cityArea.setText(cityAreas[which]);
                    			// The chosen district id is stored, and the current business zone
                    			// id is sent with it.
                    			district_id = cityAreaList.get(which).get("id");
                    			getListData(district_id, shop_area_id);
                    		}
                    	}).show();
                    }
                });
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	};

	private void getBusZone() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The zone lookup and the list requests send the city as "cityId", while the district
		// lookup uses "city_id".
		params.addBodyParameter("cityId", cityId);
		http.send(HttpRequest.HttpMethod.POST,
				"http://www.shop-api.example/mobile.php?r=site/commoditySort",
				params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Message msg = new Message();
						msg.obj = responseInfo.result;
						businessZoneHandler.sendMessage(msg);
						//输出结果
						LogUtils.d(responseInfo.result);
						// Both filter lookups share count, and whichever succeeds second cancels
						// the dialog. A failed lookup never increments it; it cancels the dialog
						// in onFailure.
						count++;
						if(count == 2 && mProgressDialog != null){
							mProgressDialog.cancel();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (mProgressDialog != null) {
							mProgressDialog.cancel();
						}
						Toast.makeText(mContext, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Used for the first load, filter changes and pull-to-refresh. It always fetches the first
	 * page and hands the response to listHandler.
	 */
	private void getListData(String district_id,String shop_area_id){
		// A new dialog is created and shown only if none exists; an existing dialog, even one
		// already cancelled, is not shown again.
		if (mProgressDialog == null) {
	 		mProgressDialog = new ProgressDialog(getActivity());
	        mProgressDialog
	        .setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
	        mProgressDialog.setMessage("加载中...");
	        mProgressDialog.show();
	        mProgressDialog.setCanceledOnTouchOutside(false);
		}
		
		HttpUtils http = new HttpUtils();
		// Resetting currPage and page here means a scroll after a filter change asks for page 2 of
		// the new filter.
		currPage = 1;
		page = "";
		RequestParams params = new RequestParams();
		params.addBodyParameter("cityId", cityId);
		// Empty ids mean no district or zone filter.
		params.addBodyParameter("district_id", district_id);
		params.addBodyParameter("shop_area_id", shop_area_id);
		params.addBodyParameter("rows", rows);
		params.addBodyParameter("page", page);
		http.send(HttpRequest.HttpMethod.POST,
				"http://www.shop-api.example/mobile.php?r=site/shop_order", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Message msg = new Message();
						msg.obj = responseInfo.result;
						listHandler.sendMessage(msg);
						//输出结果
						LogUtils.d(responseInfo.result);
						// count is never incremented here, so the list cancels the dialog only if
						// both lookups have already succeeded (count is 2). Otherwise whichever
						// lookup finishes second cancels it.
						if(count + 1 == 3 && mProgressDialog != null){
							mProgressDialog.cancel();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (mProgressDialog != null) {
							mProgressDialog.cancel();
						}
						Toast.makeText(mContext, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT).show();
					}
					
				});
	}

	/**
	 * Requests the districts of cityId; listing every city is not supported here.
	 */
	private void getCityArea() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		LogUtils.d("cityid======="+cityId);
		params.addBodyParameter("city_id", cityId);
		http.send(HttpRequest.HttpMethod.POST,
				"http://www.shop-api.example/mobile.php?r=site/district_list", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Message msg = new Message();
						msg.obj = responseInfo.result;
						cityAreaHandler.sendMessage(msg);
						//输出结果
						LogUtils.d(responseInfo.result);
						// Shares count with getBusZone, so whichever lookup succeeds second sees
						// count == 2.
						count++;
						if(count == 2 && mProgressDialog != null){
							mProgressDialog.cancel();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (mProgressDialog != null) {
							mProgressDialog.cancel();
						}
						Toast.makeText(mContext, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Maps each JSON shop into a row with the adapter's keys. Rows go to newList, and then to list
	 * if any were found, when newList is non-null; otherwise they go directly into mData.
	 */
	private void setData(JSONArray ja){
		// 解析列表数据
		Map<String, String> map = null;
		JSONObject jo = null;
		try {
			for (int i = 0; i < ja.length(); i++) {
				map = new HashMap<String, String>();
				jo = ja.getJSONObject(i);
				map.put("id", jo.getString("id"));
				map.put("name", jo.getString("fullname"));
				map.put("phone", jo.getString("phone"));
				map.put("imgUrl", jo.getString("shop_show"));
				map.put("addr", jo.getString("address"));
				map.put("mobile", jo.getString("mobile"));
				if (newList != null) {
					newList.add(map);
				} else {
					mData.add(map);
				}
			}
			if (newList != null) {
				if(newList.size() != 0){
					list.addAll(newList);
				}
			}
		} catch (Exception e) {
			// Any missing key or bad element ends parsing and clears newList; in direct mode the
			// rows added before the error stay in mData, and in collect mode list receives
			// nothing.
			newList = null;
		}
	}
	
	/**
	 * Sends the same parameters as getListData, but with the current page and without resetting
	 * paging, and parses the rows here so that they end up in list.
	 */
	private void getScrollData(String district_id, String shop_area_id){
		HttpUtils http = new HttpUtils();
		if (mProgressDialog == null) {
	 		mProgressDialog = new ProgressDialog(getActivity());
	        mProgressDialog
	        .setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
	        mProgressDialog.setMessage("加载中...");
	        mProgressDialog.show();
	        mProgressDialog.setCanceledOnTouchOutside(false);
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("cityId", cityId);
		params.addBodyParameter("district_id", district_id);
		params.addBodyParameter("shop_area_id", shop_area_id);
		params.addBodyParameter("rows", rows);
		params.addBodyParameter("page", page);
		http.send(HttpRequest.HttpMethod.POST,
				"http://www.shop-api.example/mobile.php?r=site/shop_order", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						JSONArray ja;
						try {
							// Unlike listHandler, this does not check total; a missing data array
							// throws, newList is cleared, list stays empty, and the scroll
							// callback then steps currPage back.
							ja = new JSONObject(responseInfo.result).getJSONObject("root").getJSONArray("data");
							setData(ja);

							// The dialog is cancelled only after a parse that succeeds; a JSON
							// error leaves it as it is.
							if (mProgressDialog != null) {
								mProgressDialog.cancel();
							}
						} catch (JSONException e) {
							newList = null;
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (mProgressDialog != null) {
							mProgressDialog.cancel();
						}
						Toast.makeText(mContext, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT).show();
					}
					
				});
		
	}
}
