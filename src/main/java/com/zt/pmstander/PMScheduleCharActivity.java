/*
 * Shows a building's monthly progress report as a list. onCreate shows the loading dialog and
 * starts LoadDataAsyncTask. The task's background step calls loadData, which posts the project and
 * building and parses the reply. onPostExecute then closes the dialog and either shows a failure
 * toast or moves the rows into listData, the list ListViewAdapter reads.
 */
package com.zt.pmstander;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 楼栋进度：按月列出一个楼栋的实际完成与计划完成（取自该楼栋的进度月报）
 */
public class PMScheduleCharActivity extends BaseActivity {
	private ListView mListView;
	private ListViewAdapter mListViewAdapter;
	private HkDialogLoading alert;
	private List listData = new ArrayList();
	private String projectId = "";
	private String buildingName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_schedule_activity);
		alert = new HkDialogLoading(this);
		alert.show();
		projectId = getIntent().getStringExtra("projectId");
		buildingName = getIntent().getStringExtra("buildingName");
		// The title joins the projectName extra, the building name in 【】 and the word 进度.
		setTitle(getIntent().getStringExtra("projectName") + "【" + buildingName + "】进度");
		mListView = (ListView) findViewById(R.id.mlist);
		mListViewAdapter = new ListViewAdapter();
		mListView.setAdapter(mListViewAdapter);
		new LoadDataAsyncTask().execute("");
	}

	/**
	 * Blocks until the request returns, which is why only the AsyncTask's background step calls
	 * it.
	 */
	public List loadData() throws JSONException {
		List list = new ArrayList();
		String strReturn = "";
		CommonFunction cf = new CommonFunction();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("projectId", projectId);
		map.put("buildingName", buildingName);
		map.put("os", "android");
		try {
			strReturn = cf.post(LoginData.getServerName() + "/pad.do?method=getSchedulMonthReport", map, LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A reply of "failure" yields an empty list, which shows an empty screen with no toast.
		// Any other reply must be a JSON array whose objects all carry the four keys, or getString
		// throws JSONException.
		if (!strReturn.equals("failure")) {
			JSONArray jsonArray = new JSONArray(strReturn);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				Map item = new HashMap();
				item.put("reportMonth", jsonObj.getString("reportMonth"));
				item.put("controlType", jsonObj.getString("controlType"));
				item.put("actualFinish", jsonObj.getString("actualFinish"));
				item.put("planFinish", jsonObj.getString("planFinish"));
				list.add(item);
			}
		}
		return list;
	}

	class LoadDataAsyncTask extends AsyncTask<String, Integer, List> {
		@Override
		protected List doInBackground(String... params) {
			List list = new ArrayList();
			try {
				list = loadData();
			} catch (JSONException e) {
				e.printStackTrace();
				// null marks a parse failure, and onPostExecute turns it into the failure toast.
				return null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List result) {
			alert.dismiss();
			if (result == null) {
				Toast.makeText(PMScheduleCharActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// Cleared before adding, so the rows match the latest reply.
			listData.clear();
			listData.addAll(result);
			mListViewAdapter.notifyDataSetChanged();
		}
	}

	class ListViewAdapter extends BaseAdapter {
		public int getCount() {
			return listData.size();
		}

		public Object getItem(int position) {
			return listData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated for each position; convertView is not reused.
			View view = View.inflate(PMScheduleCharActivity.this, R.layout.list_item_middle_layout, null);
			TextView tv = (TextView) view.findViewById(R.id.textViewMainListItem);
			TextView stv = (TextView) view.findViewById(R.id.textViewSubListItem);
			Map item = (Map) listData.get(position);
			// A controlType of "0" adds " 主体", and any other value adds " 装饰".
			tv.setText(item.get("reportMonth") + ("0".equals(item.get("controlType")) ? " 主体" : " 装饰"));
			stv.setText("实际完成:" + item.get("actualFinish") + "    计划完成:" + item.get("planFinish"));
			return view;
		}
	}
}
