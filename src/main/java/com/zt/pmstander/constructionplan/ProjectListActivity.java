/*
 * Shows a paged, pull-to-refresh list of projects for construction planning, which can be filtered
 * by organisation through a horizontal strip of tabs. initScrollerView builds one tab per entry of
 * the orgName resource array. Each tab is tagged with its org id and with a badge that marks it as
 * selected. loadData posts start and limit, read from PullToRefreshListActivity, with the current
 * orgId, and appends the parsed rows. Picking a tab or the refresh menu item clears the list,
 * resets start to 0 and reloads, and tapping a project opens MilestoneListActivity for it.
 */
package com.zt.pmstander.constructionplan;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.readystatesoftware.viewbadger.BadgeView;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.OnPullToRefreshListener;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProjectListActivity extends PullToRefreshListActivity {
	private HkDialogLoading alert;
	private ListAdapter mAdapter;
	private RequestQueue mRequestQueue;
	private List<Map<String,Object>> listData=new ArrayList<Map<String,Object>>();
	private HorizontalScrollView orgScrollView;
	private String[] orgNameArray,orgIdArray;
	/**
	 * An empty string means no organisation filter. A tab click sets it and the refresh menu item
	 * empties it again.
	 */
	private String orgId="";
	/**
	 * The selected tab's badge, null until a tab is clicked.
	 */
	BadgeView badgeNow;
	/**
	 * One badge per tab, in tab order, so a click can hide them all before showing one.
	 */
	List<BadgeView> badgeList=new ArrayList<BadgeView>();
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_constru_projectlist);
		// listview is inherited from PullToRefreshListActivity, and the activity itself is
		// registered as its scroll listener.
		listview = getListView();
		listview.setOnScrollListener(this);
		init();
	}
	void init(){
		Resources res=getResources();
		orgNameArray=res.getStringArray(R.array.orgName);
		// orgIdArray is read with the same index as orgNameArray, so it needs at least as many
		// entries. orgIdArray[i] is the id of the tab labelled orgNameArray[i].
		orgIdArray=res.getStringArray(R.array.orgId);
		initScrollerView();
		alert=new HkDialogLoading(this);
		mRequestQueue= Volley.newRequestQueue(this);
		mAdapter=new ListAdapter(listData,this);
		setListAdapter(mAdapter);
		
		loadData();
		// The start and limit passed in are ignored, because loadData reads them itself through
		// getStart and getLimit.
		setOnPullToRefreshListener(new OnPullToRefreshListener(){
			@Override
			public void onRefresh(int start, int limit) {
				loadData();
			}
		});
	}
	void initScrollerView(){
		orgScrollView=(HorizontalScrollView) findViewById(R.id.orgScrollView);
		for(int i=0;i<orgNameArray.length;i++){
			LinearLayout view=(LinearLayout)LayoutInflater.from(ProjectListActivity.this).inflate(R.layout.pmstander_ploe_org_item, null);
			TextView textView=(TextView)view.findViewById(R.id.orgName);
			textView.setText(orgNameArray[i]);
			view.setOnClickListener(new listener());
			
			LinearLayout ll=(LinearLayout) orgScrollView.findViewById(R.id.orgView);
			ll.addView(view);
			//实例化一个提示标签
			BadgeView badge = new BadgeView(this, view);
			badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			badge.setText("i");
			badge.setTextColor(Color.WHITE);
			badge.setBadgeBackgroundColor(Color.RED);
			//设置badgeview内容的大小
			badge.setTextSize(8);
			
			badgeList.add(badge);
			// The tag carries the org id and the badge, so the single listener class can tell
			// which tab was clicked.
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("orgId", orgIdArray[i]);
			map.put("badge", badge);
			view.setTag(map);
		}
	}
	void loadData(){
		alert.show();
		BaseStringRequest request=new BaseStringRequest(com.android.volley.Request.Method.POST,LoginData.getServerName()
				+ "/pad.do?method=getPMProjectListForConstructionplan",
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					List<Map<String,Object>> list=Util.jsonToList(response);
					// Rows are appended, so successive pages add up. The tab click and the refresh
					// item clear listData and reset start before reloading.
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
				Map<String,String> map=new HashMap<String,String>();
				// Paging values are sent as decimal strings, so after a reset the request asks for
				// start 0, the first page.
				map.put("start", ""+getStart());
				map.put("limit", ""+getLimit());
				map.put("orgId", orgId);
				return map;
			}
		};
		mRequestQueue.add(request);
	}
	/**
	 * A new instance is attached to each tab. It keeps no state of its own and reads everything
	 * from the clicked view's tag.
	 */
	class listener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			Map<String,Object> map=(Map<String, Object>) v.getTag();
			orgId=(String) map.get("orgId");
			
			// Every badge is hidden first, so after the click only the clicked tab's badge is
			// showing.
			Iterator<BadgeView> ite=badgeList.iterator();
			while(ite.hasNext()){
				ite.next().hide();
			}
			badgeNow=(BadgeView) map.get("badge");
			badgeNow.show();
			
			// Clearing and notifying before the request empties the screen at once, and start 0
			// makes the new filter load from its first page.
			listData.clear();
			mAdapter.notifyDataSetChanged();
			setStart(0);
			loadData();
		}
	}
	class ListAdapter extends BaseAdapter {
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
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map map=(Map) data.get(position);
			ViewHolder viewHolder;
			
			// Same view-holder reuse as in PlanListActivity: it inflates a row once, caches its
			// child views in the tag and reuses them for recycled rows.
			if(convertView==null){
				convertView=View.inflate(mContext, R.layout.pmstander_constru_projectlist_item, null);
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
			viewHolder.textViewMainListItem.setText(""+map.get("projectName"));
			// Each value is joined as text, so a missing key shows as "null" after its label.
			viewHolder.textViewSubListItem.setText("区域公司:"+map.get("orgName")+"   项目经理:"+map.get("projectManager")+"   技术管理人:"+map.get("technicalManager")+"   技术负责人:"+map.get("technicalDirector"));
			return convertView;
		}
	}
	class ViewHolder {
		ImageView light;
		TextView textViewMainListItem,textViewSubListItem;
	}
	/**
	 * Code 1 shows the yellow light and 2 the red one. Any other value makes the icon INVISIBLE,
	 * so it still keeps its space in the row.
	 */
	void changeLight(ImageView lightImg,int lightInt){
		switch(lightInt){
		case 1:
			lightImg.setVisibility(View.VISIBLE);
			lightImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_yellow));
			break;
		case 2:
			lightImg.setVisibility(View.VISIBLE);
			lightImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_red));
			break;
		default:
			lightImg.setVisibility(View.INVISIBLE);
			break;
		}
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The name and id are turned into text, so a missing key reaches MilestoneListActivity as
		// the string "null".
		Map<String,Object> map=listData.get(position);
		Intent intent=new Intent(ProjectListActivity.this,MilestoneListActivity.class);
		intent.putExtra("projectName", ""+map.get("projectName"));
		intent.putExtra("projectId", ""+map.get("projectId"));
		startActivity(intent);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refrsh_menu, menu);
		CommonFunction commonFunction=new CommonFunction();
		// A failure to force menu icons visible is only logged, and the menu still opens.
		try {
			commonFunction.setMenuIconVisible(menu, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSuccess=true;
		switch(item.getItemId()){
		// Refresh also drops the organisation filter: it hides the badge, empties orgId and
		// restarts paging from 0, then reloads all projects.
		case R.id.menu_refresh:
			if(badgeNow!=null){
				badgeNow.hide();
			}
			listData.clear();
			mAdapter.notifyDataSetChanged();
			orgId="";
			setStart(0);
			loadData();
			break;
		default:
			// Other items go to the superclass, and its result is returned unchanged.
			isSuccess=super.onOptionsItemSelected(item);
		}
		return isSuccess;
	}
	@Override
	public void onStop() {
		super.onStop();
		// Cancels queued requests tagged with this activity when it leaves the foreground.
		mRequestQueue.cancelAll(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The queue is stopped after the superclass teardown, in the same order as in
		// MilestoneListActivity.
		mRequestQueue.stop();
	}
}
