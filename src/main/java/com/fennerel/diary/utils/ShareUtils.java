/*
 * Sends text to other apps through the system chooser, which appears on every call even when a
 * default app is set.
 */
package com.fennerel.diary.utils;

import android.content.Context;
import android.content.Intent;

public class ShareUtils {

    /**
     * Opens the system share sheet with text as plain text.
     */
    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, "分享"));
    }
}
