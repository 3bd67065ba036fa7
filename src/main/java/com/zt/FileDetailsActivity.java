/*
 * Shows one document fetched by id from the server in a WebView and lets the user browse and open
 * its attachments. onCreate reads the id extra and starts LoadDataAsyncTask, which fills the page,
 * the title and an attachment-count badge. The attachment menu item works only when that count is
 * above zero: it runs LoadAttachmentListAsyncTask to fill attachmentList and show it in a dialog.
 * Tapping a row there runs ViewAttachmentAsyncTask, which asks the server for the file, builds an
 * opening Intent and downloads the file, then either starts that Intent or offers a WPS install.
 * The loading dialog alert is shown before each task and dismissed in its onPostExecute.
 */
package com.zt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.viewbadger.BadgeView;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.Files;
import com.zt.data.LoginData;
import com.zt.helper.OfficeDocumentOpen;
import com.zt.update.WpsInstall;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileDetailsActivity extends BaseActivity {
	private WebView webViewDetail;
	private HkDialogLoading alert;
	/**
	 * Document id from the launching Intent's "id" extra, sent as the "id" parameter by both the
	 * content request and the attachment-list request.
	 */
	private String fileId = "";
	private List attachmentList = new ArrayList();
	/**
	 * Attachment count parsed from the content reply on the background thread, then read on the UI
	 * thread by the badge and the menu check; it stays 0 if the reply was "failure".
	 */
	private Integer totalAttach = 0;
	/**
	 * Set by downloadAttachment, and started by ViewAttachmentAsyncTask only when openDocSussces
	 * is true.
	 */
	Intent attachmentIntent = null;
	AlertDialog dialog;
	WebSettings settings;
	/**
	 * Outcome flag for the current attachment open: reset to false before each
	 * ViewAttachmentAsyncTask and set true only after the download call returns.
	 */
	Boolean openDocSussces = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_webview);
		alert = new HkDialogLoading(this);
		alert.show();
		fileId = this.getIntent().getStringExtra("id");
		webViewDetail = (WebView)this.findViewById(R.id.webViewDetails);
		settings = webViewDetail.getSettings();
		settings.setDefaultTextEncodingName("utf-8"); 
		settings.setJavaScriptEnabled(true); 
        settings.setNeedInitialFocus(false);
        settings.setSupportZoom(true);
        // Syncs the fontSize step (1 smallest to 5 largest) with the WebView's current text size
        // so resizeFont starts from there; if none matches, fontSize keeps its initial 1.
        if ( settings.getTextSize() == WebSettings.TextSize.SMALLEST ){
        	fontSize=1;
        } else if ( settings.getTextSize() == WebSettings.TextSize.SMALLER ){
        	fontSize=2;
        } else if ( settings.getTextSize() == WebSettings.TextSize.NORMAL ){
        	fontSize=3;
        } else if ( settings.getTextSize() == WebSettings.TextSize.LARGER ){
        	fontSize=4;
        } else if ( settings.getTextSize() == WebSettings.TextSize.LARGEST ){
        	fontSize=5;
        } 
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute("");
	}
	
	/**
	 * Fetches the document off the UI thread; any exception yields null, which skips the page,
	 * title and badge.
	 */
	class LoadDataAsyncTask extends AsyncTask<String, Integer, Files> {
		@Override
		protected Files doInBackground(String... params) {
			Files files = null;
			try {
				files = loadFilesDetail();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return files;
		}
		@Override
		protected void onPostExecute(Files result) {
			alert.dismiss();
			// null means loading threw; a "failure" reply instead returns a Files with no content
			// or title set, which this check does not catch.
			if (result == null) {
				return;
			}
			webViewDetail.loadDataWithBaseURL(null, result.getContent(), "text/html", "UTF-8", null);
			setTitle(result.getTitle());
			// 显示附件数量
			View target =  findViewById(R.id.menu_file_detail_attachment);  
			// the attachment item has a view only once the action bar shows it
			if (target != null) {
			BadgeView badge = new BadgeView(FileDetailsActivity.this, target);  
			badge.setText(totalAttach.toString());  
			badge.setTextColor(Color.WHITE);  
			badge.setBadgeBackgroundColor(Color.RED);  
			badge.setTextSize(12);    
			badge.show();
			}
		}
	}
	
	/**
	 * Posts the id to getDocumentContentById with the login session and copies content and title
	 * from the JSON reply; totalAttach is parsed from the "totalAttach" string. A reply of exactly
	 * "failure" leaves the Files object unset and totalAttach unchanged, while malformed JSON or a
	 * missing key throws to the caller.
	 */
	public Files loadFilesDetail() throws Exception  {
		CommonFunction cf = new CommonFunction();
		Files files = new Files();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", this.fileId);
		String fileContent = cf.sendRequest(LoginData.getServerName() + "/pad.do?method=getDocumentContentById", params, LoginData.getLoginSessionId());
		if ( !fileContent.equals("failure") ) {
			JSONObject jsonObj = new JSONObject(fileContent);
			String content = jsonObj.getString("content");
			String title = jsonObj.getString("title");
			files.setContent(content);
			files.setTitle(title);
			totalAttach = Integer.parseInt(jsonObj.getString("totalAttach"));
		}
		return files;
	}
	
	@Override  
	public boolean onCreateOptionsMenu(Menu menu) {  
		getMenuInflater().inflate(R.menu.files_detail__menu, menu);
		CommonFunction function = new CommonFunction();
		try {
			// Makes the inflated menu show icons; each reflection failure is only logged, so the
			// menu still appears.
			function.setMenuIconVisible(menu,true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);  
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back calls App.popActivity before finish, the same as the home action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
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
	            break;
	        case R.id.menu_file_detail_attachment:
	        	// With no attachments the item does nothing. attachmentList is cleared first
	        	// because loadAttachmentList only appends, so reopening would otherwise list every
	        	// attachment again.
	        	if ( totalAttach > 0 ){
	        		attachmentList.clear();
	        		alert.show();
	        		LoadAttachmentListAsyncTask loadAttachmentListAsyncTask = new LoadAttachmentListAsyncTask();
	        		loadAttachmentListAsyncTask.execute("");
	        	}
	            break;
	        case R.id.fontsize:
	        	resizeFont();
	        	break;
	        	
	        default:
	        	return super.onOptionsItemSelected(item);
        }
         
        return true;       
    }  
	int fontSize = 1;
	boolean add = true;
	/**
	 * Each call moves one step and reverses at the ends: going up from 3 it gives 4, then 5
	 * (direction flips), then 4, 3, 2, 1 (flips again), then 2.
	 */
	void resizeFont(){
		if (add) {
			fontSize++;
		} else {
			fontSize--;
		}

		if (fontSize == 5) {
			add = false;
		}
		if (fontSize == 1) {
			add = true;
		}
		switch (fontSize) {
		case 1:
			settings.setTextSize(WebSettings.TextSize.SMALLEST);
			break;
		case 2:
			settings.setTextSize(WebSettings.TextSize.SMALLER);
			break;
		case 3:
			settings.setTextSize(WebSettings.TextSize.NORMAL);
			break;
		case 4:
			settings.setTextSize(WebSettings.TextSize.LARGER);
			break;
		case 5:
			settings.setTextSize(WebSettings.TextSize.LARGEST);
			break;
		}
	}
	
	/**
	 * Loads the attachment list off the UI thread, then builds a dialog holding a ListView bound
	 * to attachmentList; an exception while loading is only logged, and the dialog shows whatever
	 * was added before it.
	 */
	class LoadAttachmentListAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... arg0) {
			try {
				loadAttachmentList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			LinearLayout linearLayoutMain = new LinearLayout(FileDetailsActivity.this);
			linearLayoutMain.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			ListView listView = new ListView(FileDetailsActivity.this);
			listView.setFadingEdgeLength(0);
			// SimpleAdapter maps each item's "name", "id" and "type" keys to the three text views
			// that the click handler reads back.
			SimpleAdapter adapter = new SimpleAdapter(FileDetailsActivity.this, attachmentList,
					R.layout.list_item_files_attachment_list_layout,
					new String[] {"name","id", "type"},
					new int[] {R.id.textViewMainListItem
							,R.id.textViewListItemId
							,R.id.textViewListItemFileType});
			listView.setAdapter(adapter);
			linearLayoutMain.addView(listView);
			dialog = new AlertDialog.Builder(FileDetailsActivity.this)
			.setTitle("附件列表")
			.setView(linearLayoutMain)
			.setNegativeButton("关闭",
				new DialogInterface.OnClickListener() {
					@Override   
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();     
						}
					}
			).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// Reads the attachment id and type back from the tapped row's text views and starts
			// the download task with them.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adv, View view,int position, long ids) {
					String str_attachmentId = "",str_attachmentType="";
					TextView tvName = (TextView) view.findViewById(R.id.textViewMainListItem);
					str_attachmentId = (String) tvName.getText();
					
					TextView tvId = (TextView) view.findViewById(R.id.textViewListItemId);
					str_attachmentId = (String) tvId.getText();
					
					TextView tvType = (TextView) view.findViewById(R.id.textViewListItemFileType);
					str_attachmentType = (String) tvType.getText();
					
					// From here on, network access detected on the UI thread is logged rather than
					// stopping the app.
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build();
			        StrictMode.setThreadPolicy(policy);
			        
					alert.show();
					// Cleared so a success from an earlier attachment cannot make this one look
					// opened.
					openDocSussces = false;
					ViewAttachmentAsyncTask attachmentAsyncTask = new ViewAttachmentAsyncTask();
					attachmentAsyncTask.execute(str_attachmentId,str_attachmentType);
				}
			});
			alert.dismiss();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Posts the document id to getAttachmentListById and appends one map per JSON array element,
	 * holding its id, name and type strings. It adds to attachmentList without clearing it, and a
	 * "failure" reply adds nothing.
	 */
	void loadAttachmentList() throws Exception  {
		CommonFunction cf = new CommonFunction();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", fileId);
		String fileAttachmentStr = cf.sendRequest(LoginData.getServerName() + "/pad.do?method=getAttachmentListById", params, LoginData.getLoginSessionId());
		if ( !fileAttachmentStr.equals("failure") ) {
			JSONArray jsonArray = new JSONArray(fileAttachmentStr);
			int jsonArrayLen = jsonArray.length();
			for (int i = 0; i < jsonArrayLen; i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String id = jsonObj.getString("id");
				String name = jsonObj.getString("name");
				String type = jsonObj.getString("type");
				Map item = new HashMap();
				item.put("id", id);
				item.put("name", name);
				item.put("type", type);
				attachmentList.add(item);
			}
		}
	}
	
	/**
	 * Takes params[0] as the attachment id and params[1] as the file type, runs the request and
	 * download in the background, and returns openDocSussces; an exception before the flag is set
	 * leaves it false.
	 */
	class ViewAttachmentAsyncTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			String fileId = params[0];
			String fileType = params[1];
			try {
				downloadAttachment(fileId,fileType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return openDocSussces;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			alert.dismiss();
			// False covers a failed request, a msg other than "Y", no Intent, no app to handle it,
			// or an exception; in each case the list dialog closes and the user is prompted to
			// install an office app.
			if ( result ){
				startActivity(attachmentIntent);
			} else {
				dialog.cancel();
				Toast.makeText(FileDetailsActivity.this, "无法打开该文档，可能是智能设备不支持，或未安装相关工具，请安装WPS等APP." , Toast.LENGTH_LONG).show();
				WpsInstall installWps = new WpsInstall(FileDetailsActivity.this);
				installWps.installWpsApp();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Asks getAttachmentFileByID whether the file is available, and only when msg equals "Y"
	 * builds the Intent from the server, id and type. The file at server/temp/<id>.<type> is
	 * downloaded only if some installed app can handle that Intent, and openDocSussces is set only
	 * after the download returns without throwing.
	 */
	void downloadAttachment(String fileId,String fileType) throws Exception  {
		CommonFunction cf = new CommonFunction();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", fileId);
		String callBackInfo = cf.sendRequest(LoginData.getServerName() + "/pad.do?method=getAttachmentFileByID", params, LoginData.getLoginSessionId());
		if ( !callBackInfo.equals("failure") ) {
			JSONObject jsonObj = new JSONObject(callBackInfo);
			Object msg = jsonObj.get("msg");
			if ( msg.equals("Y") ){
				attachmentIntent = OfficeDocumentOpen.getFileIntent(LoginData.getServerName(), fileId, fileType);
				if ( (attachmentIntent!=null) && OfficeDocumentOpen.isIntentAvailable(FileDetailsActivity.this, attachmentIntent) ){
					OfficeDocumentOpen.downloadFile(LoginData.getServerName()+"/temp/"+fileId+"."+fileType);
					openDocSussces = true;
				}
			}
		}
	}
	
}
