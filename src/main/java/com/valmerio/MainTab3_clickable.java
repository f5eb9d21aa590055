/*
 * Shows the signed-in user's shopping cart as a pull-to-refresh list and offers sign-in when no
 * user id is stored. onCreateView reads the stored id and either opens a sign-in dialog or queues
 * a refresh. Password sign-in and third-party sign-in both save the returned id to the shared
 * preferences and queue that same refresh. The refresh callback's get() posts the id to the cart
 * endpoint and parses the reply into newList. update() then copies newList into list, which the
 * adapter renders, unless loadFailed is still set.
 */
package com.valmerio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralmera.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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

public class MainTab3_clickable extends Fragment {
	/**
	 * This default is replaced in onCreateView by the stored value, which is empty when nobody has
	 * signed in; every navigation handler treats a blank id as signed out.
	 */
	private String userId = "1";
	private String userName = "";
	private String password = "";
	private Context mContext;
	private LayoutInflater mInflater;
	private Activity mActivity;
	/**
	 * list is what the adapter shows; newList is filled by setListData and copied into list only
	 * by the refresh callback's update(), so a failed fetch leaves the shown rows unchanged.
	 */
	private List<Map<String, String>> list, newList;
	private View view;
	private String data;
	private AbHttpQueue mAbHttpQueue;
	/**
	 * Kept as a field so both sign-in paths can queue the same refresh after saving a new user id.
	 */
	private AbHttpItem refresh;
	private SharedPreferences preferences;
	private HttpUtils httpUtils;
	private boolean loadFailed;// 加载失败时保留原列表

	@ViewInject(R.id.title)
	public TextView title;
	@ViewInject(R.id.imageView1)
	private ImageView userImage;
	@ViewInject(R.id.myRegList)
	private AbPullToRefreshListView mListView;
	@ViewInject(R.id.username)
	private TextView username;

	@ViewInject(R.id.title_text_right)
	public TextView titleTextRight;
	@ViewInject(R.id.title_text_left)
	public TextView titleTextLeft;
	@ViewInject(R.id.myAddr)
	private LinearLayout myAddr;
	@ViewInject(R.id.myOrder)
	private LinearLayout myOrder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Key "Chinese" holds the user id; sign_in and sign2app write the same key, so a later
		// creation of this view finds the user signed in.
		preferences = getActivity().getSharedPreferences("RalmeRa", Activity.MODE_PRIVATE);
		userId = preferences.getString("Chinese", "");
		LogUtils.d("userId===" + userId);
		mContext = inflater.getContext();
		mActivity = getActivity();
		mInflater = inflater;
		view = inflater.inflate(R.layout.my_shop_cart, null);
		// Injection must run after inflation and before any @ViewInject field, such as title or
		// mListView, is touched below.
		ViewUtils.inject(this, view);
		title.setVisibility(View.VISIBLE);
		title.setText("购物车");
		list = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();

		mAbHttpQueue = AbHttpQueue.getInstance();

		// refresh drives pull-to-refresh; scroll's callback does nothing but end the scroll state,
		// so scrolling loads no more rows.
		refresh = new AbHttpItem();
		refresh.callback = refreshCallback;
		AbHttpItem scroll = new AbHttpItem();
		scroll.callback = scrollCallback;

		mListView.setAdapter(new MyListAdapter());

		mListView.setRefreshItem(refresh);
		mListView.setScrollItem(scroll);

		mListView.setOnItemLongClickListener(itemLongClickListener);
		mListView.setOnItemClickListener(clickListener);
		myOrder.setOnClickListener(myOrderClickListener);
		myAddr.setOnClickListener(myAddrClickListener);

		// With no stored id the sign-in dialog is shown instead of fetching a cart; a successful
		// sign-in then queues the refresh itself.
		if (StringUtils.isBlank(userId)) {
			View signin_alert_view = inflater.inflate(R.layout.signin_alert, null);
			ImageView weibo = (ImageView) signin_alert_view.findViewById(R.id.weibo);
			weibo.setOnClickListener(weiboListener);
			// Stored in a field so weiboListener can cancel this dialog before starting
			// third-party sign-in.
			alertDialog = getAlertDialog(signin_alert_view);
			alertDialog.show();
		} else {
			LogUtils.d("getdata, " + userId);
			mAbHttpQueue.download(refresh);
		}

		return view;
	}

	AlertDialog alertDialog;

	/**
	 * Builds the sign-in dialog around the given view; only the positive button acts, reading
	 * editText1 as the user name and editText2 as the password before calling sign_in.
	 */
	private AlertDialog getAlertDialog(final View signin_alert_view) {
		return new AlertDialog.Builder(mContext).setTitle("登录").setView(signin_alert_view).setPositiveButton("登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				userName = ((EditText) signin_alert_view.findViewById(R.id.editText1)).getText().toString();
				password = ((EditText) signin_alert_view.findViewById(R.id.editText2)).getText().toString();
				LogUtils.d(userName);
				sign_in();
			}
		}).setNeutralButton("注册", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).create();
	}

	/**
	 * Posts the user name and password as form fields. On success it reads root.id as the new user
	 * id, saves it along with the name under "sky", removes "land" and queues a cart refresh. A
	 * reply without root.id is logged and nothing is saved; a network failure shows a toast.
	 */
	private void sign_in() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", userName);
		params.addBodyParameter("password", password);
		getHttpUtils().send(HttpMethod.POST, "https://www.shop.example/mobile.php?r=member/login", params, new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					LogUtils.d(responseInfo.result);
					JSONObject jo = new JSONObject(responseInfo.result).getJSONObject("root");
					userId = jo.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				Editor editor = preferences.edit();
				editor.putString("sky", userName);
				editor.remove("land");
				editor.putString("Chinese", userId);
				editor.commit();
				mAbHttpQueue.download(refresh);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mContext, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Blocking form POST of uid to the cart endpoint, called from the refresh callback's get().
	 * The body goes to setListData whatever the status code; an I/O error is only logged, which
	 * leaves loadFailed set. The connection manager is shut down in every case.
	 */
	private void getListData() {
		List<NameValuePair> parameters = new LinkedList<NameValuePair>();
		parameters.add(new BasicNameValuePair("uid", userId));

		final HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost postMethod = new HttpPost("http://www.shop.example/mobile.php?r=site/Mycart");
			postMethod.setEntity(new UrlEncodedFormEntity(parameters, "utf-8"));

			HttpResponse response = httpClient.execute(postMethod);
			LogUtils.d("sdf, resCode = " + response.getStatusLine().getStatusCode());
			setListData(EntityUtils.toString(response.getEntity(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Parses root as an array of cart entries into a fresh newList, one map per entry, storing
	 * image under imgUrl and keeping express as its JSON array text. loadFailed is cleared only
	 * when every entry parses. A missing field stops the loop with loadFailed still set, so
	 * update() discards the partial newList.
	 */
	public void setListData(String result) {
		try {
			JSONArray ja = new JSONObject(result).getJSONArray("root");
			Map<String, String> map = null;
			newList = new ArrayList<Map<String, String>>();
			data = ja.toString();
			for (int i = 0; i < ja.length(); i++) {
				map = new HashMap<String, String>();
				JSONObject jo = ja.getJSONObject(i);
				map.put("cart_id", jo.getString("cart_id"));
				map.put("product_id", jo.getString("product_id"));
				map.put("product_name", jo.getString("product_name"));
				map.put("product_price", jo.getString("product_price"));
				map.put("product_number", jo.getString("product_number"));
				map.put("imgUrl", jo.getString("image"));
				map.put("specifi", jo.getString("specifi"));
				JSONArray express = jo.getJSONArray("express");
				map.put("express", express.toString());
				LogUtils.d(map.get("express"));
				newList.add(map);
			}
			loadFailed = false;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows come from list, not newList, so the screen changes only after refreshCallback.update()
	 * copies the fetched data across.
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
		public View getView(int position, View cview, ViewGroup parent) {
			ViewHolder viewHolder;
			if (cview == null) {
				cview = mInflater.inflate(R.layout.new_product_item, null);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, cview);
				cview.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) cview.getTag();
			Map<String, String> map = list.get(position);
			String product_price = map.get("product_price");
			String product_number = map.get("product_number");

			viewHolder.product_name.setText(map.get("product_name"));
			viewHolder.product_price.setText(product_price);
			viewHolder.product_number.setText(product_number);
			// The row total is price times quantity as doubles, so both strings must parse as
			// numbers; for example, price "12.5" and number "2" show "￥25.0".
			viewHolder.totalPrice.setText("￥" + Double.parseDouble(product_price) * Double.parseDouble(product_number));

			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(viewHolder.prodImg, map.get("imgUrl"));

			return cview;
		}
	}

	static class ViewHolder {
		@ViewInject(R.id.prodName)
		TextView product_name;
		@ViewInject(R.id.price)
		TextView product_price;
		@ViewInject(R.id.prodNum)
		TextView product_number;
		@ViewInject(R.id.totalPrice)
		TextView totalPrice;
		@ViewInject(R.id.prodImg)
		ImageView prodImg;
	}

	/**
	 * When signed out this clicks the left title view; when signed in it opens MyCollect with the
	 * user id and a slide-left transition.
	 */
	@OnClick(R.id.myCollect)
	private void myCollectOnClick(View view) {
		if (StringUtils.isBlank(userId)) {
			titleTextLeft.performClick();
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, MyCollect.class);
			intent.putExtra("userId", userId);
			LogUtils.d("userId===put , " + userId);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	/**
	 * Same signed-out rule and transition as myCollectOnClick, but opens MyReg.
	 */
	@OnClick(R.id.myReg)
	private void myRegOnClick(View view) {
		if (StringUtils.isBlank(userId)) {
			titleTextLeft.performClick();
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, MyReg.class);
			intent.putExtra("userId", userId);
			LogUtils.d("userId===put , " + userId);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			Toast.makeText(mContext, "oh yes", Toast.LENGTH_SHORT).show();
			return true;
		}
	};
	private OnItemClickListener clickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LogUtils.d("!!!!!!!!!!!!!");
		}
	};

	//刷新处理
	private AbHttpCallback refreshCallback = new AbHttpCallback() {
		// On failure it keeps the old rows and shows a toast; otherwise it replaces list with
		// newList. Either way it ends the refresh indicator.
		@Override
		public void update() {
			if (loadFailed) {
				Toast.makeText(mContext, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT).show();
			} else {
				list.clear();
				list.addAll(newList);
			}
			mListView.onRefreshComplete();
		}

		// Resets newList and sets loadFailed before fetching, so only a complete parse in
		// setListData clears the flag; an exception or malformed reply leaves it set for update().
		@Override
		public void get() {
			newList.clear();
			loadFailed = true;
			getListData();
		}
	};

	private AbHttpCallback scrollCallback = new AbHttpCallback() {
		@Override
		public void update() {
			mListView.onScrollComplete(0);
		}

		@Override
		public void get() {
		}
	};

	//懒加载HttpUtils实例
	private synchronized HttpUtils getHttpUtils() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}

	//图片圆形裁剪
	private Bitmap createBitmap(Bitmap source, int min) {
		int x = 0, y = 0;
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Draws an anti-aliased disc of diameter min, then draws source with SRC_IN so only pixels
		// inside the disc remain. The source is unscaled and anchored at its top-left corner, so a
		// 200x200 source with min 100 keeps a circle from its top-left 100x100 area.
		Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		canvas.drawCircle(min / 2, min / 2, min / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(source, x, y, paint);
		return target;
	}

	private OnClickListener weiboListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Closes the sign-in dialog first, then starts third-party sign-in, whose result comes
			// back through thirdSignInHandler.
			alertDialog.cancel();
			new ThirdSignIn2(mContext, mActivity).signIn(thirdSignInHandler);
		}
	};

	// 处理第三方登录结果
	private Handler thirdSignInHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// msg.obj must be a String map holding screen_name, profile_image_url and
			// access_token, which are forwarded to sign2app.
			Map<String, String> map = (Map<String, String>) msg.obj;
			sign2app(map.get("screen_name"), map.get("profile_image_url"), map.get("access_token"));
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Posts the third-party token, image and name. On success it reads root.sina_login for
	 * member_id and sina_username, saves them under "Chinese" and "sky" as sign_in does, and
	 * queues a cart refresh. It uses its own HttpUtils, and a failure is only logged.
	 */
	public void sign2app(String screen_name, String profile_image, String access_token) {
		LogUtils.d("\n\nsign2app yes\n screen_name ==" + screen_name + "\n" + profile_image);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("sina_token", access_token);
		params.addBodyParameter("sina_image", profile_image);
		params.addBodyParameter("sina_username", screen_name);
		String url = "https://www.shop.example/mobile.php?r=site/sina_login";
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					LogUtils.d(responseInfo.result);
					JSONObject jo = new JSONObject(responseInfo.result).getJSONObject("root").getJSONObject("sina_login");
					Editor editor = preferences.edit();
					userId = jo.getString("member_id");
					userName = jo.getString("sina_username");
					editor.putString("sky", userName);
					editor.putString("Chinese", userId);
					editor.commit();
					mAbHttpQueue.download(refresh);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
				LogUtils.d(msg);
			}
		});
	}

	private View.OnClickListener myOrderClickListener = new View.OnClickListener() { // 我的订单
		@Override
		public void onClick(View view) {
			// The order and address panels follow the same signed-out rule as the other navigation
			// handlers.
			if (StringUtils.isBlank(userId)) {
				titleTextLeft.performClick();
			} else {
				Intent intent = new Intent();
				intent.setClass(mContext, MyOrder.class);
				intent.putExtra("userId", userId);
				LogUtils.d("userId===put" + userId);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	};
	private View.OnClickListener myAddrClickListener = new View.OnClickListener() { // 我的收货地址
		@Override
		public void onClick(View view) {
			if (StringUtils.isBlank(userId)) {
				titleTextLeft.performClick();
			} else {
				Intent intent = new Intent();
				intent.setClass(mContext, MyAddr.class);
				intent.putExtra("userId", userId);
				LogUtils.d("userId===" + userId);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	};

}
