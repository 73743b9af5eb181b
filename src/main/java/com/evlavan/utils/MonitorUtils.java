/*
 * Scales sizes from a fixed-width design, 750 wide unless given, to pixels of this screen's width.
 */
package com.evlavan.utils;

import android.content.Context;

public class MonitorUtils {

	public static int resizeByMonitor(Context context, int value) {
		return resizeByMonitor(context, value, 750);
	}

	/** value in units of a baseWidth-wide design, in px of this screen; a positive value gives at least 1 px. */
	public static int resizeByMonitor(Context context, int value, int baseWidth) {
		// The float cast keeps the fraction until rounding. For example 100 on a 1080 px screen
		// gives 144, while 1 on a 360 px screen gives 0.48, which rounds to 0 and is then raised
		// to 1.
		int px = Math.round((float) value * context.getResources().getDisplayMetrics().widthPixels / baseWidth);
		return value > 0 && px == 0 ? 1 : px;
	}
}
