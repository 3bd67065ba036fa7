/*
 * Lists plane-layout records fetched page by page from the server, filtered by organisation,
 * project name, project manager and scheme type. A horizontal strip of organisation buttons, built
 * from the paired orgName and orgId string arrays, sets orgId and badges the chosen button. The
 * options menu either clears every filter or opens a query dialog. Each filter change clears
 * listData, resets start to 0 and calls loadData. loadData posts the current filter fields and
 * paging values with the session cookie, then appends the returned rows to listData. Tapping a row
 * opens the detail activity with that row's id and full map.
 */
package com.zt.pm2.PlaneLayoutMgr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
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

@SuppressLint("InflateParams")
public class PlaneLayoutMgrBaseActivity extends PullToRefreshListActivity {

	private HkDialogLoading alert;
	private RequestQueue mRequestQueue;
	private ListAdapter mAdapter;
	private String[] orgNameArray;
	private String[] orgIdArray;
	private HorizontalScrollView orgScrollView;
	/**
	 * Starts empty and is set back to empty by the refresh menu item; every request sends it as it
	 * is.
	 */
	private String orgId = "";
	/**
	 * Badge of the selected organisation button; it stays null until the first tap.
	 */
	BadgeView badgeNow;
	private AlertDialog.Builder dialogNewKeyword = null;
	private String projectName="";
	private String projectManager="";
	private String schemeType="";
	/**
	 * This array and schemeTypeValArray match by index: the spinner shows these names, and
	 * schemeType takes the value at the same position. Index 0 is blank in both.
	 */
	private String[] schemeTypeNameArray = {"","办公、生活区","施工区","办公、生活、施工区"};
	private String[] schemeTypeValArray = {"","1","2","3"};
	
	/**
	 * One badge per organisation button, in strip order, so a tap can hide all of them before
	 * showing its own.
	 */
	List<BadgeView> badgeList = new ArrayList<BadgeView>();
	/**
	 * Collects rows across pages. loadData only appends, so callers clear the list before starting
	 * a new search.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

	// CreateActivity
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_branchpredictionrisk_classifyquery_projectlist);

		listview = getListView(); // 取得ListView对象
		listview.setOnScrollListener(this);

		Resources res = getResources();
		// The two arrays match by index. orgIdArray must be at least as long as orgNameArray, or
		// initScrollerView throws when it reads an id.
		orgNameArray = res.getStringArray(R.array.orgName);
		orgIdArray = res.getStringArray(R.array.orgId);
		initScrollerView();

		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		mAdapter = new ListAdapter(listData, this);
		setListAdapter(mAdapter);

		loadData();

		setOnPullToRefreshListener(new OnPullToRefreshListener() {
			@Override
			public void onRefresh(int start, int limit) {
				// The start and limit arguments are not passed on here; getParams reads getStart()
				// and getLimit() itself when the request is sent.
				loadData();
			}
		});

	}
	
	/**
	 * Inflates one button per organisation into orgView. Each button's tag holds its orgId and its
	 * badge, so the shared click handler can tell which button was tapped.
	 */
	void initScrollerView() {
		orgScrollView = (HorizontalScrollView) findViewById(R.id.orgScrollView);
		for (int i = 0; i < orgNameArray.length; i++) {
			LinearLayout ly = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pm2_branchpredictionrisk_org_item, null);
			TextView tv = (TextView) ly.findViewById(R.id.orgName);
			tv.setText(orgNameArray[i]);
			ly.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> tagMsp = (Map<String, Object>)v.getTag();
					orgId = (String) tagMsp.get("orgId");
					// Choosing an organisation drops the text and scheme filters, so only the
					// organisation filter applies.
					projectName="";
					projectManager="";
					schemeType="";
					Iterator ite2 = badgeList.iterator();
					while(ite2.hasNext()){
						BadgeView Badge = (BadgeView)ite2.next();
						Badge.hide();
					}
					badgeNow = (BadgeView) tagMsp.get("badge");
					badgeNow.show();
					
					// Clearing the rows and resetting start to 0 before loading makes the first
					// page replace the old rows instead of being appended after them.
					listData.clear();
					mAdapter.notifyDataSetChanged();
					setStart(0);
					loadData();
				}
			});
			LinearLayout tempLl = (LinearLayout) orgScrollView.findViewById(R.id.orgView);
			tempLl.addView(ly);
										
			BadgeView badge = new BadgeView(this, ly);
			badge.setBadgePosition(2); 
			badge.setText("Yes"); 
			badge.setTextColor(Color.WHITE);
			badge.setBadgeBackgroundColor(Color.RED);
			badge.setTextSize(8);
			badgeList.add(badge);									
										
			// Tag read back by the click listener above.
			Map<String, Object> tagMsp = new HashMap<String, Object>();
			tagMsp.put("orgId", orgIdArray[i]);
			tagMsp.put("badge", badge);
										
			ly.setTag(tagMsp);
		}
	}
	
	// CreateMenu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// MenuInflater解析器
		MenuInflater menuInflater = getMenuInflater();
		// 添加菜单项到menu中
		menuInflater.inflate(R.menu.template_menu, menu);
		CommonFunction f = new CommonFunction();
		try {
			f.setMenuIconVisible(menu, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		// Clears every filter, including the organisation, hides the current badge and reloads
		// from the first page.
		case R.id.menu_news_refresh:
			// badgeNow is null until an organisation has been tapped.
			if (null != badgeNow){
				badgeNow.hide();		
			}
			listData.clear();
			mAdapter.notifyDataSetChanged();
			orgId = "";
			projectName="";
			projectManager="";
			schemeType="";
			setStart(0);
			loadData();
			break;
			
		case R.id.menu_news_query:
			// Text and scheme filters are reset as soon as the dialog opens, while orgId is kept,
			// so a query combines with the selected organisation. Cancel restores them without
			// reloading.
			final String prevProjectName = projectName;
			final String prevProjectManager = projectManager;
			final String prevSchemeType = schemeType;
			projectName="";
			projectManager="";
			schemeType="";
			/** 新建一个新的输入框 */
			dialogNewKeyword = new AlertDialog.Builder(this);
			dialogNewKeyword.setTitle("按条件查询");
			
			final View keywordDialogView = LayoutInflater.from(this).inflate(R.layout.pm2_planelayoutmgr_query_dialog, null);
			dialogNewKeyword.setView(keywordDialogView);
						
			Spinner schemeTypeSpinner = (Spinner) keywordDialogView.findViewById(R.id.schemeTypeSpinner);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(PlaneLayoutMgrBaseActivity.this,	android.R.layout.simple_spinner_dropdown_item, schemeTypeNameArray);
			schemeTypeSpinner.setAdapter(adapter);
			// Each selection writes straight into the schemeType field, which is why both cancel
			// paths restore it.
			schemeTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
			
			// Reads both text boxes, keeps orgId and the spinner's schemeType, then reloads from
			// start 0.
			dialogNewKeyword.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							EditText eText = (EditText) keywordDialogView.findViewById(R.id.editTextTDialog);
							projectName = eText.getText().toString();
							
							EditText editTextManger = (EditText) keywordDialogView.findViewById(R.id.editTextManger);
							projectManager = editTextManger.getText().toString();
							
							listData.clear();
							mAdapter.notifyDataSetChanged();
							setStart(0);
							loadData();

							dialog.dismiss();
							dialogNewKeyword = null;
						}
					});
			dialogNewKeyword.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(
						DialogInterface dialog,
						int which) {
					projectName = prevProjectName;
					projectManager = prevProjectManager;
					schemeType = prevSchemeType;
					dialog.dismiss();
					dialogNewKeyword = null;
				}
			});
			// Back or a touch outside cancels the dialog without 取消, and restores them too.
			dialogNewKeyword.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					projectName = prevProjectName;
					projectManager = prevProjectManager;
					schemeType = prevSchemeType;
					dialogNewKeyword = null;
				}
			});
			dialogNewKeyword.create().show();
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
		mRequestQueue.cancelAll(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mRequestQueue.stop();
	}

	/**
	 * Shows the loading dialog and then posts the request. On success, Util.jsonToList parses the
	 * response and the rows are appended; on error, a toast is shown. Both paths dismiss the
	 * dialog.
	 */
	void loadData() {
		alert.show();

		BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getPlaneLayoutMgr",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<Map<String, Object>> jsonArr = Util.jsonToList(response);
						// Rows are appended, not replaced; a new query depends on its caller
						// having cleared listData first.
						listData.addAll(jsonArr);
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast toast = Toast.makeText(
								getApplicationContext(),
								"获取数据失败", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// Sends the stored login session id as the JSESSIONID cookie.
				headers.put("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId());
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Volley calls getParams when it sends the request, so these are the field values
				// at that moment.
				params.put("start", String.valueOf(getStart()));
				params.put("limit", String.valueOf(getLimit()));
				params.put("orgId", orgId);
				params.put("projectName", projectName);
				params.put("projectManager", projectManager);
				params.put("schemeType", schemeType);
				return params;
			}

		};

		mRequestQueue.add(stringRequest);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Map<String, Object> item = listData.get(position);

		Intent intent = new Intent(PlaneLayoutMgrBaseActivity.this, PlaneLayoutMgrDetailActivity.class);
		intent.putExtra("id", "" + item.get("id")); // 将数据放入Intent中传递
		// The whole row map is wrapped in a SerializableMap under "recordMap", so the detail
		// screen can show it without fetching it again.
		SerializableMap myMap = new SerializableMap();   
	    myMap.setMap(item);
	    Bundle bundle = new Bundle();
	    bundle.putSerializable("recordMap", myMap);
	    intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Reuses row views through a ViewHolder kept in the view's tag.
	 */
	class ListAdapter extends BaseAdapter {
		private Context mContext;
		private List data;

		public ListAdapter(List _data, Context context) {
			data = _data;
			mContext = context;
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

		// LoadDataList
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			Map<String, Object> item = (Map<String, Object>) data.get(position);

			if (convertView == null) {
				// Item为ListItem的视图.
				convertView = View.inflate(mContext, R.layout.pm2_branchpredictionrisk_classifyquery_projectlist_item, null);
				viewHolder = new ViewHolder();
				viewHolder.textViewMainListItem = (TextView) convertView.findViewById(R.id.textViewMainListItem);
				viewHolder.textViewNoteItem = (TextView) convertView.findViewById(R.id.textViewNoteItem);
				convertView.setTag(viewHolder);
			} else{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Numbered from 1: position 0 shows as "1、" followed by the project name.
			String title = (position + 1) + "、" + item.get("projectName");

			viewHolder.textViewMainListItem.setText(title);
			
			// Labels are bold HTML tags rendered by Html.fromHtml; the record values are inserted
			// into the HTML as they are.
			String remarkText = " 　<B>单位</B>:"+item.get("orgName")+
					" 　　<B>项目经理</B>:"+item.get("projectManager")+
					" 　　<B>计划交底日期</B>:"+item.get("planeLayoutPlanDate")+"<br>";
			viewHolder.textViewNoteItem.setText(Html.fromHtml(remarkText));
			return convertView;
		}
	}

	// ListItem views holder for better performance
	class ViewHolder {
		ImageView imgDetailItem;
		TextView textViewMainListItem;
		TextView textViewNoteItem;
	}
	
	private class OnItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			String code = parent.getItemAtPosition(position).toString();
			// The blank entry at index 0 clears schemeType, so no type is sent.
			if (!"".equals(code) && code != null) {
				// position indexes the matching value array: for example, position 2 (施工区) gives
				// "2".
				schemeType = schemeTypeValArray[position];
			} else {
				schemeType = "";
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

}
