/*
 * Handles the outcome of an asynchronous catalog space search for the panel it holds. Under type
 * 3, event 258 shows a toast with the result count, or a no-result message, then hands the POI
 * list to the panel and updates the panel's refresh icon, F, z and G. Event 259 is a failure: a
 * failure in net mode 0 is retried once by calling the search again with last argument 1 if the
 * network is up. A failure in any other mode shows a failure toast. Each path that ends without a
 * new search calls c.a().F().
 */
package com.baidu.navisdk.ui.routeguide.subview;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.comapi.poisearch.BNPoiSearcher;
import com.baidu.navisdk.comapi.poisearch.BNPoiSearcherObserver;
import com.baidu.navisdk.ui.routeguide.a.c;
import com.baidu.navisdk.ui.util.TipTool;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.common.NetworkUtils;
import com.baidu.navisdk.util.jar.JarUtils;

class N implements BNPoiSearcherObserver {
	final L panel;
	
	N(L panel) {
		this.panel = panel;
	}
	
	@Override
	public void update(BNSubject subject, int type, int event, Object arg) {
		LogUtil.e("RouteGuide", "event:" + event);
		if (3 == type) {
			switch (event) {
			case 258: {
				LogUtil.e("RouteGuide",
						"searchSpace. asynSpaceSearchByCatalog success, netmode = "
								+ ((SearchArg) arg).mNetMode);
				String text = "";
				// The count is placed between two string resources, so a list of 5 POIs gives head
				// text, then "5", then tail text.
				if (((SearchArg) arg).mPoiList.size() > 0) {
					text = JarUtils
							.getResources()
							.getString(
									R.string.nsdk_string_rg_space_search_result_tip_head)
							+ ((SearchArg) arg).mPoiList.size()
							+ JarUtils
									.getResources()
									.getString(
											R.string.nsdk_string_rg_space_search_result_tip_tail);
				} else {
					text = JarUtils
							.getResources()
							.getString(
									R.string.nsdk_string_rg_space_search_no_result);
				}
				TipTool.onCreateToastDialog(panel.b_4, text);
				// The private handler of L is reached through its static accessor, so the panel
				// receives the same list the count came from.
				L.access$2400(panel, ((SearchArg) arg).mPoiList);

				c.a().F();
				
				panel.a(R.drawable.nsdk_drawable_rg_space_search_refresh_normal);
				panel.F = true;
				panel.z.setClickable(true);
				// G counts successful searches and grows by one on each 258 event.
				++panel.G;
			}
				break;

			case 259: {
				LogUtil.e(
						"RouteGuide",
						"searchSpace. asynSpaceSearchByCatalog failed, netmode = "
								+ ((SearchArg) arg).mNetMode);
				// the first search was not online: retry online when the network is up
				if (((SearchArg) arg).mNetMode == 0) {
					if (!NetworkUtils.isNetworkAvailable(panel.b_4)) {
						TipTool.onCreateToastDialog(
								panel.b_4,
								JarUtils.getResources()
										.getString(
												R.string.nsdk_string_rg_space_search_network_error));
						c.a().F();
					} else {
						LogUtil.e("RouteGuide",
								"searchSpace. asynSpaceSearchByCatalog try ONLINE");
						// The retry reuses the panel's E and D with 20 and mode 1; a false return
						// means no callback will follow, so c.a().F() is called at once.
						final boolean ret = BNPoiSearcher.getInstance().asynSpaceSearchByCatalog(panel.E, panel.D, 20, 1);
	                    if (!ret) {
	                    	c.a().F();
	                    }
					}
				} else {
					LogUtil.e("RouteGuide",
							"searchSpace. asynSpaceSearchByCatalog failed when ONLINE");
					TipTool.onCreateToastDialog(
							panel.b_4,
							JarUtils.getResources()
									.getString(
											R.string.nsdk_string_rg_space_search_failed));
					c.a().F();
				}

			}
				break;
			}
		}
	}
	
}
