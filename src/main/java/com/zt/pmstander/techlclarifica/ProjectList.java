/*
 * Lists projects in a pull-to-refresh list, filtered by an organisation picked from a horizontal
 * strip of org buttons built from two string arrays. Each button's tag map links it to its org id
 * and its badge. A tap marks that badge, clears the list, resets paging to 0 and reloads. loadData
 * posts start, limit and orgId with Volley and appends the parsed rows to listData, which
 * ListAdapter renders. Tapping a project opens TechlClarificaListActivity with its id and name.
 * Requests are cancelled in onStop and resent in onRestart if one was pending.
 */
package com.zt.pmstander.techlclarifica;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProjectList extends PullToRefreshListActivity {
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private RequestQueue mRequestQueue;
	private HkDialogLoading alert;
	private boolean mLoading;
	private ListAdapter mAdapter;
	/**
	 * Empty until an org button is tapped, so the first load sends an empty orgId.
	 */
	private String orgId = "";
	private String[] orgNameArray;
	private String[] orgIdArray;
	private HorizontalScrollView orgScrollView;
	List<BadgeView> badgeList = new ArrayList<BadgeView>();
    /**
     * Badge of the org button selected last.
     */
    BadgeView badgeNow;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_machine_projectlist);
		this.listview = this.getListView();
		// The activity itself receives scroll events, which the pull-to-refresh base class
		// handles.
		this.listview.setOnScrollListener(this);
		this.init();
	}

	void init() {
		Resources res = this.getResources();
		orgNameArray = res.getStringArray(R.array.orgName);
		// The two arrays are paired by index: orgIdArray[i] is the id of orgNameArray[i], so
		// orgIdArray must have at least as many entries.
		orgIdArray = res.getStringArray(R.array.orgId);
		this.initScrollerView();
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		
		mAdapter = new ListAdapter(listData, this);
		this.setListAdapter(mAdapter); 
		// The first page loads before the refresh listener is set.
		this.loadData();
		
		this.setOnPullToRefreshListener(new OnPullToRefreshListener() {
			// start and limit are not used here, because loadData reads getStart and getLimit
			// itself.
			public void onRefresh(int start, int limit) {
				loadData();
			}
		});
	}
	class listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag is the map that initScrollerView put on this org button.
			Map item = (Map) v.getTag();
			orgId = (String) item.get("orgId");
			Iterator<BadgeView> ite = badgeList.iterator();
			while (ite.hasNext()) {
				ite.next().hide();
			}

			badgeNow = (BadgeView) item.get("badge");
			badgeNow.show();
			// Clearing the rows and resetting start to 0 makes the chosen org's list begin at its
			// first page instead of being appended to the previous org's rows.
			listData.clear();
			mAdapter.notifyDataSetChanged();
			setStart(0);
			loadData();
		}
	}
	void initScrollerView() {
		this.orgScrollView = (HorizontalScrollView) this
				.findViewById(R.id.orgScrollView);
		for (int i = 0; i < this.orgNameArray.length; i++) {
			// Inflated with no parent, so the button is added to orgView by hand below.
			LinearLayout view = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.pmstander_ploe_org_item, null);
			TextView text = (TextView) view.findViewById(R.id.orgName);
			text.setText(this.orgNameArray[i]);
			view.setOnClickListener(new listener());
			LinearLayout linearLayout = (LinearLayout) this.orgScrollView
					.findViewById(R.id.orgView);
			linearLayout.addView(view);
			// The badge is attached after the button is in orgView, and it starts hidden until a
			// tap shows it.
			BadgeView badge = new BadgeView(this, view);
			badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			badge.setText("i");
			badge.setTextColor(Color.WHITE);
			badge.setBadgeBackgroundColor(Color.RED);
			badge.setTextSize(8.0f);
			this.badgeList.add(badge);

			Map item = new HashMap();
			item.put("orgId", this.orgIdArray[i]);
			item.put("badge", badge);
			view.setTag(item);
		}
	}
	void loadData() {
		// Set before sending and cleared by both listeners, so it stays true only while a request
		// is still pending.
		mLoading = true;
		alert.show();
		BaseStringRequest request = new BaseStringRequest(
				Request.Method.POST, LoginData.getServerName()
						+ "/pad.do?method=getPMProjectListForTechlClarifica",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<Map<String, Object>> list = Util
								.jsonToList(response);
						listData.addAll(list);
						mAdapter.notifyDataSetChanged();
						mLoading = false;
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoading = false;
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(),
								"获取数据失败", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				// Paging values come from the base class at send time, so setStart(0) before
				// loadData takes effect.
				map.put("start", "" + getStart());
				map.put("limit", "" + getLimit());
				map.put("orgId", orgId);
				return map;
			}
		};
		// The tag lets cancelAll(this) in onStop find this request.
		request.setTag(this);
		mRequestQueue.add(request);
	}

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
	protected void onListItemClick(ListView l, View v, int position,
			long id) {
		super.onListItemClick(l, v, position, id);
		Map<String, Object> item = this.listData.get(position);

		Intent intent = new Intent(this, TechlClarificaListActivity.class);
		// Values are joined with an empty string, so a missing key arrives as the text "null".
		intent.putExtra("id", ""+item.get("id"));
		intent.putExtra("projectName",  ""+item.get("projectName"));
		this.startActivity(intent);
	}	
	@Override
	public void onStop() {
		super.onStop();
		// A cancelled request calls neither listener, so mLoading stays true for onRestart.
		mRequestQueue.cancelAll(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Resends the load that onStop cut off. Paging and orgId are unchanged, so the same page
		// is requested.
		if (mLoading) {
			loadData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mRequestQueue.stop();
	}
	
	/**
	 * Shares the activity's listData list, so changes to it show after notifyDataSetChanged.
	 */
	class ListAdapter extends BaseAdapter {
		private List data;
		private Context mContext;

		public ListAdapter(List data, Context mContext) {
			this.data = data;
			this.mContext = mContext;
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

			Map item = (Map) data.get(position);

			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.pmstander_machine_projectlist_item, null);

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
			// The light icon is hidden on every row in this list.
			viewHolder.light.setVisibility(View.GONE);
			viewHolder.textViewMainListItem.setText(item.get("projectName")+"");
			// Missing fields show as the text "null".
			viewHolder.textViewSubListItem.setText("区域公司:"+item.get("orgName")+"   项目经理:"+item.get("projectManager"));
			return convertView;
		}

	}
	class ViewHolder {
		ImageView light;
		TextView textViewMainListItem;
		TextView textViewSubListItem;
	}
}
