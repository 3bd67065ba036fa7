/*
 * Shows the milestone nodes of one project as a one-column list and opens the plan list for the
 * node that is tapped. onCreate binds the list view, then init reads projectId and projectName
 * from the launching intent, wires a SimpleAdapter to listData and calls loadData once. loadData
 * posts the project with the session cookie, and its success callback appends the parsed rows to
 * listData, which the adapter shares by reference. Each tap forwards the row's nodeMilestone, with
 * the same project extras, to PlanListActivity.
 */
package com.zt.pmstander.constructionplan;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MilestoneListActivity extends BaseActivity {
	private HkDialogLoading alert;
	private ListView listView;
	private SimpleAdapter mAdapter;
	private RequestQueue mRequestQueue;
	/**
	 * The adapter holds this same list object, and it is only ever filled in place and never
	 * replaced, so notifyDataSetChanged sees new rows.
	 */
	private List<Map<String,Object>> listData=new ArrayList<Map<String,Object>>();
	private String projectId;
	private String projectName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_base_listview);
		listView=(ListView)findViewById(R.id.mlist);
		init();
	}
	void init(){
		// One queue per activity, cancelled in onStop and stopped in onDestroy.
		mRequestQueue= Volley.newRequestQueue(this);
		alert=new HkDialogLoading(this);
		
		Intent intent=getIntent();
		projectName=intent.getStringExtra("projectName");
		projectId=intent.getStringExtra("projectId");
		this.setTitle(projectName+"【里程碑节点】");
		// Each row shows only its map's nodeMilestone value, in the fieldLabel view.
		mAdapter=new SimpleAdapter(this, listData, R.layout.z_base_item1, new String[] {"nodeMilestone"},
				new int[] { R.id.fieldLabel });
		listView.setAdapter(mAdapter);
		
		// Rows arrive asynchronously, so setting the click listener after this call still covers
		// every row.
		loadData();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String,Object> map=listData.get(position);
				Intent intent=new Intent(MilestoneListActivity.this,PlanListActivity.class);
				// Joining with an empty string means a missing key is passed on as the text "null"
				// rather than as null.
				intent.putExtra("nodeMilestone", ""+map.get("nodeMilestone"));
				intent.putExtra("projectId", projectId);
				intent.putExtra("projectName", projectName);
				startActivity(intent);
			}
			
		});
	}
	void loadData(){
		alert.show();
		BaseStringRequest request=new BaseStringRequest(com.android.volley.Request.Method.POST,LoginData.getServerName()
				+ "/pad.do?method=getNodeMilestoneByProjectId",
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// The parsed rows are appended without clearing, since loadData runs only once
					// in this activity.
					List<Map<String,Object>> list=Util.jsonToList(response);
					listData.addAll(list);
					mAdapter.notifyDataSetChanged();
					// The dialog is dismissed on both success and error, so the show at the top of
					// loadData is always closed.
					alert.dismiss();
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					alert.dismiss();
					Toast toast=Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers=new HashMap<String, String>();
				// Sends the stored login session so the server handles the request as the
				// logged-in user.
				headers.put("Cookie", "JSESSIONID="+LoginData.getLoginSessionId());
				return headers;
			}
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// These two values, both taken from the intent, go out as form fields of the POST
				// body.
				Map<String,String> map=new HashMap<String,String>();
				map.put("projectName", projectName);
				map.put("projectId", projectId);
				return map;
			}
		};
		mRequestQueue.add(request);
	}
	@Override
	public void onStop() {
		super.onStop();
		// Cancels queued requests tagged with this activity once it leaves the foreground.
		mRequestQueue.cancelAll(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mRequestQueue.stop();
	}
}
