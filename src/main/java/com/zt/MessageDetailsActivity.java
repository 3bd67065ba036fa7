/*
 * Shows one message. Its title and subtitle come from the intent extras, and its body is fetched
 * by id on a background thread. onCreate reads the extras, shows the loading dialog and starts
 * LoadDataAsyncTask, whose onPostExecute dismisses the dialog and fills the three text views.
 * LoadAttachmentListAsyncTask fetches attachments into attachmentList and shows them in a dialog.
 * Tapping a row there opens FileAttachmentViewActivity with that row's id, name and type.
 */
package com.zt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageDetailsActivity extends BaseActivity{
	/**
	 * Set from the "id", "sub" and "item" extras that MessageActivity puts. id keys both server
	 * requests, while sub and item are displayed as they are.
	 */
	private String id=null;
	private String sub=null;
	private String item=null;
	private HkDialogLoading alert;
	private TextView viewDetail;
	private TextView message_detail_sub;
	private TextView message_detail_title;
	/**
	 * Each element is a map with keys id, name and type, in the shape SimpleAdapter expects.
	 */
	private List attachmentList = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail_layout_activity);
		Intent intent = getIntent();	
		id=intent.getStringExtra("id");
		sub=intent.getStringExtra("sub");
		item=intent.getStringExtra("item");

		viewDetail = (TextView)findViewById(R.id.message_detail_cotent);
		message_detail_sub  = (TextView)findViewById(R.id.message_detail_sub);
		message_detail_title = (TextView)findViewById(R.id.message_detail_title);
		setProgressBarIndeterminateVisibility(false);
		//进度条显示
		alert = new HkDialogLoading(MessageDetailsActivity.this);
		alert.show();
		
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute(new String[]{id});
	}
	
	/**
	 * Returns {content, totalAttach}, or null when the server replies "failure". A missing key
	 * throws, and doInBackground turns that into null too.
	 */
	public String[] loadDetail(String ids) throws Exception {
		CommonFunction cf=new CommonFunction();
		Map<String,String> map=new HashMap<String, String>();
		map.put("id",ids);
		String[] out = null;
		String returnstr=cf.sendRequest(LoginData.getServerName()+"/pad.do?method=getMessageContentById",map,LoginData.getLoginSessionId());
		if(!returnstr.equals("failure")){
			JSONObject jsonObj=new JSONObject(returnstr);
			String content=jsonObj.getString("content");
			String totalAttach = jsonObj.getString("totalAttach");
			out = new String[]{content,totalAttach};
		}
		return out;
	}

	/**
	 * Appends one map per attachment and does not clear attachmentList first, so each call adds
	 * the whole list again.
	 */
	void loadAttachmentList()throws Exception {
		CommonFunction cf=new CommonFunction();
		Map<String,String> map=new HashMap<String, String>();
		map.put("id",this.id);
		String fileAttachmentStr=cf.sendRequest(LoginData.getServerName()+"/pad.do?method=getAttachmentListById",map,LoginData.getLoginSessionId());
		if(!fileAttachmentStr.equals("failure")){
			JSONArray jsonArray = new JSONArray(fileAttachmentStr);
			for(int i=0;i<jsonArray.length();i++)
			{				
				JSONObject jsonObj=(JSONObject)jsonArray.get(i);
				String id=jsonObj.getString("id");
				String name=jsonObj.getString("name");
				String type=jsonObj.getString("type");
				// map is reassigned to a new HashMap for each element, so every list entry is its
				// own map and the request parameters are never added to the list.
				map= new HashMap<String,String>();
				map.put("id",id);
				map.put("name",name);
				map.put("type",type);
				attachmentList.add(map);
			}
		}
	}
	class LoadDataAsyncTask extends AsyncTask<String, Integer, String[]> {
		@Override
		protected String[] doInBackground(String... params) {
			String[] out = null;
			try {
				out = loadDetail(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return out;
		}
		@Override
		protected void onPostExecute(String[] result) {
			//取消进度提示框
			alert.dismiss();
			// result is null after a "failure" reply or any exception. The body then keeps its
			// layout text, but subtitle and title are still set.
			if(result != null){
				viewDetail.setText(result[0]);
			}
			message_detail_sub.setText(sub);
			message_detail_title.setText(item);
			super.onPostExecute(result);
		}
	}
	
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
			//显示附件列表对话框
			LinearLayout linearLayoutMain = new LinearLayout(MessageDetailsActivity.this);
			linearLayoutMain.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			ListView listView = new ListView(MessageDetailsActivity.this);
			listView.setFadingEdgeLength(0);
			
			// The from and to arrays pair by index: name goes to the main text, id to the id view
			// and type to the file-type view. The click listener reads these values back from the
			// same views.
			SimpleAdapter adapter = new SimpleAdapter(
				MessageDetailsActivity.this,
				attachmentList,
				R.layout.list_item_files_attachment_list_layout,
				new String[]{"name","id","type"},  
				new int[]{R.id.textViewMainListItem,R.id.textViewListItemId,R.id.textViewListItemFileType});
			listView.setAdapter(adapter);
			linearLayoutMain.addView(listView);
			AlertDialog dialog = new AlertDialog.Builder(MessageDetailsActivity.this).setTitle("附件列表")
			.setView(linearLayoutMain).setNegativeButton("关闭", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
				}).create();
			dialog.show();
			// The listener is attached after the dialog is shown, but it is the same ListView
			// instance, so taps still reach it.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
				@Override 
				public void onItemClick(AdapterView<?> adv, View view, int position, long ids) { 
					TextView tvName = (TextView)view.findViewById(R.id.textViewMainListItem);
					String name = (String)tvName.getText();
					TextView tvId = (TextView)view.findViewById(R.id.textViewListItemId);
					String id = (String)tvId.getText();
					TextView view1 = (TextView)view.findViewById(R.id.textViewListItemFileType);
					String type = (String)view1.getText();
					Intent intent = new Intent();
					intent.putExtra("id",id);
					intent.putExtra("name",name);
					intent.putExtra("type",type);
					intent.setClass(MessageDetailsActivity.this,FileAttachmentViewActivity.class);
					MessageDetailsActivity.this.startActivity(intent);
				} 
			});
			//取消进度对话框
			alert.dismiss();
			super.onPostExecute(result);
		}
	}
}
