/*
 * Lists up to three attachments passed in the starting intent (a document URL and two photo names)
 * and, on tap, downloads the chosen file on a background task and opens it with a viewer intent. A
 * row's hidden value holds either an "oneself!"-prefixed file name, fetched from the server's
 * /attachment/LessonsLearned/ path, or an id.type pair, which downloadProcessAttachment first asks
 * the server to prepare and then fetches from /temp/. The download methods report through the
 * shared fields attachmentIntent and openDocSussces. The AsyncTask resets them, reads them after
 * the download, and then either starts the viewer or shows a toast and offers a WPS install.
 */
package com.zt.pm2.knowledgeBase;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.R;
import com.zt.base.PullToRefreshListActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.helper.OfficeDocumentOpen;
import com.zt.update.WpsInstall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 展示经验随笔，记录列表详细的界面类
 * 
 * 展示经验随笔，记录列表里包含的所有附件
 * 
 */
public class LessonsLearnedActivity extends PullToRefreshListActivity {
	private String modelFlg = "";
	/**
	 * Backing list for the SimpleAdapter; each entry's name, id and value keys fill the three text
	 * views of a row.
	 */
	private List<Map<String, String>> attachmentList = new ArrayList<Map<String, String>>();
	/**
	 * Written by the download methods and copied by the task after downloading; it holds the last
	 * intent built, even when no download followed.
	 */
	Intent attachmentIntent = null;
	/**
	 * True only after a download in the current task went ahead; doInBackground resets it before
	 * each run.
	 */
	Boolean openDocSussces = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_knowledgebase_show_attachment_listview);
		listview = getListView();
		listview.setOnScrollListener(this);
		
		setTitle("附件查看");
		Intent intent = getIntent();
		this.modelFlg = intent.getStringExtra("modelFlg");
		intent.getStringExtra("id");
		String attachmentName = intent.getStringExtra("attachmentName");
		String documentUpUrl = intent.getStringExtra("documentUpUrl");
		// Each non-empty extra becomes a row, and photo rows use the name itself as the file
		// reference, so that name must contain a dot for downloadAttachment to split it.
		if(!"".equals(documentUpUrl) && documentUpUrl!=null){
			Map<String, String> fileMap = new HashMap<String, String>();
			fileMap.put("name", attachmentName);
			fileMap.put("id", "");
			fileMap.put("value", "oneself!"+documentUpUrl);
			this.attachmentList.add(fileMap);
		}
		String photoOneName = intent.getStringExtra("photoOneName");
		String photoTwoName = intent.getStringExtra("photoTwoName");
		if(!"".equals(photoOneName) && photoOneName!=null){
			Map<String, String> fileMap = new HashMap<String, String>();
			fileMap.put("name", photoOneName);
			fileMap.put("id", "");
			fileMap.put("value", "oneself!"+photoOneName);
			this.attachmentList.add(fileMap);
		}
		if(!"".equals(photoTwoName) && photoTwoName!=null){
			Map<String, String> fileMap = new HashMap<String, String>();
			fileMap.put("name", photoTwoName);
			fileMap.put("id", "");
			fileMap.put("value", "oneself!"+photoTwoName);
			this.attachmentList.add(fileMap);
		}
		// The three map keys bind in order to the name, id and value views of the row layout.
		SimpleAdapter adapter = new SimpleAdapter(
				LessonsLearnedActivity.this, this.attachmentList,
				R.layout.pm2_knowledgebase_files_attachment_list_layout, 
				new String[] {"name", "id", "value"},
				new int[] { R.id.textViewName, R.id.textViewItemId, R.id.textViewValue });
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adv, View view, int position, long ids) {
				//附件的名称拼接字符串--名称.类型
				TextView tvValue = (TextView) view.findViewById(R.id.textViewValue);
				// The hidden value view, not the displayed name, decides how the file is located.
				String value = (String) tvValue.getText();
				// This policy only logs network access on the main thread; the download itself
				// runs in ViewAttachmentAsyncTask.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build();
				StrictMode.setThreadPolicy(policy);
				ViewAttachmentAsyncTask attachmentAsyncTask = new ViewAttachmentAsyncTask();
				attachmentAsyncTask.execute(value);		
			}
		});
	}
	
	/**
	 * Appends rows whose value is id.type, the form that the non-prefixed branch of
	 * downloadAttachment splits; a literal "failure" response adds no rows.
	 */
	void loadAttachmentList(String parentId) throws Exception{
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();  
		map.put("parentId", parentId);
		String fileAttachmentStr = cf.sendRequest(LoginData.getServerName() + "/padPm.do?method=getProcessAttachmentListById", map, LoginData.getLoginSessionId());  
		if(!fileAttachmentStr.equals("failure")){
			JSONArray jsonArray = new JSONArray(fileAttachmentStr);
			 for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String name = jsonObj.getString("name");
				String id = jsonObj.getString("id");
				String type = jsonObj.getString("type");
				//sys_formshortcut_png是图片，过滤掉
				if(!"sys_formshortcut_png".equals(name)){
					Map<String, String> fileMap = new HashMap<String, String>();
					fileMap.put("name", name);
					fileMap.put("id", id);
					fileMap.put("value", id + "." + type);
					this.attachmentList.add(fileMap);
				}
			}
		}
	}
	
	/**
	 * Asks the server to prepare the file; only a "Y" msg leads to building the viewer intent, and
	 * success is marked only when that intent resolves and /temp/fileId.fileType has been
	 * downloaded.
	 */
	void downloadProcessAttachment(String fileId,String fileType) throws Exception{
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();  
		map.put("id", fileId);
		String callBackInfo = cf.sendRequest(LoginData.getServerName() + "/padPm.do?method=getProcessAttachmentFileByID", map, LoginData.getLoginSessionId());  
		if(!callBackInfo.equals("failure")){
			JSONObject resultJSON = new JSONObject(callBackInfo);
			if (resultJSON.get("msg").equals("Y")) {
				attachmentIntent = OfficeDocumentOpen.getFileIntent(LoginData.getServerName(), fileId, fileType);
				if ((attachmentIntent != null) && OfficeDocumentOpen.isIntentAvailable(this, attachmentIntent)) {
					OfficeDocumentOpen.downloadFile(LoginData.getServerName() + "/temp/" + fileId + "." + fileType);
					openDocSussces = true;
				} 
			}
		}
	} 
	
	void downloadAttachment(String value) throws Exception{
		String fileName = "";
		String fileType = "";
		if(!"".equals(value)){
			// Example: "oneself!plan.v2.pdf" gives fileName "plan.v2" and fileType "pdf", because
			// the name is cut at the last dot.
			if(value.indexOf("oneself!")!=-1){
				String []arr = value.split("!");
				String []str = arr[1].split("\\.");
				if (str!=null && str.length>0) {
					fileName = arr[1].substring(0, arr[1].lastIndexOf('.'));
					fileType = arr[1].substring(arr[1].lastIndexOf('.') + 1);
				}
				attachmentIntent = OfficeDocumentOpen.getFileIntent(LoginData.getServerName(), fileName, fileType);
				if ((this.attachmentIntent != null) && OfficeDocumentOpen.isIntentAvailable(this, this.attachmentIntent)) {
					OfficeDocumentOpen.downloadFile(LoginData.getServerName() + "/attachment/LessonsLearned/" + fileName + "." + fileType);
					openDocSussces = true;
				}
			}
			else{
				// Example: "123.docx" gives fileName "123" and fileType "docx"; a value with no
				// dot leaves str with length 1, so str[1] throws, and the task catches that.
				String []str = value.split("\\.");
				if (str!=null && str.length>0) {
					fileName = str[0];
					fileType = str[1];
				}
				downloadProcessAttachment(fileName,fileType);
			}
		}
	}
	
	class ViewAttachmentAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private Intent taskIntent = null;

		@Override
		protected Boolean doInBackground(String... params) {
			String value = params[0];
			// Reset when this task starts, so an earlier success cannot open a stale intent.
			openDocSussces = false;
			try{
				downloadAttachment(value);
			}catch (Exception e) {
				e.printStackTrace();
			}
			// The shared intent is copied into the task before returning, so onPostExecute
			// launches the intent that this run built.
			taskIntent = attachmentIntent;
			return openDocSussces;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread: on success it opens the viewer; on failure it shows a long
			// toast and offers a WPS install.
			if (result) {
				startActivity(taskIntent);
			} else {
				Toast.makeText(LessonsLearnedActivity.this, "无法打开该文档，可能是智能设备不支持，或未安装相关工具，请安装WPS等APP.",
						Toast.LENGTH_LONG).show();
				WpsInstall installWps = new WpsInstall(LessonsLearnedActivity.this);
				installWps.installWpsApp();
			}
			super.onPostExecute(result);
		}
	}
}
