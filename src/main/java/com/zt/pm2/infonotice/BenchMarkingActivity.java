/*
 * Shows a pull-to-refresh list of project benchmarking records fetched from the server. init wires
 * the adapter and refresh listener, then calls loadData. loadData shows a loading dialog, POSTs
 * the paging values held by the base class, appends the parsed JSON rows to mList and tells
 * MyAdapter to redraw. MyAdapter renders each row map as a numbered title and a multi-line summary
 * of two stage evaluations and a group evaluation, using changeResult to turn the numeric group
 * result into text.
 */
package com.zt.pm2.infonotice;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BenchMarkingActivity extends PullToRefreshListActivity {

	private String title;
	/**
	 * One map per project row, parsed from server JSON; loadData appends to it and MyAdapter reads
	 * the same list.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private HkDialogLoading alert;
	private MyAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_project);
		init();
	}
	
	private void init(){
		setTitle(getIntent().getStringExtra("title"));
		// Passing this means the activity itself must be an OnScrollListener, which
		// PullToRefreshListActivity supplies.
		getListView().setOnScrollListener(this);
		alert = new HkDialogLoading(this);
		mAdapter = new MyAdapter();
		setListAdapter(mAdapter);
		
		// The start and limit arguments are not used here; loadData reads paging through getStart
		// and getLimit instead.
		setOnPullToRefreshListener(new OnPullToRefreshListener() {

			@Override
			public void onRefresh(int start, int limit) {
				loadData();
			}
		});
		loadData();
	}

	
	/**
	 * Both the success and the error listener dismiss the dialog shown here. Rows are added to
	 * what mList already holds rather than replacing it.
	 */
	void loadData() {
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getBenchmarkingBoard",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						mList.addAll(Util.jsonToList(response));
						mAdapter.notifyDataSetChanged();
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
				Map<String, String> map = new HashMap<String, String>();
				map.put("limit", getLimit()+"");
				map.put("start", getStart()+"");
				return map;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
	
	private class MyAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int pos) {
			return mList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> item = (Map<String, Object>) getItem(position);
			ViewHolder viewHolder;
			// A null convertView means there is no recycled row, so it is inflated and its holder
			// cached in the tag; recycled rows reuse that holder.
			if (convertView == null) {
				convertView = View.inflate(BenchMarkingActivity.this, R.layout.z_base_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// position + 1 gives 1-based numbering, so the first row shows "1、" followed by its
			// projectName.
			viewHolder.title.setText((position+1)+"、"+item.get("projectName"));
			viewHolder.subTitle.setText(
					("区域公司:"+item.get("orgName")+"   项目经理:"+item.get("projectManager")+
							"\n主体1/3阶段验评:【强制性指标符合项:" + item.get("forceScoreRealCom1") + "   关键性指标得分:" + item.get("keyScoreRealCom1") + "   评价人:"	+ item.get("keyEvalManCom1") + 
					"   评价日期:" + item.get("keyEvalDateCom1") +
					"】\n主体2/3阶段验评:【强制性指标符合项:" + item.get("forceScoreRealCom2") + "   关键性指标得分:" + item.get("keyScoreRealCom2") + "   评价人:"	+ item.get("keyEvalManCom2") + 
					"   评价日期:" + item.get("keyEvalDateCom2") +
					"】\n集团验评信息:【验评日期:" + item.get("groupEvalDate") + "   验评得分:" + item.get("groupEvalScore") + "   验评结果:"	+ changeResult(item.get("groupEvalResult")) + "】")
					);
			return convertView;
		}
	}
	
	private class ViewHolder {
		TextView title, subTitle;
	}
	
	/**
	 * Parses the value's string form as an integer: -1, 0 and 1 each map to one status label, and
	 * any other number returns an empty string. A non-numeric value makes parseInt throw
	 * NumberFormatException.
	 */
	private String changeResult(Object obj){
		String str = "";
		Integer n = Integer.parseInt(obj.toString());
		switch (n) {
		case -1:
			str = "未评";
			break;
		case 0:
			str = "未通过";
			break;
		case 1:
			str = "通过";
			break;
		}
		return str;
	}
	
}
