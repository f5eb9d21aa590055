// Stand-in for the Baidu navigation SDK's BNavigator (the SDK host is not rebuilt): records the day/night
// flag it is given. (No inner or anonymous classes here: BNavigator$4 is the tree's own class.)
package com.baidu.navisdk.ui.routeguide;

public class BNavigator {
	public Boolean dayNight;

	static void access$2400(BNavigator navigator, boolean dayNight) {
		navigator.dayNight = dayNight;
	}
}
