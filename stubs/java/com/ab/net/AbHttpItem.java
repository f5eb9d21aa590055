// Replacement of andbase's AbHttpItem for this project: one job for AbHttpQueue.
package com.ab.net;

public class AbHttpItem {
	public AbHttpCallback callback;
}
