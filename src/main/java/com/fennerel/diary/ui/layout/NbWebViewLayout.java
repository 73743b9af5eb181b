/*
 * Content view with a single WebView filling a white layout. The public webView field is left for
 * the owning code to load; the constructor sets only its size and the JavaScript setting.
 */
package com.fennerel.diary.ui.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import com.evlavan.views.FreeLayout;

/**
 * Web page screen: one full-size WebView. JavaScript is on, since pages call back through the
 * activity's JavaScript interface.
 */
public class NbWebViewLayout extends FreeLayout {

    public WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    public NbWebViewLayout(Context context) {
        super(context);
        setBackgroundColor(0xFFFFFFFF);

        webView = addFreeView(new WebView(context), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.getSettings().setJavaScriptEnabled(true);
    }
}
