/*
 * Shows customer development and land-acquisition updates in an expandable list, loaded page by
 * page from the server, with a side drawer of customers that narrows the list to one customer.
 * Each load runs on an AsyncTask: loadCustomerDyanmic fills the customerDynamicTmp buffer in the
 * background, and onPostExecute appends it to customerDynamicData, which the content adapter reads
 * directly. The start offset, the limit and the query fields are shared state; a scroll to the
 * bottom, a drawer pick or a refresh changes them before starting a new task. The drawer's
 * customer list is fetched once, the first time the drawer opens.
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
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

import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.CustomerInformationAddImg;
import com.zt.data.CustomerInformationDynamic;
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
 * 客户动态查看类
 */
public class CustomerDynamicActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	/**
	 * Records the last sidebar menu action: 0 after an open, above 0 after a close. The drawer's
	 * own state decides what the next press does. Being static, it keeps its value across
	 * instances of this activity.
	 */
	private static int flag = 1;
	/**
	 * 0 until the drawer first opens. It is then set to 1 so the customer list is requested only
	 * once for this screen.
	 */
	private int flagCustomer = 0;
	/**
	 * 客户动态内容列表
	 */
	private ExpandableListView dynamicContentView;
	/**
	 * Customers shown in the drawer, shared by reference with customerRelationsAdapter;
	 * LoadCustomerAsyncTask refills it, and a drawer click reads it by the clicked position.
	 */
	private List<CustomerInformationAddImg> customerDynamicList = new ArrayList<CustomerInformationAddImg>();
	/**
	 * Output buffer for loadCustomerDyanmic. It is cleared before a request, and the
	 * onPostExecute handler copies from it on the UI thread.
	 */
	private List customerDynamicTmp = new ArrayList();
	/**
	 * Holds the image URL of the last row read by loadCustomerRelationsNameBook.
	 */
	private String imgurl = "";
	/**
	 * 客户动态展开列表
	 */
	private List customerDynamicData = new ArrayList();
	private CustomerRelationsAdapter customerRelationsAdapter;
	/**
	 * 客户动态内容展开列表适配器
	 */
	private CustomerDynamicContentAdapter customerDynamicContentAdapter;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;

	/**
	 * The group expanded by the last click, collapsed before another one opens, so the click
	 * handler keeps at most one group open.
	 */
	private int lastGroupPosition = 0;
	private int currentGroupPosition = -1;
	/**
	 * Whether a group is open; onScrollStateChanged counts its one child row when it looks for the
	 * end of the list.
	 */
	private boolean isGroupExpanded = false;
	// 页脚刷新对象
	/**
	 * 列表底部，类似iphone的下拉刷新界面
	 */
	private View listViewFooter;

	/**
	 * 当前已经显示项个数
	 */
	private int visibleItemCount;

	/**
	 * 当前可见项中的最后项索引
	 */
	private int visibleLastIndex = 0;
	/**
	 * 当前查询的起始位置
	 */
	private int start = 0;

	/**
	 * 每次滚动到底部时加载信息个数
	 */
	private int limit = 20;

	/**
	 * 客户关系查询参数
	 */
	private String parentIdQuery = "";
	/**
	 * Land-city and land-date filters sent with every dynamic request; the refresh menu resets
	 * them to empty and null.
	 */
	private String getLandCityQuery = "";
	private Date getLandDateBeginQuery;
	private Date getLandDateEndQuery;
	/**
	 * 等待对话框
	 */
	private HkDialogLoading alert;
	private Dialog dialog;
	private String dynamicCity;

	/**
	 * Used by loadCustomerDyanmic on the background thread; getGroupView builds its own formatter
	 * on the UI thread.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * 方法说明：视图创建方法
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerrelations_dynamic_activity);

		// 显示加载等待对话框
		alert = new HkDialogLoading(CustomerDynamicActivity.this);
		// The onPostExecute of either task dismisses it.
		alert.show();

		dynamicContentView = (ExpandableListView) findViewById(R.id.listViewCustomerDynamic);// 客户动态内容列表

		listViewFooter = LayoutInflater.from(CustomerDynamicActivity.this)
				.inflate(R.layout.pull_refresh, null);
		// The footer is added before setAdapter, which older ListView versions require, and it
		// counts as one more row in the scroll positions onScrollStateChanged compares.
		dynamicContentView.addFooterView(listViewFooter);
		listViewFooter.setVisibility(View.GONE);

		customerDynamicContentAdapter = new CustomerDynamicContentAdapter(
				CustomerDynamicActivity.this, customerDynamicData);
		dynamicContentView.setAdapter(customerDynamicContentAdapter);// 设置动态内容列表列表适配器

		dynamicContentView.setOnScrollListener(this);// 滚动事件调用加载事件

		LoadCustomerDynamicAsyncTask loadCustomerDynamicTask = new LoadCustomerDynamicAsyncTask();// 加载数据线程
		// First page: start 0, limit 20, empty customer and city filters.
		loadCustomerDynamicTask.execute("");

		// 为客户动态列表添加展开子项监听
		dynamicContentView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// When the group is closed, the last opened group is collapsed first, so
						// clicking group 3 while group 1 is open leaves only group 3 open.
						currentGroupPosition = groupPosition;
						if (dynamicContentView.isGroupExpanded(groupPosition)) {
							dynamicContentView.collapseGroup(groupPosition);
							isGroupExpanded = false;
						} else {
							dynamicContentView
									.collapseGroup(lastGroupPosition);
							lastGroupPosition = groupPosition;
							dynamicContentView.expandGroup(groupPosition);
							isGroupExpanded = true;
						}
						// Returning true consumes the click, so the list's default expand toggle
						// does not run on top of this one.
						return true;
					}
				});

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.customer_left_drawer);

		customerRelationsAdapter = new CustomerRelationsAdapter(this,
				customerDynamicList);

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int arg0) {

			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {

			}

			@Override
			public void onDrawerOpened(View arg0) {
				// 显示加载对话框
				if (flagCustomer == 0) {
					dialog = ProgressDialog.show(CustomerDynamicActivity.this,
							"加载中...", "客户列表");
					LoadCustomerAsyncTask loadCustomerAsyncTask = new LoadCustomerAsyncTask();
					loadCustomerAsyncTask.execute("");
					flagCustomer = 1;
				}
			}

			@Override
			public void onDrawerClosed(View arg0) {

			}
		});

		// Drawer rows come from customerDynamicList, so a click position indexes that list
		// directly.
		mDrawerList.setAdapter(customerRelationsAdapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	}

	private void selectItem(int position) {

	}

	/**
	 * 方法说明：客户动态查询接口方法,返回客户动态列表的多个客户动态信息
	 * 
	 * @param start
	 *            起始查询条数
	 * @param limit
	 *            一次查询个数
	 * @param parentIdQuery
	 *            客户ID
	 * @param getLandCityQuery
	 *            拿地城市
	 * @param getLandDateBeginQuery
	 *            拿地开始时间
	 * @param getLandDateEndQuery
	 *            拿地结束时间
	 * @throws JSONException
	 * @throws ParseException
	 * @throws IOException
	 */
	public void loadCustomerDyanmic(int start, int limit, String parentIdQuery,
			String getLandCityQuery, Date getLandDateBeginQuery,
			Date getLandDateEndQuery) throws JSONException, ParseException,
			IOException {
		// Cleared first so a failed or empty response leaves nothing from an earlier page to be
		// appended again.
		customerDynamicTmp.clear();
		String jsonStr = "";
		CommonFunction cf = new CommonFunction();
		// start and limit are sent as decimal strings; the date filters go in as Date objects or
		// null.
		Map map = new HashMap();
		map.put("start", Integer.valueOf(start).toString());
		map.put("limit", Integer.valueOf(limit).toString());
		map.put("parentId", parentIdQuery);
		map.put("getLandCity", getLandCityQuery);
		map.put("getLandDateBegin", getLandDateBeginQuery);
		map.put("getLandDateEnd", getLandDateEndQuery);
		map.put("os", "android");

		// If sendRequest throws, jsonStr stays empty and new JSONArray("") throws JSONException,
		// which the task records as a failure.
		try {
			// 发起HTTP请求返回JSON
			jsonStr = cf.sendRequest(LoginData.getServerName()
					+ "/pad.do?method=getCustomerInformationDynamic", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!jsonStr.equals("failure")) {
			JSONArray jsonArray = null;
			jsonArray = new JSONArray(jsonStr);

			// Each array element must carry every key read below; getString throws JSONException
			// for a missing key.
			for (int i = 0; i < jsonArray.length(); i++) {
				CustomerInformationDynamic customerInformationObject = new CustomerInformationDynamic();// 每一个客户信息对象
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String id = jsonObj.getString("id");
				String parentId = jsonObj.getString("parentId");
				String parentName = jsonObj.getString("parentName");
				String theDateStr = jsonObj.getString("theDate");
				String getLandCity = jsonObj.getString("getLandCity");
				String getLandDateStr = jsonObj.getString("getLandDate");
				String landAreaStr = jsonObj.getString("landArea");
				String landPricesStr = jsonObj.getString("landPrices");
				String otherInfo = jsonObj.getString("otherInfo");
				String dynamic = jsonObj.getString("dynamic");
				String reportMan = jsonObj.getString("reportMan");
				String reportDateStr = jsonObj.getString("reportDate");

				// An empty theDate or getLandDate leaves the field null, and getGroupView shows a
				// null land date as blank.
				Date theDate = null;
				if (theDateStr.isEmpty()) {
					theDate = null;
				} else {
					theDate = sdf.parse(theDateStr);
				}

				Date getLandDate = null;
				if (getLandDateStr.isEmpty()) {
					getLandDate = null;
				} else {
					getLandDate = sdf.parse(getLandDateStr);
				}

				// reportDate, landArea and landPrices are parsed as given, with no empty check.
				Date reportDate = sdf.parse(reportDateStr);
				float landArea = Float.parseFloat(landAreaStr);
				float landPrices = Float.parseFloat(landPricesStr);

				customerInformationObject.setId(id);
				customerInformationObject.setParentId(parentId);
				customerInformationObject.setParentName(parentName);
				customerInformationObject.setTheDate(theDate);
				customerInformationObject.setGetLandCity(getLandCity);
				customerInformationObject.setGetLandDate(getLandDate);
				customerInformationObject.setLandArea(landArea);
				customerInformationObject.setLandPrices(landPrices);
				customerInformationObject.setOtherInfo(otherInfo);
				customerInformationObject.setDynamic(dynamic);
				customerInformationObject.setReportMan(reportMan);
				customerInformationObject.setReportDate(reportDate);

				// Rows added before a ParseException stop the loop are kept, so the caller appends
				// the part of the page read so far.
				customerDynamicTmp.add(customerInformationObject);
			}
		}
	}

	/**
	 * 方法说明：客户姓名查询
	 * 
	 * @throws ParseException
	 * @throws JSONException
	 * @throws IOException
	 */
	public List loadCustomerRelationsNameBook() throws JSONException,
			ParseException, IOException {

		// This fills a list of its own and returns that list itself. The caller
		// copies it out with addAll.
		List list = new ArrayList();
		String jsonStr = "";
		CommonFunction cf = new CommonFunction();
		// The customer list is not paged; only the os parameter is sent.
		Map<String, String> map = new HashMap<String, String>();
		map.put("os", "android");

		try {
			// 发起HTTP请求返回JSON
			jsonStr = cf.sendRequest(LoginData.getServerName()
					+ "/pad.do?method=getCustomer", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!jsonStr.equals("failure")) {
			JSONArray jsonArray = null;
			jsonArray = new JSONArray(jsonStr);

			for (int i = 0; i < jsonArray.length(); i++) {
				CustomerInformationAddImg customerInformationAddImgObject = new CustomerInformationAddImg();// 每一个客户信息对象
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String id = jsonObj.getString("id");
				String name = jsonObj.getString("name");
				// Its value is not kept, but getString throws when the key is absent, so each row
				// must still carry it.
				jsonObj.getString("num");
				imgurl = jsonObj.getString("imgurl");

				customerInformationAddImgObject.setId(id);
				customerInformationAddImgObject.setName(name);
				customerInformationAddImgObject.setImgurl(imgurl);

				list.add(customerInformationAddImgObject);
			}
		}
		// Empty when the server answers "failure"; the task turns an exception into a null result.
		return list;// 返回列表信息
	}

	/**
	 * 方法说明：客户动态展开内容适配器
	 */
	class CustomerDynamicContentAdapter extends BaseExpandableListAdapter {
		private Context mContext;
		private List<CustomerInformationDynamic> basicList;

		/**
		 * basicList is the same object as customerDynamicData, so addAll on that field plus
		 * notifyDataSetChanged refreshes the view.
		 */
		public CustomerDynamicContentAdapter(Context context, List basicList) {
			this.basicList = basicList;
			this.mContext = context;
		}

		/**
		 * Each group has one child, and that child shows more fields from the same record, so the
		 * group's record is returned.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// 子对象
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
			View view = View.inflate(this.mContext,
					R.layout.customer_detailinfo_layout, null);
			TextView dynamicLandAreaTextview = (TextView) view
					.findViewById(R.id.dynamicLandAreaTextview);
			TextView dynamicLandPricesTextview = (TextView) view
					.findViewById(R.id.dynamicLandPricesTextview);
			TextView dynamicOtherTextview = (TextView) view
					.findViewById(R.id.dynamicOtherTextview);
			float landarea = basicList.get(groupPosition).getLandArea();
			float landprices = basicList.get(groupPosition).getLandPrices();
			String landareaStr = Float.toString(landarea);
			String landpricesStr = Float.toString(landprices);
			dynamicLandAreaTextview.setText(landareaStr);
			dynamicLandPricesTextview.setText(landpricesStr);
			dynamicOtherTextview
					.setText(basicList.get(groupPosition).getOtherInfo());

			TextView tvDetail = (TextView) view
					.findViewById(R.id.tvCustomerDynamicDetails);
			tvDetail.setText(basicList.get(groupPosition).getDynamic());

			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// 子节点个数
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// 主节点对象
			return basicList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			// 主界面的内容总数
			return basicList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = View.inflate(this.mContext,
					R.layout.list_item_crm_layout, null);
			TextView tv = (TextView) view
					.findViewById(R.id.textViewMainListItem);
			TextView stv = (TextView) view
					.findViewById(R.id.textViewSubListItem);
			TextView tvid = (TextView) view
					.findViewById(R.id.textViewListItemId);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.imageviewRightEnd);

			CustomerInformationDynamic baseInfo = basicList.get(groupPosition);
			tvid.setText(baseInfo.getId());
			tv.setText(baseInfo.getParentName());
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(18);
			tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			String landCity = baseInfo.getGetLandCity();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Builds a line like "拿地城市:X    拿地时间:2020-01-05", leaving the date blank when it is
			// null.
			stv.setText("拿地城市:" + landCity + "    拿地时间:"
					+ (baseInfo.getGetLandDate() == null ? "" : sdf.format(baseInfo.getGetLandDate())));

			// The arrow points down while the group is open.
			if (isExpanded) {
				imageView.setImageResource(R.drawable.open_detail_btn_down_normal);
			} else {
				imageView.setImageResource(R.drawable.open_detail_btn_normal);
			}

			return view;
		}

		@Override
		public boolean hasStableIds() {
			// 主节点是否有自己的ID。用来判断数据源的改变是否会对主节点造成影响
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			selectItem(position);
			// The old customer's rows are removed and start goes back to 0, so the new customer's
			// list begins at its first page.
			customerDynamicData.clear();
			customerDynamicContentAdapter.notifyDataSetChanged();
			// Set before the task runs, because doInBackground reads parentIdQuery when it starts.
			parentIdQuery = customerDynamicList.get(position).getId();
			start = 0;
			// 显示等待对话框
			alert.show();
			LoadCustomerDynamicAsyncTask loadCustomerDynamicTask = new LoadCustomerDynamicAsyncTask();
			loadCustomerDynamicTask.execute("");
			mDrawerLayout.closeDrawers();

			listViewFooter.setVisibility(View.GONE);
		}
	}

	/**
	 * 方法说明：客户动态信息刷新异步加载数据
	 */
	class LoadCustomerDynamicAsyncTask extends AsyncTask<String, Integer, String> {
		private boolean failed = false;
		@Override
		protected String doInBackground(String... params) {
			try {
				loadCustomerDyanmic(start, limit, parentIdQuery,
						getLandCityQuery, getLandDateBeginQuery,
						getLandDateEndQuery);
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

		@Override
		protected void onPostExecute(String result) {
			alert.dismiss();// 关闭ProgressDialog
			// A page that failed or brought no rows is asked for again by the next scroll.
			if ((failed || customerDynamicTmp.isEmpty()) && start >= limit) {
				start = start - limit;
				customerDynamicTmp.clear();
			}
			// Runs on the UI thread, so the list the adapter reads is changed only here and in the
			// click and menu handlers.
			customerDynamicData.addAll(customerDynamicTmp);
			customerDynamicContentAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

	}

	/**
	 * 方法说明：客户列表查询异步加载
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
			// dialog exists here because this task starts only from onDrawerOpened, which creates
			// it first.
			dialog.dismiss();
			alert.dismiss();
			// Cleared even on failure, so a failed fetch leaves the drawer empty.
			customerDynamicList.clear();
			// 加载失败时结果为null
			if (result != null) {
				customerDynamicList.addAll(result);// 客户动态列表仅显示搜索结果的客户姓名列表
			}
			customerRelationsAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	/**
	 * 方法说明：返回键返回上一页，不再退出客户关系刷新
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The activity is removed from the App stack before finish, and returning true keeps
			// the default back handling from running as well.
			App.getInstance().popActivity();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 方法说明：菜单项选中触发时间
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:// 标题人物窗口返回按钮
			App.getInstance().popActivity();
			finish();// 关闭当前的Activity页面
			return true;
		case R.id.menu_customer_dynamic_sidebar:
			// The drawer's actual state decides whether this press opens or closes it.
			if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.openDrawer(mDrawerList);
				flag = 0;
			} else {
				mDrawerLayout.closeDrawer(mDrawerList);
				flag++;
			}
			return true;
		case R.id.menu_customer_dynamic_refresh:
			// Clears the customer and date filters and restarts from the first page, so the full
			// list loads again.
			start = 0;
			parentIdQuery = "";
			getLandCityQuery = "";
			getLandDateBeginQuery = null;
			getLandDateEndQuery = null;
			customerDynamicData.clear();
			customerDynamicContentAdapter.notifyDataSetChanged();
			// 显示等待对话框
			alert.show();
			LoadCustomerDynamicAsyncTask loadCustomerDynamicTask = new LoadCustomerDynamicAsyncTask();
			loadCustomerDynamicTask.execute("");
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * 方法说明：自定义的菜单显示图标，默认不显示图标
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.customer_dynamic_menu, menu);

		// 解决MENU中图标的显示问题
		CommonFunction function = new CommonFunction();
		try {
			// The reflection exceptions are only logged; the menu is still shown, maybe without
			// icons.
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

	/**
	 * 方法说明：记录当前可见项中的最后项索引，滑动到底部时用于触发加载更多数据。
	 * 
	 * @param view
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param totalItemCount
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Index one past the last visible row; with rows 15 to 20 on screen, 15 + 6 gives 21.
		visibleLastIndex = firstVisibleItem + visibleItemCount;
	}

	/**
	 * 方法说明：调用加载更多数据的方法
	 * 
	 * @param view
	 * @param scrollState
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		int itemsLastIndex = customerDynamicContentAdapter.getGroupCount();
		// With 20 groups, the footer makes the list 21 rows; an open group adds a child row,
		// making it 22. A last index equal to that means the footer is on screen.
		int targetLastIndex = isGroupExpanded ? itemsLastIndex + 2
				: itemsLastIndex + 1;

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == targetLastIndex) {
			// 如果是自动加载,可以在这里放置异步加载数据的代码
			start = start + limit;
			listViewFooter.setVisibility(View.VISIBLE);
			// 显示等待对话框
			alert.show();
			LoadCustomerDynamicAsyncTask loadCustomerDynamicTask = new LoadCustomerDynamicAsyncTask();
			loadCustomerDynamicTask.execute("");
			// execute returns at once, so the footer is hidden again before the load finishes; the
			// loading dialog stays up until onPostExecute.
			listViewFooter.setVisibility(View.GONE);
		}
		// Touching to scroll shows the footer.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			listViewFooter.setVisibility(View.VISIBLE);
		}

	}
}
