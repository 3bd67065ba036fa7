/*
 * Lists this year's project performance summaries, fetched by POST, and can narrow them to one
 * organization picked in OrgPopView. loadData appends each response to mList, which the adapter
 * shows, so picking an organization first resets start to 0 and empties the list. Tapping a row
 * wraps its map in a SerializableMap and opens DetailActivity, which reads it back under the key
 * "map". Requests go through the shared queue from VolleySingleton.
 */
package com.zt.pm2.performance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.zt.data.SerializableMap;
import com.zt.pm2.NormalProjectAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 项目
 */
public class ProjectActivity extends PullToRefreshListActivity{

	private HkDialogLoading alert;
	private NormalProjectAdapter mAdapter;
	private List mList = new ArrayList();
	/**
	 * Null means no organization filter, and then no orgId parameter is sent.
	 */
	private String orgId = null;
	private OrgPopView bottomPopView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_project);
		init();
	}

	private void init() {
		setTitle("项目绩效");
		// Scroll events feed the pull-to-refresh base class.
		getListView().setOnScrollListener(this);
		alert = new HkDialogLoading(this);
		mAdapter = new NormalProjectAdapter(this, mList);
		setListAdapter(mAdapter);
		setOnPullToRefreshListener(new OnPullToRefreshListener() {
			@Override
			public void onRefresh(int start, int limit) {
				// Appends whatever rows the base class's current start and limit select; the list
				// is not cleared.
				loadData();
			}
		});
		loadData();
		
		bottomPopView = new OrgPopView(this);
		bottomPopView.setItemsOnClick(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Map item = (Map) parent.getAdapter().getItem(position);
			    // A row without orgId yields the text "null", which is not empty and so is sent as
			    // the filter.
			    orgId = item.get("orgId")+"";
			    setStart(0);
				mList.clear();
				// Notifying right after clearing empties the screen before the new first page
				// arrives.
				mAdapter.notifyDataSetChanged();
			    loadData();
				bottomPopView.dismiss();
			}
		});
	}

	void loadData() {
		alert.show();
		BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=getPMPerformanceSummary2",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Rows are appended to those already shown.
						mList.addAll(Util.jsonToList(response));
						mAdapter.notifyDataSetChanged();
						ProjectActivity.this.alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On error the dialog closes and a toast tells the user; rows already shown stay.
						ProjectActivity.this.alert.dismiss();
						Toast.makeText(ProjectActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("limit", getLimit()+"");
				map.put("start", getStart()+"");
				// The year comes from the device clock when the request is sent, so only the
				// current year's data is asked for.
				map.put("year", Calendar.getInstance().get(Calendar.YEAR)+"");
				if(!TextUtils.isEmpty(orgId)){
					map.put("orgId", orgId);
				}
				return map;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id){
		// The row map is passed whole; DetailActivity builds its screen from its keys alone.
		Map map = (Map) mList.get(position);
		Intent intent = new Intent(this,DetailActivity.class);
		SerializableMap myMap = new SerializableMap();
		myMap.setMap(map);
		Bundle bundle = new Bundle();
		bundle.putSerializable("map", myMap);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.org_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_org:
			// The organization picker opens centred over the list; its item listener in init does
			// the reload.
			bottomPopView.showAtLocation(getListView(), Gravity.CENTER, 0, 0);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
