/*
 * Shows a paged list of group inspection results filtered by year, organization, construction
 * stage and standard level, each picked from a full-screen popup list. onCreate builds the views
 * and three of the popups, while the year popup is built only when the year list comes back from
 * the server; that response also sets the default year and starts the first page load. Each pick
 * stores its filter in a field, then refresh() clears the shared listData, rewinds the paging
 * start to zero and reloads. loadData() sends every filter plus start and limit and appends the
 * returned rows, which MyAdapter renders.
 */
package com.zt.pm2.datacenter;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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

/**
 * 集团大检查查询
 */
public class GroupCheckActivity extends PullToRefreshListActivity {

	/**
	 * Loading dialog shown by loadData and dismissed by both its success and its error listener.
	 */
	private HkDialogLoading alert;
	private TextView tv_year,tv_org,tv_constructionStage,tv_upStandardInfo;
	private View query_container;
	/**
	 * Stays empty until the year list arrives, then holds the first entry of that list, which is
	 * requested in descending order.
	 */
	private String year = "";
	/**
	 * These three filters use an empty string for the "any" entry at position 0 of their popup;
	 * that empty value is still sent to the server.
	 */
	private String orgName = "";
	private String constructionStage = "";
	private String upStandardInfo = "";
	/**
	 * yearPop stays null until loadYear's response builds it, so onYearTextClick does nothing
	 * before then.
	 */
	private PopupWindow yearPop,orgPop,constructionStagePop,upStandardPop;
	private MyAdapter adapter;
	/**
	 * Rows shown by MyAdapter; each loadData response appends to it, and only refresh empties it,
	 * so pages accumulate.
	 */
	private List listData = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_sum_groupcheck_list);
		initView();
		
		initOrgPop();
		initConstructionStagePop();
		initUpStandardPop();
	}

	void initView() {
		setTitle("集团大检查");
		alert = new HkDialogLoading(this);
		query_container = findViewById(R.id.query_container);
		
		tv_year = (TextView) findViewById(R.id.tv_year);
		tv_org = (TextView) findViewById(R.id.tv_org);
		tv_constructionStage = (TextView) findViewById(R.id.tv_constructionStage);
		tv_upStandardInfo = (TextView) findViewById(R.id.tv_upStandardInfo);
		
		adapter = new MyAdapter();
		setListAdapter(adapter);
		
		// The year response is what triggers the first loadData, so the first page is requested
		// only after a default year has been set.
		loadYear();
		
		getListView().setOnScrollListener(this);
		// onRefresh ignores its start and limit arguments; loadData reads the current values back
		// through getStart and getLimit.
		setOnPullToRefreshListener(new OnPullToRefreshListener() {
			@Override
			public void onRefresh(int start, int limit) {
				loadData();
			}
		});
	}
	//选择年份
	public void onYearTextClick(View v) {
		// The popup is null until it is built; for the year popup that lasts until the year list
		// has loaded.
		if (yearPop != null) {
			yearPop.showAsDropDown(v);
		}
	}
	//选择组织
	public void onOrgTextClick(View v) {
		if (orgPop != null) {
			orgPop.showAsDropDown(v);
		}
	}
	//选择施工阶段
	public void onconstructionStageClick(View v) {
		if (constructionStagePop != null) {
			constructionStagePop.showAsDropDown(v);
		}
	}
	//选择达标情况
	public void onUpStandardClick(View v) {
		if (upStandardPop != null) {
			upStandardPop.showAsDropDown(v);
		}
	}
	
	/**
	 * Builds the organization popup from the parallel orgId and orgName arrays, read by the same
	 * index, so orgName needs at least as many entries as orgId. A leading "不限区域" entry takes
	 * position 0, so array entry i appears at list position i+1.
	 */
	void initOrgPop() {
		Resources res = getResources();
		String[] orgNameArray = res.getStringArray(R.array.orgName);
		String[] orgIdArray = res.getStringArray(R.array.orgId);
		final List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		// 不限区域
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("orgId", "0");
		map2.put("orgName", "不限区域");
		list.add(map2);
		
		for (int i = 0; i < orgIdArray.length; i++) {
			Map<String, String> mapIn = new HashMap<String, String>();
			mapIn.put("orgId", orgIdArray[i]);
			mapIn.put("orgName", orgNameArray[i]);
			list.add(mapIn);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.z_base_item3, new String[] {"orgName"},
				new int[] { R.id.fieldLabel });

		View view = View.inflate(this, R.layout.listview_pop, null);

		ListView listView = (ListView) view.findViewById(R.id.lv_pop);
		listView.setAdapter(adapter);
		listView.setFocusable(true);
		// A tap on the popup's backdrop, not on a list row, dismisses it without changing any
		// filter.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orgPop.dismiss();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The display name is the filter value, not orgId; position 0 instead clears the
				// filter so an empty orgName is sent.
				Map<String, String> item = list.get(position);
				tv_org.setText(""+item.get("orgName"));
				orgPop.dismiss();
				//首项代表不限区域
				if (position == 0) {
					orgName = "";
				} else {
					orgName = ""+item.get("orgName");
				}
				refresh();
			}
		});
		// Full-screen and focusable, like the other three popups, which are all set up the same
		// way.
		orgPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		orgPop.setAnimationStyle(R.style.popupAnimal);
		orgPop.setFocusable(true);
		orgPop.setBackgroundDrawable(new ColorDrawable(0x50000000));
	}
	
	/**
	 * Same popup pattern, but the option text itself is the filter value: position 0 maps to an
	 * empty string, and picking "主体阶段" sends constructionStage=主体阶段.
	 */
	void initConstructionStagePop(){
		final String[] constructionArray = {"不限阶段","基础阶段","主体阶段","装饰阶段"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.z_base_item3, R.id.fieldLabel,
				constructionArray);
		View view = View.inflate(this, R.layout.listview_pop, null);

		ListView listView = (ListView) view.findViewById(R.id.lv_pop);
		listView.setAdapter(adapter);
		listView.setFocusable(true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				constructionStagePop.dismiss();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tv_constructionStage.setText(constructionArray[position]);
				constructionStagePop.dismiss();
				if (position == 0) {
					constructionStage = "";
				} else {
					constructionStage = constructionArray[position];
				}
				refresh();
			}
		});
		constructionStagePop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		constructionStagePop.setAnimationStyle(R.style.popupAnimal);
		constructionStagePop.setFocusable(true);
		constructionStagePop.setBackgroundDrawable(new ColorDrawable(0x50000000));
	}
	
	/**
	 * Same pattern for the standard level: for example, position 3 sends upStandardInfo=标准化2.0,
	 * and position 0 sends an empty string.
	 */
	void initUpStandardPop(){
		final String[] result = {"不限达标","未达1.0","标准化1.0","标准化2.0","标杆工程","整改后达1.0","拉闸工程"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.z_base_item3, R.id.fieldLabel,
				result);
		View view = View.inflate(this, R.layout.listview_pop, null);

		ListView listView = (ListView) view.findViewById(R.id.lv_pop);
		listView.setAdapter(adapter);
		listView.setFocusable(true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upStandardPop.dismiss();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tv_upStandardInfo.setText(result[position]);
				upStandardPop.dismiss();
				if (position == 0) {
					upStandardInfo = "";
				} else {
					upStandardInfo = result[position];
				}
				refresh();
			}
		});
		upStandardPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		upStandardPop.setAnimationStyle(R.style.popupAnimal);
		upStandardPop.setFocusable(true);
		upStandardPop.setBackgroundDrawable(new ColorDrawable(0x50000000));
	}
	
	private void loadYear() {

		// Requests the year list with sort=desc. On response it sets the default year, starts the
		// list load and builds the year popup from the same array.
		BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=getYearList", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				
				List<Map<String,Object>> list = Util.jsonToList(response);
				final int size = list.size();
				final String[] yearList = new String[size];
				for (int i = 0; i < size; i++) {
					Map<String,Object> map = list.get(i);
					// Each returned row is expected to carry a "year" key; its value is shown as
					// text.
					yearList[i] = map.get("year").toString();
				}
				// With an empty list, year stays empty and the label is unchanged, yet loadData
				// below still runs.
				if (size > 0) {
					year = yearList[0];
					tv_year.setText(yearList[0]);
				}
				
				loadData();
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(GroupCheckActivity.this, android.R.layout.simple_list_item_1, yearList);
				View view = View.inflate(GroupCheckActivity.this, R.layout.listview_pop, null);

				ListView listView = (ListView) view.findViewById(R.id.lv_pop);
				listView.setAdapter(adapter);
				listView.setFocusable(true);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						yearPop.dismiss();
					}
				});

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						tv_year.setText(yearList[position]);
						// Unlike the other popups there is no "any" entry, so every position sets
						// a concrete year.
						year = yearList[position];
						yearPop.dismiss();
						refresh();
					}
				});
				yearPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
				yearPop.setAnimationStyle(R.style.popupAnimal);
				yearPop.setFocusable(true);
				yearPop.setBackgroundDrawable(new ColorDrawable(0x50000000));
			}

		}, null) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("sort", "desc");
				return params;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
	}
	
	/**
	 * Clearing and notifying first empties the visible list. setStart(0) must come before loadData
	 * because getParams reads getStart; otherwise the new filter's rows would be fetched from the
	 * old offset and appended after stale ones.
	 */
	private void refresh() {
		listData.clear();
		adapter.notifyDataSetChanged();
		setStart(0);
		loadData();
	}

	/**
	 * Shows the loading dialog and posts the four filters with paging. On success it appends the
	 * rows and refreshes the adapter; on error it only closes the dialog, so the list is left
	 * unchanged.
	 */
	void loadData() {
		alert.show();
		BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=getGroupCheckSumData", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				listData.addAll(Util.jsonToList(response));
				adapter.notifyDataSetChanged();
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
				Map<String, String> params = new HashMap<String, String>();
				params.put("groupCheckYear", year);
				params.put("constructionStage",constructionStage); 
				params.put("upStandardInfo",upStandardInfo); 
				params.put("orgName", orgName);
				// Paging values come from the base activity; refresh resets start to 0 before a
				// filter change.
				params.put("start", getStart() + "");
				params.put("limit", getLimit() + "");
				return params;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
	}

	/**
	 * Renders each listData entry, a Map<String,Object>, as a title and a multi-line subtitle,
	 * reusing row views through ViewHolder.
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			@SuppressWarnings("unchecked")
			Map<String, Object> item = (Map<String, Object>) getItem(position);

			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = View.inflate(GroupCheckActivity.this, R.layout.z_base_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Values are joined with ""+, so a missing key shows as the text null instead of
			// failing.
			viewHolder.title.setText(""+item.get("projectName"));
			String subItem = ""+item.get("subItem");
			// subItem is a "!"-separated run of values shown in pairs: even-index items get three
			// trailing spaces and odd-index items a newline, so "a!b!c" becomes "a   b\nc   ".
			String[] arr = subItem.split("!");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < arr.length; i++) {
				if(i %2 == 1) {
					sb.append(arr[i]).append("\n");
				}else {
					sb.append(arr[i]).append("   ");
				}
			}
			viewHolder.subTitle.setText("所属组织:"+item.get("orgName")+"   施工阶段:"+item.get("constructionStage")
					+"   项目经理:"+item.get("manager")+"\n"+sb.toString()
					+"\n项目管理标准化:"+item.get("upStandardInfo")
					+"\n合计总分:"+item.get("totalScore"));

			return convertView;
		}

	}

	/**
	 * Holds the two TextViews looked up once per inflated row and kept in its tag.
	 */
	private class ViewHolder {
		TextView title, subTitle;
	}

}
