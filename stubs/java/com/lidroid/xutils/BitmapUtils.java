// Replacement of xUtils' BitmapUtils for this project: downloads an image on a worker thread, decodes it
// with BitmapFactory and, on the main thread, sets it on the ImageView or hands it to the callback.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.InputStream;
import java.net.URL;

/**
 * Unlike xUtils, nothing is cached or cancelled; each call downloads anew, so stale loads can
 * overwrite reused views.
 */
public class BitmapUtils {

	public BitmapUtils(Context context) {
	}

	public void display(ImageView container, String uri) {
		display(container, uri, new BitmapDisplayConfig(), new BitmapLoadCallBack<ImageView>() {
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				container.setImageBitmap(bitmap);
			}

			public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
			}
		});
	}

	public <T extends View> void display(final T container, final String uri, final BitmapDisplayConfig config, final BitmapLoadCallBack<T> callBack) {
		Thread worker = new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(uri).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					// no image: reported as a failed load below
				}
				final Bitmap loaded = bitmap;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (loaded != null) {
							callBack.onLoadCompleted(container, uri, loaded, config, BitmapLoadFrom.URI);
						} else {
							callBack.onLoadFailed(container, uri, null);
						}
					}
				});
			}
		});
		worker.setDaemon(true);
		worker.start();
	}
}
