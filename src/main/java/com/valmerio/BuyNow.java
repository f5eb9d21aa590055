/*
 * Runs an order confirmation screen that shows a product from the launching Intent and collects
 * specification options, quantity, courier, payment method and a delivery address before
 * submitting the order. Address entries come from a POST into `list`, which both the address
 * dialog and MyAdapter read. Once every specification group has a choice, a price lookup runs, and
 * its reply is parsed through priceHandler. The displayed total is quantity times unit price plus
 * the chosen courier's first price, and these three values are kept in shared fields. Submitting
 * posts the order and, on a non-1 status, hands the returned id, price and pay id to PayUtil,
 * whose results come back through mHandler.
 */
package com.valmerio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Constant;
import com.alipay.sdk.app.PayTask;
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
import com.payUtils.MyAlipay;
import com.payUtils.PayUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.buy_now)
public class BuyNow extends MyBase {
	private Context mContext;
	@ViewInject(R.id.userName)
	private TextView userName;// 收货人姓名
	@ViewInject(R.id.phoneNum)
	private TextView phoneNum;// 电话
	@ViewInject(R.id.addr)
	private TextView addr;// 地址
	@ViewInject(R.id.addrLayout)
	private LinearLayout addrLayout;// 地址

	/**
	 * Titles of the specification groups, in the order of the "root" array in data; commit and
	 * getPrice walk this list by index to read specList in a stable order.
	 */
	private List<String> specifiName;// 规格
	/**
	 * Maps a group title to the id of its chosen option. Choosing again overwrites the entry, and
	 * groups with equal titles share one entry, so size() equals specSize only once every distinct
	 * group has a choice.
	 */
	private Map<String, String> specList;

	/**
	 * Starts as the first address returned by setData and is replaced when the user picks another
	 * one in the address dialog; it is sent as member_address_id with the order.
	 */
	private String member_address_id;// 收货地址id
	private String product_id;
	// 数量
	private String buyNum = "1";

	/**
	 * Upper bound for the quantity dialog, parsed from the product's "total"; it stays 0 if that
	 * parse fails.
	 */
	private int maxBuy;
	private int specificDataLength;
	private LayoutInflater mInflate;
	@ViewInject(R.id.layoutParent)
	private LinearLayout layoutParent;
	/**
	 * Holds the chosen payment-mode id. The payment dialog clears it before adding, so it never
	 * has more than one entry, and an empty list makes commit refuse with a toast.
	 */
	private List<String> orderDataList;
	/**
	 * JSON text holding the specification groups under "root"; it is read once by handleSpecific.
	 */
	private String data;
	/**
	 * JSON text holding the product details that handler displays, including its courier list.
	 */
	private String prodInfo;
	/**
	 * Id of the chosen courier; it stays null until the courier dialog is used.
	 */
	private String expresstype;
	private String userId;
	/**
	 * Number of specification groups; commit and getPrice loop exactly this many times over
	 * specifiName.
	 */
	private int specSize;
	/**
	 * Comma-joined option ids in group order. For example, choosing ids "12" and "7" in two groups
	 * gives "12,7".
	 */
	private String specifications;
	@ViewInject(R.id.noUse)
	private LinearLayout noUse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences opened here are the source of userId and of username, which is stored
		// under a key built from userId.
		preferences = getSharedPreferences("RalmeRa", Context.MODE_PRIVATE);
		userId = preferences.getString("Chinese", "");
		username=preferences.getString(userId + "_sky",
				"");
		mContext = this;
		ViewUtils.inject(this);
		// This dialog is shown for the initial load and is closed by getAddr's callbacks when the
		// address request finishes.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDialog.setMessage("加载中...");
		mProgressDialog.show();
		noUse.setVisibility(View.GONE);
		setTitleText("订单提交");
		setTitleLogo(0);
		specList = new HashMap<String, String>();
		Intent intent = getIntent();
		product_id = intent.getStringExtra("product_id");
		data = intent.getStringExtra("data");
		prodInfo = intent.getStringExtra("prodInfo");
		// Both handlers live on the main looper, so these messages run in order, product info
		// first, only after onCreate returns. That is why mInflate and orderDataList can be
		// assigned below, before handleSpecific and the click listeners use them.
		handler.sendMessage(new Message());

		specificHandler.sendMessage(new Message());

		mInflate = LayoutInflater.from(mContext);
		orderDataList = new ArrayList<String>();

		getAddr();
	}

	/**
	 * Reloads the addresses when the screen comes back, for example after the address editor that
	 * setData opens when no address exists.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		getAddr();
	}

	@OnClick(R.id.commit)
	private void commit(View view) {
		// Reset so that the string rebuilt below holds only the current choices. The string is
		// built before each blank check, so an unchosen group aborts the submit after a toast
		// naming that group.
		specifications="";
		LogUtils.d(specifiName.toString());
		LogUtils.d(specList.toString());
		for (int i = 0; i < specSize; i++) {
			String spec = specList.get(specifiName.get(i));
			if (i == 0) {
				specifications = spec;
			} else {
				specifications = specifications + "," + spec;
			}
			if (StringUtils.isBlank(spec)) {
				Toast.makeText(mContext, "请选择" + specifiName.get(i),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// A submit without a payment mode shows a toast and sends nothing.
		int length = orderDataList.size();
		if (length == 0) {
			Toast.makeText(mContext, "未选择支付方式", Toast.LENGTH_SHORT).show();
		} else {

			// The startup dialog is normally still present, but cancelled, so it is reused and
			// shown again here.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setCanceledOnTouchOutside(false);
			}
			mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.show();

			// Sends one order POST per entry in orderDataList; the payment dialog keeps that list
			// at one entry.
			for (int i = 0; i < length; i++) {

				LogUtils.d("提交订单参数 == " + userId + ", " + orderDataList.get(i)
						+ ", " + member_address_id + ", " + expresstype
						+ ", specifications == " + specifications
						+ ", 购买数量 == " + buyNum);

				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();

				params.addBodyParameter("uid", userId);
				params.addBodyParameter("paytype", orderDataList.get(i));
				params.addBodyParameter("member_address_id", member_address_id);
				params.addBodyParameter("productid", product_id);
				params.addBodyParameter("specification", specifications);
				params.addBodyParameter("totalproduct", buyNum);
				params.addBodyParameter("expresstype", expresstype);
				String url = "http://www.shop.example/mobile.php?r=site/Closed_now";

				httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								if (mProgressDialog != null)
									mProgressDialog.cancel();
								showToast("网络连接异常，请稍后重试");
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								LogUtils.d("下单结果 == " + result);
								try {
									JSONObject jo = new JSONObject(result);
									// Status 1 only shows the server's statusMsg. Any other status
									// is treated as a created order whose details are read from
									// "root".
									int status = jo.getInt("status");
									if (status == 1) {
										Toast.makeText(mContext,
												jo.getString("statusMsg"),
												Toast.LENGTH_SHORT).show();
										if (mProgressDialog != null)
											mProgressDialog.cancel();
									} else {
										jo = jo.getJSONObject("root");
										String payNum = jo.getString("totalprice");
										
										if (mProgressDialog != null)
											mProgressDialog.cancel();
										AlertDialog alertDialog = new AlertDialog.Builder(
												mContext).create();
										// PayUtil receives mHandler, so payment results are
										// reported back to this screen's mHandler. payModeIdIndex
										// is the dialog index of the chosen mode.
										payUtil = new PayUtil(mContext, userId,
												mProgressDialog, mInflater,
												mHandler,BuyNow.this,username,alertDialog);
										payUtil.go2pay(jo.getString("id"),
												payNum, jo.getString("pay_id"),
												payModeIdIndex);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									if (mProgressDialog != null)
										mProgressDialog.cancel();
								}
							}
						});
			}
		}
	}

	/**
	 * Parses data into one clickable row per specification group. specifiName is recreated first,
	 * so later reads find an empty list rather than null even if parsing fails.
	 */
	private void handleSpecific() {
		try {
			specifiName = new ArrayList<String>();
			JSONObject root = new JSONObject(data);
			JSONArray root1 = root.getJSONArray("root");
			specificDataLength = root1.length();
			// A zero length means the product has no groups, so commit's loop is skipped and the
			// price request is never triggered.
			specSize = specificDataLength;
			if (specificDataLength == 0) {
				return;
			}
			for (int i = 0; i < root1.length(); i++) {
				JSONObject jo = root1.getJSONObject(i);
				addSpecificItem(jo);
			}
		} catch (JSONException e) {
			e.printStackTrace();

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Inflates one row for a group. The row shows the group title until the user picks an option,
	 * and then shows that option's name.
	 */
	private void addSpecificItem(JSONObject jo) {
		LinearLayout flag = (LinearLayout) mInflate.inflate(R.layout.flag, null);
		final TextView tv = (TextView) flag.findViewById(R.id.flagContent);
		try {
			final String title = jo.getString("text");
			specifiName.add(title);
			JSONArray sub = jo.getJSONArray("sub");
			int length2 = sub.length();
			// These are parallel arrays. Index j holds the name shown in the dialog and the id
			// stored in specList.
			final String[] specifiName2 = new String[length2];
			final String[] specifiId = new String[length2];
			for (int j = 0; j < length2; j++) {
				JSONObject jsonObject = sub.getJSONObject(j);
				specifiId[j] = jsonObject.getString("id");
				specifiName2[j] = jsonObject.getString("text");
			}
			tv.setText(title);

			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(title);
					builder.setItems(specifiName2,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Stores the id rather than the name. For example, with two
									// groups the price request fires on the second group's choice,
									// and every later change refetches because size() stays at 2.
									specList.put(title, specifiId[which]);
									tv.setText(specifiName2[which]);
									if (specList.size() == specSize) {
										getPrice();
									}
								}
							}).show();
				}
			});
			layoutParent.addView(flag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Quantity times unit price, without shipping. expressPrice is added only when the total is
	 * displayed.
	 */
	private double totalPrice;

	// 单价
	private double prodPrice;
	/**
	 * A new PayUtil is created for each successful order reply.
	 */
	private PayUtil payUtil;
	private String username;

	private Handler specificHandler = new MyHandler() {

		@Override
		public void handleMessage(Message msg) {
			handleSpecific();
		}
	};
	/**
	 * Shared by the startup load, commit and getAddr. Each request path cancels it when its reply
	 * or failure arrives.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Rebuilds specifications from the current choices and posts it with product_id. The raw reply
	 * goes through priceHandler, which processes it on the thread that created that handler.
	 */
	private void getPrice() {

		for (int i = 0; i < specSize; i++) {
			String spec = specList.get(specifiName.get(i));
			if (i == 0) {
				specifications = spec;
			} else {
				specifications = specifications + "," + spec;
			}
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		params.addBodyParameter("product_id", product_id);
		params.addBodyParameter("specification", specifications);

		String url = "http://www.shop.example/mobile.php?r=site/price_for_specification";

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						showToast("网络连接异常，请稍后重试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Message message = new Message();
						message.obj = responseInfo.result;
						priceHandler.sendMessage(message);
					}
				});

	}

	/**
	 * Replaces the unit price with the specification-specific one and recomputes the total. For
	 * example, buyNum "2", price "19.90" and expressPrice 5 give 39.8 + 5, shown as "合计: ￥44.80".
	 */
	private Handler priceHandler = new MyHandler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			try {
				JSONObject jsonObject = new JSONObject(result);
				jsonObject = jsonObject.getJSONObject("root");
				TextView product_price = (TextView) findViewById(R.id.product_price);
				
				// The label is updated before the numeric parse, so a non-numeric price still
				// appears there while the total keeps its previous value.
				product_price.setText("￥" + jsonObject.getString("price"));
				try {
					
					int buynum = Integer.parseInt(buyNum);
					prodPrice = Double.parseDouble(jsonObject.getString("price"));
					totalPrice = buynum * prodPrice;
					totalPriceTv.setText("合计: ￥"
							+ new DecimalFormat("#0.00").format(totalPrice+expressPrice));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	};
	@ViewInject(R.id.totalPrice)
	private TextView totalPriceTv;

	/**
	 * Fills the product section from prodInfo and wires the quantity, payment and courier pickers.
	 * All of these close over jo, so the courier list is re-read from it on every click.
	 */
	private Handler handler = new MyHandler() {
		@Override
		public void handleMessage(Message msg) {

			try {
				final JSONObject jo = new JSONObject(prodInfo);

				TextView shopName = (TextView) findViewById(R.id.shopName);
				shopName.setText(jo.getString("shop_name"));

				TextView product_name = (TextView) findViewById(R.id.product_name);
				product_name.setText(jo.getString("title"));

				String product_price_value = jo.getString("price");
				TextView product_price = (TextView) findViewById(R.id.product_price);
				product_price.setText("￥" + product_price_value);

				final TextView product_numberTv = (TextView) findViewById(R.id.product_number);
				product_numberTv.setText("x1");
				try {
					
					// If either parse fails, the fields after it keep their previous values,
					// starting at 0.
					totalPrice = Double.parseDouble(product_price_value);
					maxBuy = Integer.parseInt(jo.getString("total"));
				
					prodPrice = Double.parseDouble(product_price_value);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The first total is the raw price string for quantity 1, with no shipping and no
				// formatting.
				totalPriceTv.setText("合计: ￥" + product_price_value);
				product_numberTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						final View view = mInflater.inflate(
								R.layout.alert_view_prodnum_change, null);
						new AlertDialog.Builder(mContext)
								.setView(view)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												try {
												
													String buyNum1 = ((EditText) view
															.findViewById(R.id.buyNum))
															.getText()
															.toString();
													// A blank entry or 0 leaves the quantity unchanged,
													// and a non-numeric entry throws and is caught
													// below.
													if (StringUtils
															.isBlank(buyNum1)
															|| Integer
																	.parseInt(buyNum1) == 0)
														return;
													// Entries above stock are clamped. For example, with
													// maxBuy 5, typing 8 stores "5" and shows "x5".
													if (Integer
															.parseInt(buyNum1) > maxBuy) {
														buyNum1 = maxBuy + "";
													}
													
													buyNum = buyNum1;
													LogUtils.d("buynun"+buyNum);
													product_numberTv
															.setText("x"
																	+ buyNum1);
													// Uses prodPrice, which priceHandler may already
													// have replaced with the price for the chosen
													// specification.
													totalPrice = Double
															.parseDouble(buyNum1)
															* prodPrice;
													totalPriceTv
															.setText("合计: ￥"
																	+ new DecimalFormat(
																			"#0.00")
																			.format(totalPrice
																					+ expressPrice));
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

											}
										}).show();
					}
				});
				// The edit control simply forwards to the quantity label's click handler, so both
				// open the same dialog.
				findViewById(R.id.editNum).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								product_numberTv.performClick();
							}
						});

				BitmapUtils bitmapUtils = new BitmapUtils(mContext);

				ImageView prodImg = (ImageView) findViewById(R.id.prodImg);

				bitmapUtils.display(prodImg, jo.getString("image"));

				LinearLayout payMode = (LinearLayout) findViewById(R.id.payMode1);

				final TextView payModeTv = (TextView) payMode
						.findViewById(R.id.flagContent);
				payModeTv.setText("请选择支付方式");

				// Constant.payMode supplies the visible labels and Constant.payModeId is read at
				// the same index, so the two must stay aligned.
				payModeTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("选择支付方式");
						builder.setItems(Constant.payMode,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										orderDataList.clear();
										orderDataList
												.add(Constant.payModeId[which]);
										payModeIdIndex = which;
										payModeTv.setText(Constant.payMode[which]);
										dialog.cancel();
									}
								}).show();
					}
				});

				LinearLayout linearLayout = (LinearLayout) findViewById(R.id.postMode);
				final TextView postMode = (TextView) linearLayout
						.findViewById(R.id.flagContent);
				postMode.setText("请选择快递");
				postMode.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						try {
							// If the "express" array is missing, the JSONException below is caught
							// and no dialog is shown.
							JSONArray express = jo.getJSONArray("express");
							int expresslength = express.length();
							final String[] expressName = new String[expresslength];
							final String[] expressId = new String[expresslength];
							final String[] expressPriceStr = new String[expresslength];
							for (int i = 0; i < expresslength; i++) {
								JSONObject jso = express.getJSONObject(i);
								expressName[i] = jso.getString("name");
								expressId[i] = jso.getString("id");
								expressPriceStr[i] = jso.getString("firstprice");
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("选择快递");
							builder.setItems(expressName,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {
												// A firstprice that does not parse resets
												// expressPrice to 0 and leaves the total label
												// unchanged, but the courier is still selected
												// below.
												expressPrice=Double.parseDouble(expressPriceStr[which]);
												totalPriceTv.setText("合计: ￥"
														+ new DecimalFormat(
																"#0.00")
																.format(totalPrice
																		+ expressPrice));
											} catch (Exception e) {
												expressPrice=0;
												e.printStackTrace();
											}

											postMode.setText(expressName[which]
													+ " ￥"
													+ expressPriceStr[which]);
											expresstype = expressId[which];
										}
									}).show();

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Stays 0 until a courier is chosen, so totals shown before that exclude shipping.
	 */
	private double expressPrice;

	/**
	 * Opens a single-choice dialog over list with the first entry preselected. The index the user
	 * taps is read from list in the same order MyAdapter shows it.
	 */
	private View.OnClickListener chooseAddrClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(mContext)
					.setIconAttribute(android.R.attr.alertDialogIcon)
					.setTitle("选择收货地址")
					.setSingleChoiceItems(new MyAdapter(), 0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									LogUtils.d("whichButton" + whichButton);
									Map<String, String> addrInfo = list
											.get(whichButton);
									addr.setText("收货地址 : "
											+ addrInfo.get("addr")+addrInfo.get("street"));
									phoneNum.setText("电话 : "
											+ addrInfo.get("phoneNum"));
									userName.setText("收货人 : "
											+ addrInfo.get("userName"));
									member_address_id = addrInfo.get("id");
									LogUtils.d("member_address_id == "
											+ member_address_id);
									dialog.cancel();
								}
							}).show();
		}
	};

	/**
	 * Reads list live, so it reflects the latest setData result. getItem returns the position
	 * itself rather than the address map.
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
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = mInflate.inflate(R.layout.myaddrs_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> addrInfo = list.get(position);
			// The address line concatenates province, city and county with the street and no
			// separators, matching the text setData puts on the main screen.
			holder.addr1.setText("收货地址 : "+ addrInfo.get("addr")+addrInfo.get("street"));
			holder.phoneNum1.setText("电话 : " + addrInfo.get("phoneNum"));
			holder.userName1.setText("收货人 : " + addrInfo.get("userName"));

			return convertView;
		}

		class ViewHolder {
			@ViewInject(R.id.addr)
			private TextView addr1;
			@ViewInject(R.id.phoneNum)
			private TextView phoneNum1;
			@ViewInject(R.id.userName)
			private TextView userName1;
		}

	}

	/**
	 * A Handler subclass with no added behaviour. The anonymous subclasses above supply
	 * handleMessage and bind to the looper of the thread that builds the activity.
	 */
	private static class MyHandler extends Handler {
	}

	/**
	 * Creates and shows a dialog only when none exists. A reload from onRestart therefore runs
	 * without showing the existing, already cancelled dialog.
	 */
	private void getAddr() {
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

		String url = "http://www.shop.example/mobile.php?r=member/getaddress_for_uid";

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						if (mProgressDialog != null)
							mProgressDialog.cancel();
						showToast("网络连接异常，请稍后重试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						setData(responseInfo.result);
						if (mProgressDialog != null)
							mProgressDialog.cancel();
					}
				});
	}

	/**
	 * Rebuilds list from the "root" array. Any missing key throws and is caught, which leaves list
	 * holding only the entries parsed before that point.
	 */
	private void setData(String result) {
		try {
			LogUtils.d(result);
			JSONObject jsonObject = new JSONObject(result);
			JSONArray root = jsonObject.getJSONArray("root");
			list = new ArrayList<Map<String, String>>();
			for (int i = 0; i < root.length(); i++) {
				JSONObject jo = root.getJSONObject(i);
				Map<String, String> addrMap = new HashMap<String, String>();
				addrMap.put("addr", jo.getString("provinceName")
						+ jo.getString("cityName")
						+ jo.getString("countyName"));
				addrMap.put("provinceName", jo.getString("provinceName"));
				addrMap.put("cityName", jo.getString("cityName"));
				addrMap.put("countyName", jo.getString("countyName"));
				addrMap.put("street", jo.getString("street"));
				addrMap.put("id", jo.getString("id"));
				addrMap.put("phoneNum", jo.getString("phoneNum"));
				addrMap.put("userName", jo.getString("userName"));
				addrMap.put("province_id", jo.getString("provinceId"));
				addrMap.put("city_id", jo.getString("cityId"));
				addrMap.put("district_id", jo.getString("district_id"));
				list.add(addrMap);

			}
			// With no saved address, the screen opens the editor in "add" mode and returns,
			// leaving member_address_id unchanged; onRestart reloads the addresses afterwards.
			if (list.size() == 0) {
				Intent intent = new Intent(mContext, MyAddrUpdate.class);
				intent.putExtra("what", "add");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				return;
			}
			// Preselects the first address so that an order can be submitted without opening the
			// address dialog.
			Map<String, String> map = list.get(0);
			addr.setText("收货地址 : "
					+ map.get("addr") + map.get("street"));
			phoneNum.setText("电话 : " + map.get("phoneNum"));
			userName.setText("收货人 : " + map.get("userName"));
			member_address_id = map.get("id");
			LogUtils.d("member_address_id" + member_address_id + "null?"
					+ addrLayout);
			if (member_address_id == null) {
				addrLayout
						.setOnClickListener(chooseAddrClickListener);
			} else {
				addrLayout
						.setOnClickListener(chooseAddrClickListener);
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs PayTask.checkAccountIfExist on a new thread and posts the boolean with what 2, which
	 * mHandler shows as a toast.
	 */
	public void check(View v) {
		Runnable checkRunnable = new Runnable() {

			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(BuyNow.this);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = 2;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();
	}

	/**
	 * Reads the payment SDK version on the calling thread and shows it as a toast.
	 */
	public void getSDKVersion() {
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds a 15-character trade number from a 10-digit MMddHHmmss stamp plus a random number
	 * from 10000 to 99999. For example, the stamp followed by 42017 is exactly 15 characters, so
	 * substring keeps it whole.
	 */
	public String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + (r.nextInt(90000) + 10000);
		key = key.substring(0, 15);
		return key;
	}

	// 所选支付方式在 Constant.payMode 中的下标
	private int payModeIdIndex;
	/**
	 * Receives payment results with SDK_PAY_FLAG and passes them to MyAlipay, and shows
	 * account-check results sent with what 2. Any other code is ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PayUtil.SDK_PAY_FLAG: {
				String resultInfo = (String) msg.obj;
				MyAlipay.do_SDK_PAY_FLAG(mContext, resultInfo);
				break;
			}
			case 2: {
				Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * Opened in private mode in onCreate before any value is read from it.
	 */
	private SharedPreferences preferences;
}
