/*
 * Shows server summary rows, laid out as organisation header rows and sub-organisation rows, for
 * an organisation id that starts empty and can be changed through an OrgPopView picker. loadData
 * posts orgId and replaces mList, which the adapter shares, and shows a toast if the request
 * fails. Both the picker's click handler and the refresh menu case reset paging, clear the list
 * and reload. Tapping any row sends that row's map to PMProjectGroupDetailActivity.
 */
package com.zt.pm2.groupPMProjectDangerPartial;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.OrgPopView;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PMProjectGroupBaseActivity extends
		PullToRefreshListActivity {
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private PMProjectListProjectAdapter mAdapter;
	private HkDialogLoading alert;
	private OrgPopView bottomPopView;
	/**
	 * Empty by default, so the first request sends orgId=""; the picker overwrites it and the
	 * refresh case puts "" back.
	 */
	private String orgId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_infonotice_branchpredictionrisk_project_list_layout);

		getListView().setOnScrollListener(this);

		alert = new HkDialogLoading(this);

		mAdapter = new PMProjectListProjectAdapter(this, mList);
		setListAdapter(mAdapter);

		bottomPopView = new OrgPopView(this);
		// A pick resets paging and empties the list before the request, so old rows are not shown
		// while the new organisation loads.
		bottomPopView.setItemsOnClick(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Map item = (Map) parent.getAdapter().getItem(position);
				// Concatenation makes a missing orgId the text "null" rather than a null
				// parameter.
				orgId = "" + item.get("orgId");
				setStart(0);
				mList.clear();
				mAdapter.notifyDataSetChanged();
				loadData();
				bottomPopView.dismiss();
			}
		});
		loadData();
	}

	void loadData() {
		alert.show();
		BaseStringRequest stringRequest = new BaseStringRequest(
				Request.Method.POST, LoginData.getServerName()
						+ "/padPm.do?method=getPMProjectSumData",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						mList.clear();
						mList.addAll(Util.jsonToList(response));
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						// Unlike the success path, a failure leaves whatever rows were present and
						// tells the user with a short toast.
						Toast.makeText(PMProjectGroupBaseActivity.this,
								"获取数据失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("orgId", orgId);
				return map;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Map<String, Object> recordMap = (Map) mList.get(position);
			// Every row opens the detail screen with its own map, header rows included, since no
			// tag check is made here.
			Intent detailIntent = new Intent(PMProjectGroupBaseActivity.this, PMProjectGroupDetailActivity.class);
			SerializableMap theMap = new SerializableMap();
			theMap.setMap(recordMap);
			Bundle bundle = new Bundle();
			bundle.putSerializable("recordMap", theMap);
			detailIntent.putExtras(bundle);
			startActivity(detailIntent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pm2_org_refrsh_menu, menu);
		menu.findItem(R.id.menu_org).setVisible(false);
		// Both shared menu items are hidden, so the cases below are reached only if something else
		// makes them visible.
		menu.findItem(R.id.refresh_menu).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_org:
			bottomPopView.showAtLocation(getListView(),
					Gravity.CENTER, 0, 0);
			break;

		case R.id.refresh_menu:
			// Refresh drops any picked organisation and reloads with the default empty orgId.
			orgId = "";
			setStart(0);
			mList.clear();
			mAdapter.notifyDataSetChanged();
			loadData();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	private class PMProjectListProjectAdapter extends BaseAdapter {
		private Context mContext;
		private List mList;

		public PMProjectListProjectAdapter(Context context, List list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			Map item = (Map) mList.get(position);
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call rather than reusing convertView, so the two row
			// layouts are never mixed.
			Map item = (Map) getItem(position);

			View v = null;
			String str = "" + item.get("tag");
			// Rows whose "tag" value is the text "tag" are headers; e.g. {tag:"tag", orgName:"X"}
			// draws a blue row reading "X". All other rows, including those with no tag, use the
			// content layout.
			if (str.equals("tag")) {
				v = View.inflate(mContext,
						R.layout.pm2_pmproject__list_title_item, null);
				v.setBackgroundColor(Color.parseColor("#33B5E5"));
				TextView textViewMainListItem = (TextView) v
						.findViewById(R.id.textViewMainListItem);
				textViewMainListItem.setText("" + item.get("orgName"));
			} else {
				v = View.inflate(mContext,
						R.layout.pm2_pmproject__list_content_item, null);
				TextView textViewNoteItem = (TextView) v
						.findViewById(R.id.textViewNoteItem);
				// The leading spaces, one of them full-width, indent the sub-organisation name
				// under its header, and the trailing newline adds a blank line below it.
				textViewNoteItem.setText(" 　　" + item.get("subOrgName") + "\n");
			}
			return v;
		}
	}
}
