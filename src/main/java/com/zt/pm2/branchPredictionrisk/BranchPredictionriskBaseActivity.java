/*
 * Shows a paged list of risk-prediction acceptance records that can be filtered by organisation,
 * project name, manager, branch type and recheck result. A horizontal strip is built from the
 * orgName/orgId resource arrays, with one badge per entry that marks the selected organisation.
 * Each filter change (org tap, refresh menu, query dialog) clears listData, resets start to 0 and
 * calls loadData. loadData posts the filter fields plus start/limit through Volley and appends the
 * parsed rows to listData, which the adapter shows. Requests are tagged with the activity so
 * onStop can cancel them, and the loading flag lets onRestart send a dropped request again.
 */
package com.zt.pm2.branchPredictionrisk;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 预判风险分项质量验收记录
 *
 */
@SuppressLint("InflateParams")
public class BranchPredictionriskBaseActivity extends PullToRefreshListActivity {
	/**
	 * Shown at the start of every loadData and dismissed by either response listener.
	 */
	private HkDialogLoading alert;
	/**
	 * Every request is tagged with this activity, and onStop uses that tag to cancel them.
	 */
	private RequestQueue mRequestQueue;
	private ListAdapter mAdapter;
	/**
	 * Empty until an organisation is tapped, and empty again after the refresh menu.
	 */
	private String orgId = "";// 组织id
	/**
	 * Parallel to orgIdArray by index; initScrollerView reads orgIdArray[j] for each name, so the
	 * id array must be at least as long.
	 */
	private String[] orgNameArray;
	private String[] orgIdArray;
	private HorizontalScrollView orgScrollView;
	BadgeView badgeNow;
	private AlertDialog.Builder dialogNewKeyword = null;
	//查询用的
	private String projectName = "";//项目名称
	private String projectManager = "";//项目经理
	private String selfCheck = "";//自检
	private String result = "";//复验结果
	private boolean loading = false;// 列表请求进行中
	
	/**
	 * Indexed by spinner position, for example position 1 shows 地基与基础 and sends "basis"; these
	 * values also match the branchTypeCheck values that getView tests.
	 */
	private String[] selfCheckNameArray = new String[] { "", "地基与基础", "主体结构" };
	private String[] selfCheckValArray = new String[] { "", "basis", "main" };
	
	/**
	 * Indexed the same way, for example position 2 shows 整改通过 and sends "repeatedlypass".
	 */
	private String[] resultNameArray = new String[] { "", "一次通过", "整改通过" };
	private String[] resultValArray = new String[] { "", "oncepass", "repeatedlypass" };


	/**
	 * Created once per inflated row and stored as the view tag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		TextView textViewMainListItem;// 主Title
		TextView textViewNoteItem;// 备注
	}

	/**
	 * One badge per organisation item, in the same order as the strip; an org tap hides every
	 * badge here before showing its own.
	 */
	List<BadgeView> badgeList = new ArrayList<BadgeView>();

	/**
	 * The adapter holds this same list, so after each clear or addAll a notifyDataSetChanged
	 * refreshes the rows.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_branchpredictionrisk_classifyquery_projectlist);

		listview = getListView();
		listview.setOnScrollListener(this);
		// 组织名数据
		Resources res = getResources();
		orgNameArray = res.getStringArray(R.array.orgName);
		orgIdArray = res.getStringArray(R.array.orgId);

		initScrollerView();
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);

		// The adapter gets listData itself, not a copy, which is why the list is changed in place
		// and never reassigned.
		mAdapter = new ListAdapter(listData, this);
		setListAdapter(mAdapter);
		loadData();
		// The start and limit arguments are ignored; loadData reads getStart() and getLimit()
		// itself and appends the new page to listData.
		setOnPullToRefreshListener(new OnPullToRefreshListener() {
			public void onRefresh(int start, int limit) {
				loadData();
			}
		});

	}

	/** 生成动态滚动条 */
	void initScrollerView() {
		orgScrollView = (HorizontalScrollView) findViewById(R.id.orgScrollView);
		// For each organisation: inflate an item, attach the click handler, add it to orgView,
		// attach a badge, then tag the item with its id and badge.
		for (int j = 0; j < orgNameArray.length; j++) {
			LayoutInflater inflater = LayoutInflater.from(this);
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.pm2_branchpredictionrisk_org_item, null);
			TextView orgName = (TextView) layout.findViewById(R.id.orgName);

			orgName.setText(orgNameArray[j]);
			layout.setOnClickListener(new View.OnClickListener() {
				// Picking an organisation keeps only orgId as a filter, clears the text and
				// spinner filters, moves the badge to this item and reloads from the first page.
				public void onClick(View v) {
					@SuppressWarnings("unchecked")
					Map<String, Object> orgMap = (Map<String, Object>) v
							.getTag();
					orgId = (String) orgMap.get("orgId");//组织id
					projectName = "";
					projectManager = "";
					selfCheck = "";
					result = "";
					Iterator<BadgeView> ite = badgeList.iterator();
					while (ite.hasNext()) {
						ite.next().hide();
					}
					badgeNow = (BadgeView) orgMap.get("badge");
					badgeNow.show();

					listData.clear();
					mAdapter.notifyDataSetChanged();
					setStart(0);
					loadData();
				}
			});
			LinearLayout orgLayout = (LinearLayout) orgScrollView
					.findViewById(R.id.orgView);
			orgLayout.addView(layout);
			// 动态生成BadgeView
			BadgeView badge = new BadgeView(this, layout);
			badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			badge.setText("Yes");
			badge.setTextColor(Color.WHITE);
			badge.setBadgeBackgroundColor(Color.RED);
			badge.setTextSize(8);
			badgeList.add(badge);
			// The tag carries the orgId and badge so the shared click handler can find both from
			// the clicked view alone.
			Map<String, Object> orgMap = new HashMap<String, Object>();
			orgMap.put("orgId", orgIdArray[j]);
			orgMap.put("badge", badge);
			layout.setTag(orgMap);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.template_menu, menu);
		CommonFunction cf = new CommonFunction();

		try {
			cf.setMenuIconVisible(menu, true);// 显示菜单图标
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtn = true;
		switch (item.getItemId()) {
		case R.id.menu_news_refresh:
			// Refresh also clears orgId, unlike an org tap, so every filter is dropped; the badge
			// check covers the case where no organisation was ever tapped.
			if (badgeNow != null) {
				badgeNow.hide();
			}
			listData.clear();
			mAdapter.notifyDataSetChanged();
			orgId = "";
			projectName = "";
			projectManager = "";
			selfCheck = "";
			result = "";
			setStart(0);
			loadData();
			break;
		case R.id.menu_news_query:
			// The filters are reset before the dialog opens. A spinner left on its blank entry
			// therefore keeps its filter empty. Cancel restores them without reloading.
			final String prevProjectName = projectName;
			final String prevProjectManager = projectManager;
			final String prevSelfCheck = selfCheck;
			final String prevResult = result;
			projectName = "";
			projectManager = "";
			selfCheck = "";
			result = "";
			dialogNewKeyword = new AlertDialog.Builder(this);
			dialogNewKeyword.setTitle("按条件查询");
			LayoutInflater inflater = LayoutInflater.from(this);
			final View keywordDialogView = inflater.inflate(
					R.layout.pm2_branchpredictionrisk_query_dialog, null);
			dialogNewKeyword.setView(keywordDialogView);
			Spinner spSelfCheck = (Spinner) keywordDialogView.findViewById(R.id.selfCheckSpinner);    
			spSelfCheck.setAdapter(new ArrayAdapter<String>(this, 
		    android.R.layout.simple_spinner_dropdown_item, selfCheckNameArray));
			// The spinner listeners write selfCheck and result directly while the dialog is open;
			// the text fields are read only when 确定 is pressed.
			spSelfCheck.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
			Spinner spResult = (Spinner) keywordDialogView.findViewById(R.id.resultSpinner);    
			spResult.setAdapter(new ArrayAdapter<String>(this, 
		    android.R.layout.simple_spinner_dropdown_item, resultNameArray));
			   
			spResult.setOnItemSelectedListener(new OnItemSelectedListenerImplResult());   
			 
			// Confirming keeps the spinner values, reads both text fields and reloads from the
			// first page with the new filters.
			dialogNewKeyword.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							EditText eText = (EditText) keywordDialogView
									.findViewById(R.id.editTextTDialog);
							projectName = eText.getText().toString();
							EditText editTextManger = (EditText) keywordDialogView
									.findViewById(R.id.editTextManger);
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
						public void onClick(DialogInterface dialog, int which) {
							projectName = prevProjectName;
							projectManager = prevProjectManager;
							selfCheck = prevSelfCheck;
							result = prevResult;
							dialog.dismiss();
							dialogNewKeyword = null;
						}
					});
			// Back or a touch outside cancels the dialog without 取消, and restores them too.
			dialogNewKeyword.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					projectName = prevProjectName;
					projectManager = prevProjectManager;
					selfCheck = prevSelfCheck;
					result = prevResult;
					dialogNewKeyword = null;
				}
			});
			dialogNewKeyword.create().show();
			break;
		default:
			rtn = super.onOptionsItemSelected(item);
			break;
		}
		return rtn;
	}

	public void onStop() {
		super.onStop();
		// Cancels only requests tagged with this activity in loadData. Volley calls neither
		// listener for a cancelled request, so loading stays true for onRestart.
		mRequestQueue.cancelAll(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A list request dropped at stop is sent again.
		if (loading) {
			loadData();
		}
	}

	void loadData() {

		// The loading dialog is dismissed in both the success and error listeners; a request
		// cancelled in onStop is sent again in onRestart.
		alert.show();
		// Cleared in both listeners, so it stays true only while a request is pending or after it
		// was cancelled.
		loading = true;
		BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getBranchPredictionriskList",
				new Response.Listener<String>() {

					public void onResponse(String response) {
						// Parsed rows are appended, not swapped in, so each pull adds the next
						// page under the current one.
						List<Map<String, Object>> listData0 = Util
								.jsonToList(response);
						listData.addAll(listData0);
						mAdapter.notifyDataSetChanged();
						loading = false;
						alert.dismiss();
					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						loading = false;
						alert.dismiss();
						Toast toast = Toast
								.makeText(getApplicationContext(),
										"获取数据失败", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// 加入自定义Cookie
				headers.put("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId());
				return headers;
			}

			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> paramsMap = new HashMap<String, String>();
				// start and limit come from the paging state of PullToRefreshListActivity; every
				// filter change calls setStart(0) first, so the reload asks for the first page.
				paramsMap.put("start", getStart() + "");
				paramsMap.put("limit", getLimit() + "");
				paramsMap.put("orgId", orgId);
				paramsMap.put("projectName", projectName);
				paramsMap.put("projectManager", projectManager);
				paramsMap.put("selfCheck", selfCheck);
				paramsMap.put("result", result);
				return paramsMap;

			}
		};
		stringRequest.setTag(this);
		mRequestQueue.add(stringRequest);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// position indexes listData directly, the same list the adapter shows.
		Map<String, Object> mapE = listData.get(position);
		Intent intent = new Intent(this,
				RecordDetailActivity.class);

		// Concatenating with "" turns a missing key into the text "null" rather than a null extra.
		intent.putExtra("id", mapE.get("id") + "");
		intent.putExtra("areaUnit", mapE.get("areaUnit") + "");

		startActivity(intent);
	}

	class ListAdapter extends BaseAdapter {
		private List data;
		private Context mContext;

		public ListAdapter(List data, Context mContext) {
			this.data = data;
			this.mContext = mContext;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		/**
		 * The row position is used as the id.
		 */
		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) data
					.get(position);
			// A null convertView means a new row, which is inflated and given a holder; otherwise
			// the holder is reused from the tag.
			if (convertView == null) {

				convertView = View
						.inflate(mContext,
								R.layout.pm2_branchpredictionrisk_classifyquery_projectlist_item,
								null);
				holder = new ViewHolder();
				holder.textViewMainListItem = (TextView) convertView
						.findViewById(R.id.textViewMainListItem);
				holder.textViewNoteItem = (TextView) convertView
						.findViewById(R.id.textViewNoteItem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Numbering is 1-based: position 0 shows "1、" followed by the project name.
			holder.textViewMainListItem.setText((position + 1) + "、"
					+ map.get("projectName"));
			// Only "basis" and "main" set the note line, each with its own fixed branch label; any
			// other value sets no note text.
			if ("basis".equals(map.get("branchTypeCheck"))) {
				String strBuf = " 　<B>单位</B>:" + map.get("orgName")
						+ " 　　<B>楼号</B>:" + map.get("buildNumParts")
						+ " 　　<B>分部工程</B>:地基与基础"
						+ " 　　<B>项目经理</B>:" + map.get("projectManager") + "<br>";
				holder.textViewNoteItem.setText(Html.fromHtml(strBuf));

			} else if ("main".equals(map.get("branchTypeCheck"))) {
				String strBuf = " 　<B>单位</B>:" + map.get("orgName")
						+ " 　　<B>楼号</B>:" + map.get("buildNumParts")
						+ " 　　<B>分部工程</B>:主体结构" + " 　　<B>项目经理</B>:"
						+ map.get("projectManager") + "<br>";
				holder.textViewNoteItem.setText(Html.fromHtml(strBuf));

			}
			return convertView;
		}
	}

	 /**
	  * Writes selfCheck directly from the spinner position; the value is sent only on the next
	  * loadData.
	  */
	 private class OnItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {
		    public void onItemSelected(AdapterView<?> parent, View view,int position,long id) {
		            // parent的适配器为ArrayAdapter<String>，使用getItemAtPosition方法取得用户选择的列表项
		            String selectItem=parent.getItemAtPosition(position).toString();
		            // Position 0 holds the blank label, so picking it clears selfCheck
		            // instead of setting it from the value array.
		            if(!"".equals(selectItem) && null != selectItem){
		            	selfCheck = selfCheckValArray[position];
		            } else {
		            	selfCheck = "";
		            }
		    }
		  
		    public void onNothingSelected(AdapterView<?> parent) {
		  
		    }  
	}

	 /**
	  * Writes result directly from the spinner position, which selects the entry in
	  * resultValArray.
	  */
	 private class OnItemSelectedListenerImplResult implements AdapterView.OnItemSelectedListener {
		    public void onItemSelected(AdapterView<?> parent, View view,int position,long id) {
		            // parent的适配器为ArrayAdapter<String>，使用getItemAtPosition方法取得用户选择的列表项
		            String selectItem=parent.getItemAtPosition(position).toString();
		            // Same rule as the self-check spinner: the blank first entry clears
		            // result.
		            if(!"".equals(selectItem) && null != selectItem){
		            	result = resultValArray[position];
		            } else {
		            	result = "";
		            }
		    }
		  
		    public void onNothingSelected(AdapterView<?> parent) {
		  
		    }  
	}
}
