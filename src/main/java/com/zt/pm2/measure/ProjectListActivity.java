/*
 * Shows a paged, pull-to-refresh list of projects that the server returns by permission,
 * optionally filtered by an organization picked from a popup. Each load posts start, limit and the
 * current orgId, then appends the parsed rows to mList, which backs the adapter. Picking an
 * organization resets the start, empties the list and reloads. Tapping a row opens ExplanActivity
 * with that project's name and id.
 */
package com.zt.pm2.measure;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.OnPullToRefreshListener;
import com.zt.base.OrgPopView;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.pm2.NormalProjectAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectListActivity extends PullToRefreshListActivity {

	private HkDialogLoading alert;
	/**
	 * Holds the parsed row maps and is shared by the adapter, the load callback and the row click;
	 * rows are only appended by loads or cleared on an organization change.
	 */
	private List mList = new ArrayList();
	private NormalProjectAdapter mAdapter;// 适配器对象
	private OrgPopView bottomPopView;
	/**
	 * Empty until an organization is chosen, and sent unchanged with every load.
	 */
	private String orgId="";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_project);
		init();
	}

	private void init() {
		setTitle("实测实量项目列表");
		getListView().setOnScrollListener(this);
		alert = new HkDialogLoading(this);
		mAdapter = new NormalProjectAdapter(this, mList);
		setListAdapter(mAdapter);
		setOnPullToRefreshListener(new OnPullToRefreshListener() {
			@Override
			public void onRefresh(int start, int limit) {
				loadData();
			}
		});
		loadData();
		bottomPopView = new OrgPopView(this);
		bottomPopView.setItemsOnClick(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The popup's items are maps; if the "orgId" key is missing, ""+null makes orgId
				// the string "null".
				Map m =(Map) ((Adapter) parent.getAdapter()).getItem(position);
				orgId=""+m.get("orgId");
				// Start and list are reset before loading, otherwise the new organization's rows
				// would be appended after the old ones from a later offset.
				setStart(0);
				mList.clear();
				mAdapter.notifyDataSetChanged();
				loadData();
				bottomPopView.dismiss();
			}
		});
	}

	void loadData() {
		alert.show();
		BaseStringRequest request = new BaseStringRequest(
				Method.POST, LoginData.getServerName()
						+ "/padPm.do?method=getProjectListByPermission",
				new Response.Listener<String>() {
					public void onResponse(String response) {

						// Appends rather than replaces, so repeated loads such as refreshes
						// accumulate rows; only an organization change clears them.
						mList.addAll(Util.jsonToList(response));
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the list is left as it was and only the loading dialog is
						// hidden.
						alert.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("limit", getLimit()+"");
				params.put("start", getStart()+"");
				params.put("orgId", orgId);
				return params;
			}
		};
		VolleySingleton.getInstance(ProjectListActivity.this).addToRequestQueue(
				request);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes mList directly; the ""+ conversions turn a missing value into
		// "null" rather than failing.
		Map map = (Map) mList.get(position);
		Intent in = new Intent(ProjectListActivity.this,ExplanActivity.class);
		in.putExtra("projectName", ""+map.get("projectName"));
		in.putExtra("projectId", map.get("projectId")+"");
		startActivity(in);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.org_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.menu_org:
			// Centers the organization popup over the list view.
			bottomPopView.showAtLocation(getListView(), Gravity.CENTER, 0, 0);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


}
