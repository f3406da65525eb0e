/*
 * Small working replacement for xUtils 2 (com.lidroid.xutils), which no registry serves:
 * image loader. display() downloads the picture off the main thread (through HttpUtils, so the
 * same URL encoding and proxy settings apply), decodes it with the configured Bitmap.Config and
 * sets it on the ImageView on the main thread. A null/empty url or a failure leaves the view as is.
 */
package com.lidroid.xutils;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.lidroid.xutils.http.client.HttpRequest;

public class BitmapUtils {

	private static final String TAG = "BitmapUtils";

	private final Handler main = new Handler(Looper.getMainLooper());
	/** The url last asked for each view, so a slow earlier load does not land on a reused view. */
	private final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private volatile Bitmap.Config config = Bitmap.Config.RGB_565;

	public BitmapUtils(Context context) {
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		if (config != null) {
			this.config = config;
		}
	}

	public void display(final ImageView view, final String url) {
		if (view == null) {
			return;
		}
		if (url == null || url.length() == 0) {
			wanted.remove(view);
			return;
		}
		wanted.put(view, url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			show(view, url, cached);
			return;
		}
		final Bitmap.Config useConfig = config;
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] data = HttpUtils.execute(HttpRequest.HttpMethod.GET, url, null, HttpUtils.DEFAULT_TIMEOUT);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPreferredConfig = useConfig;
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
					if (bitmap == null) {
						Log.w(TAG, "not a picture: " + url);
						return;
					}
					cache.put(url, bitmap);
					show(view, url, bitmap);
				} catch (Exception e) {
					Log.w(TAG, "load failed: " + url + " " + e);
				}
			}
		}, "BitmapUtils");
		worker.setDaemon(true);
		worker.start();
	}

	private void show(final ImageView view, final String url, final Bitmap bitmap) {
		Runnable set = new Runnable() {
			@Override
			public void run() {
				if (url.equals(wanted.get(view))) {
					view.setImageBitmap(bitmap);
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			set.run();
		} else {
			main.post(set);
		}
	}
}
