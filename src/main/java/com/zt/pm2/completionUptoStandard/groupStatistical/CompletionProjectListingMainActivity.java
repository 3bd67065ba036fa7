/*
 * Shows a paged list of completion projects fetched over HTTP, with a horizontal strip of units
 * that filters the list. onCreate builds the unit strip from two parallel string arrays, binds the
 * adapter to the shared listData, and starts the first load. Each load POSTs start, limit and the
 * current orgId, and appends the parsed rows to listData. Choosing a unit or the refresh menu
 * clears listData, resets paging to 0 and loads again. Tapping a row opens
 * CompletionProjectListingSingleDetailActivity with that row's map.
 */
package com.zt.pm2.completionUptoStandard.groupStatistical;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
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
import com.zt.data.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 竣工达标数据查询大类指标数据情况
 */
@SuppressLint("InflateParams")
public class CompletionProjectListingMainActivity extends
		PullToRefreshListActivity {
	/**
	 * Holds the same listData object, so any clear or addAll on listData followed by
	 * notifyDataSetChanged changes the rows shown.
	 */
	private ListAdapter mAdapter;	
	private HkDialogLoading alert;

    /**
     * Every request is tagged with this activity, so onStop can cancel all of them; loadPending
     * records whether a request was sent and has not yet answered, so onRestart can send it again.
     */
    private RequestQueue mRequestQueue;
    //是否有未完成的请求
    private boolean loadPending = false;
    
    //单位参数
    private String orgId = "";
    /**
     * Parallel to orgNameArray by index; the strip loop runs over orgNameArray.length and reads
     * orgIdArray[i], so this array must be at least as long.
     */
    private String[] orgIdArray;
    private String[] orgNameArray;
    
    //单位列表
    private HorizontalScrollView orgScrollView;
    
    //上角标
    BadgeView badgeNow;
    /**
     * One badge per unit item, in strip order; a unit click hides every badge here and then shows
     * only the clicked one.
     */
    List<BadgeView> badgeList=new ArrayList<BadgeView>();
 
    //项目信息数据
  	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();      
	
  //********************* onCreate() 方法体 *********************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm2_branchpredictionrisk_classifyquery_projectlist);
        listview = getListView();
        listview.setOnScrollListener(this);

        //初始化单位列表
        Resources res=getResources(); 
        // Both arrays must be loaded before initScrollerView, which iterates over them.
        orgNameArray=res.getStringArray(R.array.orgName);
        orgIdArray=res.getStringArray(R.array.orgId);
        
        initScrollerView();
        
        alert = new HkDialogLoading(this); //正在加载动画

        // 创建一个Volley的请求队列
        mRequestQueue = Volley.newRequestQueue(this);
        
        mAdapter = new ListAdapter(listData,this);
        setListAdapter(mAdapter); //绑定到listView

        // The first load sends orgId "" because no unit is selected yet.
        loadData();
        
        setOnPullToRefreshListener(new OnPullToRefreshListener() {
			
			@Override
			public void onRefresh(int start, int limit) {
				// The start and limit arguments are ignored; loadData reads getStart() and
				// getLimit() from the base class, and the response is appended to the rows already
				// shown.
				loadData();
			}
		});
        
	}

	/**
	 * 初始化单位列表
	 */
	void initScrollerView(){
		orgScrollView=(HorizontalScrollView) findViewById(R.id.orgScrollView);
        
        //生成单位列表信息
        for(int i=0;i<orgNameArray.length;i++){
        	// The item's tag map is filled at the end of this loop iteration, so the click handler
        	// below can read orgId and badge from v.getTag().
        	LinearLayout view=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.pm2_branchpredictionrisk_org_item, null);
        	TextView text=(TextView) view.findViewById(R.id.orgName);
        	text.setText(orgNameArray[i]);
        	//单位选择事件
        	view.setOnClickListener(new  View.OnClickListener(){
                @Override
                public void onClick( View v) {
                	Map item=(Map) v.getTag();
                	orgId=(String) item.get("orgId");
                	Iterator<BadgeView> ite=badgeList.iterator();
                	while(ite.hasNext()){
                		ite.next().hide();
                	}
                	badgeNow=(BadgeView)item.get("badge");
                	badgeNow.show();
                	// Clearing is needed because onResponse appends; without it the previous
                	// unit's rows would stay above the new ones.
                	listData.clear();
                	mAdapter.notifyDataSetChanged();
    				// Restarts paging so the new unit is read from its first page.
    				setStart(0);
    				loadData();
                }	                 
            });
        	//绑定单位列表
        	LinearLayout linearLayout=(LinearLayout) orgScrollView.findViewById(R.id.orgView);
            linearLayout.addView(view);
            //红点绑定
            BadgeView badge = new BadgeView(this, view);
            badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            badge.setText("Yes");
            badge.setTextColor(Color.WHITE);  
            badge.setBadgeBackgroundColor(Color.RED);//背景色  
            badge.setTextSize(8);  
            badgeList.add(badge);
            //数据绑定
            Map item=new HashMap();
            item.put("orgId", orgIdArray[i]);
            item.put("badge", badge);
            view.setTag(item);
        }
	}
	
	 

	//定义菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.template_menu, menu);
		MenuItem itemMenu = menu.findItem(R.id.menu_news_query);
		// Hides the query item; its case in onOptionsItemSelected does nothing.
		itemMenu.setVisible(false);
		
		CommonFunction cf = new CommonFunction();
		// A failure while showing menu icons is only printed, and the menu is still built.
		try {
			cf.setMenuIconVisible(menu, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}

	// *********************** 菜单响应事件 ****************************
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_news_query:

			break;

		case R.id.menu_news_refresh:
			// badgeNow stays null until a unit has been clicked.
			if(badgeNow!=null){
				badgeNow.hide();
			}
			listData.clear();
			mAdapter.notifyDataSetChanged();
			// Resets the unit filter, so the reload sends an empty orgId, the same as the first
			// load.
			orgId="";
			setStart(0);
			loadData();
			break;
			
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}
    
	//取消请求
	public void onStop() {
        super.onStop();
        // Cancels every request tagged with this activity; loadPending stays true for a cancelled
        // one.
        mRequestQueue.cancelAll(this);
    }

	//重新发出被取消的请求
	@Override
	protected void onRestart() {
		super.onRestart();
		// True here means the last request got neither a response nor an error, for example
		// because onStop cancelled it, so it is sent again.
		if (loadPending) {
			loadData();
		}
	}

	//********************* 加载数据，显示在ListView **********************
	void loadData() {
		//开启加载动画
		alert.show();
		// Set before the request goes out; both listeners clear it.
		loadPending = true;

		//访问网络地址
		BaseStringRequest stringRequest = new BaseStringRequest(
				Request.Method.POST,
				LoginData.getServerName()+"/padPm.do?method=getCompletionProjectListing",
				new Response.Listener<String>() {
					@Override         
					public void onResponse(String response) {
						loadPending = false;
						// The rows are appended, not replaced, so a pull-to-refresh adds the next
						// page below the earlier ones.
						List<Map<String, Object>> list = Util.jsonToList(response);
						listData.addAll(list); //把新数据填充到listData
						mAdapter.notifyDataSetChanged();
						alert.dismiss();				//关闭加载动画
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Cleared on failure too, so onRestart does not retry a request that
						// already failed.
						loadPending = false;
						alert.dismiss(); //关闭加载动画
						Toast toast = Toast.makeText(getApplicationContext(),
								"获取数据失败", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			//加入Cookie信息
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Sends the login session as a JSESSIONID cookie.
				Map<String,String> map = new HashMap<String,String>();
				String token =  LoginData.getLoginSessionId();
				map.put("Cookie",
						"JSESSIONID="+token);
				return map;
			}
			
			//传递参数到网络
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();    
				// start and limit come from the paging state in the base class; orgId is whatever
				// the last unit click or refresh set.
				params.put("start", getStart()+"");  
				params.put("limit", getLimit()+""); 
				params.put("orgId", orgId);
				return params;
			}

		};
		// This tag is what cancelAll(this) in onStop matches.
		stringRequest.setTag(this);
		mRequestQueue.add(stringRequest);  //去执行
	}

	//********************* 点击ListView Item事件，打开项目信息 *******************
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		super.onListItemClick(l, v, pos, id);

		// pos is used directly as an index into listData.
		Map<String,Object> record = listData.get(pos);				

		//通过Intent打开项目信息
		Intent intent = new Intent(CompletionProjectListingMainActivity.this, CompletionProjectListingSingleDetailActivity.class);       
		//将Map存储
		SerializableMap myMap=new SerializableMap();
		// The record is wrapped in SerializableMap and stored under "recordMap", the key the
		// detail activity reads.
		myMap.setMap(record);
		Bundle bundle=new Bundle();
		bundle.putSerializable("recordMap", myMap);
		intent.putExtras(bundle);
		startActivity(intent);
		
	}

	//********************* 定义ListView Adapter类 **********************
	private class ListAdapter extends BaseAdapter {      
		/**
		 * The activity's listData, shared by reference.
		 */
		private List data = null;
		private Context mContext;

		public ListAdapter(List data, Context mContext) {
			super();
			this.data = data;
			this.mContext = mContext;
		}

		//********************* 固定函数  **********************
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int pos) {
			return data.get(pos);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just list positions.
			return position;
		}

		/**
		 * 增加了一个缓存机制
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map item = (Map) data.get(position);
			ViewHolder viewHolder = null;
			// A recycled row already carries its ViewHolder in its tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = View.inflate(mContext,R.layout.pm2_branchpredictionrisk_classifyquery_projectlist_item, null);
				viewHolder = new ViewHolder();
				viewHolder.textViewMainListItem = (TextView) convertView.findViewById(R.id.textViewMainListItem);
				viewHolder.textViewNoteItem = (TextView) convertView.findViewById(R.id.textViewNoteItem);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			//******************* 显示 Item 内容
			String temp = position+1+"、" +item.get("projectName");
			viewHolder.textViewMainListItem.setText(temp);
			//显示 Item
			temp = " 　<B>单位</B>:" +item.get("orgName") + " 　　<B>工程地点</B>:" +item.get("projectLocation") ;
			temp += " 　　<B>建设单位</B>:" +item.get("buildUnit") + "<br>";
			viewHolder.textViewNoteItem.setText(Html.fromHtml(temp));
			
 			return convertView;
		}
	}

	// ******************** 定义ViewHolder类 ****************
	class ViewHolder {
		/**
		 * Caches a row's two TextViews in the row's tag.
		 */
		TextView textViewMainListItem;
		TextView textViewNoteItem;
	}

}
