// Stand-in for the Baidu navigation SDK's SearchArg (the SDK host is not rebuilt): a space search's net mode
// (0 offline, 1 online) and its results.
package com.baidu.navisdk.ui.routeguide.subview;

import java.util.ArrayList;
import java.util.List;

public class SearchArg {
	public int mNetMode;
	public List<Object> mPoiList = new ArrayList<Object>();
}
