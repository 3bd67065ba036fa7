/*
 * Shows a file attachment as HTML. onCreate reads the id and name from the Intent and starts
 * LoadDataAsyncTask. The task posts the id to getAttachmentHTMLByID on a background thread. Then,
 * on the UI thread, the WebView loads the server's /temp/<id>.html and the title becomes the file
 * name. The request's reply is not displayed; the page is loaded from that URL only after the
 * request has returned.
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

public class FileAttachmentViewActivity extends BaseActivity
{
	//提示进度对话框
	private HkDialogLoading alert;
	//文档内容WebView对象
	private WebView webViewDetail;
	//文件ID
	private String fileId = "";
	//文件名称
	private String fileName = "";
	//文件类型
	private String type = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_webview);
		
		//创建并显示用户提示进度对话框
		alert = new HkDialogLoading(this);
		alert.show();
		
		//捕获其它Activity传递过来的文件id、名称和类型
		Intent intent = getIntent();
		// getStringExtra returns null when the caller set no such extra.
		fileId = intent.getStringExtra("id");
		fileName = intent.getStringExtra("name");
		type = intent.getStringExtra("type");
		
		webViewDetail = (WebView)findViewById(R.id.webViewDetails);
		
		//获得文档内容
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute("");
	}
	
    /**
     * 捕获返回按钮点击事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
        	// This matches the home-icon handling below: App's popActivity is called, the activity
        	// finishes, and the key is consumed.
        	App.getInstance().popActivity();
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
	/**
	 * 点击菜单项事件
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			//点击了标题栏中的返回图标，事件为退出当前Activity
			case android.R.id.home:
	        	App.getInstance().popActivity();
	            this.finish();
	            return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
    /**
     * 起一个线程跑耗时操作，并进行显示进度对话框
     */
	class LoadDataAsyncTask extends AsyncTask<String ,Integer,String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			CommonFunction cf = new CommonFunction();
			Map<String,String> map = new HashMap<String,String>();
			map.put("id", fileId);
			String fileAttachmentContent = "";
			try
			{
				//向服务器发出HTML附件查询请求
				fileAttachmentContent = cf.sendRequest(LoginData.getServerName() + "/pad.do?method=getAttachmentHTMLByID", map, LoginData.getLoginSessionId());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// On an exception, the empty string is returned and onPostExecute still loads the
			// page.
			return fileAttachmentContent;
		}

		@Override
		protected void onPostExecute(String result)
		{
			//取消进度对话框
			alert.dismiss();
			//加载并显示HTML网页
			String url = LoginData.getServerName() + "/temp/" + fileId + ".html";
            webViewDetail.loadUrl(url);
            setTitle(fileName);
			super.onPostExecute(result);
		}
	}
}
