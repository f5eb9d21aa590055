/*
 * Lets the user add a new address or edit an existing one; the intent extra what picks the mode.
 * The region is chosen through a chain of list dialogs. The province list loads when the screen
 * opens, a province pick fetches its cities, and a city pick fetches its districts. Each response
 * reaches a Handler that shows the next dialog. Picked names build up in addr, and picked ids wait
 * in pending fields until a district is chosen. Submitting posts the form fields and the three
 * region ids to the endpoint held in uri, and a status of 0 closes the screen.
 */
package com.valmerio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.myaddr_update)
public class MyAddrUpdate extends MyBase {
	/**
	 * Text for the region field. In edit mode it starts from the intent, and each tap on the field
	 * clears it. Every dialog pick then appends a name, so picking P, then C, then D gives PCD.
	 */
	private String addr;
	@ViewInject(R.id.name)			private EditText name;
	@ViewInject(R.id.country)		private EditText country;
	@ViewInject(R.id.street)		private EditText streetEt;
	@ViewInject(R.id.phone)			private EditText phone;
	@ViewInject(R.id.add)			private Button add;
	private SharedPreferences preferences;
	/**
	 * id and userId hide the MyBase fields of the same names. id stays null in add mode and comes
	 * from the intent in edit mode.
	 */
	private String id,uri,userName,phoneNum,street;
	/**
	 * Each name array runs parallel to its list: provinces[i] is the name stored in
	 * provinceList.get(i), so a dialog index finds the matching id. Cities and counties follow the
	 * same pattern.
	 */
	private ArrayList<Map<String, String>> provinceList;//省份集合
	private String[] provinces;//省份列表
	private ArrayList<Map<String, String>> cityList;
	private String[] cities;
	private ArrayList<Map<String, String>> countyList;
	private String[] counties;
	
	/**
	 * isOK is set when the province list has loaded, and isAsked when the user taps the region
	 * field. Whichever of the two happens second shows the province dialog, so a tap made before
	 * loading is not lost.
	 */
	private boolean isOK;
	private boolean isAsked;//省份对话框已被请求
	private String userId = "1";
	/**
	 * These ids are sent on submit. In edit mode they start from the intent, and they are replaced
	 * only when a full pick ends with a district.
	 */
	private String province_id;
	private String city_id;
	private String district_id;
	private String new_province_id,new_city_id;//选中区县后才生效
	private ProgressDialog mProgressDialog;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		ViewUtils.inject(this);
		Intent intent=getIntent();
		
		// Shown before the province request starts. It is cancelled in that request's onFailure or
		// in the finally block of its success handler.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog
				.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDialog.setMessage("加载中...");
		mProgressDialog.show();
	
		this.preferences = this.getSharedPreferences("RalmeRa", Context.MODE_PRIVATE);
		// The field here hides MyBase's userId, so the value set by MyBase.onCreate is not visible
		// and must be read again. An absent entry gives an empty uid.
		this.userId = this.preferences.getString("Chinese", "");
		// Any other value of what, including a missing extra, takes the edit path and reads the
		// address fields from the intent.
		if("add".equals(intent.getStringExtra("what"))){
			setTitleText("添加收货地址");
			setTitleLogo(0);
			uri="?r=member/AddAddress_for_uid";
			add.setText("添加");
			
			name.setHint("收货人");
	    	country.setHint("选择省市区");
	    	streetEt.setHint("详细地址");
	    	phone.setHint("手机号");
		}else{
			uri="?r=member/UpdateAddress_for_uid";
			userName=intent.getStringExtra("userName");
			id=intent.getStringExtra("id");
			setTitleText("收货地址编辑");
			setTitleLogo(0);
			add.setText("提交");
			phoneNum=intent.getStringExtra("phoneNum");
			addr=intent.getStringExtra("addr");
			street=intent.getStringExtra("street");
			province_id=intent.getStringExtra("province_id");
			city_id=intent.getStringExtra("city_id");
			district_id=intent.getStringExtra("district_id");
			
			name.setText(userName);
			country.setText(addr);
			streetEt.setText(street);
			phone.setText(phoneNum);
			LogUtils.d(uri+", id==="+id);
		}
		
		country.setOnClickListener(clickListener);
		
		// Asynchronous; onCreate does not wait for the list (see isOK and isAsked).
		getProvinceList();
	}
	/**
	 * Posts to the add or update endpoint chosen in onCreate. Status 0 closes the screen; any
	 * other status shows the server's statusMsg and keeps the form.
	 */
	@OnClick(R.id.commit)
	public void commit(View view){
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid", userId);
		params.addBodyParameter("province_id", province_id);
		params.addBodyParameter("street", streetEt.getText().toString());
		params.addBodyParameter("zip", "");
		params.addBodyParameter("userName", name.getText().toString());
		params.addBodyParameter("phoneNum", phone.getText().toString());
		params.addBodyParameter("id", id);
		params.addBodyParameter("district_id", district_id);
		params.addBodyParameter("city_id", city_id);
		LogUtils.d(province_id+", "+city_id+", "+district_id);
		
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://shop.example/mobile.php"+uri, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						showToast("网络连接异常，请稍后重试");
					}
					@Override
					public void onSuccess(ResponseInfo<String> ri) {
						try {
							// A body that is not JSON, or one without status, throws
							// JSONException. That exception is only printed, so the screen stays
							// open with no message.
							JSONObject jo=new JSONObject(ri.result);
							LogUtils.d(jo.toString());
							
							if (jo.getInt("status") == 0){
								finish();
								
							}else{
								Toast.makeText(mContext, jo.getString("statusMsg"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
	}
	//增加收货地址
	@OnClick(R.id.add)
	public void addressAdd(View view){
		// Sends the same request as commit, but is bound to the add button.
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid", userId);
		params.addBodyParameter("province_id", province_id);
		params.addBodyParameter("street", streetEt.getText().toString());
		params.addBodyParameter("zip", "");
		params.addBodyParameter("userName", name.getText().toString());
		params.addBodyParameter("phoneNum", phone.getText().toString());
		params.addBodyParameter("id", id);
		params.addBodyParameter("district_id", district_id);
		params.addBodyParameter("city_id", city_id);
		LogUtils.d(province_id+", "+city_id+", "+district_id);
		
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://shop.example/mobile.php"+uri, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						showToast("网络连接异常，请稍后重试");
					}
					@Override
					public void onSuccess(ResponseInfo<String> ri) {
						try {
							JSONObject jo=new JSONObject(ri.result);
							LogUtils.d("收货地址"+jo.toString());
							
							if (jo.getInt("status") == 0){
								finish();
								
							}else{
								Toast.makeText(mContext, jo.getString("statusMsg"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
	}
	// level: 0 = province, 1 = city, otherwise district
	private synchronized Dialog getDialog(String diaTitle,
			final String[] data, final List<Map<String, String>> list,
			final int level) {
		// A tap indexes data and list with the same value, so both must have the same order and
		// length.
		return new AlertDialog.Builder(mContext).setTitle(diaTitle)
				.setItems(data, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						addr+=data[which];
						LogUtils.d(addr);
						String id=list.get(which).get("id");
						LogUtils.d(id+", "+level);
						// A province or city pick only records the pending id and starts the next
						// request. That request's Handler opens the next dialog.
						if(level==0){
							new_province_id=id;
							getCityList(id);
						}else if(level==1){
							new_city_id=id;
							getCountyList(list.get(which).get("id"));
						}else {
							// Only a district pick copies the pending ids into the submitted
							// fields and updates the text. Cancelling a later dialog, or a failed
							// city or district request, therefore leaves the previous region in
							// place.
							province_id=new_province_id;
							city_id=new_city_id;
							district_id=id;
							country.setText(addr);
						}
					}
				}).create();
	}
	
	private View.OnClickListener clickListener =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			addr="";
			LogUtils.d("yes");
			// the province dialog shows now, or when the province list has loaded
			isAsked=true;
			// If the list has not loaded yet, the province request's success handler shows the
			// dialog instead, because isAsked is now true.
			if(isOK){
				Message m=new Message();
				provinceHandler.sendMessage(m);
			}
		}
	};
	/**
	 * Created together with the activity on the main thread, so handleMessage runs on that
	 * thread's looper and can show dialogs.
	 */
	private Handler provinceHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			getDialog("选择省份", provinces, provinceList,0).show();
		}
	};
	private Handler countyHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			getDialog("选择区县", counties, countyList,2).show();
		}
	};
	private Handler cityHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			getDialog("选择城市", cities, cityList,1).show();
		}
	};
	//获取省份集合
	private void getProvinceList(){
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://shop.example/mobile.php?r=site/province_list", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						if(mProgressDialog!=null) mProgressDialog.cancel();
						showToast("网络连接异常，请稍后重试");
					}
					@Override
					public void onSuccess(ResponseInfo<String> ri) {
						try {
							JSONObject jo=new JSONObject(ri.result);
							// Expects a root array of objects with id and name. A missing key
							// throws before isOK is set, so the province dialog does not open.
							JSONArray ja=jo.getJSONArray("root");
							provinceList=new ArrayList<Map<String,String>>();
							//地址省份数组
							int end=ja.length();
							provinces=new String[end];
							for(int i=0;i<end;i++){
								Map<String,String> map=new HashMap<String, String>();
								JSONObject jo_tmp=ja.getJSONObject(i);
								map.put("id", jo_tmp.getString("id"));
								map.put("name", jo_tmp.getString("name"));
								// index is the entry's position in provinceList; the city and
								// district maps do not carry it.
								map.put("index", i+"");
								provinceList.add(map);
								provinces[i]=jo_tmp.getString("name");
							}
							isOK=true;
							if(isAsked) provinceHandler.sendMessage(new Message());
						} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							// Runs after both success and a JSON error, so the loading dialog
							// closes either way.
							if(mProgressDialog!=null) mProgressDialog.cancel();
						}
					}
		});
	}
	//区县列表获取
	private void getCountyList(String cityId){
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("city_id", cityId);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://shop.example/mobile.php?r=site/district_list", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure here only shows a toast, so the pick chain stops there.
						showToast("网络连接异常，请稍后重试");
					}
					@Override
					public void onSuccess(ResponseInfo<String> ri) {
						try {
							JSONObject jo=new JSONObject(ri.result);
							JSONArray ja=jo.getJSONArray("root");
							countyList=new ArrayList<Map<String,String>>();
							//地址区县数组
							int end=ja.length();
							counties=new String[end];
							for(int i=0;i<end;i++){
								Map<String,String> map=new HashMap<String, String>();
								JSONObject jo_tmp=ja.getJSONObject(i);
								map.put("id", jo_tmp.getString("id"));
								map.put("name", jo_tmp.getString("name"));
								countyList.add(map);
								counties[i]=jo_tmp.getString("name");
							}
							// countyHandler opens the district dialog at level 2, and a pick there
							// commits the ids.
							countyHandler.sendMessage(countyHandler.obtainMessage());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
	}
	//获取城市集合
	private void getCityList(String provinceId){
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("province_id", provinceId);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://shop.example/mobile.php?r=site/city_list", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						showToast("网络连接异常，请稍后重试");
					}
					@Override
					public void onSuccess(ResponseInfo<String> ri) {
						try {
							JSONObject jo=new JSONObject(ri.result);
							JSONArray ja=jo.getJSONArray("root");
							cityList=new ArrayList<Map<String,String>>();
							//地址城市数组
							int end=ja.length();
							cities=new String[end];
							for(int i=0;i<end;i++){
								Map<String,String> map=new HashMap<String, String>();
								JSONObject jo_tmp=ja.getJSONObject(i);
								map.put("id", jo_tmp.getString("id"));
								map.put("name", jo_tmp.getString("name"));
								cityList.add(map);
								cities[i]=jo_tmp.getString("name");
							}
							LogUtils.d(cityList.toString());
							// cityHandler opens the city dialog at level 1, and a pick there
							// starts getCountyList.
							cityHandler.sendMessage(cityHandler.obtainMessage());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
	}
}
