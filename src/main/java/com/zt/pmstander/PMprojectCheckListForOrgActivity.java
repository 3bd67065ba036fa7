/*
 * Shows one org's project checks as a list paged from the server twenty rows at a time, and lets
 * the user open a check or start a new one. LoadDataAsyncTask runs loadData off the UI thread;
 * loadData fills the shared listTmp with one page, which the task copies and then appends on the
 * UI thread to listData, the same list the adapter draws. onScroll records the last visible
 * position, and onScrollStateChanged combines it with the size of the last page to decide whether
 * to request the next page. The menu either reloads from the first page, bumping loadGeneration so
 * that pending loads are discarded, or fetches the org's projects through GetProjectAsyncTask and
 * opens the add screen for the one picked.
 */
package com.zt.pmstander;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMprojectCheckListForOrgActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private ListViewAdapter mListViewAdapter;
	private ListView mLisView;
	/**
	 * Every row shown so far; the adapter holds this same list object, so changes here appear
	 * after notifyDataSetChanged.
	 */
	private List listData = new ArrayList();
	/**
	 * Scratch list that receives only the most recently fetched page. Its size also serves as the
	 * "was the last page full" test for paging.
	 */
	private List listTmp = new ArrayList();
	/**
	 * Incremented on each refresh; a load task remembers the value it was created with, and
	 * onPostExecute drops any result whose value no longer matches.
	 */
	private int loadGeneration = 0;
	/**
	 * Offset of the next page to request. It advances by limit per page and is reset to 0 on
	 * refresh.
	 */
	private int start = 0;
	private int limit = 20;
	private int visibleLastIndex = 0; 		//最后的可视项索引
	private int visibleItemCount;			//当前窗口可见项总数
	private String projectName = "";
	private String name = "";
	private String orgId = "";
	private String id = "";
	private ProgressDialog progressDialog;
	private HkDialogLoading alert;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private boolean canAdd = false;
	private String constructionStage;
	private String projectId = "";
	private String[] projectNameArrayString;
	private String[] projectIdArrayString;
	/**
	 * Index of the last project chosen in the new-check dialog, used to preselect it the next time
	 * the dialog opens.
	 */
	private int checkProjectWhich = 0;

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pmstander_projectcheck_list_activity);
		setProgressBarIndeterminateVisibility(false);
        alert = new HkDialogLoading(this);
		// The loading dialog is shown before init starts the first load, and the load's
		// onPostExecute dismisses it.
		alert.show();

		init();
    }
	
	void init(){
		projectName = this.getIntent().getStringExtra("projectName");
		name = this.getIntent().getStringExtra("name");
		orgId = this.getIntent().getStringExtra("orgId");
		id = this.getIntent().getStringExtra("id");
		// The title comes from the "name" extra. The same value is later passed on as "checkName"
		// when a new check is created.
		this.setTitle(name);
		mLisView = (ListView)findViewById(R.id.pm_projectcheck_list_listView);
        mListViewAdapter = new ListViewAdapter(this, listData);
        mLisView.setAdapter(mListViewAdapter);
        mLisView.setOnScrollListener(this);
        LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
        // First page: start is 0 and limit is 20 at this point.
        loadDataAsyncTask.execute("");
        mLisView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
				PMProjectCheck item = (PMProjectCheck)listData.get(position);
				Intent intent = new Intent();
				intent.putExtra("id", item.getId());
				intent.putExtra("constructionStage", item.getConstructionStage());
				intent.putExtra("projectName", item.getProjectName());
				intent.putExtra("projectId", item.getProjectId());
				// orgId comes from this screen's own extra, not from the clicked row, and
				// ifUpStandardInfo is always passed as "1".
				intent.putExtra("orgId", orgId);
				intent.putExtra("title", item.getTitle());
				intent.putExtra("ifUpStandardInfo", "1");
				intent.putExtra("isMarkScore", item.getIsMarkScore());
				intent.setClass(PMprojectCheckListForOrgActivity.this, PMprojectCheckListProblemActivity.class);
				startActivity(intent);
			}
        });
	}

	public void loadData(int start, int limit) throws JSONException, ParseException{
		// listTmp is reused for every page and is cleared first, so it holds only this page's
		// rows. onPostExecute appends the task's copy of it to listData, and onScrollStateChanged
		// reads its size to decide whether to page.
		listTmp.clear();
		String strReturn = "";
		CommonFunction cf = new CommonFunction();
        // The server receives start and limit as decimal strings, for example "20" and "20" for
        // the second page.
        Map<String, String> map = new HashMap();
        map.put("start", Integer.valueOf(start).toString());
        map.put("limit", Integer.valueOf(limit).toString());
        map.put("os", "android");
        map.put("orgId", orgId);
        map.put("id", id);
	    try {
	    	strReturn = cf.sendRequest(LoginData.getServerName() + "/pad.do?method=getPMProjectCheckListForOrg", map, LoginData.getLoginSessionId());
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    // A reply of exactly "failure" adds no rows. An empty reply, left when sendRequest throws,
	    // is not valid JSON, so JSONArray throws and the exception reaches doInBackground.
	    if (!strReturn.equals("failure")) {
			JSONArray jsonArray = new JSONArray(strReturn);
			String id = "";
			String title = "";
			String checkName = "";
			String checkNameId = "";
			String checkDate = "";
			String constructionStage = "";
			String alarmLamp = "";
			String checkScore = "";
			String isMarkScore = "";
			String projectId = "";
			String projectName = "";
			String manager = "";
			String status = "";
			String upStandardInfo = "";
			String addScore = "";
			String subtractScore = "";
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				// getString throws JSONException when a key is absent, so every row must carry all
				// sixteen keys. Rows parsed before a bad one stay in listTmp.
				id = jsonObj.getString("id");
				title = jsonObj.getString("title");
				checkName = jsonObj.getString("checkName");
				checkDate = jsonObj.getString("checkDate");
				constructionStage = jsonObj.getString("constructionStage");
				checkNameId = jsonObj.getString("checkNameId");
				alarmLamp = jsonObj.getString("alarmLamp");
				checkScore = jsonObj.getString("checkScore");
				isMarkScore = jsonObj.getString("isMarkScore");
				projectId = jsonObj.getString("projectId");
				projectName = jsonObj.getString("projectName");
				manager = jsonObj.getString("manager");
				status = jsonObj.getString("status");
				upStandardInfo = jsonObj.getString("upStandardInfo");
				addScore = jsonObj.getString("addScore");
				subtractScore = jsonObj.getString("subtractScore");
				PMProjectCheck pmProjectCheck = new PMProjectCheck();
				pmProjectCheck.setId(id);
				pmProjectCheck.setAddScore(addScore);
				pmProjectCheck.setSubtractScore(subtractScore);
				pmProjectCheck.setCheckDate(checkDate);
				pmProjectCheck.setConstructionStage(constructionStage);
				pmProjectCheck.setUpStandardInfo(upStandardInfo);
				// status and alarmLamp must be integer text and checkScore float text, otherwise
				// NumberFormatException. isMarkScore becomes true only for the text "true", in any
				// letter case.
				pmProjectCheck.setStatus(Integer.parseInt(status));
				pmProjectCheck.setProjectId(projectId);
				pmProjectCheck.setTitle(title);
				pmProjectCheck.setProjectName(projectName);
				pmProjectCheck.setCheckName(checkName);
				pmProjectCheck.setCheckNameId(checkNameId);
				pmProjectCheck.setAlarmLamp(Integer.parseInt(alarmLamp));
				pmProjectCheck.setCheckScore(Float.parseFloat(checkScore));
				pmProjectCheck.setIsMarkScore(Boolean.valueOf(isMarkScore));
				pmProjectCheck.setManager(manager);
				listTmp.add(pmProjectCheck);
			}
			
		}
	}
	
	public void getProject() throws JSONException, ParseException{
		String strReturn = "";
		CommonFunction cf = new CommonFunction();
        // Both arrays are reset to null first, so a failed or "failure" reply leaves them null.
        // GetProjectAsyncTask.onPostExecute treats null as an error.
        projectNameArrayString = null;
        projectIdArrayString = null;
        Map<String, Object> map = new HashMap();
        map.put("orgId", orgId);
        // projectId is the project last chosen in the dialog, or "" before any choice.
        map.put("projectId", projectId);
	    try {
	    	strReturn = cf.post(LoginData.getServerName() + "/pad.do?method=getPMProjectListForProjectCheck", map, LoginData.getLoginSessionId());
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    if (!strReturn.equals("failure")) {
			JSONArray jsonArray = new JSONArray(strReturn);
			String projectName = "";
			String projectId = "";
			projectNameArrayString = new String[jsonArray.length()];
			projectIdArrayString = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				projectName = jsonObj.getString("projectName");
				projectId = jsonObj.getString("projectId");
				// The two arrays share one index, so position i in the dialog maps back to
				// projectIdArrayString[i].
				projectNameArrayString[i] = new String(projectName);
				projectIdArrayString[i] = new String(projectId);
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
        // The value equals the adapter count exactly when the last row is on screen. For example,
        // first 12 with 8 visible gives 20, which matches a 20-row list.
        visibleLastIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mListViewAdapter.getCount(); 	//数据集最后一项的索引
        int lastIndex = itemsLastIndex;
        if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (visibleLastIndex == lastIndex)) {
        	// More pages are fetched only while the last page came back full. With 20 rows shown
        	// and a 20-row last page, start becomes 20. If that page returns 7 rows, listTmp holds
        	// 7, which is not equal to limit, so scrolling stops requesting.
        	if (listTmp.size() == limit && itemsLastIndex >= limit) {
        		start = start + limit;
            	alert.show();
            	LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
        		loadDataAsyncTask.execute("");
        	}
        }
	}
	
	class LoadDataAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * Captured on the UI thread when the task is created, so it records the generation current
		 * at that moment.
		 */
		private final int generation = loadGeneration;
		private final List rows = new ArrayList();
		@Override
		protected String doInBackground(String... arg0) {
			// Holding the lock while loadData clears and refills listTmp and this task copies it
			// keeps one task's copy from mixing with another task's page.
			synchronized (listTmp) {
				try {
					loadData(start, limit);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The copy runs even after a caught exception, so a page that failed partway still
				// delivers the rows parsed before the failure.
				rows.addAll(listTmp);
			}
			return null;
		}
        
        @Override
        protected void onPostExecute(String result) {
        	// This runs on the UI thread after loadData has filled listTmp in the background.
        	// listData is the adapter's own list, so appending to it and notifying refreshes the
        	// rows. A load started before the latest refresh is dropped.
        	if(generation != loadGeneration){
        		return;
        	}
        	listData.addAll(rows);
        	mListViewAdapter.notifyDataSetChanged();
            alert.dismiss();
            super.onPostExecute(result);
        }
		
	}
	
	class GetProjectAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... arg0) {
			try {
				// A JSONException from a malformed reply is handled below by nulling both arrays,
				// which produces the toast.
				getProject();
			} catch (JSONException e) {
				e.printStackTrace();
				projectNameArrayString = null;
				projectIdArrayString = null;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}
        
        @Override
        protected void onPostExecute(String result) {
        	// The loading dialog is dismissed whether or not the project list arrived.
        	alert.dismiss();
        	if (projectNameArrayString == null || projectIdArrayString == null) {
        		Toast.makeText(PMprojectCheckListForOrgActivity.this, "获取项目列表失败", Toast.LENGTH_SHORT).show();
        		return;
        	}
			new AlertDialog.Builder(PMprojectCheckListForOrgActivity.this)
			.setTitle("请选择")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(projectNameArrayString, checkProjectWhich, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The selection is stored in fields before the intent is built, so the next
					// getProject call sends this projectId and the next dialog preselects this
					// row.
					checkProjectWhich = which;
					dialog.dismiss();
					projectId = projectIdArrayString[which];
					projectName = projectNameArrayString[which];
					Intent intent=new Intent();
					intent.putExtra("orgId", orgId);
					intent.putExtra("projectId", projectId);
					intent.putExtra("checkName", name);
					intent.putExtra("checkId", id);
					// The report title is the chosen project name, today's date as yyyy-MM-dd, and
					// a fixed suffix.
					intent.putExtra("title", projectName+sdf.format(new Date())+"检查报告");
					intent.setClass(PMprojectCheckListForOrgActivity.this, PMprojectCheckListAddActivity.class);
					startActivity(intent);
				}
			})
			.setNegativeButton("取消", null)
			.show();
            super.onPostExecute(result);
        }
		
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pmstander_projectcheck_list_menu, menu);
        CommonFunction function = new CommonFunction();
        try {
			// Failures from the reflective icon call are only printed, and the menu is still
			// inflated and returned.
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
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.menu_pm_projectcheck_list_new:
				// The loading dialog stays up until GetProjectAsyncTask finishes and dismisses it.
				alert.show();
				GetProjectAsyncTask getProjectAsyncTask = new GetProjectAsyncTask();
				getProjectAsyncTask.execute("");
				break;
			case R.id.menu_pm_projectcheck_list_refresh:
				// Refresh resets the offset and rows and bumps the generation before starting a
				// new first-page load. Any older load still running is then ignored when it
				// finishes.
				start = 0;
				listData.clear();
				loadGeneration++;
				mListViewAdapter.notifyDataSetChanged();
				LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
				loadDataAsyncTask.execute("");
				alert.show();
				break;
			default :
				result = super.onOptionsItemSelected(item);
		}
        return result;
	}
		
	public class ListViewAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * Either the list passed in at construction, or null when the context-only constructor is
		 * used.
		 */
		private List data;
		public ListViewAdapter(Context context) {
			mContext = context;
		}
		
		public ListViewAdapter(Context context, List items) {
		    mContext = context;
		    data = items;
		}
		
		/**
		 * Appends straight into the shared list, so listData grows too; callers must notify the
		 * adapter themselves.
		 */
		public void addData(PMProjectCheck item){
			data.add(item);
		}
		
		@Override
		public int getCount() {
			return data.size();
		}
		
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// The id is the row position, not the check's own id.
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	   
			// A fresh row view is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(mContext).inflate(R.layout.pmstander_projectcheck_list_item, parent,false);
			TextView tv=(TextView)view.findViewById(R.id.textViewMainListItem);
			TextView stv=(TextView)view.findViewById(R.id.textViewSubListItem);
			ImageView lightImg=(ImageView)view.findViewById(R.id.light);
			PMProjectCheck item = (PMProjectCheck)data.get(position);
			tv.setText(item.getTitle());
			String checkName = item.getCheckName();
			stv.setText("检查名称:"+checkName+"    得分:"+item.getCheckScore()+"    标准化达标情况:"+item.getUpStandardInfo()+"    项目经理:"+item.getManager());
			int light = item.getAlarmLamp();
		    int prostatus = item.getStatus();
		    // Lamp -1 hides the icon, 0 is red, 2 is yellow and 3 is green. For red and yellow,
		    // status 1 picks the "ok" variant. Any other lamp value, such as 1, leaves whatever
		    // image the item layout sets.
		    switch(light){
		    	case -1: lightImg.setVisibility(View.INVISIBLE);break;
		    	case 0: 
		    		if (prostatus == 1) lightImg.setImageResource(R.drawable.icon_light_red_ok); 
		    		else    lightImg.setImageResource(R.drawable.icon_light_red);
		    		break;
		    	case 2: 
		    		if (prostatus == 1) lightImg.setImageResource(R.drawable.icon_light_yellow_ok); 
		    		else    lightImg.setImageResource(R.drawable.icon_light_yellow);
		    		break;
		    	case 3: lightImg.setImageResource(R.drawable.icon_light_green);break;
		    }
			return view;
		}		
	}
	
}
