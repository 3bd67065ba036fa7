/*
 * Lists the construction plans under one milestone of a project, each row with a status light, the
 * plan name and a line giving review state, filler and fill date. init reads nodeMilestone,
 * projectId and projectName from the intent sent by MilestoneListActivity, titles the screen with
 * the milestone and binds the inner ListAdapter to listData. loadData posts the milestone and
 * project id with the session cookie and appends the parsed rows. For each row, getView passes the
 * lightStytle code to changeLight, which picks the icon or hides it.
 */
package com.zt.pmstander.constructionplan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanListActivity extends BaseActivity {
	private HkDialogLoading alert;
	private ListView listView;
	private ListAdapter mAdapter;
	private RequestQueue mRequestQueue;
	/**
	 * The adapter is handed this same list object, so appending here and notifying is enough to
	 * redraw it.
	 */
	private List<Map<String,Object>> listData=new ArrayList<Map<String,Object>>();
	private String projectId;
	private String nodeMilestone;
	private String projectName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_base_listview);
		listView=(ListView)findViewById(R.id.mlist);
		init();
	}
	void init(){
		mRequestQueue= Volley.newRequestQueue(this);
		alert=new HkDialogLoading(this);
		
		Intent intent=getIntent();
		nodeMilestone=intent.getStringExtra("nodeMilestone");
		projectId=intent.getStringExtra("projectId");
		// projectName is kept from the intent but is neither shown nor posted on this screen.
		projectName=intent.getStringExtra("projectName");
		// The title is the milestone text alone, exactly as the previous screen passed it.
		this.setTitle(nodeMilestone);
		mAdapter=new ListAdapter(listData,this);
		listView.setAdapter(mAdapter);
		
		loadData();
	}
	void loadData(){
		alert.show();
		BaseStringRequest request=new BaseStringRequest(com.android.volley.Request.Method.POST,LoginData.getServerName()
				+ "/pad.do?method=getConstructPlanName",	
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					List<Map<String,Object>> list=Util.jsonToList(response);
					listData.addAll(list);
					mAdapter.notifyDataSetChanged();
					alert.dismiss();
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					alert.dismiss();
					Toast toast=Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers=new HashMap<String, String>();
				headers.put("Cookie", "JSESSIONID="+LoginData.getLoginSessionId());
				return headers;
			}
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Unlike MilestoneListActivity, projectName is not posted here, so the request is
				// keyed by milestone plus project id.
				Map<String,String> map=new HashMap<String,String>();
				map.put("nodeMilestone", nodeMilestone);
				map.put("projectId", projectId);
				return map;
			}
		};
		mRequestQueue.add(request);
	}
	@Override
	public void onStop() {
		super.onStop();
		mRequestQueue.cancelAll(this);
	}
	@Override
	protected void onDestroy() {
		// Here the queue is stopped before the superclass teardown, whereas MilestoneListActivity
		// stops it afterwards.
		mRequestQueue.stop();
		super.onDestroy();
	}
	/**
	 * Draws rows straight from the map list it is given. Any change to that list must be followed
	 * by notifyDataSetChanged.
	 */
	private class ListAdapter extends BaseAdapter {
		private List data;
		private Context mContext;
		public ListAdapter(List data,Context mContext){
			this.data=data;
			this.mContext=mContext;
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they do not identify a plan across reloads.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map map=(Map) data.get(position);
			// Joining with an empty string turns a missing code into the text "null", which
			// changeLight treats like any unknown code and hides the light.
			String nowLight=""+map.get("lightStytle");
			ViewHolder viewHolder;
			
			// View-holder reuse: a new row is inflated and its three child views are cached in its
			// tag, while a recycled row reuses its cached holder. That is why every field must be
			// set again below.
			if(convertView==null){
				convertView=View.inflate(mContext, R.layout.z_base_item2, null);
				viewHolder=new ViewHolder();
				viewHolder.light=(ImageView) convertView.findViewById(R.id.light);
				viewHolder.textViewMainListItem = (TextView) convertView
						.findViewById(R.id.textViewMainListItem);
				viewHolder.textViewSubListItem = (TextView) convertView
						.findViewById(R.id.textViewSubListItem);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			// This runs for recycled rows too, so the light always matches this row's code and
			// never the row that used the view before.
			changeLight(viewHolder.light, nowLight);
			viewHolder.textViewMainListItem.setText(""+map.get("constructPlanName"));
			// Each value is joined as text, so a missing key shows as "null" in the summary line.
			// Example: a row with no createFillDate ends with the date label followed by "null".
			viewHolder.textViewSubListItem.setText("审核状态:"+map.get("checkState")+"   填报人:"+map.get("createFillMan")+"   填报日期:"+map.get("createFillDate"));
			return convertView;
		}
	}
	/**
	 * Holds the light and the two text views of one inflated row so getView does not look them up
	 * again.
	 */
	private class ViewHolder {
		ImageView light;
		TextView textViewMainListItem,textViewSubListItem;
	}
	/**
	 * Maps the light code to an icon: "a" green, "b" yellow, "c" yellow-ok, "d" red, "e" red-ok,
	 * and "f" hides it. Any other value, including "null", also hides it, so a recycled row
	 * never keeps the previous row's light.
	 */
	void changeLight(ImageView lightImg,String lightInt){
		// getView always builds this argument by concatenation, so it is never null there.
		if(lightInt.equals("a")){
			lightImg.setVisibility(View.VISIBLE);
			lightImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_green));
		}else if(lightInt.equals("b")){
			lightImg.setVisibility(View.VISIBLE);
			lightImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_yellow));
		}else if(lightInt.equals("c")){
			lightImg.setVisibility(View.VISIBLE);
			lightImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_yellow_ok));
		}else if(lightInt.equals("d")){
			lightImg.setVisibility(View.VISIBLE);
			lightImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_red));
		}else if(lightInt.equals("e")){
			lightImg.setVisibility(View.VISIBLE);
			lightImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_red_ok));
		}else if(lightInt.equals("f")){
			lightImg.setVisibility(View.GONE);
		}else{
			lightImg.setVisibility(View.GONE);
		}
	}
}
