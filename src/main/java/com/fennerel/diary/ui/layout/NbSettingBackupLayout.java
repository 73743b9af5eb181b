/*
 * Content view with one WebView filling a white layout. The webView field is public so the owning
 * code can configure it and load pages, since the layout itself loads nothing.
 */
package com.fennerel.diary.ui.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import com.evlavan.views.FreeLayout;

/**
 * Backup and statistics screens: one full-size WebView with JavaScript on, since the pages call back
 * through the activity's JavaScript interface.
 */
public class NbSettingBackupLayout extends FreeLayout {

    public WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    public NbSettingBackupLayout(Context context) {
        super(context);
        setBackgroundColor(0xFFFFFFFF);

        webView = addFreeView(new WebView(context), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.getSettings().setJavaScriptEnabled(true);
    }
}
