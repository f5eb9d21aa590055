// Stand-in for the Baidu navigation SDK's BNavConfig (the SDK host is not rebuilt): the locate mode.
package com.baidu.navisdk.ui.routeguide;

public class BNavConfig {
	public static int pRGLocateMode;
}
