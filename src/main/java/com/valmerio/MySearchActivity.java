/*
 * Searches a remote mall for shops or products by the typed keyword and shows the results in two
 * pull-to-refresh lists, only one visible at a time. searchShop and searchProd each build a
 * refresh item that resets to page 1 and a scroll item that loads the next page, and bind both,
 * with an adapter and a click handler, to their list. Picking an entry in the search popup queues
 * the matching refresh item. Its get() posts the form, the parser fills the staging list and
 * messages the handler to show that list, and update() then copies the staged rows into the
 * displayed list. Both searches share the currPage and page counters.
 */
package com.valmerio;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.view.AbPullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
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

@ContentView(R.layout.activity_my_search)	
public class MySearchActivity extends MyBase {

	@ViewInject(R.id.myRegList)
	private AbPullToRefreshListView mListView;
	/**
	 * Staging list for product rows: setData1 fills it, and the product callbacks copy it into
	 * list1 in update().
	 */
	private ArrayList<Map<String, String>> newList1;
	/**
	 * Refresh item for the shop list; the popup's shop choice queues it, and it is also
	 * mListView's pull-to-refresh item.
	 */
	private AbHttpItem item1;
	/**
	 * Next-page item for the shop list, run when mListView scrolls to its end.
	 */
	private AbHttpItem item2;
	@ViewInject(R.id.myRegList1)
	private AbPullToRefreshListView mListView1;
	/**
	 * Product rows shown by MyListAdapter1; each map holds id, name, price, cost, imgUrl and
	 * shop_name.
	 */
	private ArrayList<Map<String, String>> list1;
	/**
	 * Refresh item for the product list; the popup's product choice queues it, and it is also
	 * mListView1's pull-to-refresh item.
	 */
	private AbHttpItem item11;
	/**
	 * Next-page item for the product list.
	 */
	private AbHttpItem item21;
	private boolean isNotSearch=true;
	private int position;
	@ViewInject(R.id.editText1)
	private EditText searchEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Shop setup runs first; each method creates its lists before attaching the adapter that
		// reads them, and both use the injected list views.
		searchShop();
		searchProd();
	
		
	}
	
	@OnClick(R.id.icBack)
	private void icBackClick(View view){
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@OnClick(R.id.icSearch)
	private void dosearch(View v){
		// The popup is anchored to the tapped search icon and its entries come from
		// R.menu.my_search.
		PopupMenu popup = new PopupMenu(this,v);
		popup.getMenuInflater().inflate(R.menu.my_search, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The choice is made by comparing the item's title text, so any title other than
				// the product one falls through to the shop search.
				if("搜索宝贝".equals(item.getTitle().toString())) {
				//搜索宝贝
					mAbHttpQueue.download(item11);
				}else {
				//搜索店铺
					mAbHttpQueue.download(item1);
				}
				// Returning true marks the click as handled.
				return true;
			}
		});
		
		popup.show();
	}
	/*
	 * 搜索宝贝
	 */
	private void searchProd(){
		// Both product lists are created before the adapter is attached, since MyListAdapter1
		// reads list1 for its count.
		list1 = new ArrayList<Map<String, String>>();
		newList1 = new ArrayList<Map<String, String>>();
		item11 = new AbHttpItem();
		item11.callback = new AbHttpCallback() {

			@Override
			public void update() {
				// A refresh replaces the shown rows with the page-1 rows staged by get(), and
				// onRefreshComplete ends the pull gesture.
				list1.clear();
				list1.addAll(newList1);
				mListView1.onRefreshComplete();
			}

			@Override
			public void get() {
				// Resetting currPage to 1 makes the next scroll request page 2.
				currPage = 1;
				newList1.clear();
				getData1("1", rows);
			}
		};

		item21 = new AbHttpItem();
		item21.callback = new AbHttpCallback() {

			@Override
			public void update() {
				// An empty page reports 0 to the list and adds nothing; otherwise the rows are
				// appended after the existing ones and 1 is reported.
				if (newList1 == null || newList1.size() == 0) {
					mListView1.onScrollComplete(0);
				} else {
					list1.addAll(newList1);
					mListView1.onScrollComplete(1);
				}
			}

			@Override
			public void get() {
				try {
					// currPage is raised before the request, e.g. 1 becomes 2 and page becomes
					// "2"; it stays raised even if the request fails.
					currPage++;
					page = currPage + "";
					newList1.clear();
					getData1(page, rows);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};

		// Adapter, refresh item and scroll item are all bound to the same list, so pull and scroll
		// gestures run item11 and item21.
		mListView1.setAdapter(new MyListAdapter1());
		mListView1.setRefreshItem(item11);
		mListView1.setScrollItem(item21);
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(mContext, Product.class);
				// The listener's position is one past the index in list1, so row position 1 opens
				// list1.get(0); its id goes to Product under "id".
				intent.putExtra("id", list1.get(position - 1).get("id"));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

	}
	/*
	 * 搜索商家
	 */
	private void searchShop(){
		// list and newList are the shop-side shown and staging lists, set up the same way as list1
		// and newList1.
		list = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();
		item1 = new AbHttpItem();
		item1.callback = new AbHttpCallback() {

			@Override
			public void update() {
				// Replaces the shown shops with the page-1 shops staged by get().
				list.clear();
				list.addAll(newList);
				mListView.onRefreshComplete();
			}

			@Override
			public void get() {
				currPage = 1;
				newList.clear();
				getData("1", rows);
			}
		};

		item2 = new AbHttpItem();
		item2.callback = new AbHttpCallback() {

			@Override
			public void update() {
				// Same rule as the product scroll: 0 when the page is empty, otherwise append and
				// report 1.
				if (newList == null || newList.size() == 0) {
					mListView.onScrollComplete(0);
				} else {
					list.addAll(newList);
					mListView.onScrollComplete(1);
				}
			}

			@Override
			public void get() {
				try {
					// This counter is the same currPage the product paging uses, so paging one
					// list moves the next page number of the other.
					currPage++;
					page = currPage + "";
					newList.clear();
					getData(page, rows);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};

		mListView.setAdapter(new MyListAdapter());
		mListView.setRefreshItem(item1);
		mListView.setScrollItem(item2);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent =  new Intent();
				intent.setClass(mContext, Shop.class);
				// Same one-off mapping as the product list: position 2 opens list.get(1) and
				// passes that shop's id to Shop.
				intent.putExtra("id", list.get(position-1).get("id"));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}


	/**
	 * Posts the shop search and hands the body to setData, in the calling thread. Each request
	 * sends the fixed cityId, the caller's rows count, the page, and the keyword as the edit box
	 * holds it at call time.
	 */
	private void getData(String page, String rows) {
		List<BasicNameValuePair> params1 = new LinkedList<BasicNameValuePair>();
		params1.add(new BasicNameValuePair("cityId", "218"));
		params1.add(new BasicNameValuePair("rows", rows));
		params1.add(new BasicNameValuePair("keyword", searchEdit.getText().toString()));
		
		params1.add(new BasicNameValuePair("page", page));
		HttpClient httpClient = new DefaultHttpClient();
		try {
		HttpPost postMethod = new HttpPost("http://www.mall.example/mobile.php?r=site/search_shop");
		// Form fields are URL-encoded as UTF-8, so non-ASCII keywords are sent as UTF-8 bytes.
		postMethod.setEntity(new UrlEncodedFormEntity(params1, "utf-8"));
		HttpResponse response = httpClient.execute(postMethod);
		LogUtils.d("sdf, resCode = " + response.getStatusLine().getStatusCode());
		// The body is decoded as UTF-8 and parsed whatever status code was logged; a body that is
		// not the expected JSON is caught inside setData.
		setData(EntityUtils.toString(response.getEntity(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each call builds its own client, so shutting its connection manager here releases
			// its connections on success and on failure.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Expects {"root":{"data":[...]}}; each shop object's fullname becomes name, shop_show becomes
	 * imgUrl and address becomes addr.
	 */
	private void setData(String json) {
		try {
			JSONArray ja = new JSONObject(json).getJSONObject("root")
					.getJSONArray("data");

			// getString throws when a key is absent, which ends the loop: shops parsed before the
			// bad entry stay in newList, but no message is sent.
			for (int i = 0; i < ja.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject jo = ja.getJSONObject(i);
				map.put("id", jo.getString("id"));
				map.put("name", jo.getString("fullname"));
				map.put("phone", jo.getString("phone"));
				map.put("imgUrl", jo.getString("shop_show"));
				map.put("addr", jo.getString("address"));

				newList.add(map);

			}
			// arg1 0 tells the handler to show the shop list and hide the product list.
			Message msg = new Message();
			msg.arg1 = 0;
			handler.sendMessage(msg);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	};
	
	/**
	 * Same request as getData, sent to the product search path and parsed by setData1.
	 */
	private void getData1(String page, String rows) {
		List<BasicNameValuePair> params1 = new LinkedList<BasicNameValuePair>();
		params1.add(new BasicNameValuePair("cityId", "218"));
		params1.add(new BasicNameValuePair("rows", rows));
		params1.add(new BasicNameValuePair("keyword", searchEdit.getText().toString()));
		
		params1.add(new BasicNameValuePair("page", page));
		LogUtils.d("page, "+ page);
		HttpClient httpClient = new DefaultHttpClient();
		try {
		HttpPost postMethod = new HttpPost("http://www.mall.example/mobile.php?r=site/search_product");
		postMethod.setEntity(new UrlEncodedFormEntity(params1, "utf-8"));
		HttpResponse response = httpClient.execute(postMethod);
		LogUtils.d("sdf, resCode = " + response.getStatusLine().getStatusCode());
		setData1(EntityUtils.toString(response.getEntity(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Maps title to name and image to imgUrl; price and cost are kept as the server's strings.
	 */
	private void setData1(String json) {
		try {
			JSONObject jo = new JSONObject(json).getJSONObject("root");
			LogUtils.d("商品搜索结果 == " + jo);
			JSONArray ja = jo.getJSONArray("data");
			for (int i = 0; i < ja.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject jo1 = ja.getJSONObject(i);
				map.put("id", jo1.getString("id"));
				map.put("name", jo1.getString("title"));
				map.put("price", jo1.getString("price"));
				map.put("cost", jo1.getString("cost"));
				map.put("imgUrl", jo1.getString("image"));
				map.put("shop_name", jo1.getString("shop_name"));

				newList1.add(map);

			}
			Message msg = new Message();
			// arg1 1 selects the product list in the handler.
			msg.arg1 = 1;
			handler.sendMessage(msg);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	};
	/**
	 * Shows one list and hides the other by arg1: 0 shows the shop list, any other value the
	 * product list. It is built with the no-argument constructor as the activity is created, so it
	 * runs on that thread's looper.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if(msg.arg1==0){
				mListView.setVisibility(View.VISIBLE);
				mListView1.setVisibility(View.GONE);
			}else{
				mListView1.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Draws shop rows from list with the item_brand layout, reusing rows through holders kept in
	 * the view tags.
	 */
	private class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {

			// getItem returns the position, not the row map; the click handlers read list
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
			// A row is inflated and its holder injected only when no recycled view is given;
			// recycled rows reuse the holder stored in their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_brand, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = list.get(position);
			LogUtils.d("map==" + map);
			holder.addr.setText(map.get("addr"));
			holder.name.setText(map.get("name"));
			holder.phone.setText(map.get("phone"));

			// A BitmapUtils instance is made for each bound row to load imgUrl into the logo view.
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(holder.logo, map.get("imgUrl"));

			return convertView;
		}
	}
	/**
	 * Draws product rows from list1 with product_list_item1, using the same holder-reuse scheme as
	 * MyListAdapter.
	 */
	private class MyListAdapter1 extends BaseAdapter {

		@Override
		public int getCount() {
			return list1.size();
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
			ViewHolder1 holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.product_list_item1,
						null);
				holder = new ViewHolder1();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}

			Map<String, String> map = list1.get(position);
			holder.cost.setText(map.get("cost"));
			// The old cost is drawn struck through beside the current price.
			holder.cost.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.name.setText(map.get("name"));
			holder.price.setText(map.get("price"));

			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(holder.productImg, map.get("imgUrl"));
			return convertView;
		}

	}
	/**
	 * Shop row views, filled by ViewUtils.inject from the ids in item_brand.
	 */
	static class ViewHolder {
		@ViewInject(R.id.logo)
		ImageView logo;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.phone)
		TextView phone;
		@ViewInject(R.id.addr)
		TextView addr;
	}
	/**
	 * Product row views, filled from the ids in product_list_item1.
	 */
	static class ViewHolder1 {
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
