/*
 * Shows the buildings of one project as a list fetched once from the server, and opens the
 * photo-type list for the tapped building. init reads the project id, project name and parent id
 * from the launching intent, binds listData to a one-field SimpleAdapter and then calls loadData,
 * whose POST response is parsed and appended to that same list. A row tap forwards the project
 * values and the row's buildingName to PhotoTypeList. Pending requests are cancelled on stop and
 * the queue is stopped on destroy.
 */
package com.zt.pmstander.sitemanagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 栋数列表
 */
public class BuildingList extends BaseListActivity {
	private SimpleAdapter adapter;
	private String projectId;
	private String projectName;
	private String parentId;
	private HkDialogLoading alert;
	private RequestQueue mRequestQueue;

	/**
	 * The adapter wraps this list itself, so rows appear only after items are added here and
	 * notifyDataSetChanged is called; each element is read as a map with a buildingName key.
	 */
	private List listData = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	void init() {
		projectId = getIntent().getStringExtra("projectId");
		projectName = getIntent().getStringExtra("projectName");
		parentId = getIntent().getStringExtra("id");
		alert = new HkDialogLoading(this);
		// 创建一个请求队列，直接用Volley调用;
		mRequestQueue = Volley.newRequestQueue(this);
		// Each row shows the value stored under buildingName in the fieldLabel text view.
		adapter = new SimpleAdapter(this, listData,
				R.layout.z_base_item3, new String[] { "buildingName" },
				new int[] { R.id.fieldLabel });
		// listView加载数据
		setListAdapter(adapter);
		loadData();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		@SuppressWarnings("unchecked")
		Map<String, Object> m = (Map) listData.get(position);
		Intent intent = new Intent(BuildingList.this, PhotoTypeList.class);
		intent.putExtra("id", projectId);
		intent.putExtra("projectName", projectName);
		// Appending "" turns a missing name into the text "null" instead of a null extra.
		intent.putExtra("buildingName", m.get("buildingName")+ "");
		intent.putExtra("parentId", parentId);
		intent.putExtra("buildingPhotoTypeId", parentId);
		intent.putExtra("projectName", projectName);
		intent.putExtra("requestUrl", "/pad.do?method=getPhotoTypeList");
		startActivity(intent);
	}

	void loadData() {
		alert.show();
		// 发送http请求
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName()
						+ "/pad.do?method=getBuildingNameForSite",
				new Listener<String>() {
					@Override
					public void onResponse(String data) {
						List list = Util.jsonToList(data);
						// Results are appended, not replaced; loadData runs only from init, so the
						// list starts empty.
						listData.addAll(list);
						adapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> data = new HashMap<String, String>();
				data.put("projectId", projectId);
				return data;
			}
		};
		mRequestQueue.add(request);

	}
	@Override
	public void onStop() {
		super.onStop();
		// Volley cancels only the queued requests whose tag is this activity.
		mRequestQueue.cancelAll(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRequestQueue.stop();
	}
}
