// Stand-in for the Baidu navigation SDK's sub-view base class (the SDK host is not rebuilt): keeps the
// listener in a_3 and records whether d() (show) or e() (hide) came last.
package com.baidu.navisdk.ui.routeguide.subview;

public class h {
	public b a_3;
	public boolean shown;

	protected void d() {
		shown = true;
	}

	protected void e() {
		shown = false;
	}
}
