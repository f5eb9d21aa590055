// Stand-in for the Baidu navigation SDK's RoutePlanModel (the SDK host is not rebuilt): the picked point's node.
package com.baidu.navisdk.model;

public class RoutePlanModel {
	private final RoutePlanNode pointSelectNode = new RoutePlanNode();

	public RoutePlanNode getPointSelectNode() {
		return pointSelectNode;
	}
}
