/*
 * Shows the report dates of one project, named by the "projectName" intent extra, as groups of an
 * expandable list. A background task fetches the dates from the server in pages of 20 and appends
 * them to a list that the adapter reads. Tapping a collapsed group reads the report id from its
 * header, fetches that report's details in a second task, stores them on the group's item and
 * expands it, collapsing the group opened before. Scroll callbacks record the last visible
 * position, and when scrolling stops at the bottom the page offset advances and the date task runs
 * again. One loading dialog is shown before each request and dismissed when its task finishes.
 */
package com.zt;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.ImportantProject;
import com.zt.data.ImportantProjectInfo;
import com.zt.data.LoginData;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	重点工程详情界面
 *
 */
public class ImportantProjectDetailsActivity extends BaseActivity  implements  OnScrollListener {
	/**
	 * Loading dialog shared by both tasks; each task's onPostExecute dismisses it.
	 */
	private HkDialogLoading alert;
	
	private ExpandableListView expandableListView;
	/**
	 * Scratch list that loadReportDateList clears and refills on each call and returns as its
	 * result.
	 */
	private List<ImportantProjectInfo> reportDateList = new ArrayList<ImportantProjectInfo>();
	private ImportantProjectDateExpandableAdapter importantProjectDateExpandableAdapter;
	/**
	 * Rows the adapter displays; each successful date load appends one page of copies here.
	 */
	private List<ImportantProjectInfo> importantProjectInfoList = new ArrayList<ImportantProjectInfo>();
	
	private String projectName;
	private View listViewFooter;
	private int visibleItemCount;
	
	/**
	 * Offset of the next page, sent as "start"; with limit 20 it goes 0, 20, 40 as the user
	 * reaches the bottom.
	 */
	private int start=0;
	private int limit=20;
	/**
	 * Group collapsed when the next one is expanded; starts at 0 before any group was opened.
	 */
	private int lastGroupPosition = 0;
	/**
	 * Set by the group click listener before the detail request so the detail task knows which
	 * item to fill; -1 until the first tap.
	 */
	private int currentGroupPosition=-1;
	/**
	 * True while a detail panel is open, which adds one row to the count used for bottom
	 * detection.
	 */
	private boolean isGroupExpanded = false;
	/**
	 * Position just past the last visible row, written by onScroll and read by
	 * onScrollStateChanged.
	 */
	private int visibleLastIndex=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.importantproject_detail_layout_activity);
		
		// Shown at once so the dialog covers the first date load started below.
		alert = new HkDialogLoading(this);
		alert.show();
		//初始化组件
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListViewImportantProject);
		// Footer with a null parent, hidden until the user drags the list.
		listViewFooter = LayoutInflater.from(this).inflate(R.layout.pull_refresh,null);
		expandableListView.addFooterView(listViewFooter);
		listViewFooter.setVisibility(View.GONE);
		
		// The adapter keeps a reference to importantProjectInfoList itself, so appending to it and
		// calling notifyDataSetChanged refreshes the list.
		importantProjectDateExpandableAdapter = new ImportantProjectDateExpandableAdapter(ImportantProjectDetailsActivity.this,importantProjectInfoList);
		expandableListView.setAdapter(importantProjectDateExpandableAdapter);
		expandableListView.setOnScrollListener(this);
		
		Intent intent= getIntent();
		// projectName serves both as the request parameter and as the screen title.
		projectName = intent.getStringExtra("projectName");
		
		LoadReportDateAsyncTask loadReportDateAsyncTask = new LoadReportDateAsyncTask();
		//执行
		loadReportDateAsyncTask.execute(projectName);
		//设置Title
		setTitle(projectName);
		//表头点击事件
		expandableListView.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long ids) {
				// Recorded before the request starts; if another group is tapped before the result
				// arrives, the later position is the one filled.
				currentGroupPosition = groupPosition;
				if(expandableListView.isGroupExpanded(groupPosition)){
					// Collapsing needs no request; only expanding loads details.
					expandableListView.collapseGroup(groupPosition);
					isGroupExpanded=false;
				}else{
					// getGroupView put the item's id into this TextView, so the header view
					// carries the id needed for the request.
					TextView tvid = (TextView)v.findViewById(R.id.textViewListItemId);
					String id = (String)tvid.getText();
					LoadImportantProjectInfoAsyncTask loadImportantProjectInfoAsyncTask = new LoadImportantProjectInfoAsyncTask();
					loadImportantProjectInfoAsyncTask.execute(id);
					alert.show();
				}
				// Returning true consumes the click so the list does not toggle the group itself;
				// expansion happens only when the detail task finishes.
				return true;
			}
		});
	}
	//  获取填报日期的子表的内容   返回类型为 List
	public List loadReportDateList(String projectName) throws JSONException, ParseException, IOException {
		// Because this same list object is cleared and returned each time, callers must copy its
		// entries before the next call.
		reportDateList.clear();
		String jsonStr = "";
		CommonFunction cf = new CommonFunction();
		Map<String,String> map = new HashMap<String, String>();
		map.put("os","android");
		map.put("projectName",projectName);
		// start and limit go as decimal strings, e.g. start=20 and limit=20 ask for the second
		// page.
		map.put("start",Integer.valueOf(start).toString());
		map.put("limit",Integer.valueOf(limit).toString());
		try {
			jsonStr = cf.sendRequest(LoginData.getServerName()+"/pad.do?method=getReportDateByProjectName",map,LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A literal "failure" reply yields an empty list rather than an exception.
		if (!jsonStr.equals("failure")) {
			JSONArray jsonArray = new JSONArray(jsonStr);
			SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd");
			for(int i =0;i<jsonArray.length();i++){
				JSONObject jsonObj = (JSONObject)jsonArray.get(i);
				String id = jsonObj.getString("id");
				// Dates must match yyyy-MM-dd; any other form throws ParseException, which the
				// task turns into a null result.
				Date reportDate = sdf.parse(jsonObj.getString("reportDate"));
				ImportantProjectInfo ip = new ImportantProjectInfo();
				ip.setId(id);
				ip.setReportDate(reportDate);
				reportDateList.add(ip);
			}
		}
		return reportDateList;
	}

	//表体信息
	public ImportantProject loadProjectInfo(String id) throws JSONException, ParseException, IOException {
		String jsonStr = "";
		// Created before the request, so a "failure" reply returns an object with no fields set
		// instead of null, and the group still expands.
		ImportantProject ip= new ImportantProject();
		CommonFunction cf = new CommonFunction();
		Map<String,String> map = new HashMap<String, String>();
		map.put("os","android");
		map.put("id",id);
		try {
			jsonStr = cf.sendRequest(LoginData.getServerName()+"/pad.do?method=getImportantProjectByID",map,LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!jsonStr.equals("failure")) {
			JSONObject jsonObj = new JSONObject(jsonStr);
			String buildUnit = jsonObj.getString("buildUnit");
			String chargeMaster = jsonObj.getString("chargeMaster");
			String projectCharge = jsonObj.getString("projectCharge");
			String progressMaster = jsonObj.getString("progressMaster");
			String lastMonthPlan = jsonObj.getString("lastMonthPlan");
			String planExecution = jsonObj.getString("planExecution");
			String reasonFulfill = jsonObj.getString("reasonFulfill");
			String nextMonthPlan = jsonObj.getString("nextMonthPlan");
			ip.setBuildUnit(buildUnit);
			ip.setChargeMaster(chargeMaster);
			ip.setProjectCharge(projectCharge);
			ip.setProgressMaster(progressMaster);
			ip.setLastMonthPlan(lastMonthPlan);
			ip.setPlanExecution(planExecution);
			ip.setReasonFulfill(reasonFulfill);
			ip.setNextMonthPlan(nextMonthPlan);
		}
		return ip;
	}

	/**
	 * Each group is one report date, and each group has exactly one child that shows the detailed
	 * report fields.
	 */
	class ImportantProjectDateExpandableAdapter extends BaseExpandableListAdapter{

		private  List<ImportantProjectInfo> iplist;
		private Context mContext;
		public  ImportantProjectDateExpandableAdapter(Context context, List<ImportantProjectInfo> list){
			this.iplist = list;
			mContext = context;
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// The details are whatever the detail task stored on the item with
			// setImportantProject.
			return iplist.get(groupPosition).getImportantProject();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		//表体信息的布局
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Groups are expanded only in the detail task's onPostExecute, after it stores the
			// details on that item.
			ImportantProject ipData = iplist.get(groupPosition).getImportantProject();
			View view = View.inflate(mContext, R.layout.importantproject_detailinfo_item_layout, null);
			TextView tvBuildUnit = (TextView)view.findViewById(R.id.textviewImportantProjectBuildUnit);
			tvBuildUnit.setText(ipData.getBuildUnit());
			TextView tvChargeMaster = (TextView)view.findViewById(R.id.textviewImportantProjectChargeMaster);
			tvChargeMaster.setText(ipData.getChargeMaster());
			TextView tvProjectCharge = (TextView)view.findViewById(R.id.textviewImportantProjectProjectCharge);
			tvProjectCharge.setText(ipData.getProjectCharge());
			TextView tvProgressMaster = (TextView)view.findViewById(R.id.textviewImportantProjectProgressMaster);
			tvProgressMaster.setText(ipData.getProgressMaster());
			TextView tvLastMonthPlan = (TextView)view.findViewById(R.id.textviewImportantProjectLastMonthPlan);
			tvLastMonthPlan.setText(ipData.getLastMonthPlan());
			TextView tvPlanExecution = (TextView)view.findViewById(R.id.textviewImportantProjectPlanExecution);
			tvPlanExecution.setText(ipData.getPlanExecution());
			TextView tvReasonFulfill = (TextView)view.findViewById(R.id.textviewImportantProjectReasonFulfill);
			tvReasonFulfill.setText(ipData.getReasonFulfill());
			TextView tvNextMonthPlan = (TextView)view.findViewById(R.id.textviewImportantProjectNextMonthPlan);
			tvNextMonthPlan.setText(ipData.getNextMonthPlan());
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// One child per group: the single detail panel.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return iplist.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return iplist.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		//表头信息的布局
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = View.inflate(mContext, R.layout.importantproject_detail_explist_item_layout, null);
			TextView tv = (TextView)view.findViewById(R.id.textViewMainListItem);
			// This TextView carries the item's id, which the group click listener reads back to
			// request the details.
			TextView tvid = (TextView)view.findViewById(R.id.textViewListItemId);
			ImageView imageView = (ImageView)view.findViewById(R.id.imageviewRightEnd);
			ImportantProjectInfo ipi = iplist.get(groupPosition);
			Date date = ipi.getReportDate();
			// The Chinese text is not made of pattern letters, so it is printed as it stands after
			// the formatted date.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 填报信息");
			tv.setText(sdf.format(date));
			tv.setTextSize(18);
			tv.setEllipsize(TruncateAt.valueOf("END"));
			tvid.setText(ipi.getId());
			// The arrow icon follows the expanded state that the list passes in.
			if(isExpanded){
				imageView.setImageResource(R.drawable.open_detail_btn_down_normal);
			}else{
				imageView.setImageResource(R.drawable.open_detail_btn_normal);
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are the positions themselves, as returned by getGroupId and getChildId.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	//  工程信息返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key removes this activity from the App stack before finishing, the same as the
		// home button below.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			App.getInstance().popActivity();
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}		
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			App.getInstance().popActivity();
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	 @Override
	     public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	         this.visibleItemCount = visibleItemCount;
	         // For example, first visible 15 and 6 visible gives 21.
	         this.visibleLastIndex = firstVisibleItem + visibleItemCount;
	         
	     }

	        @Override
	     public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Rows are the groups plus one when a detail panel is open; the extra 1 below accounts
			// for the footer. With 20 groups and none open, loading starts when visibleLastIndex
			// is 21.
			int temp = importantProjectInfoList.size();
			if(isGroupExpanded) temp++;
	         if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == temp+1) {
				 	// The offset moves forward before the task reads it in loadReportDateList.
				 	start += limit;
		            listViewFooter.setVisibility(View.VISIBLE);
	                alert.show();
	                LoadReportDateAsyncTask loadReportDateAsyncTask = new LoadReportDateAsyncTask();
					loadReportDateAsyncTask.execute(projectName);
					// execute returns at once, so the footer is hidden right after the request
					// starts, not when it ends.
					listViewFooter.setVisibility(View.GONE);
	            }
	          
	         // Dragging shows the footer so it is in view when the list reaches the bottom.
	         if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {    
	                listViewFooter.setVisibility(View.VISIBLE);
	                
	            }
	        
	     }	
	
	// 显示填报日期子表
	class LoadReportDateAsyncTask extends AsyncTask<String, Integer, List>{

		@Override
		protected List doInBackground(String... arg) {
			// Null is returned when any exception was caught; onPostExecute then skips adding rows,
			// moves start back one page and still refreshes the adapter.
			List list = null;
			try {
				// Checked exceptions are only printed here, so a failed load or parse reaches
				// onPostExecute as null.
				list = loadReportDateList(arg[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List result) {
			alert.dismiss();
			// result is null when loading or parsing failed
			if (result != null) {
          // Each entry is copied into a new object because reportDateList is cleared by the next
          // load.
          for(int i = 0;i<result.size();i++){
				ImportantProjectInfo ip = (ImportantProjectInfo) result.get(i);
				ImportantProjectInfo importantProjectInfo = new ImportantProjectInfo();
				importantProjectInfo.setId(ip.getId());
				importantProjectInfo.setReportDate(ip.getReportDate());
				importantProjectInfoList.add(importantProjectInfo);
			}
			} else if (start >= limit) {
				// The page was not loaded, so the offset goes back and the next scroll asks for it again.
				start -= limit;
			}
			// Runs even when nothing was added, so the list redraws after a failed page.
			importantProjectDateExpandableAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
		
		
	}
	class LoadImportantProjectInfoAsyncTask extends AsyncTask<String, Integer, ImportantProject>{

		@Override
		protected ImportantProject doInBackground(String... params) {
			
			// Stays null when loading or parsing threw, which onPostExecute treats as nothing to
			// show.
			ImportantProject importantProject = null;
			try {
				importantProject = loadProjectInfo(params[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return importantProject;
		}

		@Override
		protected void onPostExecute(ImportantProject result) {
			alert.dismiss();
			if (result == null) {
				return;
			}
			// currentGroupPosition was set by the click that started this task.
			importantProjectInfoList.get(currentGroupPosition).setImportantProject(result);
			importantProjectDateExpandableAdapter.notifyDataSetChanged();
			// Expanding, then collapsing the old group, then expanding again with animation keeps
			// the current group open even when lastGroupPosition equals it. On the first tap of
			// group 0, for example, collapseGroup(0) shuts it and the last call reopens it.
			expandableListView.expandGroup(currentGroupPosition);
			expandableListView.collapseGroup(lastGroupPosition);
			expandableListView.expandGroup(currentGroupPosition, true);
			// The next detail load collapses this group.
			lastGroupPosition = currentGroupPosition;
			isGroupExpanded = true;
			super.onPostExecute(result);
		}
	}
}
