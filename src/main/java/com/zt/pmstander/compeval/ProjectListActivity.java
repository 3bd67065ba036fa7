/*
 * Lists projects for the comparison evaluation with pull-to-refresh paging and a top bar of
 * regional companies used as a filter. init builds one tappable company item with a badge for each
 * entry of the two string arrays, then loads the first rows. Each pull posts the inherited
 * getStart and getLimit and appends the result to listData. Choosing a company or the refresh menu
 * item cancels requests tagged loadTag, empties the list, resets start to 0 and reloads, with
 * orgId set to that company's id or to empty. Tapping a project opens PartListActivity.
 */
package com.zt.pmstander.compeval;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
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

public class ProjectListActivity extends PullToRefreshListActivity {

	private HorizontalScrollView orgScrollView;
	private HkDialogLoading alert;
	private RequestQueue mRequestQueue;
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private ListAdapter mAdapter;
	private String[] orgNameArray;
	private String[] orgIdArray;
	/**
	 * The badge of the chosen company, null until a company is tapped; the refresh action hides
	 * it.
	 */
	BadgeView badgeNow = null;
	/**
	 * Starts empty and is reset to empty by the refresh action; a company tap sets it to that
	 * company's id. Every load posts it.
	 */
	private String orgId = "";
	/**
	 * A private tag object for list loads, so cancelAll removes only these requests and no others
	 * on the queue.
	 */
	private final Object loadTag = new Object();
	List<BadgeView> badgeList = new ArrayList<BadgeView>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_constru_projectlist);
		listview = this.getListView();
		listview.setOnScrollListener(this);

		init();
	}

	void init() {
		// 获取资源文件
		Resources res = getResources();
		// The two arrays are paired by index, so orgIdArray needs at least as many entries as
		// orgNameArray, or initScrollerView throws on orgIdArray[i].
		orgNameArray = res.getStringArray(R.array.orgName);
		orgIdArray = res.getStringArray(R.array.orgId);

		// 初始化滚动条
		initScrollerView();

		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);

		mAdapter = new ListAdapter(listData, this);
		setListAdapter(mAdapter);

		// The first load runs before the refresh listener is set, with orgId empty and the start
		// value the base class begins with.
		loadData();

		setOnPullToRefreshListener(new OnPullToRefreshListener() {

			@Override
			public void onRefresh(int start, int limit) {
				// The start and limit passed in are not used here; getParams reads them again
				// through getStart and getLimit when the body is built.
				loadData();
			}
		});
	}

	/**
	 * 初始化顶部区域选择条
	 */
	void initScrollerView() {
		orgScrollView = (HorizontalScrollView) findViewById(R.id.orgScrollView);
		// Each company gets one inflated item in the scrolling row, in the order of the name
		// array.
		for (int i = 0; i < orgNameArray.length; i++) {
			// 加载区域选项
			LinearLayout view = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.pmstander_ploe_org_item, null);
			TextView text = (TextView) view.findViewById(R.id.orgName);
			text.setText(orgNameArray[i]);
			view.setOnClickListener(new listener());

			LinearLayout linearLayout = (LinearLayout) orgScrollView
					.findViewById(R.id.orgView);
			linearLayout.addView(view);

			// 加载提醒类似EMAIL未读数目
			BadgeView badge = new BadgeView(this, view);
			badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			badge.setText("i");
			badge.setTextColor(Color.WHITE);
			badge.setBadgeBackgroundColor(Color.RED);
			badge.setTextSize(8);
			badgeList.add(badge);
			// 加载区域ID
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("orgId", orgIdArray[i]);
			map.put("badge", badge);
			view.setTag(map);
		}
	}

	void loadData() {
		alert.show();
		BaseStringRequest request = new BaseStringRequest(
				Method.POST,
				LoginData.getServerName()
						+ "/pad.do?method=getPMProjectListForComp",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<Map<String, Object>> resultList = Util
								.jsonToList(response);
						// Rows are appended so successive pulls build up the list; the company and
						// refresh handlers clear it first.
						listData.addAll(resultList);
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(),
								"获取数据失败", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {

			/**
			 * 传递会话Id
			 */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", "JSESSIONID="
						+ LoginData.getLoginSessionId());
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// Paging values are read when Volley builds the body, so they reflect the start
				// value at send time.
				params.put("start", getStart() + "");
				params.put("limit", getLimit() + "");
				params.put("orgId", orgId);
				return params;
			}

		};
		request.setTag(loadTag);
		mRequestQueue.add(request);
	}

	/**
	 * Maps a light code to an icon: 1 shows yellow, 2 shows red, and any other value, such as 0,
	 * makes the image INVISIBLE, which still keeps its space in the layout.
	 */
	void changeLight(ImageView lightImg, int lightInt) {
		switch (lightInt) {
		case 1:
			lightImg.setVisibility(View.VISIBLE);
			lightImg.setImageDrawable(this.getResources().getDrawable(
					R.drawable.icon_light_yellow));
			break;
		case 2:
			lightImg.setVisibility(View.VISIBLE);
			lightImg.setImageDrawable(this.getResources().getDrawable(
					R.drawable.icon_light_red));
			break;
		default:
			lightImg.setVisibility(View.INVISIBLE);
			break;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// PartListActivity reads these three extras by the same keys; a missing field is passed as
		// the text null.
		Map<String, Object> map = listData.get(position);
		Intent intent = new Intent(this, PartListActivity.class);
		intent.putExtra("projectName", map.get("projectName") + "");
		intent.putExtra("projectId", map.get("projectId") + "");
		intent.putExtra("orgId", map.get("orgId") + "");
		startActivity(intent);
	}

	class ListAdapter extends BaseAdapter {
		private List data;
		private Context mContext;

		public ListAdapter(List data, Context __context) {
			this.data = data;
			mContext = __context;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast is unchecked because the adapter holds a raw List of response maps.
			Map<String, Object> data = (Map<String, Object>) this.data
					.get(position);
			ViewHolder holder;
			// Inflates the item and looks up its views only for a new row; a recycled row reuses
			// the ViewHolder in its tag.
			if (convertView == null) {
				convertView = LinearLayout.inflate(mContext,
						R.layout.pmstander_constru_projectlist_item, null);
				holder = new ViewHolder();
				holder.light = (ImageView) convertView.findViewById(R.id.light);
				holder.textViewMainListItem = (TextView) convertView
						.findViewById(R.id.textViewMainListItem);
				holder.textViewSubListItem = (TextView) convertView
						.findViewById(R.id.textViewSubListItem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textViewMainListItem.setText(data.get("projectName") + "");
			// Six server fields are joined with labels into one line; missing ones show as null.
			holder.textViewSubListItem.setText("区域公司:" + data.get("orgName")
					+ "   项目经理:" + data.get("projectManager") + "   验评状态:"
					+ data.get("ploeStatus") + "   考核项目:"
					+ data.get("evalCount") + "   达标项目数:"
					+ data.get("completeCount") + "   达标率:"
					+ data.get("result"));
			return convertView;
		}
	}

	class ViewHolder {
		ImageView light;// 灯
		TextView textViewMainListItem;// 列表主信息
		TextView textViewSubListItem;// 列表副信息
	}

	class listener implements View.OnClickListener {

		@Override
		public void onClick(View event) {
			// The tag was set in initScrollerView and holds the tapped company's id and badge.
			Map<String, Object> map = (Map<String, Object>) event.getTag();
			orgId = (String) map.get("orgId");
			// 隐藏所有提醒
			Iterator<BadgeView> ite = badgeList.iterator();
			while (ite.hasNext()) {
				ite.next().hide();
			}
			badgeNow = (BadgeView) map.get("badge");
			badgeNow.show();
			// Cancelling first keeps a late response for the old filter out of the cleared list.
			// Clearing and notifying empties the view at once, and start returns to 0 so the new
			// filter loads from the beginning.
			mRequestQueue.cancelAll(loadTag);
			listData.clear();
			mAdapter.notifyDataSetChanged();
			setStart(0);
			loadData();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refrsh_menu, menu);
		// Icon visibility is set through CommonFunction; any exception is printed and the menu is
		// still built.
		CommonFunction func = new CommonFunction();
		try {
			func.setMenuIconVisible(menu, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Refresh drops the company filter as well as the rows, then reloads from start 0 with
		// orgId empty.
		case R.id.menu_refresh:// 刷新;
			if (badgeNow != null) {
				badgeNow.hide();
			}
			mRequestQueue.cancelAll(loadTag);
			listData.clear();
			mAdapter.notifyDataSetChanged();
			orgId = "";
			setStart(0);
			loadData();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the page requests, so their callbacks do not run once the screen is gone. They
		// still arrive while it is only stopped.
		mRequestQueue.cancelAll(loadTag);
		// Stopping the queue after cancelling ends its dispatch work once the screen is destroyed.
		mRequestQueue.stop();
	}
}
