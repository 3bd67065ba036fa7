package com.zt.angularPage;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zt.App;
import com.zt.R;
import com.zt.base.BaseActivity;

/**
 * 知识库：服务器上的知识库网页，与 OA 页同在 App 的地址下，用 OA 页同步到 WebView 的会话 cookie，链接在本页内打开。
 */
public class KnowledgeContainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_webview);
		setTitle("知识库");
		WebView webView = (WebView) findViewById(R.id.webViewDetails);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(App.getInstance().getBaseUrl() + "/PadIP/#/knowledgebasemenu");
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
