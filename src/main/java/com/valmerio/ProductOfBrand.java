/*
 * Shows a paged list of products for one brand, or for a product type when the intent carries no
 * brand id, and opens the product screen for a tapped row. onCreate either posts a JSON string
 * passed in the intent straight to handler, or fetches page one through getData. Both routes end
 * in handler, which parses root.data into mData through setData, installs the adapter and wires
 * the refresh and scroll items. Those items reset or advance currPage and page, call
 * getScrollData, then poll the shared list field until setData has filled it. getScrollData reuses
 * whatever uri holds at that moment.
 */
package com.valmerio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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

@ContentView(R.layout.product_of_brand)
public class ProductOfBrand extends MyBase {
	private Context mContext;
	private LayoutInflater mInflater;
	private ProgressDialog mProgressDialog;
	/**
	 * A non-blank id selects the brand query (brandid); otherwise type is sent instead.
	 */
	private String product_id, id = "", brandName,type;
	/**
	 * Default endpoint for type queries; getData replaces it with the brand endpoint when id is
	 * set, and the field keeps that value for later scroll requests.
	 */
	private String uri = "?r=site/Index_prod";

	/**
	 * mData backs the adapter; when newList is non-null, setData puts parsed rows there and then
	 * copies them into list, which the refresh and scroll callbacks poll.
	 */
	private List<Map<String, String>> mData, newList, list;

	@ViewInject(R.id.productsOfBrandList)
	private AbPullToRefreshListView mListView;
	/**
	 * currPage counts pages from 1; page is its string form sent as the "page" body field, and
	 * rows is the page size sent with every request.
	 */
	private int currPage = 1;
	private String rows = "6";
	private String page = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mInflater = LayoutInflater.from(this);

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		// A non-blank msg is a complete response body that is shown without any network call.
		String msgText = intent.getStringExtra("msg");
		brandName = intent.getStringExtra("name");
		type = intent.getStringExtra("type");
		
		ViewUtils.inject(this);

		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDialog.setMessage("加载中...");
		mProgressDialog.show();

		setTitleText(brandName);
		setTitleLogo(0);
		
		if (StringUtils.isBlank(msgText)) {
			getData();
		} else {
			// The intent's text travels to handler exactly like a body from getData's onSuccess,
			// so both paths share the same parsing and list setup.
			Message msg = new Message();
			msg.obj = msgText;
			handler.sendMessage(msg);
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
			}
		}
	}

	/**
	 * Posts brandid or type plus rows and page, then hands the response body to handler; a failure
	 * only closes the dialog and shows a toast.
	 */
	private void getData() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.show();
		}
		final HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		if (StringUtils.isNotBlank(id)) {
			params.addBodyParameter("brandid", id);
			// Brand requests use a different endpoint, and the change persists in uri for
			// getScrollData.
			uri = "?r=site/product_brand";
		} else {
			params.addBodyParameter("type", type);
		}
		params.addBodyParameter("rows", rows);
		params.addBodyParameter("page", page);

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/mobile.php" + uri, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Message msg = new Message();
						msg.obj = responseInfo.result;
						handler.sendMessage(msg);
						if (mProgressDialog != null) {
							mProgressDialog.cancel();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (mProgressDialog != null) {
							mProgressDialog.cancel();
						}
						showToast("网络连接异常，请稍后重试");
					}
				});
	}
	
	/**
	 * Each message replaces mData with a new list and a new adapter, so a second message shows a
	 * fresh list rather than adding to the old one.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				String result = (String) msg.obj;
				JSONArray ja = new JSONObject(result).getJSONObject("root")
						.getJSONArray("data");
				mData = new ArrayList<Map<String, String>>();
				setData(ja);
				MyListAdapter adapter = new MyListAdapter();
				mListView.setAdapter(adapter);

				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						intent.setClass(mContext, Product.class);
						// List positions run one ahead of mData indexes: the first product row
						// arrives as position 1 and reads mData.get(0).
						intent.putExtra("id",
								mData.get(position - 1).get("id"));
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out); 
					}
				});
				
				

				// Pull-to-refresh: get() restarts from page 1 and waits for rows; update() swaps
				// them in only if some arrived, otherwise the current rows stay.
				AbHttpItem item = new AbHttpItem();
				item.callback = new AbHttpCallback() {
					@Override
					public void update() {
						removeDialog(0);
						if (list.size() != 0) {
							mData = list;
						}
						mListView.onRefreshComplete();
					}

					@Override
					public void get() {
						try {
							currPage = 1;
							page = "1";
							// Fresh lists make setData route the response into newList and then
							// into list, which the loop below watches.
							newList = new ArrayList<Map<String, String>>();
							list = new ArrayList<Map<String, String>>();
							getScrollData();

							// Polls up to 50 times at 100 ms, about 5 seconds, leaving early once
							// the asynchronous response has put rows into list.
							for (int i = 0; i < 50; i = i + 1) {
								Thread.sleep(100);
								if(list.size() != 0){
									break;
								}
							}
						} catch (Exception e) {

						}
					}
				};

				// Scroll to bottom: get() requests the next page, update() appends whatever
				// arrived to mData.
				AbHttpItem item2 = new AbHttpItem();
				item2.callback = new AbHttpCallback() {
					@Override
					public void update() {
						if (list.size() != 0) {
							mData.addAll(list);
							// 1 tells the list that rows were added, 0 that this page brought
							// none.
							mListView.onScrollComplete(1);
						} else {
							mListView.onScrollComplete(0);
						}
					}

					@Override
					public void get() {
						try {
							// For example currPage 1 becomes 2 and page becomes "2" before the
							// request is sent.
							currPage++;
							page = "" + currPage;
							list = new ArrayList<Map<String, String>>();
							newList = new ArrayList<Map<String, String>>();
							getScrollData();

							for (int i = 0; i < 50; i = i + 1) {
								Thread.sleep(100);
								if(list.size() != 0){
									return;
								}
							}
							// nothing arrived for the next page, so step back
							if(currPage > 0){
								--currPage;
							}
						} catch (Exception e) {

						}
					}
				};
				mListView.setRefreshItem(item);
				mListView.setScrollItem(item2);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Copies a fixed set of string fields from each array element; an element lacking any of them
	 * makes getString throw, and that element is skipped by continue while the others are still
	 * added.
	 */
	private void setData(JSONArray ja) {
		try {
			for (int i = 0; i < ja.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				try {
					JSONObject jo = ja.getJSONObject(i);
					// product_id ends up holding the id of the last element parsed.
					product_id = jo.getString("id");
					map.put("id", product_id);
					map.put("name", jo.getString("title"));
					map.put("price", jo.getString("price"));
					map.put("cost", jo.getString("cost"));
					map.put("imgUrl", jo.getString("image"));
					map.put("admin_id", jo.getString("admin_id"));
					map.put("shop_id", jo.getString("shop_id"));
					map.put("cat_id", jo.getString("cat_id"));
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

				} catch (Exception e) {
					continue;
				}
				// With newList null (the first load through handler) rows go straight into mData;
				// during refresh or scroll they are buffered in newList.
				if(newList != null){
					newList.add(map);
				}else{
					mData.add(map);
				}
			}
			list.addAll(newList);
		} catch (Exception e) {
		}
	}

	/**
	 * Sends the same parameters as getData but passes the result straight to setData instead of
	 * handler, so the adapter and listeners are not rebuilt and no dialog is shown.
	 */
	private void getScrollData() {
		final HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		if (StringUtils.isNotBlank(id)) {
			params.addBodyParameter("brandid", id);
		} else {
			params.addBodyParameter("type", type);
		}
		params.addBodyParameter("rows", rows);
		params.addBodyParameter("page", page);

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/mobile.php" + uri, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONArray ja = new JSONObject(responseInfo.result)
									.getJSONObject("root").getJSONArray("data");
							setData(ja);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showToast("网络连接异常，请稍后重试");
					}
				});
	}

	/**
	 * Reads mData on every call, so a replaced or extended mData appears once the list redraws.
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
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.product_list_item1,
						null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, String> map = mData.get(position);
			holder.cost.setText(" ￥" + map.get("cost"));
			// cost is drawn struck through beside the plain price.
			holder.cost.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.name.setText(map.get("name"));
			holder.price.setText(" ￥" + map.get("price"));
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(holder.productImg, map.get("imgUrl"));

			return convertView;
		}
	}

	/**
	 * Views of one product_list_item1 row, kept as the row's tag so a recycled row skips the
	 * lookup.
	 */
	static class ViewHolder {
		@ViewInject(R.id.cost)
		TextView cost;
		@ViewInject(R.id.price)
		TextView price;
		@ViewInject(R.id.productImg)
		ImageView productImg;
		@ViewInject(R.id.productName)
		TextView name;
	}
}
