/*
 * Shows a paged list of group benchmarking evaluation records fetched by POST from the server,
 * filtered by year, result, evaluation type and sub-organisation id. Starting filter values come
 * from a "map" extra on the launching intent. The popups change the filters, and each change calls
 * refresh, which clears the rows and reloads from the first page. Pull-to-refresh calls loadData,
 * which appends the next page to listData; MyAdapter renders that list. Tapping a row opens
 * DetailActivity with that row's map.
 */
package com.zt.pm2.groupbenchmarking;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.OnPullToRefreshListener;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupBenchmarkingListActivity extends PullToRefreshListActivity {

	private PopupWindow evalTypePop;
	private TextView tv_evalType;
	/**
	 * Holds the chosen label text, sent as-is to the server; "" means no evaluation-type filter.
	 */
	private String evalType = "";
	
	private TextView tv_result;
	private PopupWindow resultPop;
	/**
	 * Holds an id from resultArrayId rather than a label; "" means no result filter.
	 */
	private String result = "";

	private MyAdapter adapter;
	private String year = "";
	/**
	 * Only ever set from the intent extras; no control on this screen changes it.
	 */
	private String subOrgId = "";
	private PopupWindow yearPop;
	private TextView tv_year;
	private HkDialogLoading alert;
	/**
	 * Rows accumulated across pages as maps parsed from JSON, shared with MyAdapter and
	 * onListItemClick, which index it by list position.
	 */
	private List listData = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView runs before the popups are built. When the intent already carries a year, it
		// may start the first request here.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_groupbench_list);
		initView();
		initResultPop();
		initEvalTypeCheck();
	}

	void initView() {
		setTitle("集团标杆验评");
		alert = new HkDialogLoading(this);
		// Any filter key absent from the extra's map becomes "", so every request parameter is
		// non-null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if(bundle.get("map") != null){
				SerializableMap serializableMap = (SerializableMap) bundle.get("map");
				Map param = serializableMap.getMap();
				year = param.get("year") == null ? "" : param.get("year").toString();
				result = param.get("result") == null ? "" : param.get("result").toString();
				evalType = param.get("evalType") == null ? "" : param.get("evalType").toString();
				subOrgId = param.get("subOrgId") == null ? "" : param.get("subOrgId").toString();
			}
		}
		tv_year = (TextView) findViewById(R.id.tv_year);
		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_evalType = (TextView) findViewById(R.id.tv_evalType);
		adapter = new MyAdapter();
		setListAdapter(adapter);

		// A year passed in by the caller triggers an immediate load, and yearPop is then never
		// built. Without one, loadYear picks a default year and loads the data itself.
		if (!TextUtils.isEmpty(year)) {
			tv_year.setText(year);
			refresh();
		} else {
			loadYear();
		}

		getListView().setOnScrollListener(this);
		// The start and limit arguments are ignored; loadData reads getStart() and getLimit() when
		// the request is sent.
		setOnPullToRefreshListener(new OnPullToRefreshListener() {

			@Override
			public void onRefresh(int start, int limit) {
				loadData();
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions line up with listData because the adapter's count is listData.size().
		Map map = (Map) listData.get(position);
		Intent intent = new Intent(this, DetailActivity.class);
		SerializableMap myMap = new SerializableMap();
		myMap.setMap(map);
		Bundle bundle = new Bundle();
		bundle.putSerializable("map", myMap);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void onYearTextClick(View view) {
		// yearPop stays null until the year list response arrives, and forever when the year came
		// from the intent, so the tap is then ignored.
		if (yearPop != null) {
			yearPop.showAsDropDown(view);
		}
	}

	public void onResultClick(View view) {
		if (resultPop != null) {
			resultPop.showAsDropDown(view);
		}
	}
	
	public void onEvalTypeClick(View view) {
		if (evalTypePop != null) {
			evalTypePop.showAsDropDown(view);
		}
	}

	void initResultPop() {
		final String[] resultArray = { "不限", "通过验评", "未通过验评","未验评", "标杆召回"};
		// This array is parallel to resultArray index for index. For example, picking index 3 sets
		// result to "-1", while index 0 sends "" for no filter. These ids are the same codes
		// MyAdapter maps to indicator lights.
		final String[] resultArrayId = { "", "1", "0","-1", "2" };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.z_base_item3, R.id.fieldLabel, resultArray);
		View lv = View.inflate(this, R.layout.listview_pop, null);
		ListView list = (ListView) lv.findViewById(R.id.lv_pop);
		list.setAdapter(adapter);
		list.setFocusable(true);

		// The popup's root fills the screen, so a tap outside the list rows dismisses it without
		// changing the filter.
		lv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				resultPop.dismiss();
			}
		});

		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				tv_result.setText(resultArray[position]);
				resultPop.dismiss();
				result = resultArrayId[position];
				refresh();
			}
		});
		// This is a full-screen focusable popup. The ARGB background 0x50000000 is partly
		// transparent black, which dims the screen behind the list.
		resultPop = new PopupWindow(lv, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		resultPop.setAnimationStyle(R.style.popupAnimal);
		resultPop.setFocusable(true);
		resultPop.setBackgroundDrawable(new ColorDrawable(0x50000000));
	}
	
	void initEvalTypeCheck() {
		/* 不限、现场验评、视频验评 */
		final String[] resultArray = { "不限", "现场验评", "视频验评"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.z_base_item3, R.id.fieldLabel, resultArray);
		View lv = View.inflate(this, R.layout.listview_pop, null);
		ListView list = (ListView) lv.findViewById(R.id.lv_pop);
		list.setAdapter(adapter);
		list.setFocusable(true);

		lv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				evalTypePop.dismiss();
			}
		});
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				tv_evalType.setText(resultArray[position]);
				evalTypePop.dismiss();
				// Unlike the result filter, the label itself is sent to the server, and index 0
				// clears the filter.
				if(position == 0){
					evalType = "";
				}else{
					evalType = resultArray[position];
				}
				refresh();
			}
		});
		evalTypePop = new PopupWindow(lv, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		evalTypePop.setAnimationStyle(R.style.popupAnimal);
		evalTypePop.setFocusable(true);
		evalTypePop.setBackgroundDrawable(new ColorDrawable(0x50000000));
	}

	private void loadYear() {
		StringBuilder url = new StringBuilder();
		url.append(LoginData.getServerName());
		url.append("/padPm.do?method=getYearList");
		BaseStringRequest sr = new BaseStringRequest(Method.POST, url.toString(), new Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Each element must be a map with a "year" key. The years keep the server's order,
				// and the request asks for sort=desc.
				List yearList = Util.jsonToList(response);
				int size = yearList.size();
				final String[] years = new String[size];
				for (int i = 0; i < size; i++) {
					Map map = (Map) yearList.get(i);
					years[i] = map.get("year").toString();
				}
				// An empty list leaves year as "" and still loads data, so the first page is
				// fetched unfiltered by year.
				if (size > 0) {
					year = years[0];
					tv_year.setText(year);
				}
				// This calls loadData directly instead of refresh, so start is not reset and the
				// list is not cleared first.
				loadData();
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(GroupBenchmarkingListActivity.this,
						android.R.layout.simple_list_item_1, years);

				View lv = View.inflate(GroupBenchmarkingListActivity.this,
						R.layout.listview_pop, null);
				ListView list = (ListView) lv.findViewById(R.id.lv_pop);
				list.setAdapter(adapter);
				list.setFocusable(true);

				lv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						yearPop.dismiss();
					}
				});

				list.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
						
						tv_year.setText(years[position]);
						year = years[position];
						yearPop.dismiss();
						
						refresh();
					}
				});
				// The year popup is built only here, inside the response. Its list and the years
				// array are captured by this closure, so later selections index the same array.
				GroupBenchmarkingListActivity.this.yearPop = new PopupWindow(lv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
				yearPop.setAnimationStyle(R.style.popupAnimal);
				yearPop.setFocusable(true);
				yearPop.setBackgroundDrawable(new ColorDrawable(0x50000000));
			
			}}, null){
			
				// The request sends fixed parameters: a descending sort and a starting year.
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("sort", "desc");
					map.put("startYear", "2016");
					return map;
				}
		};
		
		VolleySingleton.getInstance(this).addToRequestQueue(sr);
	}

	private void refresh() {
		// The old rows are cleared and shown as empty before paging is reset. Without the clear,
		// the new filter's first page would be appended after the previous filter's rows.
		// setStart(0) makes the next request fetch from the first record.
		listData.clear();
		adapter.notifyDataSetChanged();
		setStart(0);
		loadData();
	}

	void loadData() {
		// The loading dialog is shown for every request and dismissed in both the success and
		// error listeners.
		alert.show();
		StringBuilder url = new StringBuilder();
		url.append(LoginData.getServerName());
		url.append("/padPm.do?method=getBenchmarkingGroupList");
		BaseStringRequest sr = new BaseStringRequest(Method.POST,
				url.toString(), new Listener<String>() {

					@Override
					public void onResponse(String response) {
						// New rows are appended rather than replaced; paging depends on this, and
						// refresh is what empties the list.
						listData.addAll(Util.jsonToList(response));
						adapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls getParams when it sends the request, so the values used are the
				// fields as they stand at that moment.
				Map<String, String> params = new HashMap<String, String>();
				params.put("year", year);
				params.put("result", result);
				params.put("evalType",evalType);
				params.put("subOrgId", subOrgId);
				params.put("start", getStart() + "");
				params.put("limit", getLimit() + "");
				return params;
			}
		};

		VolleySingleton.getInstance(this).addToRequestQueue(sr);

	}

	/**
	 * The adapter has no data of its own; it reads the activity's listData, so every change there
	 * must be followed by notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			Map map = (Map) getItem(position);
			// A new row is inflated only when no recycled view is passed in. Its child views are
			// cached in a ViewHolder stored as the row's tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = View
						.inflate(GroupBenchmarkingListActivity.this, R.layout.z_base_item2, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.textViewMainListItem);
				holder.subTitle = (TextView) convertView.findViewById(R.id.textViewSubListItem);
				holder.light = (ImageView) convertView.findViewById(R.id.light);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(map.get("projectName") + "");
			String subItem = map.get("subItem")+"";
			String[] arr = subItem.split("!");
			StringBuilder sb = new StringBuilder();
			for(int i=0 ; i<arr.length ; i++){
				if(i % 2 == 1){
					sb.append(arr[i]).append("\n");
				}else{
					sb.append(arr[i]).append("   ");
				}
			}
			holder.subTitle.setText(
					"项目状态:"+map.get("resultStr")
					+"   验评方式:"+map.get("evalType")
					+"   区域公司:"+map.get("orgName")
					+"\n分公司:"+map.get("subOrgName")
					+"   项目经理:"+map.get("projectManager")
					+"\n验评得分:"+map.get("groupScore")
					+"   验评日期:"+map.get("groupDate"));
			
			// The result code picks the light icon: -1 gray, 0 red, 1 green, and 2 green with an
			// error mark.
			int resultInt = Integer.parseInt(map.get("result").toString());
			switch (resultInt) {
				case -1:
					holder.light.setImageResource(R.drawable.icon_light_gray);
					break;
				case 0:
					holder.light.setImageResource(R.drawable.icon_light_red);
					break;
				case 1:
					holder.light.setImageResource(R.drawable.icon_light_green);
					break;
				case 2:
					holder.light.setImageResource(R.drawable.icon_light_green_error);
					break;
			}

			return convertView;
		}
	}

	/**
	 * Caches one row's title, subtitle and indicator views so each recycled row is looked up only
	 * once.
	 */
	private class ViewHolder {
		TextView title;
		TextView subTitle;
		ImageView light;
	}
	
}
