/*
 * Builds the order confirmation screen from a JSON array of cart items passed in the launching
 * intent, and shows one inflated row per item with a running total. It then fetches the user's
 * saved addresses, fills in the first one and lets the user pick another from a single-choice
 * dialog. Choosing a courier for a row adjusts the total and posts the choice to the server. The
 * pay button posts the selected pay type with the chosen address id and, on status 0, opens the
 * order list.
 */
package com.valmerio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Constant;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralmera.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.my_order_ok)
/**
 * 订单提交(中间页)
 * @package com.valmerio.MyOrderOK.java
 */
public class MyOrderOK extends MyBase {
	/**
	 * Raw JSON array of cart items from the intent extra "data"; it is parsed once by handler.
	 */
	private String data;
	private String userId;
	/**
	 * Holds the pay type id picked in payLayoutClick; it is cleared before each add, so it has
	 * zero or one entry.
	 */
	private List<String> orderDataList;
	
	private int payModeIdIndex;
	
	/**
	 * Maps cart_id to the first price of the courier last chosen for that row.
	 */
	private Map<String, String> expressMap;
	
	/**
	 * Id of the address currently shown; it is set from the first fetched address or from the
	 * address dialog, and it is sent with the order.
	 */
	private String member_address_id;
	
	@ViewInject(R.id.addr)
	private TextView addr;
	
	@ViewInject(R.id.phoneNum)
	private TextView phoneNum;
	
	@ViewInject(R.id.userName)
	private TextView userName;
	
	@ViewInject(R.id.totalPrice)
	private TextView totalPricetv;
	
	@ViewInject(R.id.payMode)
	private TextView payModeTV;
	
	@ViewInject(R.id.mainLayout)
	private LinearLayout mainLayout;
	
	@ViewInject(R.id.addrLayout)
	private RelativeLayout addrLayout;
	
	private LayoutInflater mInflate;
	
	/**
	 * Sum of price times quantity over all rows plus the first price of each chosen courier; it is
	 * only ever adjusted in place, never recomputed from scratch.
	 */
	private double totalPrice;
	
	// 等待进度条
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before any field annotated with ViewInject is used.
		ViewUtils.inject(this);
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDialog.setMessage("加载中...");
		mProgressDialog.show();
		
		expressMap = new HashMap<String, String>();
		
		setTitleText("订单提交");
		setTitleLogo(0);
		
		Intent intent = getIntent();
		data = intent.getStringExtra("data");
		userId = intent.getStringExtra("userId");
		// Queues the row-building work on handler instead of running it now; it runs after
		// onCreate returns, so mInflate, assigned two lines below, is already set when addItem
		// inflates rows.
		handler.sendMessage(new Message());
		mInflate = LayoutInflater.from(mContext);
		orderDataList = new ArrayList<String>();
		getAddr();
	}
	
	protected void onRestart() {
		super.onRestart();
		// Refetches addresses when the screen comes back, for example after MyAddrUpdate was
		// opened because the user had none.
		getAddr();
	}
	
	private void getAddr(){
		// Once onCreate has built the dialog this branch is skipped, because cancel does not clear
		// the field, so a refetch from onRestart runs without showing it.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.show();
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", userId);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/mobile.php?r=member/getaddress_for_uid", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (mProgressDialog != null) {
					mProgressDialog.cancel();
				}
				showToast("网络连接异常，请稍后重试");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The dialog is cancelled after setData, so it stays up while the address views
				// are filled or MyAddrUpdate is started.
				setData(responseInfo.result);
				if (mProgressDialog != null) {
					mProgressDialog.cancel();
				}
			}

		});
	}
	
	private void setData(String str){
		try {
			LogUtils.d(str);
			JSONObject jo = new JSONObject(str);
			// Expects an object whose "root" array holds address objects; a missing key or field
			// throws and is only printed, leaving the previous address on screen.
			JSONArray ja = jo.getJSONArray("root");
			list = new ArrayList<Map<String,String>>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject object = ja.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				// Joins province, city and county with no separator; the adapter and dialog append
				// the street to this value when displaying it.
				map.put("addr", object.getString("provinceName") + object.getString("cityName") + object.getString("countyName"));
				map.put("provinceName", object.getString("provinceName"));
				map.put("cityName", object.getString("cityName"));
				map.put("countyName", object.getString("countyName"));
				map.put("street", object.getString("street"));
				map.put("id", object.getString("id"));
				map.put("phoneNum", object.getString("phoneNum"));
				map.put("userName", object.getString("userName"));
				map.put("province_id", object.getString("provinceId"));
				map.put("city_id", object.getString("cityId"));
				map.put("district_id", object.getString("district_id"));
				list.add(map);
			}
			// With no saved address the user is sent to add one and the click listener is not
			// attached; onRestart fetches again on return.
			if (list.size() == 0) {
				startActivity(new Intent(mContext, MyAddrUpdate.class).putExtra("what", "add"));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				return;
		    }
			Map<String, String> map = list.get(0);
			addr.setText("收货地址 : " + map.get("addr") + map.get("street"));
			phoneNum.setText("电话 : " + map.get("phoneNum"));
			userName.setText("收货人 : " + map.get("userName"));
			
			member_address_id = map.get("id");
			LogUtils.d("member_address_id" + member_address_id);
			
			// The picker is only enabled once at least one address exists, because MyAdapter and
			// the dialog read the same list.
			addrLayout.setOnClickListener(chooseAddrClickListener);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@OnClick(R.id.payLayout)
	private void payLayoutClick(View v){
		new AlertDialog.Builder(mContext).setTitle("选择支付方式").setItems(
				Constant.payMode, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both the pay mode arrays and this index rely on Constant.payMode and
						// Constant.payModeId being aligned by position.
						payModeIdIndex = which;
						orderDataList.clear();
						orderDataList.add(Constant.payModeId[which]);
						payModeTV.setText(Constant.payMode[which]);
						dialog.cancel();
					}
				}).show();
	}
	
	@OnClick(R.id.payButton)
	public void payOnclick(View v){
		// A courier choice per row is not required here; only the pay type is checked before
		// ordering.
		int length = orderDataList.size();
		if (length == 0) {
			Toast.makeText(mContext, "未选择支付方式", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDialog.setMessage("加载中...");
		mProgressDialog.show();
		
		// Since orderDataList has at most one entry, this sends a single order request.
		for (int i = 0; i < length; i++) {
			LogUtils.d("提交订单参数 == " + userId + ", " + orderDataList.get(i) + ", " + member_address_id);
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", userId);
			params.addBodyParameter("paytype", orderDataList.get(i));
			params.addBodyParameter("member_address_id", member_address_id);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://www.shop.example/mobile.php?r=site/closed_for_cart", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.d("下单失败" + msg);
							if (mProgressDialog != null) {
								mProgressDialog.cancel();
							}
							showToast("网络连接异常，请稍后重试");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							LogUtils.d("下单结果 == " + result);
							try {
								JSONObject jo = new JSONObject(result);
								Toast.makeText(mContext, jo.getString("statusMsg"), Toast.LENGTH_SHORT).show();
								// The status message is toasted whatever the status; only status 0
								// opens MyOrder on the unpaid tab.
								if (jo.getInt("status") == 0) {
									Intent intent = new Intent();
									intent.setClass(mContext, MyOrder.class);
									intent.putExtra("userId", userId);
									intent.putExtra("currTag", "待付款");
									LogUtils.d("userId===put"+userId);
									startActivity(intent);
									overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// Runs on every success path, including a reply that is not valid
								// JSON.
								if (mProgressDialog != null) {
									mProgressDialog.cancel();
								}
							}
						}
					});
		}
	}
	
	/**
	 * 更改快递方式
	 * @param cart_id
	 * @param express_id
	 */
	@SuppressWarnings("deprecation")
	private void commitPostMode(String cart_id, String express_id){
		// Posts the courier chosen for one cart row; the reply is only logged, and a failure
		// leaves the row text and total already changed.
		HttpUtils httpUtils = new HttpUtils();
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDialog.setMessage("加载中...");
		mProgressDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", userId);
		params.addBodyParameter("cart_id", cart_id);
		params.addBodyParameter("express_id", express_id);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/mobile.php?r=site/Update_Cart_Exp", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d(msg);
				if (mProgressDialog != null) {
					mProgressDialog.cancel();
				}
				showToast("网络连接异常，请稍后重试");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d(responseInfo.result);
				if (mProgressDialog != null) {
					mProgressDialog.cancel();
				}
			}
		});
	}
	
	private Handler handler = new MyHandler(){
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			try {
				// A malformed data extra throws here and stops building the remaining rows; a
				// missing price or quantity in one row only skips its total and line amount.
				JSONArray ja = new JSONArray(data);
				newList = new ArrayList<Map<String,String>>();
				for (int i = 0, length = ja.length(); i < length; i++) {
					final JSONObject jo = ja.getJSONObject(i);
					View v = addItem();
					final String cart_id = jo.getString("cart_id");
					((TextView)v.findViewById(R.id.shopName)).setText(jo.getString("shop_name"));
					((TextView)v.findViewById(R.id.product_name)).setText(jo.getString("product_name"));
					String product_price = jo.getString("product_price");
					String product_number = jo.getString("product_number");
					try {
						// For example prices 9.9 and 5 with quantities 2 and 1 add 19.8 and 5.0,
						// and the label shows 24.80 once the last row is reached.
						totalPrice += (Double.parseDouble(product_price) * Double.parseDouble(product_number));
						if (i == (length - 1)) {
							DecimalFormat df =new DecimalFormat("#0.00");
							totalPricetv.setText("合计: ￥" + df.format(totalPrice));
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					((TextView)v.findViewById(R.id.product_price)).setText("￥" + product_price);
					((TextView)v.findViewById(R.id.product_number)).setText("x" + product_number);
					// A new BitmapUtils is created per row to load that row's image from the
					// "image" URL.
					BitmapUtils bitmapUtils = new BitmapUtils(mContext);
					bitmapUtils.display(((ImageView)v.findViewById(R.id.prodImg)), jo.getString("image"));
					try {
						((TextView)v.findViewById(R.id.realPay)).setText(Double.parseDouble(product_price) * Double.parseDouble(product_number) + "");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					mainLayout.addView(v);
					final TextView postMode = ((TextView)v.findViewById(R.id.postMode));
					postMode.setText("请选择");
					LinearLayout poLayout = (LinearLayout) v.findViewById(R.id.postLayout);
					// Each row's listener captures its own jo, cart_id and postMode, so choices
					// apply only to that row.
					poLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							try {
								// The courier list is read from the row's "express" array on each
								// click; only firstprice is used below, the other arrays are
								// filled but not read.
								JSONArray ja = jo.getJSONArray("express");
								int length = ja.length();
								final String [] express = new String[length];
								final String [] expressId = new String[length];
								final String [] firstprice = new String[length];
								final String [] continueprice = new String[length];
								final String [] continueweight = new String[length];
								final String [] firstweight = new String[length];
								for (int i = 0; i < length; i++) {
									JSONObject jso = ja.getJSONObject(i);
									express[i] = jso.getString("name");
									expressId[i] = jso.getString("id");
									firstprice[i] = jso.getString("firstprice");
									continueprice[i] = jso.getString("continueprice");
									continueweight[i] = jso.getString("continueweight");
									firstweight[i] = jso.getString("firstweight");
								}
								new AlertDialog.Builder(mContext).setTitle("选择快递").setItems(
										express, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												String str = postMode.getText().toString();
												// The row text carries the previously chosen price
												// after the currency sign, which lets a new choice
												// replace rather than add to it.
												int index = str.indexOf("￥");
												try {
													if (index != -1) {
														str = str.substring(index + 1);
														LogUtils.d("价格截取 == " + str);
														// For example a row showing "A ￥12" changed to a
														// courier with first price 15 adds 3 to the total;
														// picking a cheaper one subtracts.
														double expressPrice = Double.parseDouble(firstprice[which]) - Double.parseDouble(str);
														totalPrice += expressPrice;
														DecimalFormat df =new DecimalFormat("#0.00");
														totalPricetv.setText("合计: ￥" + df.format(totalPrice));
													} else {
														// The initial row text has no currency sign, so the
														// first choice adds the full first price.
														totalPrice += Double.parseDouble(firstprice[which]);
														DecimalFormat df =new DecimalFormat("#0.00");
														totalPricetv.setText("合计: ￥" + df.format(totalPrice));
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
												// This text must keep the " ￥price" form, because
												// the next choice parses the price back out of it.
												postMode.setText(express[which] + " ￥" +firstprice[which]);
												commitPostMode(cart_id, expressId[which]);
												expressMap.put(cart_id, firstprice[which]);
												dialog.cancel();
											}
										}).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
	
	private View addItem(){
		// Inflates with a null parent; the caller adds the row to mainLayout afterwards.
		return mInflate.inflate(R.layout.my_order_ok_item, null);
	}
	
	/**
	 * Holds the address row views for MyAdapter so a recycled row skips injection.
	 */
	static class ViewHolder{
		@ViewInject(R.id.addr)
		private TextView addr1;
		@ViewInject(R.id.phoneNum)
		private TextView phoneNum1;
		@ViewInject(R.id.userName)
		private TextView userName1;
	}
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reads the same list that setData fills, so the dialog shows every fetched address in
			// order.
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
				convertView = mInflate.inflate(R.layout.myaddrs_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = list.get(position);
			holder.addr1.setText("收货地址 : " + map.get("addr") + map.get("street"));
			holder.phoneNum1.setText("电话 : " + map.get("phoneNum"));
			holder.userName1.setText("收货人 : " + map.get("userName"));
			return convertView;
		}
		
	}

	/**
	 * A plain Handler with no behaviour of its own; subclasses override handleMessage to do their
	 * work.
	 */
	private static class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
	
	private View.OnClickListener chooseAddrClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The dialog always preselects position 0, whatever address is currently shown.
			new AlertDialog.Builder(mContext).setIconAttribute(
					android.R.attr.alertDialogIcon).setTitle("选择收货地址")
					.setSingleChoiceItems(new MyAdapter(), 0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									
									LogUtils.d("whichButton" + whichButton);
									// The clicked position indexes list directly, and the shown
									// address and member_address_id follow it.
									Map<String, String> map = list.get(whichButton);
									addr.setText("收货地址 : " + map.get("addr") + map.get("street"));
									phoneNum.setText("电话 : " + map.get("phoneNum"));
									userName.setText("收货人 : " + map.get("userName"));
									
									member_address_id = map.get("id");
									LogUtils.d("member_address_id == " + member_address_id);
									dialog.cancel();
								}
							}).show();
			
			
		}
	};
	
	private Handler mHandler = new MyHandler(){
		
	};
}
