/*
 * Lists the projects to evaluate for one year, filtered by a region chosen from a horizontal
 * strip, and loads them page by page from the server. init builds the strip from two parallel
 * resource arrays and then makes the first request, and pull to refresh requests again through the
 * same loadData. Choosing a region or the refresh menu clears listData, resets the paging start to
 * 0 and reloads. Tapping a project opens EvalListActivity with that project's fields as extras.
 */
package com.zt.pmstander.projecteval;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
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
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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

public class ProjectListActivity extends PullToRefreshListActivity{

	/**
	 * Shared with ListAdapter; loadData appends pages, so callers that change the filter must
	 * clear it first.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();
	private ListAdapter mAdapter;
	private RequestQueue mRequestQueue;
	private String[] orgNameArray;
	private String[] orgIdArray;
	private HkDialogLoading alert;
	private HorizontalScrollView orgScrollView;
	/**
	 * Region filter sent with each request; the empty string is used until a region is picked and
	 * again after a refresh.
	 */
	private String orgId="";
	private String year="";
	/**
	 * Badge of the selected region, if any; the refresh menu hides it.
	 */
	BadgeView badgeNow;
	List<BadgeView> badgeList = new ArrayList<BadgeView>();
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_constru_projectlist);
		// Assigns the listview of the base class and makes this activity its scroll listener.
		listview = getListView();
		listview.setOnScrollListener(this);
		init();
	}
	
	void init(){	
		Resources res = getResources();
		// orgName and orgId are parallel arrays: entry i of each describes the same region, so
		// orgId needs at least as many entries as orgName.
		orgNameArray = res.getStringArray(R.array.orgName);
		orgIdArray=res.getStringArray(R.array.orgId);
		Intent it=getIntent();
		year=it.getStringExtra("year");
		// setTitle runs before the year is checked, so a missing extra shows as "null" in the
		// title.
		setTitle(year+"年项目评价");
		
		initScrollerView();
		alert=new HkDialogLoading(this);
		mRequestQueue=Volley.newRequestQueue(this);
		mAdapter=new ListAdapter(listData, this);
		setListAdapter(mAdapter);
	
		loadData();
		
		setOnPullToRefreshListener(new OnPullToRefreshListener(){

			@Override
			public void onRefresh(int currentPage, int pageCount) {
				loadData();
			}			
		});
	}
	
	void initScrollerView(){
		/*加载区域*/
		orgScrollView = (HorizontalScrollView)this.findViewById(R.id.orgScrollView);
		// One strip item per region. Its tag map carries the region id and its badge, so the
		// shared click listener needs no index.
		for(int i=0;i<orgNameArray.length;i++){
			LayoutInflater layoutInflater=LayoutInflater.from(this);
			LinearLayout orgView=(LinearLayout)layoutInflater.inflate(R.layout.pmstander_ploe_org_item, null);
			TextView orgName=(TextView)orgView.findViewById(R.id.orgName);
			orgName.setText(orgNameArray[i]);
			orgView.setOnClickListener(new listener());
			LinearLayout orgLayout = (LinearLayout)orgScrollView.findViewById(R.id.orgView);
			orgLayout.addView(orgView);
			
			BadgeView badgeButtonPro=new BadgeView(this,orgView);
			badgeButtonPro.setBadgePosition(2);
			badgeButtonPro.setText("i");	
			badgeButtonPro.setTextColor(Color.WHITE);
			badgeButtonPro.setBadgeBackgroundColor(Color.RED);
			badgeButtonPro.setTextSize(8);			
			badgeList.add(badgeButtonPro);

			Map<String,Object> map=new HashMap<String,Object>();
			map.put("orgId", orgIdArray[i]);
			map.put("badge", badgeButtonPro);
			orgView.setTag(map);			
			
		}
	}
	
	class listener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			// Hides every badge and then shows only the clicked one, so exactly one region is
			// marked.
			Map<String,Object> map=(Map<String, Object>) arg0.getTag();
			
			orgId=(String) map.get("orgId");
			
			Iterator<BadgeView> ite=badgeList.iterator();				
			while(ite.hasNext()){					
				ite.next().hide();		
			}			

			badgeNow=(BadgeView)map.get("badge");
			badgeNow.show();
			
			listData.clear();
			mAdapter.notifyDataSetChanged();
			// Paging restarts at 0 with the emptied list, so the new region's first page is not
			// added after old rows.
			setStart(0);
			loadData();			
		}
		
	}
	
	/**
	 * Posts the paging start and limit from the base class with the region and year; each response
	 * is appended to listData, so pull to refresh adds rows after those already shown.
	 */
	void loadData(){	
	
		alert.show();
		
		BaseStringRequest stringRequest = new BaseStringRequest(
				Method.POST, LoginData.getServerName() + "/pad.do?method=getPMProjectListForBasicEval", 
				new Listener<String>() {
					@Override
					public void onResponse(String json) {
						List list = Util.jsonToList(json);						
						listData.addAll(list);
						mAdapter.notifyDataSetChanged();
		
						alert.dismiss();
					}
				}, 
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败",Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
		}){
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("start", getStart()+"");
						map.put("limit", getLimit()+"");
						map.put("orgId", orgId);						
						map.put("evalYear", year);
						return map;
					}	
		};
		mRequestQueue.add(stringRequest);		
	}
	


	
	/**
	 * Status 1 shows the yellow light and 2 the red one; any other value hides it with INVISIBLE,
	 * which keeps its space in the row.
	 */
	void changeLight(ImageView light,int status){
		switch(status){
		case 1:
			light.setVisibility(View.VISIBLE);
			light.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_yellow));
			break;
		case 2:
			light.setVisibility(View.VISIBLE);
			light.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_red));	
			break;
		default:
			light.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		Map<String,Object> map=listData.get(position);
		
		// Extras use the keys that EvalListActivity reads in onCreate; the year is taken from this
		// screen.
		Intent it=new Intent(this, EvalListActivity.class);
		it.putExtra("projectName", map.get("projectName")+"");
		it.putExtra("projectId", map.get("projectId")+"");
		it.putExtra("manager", map.get("projectManager")+"");	
		it.putExtra("evalResult", map.get("evalResult")+"");
		it.putExtra("year", year);	
		
		// Opened without a result code, so coming back does not reload this list.
		startActivity(it);
	}	
	
	
	/**
	 * Adapter over the activity's listData; rows use the same layout and ViewHolder pattern as the
	 * evaluation list.
	 */
	class ListAdapter extends BaseAdapter {

		private Context mContext;
		private List data;
		
		public ListAdapter(List data,Context mContext) {
			this.data = data;
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			
			final Map m = (Map) data.get(position);
			ViewHolder viewHolder;
			
		
			if(convertView == null){
				 
				convertView = View.inflate(mContext, R.layout.pmstander_constru_projectlist_item, null);
				viewHolder = new ViewHolder();
				viewHolder.light=(ImageView) convertView.findViewById(R.id.light);
				viewHolder.textViewMainListItem = (TextView) convertView.findViewById(R.id.textViewMainListItem);
				viewHolder.textViewSubListItem = (TextView) convertView.findViewById(R.id.textViewSubListItem);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.textViewMainListItem.setText(m.get("projectName")+"");
				
			// HTML for Html.fromHtml: &nbsp; separates fields and <br/> starts the second line.
			// Missing values print as "null".
			String str="区域公司:"+m.get("orgName");
			str+="&nbsp;&nbsp;项目经理:"+m.get("projectManager");
			str+="<br/>最新评价结果:"+changeResult(m.get("evalResult")+"");
			str+="&nbsp;&nbsp;最新评价得分:"+m.get("totalScore");
			str+="&nbsp;&nbsp;评价次数:"+m.get("totalCount");

			viewHolder.textViewSubListItem.setText(Html.fromHtml(str));
			
			return convertView;
		}
		
		
	}
	
	class ViewHolder{		
		ImageView light;
		TextView textViewMainListItem;
		TextView textViewSubListItem;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refrsh_menu, menu);
		CommonFunction common = new CommonFunction();
		try {
			common.setMenuIconVisible(menu, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				/*刷新*/	
		
				if(badgeNow!=null)badgeNow.hide();
				listData.clear();
				mAdapter.notifyDataSetChanged();
				orgId="";
				setStart(0);
				loadData();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}
	
	@Override
	public void onStop() {
		super.onStop();
	
		// Cancels pending requests tagged with this activity, so responses do not arrive after the
		// screen stops.
		mRequestQueue.cancelAll(this);
	}
	
	@Override
	protected void onDestroy() {
		mRequestQueue.stop();
		super.onDestroy();
	}
	
	/**
	 * Same mapping as in EvalListActivity: empty or "null" gives the unrated label, 1 to 4 give
	 * coloured labels, other numbers give "--", and text that is not a number makes
	 * Integer.parseInt throw.
	 */
	String changeResult(String evalResult){
		String evalResultText="";
		int evalResultInt=0;

		if(!evalResult.equals("null")&&!evalResult.equals(""))
			evalResultInt=Integer.parseInt(evalResult);
		
		switch(evalResultInt){
		case 1:
			evalResultText="<font color=green>推荐标杆</font>";
			break;
		case 2:
			evalResultText="<font color=blue>基本达标</font>";
			break;
		case 3:
			evalResultText="<font color=red>不达标</font>";
			break;
		case 4:
			evalResultText="<font color='#750000'>拉闸项目</font>";
			break;
		case 0:
			evalResultText="未评价";
			break;
		default:
			evalResultText="--";
		}
		
		return evalResultText;
	}

}
