/*
 * In-app browser. It shows a title bar with a back button and loads the intent's URL into
 * NbWebViewLayout's WebView, with a progress dialog shown until a page finishes. It appends an app
 * token to the user agent and exposes a JsObject bridge to loaded pages. When the cookie flag is
 * set, it clears all cookies and sets the API token as a cookie for the start URL. Links to the
 * service's hosts or to the start page's host load in place; any other link goes to the system
 * through ACTION_VIEW. One createIntent overload works out the cookie flag from the URL's host,
 * and the other takes it explicitly.
 */
package com.fennerel.diary;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlavan.utils.LogUtils;
import com.fennerel.diary.model.JsObject;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.ui.dialog.NbProgressDialog;
import com.fennerel.diary.ui.layout.NbWebViewLayout;

import java.util.Locale;

public class NbWebViewActivity extends NbBaseActivity
        implements View.OnClickListener {

    //Bundle Key
    private static final String BUNDLE_NEED_COOKIE = "BUNDLE_NEED_COOKIE";
    private static final String BUNDLE_TITLE = "BUNDLE_TITLE";
    private static final String BUNDLE_URL = "BUNDLE_URL";

    //View
    private NbWebViewLayout webViewLayout;
    private ImageView navBackButton;
    private WebView webView;

    private Dialog dialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout();

        findView();

        setView();

        setListener();
    }

    private void setLayout() {
        //ToolBar
        setTitle(getBundleTitle());

        getMainTabView().setVisibility(View.GONE);

        // A 66 by 66 back button, vertically centred, with a 10 left margin set just below.
        navBackButton = getTopLayout().addFreeView(new ImageView(this),
                66, 66, new int[]{RelativeLayout.CENTER_VERTICAL});
        navBackButton.setImageResource(R.drawable.btn_back);
        getTopLayout().setMargin(navBackButton, 10, 0, 0, 0);

        //View
        webViewLayout = new NbWebViewLayout(this);
        setContentView(webViewLayout);
    }

    private void findView() {
        webView = webViewLayout.webView;
    }

    private void setView() {
        // Shown before the first load and dismissed by onPageFinished. The same field is replaced
        // for every in-place link.
        dialog = NbProgressDialog.showSelf(NbWebViewActivity.this, "");

        String ua = webView.getSettings().getUserAgentString();


        //add app name for browser's userAgent
        ua += " nidboxapp";
        webView.getSettings().setUserAgentString(ua);
        webView.getSettings().setAppCacheEnabled(true);

        LogUtils.v("ActivityBase", "UserAgent: " + ua);

        //set Cookie
        if (getBundleNeedCookie()) {
            String url = getBundleUrl();

            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Clearing everything first means the WebView keeps only the cookies set on the next
            // lines.
            cookieManager.removeAllCookie();
            cookieManager.setCookie(url, "token=" + NbApiUtils.getInstance(this).getToken());
            cookieManager.setCookie(url, "max-age=3600");
            // Flushes the cookie changes held by CookieSyncManager to persistent storage before
            // the first load starts.
            CookieSyncManager.getInstance().sync();
        }

        // Every page that loads inside this view can reach this bridge. That is why
        // shouldOverrideUrlLoading sends other hosts out to the system.
        webView.addJavascriptInterface(new JsObject(this), "javaScriptCallToSwift");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the service's hosts and the host of the page opened here load in this view,
                // where the page bridge is; any other link goes to the system.
                String host = Uri.parse(url).getHost();
                // For example, with a start URL on host H, a link on H or on a service host loads
                // here, while a link on any other host, or with no host at all, is handed to
                // ACTION_VIEW.
                if (!isServiceHost(url) && (host == null || !host.equalsIgnoreCase(Uri.parse(getBundleUrl()).getHost()))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // The previous dialog is dismissed before a new one is shown, so only one is ever
                // on screen.
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = NbProgressDialog.showSelf(NbWebViewActivity.this, "");
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dialog.dismiss();
            }
        });

        //load webView
        webView.loadUrl(getBundleUrl());
    }

    private void setListener() {
        navBackButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(navBackButton)) {
            this.finish();
        }
    }

    private boolean getBundleNeedCookie() {
        // Defaults to true, so an intent that lacks this extra still gets the token cookie.
        return getIntent().getBooleanExtra(BUNDLE_NEED_COOKIE, true);
    }

    private String getBundleTitle() {
        return getIntent().getStringExtra(BUNDLE_TITLE);
    }

    private String getBundleUrl() {
        return getIntent().getStringExtra(BUNDLE_URL);
    }

    public static Intent createIntent(final Context context,
                                      final String title, final String url) {
        Intent intent = new Intent(context, NbWebViewActivity.class);
        // The flag is true only when the URL's host is the service domain or one of its
        // subdomains.
        intent.putExtra(BUNDLE_NEED_COOKIE, isServiceHost(url));
        intent.putExtra(BUNDLE_TITLE, title);
        intent.putExtra(BUNDLE_URL, url);

        return intent;
    }

    private static boolean isServiceHost(final String url) {
        String host = Uri.parse(url).getHost();
        // A URL without a host, such as a relative or malformed one, never counts as a service
        // host.
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        // The leading dot in the suffix lets subdomains match but rejects a host that merely ends
        // with the same letters.
        return host.equals("babyjournal.example") || host.endsWith(".babyjournal.example");
    }

    public static Intent createIntent(final Context context,
                                      final boolean needCookie,
                                      final String title, final String url) {
        Intent intent = new Intent(context, NbWebViewActivity.class);
        intent.putExtra(BUNDLE_NEED_COOKIE, needCookie);
        intent.putExtra(BUNDLE_TITLE, title);
        intent.putExtra(BUNDLE_URL, url);

        return intent;
    }

    @Override
    public void finish() {
        super.finish();
        // Slides back in the opposite direction to the forward transition callers use when opening
        // this screen.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
    }
}
