/*
 * Lists group-info items in pages of limit (20) entries fetched from the server, and opens
 * GroupInfoDetailsActivity with the tapped item's id. Each LoadDataAsyncTask fills listTmp with
 * one page at offset start, then appends it to listData, which backs the adapter. When scrolling
 * comes to rest with the footer as the last visible row, start advances and the next page loads.
 * The refresh item resets start, keyword and listData and loads the first page again.
 */
package com.zt;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.GroupInfo;
import com.zt.data.GroupInfoListViewAdapter;
import com.zt.data.LoginData;

import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoActivity extends BaseActivity implements AbsListView.OnScrollListener{

	private ListView listGroupInfoView;
	private GroupInfoListViewAdapter groupInfoAdapter;
	private HkDialogLoading alert;
	private SearchView searchViewGroupInfo;
	
	private int visibleLastIndex = 0;   //最后可视项之后的位置  
    private int visibleItemCount;     // 当前窗口可见项总数
    private View listViewFooter;
    
	/**
	 * listData backs the adapter and grows page by page, while listTmp holds only the page being
	 * loaded and is written on the background thread before onPostExecute copies it over. start is
	 * the server offset of that page.
	 */
	private List listData = new ArrayList();
	private List listTmp = new ArrayList();
	private int start = 0,limit = 20;
	private String keyword = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity);
		alert = new HkDialogLoading(this);
		alert.show();
		listGroupInfoView = (ListView) findViewById(R.id.listViewNews);
		listViewFooter = LayoutInflater.from(this).inflate(R.layout.pull_refresh, null);
		listGroupInfoView.addFooterView(listViewFooter, null, false);    //设置列表底部视图   
		listViewFooter.setVisibility(View.GONE);    //隐藏底部布局 
		groupInfoAdapter = new GroupInfoListViewAdapter(this,listData);
		listGroupInfoView.setAdapter(groupInfoAdapter);
		listGroupInfoView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adv, View view, int position, long id) {

					TextView tv = (TextView) view.findViewById(R.id.textViewListItemId);
					String ids = (String) tv.getText();
					Intent intent = new Intent();
					intent.putExtra("id", ids);
					intent.setClass(GroupInfoActivity.this, GroupInfoDetailsActivity.class);
					startActivity(intent);
				
			}
		});
		listGroupInfoView.setOnScrollListener(this);
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute("");
	}
	
	class LoadDataAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * Set only for a JSONException; a ParseException is logged but keeps the items parsed
		 * before it.
		 */
		private boolean failed = false;
		@Override
		protected String doInBackground(String... arg0) {
			try {
				loadData(start,limit,keyword);
			} catch (JSONException e) {
				failed = true;
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			alert.dismiss();
			listViewFooter.setVisibility(View.GONE);
			// A failed later page steps start back so the next scroll to the end asks for the same
			// page again: if start 40 fails it returns to 20. A failed first page keeps start at
			// 0.
			if (failed && start >= limit) {
				start -= limit;
				listTmp.clear();
			}
			listData.addAll(listTmp);
			groupInfoAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Sends start, limit, the search key and os=android to getGroupInfo and turns each element
	 * into a GroupInfo, with reportDate parsed as yyyy-MM-dd. A request exception is only logged
	 * and leaves the reply empty; an empty reply is not "failure", so it reaches the JSONArray
	 * parser and throws a JSONException.
	 */
	public void loadData(int start,int limit,String keyword) throws JSONException, ParseException {      
		listTmp.clear();
		String groupInfoItemsReturn="";
		CommonFunction cf = new CommonFunction();
		Map<String,String> map = new HashMap<String, String>();
		map.put("start",Integer.valueOf(start).toString());
		map.put("limit",Integer.valueOf(limit).toString());
		map.put("key",keyword);
		map.put("os", "android");
		try {
			groupInfoItemsReturn = cf.sendRequest(LoginData.getServerName()+"/pad.do?method=getGroupInfo", map, LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ( !groupInfoItemsReturn.equals("failure") ){
			JSONArray jsonArray = new JSONArray(groupInfoItemsReturn);
			int jsonArrayLen = jsonArray.length();
			for (int i = 0; i < jsonArrayLen; i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String id = jsonObj.getString("id");
				String title = jsonObj.getString("title");
				String dateStr = (String)jsonObj.get("reportDate");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date reportDate = sdf.parse(dateStr);
		
				GroupInfo groupInfo = new GroupInfo();
				groupInfo.setId(id);
				groupInfo.setTitle(title);
				groupInfo.setReportDate(reportDate);
				listTmp.add(groupInfo);
			}
		}
	}  
	
	/**
	 * 创建菜单项
	 */
	@Override  
	public boolean onCreateOptionsMenu(Menu menu) {  
		getMenuInflater().inflate(R.menu.groupinfo_menu, menu);
		CommonFunction function = new CommonFunction();
		try {
			function.setMenuIconVisible(menu,true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);  
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	        	App.getInstance().popActivity();
	            this.finish();  
	            break;	  
	        case R.id.menu_groupInfo_refresh: 
	        	// Resets paging to the first page and clears the shown rows before reloading.
	        	start = 0;
				keyword = "";
				listData.clear();
				groupInfoAdapter.notifyDataSetChanged();
				alert.show();
				LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
				loadDataAsyncTask.execute("");
	        	break;
	        default:
	        	return super.onOptionsItemSelected(item);
        }
         
        return true;       
    }  
	/** 
	 * 返回键关闭当前页面
	 */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {   	
        	App.getInstance().popActivity();
        	this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totaItemCount) {  
	    // Remembers the position just past the last visible row, with the footer counted as a row.
	    this.visibleItemCount = visibleItemCount;  
        visibleLastIndex = firstVisibleItem + visibleItemCount;  
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {  
	    // The footer counts as a row, so with 20 items lastIndex is 21. If rows 12 to 19 plus the
	    // footer are visible (first 12, count 9), visibleLastIndex is also 21, and the page at
	    // start 20 loads once the list comes to rest.
	    int itemsLastIndex = groupInfoAdapter.getCount();    //数据集项数    
        int lastIndex = itemsLastIndex + 1;             //加上底部的loadMoreView项    
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex){    
        	start += limit;
			listViewFooter.setVisibility(View.VISIBLE);
			alert.show();
			LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
			loadDataAsyncTask.execute("");
        }  
     
        // The footer is shown as soon as the user starts dragging, before any load begins.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){  
            listViewFooter.setVisibility(View.VISIBLE);  
        }  
	}
	
}
