/*
 * Shows a numbered list of projects that the server returns for an organisation named in the
 * launching intent, and opens a project's detail screen when a row is tapped. onCreate reads
 * subOrgId and openFlg from the intent, and loadData posts them, with openFlg translated into a
 * statusType value. The response replaces the list that the adapter also reads. A tap fetches the
 * detail record for that row's projectId and forwards it, wrapped in a SerializableMap, to
 * ProjecInfotDetailActivity. The loading dialog is shown before each request and dismissed in both
 * the success and the error callbacks.
 */
package com.zt.pm2.groupPMProjectDangerPartial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.pm2.PMBasicProjectInfo.ProjecInfotDetailActivity;
import com.zt.data.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkProjectListActivity extends PullToRefreshListActivity {
	/**
	 * Rows parsed from the server; the adapter holds this same instance, so it is changed in place
	 * with clear and addAll, never reassigned, or the adapter would keep the old list.
	 */
	private List mList = new ArrayList();
	private ListLinkProjectAdapter mAdapter;
	private HkDialogLoading alert;
	private String subOrgId;
	private String openFlg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_infonotice_branchpredictionrisk_project_list_layout);
		Intent i = getIntent();
		
		// Passing the activity itself means PullToRefreshListActivity must implement the scroll
		// listener, so list scrolls reach the base class.
		getListView().setOnScrollListener(this);

		alert = new HkDialogLoading(this);

		mAdapter = new ListLinkProjectAdapter(this, mList);
		setListAdapter(mAdapter);
		// These fields are read later by getParams when the request is built, so they must be set
		// before loadData; a missing extra leaves the field null.
		subOrgId=i.getStringExtra("subOrgId");
		openFlg=i.getStringExtra("openFlg");
		loadData();
	}

	/**
	 * Each call replaces the whole list rather than appending, so a refresh gives the same rows as
	 * the first load. On error the previous rows stay and only the dialog closes.
	 */
	void loadData() {
		alert.show();
		BaseStringRequest stringRequest = new BaseStringRequest(
				Request.Method.POST, LoginData.getServerName()
						+ "/padPm.do?method=getProjectNameByOrgId",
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
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("subOrgId", subOrgId);
				// Literal-first equals keeps a null openFlg from throwing. Example: "imgItem3"
				// sends statusType "888" plus isBigCustomer "1"; "imgItem0" sends an empty
				// statusType; any unmatched or null flag sends only subOrgId.
				if("imgItem0".equals(openFlg)){
					map.put("statusType", "");
				}
				else if("imgItem3".equals(openFlg))
				{
					map.put("statusType", "888");
					map.put("isBigCustomer",  "1");
				}
				else if("imgItem4".equals(openFlg))
				{
					map.put("statusType", "1");
				}
				else if("imgItem5".equals(openFlg))
				{
					map.put("statusType", "2");
				}
				else if("imgItem6".equals(openFlg))
				{
					map.put("statusType", "3");
				}
				else if("imgItem7".equals(openFlg))
				{
					map.put("statusType", "4");
				}
				else if("imgItem8".equals(openFlg))
				{
					map.put("statusType", "5");
				}else if("imgItem9".equals(openFlg))
				{
					map.put("statusType", "6");
				}
				return map;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The row is looked up by position in the same list the adapter displays.
		Map<String, Object> recordMap = (Map) mList.get(position);
		// Concatenation turns any value into text, so only an id that is exactly the empty string
		// is skipped.
		String projectId = recordMap.get("projectId")+"";
        if(!"".equals(projectId))
        {
        	loadProjectDetail(projectId);
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pm2_org_refrsh_menu, menu);
		// The shared menu's organisation item is hidden here, so only refresh is offered; its case
		// below does nothing.
		menu.findItem(R.id.menu_org).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_org:
			break;

		case R.id.refresh_menu:
			// Resets the base class's start position to 0 before the full reload.
			setStart(0);
			loadData();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Reads the activity's row list directly, so notifyDataSetChanged after the list changes is
	 * enough to redraw.
	 */
	private class ListLinkProjectAdapter extends BaseAdapter {
		private Context mContext;
		private List mList;

		public ListLinkProjectAdapter(Context context, List list) {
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
			ViewHolder holder;
			Map item = (Map) getItem(position);

			// Only a fresh row is inflated; a recycled row reuses the TextView cached in its tag.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.pm2_link_projectlisting_img,
						null);
				holder = new ViewHolder();

				holder.contentItem = (TextView) convertView
						.findViewById(R.id.contentItem);
			
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Numbering is one-based: position 0 with projectName "A" shows "1、A".
			holder.contentItem.setText(""+(position+1)+"、"+item.get("projectName"));
			
			return convertView;
		}

		class ViewHolder {
			TextView contentItem;
		}
	}
	/**
     * 跳转到项目详情页面
     * 
     * @param activityId
     *            projectId
     */
    void loadProjectDetail(final String activityId) {
        // The dialog covers the detail request and is dismissed in both callbacks, before any
        // navigation.
        alert.show();
        BaseStringRequest stringRequest = new BaseStringRequest(
                Request.Method.POST, LoginData.getServerName()
                        + "/padPm.do?method=getProjectDetailByProjectId",
                new Response.Listener<String>() {

                    public void onResponse(String response) {
                        Map<String, Object> recordMap = Util
                                .getMapForJson(response);

                            alert.dismiss();
                            // If getMapForJson returns null, nothing is opened and the user stays
                            // on the list.
                            if(recordMap!=null)
                            {
                            Intent i = new Intent(
                            		LinkProjectListActivity.this,
                                    ProjecInfotDetailActivity.class);
                            // The id and the full record travel together; the map is wrapped in
                            // SerializableMap because a Bundle stores it as a Serializable value.
                            i.putExtra("id", activityId);

                            SerializableMap myMap = new SerializableMap();
                            myMap.setMap(recordMap);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("recordMap", myMap);
                            i.putExtras(bundle);
                            startActivity(i);
                            }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        alert.dismiss();
                    }
                }) {
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("projectId", activityId);

                return params;
            };
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
