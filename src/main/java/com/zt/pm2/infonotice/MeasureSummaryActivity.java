/*
 * Shows a paged, pull-to-refresh list of measurement evaluation summary rows that are fetched by
 * POST from the server and filtered by a period key and an org id. The period and org are chosen
 * from two popup pickers. Each pick resets the paging start, empties the shared mList and reloads
 * it, and each response appends its rows to mList for MyAdapter to render. Tapping a row hands
 * that row's whole map to MeasureSummarySubActivity as a SerializableMap extra.
 */
package com.zt.pm2.infonotice;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import com.zt.data.SerializableMap;
import com.zt.pm2.measure.YearPopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeasureSummaryActivity extends PullToRefreshListActivity {

	private HkDialogLoading alert;
	private MyAdapter mAdapter;
	private String title;
	/**
	 * Period key sent with every request until the year popup supplies another "key" value.
	 */
	private String yearMonthForMobile = "2016年上半年";
	/**
	 * Org id sent with every request; it starts empty and is replaced only by a pick in the org
	 * popup.
	 */
	private String orgId = "";
	private OrgPopView bottomPopView;
	private YearPopView yearPopView;

	/**
	 * Rows as parsed from the server, shared by the adapter, the row click handler and loadData;
	 * responses only append to it, so filter changes must clear it first.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_info_measure);
		init();
	}

	private void init() {
		setTitle(getIntent().getStringExtra("title"));
		// The activity itself is the list's scroll listener, so scrolling is handled by the
		// pull-to-refresh base class.
		this.getListView().setOnScrollListener(this);
		alert = new HkDialogLoading(this);

		bottomPopView = new OrgPopView(MeasureSummaryActivity.this);
		yearPopView = new YearPopView(MeasureSummaryActivity.this);

		bottomPopView.setItemsOnClick(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> item = (Map<String, Object>) parent.getAdapter().getItem(position);
				// Concatenating with "" turns a missing orgId into the text "null" rather than a
				// null reference.
				orgId = "" + item.get("orgId");
				// The order matters: the start goes back to 0 and old rows are dropped before
				// reloading, otherwise rows for the new filter would be appended after the old
				// ones at a stale offset.
				setStart(0);
				mList.clear();
				mAdapter.notifyDataSetChanged();
				loadData();
				bottomPopView.dismiss();
			}
		});

		yearPopView.setItemsOnClick(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> item = (Map<String, Object>) parent.getAdapter().getItem(position);
				yearMonthForMobile = "" + item.get("key");
				setStart(0);
				mList.clear();
				mAdapter.notifyDataSetChanged();
				loadData();
				yearPopView.dismiss();
			}
		});

		// The adapter must be set before the first loadData at the end of init, because the
		// response callback notifies it.
		mAdapter = new MyAdapter();
		this.setListAdapter(mAdapter);
		// The start and limit arguments are not used here; loadData reads the current values
		// through getStart and getLimit when it builds its parameters.
		this.setOnPullToRefreshListener(new OnPullToRefreshListener() {

			public void onRefresh(int start, int limit) {
				loadData();
			}
		});
		this.loadData();

	}

	/**
	 * Opens the period picker or the org picker centred over the clicked view's window, depending
	 * on the button id.
	 */
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.button1:
			yearPopView.showAtLocation(view, Gravity.CENTER, 0, 0);
			break;
		case R.id.button2:
			bottomPopView.showAtLocation(view, Gravity.CENTER, 0, 0);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The tapped position is used directly as the index into mList.
		Map<String, Object> item = mList.get(position);

		Intent intent01 = new Intent(MeasureSummaryActivity.this, MeasureSummarySubActivity.class);
		// The row map is wrapped in SerializableMap so it can travel in the Bundle, under the key
		// "map" that MeasureSummarySubActivity reads.
		SerializableMap myMap = new SerializableMap();
		myMap.setMap(item);

		Bundle bundle = new Bundle();
		bundle.putSerializable("map", myMap);
		intent01.putExtras(bundle);
		startActivity(intent01);
	}

	private class ViewHolder {
		TextView title;
		TextView subTitle;
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			@SuppressWarnings("unchecked")
			Map<String, Object> item = (Map<String, Object>) getItem(position);
			ViewHolder vh;
			if (convertView == null) {
				convertView = View.inflate(MeasureSummaryActivity.this, R.layout.z_base_item, null);
				vh = new ViewHolder();
				vh.title = (TextView) convertView.findViewById(R.id.title);
				vh.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Evaluation runs left to right, so position + 1 is added as numbers before the text
			// is joined; position 0 shows "1、实测项次:…". Missing keys print as "null".
			vh.title.setText(position + 1 + "、实测项次:" + item.get("projectName") + "_" + item.get("checkLocation"));
			vh.subTitle.setText("实测阶段:" + getPhase(item.get("phase")) + "   " +

					"项目经理:" + item.get("projectManager") + "实际得分:" + Util.formatNum(item.get("actualGainScore")) + "   " +

					"模板种类:" + getTemplateSystem(item.get("templateSystem")));

			return convertView;
		}

	}

	/**
	 * Shows the loading dialog, then posts the paging, period and org parameters. On success the
	 * parsed rows are appended and the dialog is closed; on error only the dialog is closed and
	 * the list stays as it was.
	 */
	void loadData() {
		alert.show();
		BaseStringRequest stringRequest = new BaseStringRequest(Method.POST, 
				LoginData.getServerName() + "/padPm.do?method=getEvaluationSummaryTableList", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						mList.addAll(Util.jsonToList(response));
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();

					}

				}) {
			// The parameters are read when Volley builds the request body, so they reflect the
			// field values at that moment.
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("limit", getLimit() + "");
				map.put("start", getStart() + "");
				map.put("yearMonthForMobile", yearMonthForMobile);
				map.put("orgId", orgId);

				return map;
			};
		};
		VolleySingleton.getInstance(MeasureSummaryActivity.this).addToRequestQueue(stringRequest);
	}

	/**
	 * Maps "oneThird" and "twoThird" to their stage labels; null or any other value yields an
	 * empty string.
	 */
	private String getPhase(Object obj) {
		String phase = "";
		if (obj == null) {

		} else {
			String temp = obj.toString();
			if (temp.equals("oneThird")) {
				phase += "主体1/3阶段";
			} else if (temp.equals("twoThird")) {
				phase += "主体2/3阶段";
			}
		}
		return phase;
	}

	/**
	 * Adds a label for each of the characters "1", "2" and "3" found anywhere in the value. For
	 * example, "1,3" gives "木模板、铝模板", and "12" gives both the first and second labels.
	 */
	private String getTemplateSystem(Object obj) {
		String templateSystem = "";
		if (obj == null) {

		} else {
			StringBuilder builder = new StringBuilder();
			String temp = obj.toString();
			if (temp.indexOf("1") >= 0) {
				builder.append("木模板").append("、");
			}
			if (temp.indexOf("2") >= 0) {
				builder.append("大模板").append("、");
			}
			if (temp.indexOf("3") >= 0) {
				builder.append("铝模板").append("、");
			}
			if (builder.length() > 0) {
				// Drops the trailing "、" that follows the last label; when no digit matched, the
				// result stays empty.
				templateSystem = builder.substring(0, builder.length() - 1);
			}
		}
		return templateSystem;
	}
}
