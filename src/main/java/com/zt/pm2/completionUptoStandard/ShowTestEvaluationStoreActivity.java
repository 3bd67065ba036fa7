/*
 * Shows a two-level expandable list of evaluation records for the parent id passed in the intent.
 * Groups are fetched once on create, and a group's children are fetched each time that group is
 * tapped open. Server JSON is parsed by loadGroup and loadChild, which run off the main thread in
 * the two AsyncTasks and feed groupList; the adapter reads that same list object. Only one group
 * stays expanded, because lastGroupPosition tracks the open one so it can be collapsed first. A
 * separate Volley request loads three permission flags, which are forwarded with the record id and
 * queryFlg when a child opens its detail screen.
 */
package com.zt.pm2.completionUptoStandard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.App;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("RtlHardcoded")
public class ShowTestEvaluationStoreActivity extends BaseActivity {
	/**
	 * Set on every onCreate and cleared in onDestroy, so it refers to the most recently created
	 * instance of this screen while that instance is alive.
	 */
	public static ShowTestEvaluationStoreActivity instance=null;
	private ExpandableListView expandableListView;
	/**
	 * The adapter holds a reference to this same list, so it is cleared and refilled in place;
	 * replacing the object would leave the adapter showing the old rows.
	 */
	private List<GroupData> groupList = new ArrayList<GroupData>();
	/**
	 * Shared child buffer. A group click clears it and attaches it to the tapped group, and
	 * LoadChildAsyncTask later appends the fetched rows, so that group's children are this very
	 * list object.
	 */
	private List<ChildData> groupListTmp = new ArrayList<ChildData>();
	private GroupExpandableAdapter groupExpandableAdapter;
	private RequestQueue mRequestQueue;
	/**
	 * A group expand replaces this with a new dialog, so each task's dismiss acts on whichever
	 * dialog was assigned last.
	 */
	private HkDialogLoading alert;
	/**
	 * Taken from the "id" extra and sent as "parentId" with the group and child requests, and as
	 * "id" with the permission request.
	 */
	private String parentId;
	private String queryFlg;
	/**
	 * The three flags stay false until the permission response arrives, so a child tapped before
	 * then forwards false.
	 */
	private boolean permApplyCando;
	private boolean permEvaluateFirstCando;
	private boolean permEvaluateSecondCando;
	/**
	 * Set on group click and read when the child task finishes, so results go to the group current
	 * at that moment, not at task start.
	 */
	private int currentGroupPosition;
	/**
	 * Starts at 0, so the first expand also collapses group 0, which has no effect if it is not
	 * open.
	 */
	private int lastGroupPosition= 0 ;
	/**
	 * The tapped group's value, the server "id" of that group, sent as "constructionPart" in the
	 * child request.
	 */
	private String groupVal = "";

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_list_expandview);
		instance = this;

		Intent intent=getIntent();

		parentId = intent.getStringExtra("id");
		queryFlg = intent.getStringExtra("queryFlg");

		// If queryFlg matches none of the three values, setTitle is not called and the default
		// title stays.
		if("projectOneself".equals(queryFlg)){
			setTitle("项目自评");
		}else if("companyFirst".equals(queryFlg)){
			setTitle("竣工达标验评");
		}else if("companySecond".equals(queryFlg)){
			setTitle("二次申请验评");
		}

		// The adapter is bound to the still-empty groupList; rows appear when LoadGroupAsyncTask
		// fills it and notifies.
		groupExpandableAdapter = new GroupExpandableAdapter(this, groupList);
		expandableListView = (ExpandableListView) findViewById(R.id.listExpandView);
		expandableListView.setAdapter(groupExpandableAdapter);

		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);

		// The dialog shown here is dismissed in LoadGroupAsyncTask.onPostExecute.
		alert.show();
		LoadGroupAsyncTask loadGroupAsyncTask = new LoadGroupAsyncTask();
		loadGroupAsyncTask.execute(parentId);

		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id){
				currentGroupPosition = groupPosition;

				// Tapping an open group only collapses it and fetches nothing.
				if(expandableListView.isGroupExpanded(groupPosition)) {
					expandableListView.collapseGroup(groupPosition);
				} else {
					groupVal = groupList.get(groupPosition).getValue();
					// Emptied before the new fetch so the previous group's children are not mixed
					// in.
					groupListTmp.clear();

					alert = new HkDialogLoading(ShowTestEvaluationStoreActivity.this);
					alert.show();

					LoadChildAsyncTask loadChildTask = new LoadChildAsyncTask();
					loadChildTask.execute(parentId, groupVal);

					// The group is expanded now with the still-empty buffer; LoadChildAsyncTask
					// repeats the attach and expand once rows arrive. Example: group 0 open, group
					// 2 tapped, so collapse 0, expand 2, and lastGroupPosition becomes 2.
					groupList.get(currentGroupPosition).setGroupList(groupListTmp);
					groupExpandableAdapter.notifyDataSetChanged();
					expandableListView.collapseGroup(lastGroupPosition);
					expandableListView.expandGroup(currentGroupPosition, true);
					lastGroupPosition = currentGroupPosition;
				}
				// Returning true consumes the click, so the list does not also run its own expand
				// or collapse toggle.
				return true;
			}
		});

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				List<ChildData> chList = groupList.get(groupPosition).getGroupList();
				ChildData rec = chList.get(childPosition);

				// "".equals(null) is false, so the second test is what filters out a null id; only
				// a non-empty id opens the detail screen.
				if(!"".equals(rec.getId()) && rec.getId() != null){
					Intent intent=new Intent(ShowTestEvaluationStoreActivity.this, ShowGroupChildDetailActivity.class);
					intent.putExtra("id", rec.getId());
					intent.putExtra("queryFlg", queryFlg);
					intent.putExtra("permApplyCando", permApplyCando);
					intent.putExtra("permEvaluateFirstCando", permEvaluateFirstCando);
					intent.putExtra("permEvaluateSecondCando", permEvaluateSecondCando);
					startActivity(intent);
				}
				return true;
			}
		});

		// Runs alongside the group load and shows the same alert field, so whichever finishes
		// first dismisses it.
		loadUserPermissionData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.pm2_helpsave_menu, menu);

		// Both menu items are hidden.
		menu.findItem(R.id.menu_top_menuhelp).setVisible(false);
		menu.findItem(R.id.menu_top_menusave).setVisible(false);

		CommonFunction function = new CommonFunction();
		try {
			// Any exception from setMenuIconVisible is printed and ignored, so the menu is still
			// created.
			function.setMenuIconVisible(menu, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back pops this activity from the app's own stack before finishing it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			App.getInstance().popActivity();
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		// The home button does the same as back: it pops the app stack and finishes.
		case android.R.id.home:
			ret = true;
			App.getInstance().popActivity();
			finish();
			break;
		case R.id.menu_top_menuhelp:// 帮助
			break;
		case R.id.menu_top_menusave:// 保存
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (mRequestQueue != null) {
			// Cancels queued Volley requests whose tag is this activity.
			mRequestQueue.cancelAll(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared only if it still refers to this object, so a newer instance created meanwhile
		// keeps its reference.
		if (instance == this) {
			instance = null;
		}
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}

	/**
	 * Posts os, parentId and queryFlg and turns each array element into a GroupData with name from
	 * "constructionPart" and value from "id". Example: [{"constructionPart":"A","id":"7"}] gives
	 * one group named A with value 7.
	 */
	public List loadGroup(String parentId) throws JSONException, ParseException, IOException {
		List groupTmp = new ArrayList<GroupData>();
		groupTmp.clear();
		String jsonStr = "";

		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		map.put("os", "android");
		map.put("parentId", parentId);
		map.put("queryFlg", queryFlg);

		try {
			// If sendRequest throws, jsonStr stays "", and parsing "" below throws JSONException
			// to the caller.
			jsonStr = cf.sendRequest(LoginData.getServerName() + "/padPm.do?method=getGroupTestEvaluationStore", map, LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The literal reply "failure" yields an empty list. A missing key in any element throws
		// JSONException, so no partial list is returned.
		if (!jsonStr.equals("failure")) {
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);

				GroupData groupRec = new GroupData();
				groupRec.setName(jsonObj.getString("constructionPart"));
				groupRec.setValue(jsonObj.getString("id"));
				groupTmp.add(groupRec);
			}

			return groupTmp;
		} else {
			return groupTmp;
		}
	}

	/**
	 * Same request pattern as loadGroup, with the tapped group's id added as "constructionPart".
	 * Every element must carry all fifteen keys and an integer "sortNum", or JSONException ends
	 * the whole parse.
	 */
	public List loadChild(String parentId, String constructionPart) throws JSONException, ParseException, IOException {
		List childListTmp = new ArrayList<ChildData>();
		childListTmp.clear();
		String jsonStr = "";

		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		map.put("os", "android");
		map.put("parentId", parentId);
		map.put("constructionPart", constructionPart);
		map.put("queryFlg", queryFlg);

		try {
			jsonStr = cf.sendRequest(LoginData.getServerName() + "/padPm.do?method=getChildTestEvaluationStore", map, LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!jsonStr.equals("failure")) {
			JSONArray jsonArray = new JSONArray(jsonStr);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);

				ChildData childRec = new ChildData();
				childRec.setId(jsonObj.getString("id"));
				childRec.setParentId(jsonObj.getString("parentId"));
				childRec.setSortNum(jsonObj.getInt("sortNum"));
				childRec.setConstructionPart(jsonObj.getString("constructionPart"));
				childRec.setStandardNode(jsonObj.getString("standardNode"));
				childRec.setProvisionNodes(jsonObj.getString("provisionNodes"));
				childRec.setResponsiblePerson(jsonObj.getString("responsiblePerson"));
				childRec.setProposedStandard(jsonObj.getString("proposedStandard"));
				childRec.setEvaluationByOneself(jsonObj.getString("evaluationByOneself"));
				childRec.setEvaluationByCompany(jsonObj.getString("evaluationByCompany"));
				childRec.setSecondByCompany(jsonObj.getString("secondByCompany"));
				childRec.setSecondCheckFlg(jsonObj.getString("secondCheckFlg"));
				childRec.setSceneCarryoutPhotoOne(jsonObj.getString("sceneCarryoutPhotoOne"));
				childRec.setScenePhotoOneFlg(jsonObj.getString("scenePhotoOneFlg"));
				childRec.setScenePhotoOneName(jsonObj.getString("scenePhotoOneName"));
				childListTmp.add(childRec);
			}
			return childListTmp;
		} else {
			return childListTmp;
		}
	}

	class LoadGroupAsyncTask extends AsyncTask<String, Integer, List> {
		protected List doInBackground(String... arg) {
			List list = null;
			try {
				// Any of the three exceptions leaves list null, which onPostExecute treats like an
				// empty result.
				list = loadGroup(arg[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return list;
		}

		@SuppressLint("InflateParams")
		@Override
		protected void onPostExecute(List result) {
			// Runs on the main thread, so groupList and the adapter are only changed there.
			alert.dismiss();
			// With a null or empty result a dialog is shown, and its close button finishes the
			// whole screen.
			if (result != null && !result.isEmpty()) {
				groupList.clear();
				// Refilled in place so the adapter, which shares this list, sees the rows.
				groupList.addAll(result);
				groupExpandableAdapter.notifyDataSetChanged();
			} else {
				AlertDialog.Builder dialogFileKeyword = new AlertDialog.Builder(ShowTestEvaluationStoreActivity.this);
				dialogFileKeyword.setTitle("提示");
				final View keywordDialogView = LayoutInflater.from(ShowTestEvaluationStoreActivity.this).inflate(R.layout.dialog_query_addressbook, null);
				dialogFileKeyword.setView(keywordDialogView);
				dialogFileKeyword.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
				dialogFileKeyword.create().show();
			}
			super.onPostExecute(result);
		}
	}

	class LoadChildAsyncTask extends AsyncTask<String, Integer, List> {
		protected List doInBackground(String... arg) {
			List list = null;
			try {
				list = loadChild(arg[0], arg[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return list;
		}

		@SuppressLint("InflateParams")
		@Override
		protected void onPostExecute(List result) {
			// Any child fetch error or empty result also ends the screen through the dialog's
			// close button, not just the group.
			alert.dismiss();
			if (result != null && !result.isEmpty()) {
				// Appends into the buffer the click already attached to the group, then repeats
				// the attach, collapse and expand so the group redraws with its rows.
				groupListTmp.addAll(result);
				groupList.get(currentGroupPosition).setGroupList(groupListTmp);
				groupExpandableAdapter.notifyDataSetChanged();
				expandableListView.collapseGroup(lastGroupPosition);
				expandableListView.expandGroup(currentGroupPosition, true);
				lastGroupPosition = currentGroupPosition;
			} else {
				AlertDialog.Builder dialogFileKeyword = new AlertDialog.Builder(ShowTestEvaluationStoreActivity.this);
				dialogFileKeyword.setTitle("提示");
				final View keywordDialogView = LayoutInflater.from(ShowTestEvaluationStoreActivity.this).inflate(R.layout.dialog_query_addressbook, null);
				dialogFileKeyword.setView(keywordDialogView);
				dialogFileKeyword.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
				dialogFileKeyword.create().show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Reads the activity's groupList through its own reference, so refills and
	 * notifyDataSetChanged calls in the activity are reflected here.
	 */
	class GroupExpandableAdapter extends BaseExpandableListAdapter {
		private Context mContext;
		private List<GroupData> groupList;

		public GroupExpandableAdapter(Context context, List<GroupData> groupList) {
			this.groupList = groupList;
			this.mContext = context;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Assumes the group already has a child list. Only groups that have been tapped open
			// are given one.
			GroupData groupData = groupList.get(groupPosition);
			List<ChildData> list = groupData.getGroupList();
			return list.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			List<ChildData> listItem = groupList.get(groupPosition).getGroupList();
			ChildData child = listItem.get(childPosition);

			ViewHolder viewHolder;
			// Views are inflated once and reused through the ViewHolder tag. The 3.0 and 1.0
			// weights split the row between label and content.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.pm2_listchild_listview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.textViewFieldLabel = (TextView) convertView.findViewById(R.id.fieldLabel);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 3.0f);
				viewHolder.textViewFieldLabel.setLayoutParams(param);

				viewHolder.textViewFieldContent = (TextView) convertView.findViewById(R.id.fieldContent);
				LinearLayout.LayoutParams paramTwo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
				viewHolder.textViewFieldContent.setLayoutParams(paramTwo);

				viewHolder.imgv = (ImageView) convertView.findViewById(R.id.imgDetail);
				viewHolder.imgv.setVisibility(View.VISIBLE);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The label shows the standardNode field and the content shows provisionNodes.
			viewHolder.textViewFieldLabel.setText(child.getStandardNode());
			viewHolder.textViewFieldLabel.setGravity(Gravity.LEFT);

			viewHolder.textViewFieldContent.setText(child.getProvisionNodes());
			viewHolder.textViewFieldContent.setGravity(Gravity.LEFT);

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			GroupData groupData = groupList.get(groupPosition);
			List<ChildData> list = groupData.getGroupList();
			// Groups never expanded have no child list, so they report 0 children.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused for groups.
			convertView = View.inflate(mContext, R.layout.pm2_expand_listviewitem_layout, null);
			TextView tName = (TextView) convertView.findViewById(R.id.textViewListItemName);
			TextView tVal = (TextView) convertView.findViewById(R.id.textViewListItemVal);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageviewRightEnd);

			GroupData group = groupList.get(groupPosition);
			tName.setText(group.getName());
			tName.setTextColor(Color.BLACK);
			tName.setTextSize(20.0f);
			tName.setGravity(Gravity.LEFT);
			tName.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			// The second text view shows the group's id value.
			tVal.setText(group.getValue());

			// The arrow icon follows the expanded state passed in by the list.
			if (isExpanded) {
				imageView.setImageResource(R.drawable.open_detail_btn_down_normal);
			} else {
				imageView.setImageResource(R.drawable.open_detail_btn_normal);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, so they are reported as unstable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Must be true for the child click listener set in onCreate to fire.
			return true;
		}
	}

	class ViewHolder {
		TextView textViewFieldLabel;
		TextView textViewFieldContent;
		ImageView imgv;
	}

	/**
	 * 获取用户各模块权限数据
	 *
	 */
	void loadUserPermissionData(){
		alert.show();
		// Posts only id=parentId, set in getParams below.
		BaseStringRequest request = new BaseStringRequest(
				Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=getUserCompletionUptoPermission",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						Map res = Util.getMapForJson(response);
						// A missing key becomes the string "null" through + "", and parseBoolean
						// returns false for it; only "true" in any letter case gives true.
						permApplyCando = Boolean.parseBoolean(res.get("permApplyCando") + "");
						permEvaluateFirstCando = Boolean.parseBoolean(res.get("permEvaluateFirstCando") + "");
						permEvaluateSecondCando = Boolean.parseBoolean(res.get("permEvaluateSecondCando") + "");
						alert.dismiss();
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// On error the flags keep their current values, false unless set before.
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(), "获取数据出错！", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}){
			@Override
			protected Map<String,String> getParams() throws AuthFailureError {

				Map<String,String> map = new HashMap<String,String>();

				map.put("id",parentId);

				return map;
			}
		};
		mRequestQueue.add(request);

	}

}
