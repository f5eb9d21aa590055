/*
 * Base activity for the screens. onCreate sets up shared fields, reads the stored user id and runs
 * xUtils injection. That injection sets the layout named by a subclass's ContentView annotation
 * and fills its ViewInject fields. The back key and title_ic_back close the screen with the same
 * slide animation. The title setters look up title bar views in that layout, so they work only
 * after super.onCreate has run.
 */
package com.valmerio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.net.AbHttpQueue;
import com.lidroid.xutils.ViewUtils;
import com.ralmera.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyBase extends Activity {
	public Class<?> cls;
	/**
	 * list is created empty in onCreate; newList is not set here.
	 */
	protected List<Map<String,String>> list,newList;
	protected Context mContext;
	protected AbHttpQueue mAbHttpQueue;//网络请求
	protected String id;
	protected LayoutInflater mInflater;
	/**
	 * Paging defaults are kept as strings, and currPage holds the first page as an int.
	 */
	protected String page="1",rows="20";//分页
	protected int currPage=1;//分页的开始页面
	protected String userId="1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list=new ArrayList<Map<String,String>>();
		mContext =this;
		mAbHttpQueue = AbHttpQueue.getInstance();
		this.mInflater = LayoutInflater.from(this.mContext);
		this.packageContext = this;
		// An absent Chinese entry leaves userId empty and replaces the default 1.
		this.preferences = this.getSharedPreferences("RalmeRa", Context.MODE_PRIVATE);
		this.userId = this.preferences.getString("Chinese", "");
		// Runs last, after the shared fields are set. A subclass that needs work done before its
		// layout is set must do it before calling super.onCreate.
		ViewUtils.inject(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Only a back key press with ACTION_DOWN is handled here, and it returns true to consume
		// the event. Every other key event goes to the default handling.
		if ((keyCode != KeyEvent.KEYCODE_BACK) || (event.getAction() != KeyEvent.ACTION_DOWN)) {
			flag = super.onKeyDown(keyCode, event);
		} else {
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			flag = true;
		}
		return flag;
	}

	public TextView title,titleTextLeft,titleTextRight,titleTextHaveMSG,titleTextBack;
	public Context packageContext;
	private SharedPreferences preferences;
	public ImageView titleLogo,titleRightIc1,titleRightIc2;
	
	/**
	 * Each setter needs the layout to be set and to contain the looked-up id. Otherwise
	 * findViewById returns null and the call throws.
	 */
	public void setTitleText(int title) {
		this.title = (TextView) findViewById(R.id.title);
		this.title.setVisibility(View.VISIBLE);
		this.title.setText(title);
	}
	
	public void setTitleText(String title) {
		this.title = (TextView) findViewById(R.id.title);
		this.title.setVisibility(View.VISIBLE);
		this.title.setText(title);
	}
	
	public void setTitleTextLeft(String titleTextLeft) {
		this.titleTextLeft = (TextView) findViewById(R.id.title_text_left);
		this.titleTextLeft.setText(titleTextLeft);
		this.titleTextLeft.setVisibility(View.VISIBLE);
	}
	
	public void setTitleTextBack(String titleTextBack) {
		this.titleTextBack = (TextView) findViewById(R.id.title_text_back);
		this.titleTextBack.setText(titleTextBack);
		this.titleTextBack.setVisibility(View.VISIBLE);
	}
	public void setTitleTextRight(String titleTextRight) {
		this.titleTextRight = (TextView) findViewById(R.id.title_text_right);
		this.titleTextRight.setText(titleTextRight);
		this.titleTextRight.setVisibility(View.VISIBLE);
	}
	public void setTitleTextHaveMSG(String titleTextHaveMSG) {
		this.titleTextHaveMSG = (TextView) findViewById(R.id.title_text_havemsg);
		this.titleTextHaveMSG.setText(titleTextHaveMSG);
		this.titleTextHaveMSG.setVisibility(View.VISIBLE);
	}
	public void setTitleLogo(int titleLogo) {
		this.titleLogo = (ImageView) findViewById(R.id.title_ic_back);
		// The default back icon is set first, and a nonzero resource id replaces it, so passing 0
		// keeps the default.
		this.titleLogo.setImageResource(R.drawable.ic_back_touming);
		if(titleLogo!=0)
			this.titleLogo.setImageResource(titleLogo);
		this.titleLogo.setVisibility(View.VISIBLE);
	}
	
	public void setTitleRightIc1(int rightImage) {
		this.titleRightIc1 = (ImageView) findViewById(R.id.title_ic_1);
		this.titleRightIc1.setImageResource(rightImage);
		this.titleRightIc1.setVisibility(View.VISIBLE);
	}
	
	public void setTitleRightIc2(int rightImage) {
		this.titleRightIc2 = (ImageView) findViewById(R.id.title_ic_2);
		this.titleRightIc2.setImageResource(rightImage);
		this.titleRightIc2.setVisibility(View.VISIBLE);
	}
	
	public void setTitleTextHaveMSG() {
		titleTextHaveMSG = (TextView) findViewById(R.id.title_text_havemsg);
		titleTextHaveMSG.setVisibility(View.VISIBLE);
	}

	/**
	 * Takes the View parameter of a click handler and closes the screen the same way as the back
	 * key.
	 */
	public void title_ic_back(View view) {
		this.finish();
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}
	
	public void showToast(String str){
		Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
	}

	static class MyHandler extends Handler { }
}
