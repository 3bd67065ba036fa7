/*
 * Shows a paged list of projects that can be filtered by organisation through a horizontal strip
 * built from two parallel string resource arrays. loadData posts the base class's start and limit
 * plus the current orgId, and appends the returned rows to listData. Pull-to-refresh calls
 * loadData again. Choosing an organisation or the refresh menu item cancels requests tagged with
 * this activity, clears the list, resets start to 0 and reloads. The loading flag marks a request
 * in flight, so onRestart can reissue one that onStop cancelled. Tapping a row opens MachineList
 * for that project.
 */
package com.zt.pmstander.machineequip;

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

public class ProjectList extends PullToRefreshListActivity {
	private HkDialogLoading alert;
	private RequestQueue mRequestQueue;
	private ListAdapter mAdapter;
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

	BadgeView badgeNow;

	private HorizontalScrollView orgScrollView;
	/**
	 * Parallel arrays in which index i of the names matches index i of the ids. orgIdArray must
	 * have at least as many entries as orgNameArray, or the strip build fails.
	 */
	private String[] orgNameArray, orgIdArray;

	/**
	 * Starts empty and is reset to empty by the refresh menu item. getParams reads it each time it
	 * sends the value as orgId.
	 */
	private String orgId = "";

	/**
	 * Set true when a request starts and false in both callbacks. It stays true if the request is
	 * cancelled before it answers.
	 */
	private boolean loading;

	List<BadgeView> badgeList = new ArrayList<BadgeView>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_machine_projectlist);
		listview = getListView();
		listview.setOnScrollListener(this);

		init();
	}

	void init() {
		Resources res = getResources();
		orgNameArray = res.getStringArray(R.array.orgName);
		orgIdArray = res.getStringArray(R.array.orgId);

		initScrollerView();

		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		mAdapter = new ListAdapter(listData, this);
		setListAdapter(mAdapter);

		loadData();

		setOnPullToRefreshListener(new OnPullToRefreshListener() {
			public void onRefresh(int page, int rows) {
				loadData();
			}
		});

	}

	void initScrollerView() {
		orgScrollView = (HorizontalScrollView) findViewById(R.id.orgScrollView);
		for (int i = 0; i < orgNameArray.length; i++) {
			LinearLayout view = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.pmstander_ploe_org_item, null);

			TextView text = (TextView) view.findViewById(R.id.orgName);
			text.setText(orgNameArray[i]);
			view.setOnClickListener(new listener());

			// Every organisation item is added to the same orgView container inside the scroll
			// view.
			LinearLayout linearLayout = (LinearLayout) orgScrollView
					.findViewById(R.id.orgView);
			linearLayout.addView(view);

			// One badge per organisation. The click listener hides all badges and shows the
			// clicked one, marking the active filter.
			BadgeView badge = new BadgeView(this, view);
			badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			badge.setText("i");
			badge.setTextColor(Color.WHITE);
			badge.setBadgeBackgroundColor(Color.RED);
			badge.setTextSize(8);
			badgeList.add(badge);
			
			// The tag carries both the orgId and the badge, so one shared listener class can
			// recover them from the clicked view.
			Map item = new HashMap();
			item.put("orgId", orgIdArray[i]);
			item.put("badge", badge);
			view.setTag(item);
		}

	}

	void loadData() {
		alert.show();
		loading = true;
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				// New rows are appended, so callers that want a fresh list clear listData and
				// reset start first.
				List<Map<String, Object>> list = Util.jsonToList(response);
				listData.addAll(list);
				mAdapter.notifyDataSetChanged();
				loading = false;
				alert.dismiss();
			}

		};

		Response.ErrorListener errrorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				loading = false;
				alert.dismiss();
				Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		};

		BaseStringRequest myReq = new BaseStringRequest(Method.POST,
				LoginData.getServerName()
						+ "/pad.do?method=getPMProjectListForMachine", listener,
				errrorListener) {

			@Override
	        public Map<String, String> getHeaders() throws AuthFailureError {
	            Map<String, String> map = new HashMap<String, String>();
	            map.put("Cookie", "JSESSIONID=" +LoginData.getLoginSessionId());
	            return map;
	        }

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("start", ProjectList.this.getStart() + "");
				map.put("limit", ProjectList.this.getLimit() + "");
				map.put("orgId", orgId);

				return map;
			}

		};

		// Tagging with this activity lets cancelAll(this) on refresh, organisation click and
		// onStop drop the request.
		myReq.setTag(this);
		mRequestQueue.add(myReq);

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

		public long getItemId(int position) {
			return (long) position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			Map item = (Map) data.get(position);
			// Each row's "light" value must parse as an integer. A missing value becomes "null"
			// and Integer.parseInt throws.
			int light = Integer.parseInt(item.get("light") + "");

			// Recycled rows reuse their ViewHolder, so only new rows pay for inflation and
			// lookups.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.pmstander_machine_projectlist_item, null);
				viewHolder = new ViewHolder();
				viewHolder.light = (ImageView) convertView
						.findViewById(R.id.light);
				viewHolder.textViewMainListItem = ((TextView) convertView
						.findViewById(R.id.textViewMainListItem));
				viewHolder.textViewSubListItem = (TextView) convertView
						.findViewById(R.id.textViewSubListItem);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}

			changeLight(viewHolder.light, light);
			viewHolder.textViewMainListItem.setText(item.get("projectName")
					+ "");

			viewHolder.textViewSubListItem.setText("区域公司:"
					+ item.get("orgName") + "   项目经理:"
					+ item.get("projectManager"));

			return convertView;
		}
	}

	/**
	 * A value of 1 shows the yellow icon and 2 shows the red one. Any other value hides the icon
	 * with INVISIBLE, which keeps its space so row text stays aligned.
	 */
	void changeLight(ImageView lightImg, int lightInt) {
		switch (lightInt) {
		case 1:
			lightImg.setVisibility(View.VISIBLE);
			lightImg.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_light_yellow));
			break;
		case 2:
			lightImg.setVisibility(View.VISIBLE);
			lightImg.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_light_red));
			break;
		default:
			lightImg.setVisibility(View.INVISIBLE);
			break;
		}
	}

	class ViewHolder {
		ImageView light;
		TextView textViewMainListItem, textViewSubListItem;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Map<String, Object> item = listData.get(position);
		Intent intent = new Intent(this, MachineList.class);
		intent.putExtra("id", item.get("id") + "");
		intent.putExtra("projectName", item.get("projectName") + "");
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refrsh_menu, menu);
		CommonFunction fun = new CommonFunction();
		try {
			fun.setMenuIconVisible(menu, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// The filter is being cleared, so the active organisation's badge is hidden.
			if (badgeNow != null)
				badgeNow.hide();
			// Cancelling first keeps a late response from an earlier query from appending to the
			// cleared list.
			mRequestQueue.cancelAll(this);
			listData.clear();
			mAdapter.notifyDataSetChanged();
			orgId = "";
			this.setStart(0);
			loadData();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	class listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Map item = (Map) v.getTag();
			// The field is set before loadData so getParams sends the new organisation.
			orgId = (String) item.get("orgId");

			Iterator<BadgeView> ite = badgeList.iterator();
			while (ite.hasNext()) {
				ite.next().hide();
			}
			
			badgeNow = (BadgeView) item.get("badge");

			badgeNow.show();

			mRequestQueue.cancelAll(ProjectList.this);
			listData.clear();
			mAdapter.notifyDataSetChanged();
			ProjectList.this.setStart(0);
			loadData();
		}

	}

	public void onStop() {
		super.onStop();
		mRequestQueue.cancelAll(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Volley delivers no callback for a cancelled request, so loading is still true if onStop
		// cancelled a load. In that case the load is restarted here.
		if (loading)
			loadData();
	}

}
