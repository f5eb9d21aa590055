// Stand-in for a route-guide controller of the Baidu navigation SDK (the SDK host is not rebuilt): records its calls.
package com.baidu.navisdk.ui.routeguide.a;

import java.util.ArrayList;
import java.util.List;

public class a {
	private static final a instance = new a();

	public final List<String> calls = new ArrayList<String>();

	public static a b() {
		return instance;
	}

	public void b(int arg) {
		calls.add("b(" + arg + ")");
	}
}
