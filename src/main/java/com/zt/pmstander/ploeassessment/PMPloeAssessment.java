/*
 * Shows a paged list of one year's benchmark-assessment projects from the server and lets the user
 * filter it by organization, sort order and status. UI handlers set the query fields (start,
 * limit, queryType, orgId, status, year). A LoadDataAsyncTask then runs loadData off the main
 * thread to fill listTmp, and its onPostExecute appends listTmp to listData, which the adapter
 * shares by reference. Every reset path sets start to 0 and clears listData before loading, while
 * scrolling to the footer moves start forward by limit. The menu can also mark projects
 * (GetProjectAsyncTask, then SetMarkAsyncTask), and each row's right view deletes a project
 * through DeleteProjectAsyncTask. The alert dialog is shown before each task and dismissed when
 * that task, or the reload it starts, finishes.
 */
package com.zt.pmstander.ploeassessment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.viewbadger.BadgeView;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.SwipeListView;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.PMProject;

import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMPloeAssessment extends BaseActivity implements OnScrollListener  {

	private SwipeListView mLisView;// ListView
	private HorizontalScrollView orgScrollView;// 组织机构滚动列表

	/**
	 * Badges are added in the same order as orgNameArray; the click listener hides all of them and
	 * then shows the tapped one.
	 */
	List<BadgeView> badgeList = new ArrayList<BadgeView>(); // 组织机构图标列表
	/**
	 * Null until an organization is tapped, which is why the refresh menu checks it before hiding.
	 */
	BadgeView badgeNow; // 当前组织机构图标

	private ListViewAdapter mListViewAdapter; // listView适配器
	private View listViewFooter; // 加载更多
	/**
	 * Holds PMProject objects and is the same instance the adapter reads, so changes appear after
	 * notifyDataSetChanged; it is only changed on the main thread.
	 */
	private List listData = new ArrayList(); // listView数据
	/**
	 * Written by loadData on the background thread and holds only the most recent page;
	 * onScrollStateChanged compares its size with limit to decide whether another page may exist.
	 */
	private List listTmp = new ArrayList();
	/**
	 * start is the offset sent with the next request and limit is the page size, so after two
	 * "load more" steps start is 40.
	 */
	private int start = 0, limit = 20, // 开始位置
			visibleLastIndex = 0, // 最后的可视项索引
			visibleItemCount; // 当前窗口可见项总数

	private HkDialogLoading alert;

	private String[] orgNameArray; // 组织机构名称列表
	private String[] orgIdArray; // 组织机构id列表
	/**
	 * orgId stays null until an organization is tapped and becomes "" after a refresh; year comes
	 * from the launching intent.
	 */
	private String orgId, year; // 组织机构-for查询
	private SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd");

	/**
	 * Parallel to queryTypeArrayId: the index picked in the dialog (checkWhich) selects the id
	 * sent as queryType.
	 */
	private String[] queryTypeArray = { "按日期查看", "按状态查看", "按得分查看" };
	private String[] queryTypeArrayId = { "date", "status", "score" };
	/**
	 * Tapping an organization sets this to "company", which is not one of the values in
	 * queryTypeArrayId.
	 */
	private String queryType = "date";
	/**
	 * Sent unchanged with every list request; nothing in this class reassigns it.
	 */
	private String statusForPloe = "0";
	int checkWhich = 0;// 排序方式
	/**
	 * Stays null until a choice is made in the status dialog, and keeps its last value through
	 * later refreshes and organization taps.
	 */
	private String status;
	/**
	 * Parallel to statusIdArray; checkStatusWhich indexes both arrays.
	 */
	private String[] statusArray = { "待验评", "验评通过", "验评未通过" };
	private String[] statusIdArray = { "0", "1", "2" };
	private int checkStatusWhich = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_ploe_project_list);

		// The dialog is shown before init starts the first load, and that load's onPostExecute
		// dismisses it.
		alert = new HkDialogLoading(PMPloeAssessment.this);
		alert.show();

		init();
	}

	void init() {
		Resources res = getResources();
		// orgIdArray is indexed with the positions of orgNameArray, so both resources must have at
		// least the same length.
		orgNameArray = res.getStringArray(R.array.orgName); // 组织机构列表
		orgIdArray = res.getStringArray(R.array.orgId);

		year = getIntent().getStringExtra("year");
		
		setTitle(year + "年标杆验评");

		mLisView = (SwipeListView) findViewById(R.id.mlist);
		orgScrollView = (HorizontalScrollView) findViewById(R.id.orgScrollView);

		// initScrollerView runs only after the organization arrays above are loaded, because it
		// builds one view per name.
		listViewFooter = LayoutInflater.from(this).inflate(
				R.layout.pull_refresh, null); // 绑定加载更多
		initScrollerView();

		// Adding the footer as not selectable keeps taps on it from reaching the item click
		// listener; it still takes up one extra list position, which onScrollStateChanged counts
		// as +1.
		mLisView.addFooterView(listViewFooter, null, false);

		listViewFooter.setVisibility(View.GONE);

		// The same width of 150 is passed to the adapter, which uses it as the fixed width of each
		// row's right view.
		mLisView.setRightViewWidth(150);

		mListViewAdapter = new ListViewAdapter(this, listData, 150);
		mLisView.setAdapter(mListViewAdapter);
		mLisView.setOnScrollListener(this); // 给listView绑定滚动事件

		// 异步加载数据
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		// The first load uses the default start of 0; doInBackground ignores the string argument.
		loadDataAsyncTask.execute("");

		mLisView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
			                        long id) {
				// position indexes listData directly, which works because the header-free list and
				// the non-selectable footer leave data positions unshifted.
				PMProject pm = (PMProject) listData.get(position);
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("pmProject", pm);
				intent.putExtras(mBundle);
				// Three specific organization ids open their own detail screens and every other id
				// falls back to PMPloeAssessmentOrgMeasure; the project travels as a Serializable
				// extra.
				if(pm.getOrgId().equals("ZTJS05")){
					intent.setClass(PMPloeAssessment.this,
							PMPloeAssessmentOrgMeasure05.class);
				}else if(pm.getOrgId().equals("ZTJS02")){
					intent.setClass(PMPloeAssessment.this,
							PMPloeAssessmentOrgMeasure02.class);
				}else if(pm.getOrgId().equals("ZTJS04")){
					intent.setClass(PMPloeAssessment.this,
							PMPloeAssessmentOrgMeasure04.class);
				}else{
					intent.setClass(PMPloeAssessment.this,
							PMPloeAssessmentOrgMeasure.class);
				}
				
				startActivity(intent);
			}
		});
	}

	/**
	 * 生成组织机构滚动列表
	 */
	void initScrollerView() {
		// Each organization name gets an inflated item view, added to the orgView container inside
		// the horizontal scroller.
		for (int i = 0; i < orgNameArray.length; i++) {
			LinearLayout view = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.pmstander_ploe_org_item, null);
			TextView text = (TextView) (view.findViewById(R.id.orgName));
			text.setText(orgNameArray[i]);

			view.setOnClickListener(new listener());

			LinearLayout linearLayout = (LinearLayout) orgScrollView
					.findViewById(R.id.orgView);
			linearLayout.addView(view);

			BadgeView badge = new BadgeView(this, view);
			badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			badge.setText("i");
			badge.setTextColor(Color.WHITE);
			badge.setBadgeBackgroundColor(Color.RED);
			badge.setTextSize(8);
			badgeList.add(badge);

			// The tag map ties the view to its organization id and badge, so one listener class
			// can serve every item.
			Map item = new HashMap();
			item.put("orgId", orgIdArray[i]);
			item.put("badge", badge);
			view.setTag(item);
		}
	}

	class listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag is the map built in initScrollerView.
			Map item = (Map) v.getTag();
			orgId = (String) item.get("orgId");

			for (Iterator<BadgeView> ite = badgeList.iterator(); ite.hasNext();) {
				ite.next().hide();
			}
			badgeNow = (BadgeView) item.get("badge");
			badgeNow.show();

			listViewFooter.setVisibility(View.GONE);
			start = 0;
			listData.clear();
			// The organization filter replaces the chosen sort type, while status keeps whatever
			// value it last had.
			queryType = "company";

			// 异步加载数据
			LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
			loadDataAsyncTask.execute("");
			// Calling notifyDataSetChanged after execute is safe because onPostExecute runs on the
			// main thread only after this handler returns.
			mListViewAdapter.notifyDataSetChanged();

			alert.show();
		}
	}

	/**
	 * Runs on the background thread and writes only to listTmp, so listData is touched only on the
	 * main thread.
	 */
	public void loadData(int start, int limit) throws JSONException,
			ParseException {
		// Cleared first so listTmp holds just this page; its size later tells the scroll handler
		// whether the page was full.
		listTmp.clear();

		String strReturn = "";
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();

		map.put("start", Integer.valueOf(start).toString());
		map.put("limit", Integer.valueOf(limit).toString());
		map.put("os", "android");
		map.put("queryType", queryType);
		// orgId and status may still be null here and are put into the map as they are.
		map.put("orgId", orgId);
		map.put("statusForPloe", statusForPloe);
		map.put("status", status);
		map.put("year", year);

		// If the request throws, strReturn stays empty, so the JSON parse below throws
		// JSONException, which doInBackground catches, leaving listTmp empty.
		try {
			strReturn = cf.sendRequest(LoginData.getServerName()
					+ "/pad.do?method=getPMProjectListForPloe", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The server signals an error with the literal "failure"; any other reply is parsed as an
		// array of project objects.
		if (!strReturn.equals("failure")) {
			JSONArray jsonArray = new JSONArray(strReturn);
			for (int i = 0; i < jsonArray.length(); i++) {
				// A missing key makes getString or getDouble throw, which ends the loop and leaves
				// only the projects read so far in listTmp.
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String id = jsonObj.getString("id");
				String projectName = jsonObj.getString("projectName");
				String projectManager = jsonObj.getString("projectManager");
				String ploeAssDate = jsonObj.getString("ploeAssDate");
				String constructionArea = jsonObj
						.getString("constructionArea");
				String videoPloeResult = jsonObj
						.getString("videoPloeResult");
				// These locals shadow the orgId and statusForPloe fields, so the query fields are
				// not changed here.
				String orgId = jsonObj.getString("orgId");
				String orgName = jsonObj.getString("orgName");

				int statusForPloe = jsonObj.getInt("statusForPloe");
				Double selfAss = jsonObj.getDouble("selfAss");
				Double groupAss = jsonObj.getDouble("groupAss");

				PMProject pmProject = new PMProject();

				pmProject.setId(id);
				pmProject.setStatusForPloe(statusForPloe);
				pmProject.setOrgId(orgId);
				pmProject.setOrgName(orgName);
				pmProject.setProjectName(projectName);
				pmProject.setProjectManager(projectManager);
				pmProject.setPloeAssDate(ploeAssDate);
				pmProject.setSelfAss(selfAss);
				pmProject.setVideoPloeResult(videoPloeResult);
				pmProject.setGroupAss(groupAss);
				// The area unit is appended here, so the PMProject stores display text rather than
				// a bare number.
				pmProject.setConstructionArea(constructionArea + "平方米");
				listTmp.add(pmProject);
			}
		}
	}

	/**
	 * 滚动翻页
	 *
	 */
	class LoadDataAsyncTask extends AsyncTask<String, Integer, String> {

		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(String... params) {
			try {
				// Reads start and limit at the moment the task runs, so callers set them before
				// calling execute.
				loadData(start, limit); // 执行任务
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Appends rather than replaces; reset paths have already cleared listData, while a
			// "load more" step extends it.
			listData.addAll(listTmp); // 刷新列表
			mListViewAdapter.notifyDataSetChanged();

			alert.dismiss();
			super.onPostExecute(result);
		}

	}

	// ListView事件监听
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// One past the last visible position: for example, first visible 12 with 9 visible gives
		// 21.
		visibleLastIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		int itemsLastIndex = mListViewAdapter.getCount(); // 数据集最后一项的索引
		// With 20 data items the footer sits at position 20, so scrolling it into view makes
		// visibleLastIndex 21, which equals lastIndex.
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项

		// A load starts only when scrolling stops at the footer, the last page was full and at
		// least one full page is shown; if the last page returned 7 of 20, no further request is
		// made.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && listTmp.size() == limit && itemsLastIndex >= limit) {
			start += limit;
			listViewFooter.setVisibility(View.VISIBLE);
			alert.show();

			// 异步加载数据
			LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
			loadDataAsyncTask.execute("");

			listViewFooter.setVisibility(View.GONE);

		} else {
			listViewFooter.setVisibility(View.GONE);
		}
		// The footer is visible while the finger drags the list and is hidden again in the
		// branches above once scrolling ends.
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			listViewFooter.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.pmstander_ploe__menu, menu);
		CommonFunction function = new CommonFunction();
		try {
			// Each reflective failure is printed and ignored, so the menu is still returned.
			function.setMenuIconVisible(menu, true);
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
			case R.id.menu_pm_projectcheck_list_refresh:
				if (badgeNow != null) {
					badgeNow.hide();
				}

				listViewFooter.setVisibility(View.GONE);
				start = 0;
				listData.clear();
				// Refresh returns to date order and sends an empty orgId instead of the last
				// tapped one; status is not reset.
				queryType = "date";
				orgId = "";
				mListViewAdapter.notifyDataSetChanged();

				// 异步加载数据
				LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
				loadDataAsyncTask.execute("");

				alert.show();
				return true;

			case R.id.menu_pm_projectcheck_list_query:
				listViewFooter.setVisibility(View.GONE);
				// Picking "status" opens a second dialog that sets status before reloading, while
				// date or score reloads at once.
				new AlertDialog.Builder(this)
						.setTitle("请选择")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(queryTypeArray, checkWhich,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										checkWhich = which;
										dialog.dismiss();
										// queryType changes even if the status dialog is then
										// cancelled; in that case no reload runs, but the next
										// load uses "status".
										queryType = queryTypeArrayId[checkWhich];
										if (queryType.equals("status")) {
											new AlertDialog.Builder(
													PMPloeAssessment.this)
													.setTitle("请选择")
													.setIcon(
														android.R.drawable.ic_dialog_info)
													.setSingleChoiceItems(
														statusArray,
														checkStatusWhich,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																checkStatusWhich = which;
																dialog.dismiss();
																// The status id is taken from the same index as the
																// label the user picked.
																status = statusIdArray[checkStatusWhich];
																start = 0;
																listData.clear();
																mListViewAdapter
																		.notifyDataSetChanged();

																// 异步加载数据
																LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
																loadDataAsyncTask
																		.execute("");

																alert.show();
															}
														})
													.setNegativeButton("取消", null)
													.show();
										}else{
											start = 0;
											listData.clear();
											alert.show();
											mListViewAdapter.notifyDataSetChanged();

											// 异步加载数据
											LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
											loadDataAsyncTask.execute("");
										}
									}
								}).setNegativeButton("取消", null).show();
				// Falls through to super.onOptionsItemSelected, whose result is returned.
				break;
			case R.id.menu_pm_projectcheck_list_new:// 新增项目
				// Fetches the user's projects first; GetProjectAsyncTask then shows the
				// multi-choice dialog.
				alert.show();

				GetProjectAsyncTask getProjectAsyncTask = new GetProjectAsyncTask();
				getProjectAsyncTask.execute("");
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	class GetProjectAsyncTask extends AsyncTask<String, Integer, List> {
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected List doInBackground(String... params) {
			// Stays empty if getProject throws, which gives a dialog with no items.
			List list = new ArrayList();

			try {
				list = getProject();
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			return list;
		}

		@Override
		protected void onPostExecute(List result) {
			alert.dismiss();

			// 普通的多选
			final int size = result.size();

			// Names, ids and checked flags are parallel arrays indexed by dialog position.
			final String[] items = new String[size];
			final String[] itemsId = new String[size];

			final boolean[] checked = new boolean[size];

			// The selected ids are appended with a trailing comma each, for example "12,15,".
			final StringBuilder sb = new StringBuilder();

			for (int i = 0; i < size; i++) {
				Map item = (Map) result.get(i);
				// Both keys are always put by getProject, so toString has a value to work on.
				items[i] = item.get("projectName").toString();
				itemsId[i] = item.get("projectId").toString();
				checked[i] = false;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(PMPloeAssessment.this);
			builder.setTitle("请选择项目");
			builder.setMultiChoiceItems(items, checked,
					new OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int which,
								boolean isChecked) {
							checked[which] = isChecked;
						}
					})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									for (int i = 0; i < checked.length; i++) {
										if (checked[i]) {
											sb.append(itemsId[i] + ",");
										}
									}
									String str = sb.toString();

									// An empty string means nothing was checked, so only a toast
									// is shown and no request is sent.
									if (str.equals("")) {
										Toast toast = Toast.makeText(
												PMPloeAssessment.this,
												"请至少选择一个项目",
												Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									} else {
										alert.show();
										SetMarkAsyncTask setMarkAsyncTask = new SetMarkAsyncTask();
										setMarkAsyncTask.execute(str);
									}

								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					}).show();

			super.onPostExecute(result);
		}
	}

	class SetMarkAsyncTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			boolean success = false;

			try {
				// params[0] is the comma-joined id list built in the positive-button handler.
				success = setMark(params[0]);
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success the list reloads from offset 0, and that load's onPostExecute dismisses
			// the alert.
			if (result == true) {
				Toast toast = Toast.makeText(PMPloeAssessment.this,
						"设置拟标杆项目成功", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				listViewFooter.setVisibility(View.GONE);
				start = 0;
				listData.clear();
				mListViewAdapter.notifyDataSetChanged();

				// 异步加载数据
				LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
				loadDataAsyncTask.execute("");

			} else {
				alert.dismiss();

				Toast toast = Toast.makeText(PMPloeAssessment.this,
						"设置拟标杆项目不成功，请重试", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			super.onPostExecute(result);
		}
	}

	public List getProject() throws JSONException, ParseException {
		String strReturn = "";
		List list = new ArrayList();
		CommonFunction cf = new CommonFunction();
		// The request carries no parameters besides the session id given to sendRequest.
		Map<String, String> map = new HashMap<String, String>();

		try {
			strReturn = cf.sendRequest(LoginData.getServerName()
					+ "/pad.do?method=getPMProjectListByUserId", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If the request threw, the empty string fails to parse and the JSONException goes to the
		// caller.
		if (!strReturn.equals("failure")) {
			JSONArray jsonArray = new JSONArray(strReturn);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String projectId = jsonObj.getString("projectId");
				String projectName = jsonObj.getString("projectName");

				Map map1 = new HashMap();
				map1.put("projectId", projectId);
				map1.put("projectName", projectName);
				list.add(map1);
			}
		}

		return list;
	}

	public boolean setMark(String projectIds) throws JSONException,
			ParseException {
		String strReturn = "";
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();

		map.put("projectIds", projectIds);

		try {
			strReturn = cf.sendRequest(LoginData.getServerName()
					+ "/pad.do?method=setPMProjectToMark", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			// A failed request returns false directly, so the caller shows the retry toast.
			e.printStackTrace();
			return false;
		}

		// Any reply other than "failure" counts as success; the body is not parsed.
		if (!strReturn.equals("failure")) {
			return true;
		} else {
			return false;
		}
	}

	class DeleteProjectAsyncTask extends AsyncTask<String, Integer, Map> {
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected Map doInBackground(String... params) {
			Map result = new HashMap();
			try {
				// params[0] is the project id and params[1] the row position as a string; a
				// JSONException leaves "success" unset, so onPostExecute only dismisses the alert.
				result.put("success", deleteProject(params[0]));
				result.put("psoition", params[1]);
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Map result) {
			Log.i("test", result.get("success") + "");
			if (result.get("success") != null) {
				boolean success = Boolean
						.parseBoolean(result.get("success").toString());
				// The position parsed to a primitive int makes listData.remove below remove by
				// index, not by value.
				int psoition = Integer
						.parseInt(result.get("psoition").toString());

				if (success == true) {
					Toast toast = Toast.makeText(PMPloeAssessment.this, "删除拟标杆项目成功", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					// The position is the one captured when the row was bound.
					listData.remove(psoition);
					mListViewAdapter.notifyDataSetChanged();
				} else {
					// false comes from the server's canDelete flag or from a reply of "failure".
					Toast toast = Toast.makeText(PMPloeAssessment.this, "您没有权限删除", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}

			alert.dismiss();
			super.onPostExecute(result);
		}
	}

	public boolean deleteProject(String projectId) throws JSONException,
			ParseException {
		String strReturn = "";
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();

		map.put("projectId", projectId);
		// Stays false unless the server reply is a JSON object whose canDelete is true.
		boolean canDeleteProject = false;

		try {
			strReturn = cf.sendRequest(LoginData.getServerName()
					+ "/pad.do?method=deletePMProjectForPloe", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!strReturn.equals("failure")) {
			JSONObject jsonObj = new JSONObject(strReturn);
			canDeleteProject = jsonObj.getBoolean("canDelete");
		}

		return canDeleteProject;
	}

	// listView适配器
	public class ListViewAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * The same list instance as the activity's listData, so getCount reflects each append or
		 * removal.
		 */
		private List mdata;
		private int mRightWidth = 0;

		public ListViewAdapter(Context context, List data, int rightWidth) {
			mContext = context;
			mRightWidth = rightWidth;
			mdata = data;
		}

		public void addData(PMProject item) {
			mdata.add(item);
		}

		@Override
		public int getCount() {
			return mdata.size();
		}

		@Override
		public Object getItem(int position) {
			return mdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are simply positions; rows are looked up by position everywhere in this class.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// position and id are captured in finals for the delete click listener below.
			final PMProject pmProject = (PMProject) mdata.get(position);
			final String id = pmProject.getId();

			ViewHolder holder = null;
			View view = convertView;
			// Inflated views store a ViewHolder in their tag so recycled rows skip findViewById.
			if (view == null) {
				view = LayoutInflater
						.from(mContext)
						.inflate(
								R.layout.pmstander_ploe_project_list_item_swipe,
								parent, false);
				holder = new ViewHolder();

				holder.item_left = view.findViewById(R.id.item_left);
				holder.item_right = view.findViewById(R.id.item_right);
				holder.lightImg = (ImageView) view.findViewById(R.id.light);
				holder.textViewMainListItem = (TextView) view
						.findViewById(R.id.textViewMainListItem);
				holder.textViewSubListItem = (TextView) view
						.findViewById(R.id.textViewSubListItem);
				holder.item_right_txt = (TextView) view
						.findViewById(R.id.item_right_txt);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Set on every bind: the left part fills the row and the right part keeps the fixed
			// mRightWidth.
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			holder.item_left.setLayoutParams(lp1);

			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,
					LinearLayout.LayoutParams.MATCH_PARENT);
			holder.item_right.setLayoutParams(lp2);

			// Numbering is 1-based, so position 0 shows as "1. ".
			holder.textViewMainListItem.setText((position + 1) + ". "
					+ pmProject.getProjectName());

			int status = pmProject.getStatusForPloe();
			String statusStr = "拟创建";
			// Values outside 1 to 5 keep the default label and leave the light image as it was on
			// the recycled row.
			switch (status) {
			case 1:
				statusStr = "拟创建";
				holder.lightImg.setImageResource(R.drawable.icon_light_gray);
				break;
			case 2:
				statusStr = "待验评";
				holder.lightImg.setImageResource(R.drawable.icon_light_yellow);
				break;
			case 3:
				statusStr = "自评未通过";
				holder.lightImg.setImageResource(R.drawable.icon_light_gray);
				break;
			case 4:
				holder.lightImg.setImageResource(R.drawable.icon_light_green);
				statusStr = "验评通过";
				break;
			case 5:
				holder.lightImg.setImageResource(R.drawable.icon_light_red);
				statusStr = "验评未通过";
				break;
			}

			String mesureResult = "--";
			// A group score of 0 shows "--"; a score of 85 shows as "85.0分".
			if (pmProject.getGroupAss() != 0) {
				mesureResult = pmProject.getGroupAss() + "分";
			}

			String method = "", videoPloeResult = pmProject.getVideoPloeResult();
			// A null or empty video result shows the score, and any other value shows video review
			// as the method.
			if (videoPloeResult == null || videoPloeResult.equals("")) {
				method = "   验评得分:" + mesureResult;
			} else {
				method = "   验评方式:视频评审";
			}

			holder.textViewSubListItem.setText("组织:"
					+ pmProject.getOrgName() + "   项目经理:"
					+ pmProject.getProjectManager() + method + "   状态:"
					+ statusStr);

			holder.item_right_txt.setText("删除 ");
			// The row view is captured so the click can close this row's swipe before deleting.
			final View hiddenview = view;
			holder.item_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLisView.hiddenRight(hiddenview);
					alert.show();

					DeleteProjectAsyncTask deleteProjectAsyncTask = new DeleteProjectAsyncTask();
					// Both arguments go in as strings, and DeleteProjectAsyncTask parses the
					// position back to an int.
					deleteProjectAsyncTask.execute(id, String.valueOf(position));
				}
			});

			return view;
		}

		private class ViewHolder {
			View item_left;
			View item_right;
			ImageView lightImg;
			TextView textViewMainListItem;
			TextView textViewSubListItem;
			TextView item_right_txt;
		}
	}
}
