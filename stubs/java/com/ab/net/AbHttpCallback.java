// Replacement of andbase's AbHttpCallback for this project: get() runs on AbHttpQueue's worker thread,
// update() afterwards on the main thread.
package com.ab.net;

public interface AbHttpCallback {
	void get();

	void update();
}
