/*
 * Opens a page in a web view that runs JavaScript and keeps followed links inside itself. onCreate
 * gets the address from getUrl, which subclasses override, sets the session cookie for it and then
 * loads it. Back and home take the screen off App's list and finish it.
 */
package com.zt.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zt.App;
import com.zt.R;
import com.zt.data.LoginData;

/**
 * Shows a web page, by default that of the "url" extra, with the login session as its
 * JSESSIONID cookie; links open in the same view.
 */
public class BaseWebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_webview);
		String url = getUrl();
		WebView webView = (WebView) findViewById(R.id.webViewDetails);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps it in this view instead of
				// handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		// The cookie is set before loadUrl, so the very first request already carries the session.
		CookieManager.getInstance().setCookie(url, "JSESSIONID=" + LoginData.getLoginSessionId());
		webView.loadUrl(url);
	}

	/** The page shown. */
	protected String getUrl() {
		return getIntent().getStringExtra("url");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			App.getInstance().popActivity();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			App.getInstance().popActivity();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
