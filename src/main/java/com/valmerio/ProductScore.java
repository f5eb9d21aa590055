/*
 * Lists a product's rating entries (comment text, user name, specification and a circular avatar)
 * in a fragment with pull-to-refresh and load-more. The first onCreateView inflates the view,
 * reads userId and the product id from the host activity's intent, builds item1 for refresh and
 * item2 for the next page, and queues item1 on AbHttpQueue for the first load. Each item's get()
 * calls getData, which posts with DefaultHttpClient, waits for the response and parses it into
 * newList through setData, raising loadFailed on I/O errors. update() then merges newList into
 * list, the adapter's data. Tapping a row opens the product screen; a long press posts a delete
 * request and queues a refresh.
 */
package com.valmerio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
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
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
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

public class ProductScore extends Fragment {
	private Context mContext;
	private LayoutInflater mInflater;
	private AbHttpQueue mAbHttpQueue;
	private AbHttpItem item1;
	private AbHttpItem item2;
	private String product_id = "";

	/**
	 * list is what the adapter shows; newList is cleared before each request and holds only that
	 * request's parsed rows.
	 */
	private List<Map<String, String>> list, newList;
	@ViewInject(R.id.listView1)
	private AbPullToRefreshListView mListView;

	private int currPage = 1;
	private String page = "1";
	private String userId = "1";
	private String rows = "100";
	/**
	 * Set by getData and read by both update() callbacks to choose between merging rows and
	 * showing the error toast.
	 */
	private boolean loadFailed;

	/**
	 * Posts uid and the pressed row's product_id to the delete endpoint; on success it logs,
	 * toasts and queues item1 so the list reloads from page 1, while a failure is ignored.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() { 
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			final HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", userId);
			// position - 1 maps the list position to the list index, as in clickListener.
			params.addBodyParameter("product_id", list.get(position - 1).get("product_id"));

			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://www.shop.example/mobile.php?r=site/Collection_delete", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.d(responseInfo.result);
							Toast.makeText(mContext, "测试", Toast.LENGTH_SHORT).show();
							mAbHttpQueue.download(item1);
						}

						@Override
						public void onFailure(HttpException error, String msg) {

						}
					});
			return true;
		}
	};
	/**
	 * Root view cached across onCreateView calls, so the list, items and data are built only once
	 * per fragment instance.
	 */
	private View view;


	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			LogUtils.d("!!!!!!!!!!!!!");
			Intent intent = new Intent();
			intent.setClass(mContext, Product.class);
			intent.putExtra("id", list.get(position - 1).get("product_id"));
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On a repeat call the cached view is detached from its former parent before being
		// returned again.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			mContext = getActivity();
			Intent intent = getActivity().getIntent();
			// The intent's values replace the field defaults.
			userId = intent.getStringExtra("userId");
			product_id = intent.getStringExtra("id");
			mAbHttpQueue = AbHttpQueue.getInstance();
			mInflater = inflater;
			view = inflater.inflate(R.layout.productscore, null);
			ViewUtils.inject(this, view); // 注入view和事件
			
			list = new ArrayList<Map<String, String>>();
			newList = new ArrayList<Map<String, String>>();

			// 绑定下拉刷新方法，只需要一个方法
			item1 = new AbHttpItem();
			// Refresh: on success update() resets currPage to 1 and replaces list with page 1; on
			// failure the old rows stay and only a toast appears.
			item1.callback = new AbHttpCallback() {
				@Override
				public void update() {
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
					getData("1",rows);
				}
			};
			// Queuing item1 at once makes the first load take the same path as a later refresh.
			mAbHttpQueue.download(item1);

			// 绑定下拉滚动方法，只需要一个方法
			item2 = new AbHttpItem();
			// Load-more: get() advances the page and fetches it; update() appends the new rows or
			// reports that none came.
			item2.callback = new AbHttpCallback() {
				@Override
				public void update() {
					if (loadFailed) {
						// Stepping back lets the next scroll retry the same page: a failed page 3
						// leaves currPage at 2, so the next get() asks for 3 again.
						currPage--;
						Toast.makeText(mContext, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT).show();
					}
					// After a failure setData never runs, so newList is still empty from get() and
					// this takes the 0 branch.
					if (newList != null && newList.size() != 0) {
						list.addAll(newList);
						mListView.onScrollComplete(1);
					} else {
						mListView.onScrollComplete(0);
					}
				}

				@Override
				public void get() {
					try {
						currPage++;
						page = "" + currPage;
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
		}
		return view;
	}
	
	/**
	 * Builds a form body with product_id, rows and page, executes it while waiting for the answer,
	 * and passes the body to setData. loadFailed is cleared first so each request reports only its
	 * own outcome, and each call uses its own client, whose connection manager is shut down in
	 * finally.
	 */
	private void getData(String page, String rows) {
		List<BasicNameValuePair> postdata = new LinkedList<BasicNameValuePair>();
		postdata.add(new BasicNameValuePair("product_id", product_id));
		postdata.add(new BasicNameValuePair("rows", rows));
		postdata.add(new BasicNameValuePair("page", page));
		LogUtils.d("page, "+ page);

		HttpClient httpClient = new DefaultHttpClient();
		loadFailed = false;
		try {
			HttpPost postMethod = new HttpPost("http://www.shop.example/mobile.php?r=site/product_char");
			postMethod.setEntity(new UrlEncodedFormEntity(postdata, "utf-8"));

			HttpResponse res = httpClient.execute(postMethod);
			// The status code is only logged; any body, whatever the status, goes to setData.
			LogUtils.d("sdf, resCode = "+res.getStatusLine().getStatusCode());
			
			setData(EntityUtils.toString(res.getEntity(), "utf-8"));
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
		}
	}
	
	/**
	 * Parses root.data and appends one map per element to newList; a missing field throws and ends
	 * the loop, leaving the elements parsed before it in newList.
	 */
	private void setData(String result) {
		try { 
			LogUtils.d("data == "+result);
			JSONArray ja = new JSONObject(result)
					.getJSONObject("root").getJSONArray("data");
			for (int i = 0; i < ja.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject jb = ja.getJSONObject(i);

				map.put("id", jb.getString("id"));
				map.put("order_details_id", jb.getString("order_details_id"));
				map.put("shop_id", jb.getString("shop_id"));
				map.put("gradetime", jb.getString("gradetime"));
				map.put("summary_score", jb.getString("summary_score"));
				map.put("service_score", jb.getString("service_score"));
				map.put("express_score", jb.getString("express_score"));
				map.put("is_show", jb.getString("is_show"));
				map.put("product_id", jb.getString("product_id"));
				map.put("content", jb.getString("content"));
				map.put("username", jb.getString("username"));
				map.put("user_img", jb.getString("user_img"));
				map.put("specifi", jb.getString("specifi"));
				newList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Crops the bitmap to a circle whose diameter is the shorter side: an opaque circle is drawn
	 * first, and SRC_IN then keeps bitmap pixels only where that circle is. The offsets centre the
	 * longer side: 200x100 gives min 100, left -50, top 0; 100x200 gives left 0, top -50.
	 */
	private Bitmap createBitmap(Bitmap bitmap, int width, int height) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		int min = 0;
		if (width < height) {
			min = width;
		} else {
			min = height;
		}
		Bitmap result = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawCircle(min / 2, min / 2, min / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = 0;
		int top = 0;

		if (width < height) {
			left = 0;
		} else {
			left = -(width - height) / 2;
		}
		if (width <= height) {
			top = (width - height) / 2;
		} else {
			top = 0;
		}
		canvas.drawBitmap(bitmap, left, top, paint);
		return result;
	}

	/**
	 * Reads list on every call, so refreshed or appended rows show once the list redraws.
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
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_product_score_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, String> map = list.get(position);
			
			holder.scoreContent.setText(map.get("content"));
			holder.username.setText(map.get("username"));
			holder.prodInfo.setText(map.get("specifi"));
			
			// After an avatar loads, the callback replaces it with its circular crop; a failed
			// load leaves the view unchanged.
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(holder.userImg, map.get("user_img"),
					new BitmapDisplayConfig(), new BitmapLoadCallBack<View>() {
						@Override
						public void onLoadCompleted(View container, String uri,
								Bitmap bitmap, BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							int height = bitmap.getHeight();
							int width = bitmap.getWidth();
							Bitmap bitmap2 = createBitmap(bitmap, width, height);
							holder.userImg.setImageBitmap(bitmap2);
						}

						@Override
						public void onLoadFailed(View container, String uri,
								Drawable drawable) {

						}
					});
			return convertView;
		}
	}
	
	/**
	 * Views of one list_product_score_item row, stored as the row's tag so recycled rows skip the
	 * lookup.
	 */
	static class ViewHolder {
		@ViewInject(R.id.userImg)
		ImageView userImg;
		@ViewInject(R.id.prodInfo)
		TextView prodInfo;
		@ViewInject(R.id.scoreContent)
		TextView scoreContent;
		@ViewInject(R.id.username)
		TextView username;
	}
}
