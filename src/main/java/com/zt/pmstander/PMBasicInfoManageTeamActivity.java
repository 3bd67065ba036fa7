/*
 * Shows one project's management team as a list and opens a detail screen for the tapped member.
 * onCreate shows a loading dialog and calls init. init reads the project id and name from the
 * launching intent, binds the adapter to mList and starts LoadDataAsyncTask. On a background
 * thread loadData posts the project id and fills mListTemp with one map per member; onPostExecute
 * then moves those maps into mList on the UI thread and refreshes the ListView.
 */
package com.zt.pmstander;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMBasicInfoManageTeamActivity extends BaseActivity {
	private String projectId = "";
	private String projectName = "";
	private ListView mListView;
	private ListViewAdapter mListViewAdapter;
	/**
	 * Rows the adapter draws; the adapter holds this same list object, and it is changed only on
	 * the UI thread, in onPostExecute.
	 */
	private List mList = new ArrayList();
	/**
	 * Filled by loadData off the UI thread and then copied into mList, so the background thread
	 * never writes the list the ListView reads.
	 */
	private List mListTemp = new ArrayList();
	
	private HkDialogLoading alert;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_basicinfo_manager_activity);
		this.setProgressBarIndeterminateVisibility(false);
		
		alert = new HkDialogLoading(this);
		alert.show();
		init();
	}

	void init() {	
		Intent getIntent = getIntent();
		projectId = getIntent.getStringExtra("id");
		projectName = getIntent.getStringExtra("projectName");

		// A null extra is concatenated as the text "null", so a missing name gives the title
		// "null【管理团队】".
		setTitle(projectName + "【管理团队】");
		//数据初始化
		mListView = (ListView) findViewById(R.id.mlist);
		HashMap<String, String> map = new HashMap<String, String>();
		mListViewAdapter = new ListViewAdapter(PMBasicInfoManageTeamActivity.this,mList);
		mListView.setAdapter(mListViewAdapter);
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute("");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adv, View view,int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// position indexes mList, the list the adapter draws, so it picks the tapped
				// member's map; that map carries every key the detail screen reads, projectName
				// included.
				Map item = (Map) mList.get(position);
				SerializableMap tmpmap=new SerializableMap();
				tmpmap.setMap(item);
				// The map is wrapped in SerializableMap so it can travel as a Serializable extra;
				// the detail screen reads it back under the key "map".
				bundle.putSerializable("map", tmpmap);
				intent.putExtras(bundle);
				intent.setClass(PMBasicInfoManageTeamActivity.this,PMBasicInfoManageTeamSubActivity.class);
				PMBasicInfoManageTeamActivity.this.startActivity(intent);
			}
		});
	}	
	
	/**
	 * Runs on the background thread. If post throws, strReturn stays "" and new JSONArray("")
	 * throws JSONException, so the list stays empty. A missing key throws partway through, and the
	 * members parsed before it are kept. Either way onPostExecute shows an error toast.
	 */
	public void loadData() throws JSONException, ParseException {
		mListTemp.clear();
		String strReturn = "";
		CommonFunction cf = new CommonFunction();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("projectId", projectId);
		try {
			strReturn = cf.post(LoginData.getServerName() 	
					+ "/pad.do?method=getManageTeamList", map,LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A reply of exactly "failure" skips parsing and leaves mListTemp empty without an
		// exception, so the task returns null and no error toast appears.
		if (!strReturn.equals("failure")) {
			JSONArray jsonArray = new JSONArray(strReturn);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String id = jsonObj.getString("id");
				String name = jsonObj.getString("name");
				String job = jsonObj.getString("job");
				
				String identityNumber = jsonObj.getString("identityNumber");
				String telphone = jsonObj.getString("telphone");
				String nativePlace = jsonObj.getString("nativePlace");
				String sex = jsonObj.getString("sex");
				String education = jsonObj.getString("education");
				String hireType = jsonObj.getString("hireType");
				String status = jsonObj.getString("status");
				// projectName is copied into each member map so the detail screen can show it and
				// use it as its title without another request.
				Map item = new HashMap();
				item.put("id", id);
				item.put("name", name);
				item.put("job", job);
				item.put("projectName", projectName);
				
				item.put("identityNumber", identityNumber);
				item.put("telphone", telphone);
				item.put("nativePlace", nativePlace);
				item.put("sex", sex);
				item.put("education", education);
				item.put("hireType", hireType);
				item.put("status", status);
				mListTemp.add(item);

			}
		}
	}
	
	/**
	 * Returns "error" when loadData throws and null on success; onPostExecute shows the failure
	 * toast only for a non-null result.
	 */
	class LoadDataAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			try {
				loadData();;
			} catch (JSONException e) {
				e.printStackTrace();
				return "error";
			} catch (ParseException e) {
				e.printStackTrace();
				return "error";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			alert.dismiss();
			// addAll appends rather than replaces; the task runs once per activity here, so mList
			// starts empty, and members parsed before a failure still show alongside the toast.
			mList.addAll(mListTemp);
			mListViewAdapter.notifyDataSetChanged();
			if (result != null) {
				Toast.makeText(PMBasicInfoManageTeamActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * The two-argument constructor keeps the caller's list itself, so changing that list and then
	 * calling notifyDataSetChanged updates the rows.
	 */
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

		/**
		 * Appends to the shared list without notifying the ListView; the caller must call
		 * notifyDataSetChanged afterwards.
		 */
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
			// The row position doubles as its id, so ids shift whenever rows are inserted or
			// removed.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			View view = android.view.View.inflate(mContext,
					R.layout.list_item_middle_layout, null);
			TextView tv = (TextView) view.findViewById(R.id.textViewMainListItem);
			TextView stv = (TextView) view.findViewById(R.id.textViewSubListItem);
			tv.setTextSize(18);
			Map item=(Map)data.get(position);
			// Prefixing "" turns a missing value into the text "null" instead of throwing.
			tv.setText(""+item.get("name"));
			stv.setText("岗位:"+item.get("job"));
			return view;
		}

	}
}
