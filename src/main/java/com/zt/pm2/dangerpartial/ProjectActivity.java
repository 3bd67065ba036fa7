/*
 * Shows a paged list of dangerous partial projects fetched by POST from the server, with an
 * organisation filter picked from a popup opened through the options menu. loadData sends the base
 * class's current start and limit, plus orgId when one is set, and appends the returned rows to
 * mList. The activity and ProjectAdapter share mList by reference. Picking an organisation resets
 * start to 0, empties the list and loads again, so the list restarts from that organisation's
 * first page. A loading dialog covers each request and is dismissed on both success and failure.
 */
package com.zt.pm2.dangerpartial;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 危险分部分项列表
 *
 */
public class ProjectActivity extends PullToRefreshListActivity {

	/**
	 * Rows parsed from the server's JSON as maps; ProjectAdapter holds this same list, so changes
	 * here appear after notifyDataSetChanged.
	 */
	private List mList = new ArrayList();
	private ProjectAdapter mAdapter;

	/**
	 * Null until an organisation is picked; while null or empty, requests leave out the orgId
	 * parameter.
	 */
	private String orgId = null;
	private OrgPopView bottomPopView;
	private HkDialogLoading alert;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_project);
		init();
	}

	private void init() {
		setTitle("危险分部分项");
		getListView().setOnScrollListener(this);
		alert = new HkDialogLoading(this);
		mAdapter = new ProjectAdapter(this, mList);
		setListAdapter(mAdapter);
		// The start and limit handed to onRefresh go unused: getParams reads them again through
		// getStart and getLimit.
		setOnPullToRefreshListener(new OnPullToRefreshListener() {
			@Override
			public void onRefresh(int start, int limit) {
				loadData();
			}
		});
		// The first load has no organisation filter, because orgId is still null.
		loadData();

		bottomPopView = new OrgPopView(this);
		bottomPopView.setItemsOnClick(new AdapterView.OnItemClickListener() {
			@SuppressWarnings({"unchecked"})
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each popup row is a map, and its orgId value becomes the filter for every later
				// request.
				Map map = (Map) parent.getAdapter().getItem(position);
				orgId = map.get("orgId") + "";
				// Paging is reset and the rows are cleared before reloading, because onResponse
				// only appends.
				setStart(0);
				mList.clear();
				mAdapter.notifyDataSetChanged();
				loadData();
				bottomPopView.dismiss();
			}

		});
	}

	/**
	 * Posts one page request and adds its rows to the end of the list; a caller that wants a fresh
	 * list must clear mList and reset start first, as the organisation picker does.
	 */
	void loadData() {
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getDangerPartialProject",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Appending rather than replacing is what lets successive pages build up
						// in one list.
						mList.addAll(Util.jsonToList(response));
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				alert.dismiss();
				// After a failure the list keeps the rows it already had.
				Toast.makeText(ProjectActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("limit", getLimit() + "");
				params.put("start", getStart() + "");
				if (!TextUtils.isEmpty(orgId)) {
					params.put("orgId", orgId);
				}
				return params;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

	}

	//项目适配器
	public class ProjectAdapter extends BaseAdapter {

		private Context mContext;
		private List mList;

		public ProjectAdapter(Context context, List list) {
			this.mContext = context;
			this.mList = list;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			// Every row must be a Map; any other element type would throw ClassCastException here
			// and in getView.
			Map map = (Map) mList.get(position);
			return map;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			Map map = (Map) getItem(position);

			ViewHolder holder;
			// A new row inflates its layout and caches its two TextViews in a holder; a recycled
			// row reuses the holder stored in its tag.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.z_base_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows are numbered from 1, so position 0 shows "1、" followed by the project name; a
			// missing key prints as "null" through string concatenation.
			holder.title.setText((position + 1) + "、" + map.get("projectName"));
			holder.subTitle.setText("区域公司:" + map.get("orgName") + "   项目经理:" + map.get("projectManager")
					+ "\n工程名称:" + map.get("dangerPartProjectName")
					+ "\n计划实施时间:" + map.get("clarifPlanDate")
			);

			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView subTitle;
		}
	}

	/**
	 * 加载菜单
	 *
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.org_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 菜单选择事件监听方法
	 *
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.menu_org:
				// 在列表中央显示组织选择弹窗
				bottomPopView.showAtLocation(getListView(), Gravity.CENTER, 0, 0);
				break;

			default:
				// Any item other than the organisation menu goes to the default handling, and its
				// result is returned.
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
}
