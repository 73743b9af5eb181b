/*
 * The backup screen loads a web page in a WebView after setting up the user agent, cookies
 * carrying the API token, and a JavaScript bridge. A progress dialog covers the first load and
 * each later in-page navigation. The back button steps through the WebView history before it
 * closes the screen, while the close button always closes it.
 */
package com.fennerel.diary;

import android.annotation.SuppressLint;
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
import com.fennerel.diary.model.JsObject;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.ui.dialog.NbProgressDialog;
import com.fennerel.diary.ui.layout.NbSettingBackupLayout;

public class NbSettingBackupActivity extends NbBaseActivity implements View.OnClickListener {
	private NbSettingBackupLayout settingBackupLayout;
	private WebView webView;
	private Dialog dialog;
	private ImageView navBackButton, navCloseButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
		findView();
		setView();
		setListener();
	}
	
	private void setLayout() {
		setTitle("備份");
		getMainTabView().setVisibility(View.GONE);
		
		navBackButton = getTopLayout().addFreeView(new ImageView(this), 66, 66, new int[] {RelativeLayout.CENTER_VERTICAL});
		navBackButton.setImageResource(R.drawable.btn_back);
		getTopLayout().setMargin(navBackButton, 10, 0, 0, 0);
		
		// The close button sits on the right with 10px padding inside its 66×66 box.
		navCloseButton = getTopLayout().addFreeView(new ImageView(this), 66, 66, new int[] {RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT});
		navCloseButton.setImageResource(R.drawable.btn_close_black);
		getTopLayout().setPadding(navCloseButton, 10, 10, 10, 10);
		getTopLayout().setMargin(navCloseButton, 0, 0, 15, 0);
		
		settingBackupLayout = new NbSettingBackupLayout(this);
		setContentView(settingBackupLayout);
	}

	private void findView() {
		webView = settingBackupLayout.webView;
	}
	
	@SuppressLint("JavascriptInterface")
	private void setView() {
		// The dialog shown here stays up until onPageFinished dismisses it.
		dialog = NbProgressDialog.showSelf(this, "");
		
        // A marker is appended to the default user agent so requests from this WebView can be told
        // apart from a plain browser.
        String userAgent = webView.getSettings().getUserAgentString() + " nidboxapp";
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setAppCacheEnabled(true);
        
        LogUtils.v("ActivityBase", "UserAgent: "+userAgent);
        
        String domain;
        // DevConfig.IS_RC chooses between two hosts. The same domain string feeds both the URL and
        // the cookies, so the token cookie always matches the page being loaded.
        if(DevConfig.IS_RC) {
        	domain = "www.diaryapp.example";
        }
        else {
        	domain = "staging.diaryapp.example";
        }
        String url = "https://"+domain+"/app/backupcd";

        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // All existing cookies are removed before the token is set, so only the freshly read token
        // is present for this load.
        cookieManager.removeAllCookie();
        // The token is read from NbApiUtils at load time. The Secure attribute limits the cookie
        // to https, which matches the URL built above.
        cookieManager.setCookie(domain, "token="+NbApiUtils.getInstance(this).getToken()+"; Secure");
        cookieManager.setCookie(domain, "max-age=3600");
        CookieSyncManager.getInstance().sync();
		
		// A JsObject for this activity is exposed to the page's scripts under this name.
		webView.addJavascriptInterface(new JsObject(this), "javaScriptCallToSwift");
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every in-page navigation replaces the current dialog with a new one and loads
				// the URL in this same WebView. Returning true stops the system from handing the
				// link to another app.
				LogUtils.v("ActivityBase", "[shouldOverrideUrlLoading] url -> "+url);
				if(dialog!=null) dialog.dismiss();
				dialog = NbProgressDialog.showSelf(NbSettingBackupActivity.this, "");
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				dialog.dismiss();
			}
		});
		webView.loadUrl(url);
	}
	
	private void setListener() {
		navBackButton.setOnClickListener(this);
		navCloseButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.equals(navBackButton)) {
			// Back first walks the WebView history and only finishes the screen when there is
			// nothing left to go back to.
			if(webView.canGoBack()) webView.goBack();
			else finish();
		}
		else if(v.equals(navCloseButton)) {
			finish();
		}
	}
	
	@Override
	public void finish() {
		// The reverse slide is applied after super.finish, so both buttons and the system back key
		// share the same exit animation.
		super.finish();
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
	}
}
