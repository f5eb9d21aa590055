/*
 * Runs third-party OAuth login through the social SDK, then signs the user in to the shop server.
 * signIn (Sina) and qqLogin each call doOauthVerify on the shared mController. When authorization
 * completes, they fetch the platform profile with getPlatformInfo and pass the profile map to the
 * caller's Handler as Message.obj; qqLogin also adds the access token it captured earlier.
 * sign2app is a separate step: it posts Sina profile fields to the server and stores the returned
 * member fields in the given SharedPreferences. All results arrive through asynchronous callbacks,
 * so callers read them from the Handler or from the preferences, never from a return value.
 */
package com.valmerio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class ThirdSignIn2 {
	/**
	 * One social service controller, reused by both the Sina and the QQ flows in this class.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");
	// 显示数据
	private String mData;
	private Context mContext = null;
	private Activity mActivity = null;

	/**
	 * The Context is used for toasts and SDK calls; the Activity is needed separately by the QQ
	 * SSO handler and by getUserInfo.
	 */
	public ThirdSignIn2(Context context, Activity activity) {
		this.mContext = context;
		this.mActivity = activity;
	}

	/**
	 * Errors and cancellation reach empty callbacks, so in those cases the caller's Handler never
	 * receives a message.
	 */
	public void signIn(final Handler handler) {
		mController.doOauthVerify(mContext, SHARE_MEDIA.SINA,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {
					}

					@Override
					public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
						// A bundle counts as authorized only if it carries a non-empty uid;
						// otherwise a failure toast is shown and no profile fetch starts.
						if (bundle != null
								&& !TextUtils.isEmpty(bundle.getString("uid"))) {
							Toast.makeText(mContext, "授权成功.", Toast.LENGTH_SHORT)
									.show();
							// 获取相关授权信息
							mController.getPlatformInfo(mContext,
									SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {
										@Override
										public void onStart() {
											Toast.makeText(mContext,
													"获取平台数据开始...",
													Toast.LENGTH_SHORT).show();
										}

										@Override
										public void onComplete(int status,
												Map<String, Object> info) {
											if (status == 200 && info != null) {
												 StringBuilder sb = new StringBuilder();
												 Set<String> keys =
												 info.keySet();
												 // Builds one key=value line per entry, e.g. a map
												 // {uid=1} gives "uid=1\r\n"; the text is kept in
												 // mData.
												 for (String key : keys) {
												 sb.append(key
												 +
												 "="
												 +
												 info.get(key) +
												 "\r\n");
												 }
												 mData = sb.toString();
												 Message msg = new Message();
												 // The Handler receives the raw map, not the
												 // formatted text.
												 msg.obj = info;
												 handler.sendMessage(msg);
												 LogUtils.d("TestData====="
												 + msg.obj);
												
											} else {
												// Any status other than 200, or a null map, is only
												// logged, so nothing is sent to the Handler.
												LogUtils.d("TestData========发生错误："
														+ status);
											}
										}

									});
						} else {
							Toast.makeText(mContext, "授权失败", Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
					}
				});
	}
	
	/**
	 * 从新浪微博获得的数据，注册或者登陆app
	 */
	public void sign2app(String screen_name, String profile_image, String access_token,final SharedPreferences preferences){
		LogUtils.d("\n\nsign2app yes\n screen_name =="+screen_name+"\n"+profile_image);
		HttpUtils httpUtils = new HttpUtils();
		// The access token, image URL and screen name go as POST form fields.
		RequestParams params = new RequestParams();
		params.addBodyParameter("sina_token",access_token );
		params.addBodyParameter("sina_image",profile_image );
		params.addBodyParameter("sina_username",screen_name );
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://shop.example/mobile.php?r=site/sina_login",
				params, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							LogUtils.d(responseInfo.result);
							// Expects a body shaped like {root:{sina_login:{member_id,
							// sina_username}}}. A missing level throws JSONException, which is
							// only printed, so the preferences stay unchanged.
							JSONObject jo = new JSONObject(responseInfo.result).getJSONObject("root").getJSONObject("sina_login");
							SharedPreferences.Editor editor = preferences.edit();
							// member_id is stored under both the sky and Chinese keys, and
							// sina_username under land; any reader of these preferences must use
							// the same key names.
							editor.putString("sky", jo.getString("member_id"));
							editor.putString("land", jo.getString("sina_username"));
							editor.putString("Chinese", jo.getString("member_id"));
							// commit writes synchronously, so the values are persisted before this
							// callback returns.
							editor.commit();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure is only logged; the caller gets no signal.
						error.printStackTrace();
						LogUtils.d(msg);
					}
				});
	}

	/**
	 * QQ登录
	 */
	public void qqLogin(final Handler handler, String appId, String appKey,
			final SHARE_MEDIA platform) {
		// The QQ SSO handler is registered with the given app id and key before doOauthVerify, so
		// it is in place for this authorization.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity, appId,
				appKey);
		qqSsoHandler.addToSocialSDK();

		mController.doOauthVerify(mContext, platform, new SocializeListeners.UMAuthListener() {
			// Set from the auth bundle in onComplete and later put into the profile map, carrying
			// the token from the auth callback to the profile callback.
			private String access_token;

			@Override
			public void onStart(SHARE_MEDIA platform) {
				Toast.makeText(mContext, "授权开始", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				Toast.makeText(mContext, "授权错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
				// Only a null bundle is treated as failure here; unlike signIn, there is no uid
				// check.
				if (bundle == null) {
					Toast.makeText(mContext, "授权失败", Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(mContext, "授权完成", Toast.LENGTH_SHORT).show();
				// 获取相关授权信息
				Map<String, Object> info = new HashMap<String, Object>();
				StringBuilder sb = new StringBuilder();
				Set<String> keys = bundle.keySet();
				// If the bundle has no access_token entry this is null, and null is what later
				// goes into the profile map.
				access_token = bundle.getString("access_token");
				
				for (String key : keys) {
					info.put(key, bundle.get(key));
					sb.append(key + "=" + bundle.get(key) + "\r\n");
				}		
				LogUtils.d("info==  " + info.keySet());
				
				// The profile fetch always targets QQ, whatever platform was passed to
				// doOauthVerify.
				mController.getPlatformInfo(mContext, SHARE_MEDIA.QQ,
						new SocializeListeners.UMDataListener() {
							@Override
							public void onStart() {
								Toast.makeText(mContext, "获取平台数据开始...",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onComplete(int status,
									Map<String, Object> info) {
								if (status == 200 && info != null) {
									StringBuilder sb = new StringBuilder();
									Set<String> keys = info.keySet();
									for (String key : keys) {
										sb.append(key
												+ "="
												+ info.get(key)
												+ "\r\n");
									}
									LogUtils.d("TestData\n" + sb.toString());
									// Adds the token to the SDK's profile map, so the Handler gets
									// the profile fields and access_token in one object.
									info.put("access_token", access_token);
									Message msg = new Message();
									msg.obj = info;
									handler.sendMessage(msg);
								} else {
									LogUtils.d("TestData\n发生错误：" + status);
								}
								// Runs after both branches; its listener ignores the result.
								mController.getUserInfo(mActivity,
										new SocializeListeners.FetchUserListener() {	
											@Override
											public void onStart() {
											}
											
											@Override
											public void onComplete(int status, SocializeUser user) {
											}
										});
							}
						});
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(mContext, "授权取消", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
