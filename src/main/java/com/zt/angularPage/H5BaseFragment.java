/*
 * Base for fragments that show a web page: each subclass exposes its WebView and handles back
 * navigation, and all share a helper that downloads a document off the main thread and then opens
 * it through a handler.
 */
package com.zt.angularPage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.zt.helper.OfficeDocumentOpen;

public abstract class H5BaseFragment extends Fragment {
	
	public abstract WebView getFragmentWebView();
	
	public abstract void callGoBack();

	// Downloads url on a separate thread, then posts intent to handler, which opens it.
	protected static void startOfficeDownload(final String url, final Intent intent, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				OfficeDocumentOpen.downloadFile(url);
				Message msg = new Message();
				Bundle data = new Bundle();
				// The receiving handler only logs this string; msg.obj carries the intent to
				// start.
				data.putString("value", "请求结果");
				msg.setData(data);
				msg.obj = intent;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
}
