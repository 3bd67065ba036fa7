/*
 * Shows the content rows of one entry, identified by the parentId extra, and appends new rows as
 * they arrive. Each onStart either loads once or, when isEnd is "1", posts a Runnable that loads
 * now and again every 60 seconds. onStop cancels queued requests and that Runnable, so the cycle
 * begins again on the next onStart. The scroll listener turns autoScroll off when the user drags
 * the list. It turns autoScroll back on when scrolling stops at the bottom.
 */
package com.zt.chatroom;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

//直播间
public class ChatRoomActivity extends BaseListActivity implements OnScrollListener {
	private Adapter mAdapter;
	private LayoutInflater mLayoutInflater;
	private List listData = new ArrayList();
	private RequestQueue mRequestQueue;
	private HkDialogLoading alert;

	private int visibleLastIndex ; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	private String parentId,title,isEnd;
	private Timer mTimer;
	/**
	 * Sent with each request. It is replaced by the id of the last row in a reply, and an empty
	 * reply leaves it unchanged.
	 */
	private String lastId = "0";
	/**
	 * Cleared by a touch drag and set again when the list settles at its last row.
	 */
	private boolean autoScroll  = true; //自动滚动
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		init();
	}

	private void init() {
		mLayoutInflater = LayoutInflater.from(this);
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		parentId = getIntent().getStringExtra("parentId");
		title = getIntent().getStringExtra("title");
		isEnd = getIntent().getStringExtra("isEnd");
		setTitle(title);
		mAdapter = new Adapter();
		setListAdapter(mAdapter);
		getListView().setOnScrollListener(this);
		getListView().setDividerHeight(0);

	}
	
    @Override
    protected void onStart() {
    	super.onStart();
    	getDataTask();
    }
	
	void getDataTask(){
		// isEnd comes raw from the list screen, where "1" is shown as live.
		if(isEnd.equals("1")){
			handler.post(task);
		}else{
			loadData();
		}
	}
	
	private Handler handler = new Handler();
	
	// 直播中时每分钟刷新一次
	private Runnable task = new Runnable() {
		  public void run() {
			  loadData();
		    // Rescheduling itself makes the loop, which ends only when onStop removes the
		    // callback.
		    handler.postDelayed(this, 60000);
		  }
	};
	
	
	void loadData() {
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/pad.do?method=getContentInfo",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
					  	List<Map<String, Object>> list = Util.jsonToList(response);
					  	if(list.size()>0){
					  		Map m=list.get(list.size()-1);
					  		lastId=""+m.get("id");
					  	}
					    // New rows are appended and never replace earlier ones, then the list
					    // jumps to the last row while autoScroll is set.
					    listData.addAll(list);
					    mAdapter.notifyDataSetChanged();
						if (autoScroll) {
							// The jump happens only while autoScroll is set, so a reader who has
							// scrolled up keeps their place.
							setSelection(listData.size() - 1);
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("parentId", parentId);
				map.put("lastId", lastId);
				return map;
			}

		};
		request.setTag(this);
		mRequestQueue.add(request);
	}

	private class ViewHolder {
		TextView webView;
	}

	private class Adapter extends BaseAdapter {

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
			ViewHolder holder;
			Map item = (Map) getItem(position);
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_chatroom, null);
				holder = new ViewHolder();
				holder.webView = (TextView)convertView.findViewById(R.id.fieldLabel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows show only their content field, and a missing field shows "null".
			holder.webView.setText(""+item.get("content"));
			return convertView;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		mRequestQueue.cancelAll(this);
		// Without this, each onStart would add another polling chain to the handler.
		handler.removeCallbacks(task);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the dispatcher threads that Volley.newRequestQueue started in init.
		mRequestQueue.stop();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	     this.visibleItemCount = visibleItemCount;
		 // This is one past the last visible position, so it equals the row count only when the
		 // last row is on screen. For example, first 5 plus 10 visible with 15 rows gives 15.
		 visibleLastIndex = firstVisibleItem + visibleItemCount ;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        int lastIndex = getListAdapter().getCount();
        // Only an idle stop at the bottom turns autoScroll on again. Only a touch drag turns it
        // off, and a fling leaves it unchanged.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex&&!autoScroll) {
        	autoScroll=true;
        } else if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL&&autoScroll){
        	autoScroll=false;
        }
	}

	
}
