/*
 * Shows a card payment page in a WebView for the order id from the launching Intent, then opens
 * the order list once the payment flow loads a marker page. onCreate injects the view and enables
 * JavaScript. It installs a client that keeps navigation inside the view and watches every loaded
 * resource. Last, it POSTs the URL-encoded order id to the payment server.
 */
package com.valmerio;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralmera.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@ContentView(R.layout.unionpay)
public class UnionPay extends MyBase{
	@ViewInject(R.id.webView1)
	private WebView mWebView;
	private String orderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		// The order id comes from the launching Intent's order_id extra and is the only data
		// posted to the payment server.
		orderId = getIntent().getStringExtra("order_id");
		final WebSettings  settings  = mWebView.getSettings();
     	mWebView.getSettings().setJavaScriptEnabled(true);//设置使用够执行JS脚本
		settings.setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接打开窗口，如window.open()，默认为false

		
		//在点击请求的是链接是才会调用，重写此方法返回true表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
		mWebView.setWebViewClient(new WebViewClient(){
			//证书校验失败时取消加载
			@Override
			public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error){
				// Any certificate error stops the load rather than continuing.
				handler.cancel();
			}
			//加载资源时执行
			@Override
			public void onLoadResource(WebView view, String url) {  
                super.onLoadResource(view, url); 
                LogUtils.d("url ==== "+url);
                //若包含该地址则证明银联支付结束后，跳转至我的订单，并呈现出待发货界面
                String orderUrl= "NewFile.html";
                // Any resource URL containing NewFile.html marks the end of payment. The order
                // screen then opens on the awaiting-shipment tab, carrying userId, and this
                // activity finishes.
                if(url.contains(orderUrl)){
                	Intent intent= new Intent();
                	intent.setClass(mContext, MyOrder.class);
    				intent.putExtra("userId", userId);
    				intent.putExtra("currTag", "待发货");
    				LogUtils.d("userId ===>  "+userId);
    				mWebView.destroy();
    				startActivity(intent);
    				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    				finish();
                }
                
            } 
			@Override
			public  boolean   shouldOverrideUrlLoading(WebView view, String url){
				view.loadUrl(url);
				return true;
			}		
		});		
		// 这个发送的参数必须要进行urlencode。否则有些参数值带有特殊字符，如“&”会导致后台解析有误
		String tnStr = orderId;
		try {
			// If encoding fails, the exception is printed and the raw id is posted as is.
			tnStr = URLEncoder.encode(tnStr, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The form-encoded body, e.g. order id A&1 becomes orderId=A%261.
		String requestStr = "orderId=" + tnStr; // 以post方式提交的数据包
		String urlStr = "https://pay.example:8080/ACPTest/index.do";
		// 以post方式加载，传入webview服务器的地址，和需要发送的requestStr
		mWebView.postUrl(urlStr, requestStr.getBytes());
	}
	static class MyHandler extends Handler {

	}
}
