/*
 * Shows the machines of one project in a list, filtered by tapping one of three category panels,
 * each of which has a red badge. loadData is the single entry point for fetching: it shows the
 * loading dialog, moves the badge to the chosen category, and posts the project id and type code
 * with the session cookie. The response callback replaces the contents of listData, which is the
 * same list instance the adapter reads, and then asks the adapter to redraw. The loading and
 * loadingType fields let onRestart repeat a fetch that onStop cancelled. Tapping a row opens the
 * crane or lifter detail screen.
 */
package com.zt.pmstander.machineequip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.readystatesoftware.viewbadger.BadgeView;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * 机械设备 
 * 
 */
public class MachineList extends BaseListActivity {

	private HkDialogLoading alert;
	ListViewAdapter mAdapter;
	/**
	 * Shared by reference with mAdapter, so clearing and refilling it in the response callback
	 * changes what the adapter shows.
	 */
	List listData = new ArrayList();
	/**
	 * Filled in the order tower crane, elevator, demolition, so the index of each badge matches
	 * the machineType codes "0", "1" and "2" that loadData parses.
	 */
	List<BadgeView> badgeList = new ArrayList<BadgeView>();
	private RequestQueue mRequestQueue;
	LinearLayout towercrane;
	LinearLayout elevator;
	LinearLayout demolition;
	
	String projectId;
	String projectName;
	
	/**
	 * Read by the adapter at draw time, so it affects rows drawn from the next response and also
	 * rows redrawn later.
	 */
	boolean isDemolition;
	/**
	 * Stays true while a request is in flight; onStop cancels the request, so no callback clears
	 * the flag, and onRestart uses it to retry with loadingType.
	 */
	boolean loading;
	String loadingType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_machine_list);

		init();

	}

	void init() {
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		projectId = this.getIntent().getStringExtra("id");
		projectName = this.getIntent().getStringExtra("projectName");
		this.setTitle(projectName);
		// Runs before the adapter and badges exist. This works because the badge list is still
		// empty and the type is null, so no badge is touched. Volley delivers the response later
		// on the main thread, after mAdapter has been assigned.
		loadData(null);
		mAdapter = new ListViewAdapter(this, listData);

		setListAdapter(mAdapter);
		
		towercrane = (LinearLayout)findViewById(R.id.towercrane);
		elevator = (LinearLayout)findViewById(R.id.elevator);
		demolition = (LinearLayout)findViewById(R.id.demolition);
		
		initBage(towercrane);
		initBage(elevator);
		initBage(demolition);
		
		towercrane.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				loadData("0");
				// Set right after the request is queued but before the reply can arrive, so the
				// new rows are drawn with the new flag.
				isDemolition = false;
			}
			
		});
		elevator.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				loadData("1");
				isDemolition = false;
			}
			
		});
		demolition.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				loadData("2");
				isDemolition = true;
			}
			
		});
	}
	
	void initBage(View view){
		BadgeView badge= new BadgeView(this, view);
		// Every badge shows the same marker; only the visible one tells which category is
		// selected.
		badge.setBadgePosition(2);
		badge.setText("i");
		badge.setTextColor(Color.WHITE);
		badge.setBadgeBackgroundColor(Color.RED);
		badge.setTextSize(8);
		badgeList.add(badge);
	}
	
	void loadData(final String machineType) {

		alert.show();
		loading = true;
		loadingType = machineType;
		// Hides every badge first so at most one is shown. A null type, which means all machines,
		// leaves them all hidden.
		for (Iterator<BadgeView> ite = badgeList.iterator(); ite.hasNext();) {
			BadgeView each = ite.next();
			each.hide();
		}
		if(machineType!=null)
			badgeList.get(Integer.parseInt(machineType)).show();

		BaseStringRequest request = new BaseStringRequest(
				com.android.volley.Request.Method.POST, LoginData.getServerName() + "/pad.do?method=getMachineList",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<Map<String, Object>> list = Util.jsonToList(response);
						listData.clear();
						listData.addAll(list);
						mAdapter.notifyDataSetChanged();
						// The flag is cleared only after the list is replaced, so a cancel before
						// this point still counts as an unfinished load.
						loading = false;
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loading = false;
						alert.dismiss();
						Toast toast = Toast.makeText(
								getApplicationContext(), "获取数据失败",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId());
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
			
				params.put("projectId", projectId);
				// A null type is sent as an empty string rather than being left out.
				params.put("machineType", machineType!=null?machineType:"");
				return params;
			}

		};

		// The tag ties the request to this activity so that onStop can cancel it with
		// cancelAll(this).
		request.setTag(this);
		mRequestQueue.add(request);

	}

	/* 在listItem中点击事件 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		Map item = (Map) listData.get(position);
		Intent intent;
		// Only the exact tower-crane type text opens the crane detail screen; every other type,
		// including a missing one that becomes "null", opens the lifter screen.
		if((""+ item.get("type")).equals("塔式起重机")){
			intent = new Intent(this, MachineDetailCrane.class);
		} else {
			intent = new Intent(this, MachineDetaillifter.class);
		}
		intent.putExtra("projectId", projectId);
		intent.putExtra("machineid", "" + item.get("id"));
		startActivity(intent);
	}
	
	/*
	 * 右上角选项
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.refrsh_menu, menu);
		CommonFunction commonFunction = new CommonFunction();

		// A failure while making menu icons visible is only printed; the menu is still inflated
		// and returned.
		try {
			commonFunction.setMenuIconVisible(menu, true);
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

		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Refresh reloads all types and leaves isDemolition as it was.
			loadData(null);
			break;
		default:
			result = super.onOptionsItemSelected(item);

		}
		return result;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mRequestQueue.cancelAll(this);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Repeats the last unfinished load, using its type, when the activity comes back after
		// onStop cancelled it.
		if (loading)
			loadData(loadingType);
	}

	class PhotoViewHolder {
		TextView fieldLabel;
		ImageView light;
	}

	class ListViewAdapter extends BaseAdapter {

		private Context mContext;
		private List data;

		public ListViewAdapter(Context context) {
			mContext = context;
		}

		public ListViewAdapter(Context context, List items) {
			mContext = context;
			data = items;
		}

		public void addData(Map item) {
			data.add(item);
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
			PhotoViewHolder mHolder;
			Map item = (Map) data.get(position);

			String type = "" + item.get("type");
			String equipNo = "" + item.get("equipNo");
			String light = "" + item.get("light");

			// Builds a row view and holder only when there is no recycled view; otherwise it
			// reuses the holder stored in the view's tag.
			if (convertView == null) {
				mHolder = new PhotoViewHolder();
				convertView = View.inflate(mContext, R.layout.pmstander_machine_item, null);
				mHolder.fieldLabel = (TextView) convertView.findViewById(R.id.fieldLabel);
				mHolder.light = (ImageView) convertView.findViewById(R.id.light);
				convertView.setTag(mHolder);
			} else {
				mHolder = (PhotoViewHolder) convertView.getTag();
			}
			mHolder.fieldLabel.setText(type+"           "+equipNo);
			// A light value of "1" shows the yellow icon and "2" shows the red one. Any other
			// value, or the demolition view, hides the icon, so a recycled row never keeps an icon
			// it should not have.
			if(light.equals("1")&&!isDemolition){
				mHolder.light.setVisibility(View.VISIBLE);
				mHolder.light.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_yellow));
			}
			else if(light.equals("2")&&!isDemolition){
				mHolder.light.setVisibility(View.VISIBLE);
				mHolder.light.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_red));
			}
			else{
				// INVISIBLE rather than GONE keeps the icon's space, so row text stays aligned.
				mHolder.light.setVisibility(View.INVISIBLE);
			}
		
			return convertView;

		}
	}

}
