/*
 * Shows one group-info item. onCreate passes the "id" extra to LoadDataAsyncTask, which fetches
 * the item's content and title in the background, then renders the HTML in the WebView and sets
 * the title with a fixed suffix. Back and the home action both pop the activity from App and
 * finish it.
 */
package com.zt;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;

import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.GroupInfo;
import com.zt.data.LoginData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GroupInfoDetailsActivity extends BaseActivity {

	private WebView webViewDetail;
	private HkDialogLoading alert;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_webview);
		alert = new HkDialogLoading(this);
		alert.show();
		String infoId = this.getIntent().getStringExtra("id");
		webViewDetail = (WebView)this.findViewById(R.id.webViewDetails);
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute(new String[] { infoId });
	}
	
	/**
	 * Any exception during the fetch yields null, and then onPostExecute only dismisses the
	 * loading dialog.
	 */
	class LoadDataAsyncTask extends AsyncTask<String, Integer, GroupInfo> {
		@Override
		protected GroupInfo doInBackground(String... params) {
			GroupInfo gi = null;
			try {
				gi = loadInfoDetail(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return gi;
		}
		@Override
		protected void onPostExecute(GroupInfo result) {
			alert.dismiss();
			if (result == null) return;
			webViewDetail.loadDataWithBaseURL(null, result.getContent(), "text/html", "UTF-8", null);
			setTitle(result.getTitle()+"信息");
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Posts the id to getGroupInfoContentById with the login session. A reply of exactly "failure"
	 * returns a GroupInfo with no title or content set, while malformed JSON or a missing key
	 * throws.
	 */
	public GroupInfo loadInfoDetail(String infoId) throws Exception  {
		CommonFunction cf = new CommonFunction();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", infoId);
		GroupInfo gi = new GroupInfo(); 
		String itemsReturn = cf.sendRequest(LoginData.getServerName()+"/pad.do?method=getGroupInfoContentById", params, LoginData.getLoginSessionId());
		if ( !itemsReturn.equals("failure") ){
			JSONObject jsonObj = new JSONObject(itemsReturn);
			String content = jsonObj.getString("content");
			String title = jsonObj.getString("title");
			gi.setTitle(title);
			gi.setContent(content);
		}
		return gi;
	}
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back is handled the same as the home action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	App.getInstance().popActivity();
        	this.finish();
            return true;  
        }  
        return super.onKeyDown(keyCode, event);  
    }  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Same exit path as Back in onKeyDown.
		if( id == android.R.id.home){
			App.getInstance().popActivity();
			this.finish(); 
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
