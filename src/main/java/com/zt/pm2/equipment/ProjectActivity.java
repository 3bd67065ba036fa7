package com.zt.pm2.equipment;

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
import com.zt.data.SerializableMap;
import com.zt.pm2.NormalProjectAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备管理: paged list of projects with their equipment, filtered by an organization chosen from
 * the options-menu pop-up. Tapping a row opens EquipmentActivity with the row under "map".
 */
public class ProjectActivity extends PullToRefreshListActivity {

	private List mList = new ArrayList();
	private NormalProjectAdapter mAdapter;
	private OrgPopView bottomPopView;
	private String orgId = "";
	private HkDialogLoading alert;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_project);
		setTitle("设备管理");
		getListView().setOnScrollListener(this);
		bottomPopView = new OrgPopView(this);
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
		bottomPopView.setItemsOnClick(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map map = (Map) parent.getAdapter().getItem(position);
				orgId = map.get("orgId") + "";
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
		BaseStringRequest request = new BaseStringRequest(Method.POST, LoginData.getServerName() + "/padPm.do?method=getEquipmentSum",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						mList.addAll(Util.jsonToList(response));
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast.makeText(ProjectActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("limit", getLimit() + "");
				map.put("start", getStart() + "");
				map.put("orgId", orgId);
				return map;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, EquipmentActivity.class);
		SerializableMap myMap = new SerializableMap();
		myMap.setMap((Map) mList.get(position));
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
		if (item.getItemId() == R.id.menu_org) {
			bottomPopView.showAtLocation(getListView(), Gravity.CENTER, 0, 0);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
