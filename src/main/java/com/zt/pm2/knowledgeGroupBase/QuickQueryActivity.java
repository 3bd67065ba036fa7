/*
 * Lists knowledge-base documents fetched page by page from the server, with menu actions that
 * filter the list by type or by a title keyword and reload it from the first page. Each `loadData`
 * response is appended to `listData`, which is the same list the inner adapter reads, so changes
 * show up after `notifyDataSetChanged`. The filters `type` and `title` are plain fields read when
 * Volley builds each request body. Tapping a row starts a background task that downloads the
 * attachment and opens it in an external viewer, and also posts a click count to the server.
 * `downloadAttachment` and the task share `attachmentIntent` and `openDocSussces` under a lock on
 * the activity.
 */
package com.zt.pm2.knowledgeGroupBase;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.OnPullToRefreshListener;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.helper.OfficeDocumentOpen;
import com.zt.update.WpsInstall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickQueryActivity extends PullToRefreshListActivity {
	
	/**
	 * The adapter is given this same instance, so a reload must clear it before `loadData` or the
	 * new page is appended after the old rows.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private ListAdapter mAdapter;
	private HkDialogLoading alert;
	private RequestQueue mRequestQueue;
	
	/**
	 * Sent as `typeFlag`, and `title` is sent as `name`; both stay empty strings when no filter is
	 * chosen.
	 */
	private  String type = "";
	private  String title = "";
	// Type names shown in the filter sheet and their typeFlag values, matched by index
	private String[] typeArrname ={"开工必学","标准化","推荐做法","经验教训","作业指导","深化设计","集流井"};
	/**
	 * Must keep the same length and order as `typeArrname`: picking the second name, "标准化", sends
	 * `typeFlag` "9".
	 */
	private String[] typeArrval ={"8","9","1","4","5","6","2"};
	 
	/**
	 * The adapter is attached before the first `loadData` so the first response lands in a bound
	 * list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_knowledgebase_classifyquery_projectlist);
		listview = getListView();
		listview.setOnScrollListener(this);
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		mAdapter = new ListAdapter(listData, this);
		setListAdapter(mAdapter);
		loadData();
		this.setOnPullToRefreshListener(new OnPullToRefreshListener() {				
			
			// The `start` and `limit` arguments are ignored; `loadData` reads `getStart()` and
			// `getLimit()` itself and appends without clearing `listData`.
			@Override
			public void onRefresh(int start, int limit) {
				loadData();
			}
		});	
	}

	/**
	 * The data-update item is hidden here; a failure in `setMenuIconVisible` is only printed, so
	 * the menu still inflates.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.quickquery_more_menu, menu);
		menu.findItem(R.id.menu_dataupdate).setVisible(false);
		CommonFunction cf = new CommonFunction();
		try {
			cf.setMenuIconVisible(menu, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSelected = true;
		switch (item.getItemId()) {
		// Clears both filters and the list and resets the start to 0, so the reload shows the
		// unfiltered first page instead of appending.
		case R.id.menu_news_refresh:
			listData.clear();
			type = "";
			title="";
			setStart(0);
			loadData();
			break;
		case R.id.menu_typekey:
			// The type filter stays as it was until an item is picked, which reloads the list; any
			// title filter stays in force.
			ActionSheetDialog dlogBtn = new ActionSheetDialog(this);
			dlogBtn.builder().setCancelable(false).setCanceledOnTouchOutside(false);		
			// Adds one sheet item per non-empty name; every item shares the same listener, which
			// maps the 1-based `which` back to an index, e.g. `which` 3 gives index 2 and
			// `typeFlag` "1".
			for(String str:typeArrname){
				  if(str!=null&&!"".equals(str))
					  dlogBtn.addSheetItem(""+str, ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
							
							@Override
							public void onClick(int which) {
								  // sheet items are numbered from 1
								  int num = which-1;
								  if(which<=typeArrval.length){
									  type = typeArrval[num];
									  listData.clear();
									  setStart(0);
									  loadData(); 
								  }
							}
					    });	
						
			}
			dlogBtn.show();					
			break;
		case R.id.menu_titlekey:
			// The title filter is cleared on opening and restored on cancel. Empty input leaves
			// it cleared without reloading.
			final String prevTitle = title;
			title = "";
			
			final AlertDialog dlogEdit = new AlertDialog(this);
			dlogEdit.builder().setTitle("搜索").setMsg("请输入关键字：")
				.setEdittext(true).setPositiveButton("确认", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String val = dlogEdit.getEditTextValue();
						if(val!=null&&!"".equals(val)){	
							title = val;
							listData.clear();
							setStart(0);
							loadData();  		  								
					  }	
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						title = prevTitle;
					}
				}).show();		
			break;
		// Confirming calls `updateTotalData`; cancelling does nothing.
		case R.id.menu_dataupdate:
			final AlertDialog dlogUpdate = new AlertDialog(this);			
			dlogUpdate.builder().setTitle("数据更新").setMsg("您确定要更新吗？").setPositiveButton("确认", new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					updateTotalData();
				}}).setNegativeButton("取消", new View.OnClickListener() {									
					@Override
					public void onClick(View v) {	 			 			
							}								
			}).show();
			break;
		 default:
			isSelected = super.onOptionsItemSelected(item);
	        break;
		}
		return isSelected;
	}
	
	/**
	 * Cancels queued requests whose tag is this activity, so their callbacks do not run once the
	 * screen has stopped.
	 */
	@Override
	public void onStop(){
		super.onStop();
		mRequestQueue.cancelAll(this);
	}
	
	/**
	 * Posts with no parameters and no overridden headers. A `success` value of "1" gives the
	 * success toast, and any other value gives the error toast. A missing key becomes the string
	 * "null" through concatenation and also counts as an error. The loading dialog is dismissed on
	 * both the response path and the error path.
	 */
	void updateTotalData() {
		alert.show();
		
		BaseStringRequest jor = new BaseStringRequest(
				Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getTotalData",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String obj) {
						Map<String, Object> map =Util.getMapForJson(obj);
						String mark = ""+map.get("success");
						if("1".equals(mark)){
							Toast toast = Toast.makeText(getApplicationContext(), "数据更新成功！请刷新查看", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}else
						{
							Toast toast = Toast.makeText(getApplicationContext(), "网络出错或无此项操作权限", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}

						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(),
								"网络出错", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				return map;
			}
		};
		mRequestQueue.add(jor);	
		
	}
	
	

	/**
	 * Requests one page using the current start, limit and filters, and appends the parsed rows.
	 * Callers that want a fresh list must call `listData.clear()` and `setStart(0)` first, as the
	 * menu handlers do. The session cookie is sent so the server can tie the request to the login.
	 */
	void loadData() {
		alert.show();
		BaseStringRequest jor = new BaseStringRequest(Method.POST,
				LoginData.getServerName()+"/padPm.do?method=getTotalInfo",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String obj) {
						List<Map<String, Object>> temp = Util.jsonToList(obj);
						listData.addAll(temp);
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(),
								"获取数据失败", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this when the request is sent, so the values in force at that
				// moment are the ones posted.
				Map<String, String> map = new HashMap<String, String>();
				map.put("start", getStart()+"");
				map.put("limit", getLimit()+"");
				map.put("typeFlag", type);
				map.put("name", title);
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId());
				return headers;
			}
		};

		mRequestQueue.add(jor);
	}
	
	/**
	 * Reports that a document was opened. `modelFlg` is "8" only for document type 8, and empty
	 * otherwise. A non-"1" result or a network error shows the same toast.
	 */
	private void clickCountKnowledge(String id,String modelFlg){
		alert.show();
		BaseStringRequest jor = new BaseStringRequest(Method.POST,
				LoginData.getServerName()+"/padPm.do?method=clickCountKnowledge",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String obj) {
						Map<String, Object> map =Util.getMapForJson(obj);
						String mark = ""+map.get("success");
						if(!"1".equals(mark))
						{
							Toast toast = Toast.makeText(getApplicationContext(), "网络错误！", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(),
								"网络错误！", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("modelFlg",modelFlg);
				return map;
			}
		};

		mRequestQueue.add(jor);
	}
	
	/**
	 * A missing `documentUpUrl` becomes "" and gives the empty-attachment toast. A missing
	 * `documentType` becomes the string "null", which matches no attachment folder.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);	
		Map<String, Object> item = listData.get(position);
		String value = item.get("documentUpUrl") == null ? "" : ""+item.get("documentUpUrl");
		String documentType = ""+item.get("documentType");
	
		
		if(value!=null&&!"".equals(value)){	
			// The download task and the click-count request run independently, so the count is
			// posted whether or not the document opens.
			ViewAttachmentAsyncTask attachmentAsyncTask = new ViewAttachmentAsyncTask();
			attachmentAsyncTask.execute(value,documentType);
			// The shared flag is reset inside each task, under a lock, because the task's result
			// is this field, and a stale true from an earlier document would open the wrong intent.
			if("8".equals(documentType)){
				clickCountKnowledge(""+item.get("id"),"8");
			}else
				clickCountKnowledge(""+item.get("id"),"");
			
			
		}else{			
			Toast toast = Toast.makeText(getApplicationContext(), "附件为空！", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	
	/**
	 * Takes the attachment path and document type. The result has three states: null when an
	 * exception was thrown, true when a viewer intent is ready, and false when no app can handle
	 * the file.
	 */
	class ViewAttachmentAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private Intent taskIntent = null;

		@Override
		protected Boolean doInBackground(String... params) {
			String value = params[0];
			String modalType = params[1];
			// Returning from inside the block releases the lock, so a second task cannot reset the
			// flag while this one is still reading it.
			synchronized (QuickQueryActivity.this) {
				openDocSussces = false;
				try {
					// Runs on the background thread, because `downloadAttachment` fetches the file
					// over the network.
					downloadAttachment(value,modalType);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				taskIntent = attachmentIntent;
				// The result is read from the shared flag under the lock; an exception caught
				// above returns null so the user is told the download failed.
				return openDocSussces;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result == null) {
				Toast.makeText(QuickQueryActivity.this,
						"附件下载失败！", Toast.LENGTH_LONG).show();
			} else if (result) {
				// taskIntent was copied on the background thread from the intent that
				// downloadAttachment built before the flag was set.
				startActivity(taskIntent);
			} else {
				Toast.makeText(QuickQueryActivity.this,
						"无法打开该文档，可能是智能设备不支持，或未安装相关工具，请安装WPS等APP.",
						Toast.LENGTH_LONG).show();
				// Called after the toast only when no installed app could handle the document's
				// intent.
				WpsInstall installWps = new WpsInstall(QuickQueryActivity.this);
				installWps.installWpsApp();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Written by `downloadAttachment` and read by the task, both inside the task's lock on the
	 * activity; `openDocSussces` stays false unless a handling app was found.
	 */
	Intent attachmentIntent = null;
	Boolean openDocSussces = false;

	/**
	 * Builds a viewer intent from the server name, file name and type. The file is downloaded only
	 * when some app can handle that intent, and the server folder depends on `documentType`. For
	 * example, type "4" with "plan.docx" fetches "/attachment/LessonsLearned/plan.docx", the one
	 * folder outside KnowledgeBase. The success flag is set only on that path, so the task falls
	 * back to the install prompt when no viewer exists.
	 */
	void downloadAttachment(String value,String documentType) throws Exception {
		String fileName = "";
		String fileType = "";
		// `onListItemClick` only calls this with a non-empty value.
		if (!"".equals(value)) {
			// The split is on the last literal dot: "plan.docx" gives name "plan" and type "docx". A
			// value with no dot throws on str[1], and the task reports that as a download failure.
			String[] str = value.split("\\.(?=[^.]*$)");
			if (str != null && str.length > 0) {
				fileName = str[0];
				fileType = str[1];
			}
		}
		attachmentIntent = OfficeDocumentOpen.getFileIntent(
				LoginData.getServerName(), fileName, fileType);
		
		// If no app can handle the intent, nothing is downloaded and the flag keeps the false
		// value the task set.
		if (attachmentIntent != null
				&& OfficeDocumentOpen.isIntentAvailable(
						QuickQueryActivity.this, attachmentIntent)) {
			
			// each document type is stored in its own attachment folder
			if("1".equals(documentType)){
			  OfficeDocumentOpen
				.downloadFile(LoginData.getServerName()+"/attachment/KnowledgeBase/EngineerRecommend/"+ fileName + "." + fileType);
			}
			else if ("2".equals(documentType)) {
				 OfficeDocumentOpen.downloadFile(LoginData.getServerName()+
						"/attachment/KnowledgeBase/SampleAudit/" + fileName
								+ "." + fileType);
			}else if ("3".equals(documentType)) {
				 OfficeDocumentOpen.downloadFile(LoginData.getServerName()+
						"/attachment/KnowledgeBase/ProfessionWater/" + fileName
								+ "." + fileType);
			}else if ("4".equals(documentType)) {
				 OfficeDocumentOpen.downloadFile(LoginData.getServerName()+
						"/attachment/LessonsLearned/" + fileName
								+ "." + fileType);
			}else if ("5".equals(documentType)) {
				 OfficeDocumentOpen.downloadFile(LoginData.getServerName()+
						"/attachment/KnowledgeBase/OperateInstruction/" + fileName
								+ "." + fileType);
			}else if ("6".equals(documentType)) {
				 OfficeDocumentOpen.downloadFile(LoginData.getServerName()+
						"/attachment/KnowledgeBase/DepthDesign/" + fileName
								+ "." + fileType);
			}else if ("7".equals(documentType)) {
				 OfficeDocumentOpen.downloadFile(LoginData.getServerName()+
						"/attachment/KnowledgeBase/WithConstruction/" + fileName
								+ "." + fileType);
			}else if ("8".equals(documentType)) {
				 OfficeDocumentOpen.downloadFile(LoginData.getServerName()+
						"/attachment/KnowledgeBase/Standard/" + fileName
								+ "." + fileType);
			}
			else if ("9".equals(documentType)) {
				 OfficeDocumentOpen.downloadFile(LoginData.getServerName()+
						"/attachment/KnowledgeBase/GroupStandard/" + fileName
								+ "." + fileType);
			}
			
			openDocSussces = true;
		}

	}
	/**
	 * Holds a reference to the activity's `listData` rather than a copy, and uses the row position
	 * as the item id.
	 */
	private class ListAdapter extends BaseAdapter {
		private Context mContext;
		private List data;

		public ListAdapter(List data, Context context) {
			super();
			this.data = data;
			this.mContext = context;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Reuses recycled rows through the `ViewHolder` in the view's tag. The main line is
		 * numbered from 1, so position 0 named "A" shows "1、A". The second line renders an HTML
		 * bold "类别" label followed by `documentName`, and the note view is hidden on every row.
		 * Missing map values print as "null" through string concatenation.
		 */
		public View getView(int position, View view, ViewGroup arg2) {

			Map item = (Map) data.get(position);
			ViewHolder viewHolder;
			if (view == null) {
				view = View
						.inflate(
								mContext,
								R.layout.pm2_knowledgebase_classifyquery_projectlist_item,
								null);

				viewHolder = new ViewHolder();
				viewHolder.textViewMainListItem = (TextView) view
						.findViewById(R.id.textViewMainListItem);
				viewHolder.textViewSubListItem = (TextView) view
						.findViewById(R.id.textViewSubListItem);
				viewHolder.textViewNoteItem = (TextView) view
						.findViewById(R.id.textViewNoteItem);

			
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
		
			viewHolder.textViewMainListItem.setText((position+1)+ "、" + item.get("name"));
           String str = " 　<B>类别</B>:"+item.get("documentName")+"<br>";
			viewHolder.textViewSubListItem.setText(Html.fromHtml(str));
		
			viewHolder.textViewNoteItem.setVisibility(View.GONE);
			return view;
		}

		/**
		 * Caches the three `TextView`s so `findViewById` runs only when a row is first inflated.
		 */
		private class ViewHolder {
			TextView textViewMainListItem;
			TextView textViewSubListItem;
			TextView textViewNoteItem;
		
		}
	}

}
