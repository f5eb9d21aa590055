/*
 * Shows one product's details and lets the user save it, buy it now or add it to the cart, with
 * the product id taken from the host activity's intent. On the first onCreateView the fragment
 * inflates and injects its layout, shows a progress dialog and sends two POST requests. The
 * product response goes to handler, which fills the views and keeps the raw data JSON in prodInfo.
 * The specification response goes to specificationsHandler, which only then wires the buy and cart
 * buttons. Cart adds walk the specification groups through chained dialogs that build the comma
 * list in specifications. Each action rereads the login id from preferences and opens Signin when
 * it is blank.
 */
package com.valmerio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralmera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductIntro extends Fragment {

	/**
	 * Replaced in onCreateView by the intent extra "id", which is null when the extra is missing.
	 */
	private String product_id = "";
	private Context mContext;
	/**
	 * Kept across onCreateView calls, so the layout is inflated and the requests are sent only the
	 * first time.
	 */
	private View view;
	@ViewInject(R.id.logo)
	private ImageView logo;
	@ViewInject(R.id.name)
	private TextView name;
	@ViewInject(R.id.price)
	private TextView price;
	@ViewInject(R.id.phone)
	private TextView phone;
	@ViewInject(R.id.addr)
	private TextView addr;
	@ViewInject(R.id.cost)
	private TextView cost;
	/**
	 * JSON text of the product data object. It stays null until a product response parses, and
	 * buy-now checks it to tell whether details loaded.
	 */
	private String prodInfo;
	@ViewInject(R.id.prodName)
	private TextView prodName;
	@ViewInject(R.id.from)
	private TextView from;
	@ViewInject(R.id.sales_volume)
	private TextView sales_volume;
	@ViewInject(R.id.expressage)
	private TextView expressage;
	@ViewInject(R.id.prodImg)
	private ImageView prodImg;
	/**
	 * Overwritten in onCreateView from preferences and read again on every click, so this default
	 * is never sent.
	 */
	private String userId = "1";
	/**
	 * Shared by both startup requests. Whichever response arrives first cancels it.
	 */
	private ProgressDialog mProgressDialog;
	@ViewInject(R.id.save)
	private ImageView save;
	@ViewInject(R.id.buyNow)
	private ImageView buyNow;
	@ViewInject(R.id.add2shopcart)
	private ImageView add2shopcartImg;
	private SharedPreferences preferences;
	/**
	 * Receives the raw product response text in msg.obj. Any missing key throws JSONException,
	 * which leaves the views filled only up to that key.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject jsonObject = new JSONObject((String) msg.obj);
				JSONObject jo = jsonObject.getJSONObject("root");
				JSONObject data = jo.getJSONObject("data");
				prodInfo = data.toString();

				BitmapUtils bitmapUtils = new BitmapUtils(mContext);
				bitmapUtils.display(prodImg, data.getString("image"));
				shop_id = data.getString("shop_id");
				price.setText("￥" + data.getString("price"));
				cost.setText("￥" + data.getString("cost"));
				// Marks cost as a struck-through original price. setFlags replaces every other
				// paint flag with this one.
				cost.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				prodName.setText(data.getString("title"));
				from.setText("库存" + data.getString("total"));
				sales_volume.setText("销量" + data.getString("buycount"));
				int is_free_shipping = data
						.getInt("is_free_shipping");
				// A value of 1 means free shipping. Any other value reads the first entry of
				// "express", and an empty array throws.
				if (is_free_shipping == 1) {
					expressage.setText("卖家包邮");
				} else {
					JSONArray ja = data.getJSONArray("express");
					jo = ja.getJSONObject(0);
					// Renders the carrier name followed by a red price. For example, name "EMS"
					// and firstprice "10" display as "EMS ￥10" with "￥10" in red.
					expressage
							.setText(Html
									.fromHtml(jo.getString("name")
											+ "<font color='#e73032'> ￥"
											+ jo.getString("firstprice")
											+ "</font>"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};
	private List<Map<String, String>> specifiList;
	private String shop_id;
	private String[][] specifiNames;
	private String[][] specifiIds;
	/**
	 * Comma-joined ids picked in the specification dialogs, for example "12,40". It is cleared at
	 * the first dialog and sent as psp.
	 */
	private String specifications;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reads the activity's intent, so the fragment must be attached here.
		product_id = getActivity().getIntent().getStringExtra("id");
		LogUtils.d("product_id========" + product_id);
		preferences = getActivity().getSharedPreferences("RalmeRa",
				Context.MODE_PRIVATE);
		// A blank value is treated as not logged in throughout the class.
		userId = preferences.getString("Chinese", "");
		mContext = inflater.getContext();
		// On a repeat call the cached view is detached from its old parent so the container can
		// add it again.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.show();
			mProgressDialog.setCanceledOnTouchOutside(false);
			view = inflater.inflate(R.layout.productintro, null);
			// Fills the @ViewInject fields and binds the @OnClick method. This must run before the
			// listener below and before any response touches the views.
			ViewUtils.inject(this, view);
			specifiList = new ArrayList<Map<String, String>>();
			// 获取商品详情请求
			getData();
			// 获取商品规格列表
			getSpecificationsList();
			// Because it is set after injection, this listener replaces the one bound from
			// @OnClick. saveProdClick is then reached from here only when no user id is stored.
			save.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					userId = preferences.getString("Chinese", "");
					if (StringUtils.isBlank(userId)) {// 未登录
						saveProdClick(v);
						return;
					}
					HttpUtils httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();
					params.addBodyParameter("uid", userId);
					params.addBodyParameter("product_id", product_id);
					// Posts uid and product_id to the collection endpoint and shows the server's
					// statusMsg. Network failures are ignored.
					httpUtils.send(
							HttpRequest.HttpMethod.POST,
							"http://www.shop.example/mobile.php?r=site/Product_collection",
							params, new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {

									String result = responseInfo.result;
									try {
										JSONObject json = new JSONObject(result);
										showToast(json.getString("statusMsg"));
									} catch (Exception e) {
										e.printStackTrace();
									}

								}

								@Override
								public void onFailure(HttpException error,
										String msg) {

								}
							});
				}
			});
		}
		return view;
	}

	// 商品收藏OnClick
	@OnClick(R.id.save)
	public void saveProdClick(View v) {

		userId = preferences.getString("Chinese", "");
		if (StringUtils.isBlank(userId)) {// 未登录
			startActivity(new Intent(mContext, Signin.class));
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		} else {
			// 获取商品详情请求
			HttpUtils httpUtils_title = new HttpUtils();
			RequestParams params_title = new RequestParams();
			params_title.addBodyParameter("product_id", product_id);
			httpUtils_title.send(HttpRequest.HttpMethod.POST,
					"http://www.shop.example/mobile.php?r=site/product",
					params_title, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Message msg = new Message();
							msg.obj = responseInfo.result;
							LogUtils.d((String) msg.obj);
							handler.sendMessage(msg);
						}

						@Override
						public void onFailure(HttpException error, String msg) {

						}
					});
			// 商品收藏请求
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", userId);
			params.addBodyParameter("product_id", product_id);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://www.shop.example/mobile.php?r=site/Product_collection",
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.d(responseInfo.result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {

						}
					});

		}
	}

	private void getData() {
		// In onCreateView a dialog already exists, so this only creates one when the method is
		// called before that dialog is made.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.show();
		}
		HttpUtils httpUtils_data = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("product_id", product_id);
		httpUtils_data.send(HttpRequest.HttpMethod.POST,
				"http://www.shop.example/mobile.php?r=site/product", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Message msg = new Message();
						msg.obj = responseInfo.result;
						LogUtils.d((String) msg.obj);
						// The dialog is cancelled right after the message is queued, before
						// handler has parsed anything.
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
						// The failure toast can appear twice when both startup requests fail.
						showToast("网络连接异常，请稍后重试");
					}
				});
	}

	private boolean isReady;
	/**
	 * Until this message arrives, this class sets no listeners on buyNow or add2shopcartImg, so
	 * taps on them do nothing before then.
	 */
	private Handler specificationsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The raw specification response. It is passed unparsed to BuyNow and parsed again on
			// each cart tap.
			final String msgStr = (String) msg.obj;
			LogUtils.d("msgStr ==== " + "立即购买" + msgStr);
			buyNow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Null means the product response has not arrived or failed to parse.
					if (prodInfo == null) {
						showToast("网络连接异常，请稍后重试");
					} else {
						userId = preferences.getString("Chinese", "");
						if (StringUtils.isBlank(userId)) {// 未登录
							startActivity(new Intent(mContext, Signin.class));
							getActivity().overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						} else {
							// Hands BuyNow the specification text, the product data JSON, the user
							// id and the product id as extras.
							startActivity(new Intent(mContext, BuyNow.class)
									.putExtra("data", msgStr)
									.putExtra("prodInfo", prodInfo)
									.putExtra("userId", userId)
									.putExtra("product_id", product_id));
							getActivity().overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					}
				}
			});
			// 加入购物车
			add2shopcartImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					userId = preferences.getString("Chinese", "");
					if (StringUtils.isBlank(userId)) {// 未登录
						startActivity(new Intent(mContext, Signin.class));
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					} else {
						JSONArray ja = null;
						try {
							// Invalid JSON, or a response whose "root" is missing or not an array,
							// throws JSONException and adds the product with no specification.
							ja = new JSONObject(msgStr).getJSONArray("root");
						} catch (JSONException e1) {
							// 无规格时直接加入购物车
							do_add2shopcart();
							return;
						} catch (Exception e1) {
							e1.printStackTrace();
							return;
						}
						if (ja == null) {
							return;
						}
						try {
							// length is the number of specification groups. The first group's
							// "sub" items become the first dialog's choices. An empty root array
							// throws at getJSONObject(0) and nothing is added.
							int length = ja.length();
							JSONObject jo = ja.getJSONObject(0);
							JSONArray jaa = jo.getJSONArray("sub");
							String title = jo.getString("text");
							int itemLength = jaa.length();
							String[] cont = new String[itemLength];
							String[] id = new String[itemLength];
							for (int j = 0; j < jaa.length(); j++) {
								JSONObject jobj = jaa.getJSONObject(j);
								id[j] = jobj.getString("id");
								cont[j] = jobj.getString("text");
							}
							LogUtils.d(Arrays.toString(id) + "\n"
									+ Arrays.toString(cont));
							// Starts the dialog chain at group index 0.
							Dialog ad = getAlertDialog(length, 0, title, cont,
									id, ja);
							ad.show();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			});
		}

	};

	private void getSpecificationsList() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.show();
		}
		HttpUtils httpUtils_spec = new HttpUtils();
		RequestParams params_spec = new RequestParams();
		params_spec.addBodyParameter("product_id", product_id);
		httpUtils_spec
				.send(HttpRequest.HttpMethod.POST,
						"http://www.shop.example/mobile.php?r=site/Getspecification",
						params_spec, new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								Message msg = new Message();
								msg.obj = responseInfo.result;
								LogUtils.d("商品规格结果 " + msg.obj);
								specificationsHandler.sendMessage(msg);
								if (mProgressDialog != null) {
									mProgressDialog.cancel();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								if (mProgressDialog != null) {
									mProgressDialog.cancel();
								}
								showToast("网络连接异常，请稍后重试");
							}
						});
	}

	private void showToast(String msg) {
		// Uses mContext from onCreateView, so it must not run before the view was first created.
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Builds the choice dialog for group index end. Picking an item appends its id, then either
	 * posts the cart request at the last group or builds and shows the dialog for end + 1. For
	 * example, with groups color {red: 12} and size {L: 40}, picking red gives "12" and picking L
	 * gives "12,40". After that, end equals length - 1, so the cart request is sent.
	 */
	private Dialog getAlertDialog(final int length, final int end,
			String string, final String[] cont, final String[] id,
			final JSONArray ja) {
		Dialog ad = new AlertDialog.Builder(mContext).setTitle(string)
				.setItems(cont, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the previous selection at the first group so ids from an earlier
						// pass are not carried over.
						if (end == 0) {
							if (specifications != null) {
								specifications = null;
							}
						}

						if (specifications == null) {
							specifications = id[which];
						} else {
							specifications += "," + id[which];
						}
						if (end == length - 1) {
							do_add2shopcart();
						} else {
							try {
								// A missing or malformed next group throws JSONException, which
								// only logs and ends the chain without adding to the cart.
								JSONObject jo = ja.getJSONObject(end + 1);
								JSONArray jaa = jo.getJSONArray("sub");
								String title = jo.getString("text");
								int itemLength = jaa.length();
								String[] cont2 = new String[itemLength];
								String[] id2 = new String[itemLength];
								for (int j = 0; j < jaa.length(); j++) {
									JSONObject jobj = jaa.getJSONObject(j);
									id2[j] = jobj.getString("id");
									cont2[j] = jobj.getString("text");
								}
								LogUtils.d(Arrays.toString(id2) + "\n"
										+ Arrays.toString(cont2));
								Dialog ad2 = getAlertDialog(length, end + 1,
										title, cont2, id2, ja);
								ad2.show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}).create();

		return ad;

	}

	/**
	 * Adds one unit of the product for the stored user, sending the chosen specification ids as
	 * psp.
	 */
	private void do_add2shopcart() {
		HttpUtils httpUtils_spec = new HttpUtils();
		RequestParams params_spec = new RequestParams();
		params_spec.addBodyParameter("uid", userId);
		LogUtils.d("userId == " + userId);
		params_spec.addBodyParameter("pid", product_id);
		params_spec.addBodyParameter("count", "1");
		// Sends an empty psp when no dialog ran, as in the no-specification path.
		params_spec.addBodyParameter("psp", specifications == null ? ""
				: specifications);
		httpUtils_spec.send(HttpRequest.HttpMethod.POST,
				"http://www.shop.example/mobile.php?r=site/Addcart",
				params_spec, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d(responseInfo.result);
						try {
							JSONObject jo = new JSONObject(
									responseInfo.result);
							// Status 0 counts as success. Either way, a blank statusMsg falls back
							// to a default success or failure text. A missing status or statusMsg
							// throws JSONException, and no toast is shown.
							int status = jo.getInt("status");
							if (status == 0) {
								String string = jo.getString("statusMsg");
								showToast(StringUtils.isBlank(string) ? "加入购物车成功"
										: string);
							} else {
								String string = jo.getString("statusMsg");
								showToast(StringUtils.isBlank(string) ? "加入购物车失败"
										: string);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

}
