/*
 * Shows customer visit records as an expandable list, one group per visit with a single detail
 * child, and fetches them from the server in pages of twenty. Each load runs loadCustomerDyanmic
 * on a background thread to fill a shared page buffer, and its onPostExecute appends that buffer
 * to the list the adapter displays. Scrolling to the bottom while idle advances the offset and
 * loads the next page, while the refresh menu and a customer picked in the side drawer both reset
 * the offset. The drawer's customer list is fetched once, on its first opening, through a second
 * task.
 */
package com.zt;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.CustomerInformationAddImg;
import com.zt.data.CustomerInformationVisit;
import com.zt.data.CustomerRelationsAdapter;
import com.zt.data.LoginData;

import java.io.IOException;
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

/**
 * 客户拜访页面
 * 
 */
public class CustomerVisitActivity extends BaseActivity implements
		OnScrollListener {
	/**
	 * Set from the drawer's own state at each menu press; above 0 means that press opens the
	 * drawer.
	 */
	private static int flag = 1;

	/**
	 * The customer list is fetched only on this screen's first drawer opening, not on every
	 * opening.
	 */
	private int flagCustomer = 0; 

	/**
	 * Drawer adapter; it holds customerList, so refilling that list and notifying updates the
	 * drawer.
	 */
	private CustomerRelationsAdapter customerRelationsAdapter;

	private List<CustomerInformationVisit> customerBusinessList = new ArrayList<CustomerInformationVisit>();

	/**
	 * Drawer rows; a drawer click reads the chosen customer's id from here by position.
	 */
	private List<CustomerInformationAddImg> customerList = new ArrayList<CustomerInformationAddImg>();

	private ExpandableListView visitContentView;
	private View listViewFooter;
	private CustomerVisitAdapter customerVisitContentAdapter;

	/**
	 * Page buffer that loadCustomerDyanmic fills on the background thread and onPostExecute reads
	 * on the UI thread; it holds CustomerInformationVisit objects.
	 */
	private List customerVisitTmp = new ArrayList();

	/**
	 * Buffer that loadCustomerRelationsNameBook fills and returns as the same object, so
	 * LoadCustomerAsyncTask copies it into customerList rather than keeping it.
	 */
	private List customerTmp = new ArrayList();

	/**
	 * The very list handed to CustomerVisitAdapter, so clearing or appending here followed by
	 * notifyDataSetChanged changes what is shown.
	 */
	private List customerVisitData = new ArrayList();

	/**
	 * Group expanded most recently; it is collapsed before another group opens, keeping at most
	 * one open.
	 */
	private int lastGroupPosition = 0;

	private int currentGroupPosition = -1;

	private String imgurl = "";

	private int visibleItemCount;// 当前窗口可见项总数

	/**
	 * One past the index of the last visible row, compared in onScrollStateChanged to detect the
	 * bottom.
	 */
	private int visibleLastIndex = 0;// 最后一个可见项索引

	/**
	 * True while a group is open; its extra child row shifts the row count used for bottom
	 * detection.
	 */
	private boolean isGroupExpanded = false;

	/**
	 * Offset of the next page; grows by limit per scroll load and is reset to 0 on refresh or a
	 * customer pick, so after two scroll loads it is 40.
	 */
	private int start = 0;

	private int limit = 20;

	/**
	 * Customer id sent as parentId; a drawer pick sets it and refresh sets it back to empty.
	 */
	private String parentIdQuery = "";

	private String managerQuery = "";

	/**
	 * Loading dialog shown before each visit load and dismissed by that load's onPostExecute.
	 */
	private HkDialogLoading alert;

	/**
	 * Progress dialog for the drawer's customer load, created in onDrawerOpened and dismissed by
	 * LoadCustomerAsyncTask.
	 */
	private Dialog dialog;

	private DrawerLayout mDrawerLayout;

	private ListView mDrawerList;

	/**
	 * Parses the visitDate and reportDate strings; a string not in this pattern raises
	 * ParseException.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerrelations_dynamic_activity);
		// The first page load starts below, and its onPostExecute dismisses this dialog.
		alert = new HkDialogLoading(this);
		alert.show();

		visitContentView = (ExpandableListView) this
				.findViewById(R.id.listViewCustomerDynamic);

		listViewFooter = LayoutInflater.from(this).inflate(
				R.layout.pull_refresh, null);
		// The footer is added before setAdapter, which ListView requires on older platform
		// releases.
		visitContentView.addFooterView(listViewFooter);
		listViewFooter.setVisibility(View.GONE);
		customerVisitContentAdapter = new CustomerVisitAdapter(this,
				customerVisitData);
		visitContentView.setAdapter(customerVisitContentAdapter);
		// The activity itself receives scroll callbacks; these drive paging.
		visitContentView.setOnScrollListener(this);

		LoadCustomerVisitAsyncTask loadCustomerVisitTask = new LoadCustomerVisitAsyncTask();
		loadCustomerVisitTask.execute("");

		visitContentView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true below consumes the click, so this handler alone decides
				// expansion: with group 2 open, tapping group 5 collapses 2, expands 5 and records
				// 5 as last.
				currentGroupPosition = groupPosition;
				if (visitContentView.isGroupExpanded(groupPosition)) {
					visitContentView.collapseGroup(groupPosition);
					isGroupExpanded = false;
				} else {
					visitContentView.collapseGroup(lastGroupPosition);
					lastGroupPosition = groupPosition;
					visitContentView.expandGroup(groupPosition);
					isGroupExpanded = true;
				}
				return true;
			}
		});

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.customer_left_drawer);
		customerRelationsAdapter = new CustomerRelationsAdapter(this,
				customerList);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		mDrawerLayout.setDrawerListener(new DrawerListener() {

			@Override
			public void onDrawerStateChanged(int state) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// The customer list is loaded on the first opening only, so later openings show
				// the same rows.
				if (flagCustomer==0) {
					dialog = ProgressDialog.show(CustomerVisitActivity.this,
							"加载中...", "客户列表");
					LoadCustomerAsyncTask loadCustomerAsyncTask = new LoadCustomerAsyncTask();
					loadCustomerAsyncTask.execute("");
					flagCustomer = 1;
				}
				
			}

			@Override
			public void onDrawerClosed(View drawerView) {

			}
		});

		mDrawerList.setAdapter(customerRelationsAdapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	}

	/**
	 * Loads one page at start, limit and parentIdQuery. Only JSONException marks it failed;
	 * ParseException and IOException are just printed, so any rows parsed before the error still
	 * count as the page.
	 */
	class LoadCustomerVisitAsyncTask extends AsyncTask<String, Integer, String> {
		private boolean failed = false;

		@Override
		protected String doInBackground(String... params) {
			try {
				loadCustomerDyanmic(start, limit, parentIdQuery);
			} catch (JSONException e) {
				failed = true;
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			alert.dismiss();
			// A page that failed or brought no rows is asked for again by the next scroll.
			if ((failed || customerVisitTmp.isEmpty()) && start >= limit) {
				// Example: a scroll moved start from 20 to 40 and the reply was empty, so start
				// returns to 20 and the next scroll asks for 40 again; a first page at 0 is never
				// rolled back.
				start -= limit;
				customerVisitTmp.clear();
			}
			customerVisitData.addAll(customerVisitTmp);
			customerVisitContentAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

	}

	/**
	 * The parameters shadow the fields of the same names. Every element must carry all eight keys,
	 * or getString throws JSONException and the page is treated as failed.
	 */
	public void loadCustomerDyanmic(int start, int limit, String parentIdQuery)
			throws JSONException, ParseException, IOException {
		// The buffer is cleared first, so a "failure" reply leaves it empty and nothing is
		// appended. If the request throws, jsonStr stays empty, and the JSONArray constructor
		// throws JSONException, which the task prints and treats as a failed page.
		customerVisitTmp.clear();
		String jsonStr = "";
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		map.put("start", ((Integer) start).toString());
		map.put("limit", ((Integer) limit).toString());
		map.put("parentId", parentIdQuery);
		map.put("os", "android");
		try {

			jsonStr = cf.sendRequest(
					LoginData.getServerName()
							+ "/pad.do?method=getCustomerInformationVisit", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The server's "failure" reply is matched as an exact string; any other text must be a
		// JSON array.
		if (!jsonStr.equals("failure")) {
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String id = jsonObj.getString("id");
				String parentId = jsonObj.getString("parentId");
				String parentName = jsonObj.getString("parentName");
				String visitDateStr = jsonObj.getString("visitDate");
				String visitTitle = jsonObj.getString("visitTitle");
				String presentMan = jsonObj.getString("presentMan");
				String reportMan = jsonObj.getString("reportMan");
				String reportDateStr = jsonObj.getString("reportDate");
				Date visitDate = sdf.parse(visitDateStr);
				Date reportDate = sdf.parse(reportDateStr);
				CustomerInformationVisit cid = new CustomerInformationVisit();
				cid.setId(id);
				cid.setParentId(parentId);
				cid.setParentName(parentName);
				cid.setVisitDate(visitDate);
				cid.setVisitTitle(visitTitle);
				cid.setPresentMan(presentMan);
				cid.setReportDate(reportDate);
				cid.setReportMan(reportMan);
				customerVisitTmp.add(cid);
			}
		}
	}

	/**
	 * Adapter over visit records: each record is one group row, and its single child repeats the
	 * title and present man in blue.
	 */
	class CustomerVisitAdapter extends BaseExpandableListAdapter {

		/**
		 * 基础数据
		 */
		private List<CustomerInformationVisit> basicList;

		/**
		 * 上下文
		 */
		private Context mContext;

		public CustomerVisitAdapter(Context context, List basicList) {
			this.basicList = basicList;
			this.mContext = context;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// With one child per group, the child is the group's own record and childPosition is
			// ignored.
			return basicList.get(groupPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new view is inflated on every call; convertView is not reused.
			View view = View.inflate(mContext,
					R.layout.customer_visitinfo_layout, null);
			TextView visitTitleTextView = (TextView) view
					.findViewById(R.id.visitTitleTextView);

			TextView visitManTextview = (TextView) view
					.findViewById(R.id.visitManTextview);
			visitTitleTextView.setTextColor(Color.parseColor("#0033ff"));
			visitManTextview.setTextColor(Color.parseColor("#0033ff"));
			visitTitleTextView.setText(basicList.get(groupPosition)
					.getVisitTitle());
			visitManTextview.setText(basicList.get(groupPosition)
					.getPresentMan());
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return basicList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return basicList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = View.inflate(mContext, R.layout.list_item_crm_layout,
					null);
			TextView tv = (TextView) view.findViewById(R.id.textViewMainListItem);
			TextView stv = (TextView) view.findViewById(R.id.textViewSubListItem);
			TextView tvid = (TextView) view.findViewById(R.id.textViewListItemId);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.imageviewRightEnd);
			CustomerInformationVisit baseInfo = basicList.get(groupPosition);
			tvid.setText(baseInfo.getId());
			tv.setText(baseInfo.getParentName());
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(18);
			// valueOf("END") yields TruncateAt.END, so long names end with an ellipsis.
			tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			// A local formatter with the same pattern, used only for display.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			stv.setText("拜访时间:" + sdf.format(baseInfo.getVisitDate()) + "   发布日期："
					+ sdf.format(baseInfo.getReportDate()));

			// The arrow icon follows the group's expanded state.
			if (isExpanded) {
				imageView.setImageResource(R.drawable.open_detail_btn_down_normal);
			} else {
				imageView.setImageResource(R.drawable.open_detail_btn_normal);
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.customer_dynamic_menu, menu);
		CommonFunction function = new CommonFunction();
		try {
			// setMenuIconVisible may throw the reflection exceptions caught below; they are
			// printed and the menu is still shown.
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

		boolean flagResult = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button leaves the screen the same way as the back key.
			App.getInstance().popActivity();
			this.finish();
			flagResult = true;
			break;
		case R.id.menu_customer_dynamic_sidebar:
			// The flag is taken from the drawer's real state, so the button toggles: closed gives
			// 1 and opens it, open gives 0 and closes it.
			flag = mDrawerLayout.isDrawerOpen(mDrawerList) ? 0 : 1;
			if (flag > 0) {
				mDrawerLayout.openDrawer(mDrawerList);
				flag = 0;
			} else {
				mDrawerLayout.closeDrawer(mDrawerList);
				flag += 1;
			}
			flagResult = true;
			break;
		case R.id.menu_customer_dynamic_refresh:
			// Refresh drops the customer filter and clears the shown rows before loading page one
			// again.
			start = 0;
			parentIdQuery = "";
			managerQuery = "";
			customerVisitData.clear();
			customerVisitContentAdapter.notifyDataSetChanged();
			alert.show();
			LoadCustomerVisitAsyncTask loadCustomerVisitTask = new LoadCustomerVisitAsyncTask();
			loadCustomerVisitTask.execute("");
			flagResult = true;
			break;
		default:
			flagResult = super.onOptionsItemSelected(item);
			break;
		}

		return flagResult;

	}

	/**
	 * Picking a customer restarts paging from 0 with that customer's id as the filter.
	 */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			customerVisitData.clear();
			customerVisitContentAdapter.notifyDataSetChanged();

			start = 0;
			// Position indexes customerList directly, matching the drawer adapter's rows.
			parentIdQuery = customerList.get(position).getId();
			alert.show();
			LoadCustomerVisitAsyncTask loadCustomerVisitTask = new LoadCustomerVisitAsyncTask();
			loadCustomerVisitTask.execute("");
			mDrawerLayout.closeDrawers();
			listViewFooter.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A local that hides the static flag field.
		boolean flag;
		// Back pops this activity from App's record before finishing, as the home button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			App.getInstance().popActivity();
			this.finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Loads the drawer's customers; any caught exception leaves the result null.
	 */
	class LoadCustomerAsyncTask extends AsyncTask<String, Integer, List> {

		@SuppressWarnings("unchecked")
		@Override
		protected List doInBackground(String... params) {
			List list = null;
			try {
				list = loadCustomerRelationsNameBook();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return list;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(List result) {
			dialog.dismiss();
			// The old rows are cleared even when the result is null, so a failed load leaves the
			// drawer empty.
			customerList.clear();// 先清空list，然后在写入数据
			if (result != null) {
				customerList.addAll(result);
			}
			customerRelationsAdapter.notifyDataSetChanged();
			alert.dismiss();
			super.onPostExecute(result);
		}

	}

	public List loadCustomerRelationsNameBook() throws JSONException,
			ParseException, IOException {
		customerTmp.clear();
		String jsonStr = "";
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		map.put("os", "android");
		try {
			jsonStr = cf.sendRequest(LoginData.getServerName()
					+ "/pad.do?method=getCustomer", map,
					LoginData.getLoginSessionId());

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!jsonStr.equals("failure")) {
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String id = jsonObj.getString("id");
				String name = jsonObj.getString("name");
				// The value of num is discarded, but a missing num still throws JSONException and
				// fails the load.
				jsonObj.getString("num");
				imgurl = jsonObj.getString("imgurl");
				CustomerInformationAddImg cia = new CustomerInformationAddImg();
				cia.setId(id);
				cia.setName(name);
				cia.setImgurl(imgurl);
				customerTmp.add(cia);

			}
		}
		return customerTmp;
	}

	/**
	 * Example: with rows 5 to 14 visible, firstVisibleItem 5 and count 10 give visibleLastIndex
	 * 15.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount;
	}

	/**
	 * Example: 20 groups and none open gives lastIndex 20, so loading starts when visibleLastIndex
	 * is 21, which is when the footer at the bottom is in view.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = customerVisitContentAdapter.getGroupCount();
		// an expanded group adds one child row; the footer adds one more
		int lastIndex = isGroupExpanded ? itemsLastIndex + 1 : itemsLastIndex;
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex + 1) {
			start += limit;
			listViewFooter.setVisibility(View.VISIBLE);
			alert.show();
			LoadCustomerVisitAsyncTask loadCustomerVisitTask = new LoadCustomerVisitAsyncTask();
			loadCustomerVisitTask.execute("");
			// execute returns at once, so the footer is hidden again before the page arrives; the
			// loading dialog stays up until then.
			listViewFooter.setVisibility(View.GONE);

		}
		// The footer is shown while the user drags the list.
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			listViewFooter.setVisibility(View.VISIBLE);
		}
	}

	

}
