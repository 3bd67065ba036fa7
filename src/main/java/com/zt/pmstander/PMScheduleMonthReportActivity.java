/*
 * Shows the schedule monthly reports of one project building as a list grouped by control type,
 * and opens a detail screen for a tapped report. onCreate shows a loading dialog, and init reads
 * projectId, projectName and buildingName from the intent, binds the adapter to listData and
 * starts LoadDataAsyncTask. The task calls loadData off the UI thread, then onPostExecute
 * dismisses the dialog and rebuilds listData with a header row before each control type group. The
 * adapter, the click listener and the refresh menu item all read or reset the same listData, and
 * each of them does so on the UI thread.
 */
package com.zt.pmstander;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示某个项目的进度月报信息的activity
 * 
 */
@SuppressLint("SimpleDateFormat")
public class PMScheduleMonthReportActivity extends BaseActivity {
	private ListView mListView;
	private ListViewAdapter mListViewAdapter;
	private HkDialogLoading alert;
	/**
	 * Rows the list shows: header maps that carry only a "group" key, and report maps built by
	 * loadData.
	 */
	private List listData = new ArrayList();
	private List listTmp = new ArrayList();	
	private String projectId="";
	private String projectName="";
	private String buildingName="";
	/**
	 * sdf parses the server's reportMonth as year-month, and sdf1 formats the parsed date again
	 * with Chinese year and month markers for display.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
	private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月");
	boolean canAdd=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_schedule_monthreport_activity);
		setProgressBarIndeterminateVisibility(false);  
		alert = new HkDialogLoading(this);
		alert.show();
		init();
	}

	/**
	 * 程序初始化
	 */
	void init() {
		projectId=getIntent().getStringExtra("projectId");
		projectName=getIntent().getStringExtra("projectName");
		buildingName=getIntent().getStringExtra("buildingName");
		setTitle(projectName);
		
		mListView = (ListView)findViewById(R.id.mlist);		
		mListViewAdapter = new ListViewAdapter(this, listData);
		mListView.setAdapter(mListViewAdapter);
		
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute("");
		 
		//处理listview的点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adv, View view, int index,long id) {
				//container是所点击按钮的主键
				Map tmpMap = (Map) listData.get(index);
				// Header rows hold nothing but "group", so they have no id or buildingName to pass
				// on and a tap on them does nothing.
				if (tmpMap.containsKey("group")) return;

				Intent intent = new Intent();
				intent.putExtra("buildingName", tmpMap.get("buildingName").toString());
				intent.putExtra("projectName", projectName);
				intent.putExtra("projectId", projectId);
				// The report id is the only value the detail screen sends to the server to fetch
				// this report.
				intent.putExtra("id", tmpMap.get("id").toString());

				intent.setClass(PMScheduleMonthReportActivity.this, PMScheduleMonthReportCheckActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	public List loadData()throws JSONException, ParseException {

		listTmp.clear();

		String strReturn = "";
		List list = new ArrayList();
		CommonFunction cf = new CommonFunction();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("projectId",projectId);
		map.put("buildingName",buildingName);
		map.put("os","android");
		
		try
		{
			 //urlPath,map转换成String类型的参数内容，可带sessionID,返回查询结果ruturn
			 strReturn = cf.post(LoginData.getServerName()+ "/pad.do?method=getSchedulMonthReport",map,LoginData.getLoginSessionId());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		// If the post throws, strReturn stays "" and the JSONArray constructor below throws
		// JSONException.
		if (!strReturn.equals("failure")) 
		{
			//转换为json数组
			JSONArray jsonArray = new JSONArray(strReturn);
			for (int i = 0; i < jsonArray.length(); i++) 
			{
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);

				String id = jsonObj.getString("id");
				String laborInfo = jsonObj.getString("laborInfo");
				String actualFinish = jsonObj.getString("actualFinish");
				String planFinish = jsonObj.getString("planFinish");
				String reportMonth = jsonObj.getString("reportMonth");
				String delayReason = jsonObj.getString("delayReason");
				// This local shadows the buildingName field, so the field set from the intent is
				// left unchanged.
				String buildingName = jsonObj.getString("buildingName");
				String controlType = jsonObj.getString("controlType");

				Map<String, Object> item = new HashMap<String, Object>();
				item.put("id", id);
				item.put("laborInfo", laborInfo);
				item.put("actualFinish", actualFinish);
				item.put("planFinish", planFinish);
				item.put("reportMonth", reportMonth);
				item.put("delayReason", delayReason);
				item.put("buildingName", buildingName);
				item.put("controlType", controlType);
				list.add(item);
			}
			return list;
		} 
		else 
		{
			return list;
		}
	}

	/************************************
	 * listview 数据处理的适配器,主要作用就是为listview提供数据 
	 * data为适配器要绑定的数据源
	 ******************************************/
	public class ListViewAdapter extends BaseAdapter {
		/**
		 * getCount and getItem read data, while getView reads listData directly; init passes
		 * listData in, so both refer to the same list.
		 */
		private List data;
		private Context mContext;

		public ListViewAdapter(Context context) {
			mContext = context;
		}

		public ListViewAdapter(Context context, List _data) {
			mContext = context;
			data = _data;
		}

		// 数据添加 
		public void addData(Map item) {
			data.add(item);
		}

		// 返回Item数量
		public int getCount() {
			return data.size();
		}

		// 返回在指定位置的数据
		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			
			//根据索引得到数据源里面的值
			Map tmpMap = (Map) listData.get(position);
			// Concatenating with "" turns a missing key into the string "null", so report rows
			// match neither "0" nor "1" and take the else branch.
			String group=""+tmpMap.get("group");
			if (group!=null && group.equals("0")) {
				// Every call inflates a new view; convertView is not reused.
				view = View.inflate(mContext,R.layout.pmstander_projectcheck_list_problem2014_header, null);
				TextView tv = (TextView) view.findViewById(R.id.textViewMainListItem);
				tv.setText("主体月报");
				tv.setTextColor(Color.rgb(255, 255, 255));
			}else if(group!=null && group.equals("1")){
				view = View.inflate(mContext,R.layout.pmstander_projectcheck_list_problem2014_header, null);
				TextView tv = (TextView) view.findViewById(R.id.textViewMainListItem);
				tv.setText("装饰月报");
				tv.setTextColor(Color.rgb(255, 255, 255));
			} else {
				//得到整个view对象
				view = View.inflate(mContext,R.layout.list_item_middle_margin_layout, null);
				TextView textViewMainListItem = (TextView) view.findViewById(R.id.textViewMainListItem);
				ImageView  imageView=(ImageView) view.findViewById(R.id.imageView);
				imageView.setVisibility(View.GONE);

				 Date date1;
				try {
					// reportMonth in "yyyy-MM" form is parsed and shown as "【building】yyyy年MM月月报",
					// using the activity's buildingName rather than the row's. If parsing fails,
					// the stack trace is printed and the row keeps the layout's default text.
					date1 = sdf.parse((String)tmpMap.get("reportMonth"));
					 textViewMainListItem.setText("【"+buildingName+"】"+sdf1.format(date1)+"月报"); 
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}

			return view;
		}
	}	
	
	class LoadDataAsyncTask extends AsyncTask<String, Integer, List> {
		/**
		 * 业务逻辑实现方法，运行在子线程中
		 */
		@Override
		protected List doInBackground(String... arg0) {
			List list=null;
			try {
				list = loadData();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return list;
		}

		/**
		 * 更新界面方法，运行在UI线程中
		 */
		@Override
		//按controlType分组，每组前插入一个分组标题项
		protected void onPostExecute(List result) {
			alert.dismiss();
			Map<String, ArrayList<Map>> mrMap=new HashMap();
			List<String> orgList=new ArrayList();
			listData.clear();
			// A null result (fetch or parse failure) or an empty list leaves listData cleared.
			if (result != null && !result.isEmpty()) {
				for(int i=0;i<result.size();i++){
					 Map mr=(Map) result.get(i);
					 String group=""+mr.get("controlType");
					 
					 if(!mrMap.containsKey(group)){
						 mrMap.put(group, new ArrayList());
						 Map item=new HashMap();
						 item.put("group", group);
						 
						 mrMap.get(group).add(item);
						 orgList.add(group);
					 }
					 mrMap.get(group).add(mr);
				 }
		         
		         Iterator<String> iter=orgList.iterator();
		         while(iter.hasNext()){
		        	 String key=iter.next();
		        	 listData.addAll(mrMap.get(key));
		         }
		         mListViewAdapter.notifyDataSetChanged();
		     }
			
		}

	}

	/******************************************* 其他方法**********************************************************************************/

	/**
	 * 创建显示的设置ActionBar的菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.pmstander_schedule_month_report_menu, menu);
	    
	    MenuItem shareItem = menu.findItem(R.id.menu_new);
	    // The action provider on the new item gets the same project and building, so whatever it
	    // starts works on the report list shown here.
	    PMScheduleReportProvider mShareActionProvider = (PMScheduleReportProvider) shareItem.getActionProvider();
	    mShareActionProvider.setBuildingName(buildingName);
	    mShareActionProvider.setProjectName(projectName);
	    mShareActionProvider.setProjectId(projectId);
	    mShareActionProvider.setContext(PMScheduleMonthReportActivity.this);
	    CommonFunction cf=new CommonFunction();
	    try {
			// setMenuIconVisible may throw any of the reflection exceptions below; each one is
			// only printed and the menu is still created.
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
	
	/**

	 * 设置Actionbar菜单的监听功能

	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.menu_refresh:
			//该刷新功能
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
	
}
