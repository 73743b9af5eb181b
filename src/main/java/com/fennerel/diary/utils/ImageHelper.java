/*
 * Keeps one context-bound instance that loads the cached cropped profile photo as a circular
 * bitmap. Static helpers save, load, delete, rename and copy image files. The path helpers build
 * one folder under the cache directory, named by the app_name string, and create it on demand.
 * getSquareImage and getOvalImage return new ARGB_8888 bitmaps and leave their input unchanged.
 */
package com.fennerel.diary.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;
import android.util.Log;

import com.fennerel.diary.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageHelper {
	private static final String TAG = "ImageHelper";
	/**
	 * Created on the first getInstance call and held for the process. The context passed then is
	 * kept, and later contexts are ignored.
	 */
	private static ImageHelper instance;

	private Context         context;
	private Bitmap          profileBitmap = null;

	public static final  String FILE_PHOTO_ORIGIN          = "user_origin.jpg";
	public static final  String FILE_PHOTO_CROP            = "user_crop.jpg";
	public static final  String FILE_PHOTO_HISTORY         = "user_history.jpg";
	public static final  String FILE_PHOTO_HISTORY_UPLOAD  = "user_history_upload.jpeg";
	public static final  String FILE_PHOTO_MEDICINE        = "medicine.jpg";

	private ImageHelper(Context context) {
		this.context = context;
	}

	public static ImageHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ImageHelper(context);
		}
		return instance;
	}

	/**
	 * Decodes the crop file at full size, masks it to a circle and caches the result in
	 * profileBitmap. If the file is missing or reading throws, the field keeps its previous value,
	 * which may be null, and that value is returned.
	 */
	public Bitmap getProfileBitmap(boolean reload) {
		String photoFilePath = getPhotoFilePath(context);
		File photoFile = new File(photoFilePath);
		Log.d(TAG, "loadBitmapFromSD: " + photoFilePath);
		if (photoFile.exists()) {
			InputStream is = null;
			try {
				is = new FileInputStream(photoFile);
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inPurgeable = true;
				o.inSampleSize = 1;
				Bitmap bm = BitmapFactory.decodeStream(is, null, o);
				is.close();
				profileBitmap = getOvalImage(bm);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return profileBitmap;
	}

	/**
	 * A null or empty path does nothing. Any existing file is deleted first. The bitmap is
	 * compressed at quality 100 into memory, then written out in 8 KB chunks. If compress returns
	 * false, the old file is already gone and nothing replaces it.
	 */
	public static void saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
		if (!TextUtils.isEmpty(path)) {
			Log.d(TAG, "saveBitmap: path -> " + path);
			File photoFile = new File(path);
			if (photoFile.exists()) photoFile.delete();

			try {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				if (bitmap.compress(format, 100, os)) {
					InputStream is = new ByteArrayInputStream(os.toByteArray());
					OutputStream outputStream = new FileOutputStream(photoFile);
					try {
						byte[] buf = new byte[8192];
						int len;

						while ((len = is.read(buf, 0, buf.length)) > 0) {
							outputStream.write(buf, 0, len);
						}
					} finally {
						outputStream.close();
					}
					is.close();
					Log.d(TAG, "photoFile copy OK");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static Bitmap loadBitmap(String path) {
		return loadBitmap(path, 1);
	}
	/**
	 * scale becomes inSampleSize, so 2 decodes at half the width and height. A missing file or a
	 * read error returns null.
	 */
	public static Bitmap loadBitmap(String path, int scale) {
		Bitmap bitmap = null;
		File photoFile = new File(path);
		Log.d(TAG, "loadBitmapFromSD: " + path);
		if (photoFile.exists()) {
			InputStream is = null;
			try {
				is = new FileInputStream(photoFile);
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inPurgeable = true;
				o.inSampleSize = scale;
				bitmap = BitmapFactory.decodeStream(is, null, o);
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public static void deleteBitmap(String path) {
		// deleteOnExit only schedules removal, so the file remains until the VM exits normally.
		new File(path).deleteOnExit();
	}

	public static void renameBitmap(String dir, String oldPath, String newPath) {
		File oldFile = new File(dir, oldPath);
		// Both names are resolved inside dir. The boolean from renameTo is not checked.
		if (oldFile.exists()) oldFile.renameTo(new File(dir, newPath));
	}
	
	public static void clearCache(Context context) {
		if (isPhotoFileExist(context)) {
			 new File(getPhotoFilePath(context)).delete();
		 }
	}

	public static boolean isPhotoFileExist(Context context) {
		return new File(getPhotoFilePath(context)).exists();
	}

	public static String getPhotoDirPath(Context context) {
		File file = new File(context.getCacheDir() + "/" + context.getString(R.string.app_name));
		if (!file.exists()) file.mkdirs();
		return file.getAbsolutePath();
	}

	/**
	 * The crop file here is the one shared by getProfileBitmap, clearCache and isPhotoFileExist.
	 */
	public static String getPhotoFilePath(Context context) {
		File dir = new File(context.getCacheDir() + "/" + context.getString(R.string.app_name));
		if (!dir.exists()) dir.mkdirs();
		return new File(dir, FILE_PHOTO_CROP).getAbsolutePath();
	}

	public static String getMedicineFilePath(Context context) {
		File dir = new File(context.getCacheDir() + "/" + context.getString(R.string.app_name));
		if (!dir.exists()) dir.mkdirs();
		return new File(dir, FILE_PHOTO_MEDICINE).getAbsolutePath();
	}

	/**
	 * Scales so the shorter side equals size, then centers the image, which crops the overflow of
	 * the longer side. For example, 200x100 at size 50 gives scale 0.5, making it 100x50, which is
	 * shifted by (-25, 0) so the middle 50 columns show. Because of preScale, scaling is applied
	 * before the translation.
	 */
	public static Bitmap getSquareImage(Bitmap bitmap, int size) {
		if (bitmap == null) return null;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();

		int minSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
		float scale = (float) size / minSize;
		Matrix m = new Matrix();
		m.postTranslate((size - bitmap.getWidth() * scale) / 2f, (size - bitmap.getHeight() * scale) / 2f);
		m.preScale(scale, scale);

		paint.setAntiAlias(true);
		canvas.drawBitmap(bitmap, m, paint);

		return output;
	}

	/**
	 * Paints an opaque circle whose radius is half the shorter side, then draws the bitmap with
	 * SRC_IN so it shows only inside the circle and the corners stay transparent. For 200x100,
	 * that is a circle of radius 50 at (100, 50). The circle's color matters only for its alpha.
	 */
	public static Bitmap getOvalImage(Bitmap bitmap) {
		if (bitmap == null) return null;
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();

		float finalRadius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, finalRadius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);

		return output;
	}

	/**
	 * Copies in 1 KB chunks and lets IOException propagate. The finally block closes the input
	 * even when opening the output fails.
	 */
	public static void copy(File in, File out) throws IOException {
		FileInputStream fis = new FileInputStream(in);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			byte[] buf = new byte[1024];
			int i = 0;
			while ((i = fis.read(buf)) > 0) {
				fos.write(buf, 0, i);
			}
		} finally {
			fis.close();
			if (fos != null) fos.close();
		}
	}

}
