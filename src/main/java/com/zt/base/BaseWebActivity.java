package com.zt.base;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zt.App;
import com.zt.data.LoginData;

/**
 * Shows the web page of the "url" extra, with the login session as its JSESSIONID cookie; links
 * open in the same view.
 */
public class BaseWebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("url");
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		CookieManager.getInstance().setCookie(url, "JSESSIONID=" + LoginData.getLoginSessionId());
		webView.loadUrl(url);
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
