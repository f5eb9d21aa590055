// Stand-in for the Baidu navigation SDK's pick-point bubble (the SDK host is not rebuilt): a TextView that
// a(point, text, ...) shows with the text and c() hides; it keeps the point and what it was told.
package com.baidu.navisdk.ui.routeguide.subview.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.baidu.nplatform.comapi.map.MapController;

public class b {
	private final TextView view;
	private GeoPoint point;
	public boolean flag;
	public MapController mapController;

	public b(Activity activity) {
		view = new TextView(activity);
		view.setVisibility(View.GONE);
	}

	public void a(boolean flag) {
		this.flag = flag;
	}

	public void a(MapController mapController) {
		this.mapController = mapController;
	}

	public View d() {
		return view;
	}

	public void a(GeoPoint point, String text, String subText, int iconId, boolean showArrow, View.OnClickListener listener) {
		this.point = point;
		view.setText(text);
		view.setVisibility(View.VISIBLE);
	}

	public boolean b() {
		return view.getVisibility() == View.VISIBLE;
	}

	public void c() {
		view.setVisibility(View.GONE);
	}

	public GeoPoint a() {
		return point;
	}
}
