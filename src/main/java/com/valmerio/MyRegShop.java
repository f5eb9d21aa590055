/*
 * Shows, in a pull-to-refresh list, the shops that the server's my_shop endpoint returns for the
 * user id taken from the hosting activity's intent. Two queue items drive loading: item1 reloads
 * page 1 and replaces the list, and item2 fetches the next page and appends it. Each item's get()
 * clears newList and calls getData, which posts the request and fills newList through setData; its
 * update() then merges newList into list, the adapter's backing data, and uses the shared
 * loadFailed flag. A tap opens the shop's detail screen, and a long press deletes the entry on the
 * server and then requeues item1.
 */
package com.valmerio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralmera.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRegShop extends Fragment{
	private Context mContext;
	private AbHttpQueue mAbHttpQueue;
	private AbHttpItem item1;
	private AbHttpItem item2;
	private LayoutInflater mInflater;
	@ViewInject(R.id.myRegList)
	private AbPullToRefreshListView mListView;
	/**
	 * list backs the adapter; newList is a scratch buffer that each fetch clears, setData fills,
	 * and update() copies into list.
	 */
	private List<Map<String, String>> list, newList;
	private View view;
	/**
	 * Last page requested by a scroll load, kept as an int for arithmetic and mirrored as a string
	 * in page for the request.
	 */
	private int currPage = 1;
	private String page = "1";
	private String userId = "1";
	private ProgressDialog mProgressDialog;
	private String rows = "100";
	/**
	 * Set by getData only for protocol or I/O errors; read by both update() callbacks to decide
	 * whether to merge or to roll back.
	 */
	private boolean loadFailed;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so a second call only detaches it from its old parent and
		// returns it, and the setup below runs once per fragment instance.
		if (view != null) {
		    ViewGroup parent = (ViewGroup) view.getParent();
		    if (parent != null){
		        parent.removeView(view);
		    }
		} else {
			mContext = getActivity();
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.show();
			
			// getStringExtra returns null when the extra is absent, which replaces the default "1"
			// and is then posted as uid.
			userId = getActivity().getIntent().getStringExtra("userId");
			mAbHttpQueue = AbHttpQueue.getInstance();
			mInflater = inflater;
	        view = inflater.inflate(R.layout.myreg, null);
	        ViewUtils.inject(this, view);
	        list = new ArrayList<Map<String, String>>();
	        newList = new ArrayList<Map<String, String>>();
	        item1 = new AbHttpItem();
	        item1.callback = new AbHttpCallback() {
					@Override
					public void update() {
						// A failed refresh leaves the current list untouched; a successful one
						// resets paging to page 1 and replaces all rows with the fresh page.
						if (loadFailed) {
							Toast.makeText(mContext, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT).show();
						} else {
							currPage = 1;
							list.clear();
							list.addAll(newList);
						}
						mListView.onRefreshComplete();
					}
	
					@Override
					public void get() {
						newList.clear();
						getData("1", rows);
					}
				};
			mAbHttpQueue.download(item1);
			item2 = new AbHttpItem();
			item2.callback = new AbHttpCallback() {
					@Override
					public void update() {
						if (loadFailed) {
							// Undoes the increment made in get(), so the next scroll asks for the
							// same page again, e.g. a failed fetch of page 3 leaves currPage at 2.
							currPage = currPage - 1;
							Toast.makeText(mContext, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT).show();
						}
						// An empty newList, from a failure or a short last page, reports 0 so the
						// list stops offering more rows.
						if (newList != null && newList.size() != 0) {
							list.addAll(newList);
							mListView.onScrollComplete(1);		// 加载到更多数据
						}else{
							mListView.onScrollComplete(0);		// 已是最后一页(或请求失败)
						}
					}
	
					@Override
					public void get() {
						try {
							// Advances before fetching; with currPage 1 this requests page "2"
							// with 100 rows.
							currPage = currPage + 1;
							page = currPage + "";
							newList.clear();
							getData(page,rows);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
			mListView.setAdapter(new MyListAdapter());
			mListView.setRefreshItem(item1);
			mListView.setScrollItem(item2);
			mListView.setOnItemLongClickListener(itemLongClickListener);
			mListView.setOnItemClickListener(clickListener);
		}
		return view;
	}
	
	// 长按删除收藏的店铺, 然后重新加载列表
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", userId);
			// List positions run one above the index into list, so position 1 maps to list.get(0);
			// the same offset is used in the click listener.
			params.addBodyParameter("shop_id", list.get(position-1).get("id"));
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/mobile.php?r=member/shop_colection_delete", params, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.d(responseInfo.result);
					mAbHttpQueue.download(item1);
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
			// Returning true consumes the long press so the item click listener does not also open
			// the shop.
			return true;
		}
	};
	
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			LogUtils.d("!!!!!!!!!!!!!");
			Intent intent = new Intent();
			intent.setClass(mContext, Shop.class);
			intent.putExtra("id", list.get(position-1).get("id"));
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	
	private class MyListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map; callers needing data read list
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.item_brand, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = list.get(position);
			holder.addr.setText("地址: " + map.get("addr"));
			holder.name.setText(map.get("name"));
			holder.phone.setText("固话: " + map.get("phone") + "  \n手机: " + map.get("mobile"));
			// A new BitmapUtils is built on every getView call and loads the imgUrl value into the
			// recycled logo view.
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(holder.logo, map.get("imgUrl"));
			return convertView;
		}
		
		
	}
	
	private void getData(String page, String rows){
		// The dialog is created and shown here only when none exists; onCreateView assigns the
		// field and nothing clears it.
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.show();
		}
		
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", userId));
		params.add(new BasicNameValuePair("rows", rows));
		params.add(new BasicNameValuePair("page", page));
		
		LogUtils.d("page, " + page);
		
		HttpClient httpClient = new DefaultHttpClient();
		// Reset before each request so a previous failure does not leak into this load's update().
		loadFailed = false;
		try {
			HttpPost postMethod = new HttpPost("http://www.shop.example/mobile.php?r=site/my_shop");
			postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			HttpResponse response = httpClient.execute(postMethod);
			
			LogUtils.d("sdf, resCode = " + response.getStatusLine().getStatusCode());
			setData(EntityUtils.toString(response.getEntity(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			loadFailed = true;
			e.printStackTrace();
		} catch (IOException e) {
			loadFailed = true;
			e.printStackTrace();
		}finally{
			// Runs on success and failure alike, releasing the client's connections and dismissing
			// the dialog.
			httpClient.getConnectionManager().shutdown();
			if(mProgressDialog != null){
				mProgressDialog.cancel();
			}
		}
	}
	
	private void setData(String str){
		try {
			JSONObject jo = new JSONObject(str);
			// The response is expected as {"root":{"data":[...]}}; a different shape throws and
			// adds no rows.
			JSONArray ja = jo.getJSONObject("root").getJSONArray("data");
			for (int i = 0; i < ja.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject jo1 = ja.getJSONObject(i);
				// Server keys are renamed for the adapter: fullname becomes name, shop_show
				// becomes imgUrl and address becomes addr.
				map.put("id", jo1.getString("id"));
				map.put("name", jo1.getString("fullname"));
				map.put("phone", jo1.getString("phone"));
				map.put("imgUrl", jo1.getString("shop_show"));
				map.put("addr", jo1.getString("address"));
				map.put("store_summary", jo1.getString("store_summary"));
				map.put("map", jo1.getString("map"));
				map.put("mobile", jo1.getString("mobile"));
				map.put("addr", jo1.getString("address"));
				map.put("province", jo1.getString("province"));
				map.put("city_name", jo1.getString("city_name"));
				map.put("district", jo1.getString("district"));
				map.put("image", jo1.getString("image"));
				map.put("map", jo1.getString("map"));
				newList.add(map);
			}
		} catch (JSONException e) {
			// getString throws when a key is missing, so rows parsed before the bad entry stay in
			// newList; if the third entry lacks mobile, two rows are added.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Caches one row's views, filled by ViewUtils from the annotated ids, so getView skips the id
	 * lookups for recycled rows.
	 */
	static class ViewHolder{
		@ViewInject(R.id.logo)
		ImageView logo;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.phone)
		TextView phone;
		@ViewInject(R.id.addr)
		TextView addr;
	}
}
