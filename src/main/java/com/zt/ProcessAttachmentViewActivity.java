/*
 * Displays a process attachment by asking the server, on a background task, to build an HTML page
 * for the attachment ID passed in the Intent, then loading that page into a WebView. A loading
 * dialog covers the screen from onCreate until the task's onPostExecute runs on the UI thread.
 */
package com.zt;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;

import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.util.HashMap;
import java.util.Map;

/**
 * 流程附件显示
 */
public class ProcessAttachmentViewActivity extends BaseActivity {
	// 声明WebView
	private WebView webViewDetail;
	// 附件ID
	private String fileId = "";
	/**
	 * Loading dialog shown in onCreate and dismissed only in LoadDataAsyncTask.onPostExecute.
	 */
	private HkDialogLoading alert;
	// 附件name
	private String fileName = "";

	private String type = "";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key removes this activity from the App stack before finishing, and returning
		// true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 点击返回按钮事件
			App.getInstance().popActivity();
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			App.getInstance().popActivity();
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_webview);
		alert = new HkDialogLoading(this);
		alert.show();
		// 获取Intent
		Intent intent = getIntent();
		// 获取id值
		fileId = intent.getStringExtra("id");
		// 获取name值
		fileName = intent.getStringExtra("name");
		// 获取type值
		type = intent.getStringExtra("type");
		// 获取WebView
		webViewDetail = (WebView) findViewById(R.id.webViewDetails);
		// The request runs off the UI thread; the single "" argument is not read by
		// doInBackground.
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute("");
	}

	/**
	 * 类名称：LoadDataAsyncTask <br>
	 * 类描述：加载附件内容 <br>
	 */
	class LoadDataAsyncTask extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... params) {

			// 获取基本类
			CommonFunction cf = new CommonFunction();

			// 设置参数
			Map<String, String> map = new HashMap<String, String>();
			// 设置要显示附件的id
			map.put("id", fileId);

			// Stays empty if sendRequest throws, so onPostExecute receives "" rather than
			// "failure".
			String fileAttachmentContent = "";
			// 发送数据请求
			try {

				fileAttachmentContent = cf.sendRequest(
						LoginData.getServerName()
								+ "/pad.do?method=getAttachmentHTMLByIDForAndroid",
						map, LoginData.getLoginSessionId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return fileAttachmentContent;
		}

		@Override
		protected void onPostExecute(String result) {
			ProcessAttachmentViewActivity.this.alert.dismiss();
			// Only the literal "failure" skips loading; any other reply, including "" after an
			// exception, loads serverName/temp/<fileId>.html, e.g. id "42" gives .../temp/42.html,
			// and the reply text itself is never shown.
			if (!result.equals("failure")) {
				// 服务器上生成的附件页面地址
				String url = LoginData.getServerName() + "/temp/" + fileId
						+ ".html";
				// 把附件页面加载到界面中
				webViewDetail.loadUrl(url);
				super.onPostExecute(result);
			}

		}
	}

}
