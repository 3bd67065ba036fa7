/*
 * Lists notices from the server in a two-line list, where the first line is each row's title and
 * the second line is built from its organization, reporter and date. The organization filter comes
 * once from the launching intent; loadData sends it with the paging values from the
 * pull-to-refresh base class. Pull-to-refresh calls loadData, which appends each parsed page to
 * the list the SimpleAdapter displays.
 */
package com.zt.pm2.infonotice;

import android.content.Intent;
import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.OnPullToRefreshListener;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 信息看板
 * 
 *
 */
public class InfoNoticeActivity extends PullToRefreshListActivity {

	private HkDialogLoading alert;
	private SimpleAdapter mAdapter;
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	/**
	 * Taken from the intent's orgId extra, and when that extra is absent it stays null and no
	 * orgId parameter is sent.
	 */
	private String orgId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_project);
		setTitle("信息看板");
		Intent intent = getIntent();
		orgId = intent.getStringExtra("orgId");
		init();
	}

	private void init() {
		getListView().setOnScrollListener(this);
		alert = new HkDialogLoading(this);
		// SimpleAdapter binds each map's title and subTitle keys to the two text views, so rows
		// need both keys; subTitle is added in onResponse.
		mAdapter = new SimpleAdapter(this, mList, R.layout.z_base_item, new String[] { "title", "subTitle" }, new int[] { R.id.title, R.id.subTitle });
		setListAdapter(mAdapter);
		setOnPullToRefreshListener(new OnPullToRefreshListener() {

			@Override
			public void onRefresh(int start, int limit) {
				// Start and limit are not used directly here, because getParams reads them from
				// the base class.
				loadData();
			}
		});
		loadData();
	}
	
	void loadData() {
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=getInfoNoticeList", new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonStr) {
				List<Map<String, Object>> list = Util.jsonToList(jsonStr);

				// Adds the subTitle to every row before it joins the adapter's list; absent fields
				// show as the text null.
				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> map = list.get(i);
					map.put("subTitle", "组织:" + map.get("orgName") + "   发布人:" + map.get("reportMan") + "   日期" + map.get("reportDate"));
				}

				// Pages are appended, and this screen never clears the list or resets the start.
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				alert.dismiss();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On error only the dialog is closed and the list keeps its rows.
				alert.dismiss();
			}
		}) {
			protected java.util.Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("limit", getLimit() + "");
				map.put("start", getStart() + "");
				// orgId is sent only when the intent supplied one.
				if (orgId != null) {
					map.put("orgId", orgId);
				}
				return map;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
}
