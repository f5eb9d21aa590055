/*
 * Signs a user in with the typed name and password. The server's statusMsg is toasted for every
 * reply that parses. status 1 keeps the screen open; any other status stores the returned id and
 * closes the screen. A network failure does nothing visible, and the user can tap again to resend.
 */
package com.valmerio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录
 */
@ContentView(R.layout.signin)
public class Signin extends MyBase {
	@ViewInject(R.id.username)
	private EditText usernameEt;
	@ViewInject(R.id.password)
	private EditText passwordEt;
	private String username, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("登录");
		setTitleLogo(0);
	}

	@OnClick(R.id.signin)
	public void signinClick(View view) {
		username = usernameEt.getText().toString();
		password = passwordEt.getText().toString();
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);
		params.addBodyParameter("password", password);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.shopmall.example/mobile.php?r=member/login",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							LogUtils.d(responseInfo.result);
							JSONObject jo = new JSONObject(responseInfo.result);
							showToast(jo.getString("statusMsg"));
							if (jo.getInt("status") == 1) {
								return;
							}
							String id = jo.getJSONObject("root").getString("id");
							// Stores the name under <id>_sky, removes <id>_land and saves the id
							// under Chinese; for example, id 1 for user test writes 1_sky = test.
							// commit writes synchronously, so the values are saved before finish.
							SharedPreferences.Editor editor = getSharedPreferences("RalmeRa", Context.MODE_PRIVATE).edit();
							editor.putString(id + "_sky", username);
							editor.remove(id + "_land");
							editor.putString("Chinese", id);
							editor.commit();
							finish();
							// The transition must follow finish to replace the default exit
							// animation.
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	@OnClick(R.id.reg)
	public void regClick(View view) {
		// Registration opens with no extras.
		startActivity(new Intent(mContext, UserReg.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
