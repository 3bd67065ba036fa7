package com.zt.reportManage;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zt.App;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.LoginData;

/**
 * 经营报表：服务器上的报表页面（jQuery Mobile），以登录会话为 JSESSIONID，链接在本页内打开。
 */
public class ReportManageJqueryMobileActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_webview);
		setTitle("经营报表");
		WebView webView = (WebView) findViewById(R.id.webViewDetails);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		String url = LoginData.getServerName() + "/reportManage/index.html";
		CookieManager.getInstance().setCookie(url, "JSESSIONID=" + LoginData.getLoginSessionId());
		webView.loadUrl(url);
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
