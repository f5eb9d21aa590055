/*
 * Shows records fetched for one user in a pull-to-refresh list. onCreate hands a refresh item to
 * AbHttpQueue. Its get() clears newList, marks the load as failed and calls getListData, which
 * posts uid, rows and page and passes the reply to setData to fill newList. Its update() then
 * either copies newList into list, which MyListAdapter renders, or keeps the old rows and shows a
 * toast. The scroll item fetches nothing, so the first page is the whole list, and onRestart
 * reruns the refresh.
 */
package com.valmerio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

@ContentView(R.layout.myreg)
public class MyReg extends MyBase {
	/**
	 * setData fills newList during a fetch, while list is what the adapter shows; keeping them
	 * apart means a failed or partly parsed fetch leaves the visible rows untouched, since
	 * refreshCallback.update copies newList over only on success.
	 */
	private List<Map<String, String>> newList, list;
	/**
	 * onCreate replaces this with the "userId" intent extra, which is null when the starting
	 * intent lacks it; the value is sent as the uid form field.
	 */
	private String userId = "1";
	private ProgressDialog mProgressDialog;
	private AbHttpQueue mAbHttpQueue;
	private LayoutInflater mInflater;
	@ViewInject(R.id.myRegList)
	private AbPullToRefreshListView mListView;
	/**
	 * Kept as a field so onRestart and the delete callback can rerun the same load.
	 */
	private AbHttpItem refresh;
	private boolean loadFailed;// 加载失败时保留原列表

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Intent intent = new Intent();
			intent.setClass(mContext, MyAddrUpdate.class);
			// The clicked position is one higher than the matching index in list, so position 1
			// opens the first row.
			Map<String, String> map = list.get(position - 1);
			intent.putExtra("userName", map.get("userName"));
			intent.putExtra("id", map.get("id"));
			intent.putExtra("addr", map.get("addr"));
			intent.putExtra("phoneNum", map.get("phoneNum"));
			intent.putExtra("street", map.get("street"));

			intent.putExtra("province_id", map.get("province_id"));
			intent.putExtra("city_id", map.get("city_id"));
			intent.putExtra("district_id", map.get("district_id"));

			startActivity(intent);
		}
	};

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			// A fresh address-row layout is inflated as the dialog body, and ViewHolder is reused
			// only to reach its addr text view.
			final View alertV = mInflater.inflate(R.layout.myaddrs_item, null);
			final ViewHolder holder = new ViewHolder();
			ViewUtils.inject(holder, alertV);
			Map<String, String> map = list.get(position - 1);
			LogUtils.d(map.toString());
			final String addrId = map.get("id");
			holder.addr.setText("收货地址 : " + map.get("addr"));
			AlertDialog alert = new AlertDialog.Builder(mContext).setTitle("删除地址").setView(alertV)
					.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// On confirm, the current uid and the pressed row's id are posted to
							// the delete endpoint.
							HttpUtils http = new HttpUtils();
							RequestParams params = new RequestParams();
							params.addBodyParameter("uid", userId);
							params.addBodyParameter("id", addrId);
							http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/mobile.php?r=member/DeleteAddress_for_uid", params, new RequestCallBack<String>() {
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {

									try {
										JSONObject jo = new JSONObject(responseInfo.result);
										Toast.makeText(mContext,jo.getString("statusMsg"),Toast.LENGTH_SHORT).show();
										// After a parsable reply, its statusMsg is toasted and the
										// refresh item is rerun, so the list is reloaded from the
										// server.
										mAbHttpQueue.downloadBeforeClean(refresh);

									} catch (JSONException e) {
										// Reached when the reply isn't JSON or lacks statusMsg;
										// the toast and the reload are both skipped.
										e.printStackTrace();
									}

								}

								@Override
								public void onFailure(HttpException error, String msg) {
									showToast("网络连接异常，请稍后重试");
								}
							});

						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
			// Returning true marks the long press as handled, so a plain item click is not also
			// delivered for it.
			return true;
		}
	};

	/**
	 * ViewUtils.inject fills these fields from whichever view it is given; both the adapter's item
	 * layout and the dialog's address layout are injected here, and each must supply the ids its
	 * caller reads.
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

	@Override
	protected void onRestart() {
		super.onRestart();

		// Reloads the list each time the activity comes back to the foreground, for example after
		// returning from another screen.
		mAbHttpQueue.download(refresh);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come first, because mListView stays null until the annotated field is
		// injected.
		ViewUtils.inject(this);
		setTitleText("我的签到");
		setTitleLogo(0);
		// rows is the page size sent to the server; since the scroll callback never fetches, one
		// request for up to 1000 rows is the whole list.
		rows = "1000";
		mContext = this;
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("加载中...");
		mProgressDialog.show();
		mInflater = LayoutInflater.from(this);
		userId = getIntent().getStringExtra("userId");
		LogUtils.d("userId===" + userId);

		// Both lists must exist before the adapter is set and the first download starts, because
		// getCount and the callbacks read them.
		list = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();
		// 初始化数据
		mAbHttpQueue = AbHttpQueue.getInstance();

		refresh = new AbHttpItem();
		refresh.callback = refreshCallback;
		AbHttpItem scroll = new AbHttpItem();
		scroll.callback = scrollCallback;
		mListView.setAdapter(new MyListAdapter());
		mListView.setRefreshItem(refresh);
		mListView.setScrollItem(scroll);
		mAbHttpQueue.download(refresh);
	}

	private void getListData() {
		// onCreate already assigns mProgressDialog, so this branch only builds one when none
		// exists; later refreshes reuse the cancelled dialog without showing it again.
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
		try {
			String url = "http://www.shop.example/mobile.php?r=site/MySignIn";
			postMethod = new HttpPost(url);
			postMethod.setEntity(new UrlEncodedFormEntity(params1, "utf-8"));
			HttpResponse response = httpClient.execute(postMethod);
			// The status code is only logged; any body, even an error page, goes to setData, whose
			// parse failure leaves loadFailed true.
			int resCode = response.getStatusLine().getStatusCode();
			LogUtils.d("sdf, resCode = " + resCode);

			String resultStr = EntityUtils.toString(response.getEntity(), "utf-8");
			setData(resultStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each call builds its own client, so its connection manager is shut down here on
			// every path, and the spinner is dismissed even after an exception.
			httpClient.getConnectionManager().shutdown();
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
			}
		}
	}

	/**
	 * Expects a body shaped like {"root":{"data":[...]}}; fullname is stored as name, shop_show as
	 * imgUrl and address as addr, and the other fields keep their names.
	 */
	private void setData(String string) {
		try {
			LogUtils.d(string);
			JSONObject jo = new JSONObject(string);
			jo = jo.getJSONObject("root");
			JSONArray ja = jo.getJSONArray("data");

			for (int i = 0; i < ja.length(); i++) {
				LogUtils.d("ja=====" + ja + "=====" + ja.length() + ",  " + ja.getJSONObject(i));
				Map<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = ja.getJSONObject(i);
				// getString throws when a key is missing, which ends the loop. For example, with
				// three elements where the second lacks mobile, only the first is added,
				// loadFailed stays true and update discards newList.
				map.put("id", jsonObject.getString("id"));
				map.put("name", jsonObject.getString("fullname"));
				map.put("phone", jsonObject.getString("phone"));
				map.put("imgUrl", jsonObject.getString("shop_show"));
				map.put("addr", jsonObject.getString("address"));

				map.put("store_summary",jsonObject.getString("store_summary"));
				map.put("map", jsonObject.getString("map"));
				map.put("mobile", jsonObject.getString("mobile"));
				map.put("addr", jsonObject.getString("address"));
				map.put("addr", jsonObject.getString("address"));
				map.put("addr", jsonObject.getString("address"));
				newList.add(map);
			}
			// Cleared only once every element has parsed; refreshCallback.get set it to true
			// before the fetch.
			loadFailed = false;

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新监听器.
	 */
	private AbHttpCallback refreshCallback = new AbHttpCallback() {

		@Override
		public void update() {
			// Reads the outcome of get(): newList is copied only when the whole load succeeded,
			// and the list view's refresh is ended either way.
			if (loadFailed) {
				showToast("网络连接异常，请稍后重试");
			} else {
				list.clear();
				list.addAll(newList);
			}
			mListView.onRefreshComplete();
		}

		@Override
		public void get() {

			newList.clear();
			// Failure is assumed until setData reaches its end, so an HTTP exception, which skips
			// setData entirely, leaves the flag true.
			loadFailed = true;
			getListData();

		}

	};

	/**
	 * 滚动下在监听器.
	 */
	private AbHttpCallback scrollCallback = new AbHttpCallback() {

		@Override
		public void update() {

			// Loading more is not done here: get() is empty and update reports 0, the same value
			// MyRegProduct passes when no rows were appended.
			mListView.onScrollComplete(0);

		}

		@Override
		public void get() {

		}

	};

	/**
	 * Renders list through the item_brand layout; getItem and getItemId both return the position
	 * itself rather than the row map.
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
			// A holder is inflated and injected only for new views; recycled views carry theirs in
			// the tag, so every field below is set on each call to overwrite the previous row.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.item_brand, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			Map<String, String> map = list.get(position);
			LogUtils.d("map==" + map);
			holder.addr.setText("地址: " + map.get("addr"));
			holder.name.setText(map.get("name"));
			// Puts the landline and mobile numbers on two lines of the same text view.
			holder.phone.setText("固话: " + map.get("phone") + "  \n手机: " + map.get("mobile"));

			// 网络加载图片
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			// Loads the picture at imgUrl into logo, creating a new BitmapUtils on each call.
			bitmapUtils.display(holder.logo, map.get("imgUrl"));
			return view;
		}
	}
}
