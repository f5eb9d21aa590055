// Stand-in for the Baidu navigation SDK's BNPoiSearcher (the SDK host and its POI search are not rebuilt):
// records each search it is asked for ({space, catalog, count, netMode}) and answers `started` (false:
// no search service here; a test may set it).
package com.baidu.navisdk.comapi.poisearch;

import com.baidu.navisdk.comapi.base.BNSubject;

import java.util.ArrayList;
import java.util.List;

public class BNPoiSearcher extends BNSubject {
	private static final BNPoiSearcher instance = new BNPoiSearcher();

	public boolean started;
	public final List<int[]> searches = new ArrayList<int[]>();

	public static BNPoiSearcher getInstance() {
		return instance;
	}

	public boolean asynSpaceSearchByCatalog(int space, int catalog, int count, int netMode) {
		searches.add(new int[] { space, catalog, count, netMode });
		return started;
	}
}
