// Stand-in for a route-guide view controller of the Baidu navigation SDK (the SDK host is not rebuilt): records its calls.
package com.baidu.navisdk.ui.routeguide.a;

import java.util.ArrayList;
import java.util.List;

public class c {
	private static final c instance = new c();

	public final List<String> calls = new ArrayList<String>();

	public static c a() {
		return instance;
	}

	public void F() {
		calls.add("F()");
	}

	public void k() {
		calls.add("k()");
	}

	public void a(int arg) {
		calls.add("a(" + arg + ")");
	}

	public void l() {
		calls.add("l()");
	}

	public void m() {
		calls.add("m()");
	}
}
