/*
 * Shows a paged list of customer business records in an expandable list, where each record is a
 * group with one detail child, and a side drawer of customers that filters those records.
 * LoadCustomerBusinessAsyncTask runs loadCustomerBusiness off the UI thread, which fills
 * customerBusinessTmp; its onPostExecute appends that page to customerBusinessData, the list the
 * adapter renders. Scrolling to the end and coming to rest moves start forward by limit and loads
 * the next page. The refresh menu item and drawer clicks reset start to 0 and clear the shown data
 * before loading. The drawer's customer list is loaded once, by LoadCustomerAsyncTask, on the
 * drawer's first opening.
 */
package com.zt;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.CustomerInformationAddImg;
import com.zt.data.CustomerInformationBusiness;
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

public class CustomerBusinessActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	/**
	 * Static, so it is shared by every instance of this activity; the sidebar menu item sets it to
	 * 0 when it opens the drawer and increments it when it closes it.
	 */
	private static int flag = 1;
	private CustomerBusinessContentAdapter customerBusinessContentAdapter;
	private List<CustomerInformationBusiness> customerBusinessList = new ArrayList<CustomerInformationBusiness>();
	private ExpandableListView businessContentView;
	private int visibleItemCount;
	private View listViewFooter;
	private HkDialogLoading alert;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	/**
	 * Backs the drawer adapter, so it is refilled in place rather than replaced.
	 */
	private List<CustomerInformationAddImg> customerList = new ArrayList<CustomerInformationAddImg>();
	private CustomerRelationsAdapter customerRelationsAdapter;
	/**
	 * Stays 0 until the first drawer opening starts the customer load, then stays 1 even if that
	 * load fails.
	 */
	private int flagCustomer = 0;
	/**
	 * Holds one page written by loadCustomerBusiness on the background thread and read in
	 * onPostExecute after that work ends.
	 */
	private List customerBusinessTmp = new ArrayList();
	/**
	 * loadCustomerRelationsNameBook returns this same list object, and the drawer list copies its
	 * contents.
	 */
	private List customerTmp = new ArrayList();
	/**
	 * The adapter reads this list directly, so clearing it and calling notifyDataSetChanged
	 * empties the screen.
	 */
	private List customerBusinessData = new ArrayList();
	/**
	 * Records the group expanded by the last click so it can be collapsed when another group
	 * opens, which keeps at most one group open through clicks.
	 */
	private int lastGroupPosition = 0;
	private int currentGroupPosition = -1;
	/**
	 * Whether the last clicked group ended up expanded; onScrollStateChanged counts one extra
	 * child row when it is true.
	 */
	private boolean isGroupExpanded = false;
	/**
	 * One past the last visible row position, for example 10 + 8 = 18 when rows 10 to 17 are
	 * visible.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Offset of the page most recently requested; limit is the page size sent to the server.
	 */
	private int start = 0;
	private int limit = 20;
	/**
	 * Overwritten for each customer record, so after a load it holds the last record's value.
	 */
	private String imgurl = "";
	private Dialog dialog;
	/**
	 * Set to a customer id by a drawer click; the refresh menu item resets both filters to empty.
	 */
	private String parentIdQuery = "";
	private String managerQuery = "";
	/**
	 * Parses takeDate and reportDate; a string in any other format throws ParseException.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerrelations_dynamic_activity);
		// This dialog stays up until the first business load's onPostExecute dismisses it.
		alert = new HkDialogLoading(this);
		alert.show();
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		businessContentView = (ExpandableListView) this
				.findViewById(R.id.listViewCustomerDynamic);
		listViewFooter = LayoutInflater.from(this).inflate(
				R.layout.pull_refresh, null);
		// The footer is added before setAdapter, which older Android releases require, and it
		// counts as one row at the end of the list.
		businessContentView.addFooterView(listViewFooter);
		listViewFooter.setVisibility(View.GONE);
		customerBusinessContentAdapter = new CustomerBusinessContentAdapter(
				this, customerBusinessData);
		businessContentView.setAdapter(customerBusinessContentAdapter);
		businessContentView.setOnScrollListener(this);
		LoadCustomerBusinessAsyncTask loadCustomerDynamicTask = new LoadCustomerBusinessAsyncTask();
		// First page: start is 0 and both filters are empty.
		loadCustomerDynamicTask.execute("");
		businessContentView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					// Returning true skips the default expand handling, so this listener manages
					// expansion itself. If group 2 is open and group 5 is clicked, group 2
					// collapses, lastGroupPosition becomes 5 and group 5 expands.
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						currentGroupPosition = groupPosition;
						if (businessContentView.isGroupExpanded(groupPosition)) {
							businessContentView.collapseGroup(groupPosition);
							isGroupExpanded = false;
						} else {
							businessContentView.collapseGroup(lastGroupPosition);
							lastGroupPosition = groupPosition;
							businessContentView.expandGroup(groupPosition);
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
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// The customer list is fetched only on this screen's first drawer opening.
				if (flagCustomer == 0) {
					// Dismissed in LoadCustomerAsyncTask.onPostExecute.
					dialog = ProgressDialog.show(CustomerBusinessActivity.this, "加载中...", "客户列表");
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
	 * Returns the parsed customer list, or null when a checked exception ends the load.
	 */
	class LoadCustomerAsyncTask extends AsyncTask<String, Integer, List> {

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

		@Override
		protected void onPostExecute(List result) {
			// Dismisses both the drawer's progress dialog and the business loading dialog.
			dialog.dismiss();
			// result is null when loading or parsing failed
			if (result != null) {
				customerList.clear();
				customerList.addAll(result);
			}
			customerRelationsAdapter.notifyDataSetChanged();
			alert.dismiss();
			super.onPostExecute(result);
		}
	}

	/**
	 * Selecting a customer clears the shown records, filters by that customer's id and reloads
	 * from the first page; managerQuery is kept as it is.
	 */
	private class DrawerItemClickListener implements
			AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			customerBusinessData.clear();
			customerBusinessContentAdapter.notifyDataSetChanged();
			parentIdQuery = customerList.get(position).getId();
			start = 0;
			alert.show();
			LoadCustomerBusinessAsyncTask loadCustomerDynamicTask = new LoadCustomerBusinessAsyncTask();
			loadCustomerDynamicTask.execute("");
			mDrawerLayout.closeDrawers();
			listViewFooter.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills customerBusinessTmp with one page of records. A "failure" reply leaves it empty. If
	 * sendRequest throws, jsonStr stays "" and JSONArray rejects it with a JSONException. Every
	 * key must be present and both dates must be yyyy-MM-dd, or the loop stops early and the task
	 * drops the page.
	 */
	public void loadCustomerBusiness(int start, int limit,
			String parentIdQuery, String managerQuery) throws JSONException,
			ParseException, IOException {
		customerBusinessTmp.clear();
		String jsonStr = "";
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		map.put("start", Integer.valueOf(start).toString());
		map.put("limit", Integer.valueOf(limit).toString());
		map.put("parentId", parentIdQuery);
		map.put("getLandCity", managerQuery);
		map.put("os", "android");
		try {
			jsonStr = cf.sendRequest(LoginData.getServerName()
					+ "/pad.do?method=getCustomerInformationBusiness", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!jsonStr.equals("failure")) {
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String id = jsonObj.getString("id");
				String parentId = jsonObj.getString("parentId");
				String parentName = jsonObj.getString("parentName");
				String city = jsonObj.getString("city");
				String areaStr = jsonObj.getString("area");
				String moneyStr = jsonObj.getString("money");
				String manager = jsonObj.getString("manager");
				String takeDateStr = jsonObj.getString("takeDate");
				String note = jsonObj.getString("note");
				String reportMan = jsonObj.getString("reportMan");
				String reportDateStr = jsonObj.getString("reportDate");
				Date takeDate = sdf.parse(takeDateStr);
				Date reportDate = sdf.parse(reportDateStr);
				float area = Float.parseFloat(areaStr);
				float money = Float.parseFloat(moneyStr);
				CustomerInformationBusiness cid = new CustomerInformationBusiness();
				cid.setId(id);
				cid.setParentId(parentId);
				cid.setParentName(parentName);
				cid.setCity(city);
				cid.setArea(area);
				cid.setMoney(money);
				cid.setManager(manager);
				cid.setTakeDate(takeDate);
				cid.setNote(note);
				cid.setReportDate(reportDate);
				cid.setReportMan(reportMan);
				customerBusinessTmp.add(cid);
			}
		}
	}

	/**
	 * Returns customerTmp itself after refilling it. A "failure" reply returns it empty, so the
	 * drawer list ends up empty. Unreadable JSON throws JSONException.
	 */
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
				// The value is discarded, but getString still throws JSONException if the key is
				// absent, which fails the whole load.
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
	 * Shows each record as a group with a title row, and as a single child holding area, money,
	 * manager and note.
	 */
	class CustomerBusinessContentAdapter extends BaseExpandableListAdapter {

		private List<CustomerInformationBusiness> basicList;
		private Context mContext;

		public CustomerBusinessContentAdapter(Context context, List basicList) {
			this.basicList = basicList;
			mContext = context;
		}

		/**
		 * Ignores childPosition, because each group has exactly one child, the group's own record.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			return basicList.get(groupPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Inflates a fresh view on every call instead of reusing convertView.
		 */
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = View.inflate(mContext,
					R.layout.customer_businessinfo_layout, null);
			TextView businessAreaTextview = (TextView) view
					.findViewById(R.id.businessAreaTextview);
			TextView businessMoneyTextview = (TextView) view
					.findViewById(R.id.businessMoneyTextview);
			TextView businessManagerTextview = (TextView) view
					.findViewById(R.id.businessManagerTextview);
			TextView businessNoteTextview = (TextView) view
					.findViewById(R.id.businessNoteTextview);
			businessAreaTextview.setTextColor(Color.parseColor("#0033ff"));
			businessMoneyTextview.setTextColor(Color.parseColor("#0033ff"));
			businessManagerTextview.setTextColor(Color.parseColor("#0033ff"));
			businessNoteTextview.setTextColor(Color.parseColor("#ff0000"));
			// Float.toString gives strings such as "12.5" for 12.5f.
			float area = basicList.get(groupPosition).getArea();
			float money = basicList.get(groupPosition).getMoney();
			String areaStr = Float.toString(area);
			String moneyStr = Float.toString(money);
			businessAreaTextview.setText(areaStr);
			businessMoneyTextview.setText(moneyStr);
			businessManagerTextview.setText(basicList.get(groupPosition)
					.getManager());
			businessNoteTextview
					.setText(basicList.get(groupPosition).getNote());
			return view;
		}

		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		public Object getGroup(int groupPosition) {
			return basicList.get(groupPosition);
		}

		public int getGroupCount() {
			return basicList.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Title is parentName; the subtitle joins the city with takeDate formatted as yyyy-MM-dd.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = View.inflate(mContext, R.layout.list_item_crm_layout,
					null);
			TextView tv = (TextView) view.findViewById(R.id.textViewMainListItem);
			TextView stv = (TextView) view.findViewById(R.id.textViewSubListItem);
			TextView tvid = (TextView) view
					.findViewById(R.id.textViewListItemId);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.imageviewRightEnd);
			CustomerInformationBusiness baseInfo = basicList.get(groupPosition);
			tvid.setText(baseInfo.getId());
			tv.setText(baseInfo.getParentName());
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(18);
			tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd");
			stv.setText("工程所属区域 (城市):" + baseInfo.getCity() + "    承接时间:"
					+ sdf.format(baseInfo.getTakeDate()));
			// The arrow icon reflects the expanded state passed in by the list.
			if (isExpanded) {
				imageView.setImageResource(R.drawable.open_detail_btn_down_normal);
			} else {
				imageView.setImageResource(R.drawable.open_detail_btn_normal);
			}
			return view;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * doInBackground returns "failure" when a checked exception ends the load, or null when it
	 * succeeds.
	 */
	class LoadCustomerBusinessAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				loadCustomerBusiness(start, limit, parentIdQuery, managerQuery);
			} catch (JSONException e) {
				e.printStackTrace();
				return "failure";
			} catch (ParseException e) {
				e.printStackTrace();
				return "failure";
			} catch (IOException e) {
				e.printStackTrace();
				return "failure";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			alert.dismiss();
			// Appends rather than replaces, so callers that want a fresh list must clear
			// customerBusinessData before starting this task. A failed load appends nothing, moves
			// start back one page and tells the user. A "failure" reply brings no rows and also
			// moves start back one page.
			if ("failure".equals(result)) {
				// The guard keeps start from going below zero. A failure at start 40 moves it back
				// to 20, and a failure at start 0 leaves it at 0.
				if (start >= limit) {
					start = start - limit;
				}
				Toast.makeText(CustomerBusinessActivity.this, "加载失败",
						Toast.LENGTH_SHORT).show();
			} else if (customerBusinessTmp.isEmpty() && start >= limit) {
				start = start - limit;
			} else {
				customerBusinessData.addAll(customerBusinessTmp);
			}
			customerBusinessContentAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_customer_dynamic_refresh:
			// Clears both filters and the shown records, then reloads from the first page.
			start = 0;
			parentIdQuery = "";
			managerQuery = "";
			customerBusinessData.clear();
			customerBusinessContentAdapter.notifyDataSetChanged();
			alert.show();
			LoadCustomerBusinessAsyncTask loadCustomerDynamicTask = new LoadCustomerBusinessAsyncTask();
			loadCustomerDynamicTask.execute("");
			break;
		case R.id.menu_customer_dynamic_sidebar:
			// The drawer's own state decides whether this press opens or closes it.
			if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.openDrawer(mDrawerList);
				flag = 0;
			} else {
				mDrawerLayout.closeDrawer(mDrawerList);
				flag++;
			}
			break;
		// The home button pops this activity from App's stack and finishes it, like the back key.
		case android.R.id.home:
			App app = App.getInstance();
			app.popActivity();
			this.finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			App app = App.getInstance();
			app.popActivity();
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.customer_dynamic_menu, menu);
		CommonFunction function = new CommonFunction();
		// Failures in setMenuIconVisible are only logged; the menu is still inflated and shown.
		try {
			function.setMenuIconVisible(menu, true);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The list's rows are the groups, then the footer, plus one child row when a group is
		// expanded. With 20 groups and none expanded, the trigger is 21, which is reached when the
		// footer is the last visible row; with one group expanded it is 22.
		int itemsLastIndex = customerBusinessContentAdapter.getGroupCount();
		int triggerIndex = 1;
		if (isGroupExpanded) {
			triggerIndex = itemsLastIndex + 2;
		} else {
			triggerIndex = itemsLastIndex + 1;
		}
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == triggerIndex) {
			// start is advanced before the task runs, because doInBackground reads the field.
			start = start + limit;
			listViewFooter.setVisibility(View.VISIBLE);
			alert.show();
			LoadCustomerBusinessAsyncTask loadCustomerDynamicTask = new LoadCustomerBusinessAsyncTask();
			loadCustomerDynamicTask.execute("");
			// execute returns at once, so the footer is hidden right after the load starts, not
			// when it finishes.
			listViewFooter.setVisibility(View.GONE);
		}
		// A finger scroll shows the footer again.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			listViewFooter.setVisibility(View.VISIBLE);
		}
	}
}
