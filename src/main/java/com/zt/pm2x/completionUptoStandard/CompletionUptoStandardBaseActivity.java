/*
 * Lists the completion records for one organisation, page by page. loadData posts the base class's
 * paging values together with orgId. It then gives each returned row a numbered title and a
 * subtitle and appends it to mList, the list the adapter shows. A pull to refresh calls loadData
 * again. A tap opens the detail screen with that row's id and areaUnit.
 */
package com.zt.pm2x.completionUptoStandard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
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

/**
 * 竣工达标：本组织的竣工达标记录列表，点击打开记录详细
 */
public class CompletionUptoStandardBaseActivity extends PullToRefreshListActivity {

	private SimpleAdapter mAdapter;
	private HkDialogLoading alert;
	private List mList = new ArrayList();
	/**
	 * Taken from the "orgId" extra; it is null when the extra is absent.
	 */
	private String orgId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("竣工达标");
		orgId = getIntent().getStringExtra("orgId");
		getListView().setOnScrollListener(this);
		alert = new HkDialogLoading(this);
		mAdapter = new SimpleAdapter(this, mList, R.layout.z_base_item,
				new String[] { "title", "subTitle" }, new int[] { R.id.title,
						R.id.subTitle });
		setListAdapter(mAdapter);
		setOnPullToRefreshListener(new OnPullToRefreshListener() {
			@Override
			public void onRefresh(int start, int limit) {
				// The start and limit passed to this callback are not used; loadData reads
				// getStart and getLimit itself.
				loadData();
			}
		});
		loadData();
	}

	void loadData() {
		alert.show();
		BaseStringRequest myReq = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/padPm2X.do?method=getCompletionUptoStandardListX",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<Map<String, Object>> list = Util.jsonToList(response);
						for (int i = 0; i < list.size(); i++) {
							Map item = list.get(i);
							// Numbering continues after the rows already shown: with 10 rows in
							// mList, the first new row is titled "11、" followed by its project
							// name.
							item.put("title", (mList.size() + i + 1) + "、" + item.get("projectName"));
							item.put("subTitle", "单位:" + item.get("orgName") + "   分公司:" + item.get("areaUnit")
									+ "   项目经理:" + item.get("projectManager"));
						}
						// Appends without clearing, so each load adds to what the list already
						// holds.
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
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
				map.put("orgId", orgId);
				return map;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(myReq);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The detail screen receives id and areaUnit as strings, and missing values arrive as
		// "null".
		Map item = (Map) mList.get(position);
		Intent intent = new Intent(this, CompletionRecordDetailActivity.class);
		intent.putExtra("id", item.get("id") + "");
		intent.putExtra("areaUnit", item.get("areaUnit") + "");
		startActivity(intent);
	}
}
