/*
 * Registers a user account: collects username, password, confirmation and email, checks them
 * locally, then POSTs them to the registration endpoint. commitClick drives the whole flow. Checks
 * run in field order and stop at the first failure with a toast. After that a progress dialog is
 * shown, and every server outcome cancels it before anything else happens.
 */
package com.valmerio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralmera.R;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用户注册
 *
 */
@ContentView(R.layout.user_reg)
public class UserReg extends MyBase {
	
	private SharedPreferences preferences;
	private String username;
	private String password;
	private String passwordAgain;
	private String email;
	@ViewInject(R.id.username)
	private EditText usernameEt;
	@ViewInject(R.id.password)
	private EditText passwordEt;
	@ViewInject(R.id.passwordAgain)
	private EditText passwordAgainEt;
	@ViewInject(R.id.email)
	private EditText emailEt;
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		setTitleLogo(0);
		setTitleText("注册");
		preferences = getSharedPreferences("RalmeRa", Context.MODE_PRIVATE);
	}
	
	@OnClick(R.id.commit)
	public void commitClick(View view){
		// The inputs are read fresh on each click, so edits made after a failed attempt are used
		// on the next one.
		username= usernameEt.getText().toString();
		password= passwordEt.getText().toString();
		passwordAgain = passwordAgainEt.getText().toString();
		email= emailEt.getText().toString();

		// isBlank treats whitespace-only input as empty, so "   " fails here.
		if(StringUtils.isBlank(username)){
			showToast( "用户名不能为空");
			return;
		}else if(StringUtils.isBlank(password)){
			showToast("密码不能为空");
			return;
		}else if(StringUtils.isBlank(passwordAgain)){
			showToast("确认密码 不能为空");
			return;
		}else if(StringUtils.isBlank(email)){
			showToast("邮箱不能为空");
			return;
		}
		// Compared after trimming, so "abc " and "abc" match; the trimmed values are also what
		// gets sent.
		if(!password.trim().equals(passwordAgain.trim())){
			showToast("两次输入的密码不一致");
			return;
		}
		
		//设置进度条
		mProgressDialog = new ProgressDialog(mContext);
		// Outside touches don't dismiss the dialog, so the response callbacks are what close it.
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDialog.show();
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username.trim());
		params.addBodyParameter("password", password.trim());
		params.addBodyParameter("email", email.trim());
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://shop.example/mobile.php?r=member/Reg", 
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jo = new JSONObject(result);
							// Status 1 means failure, with statusMsg as the reason; any other
							// integer counts as success.
							if(jo.getInt("status") == 1){//表明失败，jo.getString("statusMsg")为错误信息
								showToast(jo.getString("statusMsg"));
								mProgressDialog.cancel();
							}else{
								//显示成功信息，并关闭注册页面
								showToast("注册成功");
								mProgressDialog.cancel();
								// finish runs first, then the slide-right transition is applied to
								// closing this screen.
								finish();
								overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							}	
						} catch (JSONException e) {
							e.printStackTrace();
							mProgressDialog.cancel();
							showToast("网络连接异常，请稍后重试");
						} catch (Exception e) {
							e.printStackTrace();
							mProgressDialog.cancel();
							showToast("网络连接异常，请稍后重试");
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// On a transport failure the dialog closes and the fields stay filled, so
						// the user can retry.
						mProgressDialog.cancel();
						showToast("网络连接异常，请稍后重试");
					}
				});
	}

	private MyHandler myHandler = new MyHandler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};
}
