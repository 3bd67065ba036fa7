/*
 * Shows a paged list of projects that the server returns for a POST request. The list can be
 * filtered by organization, project name, project manager and status level. A horizontal strip of
 * organization tabs, the menu's refresh and query actions, and pull-to-refresh all set or reset
 * the shared filter fields and then call loadData. loadData appends each response page to
 * listData, which backs the adapter. Status-level choices are fetched once during init and fill
 * the query dialog's spinner. Tapping a row opens the detail activity with that row's map.
 */
package com.zt.pm2.PMBasicProjectInfo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class PMBasicProjectInfoActivity extends PullToRefreshListActivity {
	private HkDialogLoading alert;
	/**
	 * Badge of the organization tab that is currently selected. It stays null until a tab is
	 * tapped, which is why refresh checks it before hiding it.
	 */
	BadgeView badgeNow;
	private RequestQueue mRequestQueue;
	private ListAdapter mAdapter;
	private String[] orgNameArray;
	private String[] orgIdArray;
	private HorizontalScrollView orgScrollView;
	/**
	 * Parallel arrays: index 0 is an empty entry and index i+1 holds the i-th server record, so a
	 * spinner position maps straight to a value. Both stay null if the status request fails.
	 */
	private String[] statusLevelValArray  = null;
	private String[] statusLevelNameArray  = null;
	/**
	 * The filter fields are read on every list request, and empty strings are sent as they are.
	 */
	private String orgId = "";

	private AlertDialog.Builder dialogNewKeyword = null;
	private String projectName = "";
	private String projectManager = "";
	private String statusLevel = "";


	List<BadgeView> badgeList = new ArrayList<BadgeView>();
	private List<Map<String,Object>> listData = new ArrayList<Map<String,Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_branchpredictionrisk_classifyquery_projectlist);
		init();
	}
	
	/**
	 * Order matters here. The org arrays must be loaded before initScrollerView indexes them, and
	 * alert and mAdapter must exist before loadData, because its callbacks use both.
	 */
	void init() {
		listview = this.getListView();
		listview.setOnScrollListener(this);
		//机构数据
		Resources res = getResources();
		orgNameArray = res.getStringArray(R.array.orgName);
		orgIdArray = res.getStringArray(R.array.orgId);
		//横向tab
		initScrollerView();
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		mAdapter = new ListAdapter(listData,this);
		this.setListAdapter(mAdapter);
		loadData();
		
		this.setOnPullToRefreshListener(new OnPullToRefreshListener() {

			@Override
			public void onRefresh(int start,int limit) {
				loadData();
			}

		});
		// Until this fills statusLevelNameArray, the query dialog's spinner falls back to a single
		// empty entry.
		loadStatusLevelData();
	}
	
	/**
	 * Each tab's tag is a map holding its orgId and its badge, so the shared click logic needs no
	 * index. orgIdArray must be at least as long as orgNameArray.
	 */
	void initScrollerView(){
		orgScrollView = (HorizontalScrollView)findViewById(R.id.orgScrollView);
		for (int i = 0; i <orgNameArray.length; i++) {
			LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pm2_branchpredictionrisk_org_item,null);
			TextView text=(TextView)view.findViewById(R.id.orgName);
			text.setText(orgNameArray[i]);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking a tab clears the name, manager and status filters, shows only this
					// tab's badge and restarts from start 0 with an empty list.
					Map item= (Map)v.getTag();
					orgId=(String)item.get("orgId");
					projectName = "";
					projectManager = "";
					statusLevel = "";
					Iterator<BadgeView> ite = badgeList.iterator();
					while(ite.hasNext()){  
						ite.next().hide();
				    }  
					badgeNow = (BadgeView) item.get("badge");
					badgeNow.show();
					// The old rows are cleared first because loadData only appends, so rows from
					// the previous organization would otherwise stay above the new page.
					listData.clear();
					mAdapter.notifyDataSetChanged();
					setStart(0);
					loadData();			
				}
			});
			LinearLayout linearLayout = (LinearLayout) orgScrollView.findViewById(R.id.orgView);
			linearLayout.addView(view);
			BadgeView badge = new BadgeView(this,view);
			badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			badge.setText("Yes");
			badge.setTextColor(Color.WHITE);
			badge.setBadgeBackgroundColor(Color.RED);
			badge.setTextSize(8);
			// badgeList holds every tab badge so a new selection can hide all of them before
			// showing one.
			badgeList.add(badge);
			Map<String,Object> item = new HashMap<String,Object>();
			item.put("orgId", orgIdArray[i]);
			item.put("badge", badge);
			
			view.setTag(item);
		}
	}	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.template_menu, menu);
		CommonFunction function =new CommonFunction();
		try {
			function.setMenuIconVisible(menu, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		// Refresh also clears the organization filter, so it reloads all projects from the first
		// page.
		case R.id.menu_news_refresh:
			if(badgeNow!=null){
				badgeNow.hide();
			}
			listData.clear();
			mAdapter.notifyDataSetChanged();
			orgId="";
			projectName = "";
			projectManager = "";
			statusLevel = "";
			setStart(0);
			loadData();
			break;
		case R.id.menu_news_query:
			// Filters are reset when the dialog opens. Cancelling therefore leaves them empty
			// without reloading the list.
			projectName = "";
			projectManager = "";
			statusLevel = "";
			dialogNewKeyword = new AlertDialog.Builder(this);
			dialogNewKeyword.setTitle("按条件查询");
			final View keywordDialogView = LayoutInflater.from(this).inflate(
					R.layout.pm2_pmbasicprojectinfo_query_dialog, null);
			dialogNewKeyword.setView(keywordDialogView);

			Spinner statusLevelSpinner = (Spinner)keywordDialogView.findViewById(R.id.statusLevelSpinner);
			statusLevelSpinner.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item,
					statusLevelNameArray != null ? statusLevelNameArray : new String[]{""}));
			// The listener writes statusLevel as soon as an item is picked, before OK is pressed.
			statusLevelSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
			dialogNewKeyword.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							EditText eText = (EditText)keywordDialogView.findViewById(R.id.editTextTDialog);
							// Only the name and manager are read here, because the spinner
							// listener has already set statusLevel.
							projectName = eText.getText().toString();
							EditText editTextManger = (EditText)keywordDialogView.findViewById(R.id.editTextManger);
							projectManager = editTextManger.getText().toString();

							listData.clear();
							mAdapter.notifyDataSetChanged();
							setStart(0);
							loadData();
							dialog.dismiss();
							dialogNewKeyword = null;
						}
					});
			dialogNewKeyword.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							dialogNewKeyword = null;
						}
					});
			dialogNewKeyword.create().show();	
			break;
			
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Volley's cancelAll with this activity as tag drops queued requests tagged with it, so no
		// callback runs after the screen stops.
		mRequestQueue.cancelAll(this);
	}

	void loadData(){
		// The loading dialog is dismissed in both the success and the error callback.
		alert.show();
		BaseStringRequest request = new BaseStringRequest(
				Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getPM2ProjectList",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Each page is appended. Any caller that wants a fresh list must clear
						// listData and call setStart(0) first, as the tab, refresh and query
						// handlers do.
						List<Map<String,Object>> list = Util.jsonToList(response);
						listData.addAll(list);
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(),
								"获取数据失败", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// The login session travels as a JSESSIONID cookie.
				map.put("Cookie", "JSESSIONID="+LoginData.getLoginSessionId());
				return map;
			} 
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Volley builds these parameters when the request is sent, so the filter values at
				// send time are used.
				map.put("start", String.valueOf(getStart()));
				map.put("limit", String.valueOf(getLimit()));
				map.put("orgId", orgId);
				map.put("projectName", projectName);
				map.put("projectManager", projectManager);
				map.put("statusLevel", statusLevel);
				return map;
			}
		};
		mRequestQueue.add(request);
	}

	void loadStatusLevelData(){
		CommonFunction cf=new CommonFunction();
		Map<String,String> map = new HashMap<String, String>();
		try {
			String statusLevelReturn = cf.sendRequest(LoginData.getServerName()+
					"/padPm.do?method=getProjectStatusLevel",map,LoginData.getLoginSessionId());
			// The literal "failure" reply leaves both arrays as they were, null on first load.
			if(statusLevelReturn.equals("failure")){
				return;
			}else{
				try {
					JSONArray jsonArray = new JSONArray(statusLevelReturn);
					List<String> valList = new ArrayList<String>();
					List<String> namelist = new ArrayList<String>();
					// The leading empty entry gives the spinner a blank first choice and keeps the
					// value and name arrays aligned with spinner positions. For example, two
					// records give arrays of length 3, and position 2 maps to the second record's
					// value.
					valList.add("");
					namelist.add("");
					for (int i = 0; i <jsonArray.length(); i++) {
						JSONObject jsonObj = (JSONObject)jsonArray.get(i);
						// Appending "" turns a numeric JSON value into a string.
						valList.add(jsonObj.get("statusLevelVal")+"");
						namelist.add(jsonObj.getString("statusLevel"));
					}
					statusLevelValArray = valList.toArray(new String[valList.size()]);
					statusLevelNameArray = namelist.toArray(new String[namelist.size()]);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			// Any other failure, including a JSON parse error, is only logged, and the spinner
			// keeps its fallback.
			e.printStackTrace();
		}
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position indexes listData directly. The row goes to the detail screen both as an id
		// extra and as the whole serialized map.
		Map<String,Object> item = listData.get(position);
		Intent intent = new Intent(this, ProjecInfotDetailActivity.class);
		intent.putExtra("id", ""+item.get("id"));
		SerializableMap theMap = new SerializableMap();
		theMap.setMap(item);
		Bundle bundle = new Bundle();
		bundle.putSerializable("recordMap", theMap);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	class ViewHolder {
		TextView	textViewMainListItem;
		TextView	textViewNoteItem;
	}
	
	class ListAdapter extends BaseAdapter {
		private List<Map<String,Object>> data;
		private Context mContext;
		
		public ListAdapter(List<Map<String,Object>> data, Context mContext) {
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
			// The item id is simply the position.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String,Object> item = data.get(position);
			ViewHolder viewHolder;
			if(convertView==null){
				convertView = View.inflate(mContext, R.layout.pm2_branchpredictionrisk_classifyquery_projectlist_item, null);
				viewHolder = new ViewHolder();
				viewHolder.textViewMainListItem = (TextView) convertView.findViewById(R.id.textViewMainListItem);
				viewHolder.textViewMainListItem.setSingleLine(true);
				viewHolder.textViewMainListItem.setEllipsize(TextUtils.TruncateAt.END);
				viewHolder.textViewNoteItem = (TextView) convertView.findViewById(R.id.textViewNoteItem);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			// Rows are numbered from 1, so the first shows "1、" followed by its project name.
			viewHolder.textViewMainListItem.setText((position+1)+"、"+item.get("projectName"));
			// Bold labels are rendered through Html.fromHtml. A missing field is concatenated as
			// the text "null".
			String str = " "+"　"
				+"<B>组织</B>:"+item.get("orgName") + " "+"　　"
				+"<B>项目经理</B>:"+item.get("projectManager")+"<br>"
				;
			viewHolder.textViewNoteItem.setText(Html.fromHtml(str));
			return convertView;
		}
	}
	
	private class OnItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			String name = parent.getItemAtPosition(position)
					.toString();
			// A blank entry, such as position 0, leaves statusLevel unchanged, which is the empty
			// value the dialog reset it to.
			if ("".equals(name) || name == null) {

			} else {
				statusLevel = statusLevelValArray[position];
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
