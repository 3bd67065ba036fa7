/*
 * Shows one region info item as HTML in a WebView. onCreate reads the "id" and "title" extras,
 * sets the title, shows a loading dialog and starts LoadDataAsyncTask. That task fetches the
 * item's briefContent off the UI thread, then dismisses the dialog and renders the content on the
 * UI thread.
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

import org.json.JSONObject;

public class RegionInfoDetailsActivity extends BaseActivity {

	private WebView webViewDetail;
	private HkDialogLoading alert;
	private static final int GETDETAILINFO=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_webview);
		alert = new HkDialogLoading(this);
		alert.show();
		Intent intent = getIntent();
		String infoId = intent.getStringExtra("id");
		String title = intent.getStringExtra("title");
		setTitle(title);
		webViewDetail = (WebView) findViewById(R.id.webViewDetails);
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute(new String[]{infoId});
	}


	/**
	 * Posts the id to getRegionInfoContentById and returns the briefContent field of the JSON
	 * reply, or "" when the reply is "failure". Request and parse exceptions go to the caller.
	 */
	public String loadRegionInfoDetail(String infoId) throws Exception{
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", infoId);
		String infoItemsReturn = "";
		String content="";
		infoItemsReturn = cf.sendRequest(LoginData.getServerName()
					+ "/pad.do?method=getRegionInfoContentById", map, LoginData
					.getLoginSessionId());
		if (!infoItemsReturn.equals("failure")) {
			JSONObject jsonObj = new JSONObject(infoItemsReturn);
			content = jsonObj.getString("briefContent");
		}
		return content;
	}
	
	
    class LoadDataAsyncTask extends AsyncTask<String,Integer,String>{
		
		@Override
		protected String doInBackground(String... params) {
			String content=null;
			try {
				content = loadRegionInfoDetail(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return content;
		}

		@Override
		protected void onPostExecute(String content) {
			alert.dismiss();
			// The content is loaded as plain HTML with UTF-8 as its encoding.
			webViewDetail.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
			super.onPostExecute(content);
		}
    }
	
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls App's popActivity before finishing. Returning true keeps the default back
		// handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			App.getInstance().popActivity();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			// The home button behaves the same as Back.
			case android.R.id.home:
				App.getInstance().popActivity();
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		
		}
	}
	

}
