/*
 * Loads images from web addresses or file paths into ImageViews on a pool of three threads,
 * keeping results in one memory cache shared by all loaders. displayImage records the key a view
 * waits for, then either shows a cached bitmap at once or shows the placeholder and queues a load.
 * The worker caches the result and posts it to the main thread, where it is set only if the view
 * still waits for that key. The circle crop happens during the load, so round and plain copies of
 * one image are cached apart.
 */
package com.evlavan.easyclass.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	public static final int SHAPE_CIRCLE = 4098;

	/**
	 * One loader per placeholder resource id, all sharing the static cache, pool and pending map.
	 */
	private static final HashMap<Integer, ImageLoader> instances = new HashMap<Integer, ImageLoader>();
	/**
	 * Bounded in bytes, not entries: each bitmap counts its getByteCount, and the limit is one
	 * eighth of the maximum heap, for example 32 MB with a 256 MB heap.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * At most three loads run at once; further ones wait in the pool's queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	// the key each ImageView waits for, so a late result for a recycled view is dropped
	private static final WeakHashMap<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	private int placeholderResId;

	public ImageLoader(Context context, int placeholderResId) {
		this.placeholderResId = placeholderResId;
	}

	public static ImageLoader getInstance(Context context, int placeholderResId) {
		ImageLoader loader = instances.get(placeholderResId);
		if (loader == null) {
			loader = new ImageLoader(context, placeholderResId);
			instances.put(placeholderResId, loader);
		}
		return loader;
	}

	public void displayImage(String url, ImageView imageView) {
		displayImage(url, imageView, false, 1, 0, placeholderResId);
	}

	public void displayImage(String url, ImageView imageView, boolean flag) {
		displayImage(url, imageView, flag, 1, 0, placeholderResId);
	}

	public void displayImage(String url, ImageView imageView, int shape) {
		displayImage(url, imageView, false, 1, shape, placeholderResId);
	}

	public void displayImage(String url, ImageView imageView, boolean flag, float ratio, int placeholderResId) {
		displayImage(url, imageView, flag, ratio, 0, placeholderResId);
	}

	public void displayImage(final String url, final ImageView imageView, boolean flag, float ratio, final int shape, int placeholderResId) {
		// For example shape 0 and url a.png give the key 0:a.png.
		final String key = shape + ":" + url;
		// Recorded before the cache check, so even a cache hit cancels a slower load still pending
		// for this view.
		pending.put(imageView, key);
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(placeholderResId);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, shape);
				// Failures are not cached, so the view keeps its placeholder and a later call
				// tries again.
				if (bitmap == null) {
					return;
				}
				memoryCache.put(key, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A view reused for another image meanwhile holds a different key, so this
						// bitmap is dropped for it.
						if (key.equals(pending.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	// http(s) addresses are downloaded (redirects followed), anything else is read as a file path
	private static Bitmap load(String url, int shape) {
		try {
			Bitmap bitmap;
			if (url.startsWith("http://") || url.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				InputStream in = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				conn.disconnect();
			} else {
				bitmap = BitmapFactory.decodeFile(url);
			}
			return bitmap != null && shape == SHAPE_CIRCLE ? toCircle(bitmap) : bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap toCircle(Bitmap src) {
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// For a 200x100 source the size is 100 and the shift is (-50, 0), so the middle square of
		// the source fills the circle.
		matrix.setTranslate((size - src.getWidth()) / 2f, (size - src.getHeight()) / 2f);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return out;
	}
}
