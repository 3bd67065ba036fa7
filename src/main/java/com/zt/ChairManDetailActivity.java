/*
 * Shows the HTML text passed in the "data" extra in a web view. Back and the action bar's home
 * both take the screen off App's list and then finish it.
 */
package com.zt;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;

import com.zt.base.BaseActivity;

/**
 * 董事长动态详情：显示列表传来的 HTML 正文（extra "data"）。
 */
public class ChairManDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_webview);
		WebView webViewDetail = (WebView) findViewById(R.id.webViewDetails);
		webViewDetail.loadDataWithBaseURL(null, getIntent().getStringExtra("data"), "text/html", "UTF-8", null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// popActivity drops the newest entry on App's list, which is this screen when it was
			// the last one opened; finish then ends it.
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
