/*
 * Lists drawing-review projects page by page, using the start and limit paging kept by
 * PullToRefreshListActivity. loadData posts the getDrawingSum request with limit, start and orgId,
 * and appends each reply's rows to mList, which NormalProjectAdapter shows. Picking an org in
 * OrgPopView resets paging and clears the rows before reloading. Tapping a row opens
 * DetailActivity with that project's name and id.
 */
package com.zt.pm2.drawingreview;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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
	
	/**
	 * The adapter holds this same list, so it is only changed in place with addAll and clear and
	 * never reassigned.
	 */
	private List mList=new ArrayList();
	private NormalProjectAdapter mAdapter;
	private OrgPopView bottomPopView;
	/**
	 * Starts empty, so the first load and any load before an org is picked send an empty orgId.
	 */
	private String orgId="";
	private HkDialogLoading alert;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_project);
		init();
	}
	
	private void init(){
		setTitle("图纸审查");
		getListView().setOnScrollListener(this);
		bottomPopView = new OrgPopView(this);
		alert=new HkDialogLoading(this);
		mAdapter=new NormalProjectAdapter(this,mList);
		this.setListAdapter(mAdapter);
		this.setOnPullToRefreshListener(new OnPullToRefreshListener() {
			@Override
			public void onRefresh(int start, int limit) {
				loadData();
			}
		});
		loadData();
		bottomPopView.setItemsOnClick(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map map=(Map) parent.getAdapter().getItem(position);
				// String concatenation turns the value, even a missing one, into text.
				orgId=map.get("orgId")+"";
				// Paging goes back to 0 and the old rows are cleared, so the chosen org's results
				// replace the list instead of being appended to it.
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
		BaseStringRequest request=new BaseStringRequest(Method.POST,LoginData.getServerName()+"/padPm.do?method=getDrawingSum",
				new Listener<String>(){
					@Override
					public void onResponse(String response) {
						mList.addAll(Util.jsonToList(response));
						mAdapter.notifyDataSetChanged();
						// The loading dialog closes only after the rows have been added and the
						// adapter notified.
						alert.dismiss();
					}
		},
		        new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On error the dialog closes and a toast tells the user; the list keeps its rows.
				alert.dismiss();
				Toast.makeText(ProjectActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map=new HashMap<String, String>();
					// Volley reads these values when it builds the request body, so they reflect
					// start and orgId at send time.
					map.put("limit", getLimit()+"");
					map.put("start", getStart()+"");
					map.put("orgId", orgId);
					return map;
				};
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}

	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes mList directly; the extras are strings built by concatenation.
		Map map= (Map) mList.get(position);
		Intent intent=new Intent(this, DetailActivity.class);
		intent.putExtra("projectName", map.get("projectName")+"");
		intent.putExtra("parentId", map.get("id")+"");
		startActivity(intent);
	}
	
	@Override   
	public boolean onCreateOptionsMenu(Menu menu) { 
	   getMenuInflater().inflate(R.menu.org_menu, menu);
	   return super.onCreateOptionsMenu(menu);  
	}  
	  
	@Override   
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true when the org menu item is handled, which marks the event as consumed; other
		// items go to the superclass.
		boolean returnValue = true;
		switch (item.getItemId()) {
		case R.id.menu_org:
			bottomPopView.showAtLocation(this.getListView(), Gravity.CENTER, 0, 0);
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}  

}
