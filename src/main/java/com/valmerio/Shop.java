/*
 * Shows a shop's name, address, phone numbers and logo, and opens its product list or its map
 * position. The shop JSON arrives either from the msg extra or from a POST keyed by the id extra.
 * Both routes feed the same handler, which fills the views and keeps the name and coordinates for
 * mapClick. Those coordinates stay null until a reply has been parsed.
 */
package com.valmerio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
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

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺详情
 */
@ContentView(R.layout.shop)
public class Shop extends MyBase {
	@ViewInject(R.id.shopLogo)
	private ImageView shopLogo;
	@ViewInject(R.id.shopName)
	private TextView shopName;
	@ViewInject(R.id.address)
	private TextView address;
	@ViewInject(R.id.phone)
	private TextView phone;
	@ViewInject(R.id.mobile)
	private TextView mobile;
	private ProgressDialog mProgressDialog;
	private String name, longitude, latitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("店铺详情");
		setTitleLogo(0);

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		// 扫码进入时已带有店铺信息, 不再请求
		String msgText = intent.getStringExtra("msg");
		// A blank or missing msg falls back to the network request. A present one is parsed
		// exactly like a server reply, so it needs the same status and root layout.
		if (StringUtils.isBlank(msgText)) {
			getData();
		} else {
			Message msg = new Message();
			msg.obj = msgText;
			handler.sendMessage(msg);
		}
	}

	private void getData() {
		// A new dialog is built for each request, and it is cancelled whether the request succeeds
		// or fails.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDialog.setMessage("加载中...");
		mProgressDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("shop_id", id);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://shop-api.example/mobile.php?r=site/shop_info",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Message msg = new Message();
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
				LogUtils.d((String) msg.obj);
				JSONObject jo = new JSONObject((String) msg.obj);
				// status 1 marks a refusal: its statusMsg is toasted and nothing else changes. Any
				// other value is read as success.
				if (jo.getInt("status") == 1) {
					showToast(jo.getString("statusMsg"));
					return;
				}
				jo = jo.getJSONObject("root");
				name = jo.getString("fullname");
				shopName.setText(name);
				address.setText("地址: " + jo.getString("address"));
				phone.setText("电话: " + jo.getString("phone"));
				mobile.setText("手机: " + jo.getString("mobile"));
				new BitmapUtils(mContext).display(shopLogo, jo.getString("shop_show"));
				// map 为 "经度,纬度"
				String[] map = jo.getString("map").split(",");
				longitude = map[0];
				latitude = map[1];
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 全部商品
	@OnClick(R.id.allProds)
	public void allProdsClick(View view) {
		// The product list receives this shop's id under the key shop_id.
		Intent intent = new Intent(mContext, AllProdsOfShop.class);
		intent.putExtra("shop_id", id);
		intent.putExtra("userId", userId);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	// 店铺地图
	@OnClick(R.id.addrLayout)
	public void mapClick(View view) {
		// Sends the strings parsed from map and fullname; before any reply is parsed, all three
		// extras are null.
		Intent intent = new Intent(mContext, MyBaiduMap.class);
		intent.putExtra("longitude", longitude);
		intent.putExtra("latitude", latitude);
		intent.putExtra("shop_name", name);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
