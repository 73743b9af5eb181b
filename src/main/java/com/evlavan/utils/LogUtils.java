/*
 * Sends verbose, debug and info messages to Log only while enabled, which starts false. init sets
 * it from the app's debuggable flag, and enable forces it on.
 */
package com.evlavan.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class LogUtils {

	private static boolean enabled = false;

	/** Logs by default only in debuggable builds. */
	public static void init(Context context) {
		// This overwrites an earlier enable, so call enable after init.
		enabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void enable() {
		enabled = true;
	}

	public static void v(String tag, String msg) {
		if (enabled) Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (enabled) Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (enabled) Log.i(tag, msg);
	}
}
