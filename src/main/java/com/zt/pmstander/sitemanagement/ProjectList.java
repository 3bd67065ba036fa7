/*
 * Lists projects for site management in a pull-to-refresh list, filtered by an organisation picked
 * from a horizontal strip built from two string-array resources. Every load posts start, limit and
 * orgId and appends the returned rows to listData, which the adapter reads directly. Tapping an
 * organisation records its id, shows only its badge, clears the rows, resets start to 0 and
 * reloads; the refresh menu does the same but clears the filter. Tapping a project opens
 * PhotoTypeList with that project's id and name.
 */
package com.zt.pmstander.sitemanagement;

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
import com.android.volley.Request.Method;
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

public class ProjectList extends PullToRefreshListActivity {

	private HkDialogLoading alert;
	private ListAdapter mAdapter;
	private RequestQueue mRequestQueue;
	private HorizontalScrollView orgScrollView;
	/**
	 * The adapter holds this same list instance, so clearing or appending here followed by
	 * notifyDataSetChanged is what updates the screen.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	/**
	 * Parallel arrays: the name at index i belongs to the id at index i, so orgIdArray must be at
	 * least as long as orgNameArray.
	 */
	private String[] orgNameArray,orgIdArray;
	/**
	 * Empty until an organisation is tapped and reset to empty by the refresh menu; it is posted
	 * unchanged as the orgId parameter.
	 */
	private String orgId="";
	/**
	 * Badge of the currently selected organisation; null until the first selection.
	 */
	BadgeView badgeNow;
	List<BadgeView> badgeList=new ArrayList<BadgeView>();
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_machine_projectlist);
		// listview is inherited from the base class, and the activity is registered as its scroll
		// listener.
		listview=getListView();
		listview.setOnScrollListener(this);
		init();
	}
	void init(){
		Resources res = getResources(); 
		orgNameArray = res.getStringArray(R.array.orgName);
		orgIdArray = res.getStringArray(R.array.orgId);
		initScrollerView();
		alert = new HkDialogLoading(this);
		mRequestQueue  = Volley.newRequestQueue(this);
		mAdapter= new ListAdapter(listData, this);
		setListAdapter(mAdapter);
		loadData();
		// The start and limit handed to onRefresh are not used here, because loadData reads
		// getStart and getLimit itself.
		this.setOnPullToRefreshListener(new OnPullToRefreshListener() {         
		    @Override
		    public void onRefresh(int start,int limit) {       
		    	loadData();   
		    }
		});
	}
	void initScrollerView(){
		orgScrollView=(HorizontalScrollView)this.findViewById(R.id.orgScrollView);
		for(int i=0;i<orgNameArray.length;i++){
			LinearLayout view=(LinearLayout) LayoutInflater.from(ProjectList.this).inflate(R.layout.pmstander_ploe_org_item, null);
			TextView name=(TextView) view.findViewById(R.id.orgName);
			name.setText(orgNameArray[i]);
			view.setOnClickListener(new listener());
			LinearLayout linearLayout=(LinearLayout) orgScrollView.findViewById(R.id.orgView);
			linearLayout.addView(view);
			// The badge is attached to its organisation view and kept in badgeList so a tap can
			// hide all of them.
			BadgeView badge = new BadgeView(this, view);
			badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			badge.setText("i");
			badge.setTextColor(Color.WHITE);
			badge.setBadgeBackgroundColor(Color.RED);
			badge.setTextSize(8);
			badgeList.add(badge);
			Map map=new HashMap();
			map.put("orgId", orgIdArray[i]);
			map.put("badge", badge);
			// The tag carries the organisation id and its badge, so one listener class can serve
			// every item.
			view.setTag(map);
		}
	}
	 void loadData(){
	      alert.show();
	      BaseStringRequest request = new BaseStringRequest(Method.POST, LoginData.getServerName()+"/pad.do?method=getPMProjectListForSite",
	        new Response.Listener<String>() {
	        @Override
	        public void onResponse(String response) {
	          List<Map<String, Object>> list = Util.jsonToList(response);
	          // Rows are appended, so paged loads grow the list; callers that start over clear
	          // listData first.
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
	      }
	      ) {
	          protected Map<String, String> getParams() throws AuthFailureError {
	            Map<String, String> map = new HashMap<String, String>();
	            // Paging values come from the pull-to-refresh base class; a new filter or refresh
	            // resets start to 0 before calling here.
	            map.put("start", getStart()+"");
	            map.put("limit", getLimit()+"");
	            map.put("orgId",orgId);
	            return map;
	          };
	      };
	      mRequestQueue.add(request);
	}
	 /**
	  * Value 1 shows the yellow light, 2 the red one, and any other value makes the view
	  * INVISIBLE, which keeps its layout space.
	  */
	 void changeLight(ImageView light,int lightInt){
		switch(lightInt){
		case 1: //黄灯
			light.setVisibility(View.VISIBLE);
			light.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_yellow));
			break;
		case 2: //红灯
			light.setVisibility(View.VISIBLE);
			light.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_red));
			break;
		default:
			light.setVisibility(View.INVISIBLE);
			break;
		}
	}
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The clicked position indexes listData directly, because the adapter's getItem and
        // getItemId also map one to one with position.
        Map<String,Object> m = listData.get(position);
        
          Intent i = new Intent(this,PhotoTypeList.class);
          // Concatenating with "" turns missing values into the text "null".
          i.putExtra("id", m.get("id")+"");
          i.putExtra("projectName", m.get("projectName")+"");
          
          startActivity(i);
      
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refrsh_menu, menu);
		CommonFunction c=new CommonFunction();
		try {
			c.setMenuIconVisible(menu,true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}
	public boolean onOptionsItemSelected(MenuItem item){
		boolean result;
	    switch (item.getItemId()){
	    case R.id.menu_refresh:
	    	
	        // Refresh hides the selected badge, clears the rows and the filter, and resets start
	        // to 0 before reloading, so the new rows are not appended to the old ones.
	        if (badgeNow != null){
	        	badgeNow.hide();
	        }
	        listData.clear();
	        mAdapter.notifyDataSetChanged();
	        orgId="";
	        this.setStart(0);
	        loadData();
	        result=true;
	        break;
	    default:
	    	result=super.onOptionsItemSelected(item);
	    }
	    return result;
	}
	
	class ListAdapter extends BaseAdapter{
        private List data;
        private Context mContext;
        public ListAdapter(List data,Context context){
          this.data=data;
          mContext=context;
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
          ViewHolder viewHolder = null;
          Map<String,Object> d=(Map<String, Object>) data.get(position);
          // New row views get a ViewHolder stored in their tag; recycled views reuse it to skip
          // findViewById.
          if(convertView==null){
            convertView = View.inflate(mContext, R.layout.pmstander_machine_projectlist_item, null);
            viewHolder = new ViewHolder();
            viewHolder.light=(ImageView)convertView.findViewById(R.id.light);
            viewHolder.textViewMainListItem=(TextView)convertView.findViewById(R.id.textViewMainListItem);
            viewHolder.textViewSubListItem=(TextView)convertView.findViewById(R.id.textViewSubListItem);
            convertView.setTag(viewHolder);
          }else{
            viewHolder=(ViewHolder) convertView.getTag();
          }
          // The light is always GONE in these rows, so it takes no layout space.
          viewHolder.light.setVisibility(View.GONE);
          viewHolder.textViewMainListItem.setText(d.get("projectName")+"");
          // Missing orgName or projectManager values appear as "null" in the subtitle.
          viewHolder.textViewSubListItem.setText("区域公司:"+d.get("orgName")+
        		  "   项目经理:"+d.get("projectManager"));
          return convertView;
        }  
    }
    class ViewHolder{
        ImageView light;
        TextView textViewMainListItem;
        TextView textViewSubListItem;
    }
	 @Override
		public void onStop() {
			super.onStop();
			mRequestQueue.cancelAll(this);
		}
	 @Override
		protected void onDestroy() {
			super.onDestroy();
			mRequestQueue.stop();
		}
		 class listener implements View.OnClickListener{
		    	@Override
		    	public void onClick(View v) {
		    		Map map=(Map)v.getTag();
		    		orgId=(String)map.get("orgId");
		    		Iterator ite = badgeList.iterator();
		    		// Every badge is hidden before the tapped one is shown, so at most one badge
		    		// is visible at a time.
		    		while (ite.hasNext()) {
		    			BadgeView badge=(BadgeView) ite.next();
		    			badge.hide();
					}
		    		badgeNow = (BadgeView)map.get("badge");
		    		badgeNow.show();
		    		listData.clear();
		    		mAdapter.notifyDataSetChanged();
		    		// Start is reset before loadData so that getParams posts start 0 for the new
		    		// organisation.
		    		ProjectList.this.setStart(0);
		 	        loadData();
		    	}
		    }
}
