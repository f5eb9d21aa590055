// Replacement of andbase's AbHttpQueue for this project: runs the items one after another on a single
// worker thread (callback.get()), then each item's callback.update() on the main thread.
package com.ab.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AbHttpQueue {
	private static final AbHttpQueue INSTANCE = new AbHttpQueue();

	private final ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "AbHttpQueue");
					t.setDaemon(true);
					return t;
				}
			});

	public static AbHttpQueue getInstance() {
		return INSTANCE;
	}

	public void download(final AbHttpItem item) {
		worker.execute(new Runnable() {
			public void run() {
				item.callback.get();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() { item.callback.update(); }
				});
			}
		});
	}

	/** Drops the items not yet started, then downloads this one. */
	public void downloadBeforeClean(AbHttpItem item) {
		worker.getQueue().clear();
		download(item);
	}
}
