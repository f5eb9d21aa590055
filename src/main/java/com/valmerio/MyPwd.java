/*
 * Password change screen that only sets its layout on top of the shared MyBase behaviour.
 */
package com.valmerio;

import android.os.Bundle;

import com.ralmera.R;

/**
 * 修改密码
 *
 * @package com.valmerio.MyPwd.java
 */
public class MyPwd extends MyBase{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_pwd);
	}
}
