/*
 * Lists the buildings of one project, each with a red, yellow or green status light, and lets the
 * user open a chart screen or a monthly report for a building. init reads the project id and name
 * from the intent, binds the adapter to listData and starts LoadDataAsyncTask; the refresh menu
 * item clears the list and starts another task. Each task runs loadData under a lock on listTmp
 * and copies the result into its own rows list. onPostExecute then replaces listData with those
 * rows on the UI thread. Both click targets pass buildingName, projectName and projectId to the
 * next screen.
 */
package com.zt.pmstander;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMScheduleActivity extends BaseActivity {
	private ListView mListView;
	/**
	 * Rows the adapter draws. The adapter keeps this same object, so it has to be changed in place
	 * rather than reassigned.
	 */
	private List listData = new ArrayList();
	/**
	 * Filled by loadData on the background thread and copied by the task, whose copy replaces
	 * listData on the UI thread in onPostExecute.
	 */
	private List listTmp = new ArrayList();
	private ListViewAdapter mListViewAdapter;
	private HkDialogLoading alert;
	private String projectId = "";
	/**
	 * Replaced in init by the intent extra, which is null when the extra is missing.
	 */
	private String projectName = "projectName";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_schedule_activity);
		setProgressBarIndeterminateVisibility(false);
		alert = new HkDialogLoading(this);
		alert.show();
		init();
	}

	void init() {
		Intent getIntent = getIntent();
		projectId = getIntent.getStringExtra("id");
		projectName = getIntent.getStringExtra("projectName");
		setTitle(projectName);
		mListView = (ListView) findViewById(R.id.mlist);
		mListViewAdapter = new ListViewAdapter(PMScheduleActivity.this,listData);
		mListView.setAdapter(mListViewAdapter);
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute("");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adv, View view,int position, long id) {
				// listData is the adapter's own list, so position indexes the tapped row; loadData
				// puts buildingName into every row it builds.
				Map item = (Map) listData.get(position);
				Intent intent = new Intent();
				intent.putExtra("buildingName", item.get("buildingName").toString());
				intent.putExtra("projectName", projectName);
				intent.putExtra("projectId", projectId);
				intent.setClass(PMScheduleActivity.this,PMScheduleCharActivity.class);				
				PMScheduleActivity.this.startActivity(intent);
			}
		});
	}
	
	public void loadData() throws JSONException, ParseException {
		listTmp.clear();
		String strReturn = "";
		CommonFunction cf = new CommonFunction();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("projectId", projectId);
		try {
			strReturn = cf.post(LoginData.getServerName() 
					+ "/pad.do?method=getBuildingNameAndLight", map,LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A reply of exactly "failure" skips parsing and leaves listTmp empty. An empty string
		// from a failed post makes new JSONArray throw instead.
		if (!strReturn.equals("failure")) {
			JSONArray jsonArray = new JSONArray(strReturn);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String buildingName = jsonObj.getString("buildingName");
				String light = jsonObj.getString("light");				
				Map item = new HashMap<String, Object>();
				item.put("buildingName", buildingName);
				item.put("light", light);
				listTmp.add(item);
			}
		}
	}
	
	class LoadDataAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * Each task keeps its own copy, so a later task reusing listTmp cannot change the rows
		 * this task hands to onPostExecute.
		 */
		private List rows = new ArrayList();
		@Override
		protected String doInBackground(String... arg0) {
			// The lock is held across both filling and copying, so a refresh task started while
			// another is running cannot clear listTmp between those steps.
			synchronized (listTmp) {
			try {
					loadData();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} 
			// This copy runs even after an exception, so rows parsed before a failing key are
			// still shown, with no error message.
			rows.addAll(listTmp);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			alert.dismiss();
			// Replacing rather than appending makes each finished task show exactly its own
			// result.
			listData.clear();
			listData.addAll(rows);
			mListViewAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu items for use in the action bar
	    MenuInflater inflater = getMenuInflater();
	    // The query item from the shared menu resource is hidden right after inflating, so it does
	    // not show on this screen.
	    inflater.inflate(R.menu.query_check_menu, menu);
	    //隐藏掉这个menuitem，让它不显示出来
	    menu.findItem(R.id.menu_query).setVisible(false);
	    CommonFunction function=new CommonFunction();	 
	    try {
			// Any of the listed exceptions is printed and ignored, so the menu is still returned
			// and shown.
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
	public boolean onOptionsItemSelected(MenuItem item) {
	    // 处理item选择
	    switch (item.getItemId()) {
	    
		case R.id.menu_refresh:
			// Clearing and notifying first empties the screen while the new task loads; that
			// task's onPostExecute dismisses the dialog shown below.
			listData.clear();
			mListViewAdapter.notifyDataSetChanged();
			LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
			loadDataAsyncTask.execute("");
			alert.show();
			return true;
	    default:
	        return super.onOptionsItemSelected(item);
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

		/**
		 * position is final so the photo click listener below can capture it.
		 */
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			View view = android.view.View.inflate(PMScheduleActivity.this,
					R.layout.pmstander_schedule_list_item, null);			
			TextView tv = (TextView) view.findViewById(R.id.textViewMainListItem);
			ImageView lightImg = (ImageView) view.findViewById(R.id.light); //灯
			TextView photo = (TextView) view.findViewById(R.id.photo);
			Map item = (Map) data.get(position);
			String buildingName = item.get("buildingName").toString();
			String light = item.get("light").toString();
			tv.setText(buildingName);
			// A light value other than "red", "yellow" or "green" sets no image, leaving whatever
			// the row layout defines.
			if (light.equals("red")) {
				lightImg.setImageResource(R.drawable.icon_light_red);
			} else if(light.equals("yellow")){
				lightImg.setImageResource(R.drawable.icon_light_yellow);
			}else if(light.equals("green")){
				lightImg.setImageResource(R.drawable.icon_light_green);
			}					
			photo.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {	
					// Reads listData at click time rather than the item used to build this row;
					// both come from the same list object.
					Map item = (Map) listData.get(position);
					Intent intent = new Intent();
					intent.putExtra("buildingName", item.get("buildingName").toString());
					intent.putExtra("projectName", projectName);
					intent.putExtra("projectId", projectId);
					intent.setClass(PMScheduleActivity.this, PMScheduleMonthReportActivity.class);							
					PMScheduleActivity.this.startActivity(intent);
				}
			});		
			return view;
		}
	}

}
