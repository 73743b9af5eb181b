/*
 * Empties the app's data folder, found as the parent of the cache folder, by recursively deleting
 * every entry except lib.
 */
package com.evlavan.utils.system;

import android.content.Context;

import java.io.File;

public class SystemUtils {

	/** Deletes everything in the app's data folder (cache, files, databases, prefs...) but lib; the process keeps running. */
	public static void clearApplicationData(Context context) {
		File[] children = context.getCacheDir().getParentFile().listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (!child.getName().equals("lib")) {
				delete(child);
			}
		}
	}

	private static void delete(File file) {
		// Children go first because File.delete fails on a directory that is not empty. Failed
		// deletes are ignored.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
