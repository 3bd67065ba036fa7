/*
 * Shows the detail fields of one project as title/content rows. onCreate shows a loading dialog,
 * and init reads the project id and name from the intent, binds the adapter to mList and starts
 * LoadDataAsyncTask. On a background thread loadData posts the id, parses one JSON object and
 * builds nineteen labelled rows into mPending. onPostExecute then replaces mList with those rows
 * on the UI thread and refreshes the view.
 */
package com.zt.pmstander;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PMBasicInfoProjectActivity extends BaseActivity {
	private String projectId = "";
	private String projectName = "";
	private ListView mListView;
	private ListViewAdapter mListViewAdapter;
	/**
	 * Written only by loadData on the background thread, and read only in onPostExecute after that
	 * work has finished.
	 */
	private List mPending = new ArrayList();
	/**
	 * The adapter holds this same list object, so clearing and refilling it and then calling
	 * notifyDataSetChanged redraws the rows.
	 */
	private List mList = new ArrayList(); 
	
	private HkDialogLoading alert;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_basicinfo_project_activity);
		this.setProgressBarIndeterminateVisibility(false);
		
		alert = new HkDialogLoading(this);
		alert.show();
		init();
	}
	
	void init() {	
		Intent getIntent = getIntent();
		projectId =getIntent.getStringExtra("id");
		projectName = getIntent.getStringExtra("projectName");

		setTitle(projectName);
		//数据初始化
		mListView = (ListView) findViewById(R.id.mlist);
		HashMap<String, String> map = new HashMap<String, String>();
		mListViewAdapter = new ListViewAdapter(PMBasicInfoProjectActivity.this,mList);
		mListView.setAdapter(mListViewAdapter);
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute("");
	}	
	
	/**
	 * Maps the exact strings "false" and "true" to "否" and "是", which covers yes/no fields such as
	 * isBigCustomProject, isIntendsToBenchmark and isEnd. Dates, prices and names pass through
	 * unchanged; for example, "true" from isEnd shows as 是.
	 */
	Map generateMap(String title,String content) {
		if (content.equals("false")) {
			content="否";
		} else if(content.equals("true")){
			content="是";
		}
		Map map=new HashMap();
		map.put("title", title);
		map.put("content", content);
		return map;
	}
	
	public void loadData() throws JSONException, ParseException {
		// This fills a pending list on the background thread. onPostExecute copies it into the
		// adapter's list and notifies the ListView.
		List mList = mPending;
		// mList here is a local that shadows the field and points at mPending, so the clear and
		// every add below touch the pending list, not the adapter's.
		mList.clear();
		String strReturn = "";
		CommonFunction cf = new CommonFunction();
		Map<String, Object> map = new HashMap<String, Object>();
		// For this request the project id is sent under the key "id".
		map.put("id", projectId);
		try {
			// If post throws, strReturn stays "" and new JSONObject("") below throws
			// JSONException, which the task catches, leaving no rows.
			strReturn = cf.post(LoginData.getServerName() 	
												+ "/pad.do?method=getPMProjectDetailsById", map,LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A reply of exactly "failure" skips parsing and leaves the pending list empty, so the
		// screen shows no rows.
		if (!strReturn.equals("failure")) {
			JSONObject jsonObj = new JSONObject(strReturn);
			
			// getString throws JSONException at the first missing key; rows added before it stay
			// in mPending and are still shown.
			mList.add(generateMap("项目名称",jsonObj.getString("projectName")));
			mList.add(generateMap("所属区域",jsonObj.getString("orgName")));
			mList.add(generateMap("是否大客户项目",jsonObj.getString("isBigCustomProject")));	
			mList.add(generateMap("工程地点",jsonObj.getString("projectLocation")));	
			mList.add(generateMap("建筑面积(平方米)",jsonObj.getString("constructionArea")));	
			mList.add(generateMap("合同开工日期",jsonObj.getString("contractStartDate")));	
			mList.add(generateMap("合同竣工日期",jsonObj.getString("contractEndDate")));	
			mList.add(generateMap("合同造价(万元)",jsonObj.getString("contractPrice")));	
			mList.add(generateMap("实际开工日期",jsonObj.getString("actualStartDate")));	
			mList.add(generateMap("项目经理",jsonObj.getString("projectManager")));	
			mList.add(generateMap("项目经理联系电话",jsonObj.getString("projectManagerTel")));	
			mList.add(generateMap("执行经理",jsonObj.getString("executeManager")));	
			mList.add(generateMap("执行经理联系电话",jsonObj.getString("executeManagerTel")));	
			mList.add(generateMap("建造师姓名",jsonObj.getString("constructEngineer")));	
			mList.add(generateMap("建设单位",jsonObj.getString("buildUnit")));	
			mList.add(generateMap("建设单位联系人",jsonObj.getString("buildUnitMan")));	
			mList.add(generateMap("首席联系人",jsonObj.getString("chiefContactMan")));	
			mList.add(generateMap("拟创标杆工程",jsonObj.getString("isIntendsToBenchmark")));
			mList.add(generateMap("是否竣工",jsonObj.getString("isEnd")));	
		}
	}
	
	/**
	 * Both exceptions are printed and null is always returned, so this screen shows no error
	 * message; a failed load just yields fewer rows or none.
	 */
	class LoadDataAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			try {
				loadData();;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			alert.dismiss();
			// Copy the rows loadData collected into the adapter's list on the UI thread.
			mList.clear();
			// Because mList is cleared just before this, a rerun replaces the rows instead of
			// appending to them.
			mList.addAll(mPending);
			mListViewAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	public class ListViewAdapter extends BaseAdapter {
		private List data;
		private Context mContext;

		public ListViewAdapter(Context context) {
		    mContext = context;
		}

		public ListViewAdapter(Context context, List items) {
			mContext = context;
			data = items;
		}

		public void addData(Map item) {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated per call; convertView is not reused.
			View view = View.inflate(mContext,R.layout.pmstander_basicinfo_item, null);
			TextView text1 = (TextView) view.findViewById(R.id.title);
			TextView text2 = (TextView) view.findViewById(R.id.content);
			Map item = (Map)data.get(position);
			text1.setText(item.get("title").toString());
			text2.setText(item.get("content").toString()); 
			return view;
		}

	}
}
