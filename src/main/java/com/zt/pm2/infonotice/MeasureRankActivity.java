/*
 * Shows a paged ranking of projects by measured quality, filtered by a period and an organization.
 * `loadData` posts the offset, page size, `yearMonthForMobile` and `orgId`, and appends the JSON
 * rows it gets back to `mList`. Two popups set those filters: `onClick` opens them from `button1`
 * and `button2`. Choosing an item in either popup resets paging, clears the list and reloads it.
 * Pull-to-refresh loads the next page with the same filters.
 */
package com.zt.pm2.infonotice;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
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
import com.zt.pm2.measure.YearPopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeasureRankActivity extends PullToRefreshListActivity {

	private HkDialogLoading   alert;
	private MyAdapter    mAdapter;
	/**
	 * Both filters are always sent. The period starts from this fixed key until the year popup
	 * replaces it with the chosen item's `"key"`. `orgId` stays empty until an organization is
	 * picked.
	 */
	private String yearMonthForMobile="2016年上半年";
	private String orgId="";
	private String title;
	private OrgPopView bottomPopView;
	private YearPopView yearPopView;
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_info_measure);
		init();
	}
	
	private void init() {
		setTitle(getIntent().getStringExtra("title"));	
		getListView().setOnScrollListener(this);
		alert = new HkDialogLoading(this);
		
		bottomPopView = new OrgPopView(this);
		yearPopView = new YearPopView(this);
		
		bottomPopView.setItemsOnClick(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The selected popup row is a map. Its `"orgId"` value becomes the filter,
				// converted with string concatenation, so a missing key would send `"null"`.
				Map item = (Map) parent.getAdapter().getItem(position);
				orgId = item.get("orgId") + "";
				setStart(0);
				mList.clear();
				mAdapter.notifyDataSetChanged();
				loadData();
				bottomPopView.dismiss();
			}
		});
		
		yearPopView.setItemsOnClick(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map item = (Map) parent.getAdapter().getItem(position);
				yearMonthForMobile = item.get("key")+"";
				setStart(0);
				mList.clear();
				mAdapter.notifyDataSetChanged();
				loadData();
				yearPopView.dismiss();
			}
		});		
		
		mAdapter = new MyAdapter();
		setListAdapter(mAdapter);
		setOnPullToRefreshListener(new OnPullToRefreshListener() {
			public void onRefresh(int pageIndex, int pageSize) {
				loadData();
			}
		});
		loadData();
	}
	
	/**
	 * Dispatches the two filter buttons. Both popups are shown centered over the window, and any
	 * other view id is ignored.
	 */
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.button1:							
			yearPopView.showAtLocation(v, Gravity.CENTER, 0, 0);	
			break;
		case R.id.button2:
			bottomPopView.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the loading dialog, which either listener dismisses. Parameters are read in
	 * `getParams` when Volley builds the body. Results are appended, so filter changes must clear
	 * `mList` and reset the start first.
	 */
	void loadData(){
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getProjectActualMeasureRankTableList", 
				                                                 new Response.Listener<String>() {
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
		                                  })
		                  {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String,String> map = new HashMap<String ,String>();
						map.put("limit" , getLimit() +"");
						map.put("start" , getStart() +"");				
						map.put("yearMonthForMobile" ,  yearMonthForMobile);
						map.put("orgId", orgId);
						return map;
					}
				};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
	
	/**
	 * Maps digit codes in the value to template type names, joined with the list separator. It
	 * checks with `indexOf`, so order and delimiters don't matter. For example, `"13"` matches 1
	 * and 3, builds `"木模板、铝模板、"`, and the final separator is cut off. `null`, or a value with none
	 * of the digits, gives an empty string.
	 */
	private String getTemplateSystem(Object value){
		if(value == null){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		String aa = value.toString();
		if(aa.indexOf("1") >= 0){
			sb.append("木模板").append("、");
		}
		if(aa.indexOf("2") >= 0){
			sb.append("大模板").append("、");
		}
		if(aa.indexOf("3") >= 0){
			sb.append("铝模板").append("、");
		}
		if(sb.length() > 0){
			return sb.substring(0, sb.length() - 1);
		}else{
			return "";
		}
	}
	
	private class MyAdapter extends BaseAdapter{
		public int getCount() {
			return mList.size();
		}
		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map item = (Map) getItem(position);
			ViewHolder viewHolder;
			if(convertView == null){
				convertView = View.inflate(MeasureRankActivity.this, R.layout.z_base_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The numeric prefix is the 1-based position in the accumulated list. It keeps
			// counting across appended pages because `mList` is only cleared when a filter
			// changes.
			viewHolder.title.setText((position + 1) + "、" + item.get("projectName"));
			viewHolder.subTitle.setText("项目经理:" + item.get("projectManager") + "   模板种类:" + getTemplateSystem(item.get("templateSystem")) + "\n实测项次:" + item.get("itemCounts") + "   实测平均合格率:" + item.get("actualMeasureAvgPercent") + "%\n观感平均合格率:" + item.get("senseAvgPercent") + "%   测量日期:" +  item.get("latestMeasureDate") + "\n平均得分:" + Util.formatNum(item.get("actualScore")));
			return convertView;
		}
	}
	
	private class ViewHolder{
		TextView title;
		TextView subTitle;
	}

}
