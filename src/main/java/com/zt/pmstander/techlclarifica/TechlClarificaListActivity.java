/*
 * Shows the technical clarifications of one project, whose id and name arrive as intent extras
 * from ProjectList. init wires the adapter to listData and loads once. loadData posts the project
 * id and name with Volley, turns the response into a grouped list with Util.createGroupList keyed
 * on clarificaitonName, and appends it. The adapter then draws rows that carry a group value as
 * headers. The queue is stopped in onDestroy.
 */
package com.zt.pmstander.techlclarifica;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TechlClarificaListActivity extends BaseListActivity {
	private List listData = new ArrayList();
	private RequestQueue mRequestQueue;
	private HkDialogLoading alert;
	private TechlClarificaAdapter adapter;
	private String projectId;
	private String projectName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.init();
	}

	void init() {
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		Intent intent=this.getIntent();
		// Both extras are sent as request parameters unchanged.
		this.projectId = intent.getStringExtra("id");
		this.projectName = intent.getStringExtra("projectName");
		adapter = new TechlClarificaAdapter(listData, this);
		this.setListAdapter(adapter);
		this.loadData();
	}

	void loadData() {
		alert.show();
		BaseStringRequest request = new BaseStringRequest(
				Request.Method.POST, LoginData.getServerName()
						+ "/pad.do?method=getTechlClarificaList",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List list = Util.createGroupList(
								response, "clarificaitonName");
						// Appended to the list the adapter holds, so notifyDataSetChanged is
						// enough to redraw.
						listData.addAll(list);
						adapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast.makeText(TechlClarificaListActivity.this,
								"获取数据失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("projectId", projectId);
				map.put("projectName", projectName);
				return map;
			}
		};
		mRequestQueue.add(request);
	}

	public void onStop() {
		super.onStop();
		mRequestQueue.cancelAll(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue this activity created in init.
		mRequestQueue.stop();
	}
}
