/*
 * Lists the user's orders filtered by state, switching between the unpaid and unsent tabs. Each
 * tab selection recolours both tabs and posts the user id plus the tab's own text as the state.
 * The JSON reply is passed as a message to handler, which rebuilds list from its root array and
 * refreshes the adapter. The starting tab comes from the currTag extra, and the adapter reads list
 * on every call.
 */
package com.valmerio;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralmera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单: 按订单状态(待付款 / 待发货)列出用户的订单
 */
@ContentView(R.layout.myorder)
public class MyOrder extends MyBase {
	@ViewInject(R.id.stateUnpaid)
	private TextView stateUnpaid;
	@ViewInject(R.id.stateUnsent)
	private TextView stateUnsent;
	@ViewInject(R.id.orderList)
	private ListView mListView;
	private MyAdapter adapter;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("我的订单");
		setTitleLogo(0);
		// userId must be set before showState, because that call sends it in the request right
		// away.
		userId = getIntent().getStringExtra("userId");
		String currTag = getIntent().getStringExtra("currTag");
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		// Any currTag other than 待发货, including a missing one, opens the unpaid tab.
		showState("待发货".equals(currTag) ? stateUnsent : stateUnpaid);
	}

	@OnClick(R.id.stateUnpaid)
	public void unpaidClick(View view) {
		showState(stateUnpaid);
	}

	@OnClick(R.id.stateUnsent)
	public void unsentClick(View view) {
		showState(stateUnsent);
	}

	// 选中一个状态标签, 并加载该状态的订单
	private void showState(TextView tab) {
		stateUnpaid.setTextColor(tab == stateUnpaid ? Color.RED : Color.BLACK);
		stateUnsent.setTextColor(tab == stateUnsent ? Color.RED : Color.BLACK);
		// The visible tab label is the state value sent to the server, so changing the label text
		// changes the query.
		getData(tab.getText().toString());
	}

	private void getData(String state) {
		// The dialog is built once and reused, so repeated tab switches show the same instance.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
			mProgressDialog.setMessage("加载中...");
		}
		mProgressDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", userId);
		params.addBodyParameter("state", state);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://www.shop.example/mobile.php?r=site/my_order",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Message msg = new Message();
						// The raw body is parsed on handler rather than here. The dialog is
						// cancelled on both success and failure, and a failure leaves the current
						// rows as they are.
						msg.obj = responseInfo.result;
						handler.sendMessage(msg);
						mProgressDialog.cancel();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mProgressDialog.cancel();
					}
				});
	}

	private Handler handler = new MyHandler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String result = (String) msg.obj;
				LogUtils.d(result);
				// list is swapped for a fresh ArrayList only after root parses, so a reply without
				// root leaves the previous rows in place.
				JSONArray ja = new JSONObject(result).getJSONArray("root");
				list = new ArrayList<Map<String, String>>();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", jo.getString("id"));
					map.put("totalprice", jo.getString("totalprice"));
					map.put("state", jo.getString("state"));
					map.put("create_time", jo.getString("create_time"));
					map.put("product_name", jo.getString("product_name"));
					list.add(map);
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * getItem and getItemId both return the position rather than the row map.
	 */
	private class MyAdapter extends BaseAdapter {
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
			// Row views are inflated once and then recycled. The injected ViewHolder is kept in
			// the tag, so view lookup runs only on inflation.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.myorder_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = list.get(position);
			holder.productName.setText(map.get("product_name"));
			// Order id and total price are shown with fixed prefixes; the other fields are shown
			// exactly as the server sent them.
			holder.orderId.setText("订单号: " + map.get("id"));
			holder.createTime.setText(map.get("create_time"));
			holder.totalPrice.setText("￥" + map.get("totalprice"));
			holder.state.setText(map.get("state"));
			return convertView;
		}
	}

	static class ViewHolder {
		@ViewInject(R.id.productName)
		TextView productName;
		@ViewInject(R.id.orderId)
		TextView orderId;
		@ViewInject(R.id.createTime)
		TextView createTime;
		@ViewInject(R.id.totalPrice)
		TextView totalPrice;
		@ViewInject(R.id.state)
		TextView state;
	}
}
