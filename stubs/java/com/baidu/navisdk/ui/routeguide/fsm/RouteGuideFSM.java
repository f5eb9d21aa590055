// Stand-in for the Baidu navigation SDK's RouteGuideFSM (the SDK host is not rebuilt): records the events
// it runs; its state is currentState, which a test may set.
package com.baidu.navisdk.ui.routeguide.fsm;

import java.util.ArrayList;
import java.util.List;

public class RouteGuideFSM {
	private static final RouteGuideFSM instance = new RouteGuideFSM();

	public String currentState;
	public final List<String> runs = new ArrayList<String>();

	public static RouteGuideFSM getInstance() {
		return instance;
	}

	public String getCurrentState() {
		return currentState;
	}

	public void run(String event) {
		runs.add(event);
	}
}
