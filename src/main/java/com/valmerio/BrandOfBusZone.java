/*
 * Lists the shops of one business zone, or of a preset city id when no zone id is passed, in a
 * pull-to-refresh list. onCreate reads the zone id and name, shows a progress dialog and calls
 * getData, whose response is sent to handler. handler parses the first page straight into mData,
 * binds the adapter and click listener, and only then creates the refresh and next-page items.
 * Those items call updateData, which sends its request asynchronously and fills list through
 * setListData, while their get() polls list for up to about five seconds before update() merges it
 * into mData.
 */
package com.valmerio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.view.AbPullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralmera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商圈的全部品牌
 *
 */
@ContentView(R.layout.brand_bus_zone)
public class BrandOfBusZone extends MyBase {

	private Context mContext;
	
	@ViewInject(R.id.listView1) private AbPullToRefreshListView mListView;
	/**
	 * list receives each refreshed or next page, newList is the parse buffer behind it, and mData
	 * is what the adapter shows; newList stays null until the first refresh or scroll, which
	 * steers where setListData puts rows.
	 */
	private List<Map<String, String>> list;
	private List<Map<String, String>> newList;
	
	private LayoutInflater mInflater;
	private ProgressDialog mProgressDialog;
	private int curPage = 1;
	private String rows = "200";
	private String page = "1";
	
	/**
	 * A blank zone id switches the request to the city filter and, in getData, to the alternate
	 * endpoint.
	 */
	private String busZoneId = "";
	private String cityId = "218";
	/**
	 * Endpoint suffix shared by getData and updateData; getData may overwrite it, and updateData
	 * reuses whatever value it was left with.
	 */
	private String uri = "?r=site/shop_area_2";
	private String busZoneName;
	private List<Map<String, String>> mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mInflater = LayoutInflater.from(this);

		Intent intent = getIntent();
		busZoneId = intent.getStringExtra("id");
		busZoneName = intent.getStringExtra("name");

		ViewUtils.inject(this);
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDialog.setMessage("加载中...");
		mProgressDialog.show();

		setTitleText(busZoneName);
		setTitleLogo(0);
		// Only the first load goes through getData; the refresh and paging items are created while
		// handling its response, so they exist only after that response arrives.
		getData();
	}
	
	/**
	 * 共用该方法
	 * 针对每次刷新请求新数据
	 */
	private void updateData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		if (StringUtils.isNotBlank(busZoneId)) {
			params.addBodyParameter("shop_area_id", busZoneId);
		} else {
			params.addBodyParameter("cityId", cityId);
		}
		params.addBodyParameter("rows", rows);
		params.addBodyParameter("page", page);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.ralmera-server.example/mobile.php" + uri, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jobj = new JSONObject(responseInfo.result);
					JSONArray ja = jobj.getJSONObject("root").getJSONArray("data");
					setListData(ja);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LogUtils.d(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				showToast("网络连接异常，请稍后重试");
			}
		});
	}

	/**
	 * Initial load: picks the filter from busZoneId, posts the first page and hands the raw body
	 * to handler as a Message, closing the progress dialog on success or failure.
	 */
	private void getData() {
		// onCreate already shows the dialog, so this branch only runs if getData is called before
		// that.
		if (mProgressDialog==null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.show();
		}
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		if (StringUtils.isNotBlank(busZoneId)) {
			params.addBodyParameter("shop_area_id", busZoneId);
		} else {
			params.addBodyParameter("cityId", cityId);
			// The change persists in uri, so later refreshes and scrolls through updateData use
			// the same alternate endpoint.
			uri = "?r=site/goodsshop_more";
		}
		LogUtils.d(uri);
		params.addBodyParameter("rows", rows);
		params.addBodyParameter("page", page);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.ralmera-server.example/mobile.php" + uri, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Message msg = new Message();
				msg.obj = responseInfo.result;
				handler.sendMessage(msg);
				LogUtils.d(responseInfo.result);
				if (mProgressDialog!=null) {
					mProgressDialog.cancel();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (mProgressDialog!=null) {
					mProgressDialog.cancel();
				}
				showToast("网络连接异常，请稍后重试");
			}
		});
	}
	
	/**
	 * Runs once per getData response. mData and list are recreated before parsing, and since
	 * newList is still null then, setListData adds rows straight to mData. A JSON error while
	 * reading root.data leaves the adapter unset and no paging items attached.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String result = (String) msg.obj;
				JSONObject jobj;
				jobj = new JSONObject(result);
				JSONArray ja = jobj.getJSONObject("root").getJSONArray("data");
				
				mData = new ArrayList<Map<String,String>>();
				list = new ArrayList<Map<String, String>>();
				
				setListData(ja); //取得JSON数据为list
				MyListAdapter adapter = new MyListAdapter();
				mListView.setAdapter(adapter);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
						Intent intent = new Intent();
						intent.setClass(mContext, Shop.class);
						// Position minus one indexes mData, so position 1 opens the first shop.
						intent.putExtra("id", mData.get(position-1).get("id"));
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
				
				AbHttpItem item1 = new AbHttpItem();
				item1.callback = new AbHttpCallback() {
					@Override
					public void update() {
						// Only a non-empty refresh replaces mData, and mData takes the list object
						// itself rather than a copy.
						if (list.size()!=0) {
							mData = list;
						}
						mListView.onRefreshComplete();
					}
					@Override
					public void get() {
						// Resets paging to page 1 and gives setListData fresh buffers so the
						// refreshed page lands in list.
						curPage = 1;
						page = "1";
						newList = new ArrayList<Map<String,String>>();
						list = new ArrayList<Map<String, String>>();
						updateData();
						
						// updateData is asynchronous, so this polls up to 50 times at 100 ms,
						// about 5 seconds, for the callback to fill list; update() then shows it on
						// the main thread, and if nothing arrived mData keeps the old rows.
						for(int i=0; i<50; i++) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {e.printStackTrace();}
							if (list.size()!=0) {
								break;
						}
					}

					}
				};

				
				AbHttpItem item2 = new AbHttpItem();
				item2.callback = new AbHttpCallback() {
					@Override
					public void update() {
						// Reads list after the wait, so an empty list means no new page came back
						// and scrolling stops; a page that came is appended here, on the main thread.
						if (list.size()!=0) {
							mData.addAll(list);
							mListView.onScrollComplete(1);
						} else {
							mListView.onScrollComplete(0);
						}
						
					}
					@Override
					public void get() {
						// For example, curPage 1 becomes 2 and page "2" is requested.
						curPage = curPage + 1;
						page = curPage + ""; 
						list = new ArrayList<Map<String,String>>();
						newList = new ArrayList<Map<String, String>>();
						updateData();
						
						for(int i=0; i<50; i++) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {e.printStackTrace();}
							if (list.size()!=0) {
								break;
							} else if (i==49) {
								if (curPage>0) {
									curPage = curPage - 1;
									break;
								}
							}
						}
					}
				};
				
				mListView.setRefreshItem(item1);
				mListView.setScrollItem(item2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Maps each entry to id, name from fullname, phone, imgUrl from shop_show, addr from address,
	 * and mobile. A missing key throws out of the loop before the copy into list, so list stays
	 * empty even if some rows already went into newList.
	 */
	private void setListData(JSONArray ja) {
		Map<String, String> map;
		try {
			for (int i = 0; i < ja.length(); i++) {
				map = new HashMap<String, String>();
				JSONObject jo = ja.getJSONObject(i);
				map.put("id", jo.getString("id"));
				map.put("name", jo.getString("fullname"));
				map.put("phone", jo.getString("phone"));
				map.put("imgUrl", jo.getString("shop_show"));
				map.put("addr", jo.getString("address"));
				map.put("mobile", jo.getString("mobile"));
				// newList is null only before the first refresh or scroll, that is, during
				// handler's initial parse.
				if (newList==null) {
					mData.add(map);
					
				} else{
					newList.add(map);
				} 
			}
			if (newList!=null) {
				list.addAll(newList);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adapter over mData, which it reads on every call, so reassigning mData in a refresh shows on
	 * the next redraw.
	 */
	private class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView==null) {
				convertView = mInflater.inflate(R.layout.item_brand,null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = mData.get(position);
			LogUtils.d("map==" + map);
			holder.addr.setText("地址: " + map.get("addr"));
			holder.name.setText(map.get("name"));
			// Landline and mobile share one text view, split across two lines.
			holder.phone.setText("固话: " + map.get("phone") + "  \n手机: " +map.get("mobile"));
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(holder.logo, map.get("imgUrl"));
			return convertView;
		}
	}
	
	static class ViewHolder {
		@ViewInject(R.id.logo)
		ImageView logo;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.addr)
		TextView addr;
		@ViewInject(R.id.phone)
		TextView phone;
	}
}
