// Stand-in for the Baidu navigation SDK's space-search panel (the SDK host is not rebuilt): the fields the
// search observer N reads and sets, its search button z, and the results it is handed (pois).
package com.baidu.navisdk.ui.routeguide.subview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class L {
	public Context b_4;
	public int E;
	public int D;
	public boolean F;
	public View z;
	public int G;
	public int iconId;
	public List<Object> pois;

	public L(Context context) {
		b_4 = context;
		z = new ImageView(context);
	}

	static void access$2400(L panel, List<Object> pois) {
		panel.pois = pois;
	}

	public void a(int iconId) {
		this.iconId = iconId;
		((ImageView) z).setImageResource(iconId);
	}
}
