/*
 * Scales a bitmap by one factor on both sides, rounding each side to whole pixels, with filtering.
 */
package com.evlavan.easyclass;

import android.graphics.Bitmap;

public class ImageManager {

	public static Bitmap resize(Bitmap src, float scale) {
		return Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * scale), Math.round(src.getHeight() * scale), true);
	}
}
