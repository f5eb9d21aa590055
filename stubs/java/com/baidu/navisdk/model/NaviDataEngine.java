// Stand-in for the Baidu navigation SDK's NaviDataEngine (the SDK host is not rebuilt): holds the one model used, "RoutePlanModel".
package com.baidu.navisdk.model;

public class NaviDataEngine {
	private static final NaviDataEngine instance = new NaviDataEngine();

	private final RoutePlanModel routePlanModel = new RoutePlanModel();

	public static NaviDataEngine getInstance() {
		return instance;
	}

	public Object getModel(String name) {
		return "RoutePlanModel".equals(name) ? routePlanModel : null;
	}
}
