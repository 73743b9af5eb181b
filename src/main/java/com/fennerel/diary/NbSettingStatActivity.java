/*
 * Shows the user's statistics page in a WebView that is signed in by a token cookie. setView shows
 * a progress dialog, extends the user agent, picks the host from DevConfig.IS_RC, clears all
 * cookies, stores the API token as a cookie for that host and starts loading. setListener then
 * installs the WebViewClient that stays in use: each followed link shows a new progress dialog and
 * onPageFinished dismisses it. The back button steps back through the WebView history before
 * closing the page, and the close button closes it at once.
 */
package com.fennerel.diary;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gogolook.developmode.DevConfig;
import com.evlavan.utils.LogUtils;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.ui.dialog.NbProgressDialog;
import com.fennerel.diary.ui.layout.NbSettingBackupLayout;

public class NbSettingStatActivity extends NbBaseActivity implements View.OnClickListener {

	// layout
	private NbSettingBackupLayout settingBackupLayout;

	// view
	private ImageView navBackButton;
	private ImageView navCloseButton;
	private WebView webView;

	// data
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLayout();
		findView();
		setView();
		setListener();
	}

	private void setLayout() {
		setTitle("統計");
		getMainTabView().setVisibility(View.GONE);

		// 返回按鈕
		navBackButton = getTopLayout().addFreeView(new ImageView(this), 66, 66, new int[] { RelativeLayout.CENTER_VERTICAL });
		navBackButton.setImageResource(R.drawable.btn_back);
		getTopLayout().setMargin(navBackButton, 10, 0, 0, 0);

		navCloseButton = getTopLayout().addFreeView(new ImageView(this), 66, 66, new int[] { RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT });
		navCloseButton.setImageResource(R.drawable.btn_close_black);
		getTopLayout().setPadding(navCloseButton, 10, 10, 10, 10);
		getTopLayout().setMargin(navCloseButton, 0, 0, 15, 0);

		settingBackupLayout = new NbSettingBackupLayout(this);
		setContentView(settingBackupLayout);
	}

	private void findView() {
		webView = settingBackupLayout.webView;
	}

	private void setView() {

		dialog = NbProgressDialog.showSelf(this, "");

		// Appends a marker to the WebView's default user agent; the full string is logged below.
		String ua = webView.getSettings().getUserAgentString() + " nidboxapp";
		webView.getSettings().setUserAgentString(ua);
		webView.getSettings().setAppCacheEnabled(true);
		// This client only keeps links inside the WebView; onCreate calls setListener right after
		// setView on the main thread, so its client replaces this one before the page can finish
		// loading.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		LogUtils.v("ActivityBase", "UserAgent: " + ua);

		String baseUrl;
		// The token cookie and the page address both use the same chosen host.
		if (DevConfig.IS_RC) {
			baseUrl = "https://home.mydiary.example";
		} else {
			baseUrl = "http://home99.mydiary-dev.example";
		}
		String url = baseUrl + "/app/my/stat";
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();

		cookieManager.setAcceptCookie(true);
		// All cookies are removed first, so the page receives only the token cookie set next,
		// taken from NbApiUtils.
		cookieManager.removeAllCookie();
		cookieManager.setCookie(baseUrl, "token=" + NbApiUtils.getInstance(this).getToken());
		cookieManager.setCookie(baseUrl, "max-age=3600");

		// Flushes the cookies set above through CookieSyncManager before loadUrl is called.
		CookieSyncManager.getInstance().sync();

		// load URL
		webView.loadUrl(url);
	}

	private void setListener() {

		navBackButton.setOnClickListener(this);
		navCloseButton.setOnClickListener(this);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// The old dialog is dismissed before a new one is shown, so links followed in a
				// row leave only one dialog on screen.
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = NbProgressDialog.showSelf(NbSettingStatActivity.this, "");
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Dismisses the dialog from setView on the first load, and the one from
				// shouldOverrideUrlLoading on later loads.
				dialog.dismiss();
			}

		});
	}

	@Override
	public void onClick(View view) {

		if (view.equals(navBackButton)) {
			// 返回按鈕

			if (webView.canGoBack()) {
				// The page closes only once the WebView has no history left to go back to.
				webView.goBack();
			} else {
				finish();
			}

		} else if (view.equals(navCloseButton)) {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
	}

}
