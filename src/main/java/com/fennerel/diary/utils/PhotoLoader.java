/*
 * Shows local image files in ImageViews. displayImage answers from a process-wide LruCache when it
 * can; otherwise it shows a placeholder and decodes on one of three shared worker threads,
 * optionally shrinking to a thumbnail and cropping to a circle. It then caches the result and
 * posts it back to the main thread. Each view's latest requested key is kept in pending, and a
 * finished load is applied only if that key is still current. Cache keys combine the variant with
 * the file's time, size and path.
 */
package com.fennerel.diary.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.fennerel.diary.R;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads local image files (gallery or camera paths) into ImageViews off the main thread, with a
 * memory cache shared by all instances.
 */
public class PhotoLoader {
    // A thumbnail is decoded so that its shorter side stays at least this many pixels.
    private static final int THUMBNAIL_SIZE = 240;

    /**
     * Capacity is an eighth of the maximum heap in bytes, and sizeOf returns each bitmap's byte
     * count, so both use the same unit; a 256 MB heap gives 32 MB of pixels.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Shared by every instance; tasks beyond three running wait in the executor's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    // The key each view waits for; a recycled view that was given another path drops the old result.
    private static final Map<ImageView, String> pending = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private Context mContext;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public PhotoLoader(Context context) {
        mContext = context;
    }

    public void displayImage(String path, ImageView imageView, boolean thumbnail) {
        displayImage(path, imageView, thumbnail, false);
    }

    /**
     * round crops the image to a circle (used for avatars).
     */
    public void displayImage(final String path, final ImageView imageView, final boolean thumbnail, final boolean round) {
        final String key = key(path, thumbnail, round);
        // Recorded before the cache lookup, so even a cache hit supersedes any load still running
        // for this view.
        pending.put(imageView, key);
        Bitmap bitmap = cache.get(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageResource(round ? R.drawable.placeholder_circle : R.drawable.placeholder);
        executor.execute(new Runnable() {
            public void run() {
                Bitmap b = loadBitmap(path, thumbnail);
                if (b != null && round) b = ImageHelper.getOvalImage(b);
                // A failed decode caches nothing and leaves the placeholder in place; round and
                // square versions are stored under separate keys.
                if (b != null) cache.put(key, b);
                final Bitmap result = b;
                mHandler.post(new Runnable() {
                    public void run() {
                        if (result != null && key.equals(pending.get(imageView))) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * The thumbnail of path if it is already in memory, otherwise null.
     */
    public Bitmap loadBitmapFromCache(String path) {
        return cache.get(key(path, true, false));
    }

    /**
     * Decodes on the calling thread; null when the file cannot be decoded.
     */
    public Bitmap loadBitmap(String path, boolean thumbnail) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (thumbnail) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Example: a 3000x2000 image has a shorter side of 2000, and the loop stops at
            // sampleSize 8 because 2000/16 = 125 is under 240, giving a 375x250 decode. Any
            // shorter side under 480 keeps sampleSize 1.
            int shorter = Math.min(options.outWidth, options.outHeight);
            int sampleSize = 1;
            while (shorter / (sampleSize * 2) >= THUMBNAIL_SIZE) sampleSize *= 2;
            // A fresh Options drops inJustDecodeBounds, so the second decode returns pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    // The file's time and length are in the key: every pick is written to the same path.
    private static String key(String path, boolean thumbnail, boolean round) {
        File file = new File(path);
        // Example: a round thumbnail of /x.jpg modified at time 1000 with 5120 bytes gets the key
        // "tr1000/5120:/x.jpg". The file is read for its time and length on the calling thread.
        return (thumbnail ? "t" : "f") + (round ? "r" : "") + file.lastModified() + "/" + file.length() + ":" + path;
    }
}
