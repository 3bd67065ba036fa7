/*
 * Shows a paged list of info notices fetched as JSON from the getInfoNoticeXList endpoint. Each
 * row shows the record's title and a subtitle built on the client from orgName, reportMan and
 * reportDate. The starting organization filter comes from the launching intent's orgId extra.
 * Selecting an organization in the popup replaces that filter, resets start to 0, clears mList and
 * reloads. The first load, pull-to-refresh and the popup all go through loadData, and every
 * response is appended to mList, the list the SimpleAdapter reads.
 */
package com.zt.pm2x.infonotice;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoNoticeActivity extends PullToRefreshListActivity {

	private SimpleAdapter mAdapter;
	private HkDialogLoading alert;
	private List mList = new ArrayList();
	private OrgPopView bottomPopView;
	private String orgId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_project);
		setTitle("信息看板");
		// getStringExtra returns null when the extra is absent, and in that case requests carry no
		// orgId parameter.
		orgId = getIntent().getStringExtra("orgId");
		bottomPopView = new OrgPopView(this);
		bottomPopView.setItemsOnClick(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Adapter adapter = parent.getAdapter();
				Map subjectMap = (Map) adapter.getItem(position);
				orgId = subjectMap.get("orgId") + "";
				setStart(0);
				mList.clear();
				loadData();
				bottomPopView.dismiss();
			}
		});
		// init creates the loading dialog before its own loadData call, which shows it.
		init();
	}

	private void init() {
		getListView().setOnScrollListener(this);
		alert = new HkDialogLoading(this);
		// Rows read the title and subTitle keys of each map. subTitle does not come from the
		// server; it is added in onResponse.
		mAdapter = new SimpleAdapter(this, mList, R.layout.z_base_item,
				new String[] { "title", "subTitle" }, new int[] { R.id.title,
						R.id.subTitle });
		setListAdapter(mAdapter);
		setOnPullToRefreshListener(new OnPullToRefreshListener() {
			@Override
			public void onRefresh(int start, int limit) {
				// The start and limit passed in are not used; loadData reads getStart and getLimit
				// when Volley builds the body.
				loadData();
			}
		});
		loadData();
	}

	void loadData() {
		alert.show();
		String url = LoginData.getServerName()
				+ "/padPm2X.do?method=getInfoNoticeXList";
		BaseStringRequest myReq = new BaseStringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<Map<String, Object>> list = Util
								.jsonToList(response);
						// Each parsed map receives its subTitle before being added to mList, so
						// the adapter never sees a row without one.
						for (int i = 0; i < list.size(); i++) {
							Map item = list.get(i);
							item.put("subTitle",
									"组织:" + item.get("orgName") + "   发布人:"
											+ item.get("reportMan") + "   日期"
											+ item.get("reportDate"));
						}
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
						// Dismissal happens on both the success and error paths, so the dialog
						// never stays up after a finished request.
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("limit", getLimit() + "");
				map.put("start", getStart() + "");
				if (orgId != null)
					map.put("orgId", orgId);
				return map;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(myReq);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.org_menu, menu);
		menu.findItem(R.id.menu_org).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The org item opens the popup and reports the event handled; every other item is
		// delegated to the superclass.
		boolean flag = true;
		switch (item.getItemId()) {
		case R.id.menu_org:
			bottomPopView.showAtLocation(getListView(), Gravity.CENTER, 0, 0);
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}
}
