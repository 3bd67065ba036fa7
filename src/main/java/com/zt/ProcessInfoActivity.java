package com.zt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.readystatesoftware.viewbadger.BadgeView;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.VolleySingleton;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.TodoTask;
import com.zt.helper.OfficeDocumentOpen;
import com.zt.update.WpsInstall;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessInfoActivity extends BaseActivity {
	private ExpandableListView expandableListView;
	private ProcessExpandableAdapter processExpandableAdapter;
	private HkDialogLoading alert;
	/**
	 * Backing list for the adapter's groups; the adapter keeps this same reference, so clearing or
	 * appending here changes what is shown once notifyDataSetChanged runs.
	 */
	private List<TodoTask> todoList = new ArrayList<TodoTask>();
	private List processListTmp = new ArrayList(); 
	private int lastGroupPosition=0;//前一次点开的grouppisition
	/**
	 * Group last clicked; expanded by LoadSecondProcessAsyncTask and collapsed by resetData.
	 */
	private int currentGroupPosition;
	private List newlist = null;  
	private List<String> data = new ArrayList<String>(); 
	/**
	 * Attachment-list dialog kept in a field so ViewAttachmentAsyncTask can cancel it when a file
	 * cannot be opened.
	 */
	AlertDialog dialog;
	private String imgSrc;
	protected String formId;
	/**
	 * These three values, with formId, describe the selected process; they are copied from the
	 * clicked group and read by the child-click tasks.
	 */
	private String processInstanceId = "";
	private String taskId = "";
	private String processInstaceTitle = "";
	/**
	 * Child labels shared by every group; the adapter reads it for each group's children, and
	 * getData fills it.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Rows are maps with keys id, name and type for the attachment SimpleAdapter; cleared before
	 * each load because loadAttachmentList only appends.
	 */
	private List attachmentList = new ArrayList();
	private List suggestList = new ArrayList();
	private String suggestion;
	/**
	 * Attachment count text shown as a badge on child 1; set by getAttachTotal before the group
	 * expands.
	 */
	private String totalAttach;
	private String success = "";
	Intent attachmentIntent = null;
	/**
	 * Set true by downloadAttachment only when the file was downloaded and some app can open it;
	 * reset to false before each attempt.
	 */
	Boolean openDocSussces = false;
	/**
	 * Updated in onScroll as first visible position plus visible count, and compared with the row
	 * count in onScrollStateChanged.
	 */
	public int visibleLastIndex;
	public int visibleItemCount;
	/**
	 * Paging offset and page size sent to the server; start grows by limit for each further page.
	 */
	public int start = 0;
	public int limit = 12;
	private Button reciveBtn;
	private Button sendBtn;	
	
	private int messageType = 0;   //0是待办，1是已办
	/**
	 * Server method name used by loadProcessList; resetData switches it together with messageType.
	 */
	private String method ="getTodoProcessInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.process_activity);
		// The loading dialog stays up until the first page arrives or the login request fails.
		alert = new HkDialogLoading(this);
		alert.show();
		reciveBtn = (Button) findViewById(R.id.message_recive_btn);
		sendBtn = (Button) findViewById(R.id.message_send_btn);
		
		processExpandableAdapter = new ProcessExpandableAdapter(this,todoList);
		//实例化ExpandableList对象
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListViewProcess);
		//将ExpandableListView对象与相对应的ExpandableListAdapter对象关联起来
		expandableListView.setAdapter(processExpandableAdapter);
		
		//获取登录用户的sessionid
		BaseStringRequest sre = new BaseStringRequest(Request.Method.POST, (LoginData.getServerName()+"/orghr.do?method=userLoginForAPP&userId="+LoginData.getUserId()), 
			new Response.Listener<String>(){
				@Override
				public void onResponse(String response) {
					// Parse errors are only printed: if the body is not JSON or lacks sessionId,
					// sessionId stays empty and the stored session id is kept. The list is
					// requested only after this response, so the first page uses the new session.
					JSONObject jsonObj = new JSONObject();
					String sessionId = "";
					try {
						jsonObj = new JSONObject(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						sessionId = jsonObj.getString("sessionId");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (!"".equals(sessionId)) {
						LoginData.setLoginSessionId(sessionId);
					}
					// The first page is requested whether or not a new session id was found.
					LoadProcessAsyncTask ldt = new LoadProcessAsyncTask();
					ldt.execute("");
				}          	
		   },
		   new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On a network error no list is loaded; only the spinner is closed and a toast
					// shown.
					alert.dismiss();
					Toast.makeText(ProcessInfoActivity.this, "登录失败，请检查网络", Toast.LENGTH_LONG).show();
				}
		   });
		Context context=getApplicationContext(); 
		VolleySingleton.getInstance(context).addToRequestQueue(sre);

		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent ,
					View v, int groupPosition,long id) {
				// Copy the clicked process's identifiers so the child actions act on this group.
				currentGroupPosition=groupPosition;
				processInstanceId = todoList.get(groupPosition).getProcessInstanceId();
				processInstaceTitle = todoList.get(groupPosition).getProcessInstaceTitle();
				taskId = todoList.get(groupPosition).getTaskId();
				formId = todoList.get(groupPosition).getFormId();
				alert.show();
				alert.dismiss();
				// An open group just collapses; a closed one is expanded only in
				// LoadSecondProcessAsyncTask.onPostExecute, after its attachment count is known.
				if (expandableListView.isGroupExpanded(groupPosition)) {
					expandableListView.collapseGroup(groupPosition);
				}else {
					alert.show();
					LoadSecondProcessAsyncTask lfdt = new LoadSecondProcessAsyncTask();
					lfdt.execute("");
				}
				// Returning true consumes the click, so the list does not toggle the group itself
				// and this code alone controls expansion.
				return true;
			}
		});
		
		//Set an item click listener for the ListView
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					final int groupPosition, final int childPosition, long id) {
				// Positions match the labels from getData: 0 basic info, 1 attachments, 2 earlier
				// suggestions, 3 my approval, which exists only in to-do mode.
				switch (childPosition) {
				case 0:
					alert.show();
					LoadProcessBasicInfoAsyncTask lpbiat = new LoadProcessBasicInfoAsyncTask();
					lpbiat.execute("");
					break;
				case 1:
					// Cleared first because loadAttachmentList appends, so rows from the previous
					// process would otherwise remain.
					attachmentList.clear();
					alert.show();
					LoadAttachmentListAsyncTask laiat = new LoadAttachmentListAsyncTask();
					laiat.execute("");
					break;
				case 2:
					suggestList.clear();
					alert.show();
					LoadSuggestInfoAsyncTask lsiat = new LoadSuggestInfoAsyncTask();
					lsiat.execute(""); 
					break;
				case 3:
					// Passes only processInstanceId and taskId of the selected group to the detail
					// screen.
					Intent intent= new Intent();
					intent.putExtra("processInstanceId",processInstanceId);
					intent.putExtra("taskId",taskId);
					intent.setClass(ProcessInfoActivity.this,ProcessDetailActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
				return true;
			}
		});

		expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int vvisibleItemCount, int totalItemCount) {
				// Example: first visible 5 with 8 rows visible gives visibleLastIndex 13.
				visibleItemCount = vvisibleItemCount;
				visibleLastIndex = visibleItemCount + firstVisibleItem;   
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Count of flattened rows, groups plus children of expanded groups, which is what
				// visibleLastIndex is measured against.
				int lastIndex = expandableListView.getAdapter().getCount();
				// When scrolling stops with the last row visible, the next page is requested.
				// Example: 12 collapsed groups, start 0: visibleLastIndex 12 equals lastIndex 12
				// and 0 < 12, so start becomes 12 and rows 12 to 23 are asked for.
				if(scrollState==SCROLL_STATE_IDLE && visibleLastIndex==lastIndex 
						&& start<lastIndex){
					start = start + limit;
					alert.show();
					LoadProcessAsyncTask ldt = new LoadProcessAsyncTask();
					ldt.execute("");
				}
			}
		});
		
		reciveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {				
				// Tapping the tab already selected does nothing; only a real switch reloads.
				if (messageType == 1) {
					messageType = 0;
					resetData(reciveBtn, sendBtn);
				}
			}
		});
		
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (messageType == 0) {
					messageType = 1;
					resetData(sendBtn, reciveBtn);
				}
			}
		});
	}
	
	/**
	 * Callers set messageType first. This collapses the open group, swaps the button styles,
	 * empties both lists, resets paging to the first page, picks the server method for the mode
	 * and starts a reload.
	 */
	public void resetData(Button select, Button unselect){
		expandableListView.collapseGroup(currentGroupPosition);
		unselect.setBackgroundResource(R.drawable.x_button_normal);
		unselect.setTextColor(Color.parseColor("#33B5E5"));
		select.setBackgroundResource(R.drawable.x_button_select);
		select.setTextColor(Color.parseColor("#FFFFFF"));
		// The list view sees the emptied list only at the next notifyDataSetChanged, in the
		// reload's onPostExecute.
		todoList.clear();
		processListTmp.clear();
		start = 0;
		limit = 12;
		if(messageType==0){
			method = "getTodoProcessInfo";
		}else{
			method = "getFinishedProcess";
		}
		LoadProcessAsyncTask ldt = new LoadProcessAsyncTask();
		ldt.execute("");
		alert.show();		
	}
	
	 /**
	  * Appends to the shared list and returns that same object; the caller clears it first so
	  * labels are not duplicated. Three labels are always added, a fourth only when messageType is
	  * 0.
	  */
	 private List<String> getData() {  
	       // 传入制定的一组数据 
		 	list.add("【1】流程基本信息");
		 	list.add("【2】流程附件列表     ");
		 	list.add("【3】前述意见汇总");

		 	if(messageType==0){
		 		list.add("【4】我的审批意见");
		 	}
		 	
	        return list;  
	     }
	 class ProcessExpandableAdapter extends BaseExpandableListAdapter {
			
			private List<TodoTask> processList;
			
			public ProcessExpandableAdapter(Context context,List processList)
			{
				this.processList = processList;
				mContext = context;
			}

			private Context mContext;
			
			@Override
			public Object getChild(int groupPosition, int childPosition) {
				// groupPosition is ignored because all groups share one set of labels.
				return list.get(childPosition);
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			@Override
			public View getChildView(int groupPosition, final int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				View view = View.inflate(mContext, R.layout.list_item_sub_layout, null);
				TextView tvProcessName = (TextView) view.findViewById(R.id.textViewMainListItem);
				tvProcessName.setPadding(15, 0, 0, 0);
				tvProcessName.setText(list.get(childPosition));
				// Child 3 is shown in red, and child 1 gets a red badge showing totalAttach.
				if(childPosition == 3){
					tvProcessName.setTextColor(Color.RED);
				}else if(childPosition == 1){
					BadgeView badge = new BadgeView(ProcessInfoActivity.this,tvProcessName);
					badge.setText(totalAttach);
					badge.setTextColor(Color.WHITE);
					badge.setBadgeBackgroundColor(Color.RED);
					badge.setTextSize(12);
					badge.show();
				}
				tvProcessName.setTextSize(18);
				// valueOf("END") yields TruncateAt.END, so long labels end with an ellipsis.
				tvProcessName.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				
				return view;
			}
			@Override
			public int getChildrenCount(int groupPosition) {
				// Same count for every group: 3 or 4 after getData has run, 0 before any group was
				// first expanded.
				return list.size();
			}

			@Override
			public Object getGroup(int groupPosition) {
				return processList.get(groupPosition);
			}

			@Override
			public int getGroupCount() {
				return processList.size();
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				View view = View.inflate(mContext, R.layout.list_item_layout, null);
				TextView tv = (TextView) view.findViewById(R.id.textViewMainListItem);
				TextView tvid = (TextView) view.findViewById(R.id.textViewListItemId);
				TextView  textViewSubListItem= (TextView) view.findViewById(R.id.textViewSubListItem);
				ImageView imageView = (ImageView) view.findViewById(R.id.imageviewRightEnd);

				TodoTask process = processList.get(groupPosition);
				// Numbering is 1-based: position 0 shows "1. " followed by the title.
				tv.setText(Integer.toString(groupPosition+1) + ". " + process.getProcessInstaceTitle());
				tv.setTextColor(Color.BLACK);
				tv.getPaint().setFakeBoldText(true); 
				tv.setTextSize(20);
				// The hidden id view holds the formId of the process.
				tvid.setText(process.getFormId());
				textViewSubListItem.setText("流程发起人："+process.getStartMan());
				if(isExpanded)
				{
					//当前展开的二级菜单列表将箭头换成朝下的
					imageView.setImageResource(R.drawable.open_detail_btn_down_normal);
				}
				else
				{
					//收起的二级菜单列表将箭头换成朝右的
					imageView.setImageResource(R.drawable.open_detail_btn_normal);
				}
				return view;
			}

			@Override
			public boolean hasStableIds() {
				// Ids are plain positions, which change when the list is cleared or reloaded.
				return false;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}
		}
	 /**
	  * Fetches one page in the background and merges it into the displayed list on the UI thread.
	  */
	 class LoadProcessAsyncTask extends AsyncTask<String, Integer, String> {
			private boolean failed = false;
			@Override
			protected String doInBackground(String... arg) {
				try {
					loadProcessList();
				} catch (JSONException e) {
					// Only JSON errors mark failure; ParseException and IOException are printed
					// and leave failed false.
					failed = true;
					e.printStackTrace();
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				alert.dismiss();
				// A page that failed or brought no rows is asked for again by the next scroll.
				if ((failed || processListTmp.isEmpty()) && start >= limit) {
					// Example: start 24, limit 12 and the page fails or is empty: start returns to
					// 12, so the next idle scroll adds 12 again and asks for 24 once more. The
					// start >= limit check keeps the first page from going negative.
					start = start - limit;
					// Discards rows already added before a JSON error partway through the array.
					processListTmp.clear();
				}
				todoList.addAll(processListTmp);
				processExpandableAdapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}
	 
	 /**
	  * Fetches the attachment count for the selected formId, then rebuilds the child labels and
	  * expands the clicked group.
	  */
	 class LoadSecondProcessAsyncTask extends AsyncTask<String, Integer,List> {
			@Override
			protected List doInBackground(String... arg) {
				try {
					getAttachTotal(formId);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return newlist;
				
			}
			@Override
			protected void onPostExecute(List result) {
				alert.dismiss();
				// Cleared before getData, which appends, so labels are not added twice.
				list.clear();
				newlist = getData();
				// Notify before expanding so the new child count is used for the expanded group.
				processExpandableAdapter.notifyDataSetChanged();
				// Collapse the previously opened group so at most one group stays expanded.
				expandableListView.collapseGroup(lastGroupPosition);
				//设置要展开的二级扩展项
				expandableListView.expandGroup(currentGroupPosition, true);
				lastGroupPosition = currentGroupPosition;
				super.onPostExecute(result);
			}
		}
	 
	 /**
	  * Posts the selected formId; the reply is JSON carrying the form image in imgSrc.
	  */
	 class LoadProcessBasicInfoAsyncTask extends AsyncTask<String, Integer, String> {  
		 @Override  
		 protected String doInBackground(String... arg0) {   
			 CommonFunction pp = new CommonFunction();
			 Map<String, String> map = new HashMap<String, String>();
	 			map.put("processFormId", formId);
				// Kept when sendRequest throws, so onPostExecute treats it like a server "failure"
				// and shows nothing.
				String formListStr = "failure";
				try {
					formListStr = pp.sendRequest(LoginData.getServerName()+"/pad.do?method=getFormAttachShortcut", map, LoginData.getLoginSessionId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			 return formListStr;
		 }

		 @Override
		 protected void onPostExecute(String result) {  
			 alert.dismiss();
			 if (result.equals("failure")) {
				 
			 }else{
				 String imgSrc = getBasicImgSrc(result);
				 // No image field, or an unparseable reply, leaves nothing to show.
				 if (imgSrc == null) {
					 return;
				 }
				 // Keeps the text after the first comma, for "data:image/png;base64,ABC" that is
				 // "ABC"; with no comma indexOf gives -1, so the whole string is kept.
				 String imageDataBytes = imgSrc.substring(imgSrc.indexOf(",")+1);
				 descPhotoClick(imageDataBytes);
				 
				 super.onPostExecute(result); 
			 }  

		 } 
	 }
	 
	 class LoadAttachmentListAsyncTask extends AsyncTask<String, Integer, String> {  
		 @Override  
		 protected String doInBackground(String... arg0) {   
			 CommonFunction pp = new CommonFunction();
			 Map<String, String> map = new HashMap<String, String>();
			 	map.put("id", formId);
			 	// If the request throws, "" reaches loadAttachmentList, whose JSONArray parse then
			 	// throws and shows the load-failed toast.
			 	String fileAttachmentList = ""; 
				try {
					fileAttachmentList = pp.sendRequest(LoginData.getServerName()+"/pad.do?method=getProcessAttachmentListById", map, LoginData.getLoginSessionId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return fileAttachmentList;
		 }

		 @Override
		 protected void onPostExecute(String result) {  
			 alert.dismiss();
			 if (result.equals("failure")) {

			 }else{
				 LinearLayout linearLayoutMain = new LinearLayout(ProcessInfoActivity.this);
				 linearLayoutMain.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				 ListView listView = new ListView(ProcessInfoActivity.this);
				 listView.setFadingEdgeLength(0);
				 try {
					 // Fills attachmentList; on a JSON error a toast is shown and no dialog opens.
					 loadAttachmentList(result);
				 } catch (JSONException e) {
					 e.printStackTrace();
					 Toast.makeText(ProcessInfoActivity.this, "附件列表加载失败", Toast.LENGTH_LONG).show();
					 return;
				 }

				 // An empty result shows a plain message dialog; otherwise the rows are listed
				 // with a click handler.
				 if(attachmentList.size() == 0){
					 AlertDialog  dialog = new AlertDialog.Builder(ProcessInfoActivity.this)
					 .setTitle("提示")
					 .setView(linearLayoutMain)
					 .setMessage("该流程没有附件")
					 .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {
							 dialog.dismiss();
						 }
					 })
					 .create();
					 dialog.setCanceledOnTouchOutside(false);
					 dialog.show();
				 }else{
					 // Each map's name, id and type go to the row's three text views.
					 SimpleAdapter adapter = new SimpleAdapter(ProcessInfoActivity.this, attachmentList,  
							 R.layout.list_item_files_attachment_list_layout, 
							 new String[]{"name","id","type"},
							 new int[]{R.id.textViewMainListItem,R.id.textViewListItemId,R.id.textViewListItemFileType});
					 listView.setAdapter(adapter);
					 linearLayoutMain.addView(listView);
					 // Stored in the field, not a local, so ViewAttachmentAsyncTask can close it
					 // on failure.
					 dialog = new AlertDialog.Builder(ProcessInfoActivity.this)
					 .setTitle("附件列表")
					 .setView(linearLayoutMain)
					 .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {
							 dialog.dismiss();
						 }
					 })
					 .create();
					 dialog.setCanceledOnTouchOutside(false);
					 dialog.show();
					 //Set an item click listener for the ListView
					 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  		
						 @Override
						 public void onItemClick(AdapterView<?> adv, View view, int position,long ids) {
							 // The file id and type are read back from the clicked row's text
							 // views.
							 TextView tvName = (TextView)view.findViewById(R.id.textViewMainListItem);
							 String text = (String)tvName.getText();
							 TextView tvId = (TextView)view.findViewById(R.id.textViewListItemId);
							 String id = (String) tvId.getText();

							 TextView tvType = (TextView)view.findViewById(R.id.textViewListItemFileType);
							 String type = (String) tvType.getText();

							 // Network access on this thread is detected and only logged, never
							 // fatal.
							 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder() 
							 .detectNetwork()
							 .penaltyLog() 
							 .build(); 
							 StrictMode.setThreadPolicy(policy); 

							 alert.show();
							 // Reset so a previous success is not taken as this file's result.
							 openDocSussces = false;
							 ViewAttachmentAsyncTask viewAttAsynTask = new ViewAttachmentAsyncTask();
							 // Argument order id, type matches params[0] and params[1] in
							 // doInBackground.
							 viewAttAsynTask.execute(id,type);
						 }
					 });
				 }
				 super.onPostExecute(result); 
			 }  

		 } 
	 }

	 /**
	  * Posts the selected process instance id and title and shows the returned suggestion text in
	  * a dialog.
	  */
	 class LoadSuggestInfoAsyncTask extends AsyncTask<String, Integer, String> {  
		 @Override  
		 protected String doInBackground(String... arg0) {   
			 CommonFunction pp = new CommonFunction();
			 Map<String, String> map = new HashMap<String, String>();
			 map.put("processInstanceId", processInstanceId);
			 map.put("processInstaceTitle", processInstaceTitle);
			 String suggestList = "";
			 try {
				 suggestList = pp.sendRequest(LoginData.getServerName()+"/pad.do?method=getFormDataByProcessInstanceId", map, LoginData.getLoginSessionId());
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 return suggestList;
		 }  

		 @Override
		 protected void onPostExecute(String result) {  
			 alert.dismiss();
			 if (result.equals("failure")) {

			 }else{
				 try {
					 // A JSON error is only printed; the dialog still opens with whatever
					 // suggestList holds, which was cleared before the task, so it can be empty.
					 loadProcessSuggestionInfoData(result);
				 } catch (JSONException e) {
					 e.printStackTrace();
				 }
				 LinearLayout linearLayoutMain = new LinearLayout(ProcessInfoActivity.this);
				 linearLayoutMain.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				 ListView listView = new ListView(ProcessInfoActivity.this);
				 listView.setFadingEdgeLength(0);

				 SimpleAdapter adapter = new SimpleAdapter(ProcessInfoActivity.this, suggestList,  
						 R.layout.list__process_suggest_layout, 
						 new String[]{"suggestion"},
						 new int[]{R.id.processSussgestItem});
				 listView.setAdapter(adapter);

				 linearLayoutMain.addView(listView);

				 AlertDialog dialog = new AlertDialog.Builder(ProcessInfoActivity.this)
				 .setTitle("审批意见汇总")
				 .setView(linearLayoutMain)
				 .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
						 dialog.cancel();
					 }
				 })
				 .create();
				 dialog.setCanceledOnTouchOutside(false);
				 dialog.show();
				 super.onPostExecute(result);
			 }  

		 } 
	 }
	 
	 /**
	  * Returns the imgSrc string, or null when the reply is not JSON or has no imgSrc; the empty
	  * fallback object makes getString throw, which leaves null.
	  */
	 String getBasicImgSrc(String result){
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String imgSrc = null;
			try {
				imgSrc = jsonObj.getString("imgSrc");
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			
			return imgSrc;
	    }

	 /**
	  * Appends one id/name/type map per array element; it throws on a non-array reply or a missing
	  * key, possibly after earlier elements were already added.
	  */
	 void loadAttachmentList(String result) throws JSONException{
		 JSONArray jsonArray = new JSONArray(result);              
		 for(int i=0; i < jsonArray.length(); i++){    
			 JSONObject jsonObj = (JSONObject) jsonArray.get(i);        
			 Map map = new HashMap();
			 String id = jsonObj.getString("id");
			 String name = jsonObj.getString("name");
			 String type = jsonObj.getString("type");

			 map.put("id", id);
			 map.put("name", name);
			 map.put("type", type);

			 attachmentList.add(map);
		 }
	 }

	 /**
	  * Runs on the background thread. Only when the server answers msg "Y", an open intent can be
	  * built and some app can handle it is the file downloaded and openDocSussces set; exceptions
	  * go to the caller.
	  */
	 void downloadAttachment(String fileId, String fileType) throws Exception{
		 CommonFunction cf = new CommonFunction();
		 Map<String,String> map = new HashMap<String,String>();
		 map.put("id", fileId);
		 String callBackInfo = cf.sendRequest(LoginData.getServerName()+"/pad.do?method=getProcessAttachmentByID", map, LoginData.getLoginSessionId());
		 if(!callBackInfo.equals("failure")){
			 JSONObject jObj = new JSONObject(callBackInfo);	
			 if(jObj.get("msg").equals("Y")){
				 attachmentIntent = OfficeDocumentOpen.getFileIntent(LoginData.getServerName(),fileId,fileType);
				 if(attachmentIntent !=null && OfficeDocumentOpen.isIntentAvailable(this, attachmentIntent)){		
					 // URL is the server name plus /temp/ and id.type, for id 42 and type doc that
					 // is /temp/42.doc.
					 OfficeDocumentOpen.downloadFile(LoginData.getServerName()+"/temp/"+fileId+"."+fileType);
					 openDocSussces = true;
				 }
			 }
		 }
	 }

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
			 // An exception leaves the flag false, since it was reset before the task started.
			 return openDocSussces;
		 }

		 @Override
		 protected void onPostExecute (Boolean result) {
			 alert.dismiss();
			 // On success the intent prepared by downloadAttachment is started; otherwise the
			 // attachment dialog is closed, a toast shown and the WPS install flow started.
			 if(result){
				 startActivity(attachmentIntent);
			 }else{
				 dialog.cancel();
				 Toast.makeText(ProcessInfoActivity.this,
						 "无法打开该文档，可能是智能设备不支持，或未安装相关工具，请安装WPS等APP.", Toast.LENGTH_LONG).show();
				 WpsInstall installWps = new WpsInstall(ProcessInfoActivity.this);
				 installWps.installWpsApp();
			 }
			 super.onPostExecute(result);
		 }
	 }
	 
	 /**
	  * Expects one object with a suggestion field; literal backslash-n pairs in the text become
	  * real line breaks, and one row is added to suggestList.
	  */
	 void loadProcessSuggestionInfoData(String result) throws JSONException{
			JSONObject jsonObj = new JSONObject(result);
			Map map = new HashMap();
			suggestion = jsonObj.getString("suggestion");
			suggestion = suggestion.replace("\\n","\n");
			
			map.put("suggestion", suggestion);
			
			suggestList.add(map);
			
	    }
	 
	 public void loadProcessList() throws JSONException, java.text.ParseException, IOException{ 
			 processListTmp.clear();
			 String processItemsReturn = "";
			 CommonFunction cf = new CommonFunction();
			 Map<String,String> map = new HashMap<String,String>();
			 map.put("os", "android");
			 // Example: start 12 and limit 12 are sent as the strings "12" and "12".
			 map.put("start", (new Integer(start)).toString());
			 map.put("limit", (new Integer(limit)).toString());
			 try {
				// If this throws, the reply stays "" and the JSONArray parse below throws
				// JSONException, which marks the page as failed.
				processItemsReturn = cf.sendRequest(LoginData.getServerName()+"/pad.do?method="+method, map, LoginData.getLoginSessionId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			 // A "failure" reply leaves the page empty, so onPostExecute rolls start back.
			 if(!processItemsReturn.equals("failure")){
				 JSONArray jsonArray = new JSONArray(processItemsReturn);              
				 for(int i=0; i < jsonArray.length(); i++){    
					 JSONObject jsonObj = (JSONObject) jsonArray.get(i);   
					 String formId = jsonObj.getString("formId");
					 String startMan = jsonObj.getString("startMan");
					 String taskId = jsonObj.getString("taskId");
					 String processKey = jsonObj.getString("processKey");
					 String processInstanceId = jsonObj.getString("processInstanceId");
					 String processInstaceTitle = jsonObj.getString("processInstaceTitle");          
					 TodoTask todoTask = new TodoTask();
					 todoTask.setFormId(formId);
					 todoTask.setStartMan(startMan);
					 todoTask.setTaskId(taskId);
					 todoTask.setProcessKey(processKey);
					 todoTask.setProcessInstanceId(processInstanceId);
					 todoTask.setProcessInstaceTitle(processInstaceTitle);
					 todoTask.setStartDate(jsonObj.getString("startDate"));
					 processListTmp.add(todoTask); 
				 }	
			 }
	    }
	 
	 /**
	  * Stores the server's totalCount string in totalAttach; on "failure" the previous value
	  * stays, and a non-JSON reply throws to the task.
	  */
	 public void getAttachTotal(String formId) throws JSONException, java.text.ParseException, IOException{ 
		 CommonFunction cf = new CommonFunction();
		 String processItemsReturn = "";
		 Map<String,String> map = new HashMap<String,String>();
		 map.put("os", "android");
		 map.put("id", formId);
		 try {
			 processItemsReturn = cf.sendRequest(LoginData.getServerName()+"/pad.do?method=getTodoProcessAttachmentCount", map, LoginData.getLoginSessionId());
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 if(!processItemsReturn.equals("failure")){
			 JSONObject jObj = new JSONObject(processItemsReturn);	
			 totalAttach = jObj.getString("totalCount");		
		 }
	 }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.chairman_menu, menu);
		CommonFunction cf = new CommonFunction();
		try {
			// Reflection failures while showing menu icons are only printed; the menu is still
			// created.
			cf.setMenuIconVisible(menu,true);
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
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// Home and the back key both pop this activity from the App stack before finishing.
		case android.R.id.home:
			App.getInstance().popActivity();
			finish();
			return true;
		case R.id.menu_chairManInfo_refresh:
			// Refresh restarts at offset 0 in the current mode and reloads the first page.
			start = 0;
			todoList.clear();
			alert.show();
			LoadProcessAsyncTask ldt = new LoadProcessAsyncTask();
			ldt.execute("");
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			App.getInstance().popActivity();
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 描述详图
	 * 
	 * @param bitmapBase
	 */
	void descPhotoClick(String bitmapBase) {
		// Sends the base64 image text to ImageCheckActivity in the bitmapBase extra.
		Intent itent = new Intent();
		itent.putExtra("bitmapBase", bitmapBase);
		itent.setClass(ProcessInfoActivity.this, ImageCheckActivity.class);
		startActivity(itent);
	}
}
