package com.zt.pmstander.sitemanagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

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
 * 场内管理记录列表: the entries saved under one category (and building) of a project. A row opens
 * DescActivity with the entry's photos; a photo added there is reported back to PhotoTypeList.
 */
public class DescList extends BaseListActivity {
	private SimpleAdapter adapter;
	private String parentId, projectId, buildingName, buildingTypeId;
	private HkDialogLoading alert;
	private RequestQueue mRequestQueue;
	private List listData = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		parentId = intent.getStringExtra("id");
		projectId = intent.getStringExtra("projectId");
		buildingName = intent.getStringExtra("buildingName");
		buildingTypeId = intent.getStringExtra("buildingTypeId");
		setTitle(intent.getStringExtra("type"));
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		adapter = new SimpleAdapter(this, listData, R.layout.z_base_item3,
				new String[] { "remarks" }, new int[] { R.id.fieldLabel });
		setListAdapter(adapter);
		loadData();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Map m = (Map) listData.get(position);
		Intent intent = new Intent(this, DescActivity.class);
		intent.putExtra("id", m.get("id") + "");
		intent.putExtra("desc", m.get("remarks") + "");
		intent.putExtra("projectId", projectId);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		setResult(resultCode);
	}

	void loadData() {
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/pad.do?method=getSiteManageList",
				new Listener<String>() {
					@Override
					public void onResponse(String data) {
						listData.addAll(Util.jsonToList(data));
						adapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> data = new HashMap<String, String>();
				data.put("parentId", parentId);
				data.put("projectId", projectId);
				if (buildingName != null) {
					data.put("buildingName", buildingName);
					data.put("buildingTypeId", buildingTypeId);
				}
				return data;
			}
		};
		mRequestQueue.add(request);
	}

	@Override
	public void onStop() {
		super.onStop();
		mRequestQueue.cancelAll(this);
	}
}
