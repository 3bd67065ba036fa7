/*
 * Loads a grouped list of team performance entries from the server and shows it as a list of group
 * header rows and clickable child rows. loadData posts one Volley request and flattens each group
 * into mList as a header map followed by its child maps. MyAdapter reads mList directly and picks
 * one of two row layouts per row. Clicking a child row clears openDocSussces and runs
 * ViewAttachmentAsyncTask, which calls downloadAttachment off the main thread. onPostExecute then
 * opens the file, shows a download-failure toast, or prompts for a WPS install. The loading dialog
 * alert is shown before each network step and dismissed in its callbacks.
 */
package com.zt.pm2.infonotice;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.helper.OfficeDocumentOpen;
import com.zt.update.WpsInstall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamPerformanceActivity extends BaseListActivity{

	/**
	 * Flat row list shared by loadData and MyAdapter: a map with a "group" key is a header, any
	 * other map carries "title", "subTitle" and "filename".
	 */
	List mList = new ArrayList();
	LayoutInflater mlLayoutInflater;
	MyAdapter myAdapter;
	HkDialogLoading alert;
	/**
	 * Set to true by downloadAttachment only after the download call returns, and cleared in
	 * onListItemClick before each task, so the task's result reflects only the current click.
	 */
	boolean openDocSussces;
	/**
	 * Built by downloadAttachment on the background thread and read by onPostExecute to open the
	 * downloaded file.
	 */
	Intent attachmentIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("劳务班组履约评价");
		alert = new HkDialogLoading(this);
		
		mlLayoutInflater = LayoutInflater.from(this);
		myAdapter = new MyAdapter();
		setListAdapter(myAdapter);
		
		loadData();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// This policy only logs network use on the current thread; the download itself runs later
		// inside the AsyncTask.
		StrictMode
		.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork()
				.penaltyLog().build());
		// isEnabled returns false for header rows, so clicks only arrive for child rows, and those
		// rows are the ones that hold "filename".
		Map m = (Map) mList.get(position);
		String fileName = m.get("filename")+"";
		alert.show();
		openDocSussces = false;
		ViewAttachmentAsyncTask attachmentAsyncTask = new ViewAttachmentAsyncTask();
		attachmentAsyncTask.execute(fileName);
	}


	/**
	 * Expects a JSON array of groups, each with "sub" and a "children" array. A group with two
	 * children yields three rows: the header, then both children. Rows are appended to mList
	 * without clearing it first.
	 */
	void loadData(){
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName()+"/padPm.do?method=getTeamPerformance",new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				try {
					JSONArray jarray = new JSONArray(response);
					for(int i=0;i<jarray.length();i++){
						Map map = new HashMap();
						JSONObject jobj = jarray.getJSONObject(i);
						map.put("group", jobj.getString("sub"));
						// The header is added before its children, so in the flat list it sits
						// directly above them.
						mList.add(map);
						
						JSONArray cArray = jobj.getJSONArray("children");
						for(int j=0;j<cArray.length();j++){
							Map cMap = new HashMap();
							JSONObject cObj = cArray.getJSONObject(j);
							cMap.put("title", cObj.getString("content"));
							// Example: a child with sub "A" and team "3" gets a subtitle holding
							// "A" and "3" after their labels.
							cMap.put("subTitle", "分项:"+cObj.getString("sub")+"   班组数:"+cObj.getString("team"));
							cMap.put("filename", cObj.getString("filename"));
							mList.add(cMap);
						}
					}
					myAdapter.notifyDataSetChanged();
					alert.dismiss();
				} catch (JSONException e) {
					// A malformed element stops parsing, but the rows added before it are still
					// shown by the refresh below.
					e.printStackTrace();
					myAdapter.notifyDataSetChanged();
					alert.dismiss();
				}
			}
			
		},new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the list keeps its current rows, and only the dialog is
				// closed.
				alert.dismiss();
			}
		});
		
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
	
	
	/**
	 * Type 0 is a header and type 1 is a child row. Because getViewTypeCount reports 2, ListView
	 * only passes back a convertView of the same type, so the tag cast in each branch matches the
	 * holder it finds.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map m = (Map) getItem(position);
			int type = getItemViewType(position);
			switch(type){
			case 0:// group header
				ViewHolderTitle mHolderTitle;
				if(convertView==null){
					convertView = mlLayoutInflater.inflate(R.layout.header_pm2_floor,null);
					mHolderTitle = new ViewHolderTitle();
					mHolderTitle.title = (TextView) convertView.findViewById(R.id.title);
					
					convertView.setTag(mHolderTitle);
				}else{
					mHolderTitle = (ViewHolderTitle) convertView.getTag();
				}
				mHolderTitle.title.setText(m.get("group")+"");
				break;
			case 1:// item
				ViewHolder mHolder;
				if(convertView==null){
					convertView = mlLayoutInflater.inflate(R.layout.item_pm2_measure_item,null);
					mHolder = new ViewHolder();
					mHolder.title = (TextView) convertView.findViewById(R.id.title);
					mHolder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
					
					convertView.setTag(mHolder);
				}else{
					mHolder = (ViewHolder) convertView.getTag();
				}
				mHolder.title.setText(m.get("title")+"");
				mHolder.subTitle.setText(m.get("subTitle")+"");
				break;
			}
			return convertView;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position)!=0;
		}
		
		@Override
		public int getItemViewType(int position) {
			Map m = (Map) getItem(position);
			// The type depends only on whether the "group" key is present, and isEnabled uses the
			// same test.
			return m.get("group")!=null?0:1;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
	}
	class ViewHolderTitle{
		TextView title;
	}
	class ViewHolder{
		TextView title,subTitle;
	}
	
	/**
	 * Runs on the background thread. It builds a pdf intent, and only if some app can handle it
	 * does it download the file from the TeamPerformance files path and set the flag. A null
	 * intent closes the dialog here and leaves the flag false.
	 */
	void downloadAttachment(String fileName) throws Exception {
		attachmentIntent = OfficeDocumentOpen.getFileIntent1(
				LoginData.getServerName(),fileName, "pdf");
		if (attachmentIntent != null) {
			if (OfficeDocumentOpen.isIntentAvailable(this, attachmentIntent)) {
				OfficeDocumentOpen.downloadFile(
						LoginData.getServerName()+"/ZTPM2/TeamPerformance/files/"+fileName);
				openDocSussces = true;
			}
		}else{
			alert.dismiss();
		}
	}

	// ****************************异步加载附件************************************************//
	class ViewAttachmentAsyncTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			String fileName = params[0];
			try {
				downloadAttachment(fileName);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// Exceptions return null and are reported as a download failure. Otherwise an unset
			// flag returns false and leads to the install prompt.
			return openDocSussces;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is closed first, whichever of the three outcomes follows.
			alert.dismiss();
			if (result == null) {
				Toast.makeText(
						TeamPerformanceActivity.this,
						"附件下载失败，请检查网络后重试.", Toast.LENGTH_LONG)
						.show();
			} else if (result) {
				// This is the intent that downloadAttachment stored for this click.
				startActivity(attachmentIntent);
			} else {
				Toast.makeText(
						TeamPerformanceActivity.this,
						"无法打开该文档，可能是智能设备不支持，或未安装相关工具，请安装WPS等APP.", Toast.LENGTH_LONG)
						.show();

				WpsInstall installWps = new WpsInstall(
						TeamPerformanceActivity.this);
				installWps.installWpsApp();
			}
			super.onPostExecute(result);
		}
	}

	
}
