/*
 * Shows a paged list of project benchmarking summaries that can be filtered by organisation, and
 * opens a detail screen when a row is tapped. init builds the adapter over mList, registers
 * pull-to-refresh and starts the first load. loadData posts the paging values and orgId, then
 * appends the parsed rows to mList. Picking an organisation in the popup resets paging, empties
 * the list and loads again. A tapped row's map is wrapped for the intent and sent to
 * DetailActivity.
 */
package com.zt.pm2.benchmarking;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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
import com.zt.data.SerializableMap;
import com.zt.pm2.NormalProjectAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 标杆验评
 */
public class ProjectActivity extends PullToRefreshListActivity {

	private HkDialogLoading alert;
	private List mList=new ArrayList();
	
	private NormalProjectAdapter mAdapter;
	private OrgPopView bottomPopView;
	
	/**
	 * Starts empty and is sent unchanged until an organisation is picked.
	 */
	private String orgId="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_project);
		// The activity itself serves as the scroll listener, which it inherits from
		// PullToRefreshListActivity.
		getListView().setOnScrollListener(this);
		init();
	}
	private void init() {
		setTitle("标杆验评");
		alert=new HkDialogLoading(this);
		bottomPopView=new OrgPopView(this);
		mAdapter=new NormalProjectAdapter(this, mList);
		setListAdapter(mAdapter);
		setOnPullToRefreshListener(new OnPullToRefreshListener() {
			
			@Override
			public void onRefresh(int start, int limit) {
				// The start and limit arguments go unused here. loadData reads getStart() and
				// getLimit() instead.
				loadData();
			}
		});
		loadData();
		
		bottomPopView.setItemsOnClick(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map item=(Map)((Adapter)parent.getAdapter()).getItem(position);
				// Concatenation turns a missing orgId into the text "null".
				orgId=""+item.get("orgId");
				// Paging is reset and the list cleared before loading, because loadData only
				// appends.
				setStart(0);
				mList.clear();
				mAdapter.notifyDataSetChanged();
				loadData();
				bottomPopView.dismiss();
				
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.org_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_org:
			bottomPopView.showAtLocation(getListView(), Gravity.CENTER, 0, 0);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	void loadData(){
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getBenchMarkingSum", new Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Rows are appended, so successive pages accumulate in mList.
				mList.addAll(Util.jsonToList(response));
				mAdapter.notifyDataSetChanged();
				alert.dismiss();
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the list keeps what it had and a toast tells the user.
				alert.dismiss();
				Toast.makeText(ProjectActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// The paging values come from the base activity's state.
				map.put("limit", getLimit()+"");
				map.put("start", getStart()+"");
				map.put("orgId", orgId);
				return map;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Map map=(Map)mList.get(position);
		Intent intent=new Intent(this, DetailActivity.class);
		// The row's Map is wrapped because a Bundle needs a Serializable, and the Map interface is
		// not one.
		SerializableMap myMap=new SerializableMap();  
        myMap.setMap(map);//将map数据添加到封装的myMap中  
        
		Bundle bundle=new Bundle();
		bundle.putSerializable("map", myMap);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
