/*
 * Paged, searchable list of absence records. loadData posts the current start, limit and search
 * key and appends the returned rows to listData, which backs a SimpleAdapter showing title and
 * reportDate; the pull-to-refresh base class triggers further loads through the registered
 * listener. Search and clear reset paging and the list before reloading, tapping a row opens the
 * detail screen with that row's id, and the new menu opens the add form, whose RESULT_OK triggers
 * the same reset.
 */
package com.zt.leaderdynamic;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.OnPullToRefreshListener;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderDynamicList extends PullToRefreshListActivity {
	private EditText et_search;
	/**
	 * Starts empty and changes only through the search and clear buttons; it is sent on every page
	 * request.
	 */
	private String key = "";
	private RequestQueue mRequestQueue;
	private  HkDialogLoading alert;
	private SimpleAdapter adapter;
	/**
	 * The adapter holds this same list, so it must be changed in place and followed by
	 * notifyDataSetChanged, never replaced.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leaderdynamic);
		init();
	}
	
	void init(){
		alert = new HkDialogLoading(LeaderDynamicList.this);
		et_search = (EditText)findViewById(R.id.et_search);
		mRequestQueue = Volley.newRequestQueue(this);
		adapter = new SimpleAdapter(LeaderDynamicList.this, listData, R.layout.item_leaderdynamic, 
				new String[] { "title", "reportDate" }, new int[] { R.id.title, R.id.subTitle });
		setListAdapter(adapter);
		listview = getListView();
		// The activity itself is the scroll listener, so scroll events reach the pull-to-refresh
		// base class.
		listview.setOnScrollListener(this);
		setOnPullToRefreshListener(new OnPullToRefreshListener(){
			@Override
			public void onRefresh(int start, int limit) {
				// start and limit are not passed on; loadData reads them again through getStart
				// and getLimit.
				loadData();
			}
		});
		loadData();
	}
	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_search:
			// Copies the text now; later edits in the box do not change the filter until search is
			// pressed again.
			key = et_search.getText() + "";
			refresh();
			break;
		case R.id.tv_clear:
			et_search.setText("");
			key = "";
			refresh();
			break;
		default:
			break;
		}
	}
	
	private void refresh(){
		// Order matters: paging goes back to 0 and old rows are cleared before loading, or the
		// first page of the new query would be appended after stale rows.
		setStart(0);
		listData.clear();
		adapter.notifyDataSetChanged();
		loadData();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {	
		// Reads the row's id field and passes it as the extra the detail screen reads.
		String _id = listData.get(position).get("id").toString();
		Intent intent = new Intent(this, ContentActivity.class);
		intent.putExtra("id", _id);
		startActivityForResult(intent, 1);
	}

	void loadData() {
		alert.show();
		BaseStringRequest mTagRequest = new BaseStringRequest(
				Request.Method.POST, LoginData.getServerName()+"/pad.do?method=getRegionInfoOutInfoListForGroupleader",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<Map<String, Object>> result = Util.jsonToList(response);
						// Rows are appended, so successive pages accumulate; only refresh clears
						// them.
						listData.addAll(result);
						adapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast.makeText(LeaderDynamicList.this, "加载失败", Toast.LENGTH_SHORT).show();
					}
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Sent as strings, e.g. a start of 20 becomes "20".
				map.put("start", getStart()+"");
				map.put("limit", getLimit()+"");
				map.put("key", key);
				return map;
			}
		};
		mRequestQueue.add(mTagRequest);
	}
	/**
	 * 停止volley
	 */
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater()
				.inflate(R.menu.new_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_new:
			Intent intent = new Intent(LeaderDynamicList.this,
					AddLeaderDynamicActivity.class);
			startActivityForResult(intent, 1);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is used for both the detail screen and the add form, but only the add
		// form sets RESULT_OK, so only a successful save reloads the list.
		if(requestCode == 1&&resultCode == RESULT_OK){
			refresh();
		}
	}
}
