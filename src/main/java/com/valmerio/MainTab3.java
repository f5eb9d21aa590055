/*
 * Shows the signed-in user's shopping cart in a pull-to-refresh list, where the user can open a
 * product, long-press to delete an item, edit a quantity, or go to checkout. Loading goes through
 * AbHttpQueue. The refresh item's get() posts the user id to the cart endpoint, and setListData
 * parses the reply into newList and sums the cart total. update() then copies newList into mData,
 * which the adapter reads. The user id lives in preferences under "Chinese". If it is blank when
 * the view is created, the sign-in screen opens, and onResume reloads the cart once an id is
 * stored. Deletes and quantity edits post to the server and then re-run the refresh item.
 */
package com.valmerio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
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
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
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

public  class MainTab3 extends Fragment {
	public @ViewInject(R.id.title) TextView title;
	@ViewInject(R.id.shopCartList) 
	private AbPullToRefreshListView mListView;
	@ViewInject (R.id.totalPrice)
	private TextView totalPriceTv;
	/**
	 * mData is what the adapter renders; newList is filled during a fetch and copied into mData
	 * only when update() sees no load failure, so the visible rows never change mid-parse.
	 */
	private List<Map<String, String>> mData,newList;
    private Context mContext;
    private Activity mActivity;
    AlertDialog alertDialog;
    UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
    private ProgressDialog mProgressDialog;
    private SharedPreferences preferences;
    private LayoutInflater mInflater;
    private String userId="", userName="", password="";
    private AbHttpQueue mAbHttpQueue;
    private AbHttpItem refresh;
    /**
     * Set when onCreateView sends the user to sign in; onResume uses it to decide whether a newly
     * stored id should trigger a reload.
     */
    private boolean isToLogin;
    private int shop_cart_prod_total_num;
    /**
     * Both totals are reset to zero at the start of every parse. Only the price total is
     * displayed, by handler.
     */
    private double shop_cart_prod_total_price;
    /**
     * JSON text of the last parsed cart array, which checkout forwards as an extra. It is emptied
     * after a successful quantity change, so checkout is refused until the reload stores fresh
     * data.
     */
    private String data;
    private View view;
    /**
     * Written by getListData before and during each fetch, and read by the refresh update() to
     * choose between publishing the rows and showing an error toast.
     */
    private boolean loadFailed;
	/**
	 * The progress dialog shown here is the one getListData cancels when the first fetch ends.
	 * init() queues that fetch even when no user id is stored yet.
	 */
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		LogUtils.d("onResume , ");
		preferences = getActivity().getSharedPreferences("RalmeRa",Activity.MODE_PRIVATE);
	    userId = preferences.getString("Chinese", "");
    	LogUtils.d("refresh");
    	mContext = inflater.getContext();
    	mActivity = getActivity();
    	mInflater = inflater;
    	view = inflater.inflate(R.layout.shopcart, null);
	    ViewUtils.inject(this, view);
	    mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
    	mProgressDialog.setMessage("加载中...");
    	mProgressDialog.show();
    	mProgressDialog.setCanceledOnTouchOutside(false);
    	title.setVisibility(View.VISIBLE);
    	title.setText("购物车");
	    init();	    
	    // A blank id means nobody is signed in, so the sign-in activity opens on top of this
	    // fragment.
	    if(StringUtils.isBlank(userId)){
			isToLogin = true;
			startActivity(new Intent(mContext,Signin.class));
			getActivity().overridePendingTransition(R.anim.push_left_in,
					   R.anim.push_left_out);
		}
	    return view;
	}
  
    
    @Override  
    public void onResume() {  
        super.onResume();  
        
        // Re-read on every resume because the sign-in screen may have stored a new id under
        // "Chinese" while this fragment was hidden.
        userId = preferences.getString("Chinese", "");
        LogUtils.d("onResume , " + isToLogin + ", " + StringUtils.isNotBlank(userId));
        if(isToLogin && StringUtils.isNotBlank(userId)){
        	mAbHttpQueue.download(refresh);
        	LogUtils.d("onResume");
        }
    }
        
    /**
     * Builds fresh lists, wires the refresh and scroll items, a new adapter and both listeners,
     * then queues the first load. Both sign-in paths call it again after storing a new id, so the
     * whole list is rebuilt for that user.
     */
    private void init() {

        newList = new ArrayList<Map<String, String>>();
        mData = new ArrayList<Map<String, String>>();
        mAbHttpQueue = AbHttpQueue.getInstance();
        refresh = new AbHttpItem();
        refresh.callback = refreshCallback;
        AbHttpItem scroll = new AbHttpItem();
        scroll.callback = scrollCallback;
        mListView.setAdapter(new MyListAdapter());
        mListView.setRefreshItem(refresh);
        mListView.setScrollItem(scroll);
        
        mListView.setOnItemLongClickListener(
        		new AdapterView.OnItemLongClickListener(){
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The listener's position is one past the mData index. For example, the
						// row backed by mData[0] arrives as position 1.
						final int index = position - 1;
				    	new AlertDialog.Builder(mContext)
				    	.setTitle("删除该商品？")
				    	.setPositiveButton("删除", 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									LogUtils.d("删除购物车商品" + whichButton);
									HttpUtils httpUtils = new HttpUtils();
									RequestParams params = new RequestParams();
									params.addBodyParameter("cart_id", mData.get(index).get("cart_id"));
									httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shopmall.example/mobile.php?r=site/Cart_delete", params, 
											new RequestCallBack<String>() {
												
												@Override
												public void onSuccess(ResponseInfo<String> responseInfo) {
										    		LogUtils.d("删除购物车商品" + responseInfo.result);
													// Re-runs the refresh item so the deleted row
													// disappears and the total is recomputed from the
													// server's cart.
													mAbHttpQueue.downloadBeforeClean(refresh);
												}
												
												@Override
												public void onFailure(HttpException error, String msg) {
													// On failure the error is only logged and the list
													// stays as it was.
													LogUtils.d("删除购物车商品   " +msg);
												}
											});
								}
							}).setNegativeButton("取消", 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									return;
								}
							}).show();
						
						return true;
					}
        			
        		}
        		);
        
        mListView.setOnItemClickListener(itemClickListener);
    	mAbHttpQueue.download(refresh);
	}

    
    //定义单击事件
    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener()
    {
    	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
    	{
			Intent intent = new Intent();
			intent.setClass(mContext, Product.class);
			// The same one-off shift as the long-click handler applies: position 1 opens the
			// product in mData[0].
			intent.putExtra("id", mData.get(position - 1).get("product_id"));
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					   R.anim.push_left_out);
    	}
    };

	/**
	 * Checkout needs both rows to show and a non-blank data. data is blank before the first
	 * successful parse and right after a quantity change, and in those cases the network toast
	 * appears instead.
	 */
	@OnClick(R.id.payOnline)
    public void payOnClick(View v){
		if(mData == null || mData.size() == 0){
			Toast.makeText(mContext, "购物车为空", Toast.LENGTH_SHORT).show();
		}else{
			if (StringUtils.isBlank(data))Toast.makeText(mContext, "网络不给力 请稍后再试", Toast.LENGTH_SHORT).show();
			else{
				Intent intent = new Intent();
				intent.setClass(mContext, MyOrderOK.class);
				intent.putExtra("userId", userId);
				intent.putExtra("data", data);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						   R.anim.push_left_out);
			}
		}
   }

	/**
	 * get() clears newList and runs the fetch and parse. update() then publishes the result, or
	 * shows a toast if loadFailed was set, and ends the pull animation in both cases.
	 */
	private AbHttpCallback refreshCallback = new AbHttpCallback(){
		 public void update(){
			 if (loadFailed) {
				 showToast("网络连接异常，请稍后重试");
			 } else {
				 mData.clear();
				 mData.addAll(newList);
			 }
		        mListView.onRefreshComplete();
		 }
		 public void get(){
			 newList.clear();
			 getListData();
		 }
	 };
	 
	 /**
	  * The cart is loaded in a single request, so scrolling does no fetching: get() is empty and
	  * update() only stops the scroll indicator.
	  */
	 private AbHttpCallback scrollCallback = new AbHttpCallback(){
		 public void update(){
			 mListView.onScrollComplete(0);
		 }
		 public void get(){
			 
		 }
	 };
	 
	 
	  /**
	   * Expects msg.obj to be a map holding "screen_name", "profile_image_url" and "access_token",
	   * and forwards those three values to sign2app.
	   */
	  private Handler thirdSignInHandler=new Handler(){
			public void handleMessage(Message msg){
				Map<String, String> map = (Map<String, String>)msg.obj;
				sign2app(map.get("screen_name"), map.get("profile_image_url"), map.get("access_token"));
			}
		};
			
	   /**
	    * Posts the social token, image and name. On success it stores the returned member id and
	    * profile fields under keys prefixed by that id, makes it the current user under "Chinese",
	    * and calls init() to load that user's cart.
	    */
	   public void sign2app(final String screen_name, final String profile_image, final String access_token){
		   	LogUtils.d( "\n\nsign2app yes\n screen_name ==" + screen_name + "\n" + profile_image );
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("sina_token", access_token);
			params.addBodyParameter("sina_image", profile_image);
			params.addBodyParameter("sina_username", screen_name);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shopmall.example/mobile.php?r=site/sina_login", params, new RequestCallBack<String>() {

  			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					LogUtils.d(responseInfo.result);
					JSONObject jo = new JSONObject(responseInfo.result);
					// The reply must hold root.member and root.sina_login. If either key or any
					// field is missing, a JSONException is thrown before commit, so no preferences
					// are written and no reload happens.
					jo = jo.getJSONObject("root");
					JSONObject jo1 = jo.getJSONObject("member");
					jo = jo.getJSONObject("sina_login");
				    SharedPreferences.Editor editor = preferences.edit();
				    userId = jo.getString("member_id");
					userName = jo.getString("sina_username");
				    editor.putString(userId + "_sky", userName);
				    editor.putString(userId + "_land1", jo.getString("sina_username"));
				    editor.putString(userId + "_image", jo.getString("sina_image"));
				    editor.putString(userId + "_USA", jo.getString("sina_token"));
				    editor.putString("Chinese", userId);
				    editor.remove(userId + "_land");
				    editor.commit();
				     
				    Map<String, String > map = new HashMap<String, String>(); 
				    map.put("username", userName);
				    map.put("imgUrl", jo.getString("sina_image"));
	                map.put("amount", jo1.getString("amount"));
				    init();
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

	/**
	 * Makes a blocking POST with "uid" form-encoded as UTF-8 and hands the body text to
	 * setListData. The progress dialog is only created here if none exists, and the finally block
	 * always shuts the client down and cancels the dialog.
	 */
	private void getListData() {
		
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog
					.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.show();
	    	mProgressDialog.setCanceledOnTouchOutside(false);
		}
		List<BasicNameValuePair> params1 = new LinkedList<BasicNameValuePair>();  
		params1.add(new BasicNameValuePair("uid", userId));  
		HttpClient httpClient = new DefaultHttpClient();
		// Cleared before each attempt. Only protocol and I/O errors set it, so an encoding error
		// leaves it false.
		loadFailed = false;
		try{
			HttpPost postMethod = new HttpPost("http://www.shopmall.example/mobile.php?r=site/Mycart");
			postMethod.setEntity(new UrlEncodedFormEntity(params1, "utf-8"));
			HttpResponse response = httpClient.execute(postMethod);
			LogUtils.d("sdf, resCode = " + response.getStatusLine().getStatusCode());
			// The status code is only logged, so whatever body comes back is parsed as the cart.
			setListData(EntityUtils.toString(response.getEntity(), "utf-8"));
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			loadFailed = true;
			e.printStackTrace();
		} catch (IOException e) {
			loadFailed = true;
			e.printStackTrace();
		} finally {
	    	httpClient.getConnectionManager().shutdown();
	    	if(mProgressDialog != null){
				mProgressDialog.cancel();
			}
	    }	
	}
	
	/**
	 * Expects {"root":[...]} where each entry has cart_id, product_id, product_name,
	 * product_price, product_number, image, specifi and an express array. If any parse fails, the
	 * handler message is skipped and the total label keeps its previous value.
	 */
	public void setListData(String result){
		try {
			JSONObject jo = new JSONObject(result);
			JSONArray ja = jo.getJSONArray("root");
			Map<String, String> map;
			// A fresh list replaces the one get() cleared. update() reads the field afterwards, so
			// it sees this new list.
			newList = new ArrayList<Map<String, String>>();
			data = ja.toString();
			shop_cart_prod_total_num = 0;
			shop_cart_prod_total_price = 0.00;
			
			for(int i = 0; i < ja.length(); i++){
				map = new HashMap<String, String>();
				jo = ja.getJSONObject(i);
				// Worked example: rows with price "12.50" × "2" and "3.00" × "1" give a count of 3
				// and a total price of 28.0.
				shop_cart_prod_total_num += Integer.parseInt(jo.getString("product_number"));
				shop_cart_prod_total_price += Double.parseDouble(jo.getString("product_price"))
						*Integer.parseInt(jo.getString("product_number"));
				LogUtils.d(shop_cart_prod_total_price + "");
				map.put("cart_id", jo.getString("cart_id"));
				map.put("product_id", jo.getString("product_id"));
				map.put("product_name", jo.getString("product_name"));
				map.put("product_price", jo.getString("product_price"));
				map.put("product_number", jo.getString("product_number"));
				map.put("imgUrl", jo.getString("image"));
				map.put("specifi", jo.getString("specifi") );
				// The express array is kept as its JSON text, since every map value is a String.
				map.put("express", jo.getJSONArray("express").toString());
				LogUtils.d(map.get("express"));
				newList.add(map);
			}
			// The total label is set by handler.handleMessage rather than here, on the thread
			// whose looper handler was bound to when the fragment was built.
			handler.sendEmptyMessage(0);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    
	/**
	 * The login button copies editText1 and editText2 into userName and password and then calls
	 * sign_in(). The register and cancel buttons only close the dialog.
	 */
	private AlertDialog getAlertDialog(final View signin_alert_view){
	    return new AlertDialog.Builder(mContext)
		   .setTitle("登录")
		   .setView(signin_alert_view)
		   .setPositiveButton("登录",
		      new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, 
					    int whichButton) {
			    	  		userName = ((EditText)signin_alert_view.findViewById(R.id.editText1)).getText().toString();
							password = ((EditText)signin_alert_view.findViewById(R.id.editText2)).getText().toString();
							LogUtils.d(userName);
					   sign_in();
			      }
			   })
		   .setNeutralButton("注册",
				      new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, 
							    int whichButton) {
					    	  
					      }
					   })
		   .setNegativeButton("取消",
		      new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, 
				    int whichButton) {
		         }
		      })
		   .create(); 
	 }
	 
	/**
	 * Posts the credentials to the login endpoint. A status of 1 shows the server message and
	 * stops; any other status shows the message, takes root.id as the user, stores it under
	 * "Chinese" and reloads through init().
	 */
	private void sign_in(){
		 
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("username", userName);
			params.addBodyParameter("password", password);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shopmall.example/mobile.php?r=member/login",  
					params, new RequestCallBack<String>() {
	 
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						LogUtils.d(responseInfo.result);
						JSONObject jo = new JSONObject(responseInfo.result);
						if(jo.getInt("status") == 1){
							showToast(jo.getString("statusMsg"));
							return;
						}else{
							showToast(jo.getString("statusMsg"));
						}
						jo = jo.getJSONObject("root");
						userId = jo.getString("id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// These writes sit outside the try block, so they run whenever the status is
					// not 1, using whatever userId holds at that point.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(userId + "_sky", userName);
					editor.remove(userId + "_land");
					editor.putString("Chinese", userId);
					editor.commit();
					init();
				}
					
				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		} 

	/**
	 * Centered short toast, used for network errors and server login messages.
	 */
	private void showToast(String msg) {
		Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	/**
	 * Reads mData directly, so its count changes as soon as update() repopulates the list. getItem
	 * returns the position, not the row map.
	 */
	private class MyListAdapter extends BaseAdapter {
		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row through its ViewHolder tag and fills the fields from mData. The
		 * row total is price × quantity formatted with "#.00": "12.5" and "2" show "￥25.00", while
		 * "0.25" and "2" show "￥.50".
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.new_product_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = mData.get(position);
			final String cart_id = map.get("cart_id");
			final String product_price = map.get("product_price");
			final String  product_number = map.get("product_number");
			holder.product_name.setText(map.get("product_name"));
			holder.product_price.setText("价格: "+product_price);
			holder.product_number.setText("数量: "+product_number);
			holder.totalPrice.setText("￥" + new DecimalFormat("#.00").format(Double.parseDouble(product_price)
					*Double.parseDouble(product_number)));
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(holder.prodImg, map.get("imgUrl"));
			// Captured so the dialog and network callbacks update the row the user tapped.
			// product_number is kept as the value to restore if the change is rejected.
			final ViewHolder itemHolder = holder;
	    	holder.editNum.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			    	final View view = mInflater.inflate(R.layout.alert_view_prodnum_change, null);
					new AlertDialog.Builder(mContext)
				    .setView(view)
				    .setPositiveButton("确定",
				      new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int whichButton) { 
					    	String buyNum = ((EditText)view.findViewById(R.id.buyNum)).getText().toString();
							LogUtils.d(userName + ", " + buyNum);
							// A non-blank, non-zero entry is shown right away. A blank or zero
							// entry leaves the label alone, but the request is still sent with
							// that value.
							if(!StringUtils.isBlank(buyNum) && Integer.parseInt(buyNum) != 0){
								itemHolder.product_number.setText("数量: "+buyNum);
							}
							HttpUtils httpUtils = new HttpUtils();
							RequestParams params = new RequestParams();
							params.addBodyParameter("cart_id", cart_id);
							params.addBodyParameter("product_number", buyNum);
							httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shopmall.example/mobile.php?r=site/cart_update", params, 
									new RequestCallBack<String>() {
										
										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
								    		String result = responseInfo.result;
								    		LogUtils.d("购物车数量修改结果 == " + result);
								    		try {
								    			JSONObject jo = new JSONObject(result);
								    			int status = jo.getInt("status");
								    			// A status of 0 means the server accepted the
								    			// change. Clearing data and re-running refresh
								    			// brings the totals and checkout payload back in
								    			// line with the server.
								    			if(status != 0){
								    				// update rejected: show the previous quantity again
								    				itemHolder.product_number.setText("数量: "+product_number);
								    			}else{
								    				data = "";
								    				mAbHttpQueue.downloadBeforeClean(refresh);
								    			}
											} catch (JSONException e) {
												e.printStackTrace();
											}	
										}
										
										@Override
										public void onFailure(HttpException error, String msg) {
											// The quantity is reverted because the label may
											// already show the new value typed before the request.
											itemHolder.product_number.setText("数量: "+product_number);
											showToast("网络连接异常，请稍后重试");
										}
									});
					      }
					   })
		
				   .setNegativeButton("取消",
				      new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog, 
						    int whichButton) { 
				         }
				      })
				   .show();
			}
	    });
			return convertView;
		}
	}


	/**
	 * The annotated views are bound by ViewUtils.inject in getView and looked up again from the
	 * convert view's tag on reuse.
	 */
	static class ViewHolder {
		@ViewInject(R.id.prodName)
		TextView product_name;
		@ViewInject(R.id.price)
		TextView product_price;
		@ViewInject(R.id.prodNum)
		TextView product_number;
		@ViewInject(R.id.totalPrice1)
		TextView totalPrice;
		@ViewInject(R.id.prodImg)
		ImageView prodImg;
		@ViewInject(R.id.editNum)
		ImageView editNum;
		TextView specifi;
	}
	
	/**
	 * An empty Handler subclass. Its no-arg constructor binds it to the looper of the thread that
	 * creates it.
	 */
	private static class MyHandler extends Handler {
		public MyHandler(){}
	}
	/**
	 * Formats the total with "#0.00", so 28.0 shows as "合计: ￥28.00" and an empty cart shows
	 * "￥0.00".
	 */
	private MyHandler handler = new MyHandler(){
		public void handleMessage(Message msg){
			totalPriceTv.setText("合计: ￥" + new DecimalFormat("#0.00").format(shop_cart_prod_total_price));
		}
	};
}
