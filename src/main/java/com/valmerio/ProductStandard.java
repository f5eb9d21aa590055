/*
 * Fragment that loads a product's HTML description and shows it in a WebView. onCreateView reads
 * the product id from the hosting activity's intent, inflates and injects the layout once, and
 * calls getData. getData shows a progress dialog and POSTs the id. The success callback passes the
 * raw response string to handler, which parses the content and loads it into the WebView.
 */
package com.valmerio;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

public class ProductStandard extends Fragment{
	
	private View view;
	private ProgressDialog mProgressDialog;
	
	@ViewInject(R.id.webView1)
	private WebView mWebView;
	
	private Context mContext;
	private String product_id = "";
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached in a field, so on later calls it is detached from its old
		// parent and returned again, with no second request.
		if(view!=null){
		      ViewGroup parent = (ViewGroup)view.getParent();
		      if(parent!=null){
		         parent.removeView(view);
		      }
		    }
		else{
			product_id = getActivity().getIntent().getStringExtra("id");
			LogUtils.d("product_id" + "========" +  product_id);
			mContext = inflater.getContext().getApplicationContext();
			view = inflater.inflate(R.layout.productstandard, null);
			// Injection must happen before getData so that mWebView is bound by the time the
			// handler receives the response.
			ViewUtils.inject(ProductStandard.this, view);
			getData();
		}
		return view;
		
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment; msg.obj
	 * is expected to be the raw response string.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			try {
				// Expects a shape like {"root":{"data":{"content":"<html>"}}}. A missing key or
				// non-string obj throws, is only logged, and leaves the WebView empty.
				JSONObject jsonObject = new JSONObject((String) msg.obj).getJSONObject("root").getJSONObject("data");
				LogUtils.d("mWebView" + String.valueOf(mWebView));
				// Wide viewport combined with overview mode scales the page to fit the screen
				// width.
				mWebView.getSettings().setUseWideViewPort(true); 
				mWebView.getSettings().setLoadWithOverviewMode(true);
				mWebView.loadDataWithBaseURL("about:blank", jsonObject.getString("content"), "text/html", "utf-8", null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * 联网获取表格数据
	 */
	private void getData() {
		
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDialog.setMessage("加载中...");
		mProgressDialog.show();
		mProgressDialog.setCanceledOnTouchOutside(false);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams param = new RequestParams();
		param.addBodyParameter("product_id", product_id);
		// The request is asynchronous; both the success and failure callbacks cancel the progress
		// dialog.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://shop.example/mobile.php?r=site/Product_info", param, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Message message = new Message();
				message.obj = responseInfo.result;
				handler.sendMessage(message);
				
				if(mProgressDialog != null){
					mProgressDialog.cancel();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if(mProgressDialog != null){
					mProgressDialog.cancel();
				}
				Toast.makeText(mContext, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
		
	}

}
