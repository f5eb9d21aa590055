/*
 * Shows the user's saved delivery addresses in a pull-to-refresh list that is loaded from a server
 * on create and on restart, with tap to edit and long-press to delete. Each load runs through the
 * refresh AbHttpItem. Its get() clears newList, marks the load as failed and posts the uid, and
 * setData parses the JSON reply into newList. Its update() then copies newList into list, which
 * MyListAdapter renders, or keeps the old rows and shows a toast if the load failed. The tap and
 * long-press handlers read list at the row position minus one and pass that row's fields to
 * MyAddrUpdate or to the delete request.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;
import com.ab.view.AbPullToRefreshListView;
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

public class MyAddr extends MyBase {
	/**
	 * Rows shown by the adapter, one map per address with keys addr, street, id, phoneNum,
	 * userName and the province, city and district ids; it is replaced from newList only after a
	 * load that parsed fully.
	 */
	private List<Map<String, String>> list;
	/**
	 * Staging list filled by setData during a load, so a broken reply never disturbs the rows
	 * already on screen.
	 */
	private List<Map<String, String>> newList;
	private AbHttpQueue mAbHttpQueue;
	private LayoutInflater mInflater;
	/**
	 * Overwritten in onCreate by the userId intent extra, which is null if the extra is absent; it
	 * is sent as uid in both the load and the delete requests.
	 */
	private String userId = "1";
	private String doWhat;
	@ViewInject(R.id.myAddrList)
	private AbPullToRefreshListView mListView;
	@ViewInject(R.id.title_ic_1)
	private ImageView title_ic_1;
	private AbHttpItem refresh;
	private List<Map<String, String>> provinceList;// 省列表
	private List<Map<String, String>> cityList;// 市列表
	private List<Map<String, String>> countyList;// 区列表
	private ProgressDialog mProgressDialog;
	/**
	 * Set true at the start of every load and cleared only after every row has parsed.
	 */
	private boolean loadFailed;// 加载失败时保留原列表

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads each time the activity comes back after being stopped, for example on return
		// from MyAddrUpdate, so added or edited addresses show up.
		mAbHttpQueue.download(refresh);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaddr);
		ViewUtils.inject(this);
		setTitleText("\u6536\u8d27\u5730\u5740");
		setTitleLogo(0);
		setTitleRightIc1(R.drawable.ic_action_new);
		title_ic_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, MyAddrUpdate.class);
				// Marks this launch as an add; the row tap handler sends no what extra and passes
				// the row's fields instead.
				intent.putExtra("what", "add");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		mContext = this;
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDialog.setMessage("\u52a0\u8f7d\u4e2d...");
		// Shown before the first load; getListData cancels it in its finally block when that load
		// ends, whether or not it succeeded.
		mProgressDialog.show();
		mInflater = LayoutInflater.from(this);
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		LogUtils.d("userId===" + userId);
		doWhat = intent.getStringExtra("doWhat");
		list = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();
		mAbHttpQueue = AbHttpQueue.getInstance();
		refresh = new AbHttpItem();
		refresh.callback = refreshCallback;
		AbHttpItem scroll = new AbHttpItem();
		scroll.callback = scrollCallback;
		// The same refresh item serves pull-to-refresh, the first load below, restarts and the
		// reload after a delete.
		mListView.setAdapter(new MyListAdapter());
		mListView.setRefreshItem(refresh);
		mListView.setScrollItem(scroll);
		mListView.setOnItemLongClickListener(itemLongClickListener);
		mListView.setOnItemClickListener(itemClickListener);
		mAbHttpQueue.download(refresh);

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			intent.setClass(mContext, MyAddrUpdate.class);
			// the list has a header row, so positions start at 1
			Map<String, String> map = list.get(position-1);
			// Copies the row's display fields together with its id and its province, city and
			// district ids into the intent.
			intent.putExtra("userName", map.get("userName"));
			intent.putExtra("id", map.get("id"));
			intent.putExtra("addr", map.get("addr"));
			intent.putExtra("phoneNum", map.get("phoneNum"));
			intent.putExtra("street", map.get("street"));
			intent.putExtra("province_id", map.get("province_id"));
			intent.putExtra("city_id", map.get("city_id"));
			intent.putExtra("district_id", map.get("district_id"));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Reuses the list row layout as the dialog body, so the confirmation previews the
			// address about to be deleted.
			View alertV = mInflater.inflate(R.layout.myaddrs_item, null);
			final ViewHolder holder = new ViewHolder();
			ViewUtils.inject(holder, alertV);
			// Same header offset as the tap handler: long-pressing position 2 reads list index 1.
			Map<String, String> map = list.get(position - 1);
			LogUtils.d(map.toString());
			final String addrId = map.get("id");
			holder.addr.setText("\u6536\u8d27\u5730\u5740 : " + map.get("addr"));
			holder.phoneNum.setText("\u7535\u8bdd : " + map.get("phoneNum"));
			holder.userName.setText("\u6536\u8d27\u4eba : " + map.get("userName"));
			new AlertDialog.Builder(mContext).setTitle("\u5220\u9664\u5730\u5740").setView(alertV).setPositiveButton("\u5220\u9664", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					HttpUtils httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();
					params.addBodyParameter("uid", userId);
					params.addBodyParameter("id", addrId);
					httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/mobile.php?r=member/DeleteAddress_for_uid", params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jo = new JSONObject(responseInfo.result);
								Toast.makeText(mContext, jo.getString("statusMsg"), Toast.LENGTH_SHORT).show();
								// Any reply that parses as JSON with a statusMsg triggers a
								// reload, whatever the message says; a reply without statusMsg
								// throws before this line, so the list is not refreshed.
								mAbHttpQueue.downloadBeforeClean(refresh);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {}
					});
				}
			}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {}
			}).show();
			return true;
		}
	};

	static class UpdateAddrViewHolder {
		@ViewInject(R.id.name)
		private EditText name;
		@ViewInject(R.id.street)
		private EditText street;
		@ViewInject(R.id.phone)
		private EditText phone;
	}

	/**
	 * Row view references filled by ViewUtils.inject from the myaddrs_item layout, used by both
	 * the adapter and the delete dialog.
	 */
	static class ViewHolder {
		@ViewInject(R.id.userName)
		private TextView userName;
		@ViewInject(R.id.addr)
		private TextView addr;
		@ViewInject(R.id.phoneNum)
		private TextView phoneNum;
	}

	private AbHttpCallback refreshCallback = new AbHttpCallback() {
		@Override
		public void update() {
			// loadFailed stays true unless setData parsed every row, so on any network or JSON
			// error the rows on screen remain and only a toast appears.
			if (loadFailed) {
				showToast("网络连接异常，请稍后重试");
			} else {
				list.clear();
				list.addAll(newList);
			}
			// Ends the pull-to-refresh animation in both cases.
			mListView.onRefreshComplete();
		}

		@Override
		public void get() {
			// Clearing first drops rows left over from an earlier load that failed partway.
			newList.clear();
			loadFailed = true;
			getListData();
		}
	};

	/**
	 * Scrolling to load more fetches nothing; update only ends the scroll animation.
	 */
	private AbHttpCallback scrollCallback = new AbHttpCallback() {
		@Override
		public void update() {
			mListView.onScrollComplete(0);
		}

		@Override
		public void get() {}
	};

	/**
	 * Posts uid as a UTF-8 form and hands the response body to setData; the status code is only
	 * logged, so a non-200 body is still parsed. Network and encoding errors are printed and leave
	 * loadFailed true.
	 */
	private void getListData() {
		// onCreate always sets the dialog, so this branch does not run after that and later loads
		// show no dialog; the cancel in finally only hides the existing one.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
			mProgressDialog.setMessage("\u52a0\u8f7d\u4e2d...");
			mProgressDialog.show();
		}
		List<BasicNameValuePair> params1 = new LinkedList<BasicNameValuePair>();
		params1.add(new BasicNameValuePair("uid", userId));
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost postMethod = new HttpPost("https://www.shop.example/mobile.php?r=member/getaddress_for_uid");
			postMethod.setEntity(new UrlEncodedFormEntity(params1, "utf-8"));
			HttpResponse response = httpClient.execute(postMethod); // 执行POST方法
			int resCode = response.getStatusLine().getStatusCode(); // 获取响应码
			LogUtils.d("sdf, resCode = " + resCode);
			String data = EntityUtils.toString(response.getEntity(), "utf-8");
			setData(data);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// A new DefaultHttpClient is built for each load, so its connections are shut down
			// here in every outcome.
			httpClient.getConnectionManager().shutdown();
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
			}
		}
	}

	/**
	 * Expects an object with a root array of address objects; any missing key throws and leaves
	 * loadFailed true, and rows parsed before that point stay in newList unseen until the next
	 * load clears them.
	 */
	private void setData(String data) {
		try {
			LogUtils.d(data);
			JSONObject jo = new JSONObject(data);
			JSONArray ja = jo.getJSONArray("root");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jsonobj = ja.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				// For provinceName A, cityName B and countyName C, addr becomes ABC; street is
				// stored separately and appended only in the list row.
				map.put("addr", jsonobj.getString("provinceName") + jsonobj.getString("cityName") + jsonobj.getString("countyName"));
				map.put("provinceName", jsonobj.getString("provinceName"));
				map.put("cityName", jsonobj.getString("cityName"));
				map.put("countyName", jsonobj.getString("countyName"));
				map.put("street", jsonobj.getString("street"));
				map.put("id", jsonobj.getString("id"));
				map.put("phoneNum", jsonobj.getString("phoneNum"));
				map.put("userName", jsonobj.getString("userName"));
				// The reply keys provinceId and cityId are renamed to province_id and city_id,
				// while district_id is read under the same name.
				map.put("province_id", jsonobj.getString("provinceId"));
				map.put("city_id", jsonobj.getString("cityId"));
				map.put("district_id", jsonobj.getString("district_id"));
				newList.add(map);
			}
			LogUtils.d(newList.toString());
			// Reached only when every entry has parsed, which is what lets update() swap in the
			// new rows.
			loadFailed = false;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads list directly, so it shows whatever refreshCallback.update last copied in; getItem and
	 * getItemId both return the position itself.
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
			// A holder is inflated and injected only for new rows; recycled views reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.myaddrs_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Indexed directly by position, whereas the click listeners subtract one.
			Map<String, String> map = list.get(position);
			// Unlike the delete dialog, the row text appends street after the combined province,
			// city and county string.
			holder.addr.setText("\u6536\u8d27\u5730\u5740 : " + map.get("addr") + map.get("street"));
			holder.phoneNum.setText("\u7535\u8bdd : " + map.get("phoneNum"));
			holder.userName.setText("\u6536\u8d27\u4eba : " + map.get("userName"));
			return convertView;
		}
	}

}
