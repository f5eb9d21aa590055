// Stand-in for the Baidu navigation SDK's locate panel (the SDK host is not rebuilt): records which of its
// actions the locate button's listener l calls.
package com.baidu.navisdk.ui.routeguide.subview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class i {
	public final List<String> calls = new ArrayList<String>();

	static void access$2400(i panel, Context context) {
		panel.calls.add("access$2400");
	}

	static void access$2600(i panel, Context context) {
		panel.calls.add("access$2600");
	}

	public void j() {
		calls.add("j()");
	}
}
