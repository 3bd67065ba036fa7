/*
 * Lists civilized-site projects page by page and opens DetailActivity for a tapped row. Each
 * loadData call posts the current paging window, orgId and processPhase to the server and appends
 * the returned rows to mList, which backs the NormalProjectAdapter. Pull-to-refresh calls loadData
 * again with whatever start the base class holds. Picking an organisation in OrgPopView or a phase
 * in QueryPopView resets start to 0, clears the list and reloads. The options menu opens one of
 * the two pop-ups.
 */
package com.zt.pm2.civilizedsite;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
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

public class ProjectActivity extends PullToRefreshListActivity {
	private NormalProjectAdapter mAdapter;
	private HkDialogLoading alert;
	/**
	 * Shared by the adapter, the response listener and onListItemClick. Rows are only ever
	 * appended, and the list is cleared only by the two filter pickers.
	 */
	private List mList = new ArrayList();
	private OrgPopView bottomPopView ;
	QueryPopView queryPopView;
	/**
	 * Default filters sent with the first load. processPhase "all" is replaced by the key a user
	 * picks in QueryPopView.
	 */
	private String orgId="ZTJS05";
	String processPhase="all";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_project);
        init();
	}
	private void init(){
		setTitle("文明工地");
		getListView().setOnScrollListener(this);
		alert = new HkDialogLoading(this);
		mAdapter = new NormalProjectAdapter(this,mList);
		setListAdapter(mAdapter);
		setOnPullToRefreshListener(new OnPullToRefreshListener() {
			@Override
			public void onRefresh(int start, int limit) {
				// The start and limit passed here are not used; loadData reads getStart and
				// getLimit itself inside getParams.
				loadData();
			}
		});
		loadData();
		
		bottomPopView = new OrgPopView(this);
		bottomPopView.setItemsOnClick(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
				Map map = (Map)((Adapter)parent.getAdapter()).getItem(positon);
				// Appending "" turns a missing orgId into the text "null" rather than a null
				// value.
				orgId=map.get("orgId")+"";
				// Resetting start and clearing the rows before loadData keeps the new
				// organisation's first page from being appended after the old results.
				setStart(0);
				mList.clear();
				mAdapter.notifyDataSetChanged();
				loadData();
				bottomPopView.dismiss();
			}
		});
		queryPopView=new QueryPopView(this);
		queryPopView.setItemsOnClick(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
				Map map = (Map)((Adapter)parent.getAdapter()).getItem(positon);
				// Same reset as the organisation picker. The key is sent to the server, while the
				// grid cell displays the entry's value.
				processPhase=map.get("key")+"";
				setStart(0);
				mList.clear();
				mAdapter.notifyDataSetChanged();
				loadData();
				queryPopView.dismiss();
			}
		});
	}
	
	void loadData(){
		alert.show();
		BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()+"/padPm.do?method=getProjectListForCivilizedSiteByOrgId", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Rows are appended, not replaced, so a refresh that does not reset start adds its
				// page after the existing rows.
				List list=Util.jsonToList(response);
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				alert.dismiss();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				alert.dismiss();
				Toast.makeText(ProjectActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Form parameters are a String map, so the numbers are converted to text. They are
				// read from the base class at send time.
				map.put("limit", getLimit()+"");
				map.put("start", getStart()+"");
				map.put("orgId", orgId);
				map.put("processPhase", processPhase);
				return map;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Map map=(Map) mList.get(position);
		Intent i=new Intent(this,DetailActivity.class);
		i.putExtra("projectName", map.get("projectName")+"");
		// Both values are converted with +"", so a missing projectId reaches DetailActivity as the
		// text "null".
		i.putExtra("projectId", map.get("projectId")+"");
		startActivity(i);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.org_query_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// Stays true for the two pop-up items so the event counts as handled. Other items defer to
    	// the base class.
    	boolean flag=true;
		switch (item.getItemId()) {
		case R.id.menu_org:
			bottomPopView.showAtLocation( this.getListView(), Gravity.CENTER, 0, 0);
			break;
		case R.id.menu_query:
			queryPopView.showAtLocation( this.getListView(), Gravity.CENTER, 0, 0);
			break;
		default:
			flag=super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}
}
