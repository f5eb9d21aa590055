/*
 * Activity whose select_city layout comes from the ContentView annotation and is applied when
 * ViewUtils.inject runs in onCreate.
 */
package com.valmerio;

import android.os.Bundle;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.ralmera.R;

@ContentView(R.layout.select_city)
public class SelectCity extends MyBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
	}

}
