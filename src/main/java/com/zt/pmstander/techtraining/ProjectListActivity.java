/*
 * Shows a list of projects fetched from the server, filtered by an organization picked from a
 * horizontal strip of org entries built from two parallel string arrays. Each org entry carries
 * its id and badge in its tag. Clicking an entry or the refresh menu item clears listData, resets
 * the start value to 0 and calls loadData, which appends the response rows to that same list, the
 * one the adapter reads. Tapping a project row opens TrainingListActivity with that project's name
 * and id as string extras.
 */
package com.zt.pmstander.techtraining;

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
import android.view.View.OnClickListener;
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
import com.android.volley.Response.Listener;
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
	private RequestQueue mRequestQueue;
	private HkDialogLoading alert;
	private ListAdapter mAdapter;
	/**
	 * The adapter is given this same list instance, so changing it and then calling
	 * notifyDataSetChanged is all it takes to redraw the rows.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	/**
	 * Parallel to orgIdArray: entry i of one belongs with entry i of the other, and
	 * initScrollerView reads both by the names' index, so the id array needs at least as many
	 * entries.
	 */
	private String[] orgNameArray;
	private String[] orgIdArray;
	/**
	 * Starts empty and is set back to empty by the refresh menu item; an org click sets it to that
	 * org's id, and every load sends it as the orgId parameter.
	 */
	private String orgId = "";
	private HorizontalScrollView orgScrollView;
	/**
	 * Badge of the last clicked org, null until the first click; the refresh menu item hides it.
	 */
	BadgeView badgeNow;
	/**
	 * One badge per org entry, in array order; a click hides all of them before showing one, so at
	 * most one is visible.
	 */
	List<BadgeView> badgeList = new ArrayList<BadgeView>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_constru_projectlist);
		listview = getListView();
		listview.setOnScrollListener(this);
		init();
	}

	/**
	 * Order matters: the arrays must be loaded before initScrollerView reads them, and the dialog,
	 * queue and adapter must exist before loadData uses all three.
	 */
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
		// The start and limit arguments are not used here; loadData reads paging through getStart
		// and getLimit, and since it appends, rows from a pull are added to the rows already
		// shown.
		setOnPullToRefreshListener(new OnPullToRefreshListener() {
			@Override
			public void onRefresh(int start,int limit) {
				loadData();
			}
		});
		
	}
	
	void initScrollerView() {
		orgScrollView = (HorizontalScrollView) findViewById(R.id.orgScrollView);
		for(int i=0;i<orgNameArray.length;i++) {
			LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pmstander_ploe_org_item, null);
			TextView text = (TextView) view.findViewById(R.id.orgName);
			text.setText(orgNameArray[i]);
			view.setOnClickListener(new listener());
			// Each entry is appended to the same container, so the strip shows the orgs in array
			// order.
			LinearLayout linearLayout = (LinearLayout) orgScrollView.findViewById(R.id.orgView);
			linearLayout.addView(view);
			BadgeView badge = new BadgeView(this, view);
			badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			badge.setText("i");
			badge.setTextColor(Color.WHITE);
	        badge.setBadgeBackgroundColor(Color.RED);
	        badge.setTextSize(8);
	        badgeList.add(badge);
			// The tag carries the org id and its badge for the click listener
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("orgId", orgIdArray[i]);
			item.put("badge", badge);
			view.setTag(item);
		}
	}
	
	/**
	 * Shows the loading dialog and posts the request; the dialog is dismissed in both the success
	 * and error listeners. Callers that want a fresh list clear listData first, because a result
	 * is appended and never replaces it.
	 */
	void loadData() {
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/pad.do?method=getPMProjectListForTechTrain",
				new Listener<String>() {
					public void onResponse(String response) {
						// Appended, not replaced: two loads of 20 rows each leave 40 rows unless
						// listData was cleared in between.
						List<Map<String, Object>> list = Util.jsonToList(response);
						listData.addAll(list);
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// The login session id is sent as a cookie on every request.
				map.put("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId());
				return map;
			}

			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Volley calls getParams when it builds the body, so start, limit and orgId are
				// read at that moment, not when the request object is created.
				map.put("start", getStart()+"");
				map.put("limit", getLimit()+"");
				map.put("orgId", orgId);
				return map;
			}
		};
		mRequestQueue.add(request);
	}
	
	/**
	 * Code 1 shows the yellow light, 2 the red one; any other value makes it INVISIBLE, which
	 * keeps its space in the layout.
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

	/**
	 * Caches a row's subviews in the row's tag so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		ImageView light;
		TextView textViewMainListItem;
		TextView textViewSubListItem;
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
			return position;
		}

		@SuppressWarnings("unchecked")
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> item = (Map<String, Object>) data.get(position);
			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.pmstander_constru_projectlist_item, null);

				viewHolder = new ViewHolder();
				viewHolder.light = (ImageView) convertView
						.findViewById(R.id.light);
				viewHolder.textViewMainListItem = (TextView) convertView
						.findViewById(R.id.textViewMainListItem);
				viewHolder.textViewSubListItem = (TextView) convertView
						.findViewById(R.id.textViewSubListItem);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.textViewMainListItem.setText(item.get("projectName") + "");
			viewHolder.textViewSubListItem.setText("区域公司:" + item.get("orgName") + "   " + 
					"项目经理:" + item.get("projectManager") + "   " + 
					"技术管理人:" + item.get("technicalManager") + "   " + 
					"技术负责人:" + item.get("technicalDirector")
					);
			return convertView;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Map<String, Object> item = listData.get(position);
		Intent intent = new Intent(this, TrainingListActivity.class);
		// Both extras are sent as strings; a missing key becomes the text "null".
		intent.putExtra("projectName", item.get("projectName")+"");
		intent.putExtra("projectId", item.get("projectId")+"");
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refrsh_menu, menu);
		CommonFunction function = new CommonFunction();
		// An exception from setMenuIconVisible is only printed, and the menu is still built.
		try {
			function.setMenuIconVisible(menu, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Refresh drops the badge and the org filter, empties the screen right away, and
			// reloads from start 0 with no orgId.
			if(badgeNow != null)
				badgeNow.hide();
			listData.clear();
			mAdapter.notifyDataSetChanged();
			orgId = "";
			setStart(0);//重置初始start值
			loadData();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * One instance per org entry; each one reads the org id and badge from the tag set in
	 * initScrollerView.
	 */
	class listener implements OnClickListener{
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			Map<String, Object> item = (Map<String, Object>) v.getTag();
			orgId = (String) item.get("orgId");
			
			Iterator<BadgeView> ite = badgeList.iterator();
			while(ite.hasNext()) {
				ite.next().hide();
			}
			badgeNow = (BadgeView) item.get("badge");
			badgeNow.show();
			
			// The list is emptied and redrawn before the request, so rows of the previous org
			// never sit under the new org's badge while it loads.
			listData.clear();
			mAdapter.notifyDataSetChanged();
			setStart(0);//重置初始start值
			loadData();
		}
		
	}

	@Override
	public void onStop() {
		super.onStop();
		mRequestQueue.cancelAll(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers once the activity is destroyed.
		mRequestQueue.stop();
	}
	
}
