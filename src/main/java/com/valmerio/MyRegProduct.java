/*
 * Lists products fetched for a user inside a fragment's pull-to-refresh list, with paging; a click
 * opens a product screen and a long press posts the product to a delete endpoint. onCreateView
 * builds the view once and wires two AbHttpQueue items. item1 reloads page 1 and, on success,
 * replaces list and resets currPage; item2 advances currPage, fetches that page and appends it.
 * Both go through getData, which posts uid, rows and page, records network errors in loadFailed
 * and lets setData fill newList.
 */
package com.valmerio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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

public class MyRegProduct extends Fragment {
	private Context mContext;
	private ProgressDialog mProgressDialog;
	private AbHttpQueue mAbHttpQueue;
	private LayoutInflater mInflater;
	@ViewInject(R.id.myRegList)
	private AbPullToRefreshListView mListView;
	/**
	 * item1 is the pull-to-refresh load and item2 the load-more-on-scroll load.
	 */
	private AbHttpItem item1, item2;

	private List<Map<String, String>> newList, list;
	/**
	 * currPage is the last page appended, and page is its string form sent to the server. For
	 * example, scrolling from currPage 1 sets it to 2 and requests page "2".
	 */
	private int currPage = 1;
	private String page = "1";
	private String rows = "100";
	private String userId = "1";
	/**
	 * The cached root view is kept across onCreateView calls, so the list, its data and the queue
	 * items are created only once per fragment instance.
	 */
	private View view;
	/**
	 * getData sets this to false before each request and to true when the request throws a
	 * protocol or I/O error.
	 */
	private boolean loadFailed;

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", userId);
			// Subtracting one from the position gives the list index, as in the click listener;
			// the product is identified by product_id, not by the row's id.
			params.addBodyParameter("product_id", list.get(position - 1).get("product_id"));

			http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/mobile.php?r=site/Collection_delete", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.d(responseInfo.result);

					Toast.makeText(mContext, "测试", Toast.LENGTH_SHORT).show();

					// After any successful reply, whatever its content, the list is reloaded from
					// page 1.
					mAbHttpQueue.download(item1);
				}

				@Override
				public void onFailure(HttpException error, String msg) {

				}
			});
			return true;
		}
	};
	static class ViewHolder {
		@ViewInject(R.id.productImg)
		ImageView productImg;
		@ViewInject(R.id.price)
		TextView price;
		@ViewInject(R.id.productName)
		TextView name;
		@ViewInject(R.id.cost)
		TextView cost;
	}
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LogUtils.d("!!!!!!!!!!!!!");
			Intent intent = new Intent();
			intent.setClass(mContext, Product.class);
			intent.putExtra("id", list.get(position - 1).get("product_id"));
			startActivity(intent);
			// This must follow startActivity so the slide animation applies to the transition just
			// started.
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A View can have only one parent, so the cached view is detached from its last container
		// before being returned; adding it again while still attached would throw.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			mContext = getActivity();

			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.show();
			userId = getActivity().getIntent().getStringExtra("userId");
			LogUtils.d("userId===get, " + userId);

			// 初始化数据
			mAbHttpQueue = AbHttpQueue.getInstance();
			mInflater = inflater;
			view = inflater.inflate(R.layout.myreg, null);
			// Injection fills mListView from the inflated view, so it must precede the adapter and
			// listener setup below.
			ViewUtils.inject(this, view);

			list = new ArrayList<Map<String, String>>();
			newList = new ArrayList<Map<String, String>>();

			item1 = new AbHttpItem();
			item1.callback = new AbHttpCallback() {

				@Override
				public void update() {
					if (loadFailed) {
						Toast.makeText(mContext, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT).show();
					} else {
						// currPage returns to 1 only on success, so a failed refresh leaves paging
						// where it was.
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
						// This rolls back the increment made in get(). For example, after a failed
						// page-2 fetch, currPage goes from 2 back to 1, so the next scroll asks
						// for page 2 again.
						currPage--;
						Toast.makeText(mContext, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT).show();
					}
					// An empty newList, whether from a failure or a page with no rows, reports 0
					// to the list view; otherwise the rows are appended and 1 is reported.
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
						currPage++;
						page = currPage + "";
						// newList is cleared before each fetch so update sees only this page's
						// rows.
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
			mListView.setOnItemLongClickListener(itemLongClickListener);
			mListView.setOnItemClickListener(clickListener);
		}

		return view;
	}

	/**
	 * Performs a blocking HTTP POST of uid, rows and page as a UTF-8 form and hands the reply text
	 * to setData.
	 */
	private void getData(String page, String rows) {
		// onCreateView already made a dialog, so this builds one only when none exists; later
		// loads just cancel the existing dialog in the finally block.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.show();
		}
		List<BasicNameValuePair> params1 = new LinkedList<BasicNameValuePair>();
		params1.add(new BasicNameValuePair("uid", userId));
		params1.add(new BasicNameValuePair("rows", rows));
		params1.add(new BasicNameValuePair("page", page));
		LogUtils.d("page, " + page);
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost postMethod = null;
		// Reset before each request; only the protocol and I/O handlers below set it back to true.
		loadFailed = false;
		try {
			String url = "http://www.shop.example/mobile.php?r=site/my_collection_product_list";
			postMethod = new HttpPost(url);
			postMethod.setEntity(new UrlEncodedFormEntity(params1, "utf-8"));
			HttpResponse response = httpClient.execute(postMethod);
			// The status code is only logged; the body is parsed whatever the status.
			int resCode = response.getStatusLine().getStatusCode();
			LogUtils.d("sdf, resCode = " + resCode);

			String resultStr = EntityUtils.toString(response.getEntity(), "utf-8");
			setData(resultStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			loadFailed = true;
			e.printStackTrace();
		} catch (IOException e) {
			loadFailed = true;
			e.printStackTrace();
		} finally {
			// Each call builds its own client, so it is shut down here on every path, and the
			// spinner is dismissed even after an exception.
			httpClient.getConnectionManager().shutdown();
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
			}
		}
	}

	/**
	 * Reads root.data and stores product_name as name and mid as imgUrl, keeping the other fields'
	 * names. A missing key throws and stops the loop without touching loadFailed, so update treats
	 * the partly filled newList as a success.
	 */
	private void setData(String string) {
		try {

			JSONObject jo = new JSONObject(string);
			jo = jo.getJSONObject("root");
			JSONArray ja = jo.getJSONArray("data");

			for (int i = 0; i < ja.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = ja.getJSONObject(i);
				map.put("id", jsonObject.getString("id"));
				map.put("name", jsonObject.getString("product_name"));
				map.put("price", jsonObject.getString("price"));
				map.put("cost", jsonObject.getString("cost"));
				map.put("imgUrl", jsonObject.getString("mid"));
				map.put("shop_name", jsonObject.getString("shop_name"));
				map.put("product_id", jsonObject.getString("product_id"));
				newList.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Renders list with the product_list_item1 layout; getItem and getItemId return the position,
	 * not the row map.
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
			View view;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.product_list_item1, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			Map<String, String> map = list.get(position);
			holder.cost.setText(" ￥" + map.get("cost"));
			// ORing in the strike-through flag leaves recycled views that already carry it
			// unchanged, so the cost always shows struck through.
			holder.cost.getPaint().setFlags(holder.cost.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.name.setText(map.get("name"));
			holder.price.setText(" ￥" + map.get("price"));

			// 网络加载图片
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			// Loads the picture at imgUrl into productImg, creating a new BitmapUtils on each
			// call.
			bitmapUtils.display(holder.productImg, map.get("imgUrl"));
			return view;
		}
	}
}
