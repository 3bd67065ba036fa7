/*
 * Shows a two-level list of organizations. The top-level groups are the children of the fixed
 * parent id "ZTJT", fetched once in the background. Each group's children come from the same
 * server endpoint, fetched only when that group is tapped. Both loaders parse the JSON reply into
 * the shared scratch list orgListTmp off the UI thread. Each task's onPostExecute then moves the
 * result into orgList, which the adapter reads directly, and refreshes the list. Expanding a group
 * collapses the one recorded in lastGroupPosition, and tapping a child opens RegionInfoActivity
 * with that child's orgId.
 */
package com.zt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.OrgData;
import com.zt.data.SubOrg;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionInfoBlockOrgActivity extends BaseActivity {

	/**
	 * Groups shown by the list. The adapter holds this same instance, so it is changed in place
	 * (clear, then addAll) on the UI thread, followed by notifyDataSetChanged.
	 */
	private List<OrgData> orgList = new ArrayList<OrgData>();
	/**
	 * Scratch list filled on a background thread and cleared at the start of each load. It holds
	 * OrgData after loadOrgList and SubOrg after loadSecondOrgList.
	 */
	private List orgListTmp = new ArrayList();

	private ExpandableListView expandableListView;
	private OrgExpandableAdapter orgExpandableAdapter;
	/**
	 * Group expanded by the last child load, collapsed before the next group is expanded. It
	 * starts at 0, and collapsing a group that isn't expanded changes nothing.
	 */
	private int lastGroupPosition=0;
	/**
	 * Group whose children are being loaded. It is set on each group click and read when
	 * LoadSecondOrgAsyncTask finishes.
	 */
	private int currentGroupPosition;
	private HkDialogLoading alert; 
	private List<String> data = new ArrayList<String>();
	private String orgId="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.region_main_layout_activity);
		// The dialog stays up until LoadOrgAsyncTask's onPostExecute dismisses it.
		alert = new  HkDialogLoading(this);
		alert.show();
		// The adapter is attached while orgList is still empty and shows groups once the first
		// load completes.
		orgExpandableAdapter = new OrgExpandableAdapter(this, orgList);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListViewRegionInfo);
		expandableListView.setAdapter(orgExpandableAdapter);
		// Root organization whose direct children become the groups.
		String parentId = "ZTJT";
		LoadOrgAsyncTask loadOrgAsyncTask = new LoadOrgAsyncTask();
		loadOrgAsyncTask.execute(new String[]{parentId});
		
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			// Returning true consumes the click, so the list never expands a group by itself;
			// expansion happens only in LoadSecondOrgAsyncTask.onPostExecute. Tapping an expanded
			// group just collapses it, with no reload.
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {	
				currentGroupPosition=groupPosition;
				orgList.get(groupPosition).getOrgId();
				if(expandableListView.isGroupExpanded(groupPosition)){
					expandableListView.collapseGroup(groupPosition);
				}else {
					// Children are loaded on demand; the group is expanded once they arrive
					LoadSecondOrgAsyncTask loadSecondOrgAsyncTask = new LoadSecondOrgAsyncTask();
					// Children are fetched again on every expansion, replacing any child list the
					// group already holds.
					loadSecondOrgAsyncTask.execute(new String[]{orgList.get(groupPosition).getOrgId()});
					alert.show();
				}
			return true;
			}

		});

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
    		public boolean onChildClick(ExpandableListView parent, View v,
    				int groupPosition, int childPosition, long id) {
    			// The group's child list was set by the load that expanded it, so childPosition
    			// matches the row shown.
    			List<SubOrg> li = orgList.get(groupPosition).getOrgList();
    			SubOrg sorg = li.get(childPosition);
    			Intent intent = new Intent();
    			intent.putExtra("orgId", sorg.getOrgId());
    			intent.setClass(RegionInfoBlockOrgActivity.this,
    					RegionInfoActivity.class);
    			startActivity(intent);
    			return true;
    		}  
        });
		      
	}
	
	/**
	 * Posts os=android and parentId to getOrgInfoByParentId and fills orgListTmp with one OrgData
	 * per element of the JSON array, taken from its orgid and orgname. A "failure" reply leaves
	 * the list empty. If the request throws, jsonStr stays "" and the JSONArray constructor throws
	 * JSONException to the caller. Runs off the UI thread, so it doesn't touch orgList.
	 */
	public void loadOrgList(String parentId) throws JSONException,
			ParseException, IOException {
		orgListTmp.clear();
		String jsonStr = "";
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		map.put("os", "android");
		map.put("parentId", parentId);
		try {
			jsonStr = cf.sendRequest(LoginData.getServerName()
					+ "/pad.do?method=getOrgInfoByParentId", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!jsonStr.equals("failure")) {
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element must be an object. getString throws if orgid or orgname is missing,
				// which abandons the rest of the array, but entries already added stay in
				// orgListTmp.
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String orgId = jsonObj.getString("orgid");
				String orgName = jsonObj.getString("orgname");
				OrgData org = new OrgData();
				org.setOrgId(orgId);
				org.setOrgName(orgName);
				orgListTmp.add(org);
			}
		}
	}
	
	/**
	 * Same request as loadOrgList but builds SubOrg items, and returns a copy of orgListTmp.
	 */
	public List loadSecondOrgList(String parentId) throws JSONException,
			ParseException, IOException {
		orgListTmp.clear();
		String jsonStr = "";
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		map.put("os", "android");
		map.put("parentId", parentId);
		try {
			jsonStr = cf.sendRequest(LoginData.getServerName()
					+ "/pad.do?method=getOrgInfoByParentId", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!jsonStr.equals("failure")) {
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String orgId = jsonObj.getString("orgid");
				String orgName = jsonObj.getString("orgname");
				SubOrg org = new SubOrg();
				org.setOrgId(orgId);
				org.setOrgName(orgName);
				orgListTmp.add(org);
			}

		}
		// The copy is returned because orgListTmp is cleared by the next load, while the returned
		// list becomes a group's child list.
		return new ArrayList(orgListTmp);
	}
	
	
	/**
	 * Loads the top-level groups. Its String result is always null, so the outcome is only what
	 * orgListTmp holds.
	 */
	class LoadOrgAsyncTask extends AsyncTask<String,Integer,String>{
		@Override
		protected String doInBackground(String... arg) {
			try {
				// Failures are only logged, so onPostExecute still runs and copies whatever
				// orgListTmp holds, possibly nothing.
				loadOrgList(arg[0]);
			} catch (org.json.JSONException e) {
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
			alert.dismiss();
			// This runs on the UI thread, where orgList itself is replaced, so the adapter never
			// reads a half-filled list.
			orgList.clear();
			orgList.addAll(orgListTmp);
			orgExpandableAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Loads one group's children. A null result means an exception was caught.
	 */
	class LoadSecondOrgAsyncTask extends AsyncTask<String,Integer,List>{

		@Override
		protected List doInBackground(String... arg) {
			List list=null;
			try {
				list = loadSecondOrgList(arg[0]);
			} catch (org.json.JSONException e) {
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
			alert.dismiss();
			// Null comes only from a caught exception and leaves the group untouched. An empty
			// list still replaces the children and expands the group with no rows.
			if (result == null) {
				return;
			}
			orgList.get(currentGroupPosition).setOrgList(result);
			orgExpandableAdapter.notifyDataSetChanged();
			// Example: with group 2 expanded and group 5 tapped, group 2 collapses, group 5
			// expands with animation, and lastGroupPosition becomes 5.
			expandableListView.collapseGroup(lastGroupPosition);
			expandableListView.expandGroup(currentGroupPosition, true); 
			lastGroupPosition=currentGroupPosition;
			super.onPostExecute(result);
		}
		
	}
	
	
	/**
	 * Adapter over the activity's orgList reference: groups are OrgData and children are the
	 * SubOrg items each group holds. Ids are plain positions, which is consistent with
	 * hasStableIds returning false.
	 */
	class OrgExpandableAdapter extends BaseExpandableListAdapter{
		
		private List<OrgData> orgList;
		private Context mContext;
		public OrgExpandableAdapter(Context context, List orgList) {
			this.orgList = orgList;
			this.mContext = context;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			OrgData orgData = orgList.get(groupPosition);
			List<SubOrg> list = orgData.getOrgList();
			return list.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = View.inflate(mContext, R.layout.list_item_sub_layout, null);
			TextView tvOrgName = (TextView)view.findViewById(R.id.textViewMainListItem);
			TextView tvOrgId = (TextView)view.findViewById(R.id.textViewListItemId);
			
			List listItem = orgList.get(groupPosition).getOrgList();
			SubOrg sorg = (SubOrg) listItem.get(childPosition);
			// Children get 15 px of left padding to set them off from group rows.
			tvOrgName.setPadding(15, 0, 0, 0);
			tvOrgName.setText(sorg.getOrgName());
			tvOrgName.setTextColor(Color.BLACK);
			tvOrgName.setTextSize(18.0f);
			// valueOf("END") resolves to TruncateAt.END, so long names end in an ellipsis.
			tvOrgName.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			tvOrgId.setText(sorg.getOrgId());
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			OrgData orgData = orgList.get(groupPosition);
			List<SubOrg> list = orgData.getOrgList();
			return list.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return orgList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return orgList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = View.inflate(mContext, R.layout.list_item_layout, null);
			TextView tv = (TextView)view.findViewById(R.id.textViewMainListItem);
			TextView tvid = (TextView)view.findViewById(R.id.textViewListItemId);
			ImageView imageView = (ImageView)view.findViewById(R.id.imageviewRightEnd);
			OrgData org = orgList.get(groupPosition);
			tv.setText(org.getOrgName());
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(18.0f);
			tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			tvid.setText(org.getOrgId());
			// The arrow image reflects the expanded state passed in by the list.
			if(isExpanded){
				imageView.setImageResource(R.drawable.open_detail_btn_down_normal);
			}else {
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls App's popActivity before finishing. Returning true keeps the default back
		// handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			App.getInstance().popActivity();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			// The action bar's home button behaves the same as Back.
			case android.R.id.home:
				App.getInstance().popActivity();
				finish();
				return true;
			
			default:
				return super.onOptionsItemSelected(item);
		
		}
	}

}
