/*
 * Shows a paged list of project check records fetched from the server's getGroupCheckList method,
 * and lets the user page, filter, score and change the status of rows. LoadDataAsyncTask runs
 * loadData off the main thread, which fills listTmp with one page of at most limit rows; its
 * onPostExecute appends that page to listData, the list the adapter displays. Paging advances
 * start by limit when the list rests at its footer, while the query menu and refresh reset start
 * to 0 and clear listData before loading again. Scoring, status changes and the add-permission
 * check each show the shared progressDialog before starting their task, and that task dismisses it
 * when done.
 */
package com.zt.pmstander;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.PMProjectCheck;

import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMprojectCheckList2014Activity extends BaseActivity implements
		OnScrollListener {
	
	/**
	 * Shared by the score, status and permission tasks: each caller assigns it just before
	 * execute, and the task's onPostExecute dismisses whichever dialog the field holds at that
	 * moment.
	 */
	private ProgressDialog progressDialog; 
	private ListView mLisView;
	/**
	 * Loading dialog shown before every list load and dismissed only by the current
	 * LoadDataAsyncTask's onPostExecute.
	 */
	private HkDialogLoading alert;
	/**
	 * Rows shown by the list; the adapter holds this same list, so additions here appear after
	 * notifyDataSetChanged.
	 */
	private List listData = new ArrayList();
	/**
	 * Page filled by loadData on the background thread and read by onPostExecute and
	 * onScrollStateChanged; its size tells whether a full page came back.
	 */
	private List listTmp = new ArrayList();
	private ListViewAdapter mListViewAdapter;
	/**
	 * Most recently executed load task, set in onPreExecute; used to skip paging while a load runs
	 * and to drop the results of older tasks.
	 */
	private LoadDataAsyncTask loadTask;
	/**
	 * Offset sent as start: the first load asks with start 0 and limit 20, later pages with 20, 40
	 * and so on.
	 */
	private int start = 0;
	private int limit = 20;
	private View listViewFooter;
	// 记录最后一个可见项的位置
	private int visibleLastIndex = 0;
	// 记录屏幕显示的item数量
	private int visibleItemCount;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Sent with every list request; null until an organization is picked in the company query, and
	 * kept afterwards even when another query type is chosen.
	 */
	private String orgId; // 组织机构ID
	/**
	 * Parallel to orgIdArray: the name at index i labels the id at index i.
	 */
	private String[] orgNameArray;
	private String[] orgIdArray;

	/**
	 * Labels for the query dialog; queryTypeArrayId holds the value sent as queryType at the same
	 * index.
	 */
	private String[] queryTypeArray = { "按日期查看", "按公司查看", "按得分查看" };
	private String[] queryTypeArrayId = { "date", "company", "score" };
	private String queryType = "date";
	/**
	 * Index of the last chosen query type, so the dialog reopens with it checked; checkOrgWhich
	 * does the same for the organization dialog.
	 */
	int checkWhich=0;
	private int checkOrgWhich=0;
	/**
	 * Cached result of the server permission check; set only by CheckAddAsyncTask, and once true
	 * the add menu opens the add screen without asking again.
	 */
	private boolean canAdd = false;
	/**
	 * Spinner labels of the score dialog; setScore maps each label to one of the alarm lamp codes
	 * that getView switches on.
	 */
	private String[] lightArray = { "黄灯", "红灯", "没灯" };
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_projectcheck_list_activity);
		setProgressBarIndeterminateVisibility(false);
		// 显示对话框
		alert = new HkDialogLoading(this);
		// Shown before init starts the first load; that load's onPostExecute dismisses it.
		alert.show();
		init();
	}

	/**
	 * Loads the organization arrays, wires the list with its footer, adapter and listeners, and
	 * starts the first page load with start 0, queryType "date" and no orgId.
	 */
	void init() {
		Resources res=getResources();
		orgNameArray = res.getStringArray(R.array.orgName);
		orgIdArray = res.getStringArray(R.array.orgId);
		mLisView = (ListView) findViewById(R.id.pm_projectcheck_list_listView);
		// 为AdapteView 绑定一个footer，当在下拉中显示
		listViewFooter = LayoutInflater.from(this).inflate(
				R.layout.pull_refresh, null);
		// Added before setAdapter, as older ListView versions require; the false flag makes the
		// footer unselectable, and it still takes the last list position, which
		// onScrollStateChanged relies on.
		mLisView.addFooterView(listViewFooter, null, false);
		listViewFooter.setVisibility(View.GONE);
		mListViewAdapter = new ListViewAdapter(this, listData);
		mLisView.setAdapter(mListViewAdapter);
		mLisView.setOnScrollListener(this);
		registerForContextMenu(mLisView);
		/* 执行异步线程 */
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute("");
		// There are no header views, so the clicked position indexes listData directly; the footer
		// was added as not selectable.
		mLisView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adv, View view, int position,
					long id) {
				PMProjectCheck item = (PMProjectCheck) listData.get(position);
				Intent intent = new Intent();
				intent.putExtra("id", item.getId());
				intent.putExtra("title", item.getProjectName());
				intent.putExtra("orgId", item.getOrgId());
				intent.setClass(PMprojectCheckList2014Activity.this,
						PMprojectCheckListProblem2014Activity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Runs on the background thread: requests one page with start, limit, orgId and queryType, and
	 * parses the JSON array reply into listTmp.
	 */
	public void loadData(int start, int limit) throws JSONException, ParseException {
		// Cleared first so listTmp holds only this page; if the request or parsing fails,
		// onPostExecute appends nothing or just the rows parsed before the failure.
		listTmp.clear();
		String strReturn = "";
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		map.put("start", Integer.valueOf(start).toString());
		map.put("limit", Integer.valueOf(limit).toString());
		map.put("os", "android");
		map.put("orgId", this.orgId);
		map.put("queryType", this.queryType);
		try {
			strReturn = cf.sendRequest(
							LoginData.getServerName() + "/pad.do?method=getGroupCheckList", map, LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A request exception leaves strReturn empty, which is not "failure", so new JSONArray("")
		// throws JSONException and doInBackground catches it with listTmp still empty.
		if (!strReturn.equals("failure")) {
			JSONArray jsonArray=new JSONArray(strReturn);
			for(int i=0;i<jsonArray.length();i++){
				// Every field is read with getString, so a missing key throws JSONException; rows
				// added before that point stay in listTmp and are still shown.
				JSONObject jsonObj=(JSONObject) jsonArray.get(i);
				String id=jsonObj.getString("id");
				String title=jsonObj.getString("title");
				String checkName=jsonObj.getString("checkName");
				String checkScore=jsonObj.getString("checkScore");
				String orgName=jsonObj.getString("orgName");
				String projectName=jsonObj.getString("projectName");
				String checkDate=jsonObj.getString("checkDate");
				String isMarkScore=jsonObj.getString("isMarkScore");
				String constructionStage=jsonObj.getString("constructionStage");
				String manager=jsonObj.getString("manager");
				String alarmLamp=jsonObj.getString("alarmLamp");
				String status=jsonObj.getString("status");
				String orgId=jsonObj.getString("orgId");
				PMProjectCheck pmProjectCheck = new PMProjectCheck();
				pmProjectCheck.setId(id);
				pmProjectCheck.setTitle(title);
				pmProjectCheck.setCheckName(checkName);
				pmProjectCheck.setCheckScore(Float.parseFloat(checkScore));
				pmProjectCheck.setOrgName(orgName);
				pmProjectCheck.setProjectName(projectName);
				pmProjectCheck.setCheckDate(checkDate);
				// Boolean.valueOf yields true only for "true" in any letter case; any other text
				// leaves the row without a score button or status menu rights.
				pmProjectCheck.setIsMarkScore(Boolean.valueOf(isMarkScore));
				pmProjectCheck.setManager(manager);
				// status and alarmLamp arrive as numeric strings; getView picks the lamp icon from
				// alarmLamp and its _ok variant when status is 1.
				pmProjectCheck.setStatus(Integer.parseInt(status));
				pmProjectCheck.setAlarmLamp(Integer.parseInt(alarmLamp));
				pmProjectCheck.setConstructionStage(constructionStage);
				pmProjectCheck.setOrgId(orgId);
				listTmp.add(pmProjectCheck);
			}
		}
	}
	
	/**
	 * Asks checkGroupCheckList whether the user may add a check for orgId and returns the canAdd
	 * flag of the JSON reply; a missing flag reads as false.
	 */
	public boolean checkAdd() throws JSONException, ParseException {
		// This local shadows the field; CheckAddAsyncTask stores the returned value into the
		// field.
		boolean canAdd = false;
		String strReturn = "";
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		map.put("orgId", this.orgId);
		try {
			strReturn = cf.sendRequest(
							LoginData.getServerName() + "/pad.do?method=checkGroupCheckList", map, LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A "failure" reply throws here, and a request exception leaves an empty string that makes
		// new JSONObject throw, so both reach CheckAddAsyncTask as JSONException and show the
		// retry notice rather than the no-permission notice.
		if (!strReturn.equals("failure")) {
			JSONObject jsonObj=new JSONObject(strReturn);
			canAdd=Boolean.valueOf(jsonObj.optString("canAdd"));
		} else {
			throw new JSONException("failure");
		}
		return canAdd;
	}

	// --------------------------------------------滑动-start-------------------------------------------
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Position just past the last visible row; it equals the adapter count plus one when the
		// footer is the last visible position, e.g. 20 rows with the footer at 20, first 12 and 9
		// visible give 21.
		visibleLastIndex = firstVisibleItem + visibleItemCount;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mListViewAdapter.getCount(); // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		// More is loaded only when the list is idle at the footer, no load is running and the
		// previous page came back full (listTmp holds exactly limit rows). A shorter page means
		// the server has no more rows, so paging stops.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)
				&& visibleLastIndex == lastIndex && listTmp.size() == limit
				&& itemsLastIndex >= limit)
		{
			// 如果已经全部加载完，但还没超过总数，则开始加载更多数据并显示提示
			{
				// With limit 20, a first page of 20 rows moves start to 20 and asks for rows 21 to
				// 40; if that page returns 13 rows, listTmp.size() is 13 and the next idle scroll
				// loads nothing.
				start += limit; // 从第（start+1）条记录开始显示limit条记录
				// execute returns at once, so this footer is hidden again before the page arrives;
				// the loading dialog is what stays up until onPostExecute.
				listViewFooter.setVisibility(View.VISIBLE);
				alert.show();
				LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask(); // 激发更新
				loadDataAsyncTask.execute(""); // 激发loadDataAsyncTask.onPostExecute加载其它数据
				listViewFooter.setVisibility(View.GONE); // 启用加载更多（隐藏）
			}
		} else
		{
			// Any other scroll state, a load still running, or a short last page hides the footer.
			listViewFooter.setVisibility(View.GONE);
		}
		// Checked after the branch above, so a touch scroll shows the footer even when no more
		// pages will load.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			listViewFooter.setVisibility(View.VISIBLE); // 禁用加载更多（显示）
		}
	}

	// ----------------------------滑动-end-----------------------------------
	// //////////////////////异步执行数据加载////////////////////////////start

	class LoadDataAsyncTask extends AsyncTask<String, Integer, String> 
	{
		/**
		 * Reads start and limit when it runs, so callers set start before execute; exceptions are
		 * only printed and null is returned, leaving onPostExecute to append whatever listTmp
		 * holds.
		 */
		protected String doInBackground(String... arg0)  
		{
			try {
				loadData(start,limit);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}
		protected void onPreExecute() {
			// Runs on the main thread inside execute, so the most recently executed task owns
			// loadTask.
			loadTask = this;
		}
		protected void onPostExecute(String result) {
			// An older task finishing after a newer one started, e.g. a scroll load overtaken by
			// refresh, adds nothing and leaves the dialog for the newer task to dismiss.
			if (this != loadTask) {
				return;
			}
			listData.addAll(listTmp);
			mListViewAdapter.notifyDataSetChanged();
			// 取消对话框
			alert.dismiss();
			super.onPostExecute(result);
		}
	};
	
	class CheckAddAsyncTask extends AsyncTask<String, Integer, Boolean> 
	{
		/**
		 * Returns null when the permission check failed, so onPostExecute can tell failure from a
		 * refusal; otherwise returns the field canAdd, which checkAdd has just set.
		 */
		protected Boolean doInBackground(String... arg0)  
		{
			try {
				canAdd = checkAdd();
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return canAdd;
		}
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			// Only a true result opens the add screen; null shows the retry notice and false the
			// no-permission notice.
			if(result!=null && result){
				Intent intent = new Intent();
				intent.setClass(
						PMprojectCheckList2014Activity.this,
						PMprojectCheckListAdd2014Activity.class);
				startActivity(intent);
			}else{
				Toast toast = Toast.makeText(getApplicationContext(),
						result==null ? "检查权限失败，请稍后重试" : "您没有该权限",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			super.onPostExecute(result);
		}
	};
	
	class SetScoreAsyncTask extends AsyncTask<String, Integer, String> 
	{
		/**
		 * Expects id, score text and lamp label in that order; returns "" on success and null when
		 * setScore threw, which is the only case onPostExecute reports.
		 */
		protected String doInBackground(String... arg0)  
		{
			try {
				setScore(arg0[0],arg0[1],arg0[2]);
				return "";
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if(result==null){
				Toast toast = Toast.makeText(getApplicationContext(),
						"保存不成功",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			super.onPostExecute(result);
		}
	};
	class SetStatusAsyncTask extends AsyncTask<String, Integer, Boolean> 
	{
		/**
		 * setStatus catches its own request and parse errors and returns false, so any failure
		 * reaches onPostExecute as false.
		 */
		protected Boolean doInBackground(String... arg0)  
		{
			boolean success=false;
			try {
				success= setStatus(arg0[0],arg0[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return success;
		}
		protected void onPostExecute(Boolean success) {
			progressDialog.dismiss();
			// The row is not changed locally, so the notice asks the user to refresh to see the
			// new status.
			if(success){
				Toast toast = Toast.makeText(getApplicationContext(),
						"保存成功，请刷新。",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else{
				Toast toast = Toast.makeText(getApplicationContext(),
						"保存不成功",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			super.onPostExecute(success);
		}
	};
	
	/**
	 * Adapter over the list passed in, which here is listData itself; rows are numbered from 1 and
	 * show the lamp icon and, when allowed, a score button.
	 */
	public class ListViewAdapter extends BaseAdapter {
		public ListViewAdapter(Context context) {
			mContext = context;
		}

		public ListViewAdapter(Context context, List items) {
			mContext = context;
			data = items;
		}

		public void addData(PMProjectCheck item) {
			data.add(item);
		}

		private List data;

		private Context mContext;

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		/**
		 * Position is returned as the id; row ids are strings and are read from the item where
		 * needed.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh row on every call rather than reusing convertView, so listeners and
		 * visibility always start from the layout's defaults.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = View.inflate(mContext,
					R.layout.pmstander_projectcheck_list_item, null);
			TextView tv = (TextView) view
					.findViewById(R.id.textViewMainListItem);
			TextView stv = (TextView) view
					.findViewById(R.id.textViewSubListItem);
			TextView setScore = (TextView)view.findViewById(R.id.setScore);
			ImageView lightImg = (ImageView) view.findViewById(R.id.light);
			final PMProjectCheck item = (PMProjectCheck) data.get(position);
			// position + 1 gives 1-based numbering, e.g. the first row reads "1. " followed by the
			// project name.
			tv.setText(String.valueOf(position + 1) + ". " + item.getProjectName());
			float checkScore=item.getCheckScore();
			String orgName=item.getOrgName();
			String status =(item.getStatus()==0?"":" ");
			stv.setText("组织:"+orgName+"   日期:"+item.getCheckDate()+"   得分:"+checkScore+"   项目经理:"+item.getManager()+"   施工阶段:"+item.getConstructionStage());
			// The score button is only made visible here; rows without isMarkScore keep the
			// layout's visibility for it.
			if(item.getIsMarkScore()){
				setScore.setVisibility(View.VISIBLE);
				setScore.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						AlertDialog.Builder dialogNewKeyword = new AlertDialog.Builder(PMprojectCheckList2014Activity.this);
						dialogNewKeyword.setTitle("请为【"+item.getProjectName()+"】打分");
						LayoutInflater keywordFactory = LayoutInflater.from(PMprojectCheckList2014Activity.this);
						final View keywordDialogView = keywordFactory.inflate(R.layout.pmstander_projectcheck_setscoreandlight, null);
						dialogNewKeyword.setView(keywordDialogView);
						final Spinner light = (Spinner)keywordDialogView.findViewById(R.id.light);
						// 建立Adapter并且绑定数据源
						ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(
								PMprojectCheckList2014Activity.this, android.R.layout.simple_spinner_item,
								lightArray);
						// 绑定 Adapter到控件
						_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						light.setAdapter(_Adapter);
						dialogNewKeyword.setPositiveButton("确定", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int which){
								EditText score = (EditText)keywordDialogView.findViewById(R.id.editTextDialogKeyword);
								// An empty score keeps the save from starting and shows a notice;
								// otherwise the text is sent as typed, with the spinner label for
								// setScore to map.
								if(score.getText()!=null && !score.getText().toString().equals("")){
									// Assigned before execute so SetScoreAsyncTask dismisses this
									// dialog when the save ends.
									progressDialog = ProgressDialog.show(PMprojectCheckList2014Activity.this, "保存中...", "请稍等...", true, false); 
									SetScoreAsyncTask setScoreAsyncTask = new SetScoreAsyncTask();
									setScoreAsyncTask.execute(item.getId(),score.getText()+"",light.getSelectedItem().toString());
									dialog.dismiss();
	    						}else{
	    							Toast toast = Toast.makeText(getApplicationContext(),
	    									"分数必须填写",
	    									Toast.LENGTH_LONG);
	    							toast.setGravity(Gravity.CENTER, 0, 0);
	    							toast.show();
	    						}
							}
						});
						dialogNewKeyword.setNegativeButton("取消", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int which){
								dialog.dismiss();
							}
						});
						dialogNewKeyword.create().show();		
					}
				});
			}
			// Lamp codes: 3 shows the green icon, 2 yellow and 0 red, each with its _ok variant
			// when status is 1, and -1 hides the icon; any other code keeps the layout's image.
			int light = item.getAlarmLamp();
			int prostatus = item.getStatus();
			switch(light){
				case 3:
					lightImg.setImageResource(R.drawable.icon_light_green);
					break;
				case 2:{
					if(prostatus==1){
						lightImg.setImageResource(R.drawable.icon_light_yellow_ok);
					}else{
						lightImg.setImageResource(R.drawable.icon_light_yellow);
					}
					break;
				}
				case 0:{
					if(prostatus==1){
						lightImg.setImageResource(R.drawable.icon_light_red_ok);
					}else{
						lightImg.setImageResource(R.drawable.icon_light_red);
					}
					break;
				}
				case -1:
					lightImg.setVisibility(View.INVISIBLE);
					break;
			}
			return view; // 文本显示的视图对象的引用返回
		}
	}

	// /////////////////////////上下文菜单_建立///////////////
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// The same menu is inflated for every row; the row is resolved only when an item is
		// picked.
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(
				R.menu.pmstander_projectcheck_list2014_context_menu, menu);
	}

	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// info.position indexes listData directly since there are no header views.
		int position = info.position;
		PMProjectCheck pMProjectCheck = (PMProjectCheck) listData.get(position);
		switch (item.getItemId()) {
		case R.id.isrectification:
			// Only rows with isMarkScore may change status; isrectification sends 1 and
			// rectificationing sends 0, the status getView reads to pick the _ok lamp icons.
			if(pMProjectCheck.getIsMarkScore()){
				progressDialog = ProgressDialog.show(PMprojectCheckList2014Activity.this, "保存中...", "请稍等...", true, false); 
				SetStatusAsyncTask setStatusAsyncTask = new SetStatusAsyncTask();
				setStatusAsyncTask.execute(pMProjectCheck.getId(),"1");
			}else{
				Toast toast = Toast.makeText(getApplicationContext(),
						"您没有该权限",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			return true;
		case R.id.rectificationing:
			if(pMProjectCheck.getIsMarkScore()){
				progressDialog = ProgressDialog.show(PMprojectCheckList2014Activity.this, "保存中...", "请稍等...", true, false); 
				SetStatusAsyncTask setStatusAsyncTask = new SetStatusAsyncTask();
				setStatusAsyncTask.execute(pMProjectCheck.getId(),"0");
			}else{
				Toast toast = Toast.makeText(getApplicationContext(),
						"您没有该权限",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	// ////////////////////////////菜单-start//////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pmstander_projectcheck_list2014_menu, menu);
		CommonFunction function=new CommonFunction();
		try {
			// Reflection errors from setMenuIconVisible are only printed, and the menu is still
			// returned.
			function.setMenuIconVisible(menu, true);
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
		Intent intent;
		switch (item.getItemId()) {
		case R.id.menu_pm_projectcheck_list_query:
			listViewFooter.setVisibility(View.GONE); // 禁用加载更多（隐藏）
			// The chosen index is kept in checkWhich and mapped through queryTypeArrayId to the
			// value sent as queryType.
			new AlertDialog.Builder(PMprojectCheckList2014Activity.this)
					.setTitle("请选择") 
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(queryTypeArray, checkWhich, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									checkWhich = which;  
									dialog.dismiss();
									queryType = queryTypeArrayId[checkWhich];
									// Date and score queries reset paging and reload at once,
									// still sending any orgId chosen earlier.
									if(!queryType.equals("company")){
										start = 0;
										listData.clear();
										mListViewAdapter.notifyDataSetChanged();
										LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
										loadDataAsyncTask.execute("");
										alert.show();
									}else if(queryType.equals("company")){
										// queryType is already "company" here; the list reloads
										// only once an organization is picked, so cancelling keeps
										// the old rows while later pages and refreshes use the
										// company type.
										new AlertDialog.Builder(
												PMprojectCheckList2014Activity.this)
												.setTitle("请选择")
												.setIcon(
														android.R.drawable.ic_dialog_info)
												.setSingleChoiceItems(
														orgNameArray,
														checkOrgWhich,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																checkOrgWhich = which;
																dialog.dismiss();
																// orgIdArray and orgNameArray are read at the same
																// index, so their orders must match.
																orgId=orgIdArray[checkOrgWhich];
																start = 0;
																listData.clear();
																mListViewAdapter.notifyDataSetChanged();
																LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
																loadDataAsyncTask.execute("");
																alert.show();
															}
														})
												.setNegativeButton("取消", null)
												.show();
									}
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.menu_pm_projectcheck_list_new:
			// A cached true skips the server check; otherwise CheckAddAsyncTask asks and opens the
			// add screen if allowed.
			if(canAdd){
				intent = new Intent();
				intent.setClass(PMprojectCheckList2014Activity.this,PMprojectCheckListAdd2014Activity.class);
				startActivity(intent);
			}else{
				progressDialog = ProgressDialog.show(PMprojectCheckList2014Activity.this, "正在检查权限...", "请稍等...", true, false);
				CheckAddAsyncTask checkAddAsyncTask = new CheckAddAsyncTask();
				checkAddAsyncTask.execute("");
			}
			break;
		case R.id.menu_pm_projectcheck_list_refresh:
			listViewFooter.setVisibility(View.GONE); // 禁用加载更多（隐藏）
			// Resetting start and clearing listData makes the first page replace the list instead
			// of extending it; the new task also takes over loadTask, so an older load still
			// running is dropped.
			start = 0;
			listData.clear();
			mListViewAdapter.notifyDataSetChanged();
			LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
			loadDataAsyncTask.execute("");
			alert.show();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	//////////////////////////////菜单-end//////////////////////////////

	public void setScore(String id,String score,String light)  throws JSONException, ParseException {
		// Maps the lamp label to its code: lightArray[1] gives "0", lightArray[2] gives "-1", and
		// anything else, including lightArray[0], stays "2"; then posts id, score and code to
		// setGroupCheckScore.
		String alarmLamp="2";
		if(light.equals("红灯")){
			alarmLamp="0";
		}else if(light.equals("没灯")){
			alarmLamp="-1";
		}
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("score",score);
		map.put("alarmLamp", alarmLamp);
		// Starts as "failure" so a request exception, which leaves it unchanged, counts as a
		// failure reply; any other reply is taken as success without being parsed.
		String strReturn = "failure";
		try {
			// A "failure" reply or a request error is raised as JSONException, so
			// SetScoreAsyncTask shows a notice. The list is not reloaded.
			strReturn = cf.sendRequest(
							LoginData.getServerName() + "/pad.do?method=setGroupCheckScore", map, LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ("failure".equals(strReturn)) {
			throw new JSONException("failure");
		}
	}
	
	/**
	 * Posts the new status to setGroupCheckStatus and returns true only when the reply is JSON
	 * whose success field reads "true"; a failure reply, request error or bad JSON gives false,
	 * since every exception is caught inside.
	 */
	public boolean setStatus(String id,String status) throws JSONException, ParseException {
		boolean success=false;
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("status", status);
		try {
			String strReturn = cf.sendRequest(
							LoginData.getServerName() + "/pad.do?method=setGroupCheckStatus", map, LoginData.getLoginSessionId());
			if(!strReturn.equals("failure")){
				JSONObject jsonObj=new JSONObject(strReturn);
				success=Boolean.valueOf(jsonObj.getString("success"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
}
