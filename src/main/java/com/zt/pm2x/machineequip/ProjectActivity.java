/*
 * Lists the projects the server returns for an organisation, with paging, a name-keyword search, a
 * manual refresh and an organisation picker. Every load sends start, limit, projectName and orgId
 * and appends the reply to mList, which the adapter displays. Changing the organisation, searching
 * or refreshing first clears mList and resets start to 0, so the new results begin from the first
 * page. Tapping a project opens MachineEquipListActivity for it.
 */
package com.zt.pm2x.machineequip;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
	private List mList = new ArrayList();
	private HkDialogLoading alert;
	private OrgPopView bottomPopView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_project);
		init();
	}

	private String orgId = "";

	private void init() {
		setTitle("设备管理");
		// The organisation starts as the launching intent's orgId and is replaced when one is
		// picked in the pop-up.
		orgId = getIntent().getStringExtra("orgId");
		alert = new HkDialogLoading(this);
		bottomPopView = new OrgPopView(this);
		mAdapter = new NormalProjectAdapter(this, mList);
		// The activity itself is the scroll listener, so the base class's paging sees list
		// scrolling.
		getListView().setOnScrollListener(this);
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
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// A new organisation restarts paging at zero and empties the list first, because
				// loadData only appends.
				Map item = (Map) adapterView.getAdapter().getItem(i);
				orgId = "" + item.get("orgId");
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
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData
				.getServerName() + "/padPm2X.do?method=getProjectByPermission",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						// Results are appended, not replaced, so a later page extends the list;
						// any caller wanting a fresh list must clear mList and reset start
						// beforehand.
						mList.addAll(Util.jsonToList(s));
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// On failure the list is left unchanged and a short toast is shown.
						alert.dismiss();
						Toast.makeText(ProjectActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// projectName and orgId are read when Volley builds the body, so values set just
				// before loadData are the ones sent.
				map.put("start", getStart() + "");
				map.put("limit", getLimit() + "");
				map.put("projectName", projectName);
				map.put("orgId", orgId);
				return map;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes mList directly. The project's id and name are passed on as strings,
		// so a missing key becomes the text null.
		Map map = (Map) mList.get(position);
		Intent intent = new Intent(this, MachineEquipListActivity.class);
		intent.putExtra("projectId", "" + map.get("id"));
		intent.putExtra("projectName", "" + map.get("projectName"));
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refrsh_query_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Name keyword sent with every load; it stays empty until a search is made.
	 */
	String projectName = "";

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_query) {
			showQueryDialog();
		} else if (item.getItemId() == R.id.menu_refresh) {
			// Refresh also clears the name filter, returning to the full list for the current
			// organisation.
			projectName = "";
			mList.clear();
			mAdapter.notifyDataSetChanged();
			setStart(0);
			loadData();
		}
		return super.onOptionsItemSelected(item);
	}

	private void showQueryDialog() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		final EditText textView = new EditText(this);
		textView.setHint("请输入项目名称关键字");
		ad.setTitle("查询").setView(textView).setPositiveButton("查询",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						alert.show();
						setStart(0);
						mList.clear();
						mAdapter.notifyDataSetChanged();
						// The keyword is stored before loadData so getParams sends it; an empty
						// entry sends an empty name.
						projectName = "" + textView.getText();
						loadData();
					}
				}).setNegativeButton("取消", null);
		ad.create().show();
	}
}
