/*
 * Shows one shop's products in a pull-to-refresh list that asks the server for 20 rows per page.
 * onCreate reads the shop id from the intent, builds a refresh item and a next-page item, and
 * queues the refresh item so the first page loads at once. Each item's get() calls getData, which
 * posts the shop id, page and row count, parses the JSON reply through setData into newList and
 * records a network failure in loadFailed. update() then replaces or extends list, which the
 * adapter renders. Tapping a row opens the product screen with that row's id.
 */
package com.valmerio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;
import com.ab.view.AbPullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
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

/**
 * 某个商店的全部商品
 *
 */
@ContentView(R.layout.myreg)
public class AllProdsOfShop extends MyBase{

	private ProgressDialog mProgressDialog;
	@ViewInject(R.id.myRegList)private AbPullToRefreshListView mListView;
	
	/**
	 * Number of the last page requested. item2 advances it before each request, its update() steps
	 * it back on failure, and item1 resets it to 1 after a successful refresh.
	 */
	private int currPage = 1;
    private String page = "1";
    private String userId = "1";
    private String rows = "20";
	/**
	 * list is what the adapter shows; newList is a scratch buffer that each request clears and
	 * refills before update() merges it into list.
	 */
	private List<Map<String, String>> list;
	private List<Map<String, String>> newList;
	private LayoutInflater mInflater;
	private AbHttpItem item1, item2;
	private AbHttpQueue mAbHttpQueue;
	private String shop_id;
	/**
	 * Set by getData when the request throws a network error, and read by both update() callbacks;
	 * getData resets it at the start of every call.
	 */
	private boolean loadFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDialog.setMessage("加载中...");
		// The dialog stays up until the first getData call cancels it in its finally block,
		// whether that load succeeds or fails.
		mProgressDialog.show();
		
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		// shop_id is sent as the shop filter on every page request.
		shop_id = intent.getStringExtra("shop_id");
		LogUtils.d("userId===get, " + userId);

		//创建Http请求队列
		mAbHttpQueue = AbHttpQueue.getInstance();
		mInflater = LayoutInflater.from(mContext);

		ViewUtils.inject(this);
		setTitleText("全部商品");
		setTitleLogo(0);
		
		list = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();

		item1 = new AbHttpItem();	//刷新
		item1.callback = new AbHttpCallback() {

			@Override
			public void update() {
				// Replace rather than append: newList holds only page 1 after a refresh. A failed
				// request keeps the shown rows and the page count.
				if (loadFailed) {
					showToast("网络连接异常，请稍后重试");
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
				// Always asks for page 1 whatever currPage holds; update() resets currPage only
				// when this request succeeds.
				getData("1",rows);
			}
		};
		// Queues the refresh item so page 1 is fetched as soon as the screen opens, before any
		// pull gesture.
		mAbHttpQueue.download(item1);

		item2 = new AbHttpItem(); //加载下一页
		item2.callback = new AbHttpCallback() {
			
			@Override
			public void update() {

				// An empty page tells the list view to stop loading more; newList was cleared in
				// get(), so a failed request lands here too, after stepping the page count back.
				if (loadFailed) {
					// For example, currPage advanced to 3 in get() returns to 2, so the next
					// scroll asks for page 3 again.
					currPage = currPage - 1;
					showToast("网络连接异常，请稍后重试");
				}
				if (newList==null||newList.size()==0) {
				    mListView.onScrollComplete(0);
				} else {
				    list.addAll(newList);
				    mListView.onScrollComplete(1);
				}
			}
			
			@Override
			public void get() {
				try {
					// The page counter is advanced before the request; update() rolls it back when
					// the request fails, not when the page comes back empty.
					currPage = currPage + 1;
					page = currPage + ""; 
					newList.clear(); //获取数据之前先清除newList中的现有数据
					
					getData(page, rows);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		};
		
		// Binds the adapter over list and attaches item1 for refresh and item2 for loading the
		// next page.
		mListView.setAdapter(new MyListAdapter());
		mListView.setRefreshItem(item1);
		mListView.setScrollItem(item2);
		mListView.setOnItemLongClickListener(itemLongClickListener);
		mListView.setOnItemClickListener(clickListener);
	}
	
	/**
	 * Runs synchronously on the calling thread and fills newList; the queue's get() runs it before
	 * update() copies newList into list, so any failure leaves newList empty. A failed request
	 * also sets loadFailed.
	 */
	private void getData(String page, String rows) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("shop_id", shop_id));
		params.add(new BasicNameValuePair("rows", rows));
		params.add(new BasicNameValuePair("page", page));
		
		// A new client is made for each call, and its connection manager is shut down in finally
		// so every request releases its connections.
		HttpClient httpClient = new DefaultHttpClient();
		loadFailed = false;
		try {

			HttpPost postMethod = new HttpPost("http://www.ralmera-server.example/mobile.php?r=site/shop_product");
			postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			HttpResponse resp = httpClient.execute(postMethod);
			LogUtils.d("sdf, resCode = " + resp.getStatusLine().getStatusCode());
			// The body is read as UTF-8 and parsed; the status code is only logged, so the body is
			// handed to setData whatever the status.
			setData(EntityUtils.toString(resp.getEntity(), "utf-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			loadFailed = true;
			e.printStackTrace();
		} catch (IOException e) {
			loadFailed = true;
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
			if (mProgressDialog!=null) {
				mProgressDialog.cancel();
			}
		}
		
	}
	
	/**
	 * Expects an object whose root.data array holds product entries; each entry becomes a map of
	 * 21 string fields, with the image field stored under imgUrl. getString throws on a missing
	 * key, which ends the loop, so entries before the bad one stay in newList and the rest are
	 * dropped; loadFailed stays false on a parse error.
	 */
	private void setData(String string) {
		try {
			JSONObject jobj = new JSONObject(string);
			JSONArray ja = jobj.getJSONObject("root").getJSONArray("data");
			Map<String, String> map = null;
			for (int i = 0; i < ja.length(); i++) {
				map = new HashMap<String, String>();
				JSONObject jo = ja.getJSONObject(i);
				map.put("id", jo.getString("id"));
				map.put("title", jo.getString("title"));
				map.put("price", jo.getString("price"));
				map.put("cost", jo.getString("cost"));
				map.put("imgUrl", jo.getString("image"));
				map.put("admin_id", jo.getString("admin_id"));
				map.put("shop_id", jo.getString("shop_id"));
				map.put("cat_id", jo.getString("cat_id"));
				map.put("name", jo.getString("name"));
				map.put("description", jo.getString("description"));
				map.put("link", jo.getString("link"));
				map.put("shop_area_id", jo.getString("shop_area_id"));
				map.put("is_group_buy", jo.getString("is_group_buy"));
				map.put("total", jo.getString("total"));
				map.put("specification", jo.getString("specification"));
				map.put("maxbuy", jo.getString("maxbuy"));
				map.put("sales_promotion", jo.getString("sales_promotion"));
				map.put("isreal", jo.getString("isreal"));
				map.put("weight", jo.getString("weight"));
				map.put("shop_name", jo.getString("shop_name"));
				map.put("store", jo.getString("store"));
				newList.add(map);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Binds each row of list to a recycled product_list_item1 view through a ViewHolder kept in
	 * the view's tag.
	 */
	private class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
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
				convertView = mInflater.inflate(R.layout.product_list_item1,null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only cost, title, price and imgUrl of the row map are shown here.
			Map<String, String> map = list.get(position);
			holder.cost.setText(map.get("cost"));
			// ORs the strike-through flag into the existing paint flags, so other flags survive
			// and a recycled view that already has it is unchanged.
			holder.cost.getPaint().setFlags(holder.cost.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.name.setText(map.get("title"));
			holder.price.setText(map.get("price"));
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(holder.productImg, map.get("imgUrl"));
			return convertView;
		}
	}
	
	/**
	 * Returning true consumes the long press, so no item click follows it.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			return true;
		}
	};
	
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			LogUtils.d("!!!!!!!!!!!!!点击事件被抢去了");
			
			Intent intent = new Intent();
			intent.setClass(mContext, Product.class);
			// Subtracts one from the clicked position before indexing list, so position 1 opens
			// the first product; the product screen receives that row's id.
			intent.putExtra("id", list.get(position-1).get("id"));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	//跳转动画
		}
	};
	
	static class ViewHolder {
		@ViewInject(R.id.productImg)
		ImageView productImg;
		@ViewInject(R.id.productName)
		TextView name;
		@ViewInject(R.id.price)
		TextView price;
		@ViewInject(R.id.cost)
		TextView cost;
	}

}
