/*
 * Loads images from URLs on background threads and keeps them in a map of soft references keyed by
 * URL. A cache hit is returned directly; a miss returns null, starts a new thread per call, and
 * posts any decoded drawable to the main thread, where it is cached and passed to the callback.
 */
package com.gallanor.app.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片, 内存中缓存
 */
public class AsyncImageLoader {

	/**
	 * Entries are written only on the main thread, and soft references let the collector drop a
	 * drawable, after which the next call downloads it again.
	 */
	private final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 有缓存时直接返回; 否则后台加载, 加载完后在主线程回调, 并返回null
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		SoftReference<Drawable> softReference = imageCache.get(imageUrl);
		if (softReference != null && softReference.get() != null) {
			return softReference.get();
		}
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				// A failed download never reaches the callback, so the caller keeps whatever it
				// showed for the null return.
				if (drawable == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
						imageCallback.imageLoaded(drawable);
					}
				});
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return Drawable.createFromStream(in, "src");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable);
	}
}
