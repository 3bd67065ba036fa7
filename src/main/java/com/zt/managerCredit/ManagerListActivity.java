/*
 * Lists project managers' yearly credit scores, with a spinner to pick the year and
 * pull-to-refresh paging. init binds MyAdapter to the shared list field and calls loadYearList,
 * which fills the spinner with years. Choosing a year clears list, resets the start offset and
 * calls loadData. loadData posts year, start and limit to getCreditSummaryYear and appends the
 * returned maps to list, while a refresh calls loadData again without clearing. Tapping a row
 * opens ManagerDetailActivity with that row's year and project manager, and each request shows the
 * one loading dialog and closes it on success or error.
 */
package com.zt.managerCredit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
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

public class ManagerListActivity extends PullToRefreshListActivity {
	/**
	 * Holds the rows of every page loaded for the current year. MyAdapter reads this list
	 * directly, so any change must be followed by notifyDataSetChanged.
	 */
	private List list = new ArrayList();
	private MyAdapter adapter;
	/**
	 * Assigned only by the spinner listener and read by loadData when it builds its parameters.
	 */
	private String year;
	private HkDialogLoading alert;
	private Spinner spinner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_credit_list);
		init();
	}
	void init(){
		getListView().setOnScrollListener(this);
		getListView().setBackgroundColor(Color.WHITE);
		alert = new HkDialogLoading(this);
		spinner = (Spinner)findViewById(R.id.spinner);
		adapter = new MyAdapter();
		setListAdapter(adapter);
		
		setOnPullToRefreshListener(new OnPullToRefreshListener() {
			
			@Override
			public void onRefresh(int start, int limit) {
				// The start and limit passed in are not used; the request reads getStart and
				// getLimit when its parameters are built.
				loadData();
			}
		});
		loadYearList();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		
		// The row map comes from list at the clicked position. Its values are sent as strings, so
		// a missing key arrives as the text null.
		Map map = (Map)list.get(position);
		Intent intent = new Intent(this, ManagerDetailActivity.class);
		intent.putExtra("year", ""+map.get("year"));
		intent.putExtra("projectManager", ""+map.get("projectManager"));
		startActivity(intent);
	}
	
	void loadYearList(){
		alert.show();
		BaseStringRequest sRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()
				+ "/pad.do?"+"method=getYearList",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Each year map needs a "year" key, which both the spinner item and the
						// selection listener read.
						final List checkNameList = Util.jsonToList(response);
						SimpleAdapter spinerAdapter = new SimpleAdapter(ManagerListActivity.this, checkNameList,
								R.layout.z_base_spinner_item1, new String[] { "year" }, new int[] { R.id.fieldLabel });
						spinerAdapter.setDropDownViewResource(R.layout.z_base_spinner_dropitem);
						spinner.setAdapter(spinerAdapter);
						// Setting the adapter makes the spinner select its first entry, which
						// calls onItemSelected. That call triggers the first page load. The dialog
						// shown above is dismissed by loadData, or here when no years come back or on error.
						if (checkNameList.isEmpty()) {
							alert.dismiss();
						}
						spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								Map map = (Map)checkNameList.get(position);
								// The key must be present, since toString is called on it. The
								// list is then emptied and the offset set to 0, so the new year's
								// rows replace the old ones instead of following them.
								year = map.get("year").toString();
								list.clear();
								setStart(0);
								loadData();
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
						alert.dismiss();
					}
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// The request asks for years from this fixed start year in descending order, so
				// the first entry the server returns is the one loaded first.
				map.put("startYear", "2013");
				map.put("sort", "desc");
				return map;
			}
		};
		
		VolleySingleton.getInstance(this).addToRequestQueue(sRequest);	
	}
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map map = (Map)getItem(position);
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(ManagerListActivity.this, R.layout.item_manager_credit, null);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.subTitle = (TextView)convertView.findViewById(R.id.subTitle);
				holder.image = (TextView)convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Both projectManager and thisYearOrder are read with toString, so every row must
			// carry these keys. The subtitle fields go through string concatenation instead and
			// show null when absent.
			holder.title.setText(map.get("projectManager").toString());
			
			holder.image.setText(map.get("thisYearOrder").toString());
			
			
			// The subtitle joins nine labelled score fields on one line, each pair separated by
			// four spaces.
			String subTitle= 
			"单位:"+map.get("unit")+"    "+
			"当年信用得分:"+map.get("thisYearTotalScore")+"    "+
			"工程信用得分:"+map.get("projectScore")+"    "+
			"财务信用得分:"+map.get("financialScore")+"    "+
			"不良记录得分:"+map.get("badScore")+"    "+
			"法律诉讼得分:"+map.get("legalScore")+"    "+
			"综合信用得分:"+map.get("compreScore")+"    "+
			"担任项目经理年份汇总分:"+map.get("projectManagerScore")+"    "+
			"累计信用得分:"+map.get("totalScore");
			holder.subTitle.setText(subTitle);
			return convertView;
		}
		
	}
	private class ViewHolder {
		TextView title;
		TextView subTitle;
		TextView image;
	}
	void loadData() {
		alert.show();
		BaseStringRequest sRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()
				+ "/pad.do?"+"method=getCreditSummaryYear",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Rows are appended, not replaced: a year change clears list first, while
						// a refresh adds its page after the rows already shown.
						list.addAll(Util.jsonToList(response));
						adapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On error both list and the adapter are left unchanged.
						alert.dismiss();
					}
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("limit", ""+getLimit());
				map.put("start", ""+getStart());
				// year must already be set by the spinner listener, or a null value is put into
				// the parameters.
				map.put("year", year);
				return map;
			}
		};
		
		VolleySingleton.getInstance(this).addToRequestQueue(sRequest);		
	}
}
