/*
 * Shows an organization directory as a two-level expandable list, loading top-level organizations
 * for one of four parent ids chosen by tapping a badge-marked tab and loading child organizations
 * on demand. A tab click or onCreate starts LoadOrgAsyncTask; its background step calls
 * loadOrgList over HTTP, and its UI-thread step refills orgList, which OrgExpandableAdapter reads
 * directly. Tapping a group whose id starts with "ZTJS" runs LoadSecondOrgAsyncTask, which
 * attaches SubOrg children to the group recorded in currentGroupPosition. Other groups and all
 * children open AddressBookDetailsActivity with their organization id, and the options menu adds a
 * keyword search and a web page.
 */
package com.zt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.zt.base.BaseActivity;
import com.zt.base.BaseWebActivity;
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

public class AddressBookActivity extends BaseActivity {

	private OrgExpandableAdapter orgExpandableAdapter;
	private ExpandableListView expandableListView;
	private List<OrgData> orgList = new ArrayList<OrgData>();
	/**
	 * Set by the group click listener just before LoadSecondOrgAsyncTask starts and read in its
	 * onPostExecute, so the children are attached to whichever group was clicked most recently
	 * when the task finishes.
	 */
	private int currentGroupPosition;
	/**
	 * Used by loadOrgList: each call clears it, fills it and returns this same instance.
	 */
	private List orgListTmp = new ArrayList();
	/**
	 * The group expanded by the previous second-level load; it is collapsed before the next one
	 * expands so only one such group stays open. Its starting value 0 means the first load
	 * collapses group 0, which does nothing if it is not expanded.
	 */
	private int lastGroupPosition = 0;
	/**
	 * Loading dialog shown whenever a load starts; onPostExecute of both tasks dismisses it,
	 * whether or not the load succeeded.
	 */
	private HkDialogLoading alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressbook_main_layout_activity);

		// Shown before the default load below; that load's onPostExecute dismisses it.
		alert = new HkDialogLoading(this);
		alert.show();

		// This tab's badge is shown at startup because the first load below also uses parent id
		// "ZTJS", so the marked tab matches the listed data.
		LinearLayout targetConstruction = (LinearLayout) findViewById(R.id.imageviewAddressbookConstruction);
		final BadgeView badgeConstruction = new BadgeView(this, targetConstruction);
		badgeConstruction.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badgeConstruction.setText("i");
		badgeConstruction.setTextColor(Color.WHITE);
		badgeConstruction.setBadgeBackgroundColor(Color.RED);
		badgeConstruction.setTextSize(8.0f);
		badgeConstruction.show();

		// The other three badges are created hidden and appear only when their own tab is tapped.
		LinearLayout targetRealestate = (LinearLayout) findViewById(R.id.imageviewAddressbookRealestate);
		final BadgeView badgeRealestate = new BadgeView(this, targetRealestate);
		LinearLayout targetSubcompany = (LinearLayout) findViewById(R.id.imageviewAddressbookSubcompany);
		final BadgeView badgeSubcompany = new BadgeView(this, targetSubcompany);
		LinearLayout targetEducation = (LinearLayout) findViewById(R.id.imageviewAddressbookEducation);
		final BadgeView badgeEducation = new BadgeView(this, targetEducation);

		// Every tab listener follows the same order: show its own badge and hide the other three,
		// empty orgList and notify the adapter so old rows disappear at once, then start a load
		// for the tab's parent id and show the dialog.
		targetConstruction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				badgeConstruction.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				badgeConstruction.setText("i");
				badgeConstruction.setTextColor(Color.WHITE);
				badgeConstruction.setBadgeBackgroundColor(Color.RED);
				badgeConstruction.setTextSize(8.0f);
				badgeConstruction.show();
				badgeRealestate.hide();
				badgeSubcompany.hide();
				badgeEducation.hide();

				// The list is cleared here so the screen is empty while the request runs;
				// onPostExecute clears it again before adding the new rows.
				orgList.clear();
				orgExpandableAdapter.notifyDataSetChanged();

				String parentId = "ZTJS";
				LoadOrgAsyncTask loadOrgAsyncTask = new LoadOrgAsyncTask();
				loadOrgAsyncTask.execute(new String[] { parentId });
				alert.show();

			}
		});

		targetRealestate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				badgeRealestate.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				badgeRealestate.setText("i");
				badgeRealestate.setTextColor(Color.WHITE);
				badgeRealestate.setBadgeBackgroundColor(Color.RED);
				badgeRealestate.setTextSize(8.0f);
				badgeConstruction.hide();
				badgeRealestate.show();
				badgeSubcompany.hide();
				badgeEducation.hide();

				orgList.clear();
				orgExpandableAdapter.notifyDataSetChanged();
				String parentId = "ZTFC";
				LoadOrgAsyncTask loadOrgAsyncTask = new LoadOrgAsyncTask();
				loadOrgAsyncTask.execute(new String[] { parentId });
				alert.show();
			}
		});

		targetSubcompany.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				badgeSubcompany.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				badgeSubcompany.setText("i");
				badgeSubcompany.setTextColor(Color.WHITE);
				badgeSubcompany.setBadgeBackgroundColor(Color.RED);
				badgeSubcompany.setTextSize(8.0f);
				badgeConstruction.hide();

				badgeRealestate.hide();

				badgeSubcompany.show();

				badgeEducation.hide();

				orgList.clear();
				orgExpandableAdapter.notifyDataSetChanged();
				String parentId = "ZGS";
				LoadOrgAsyncTask loadOrgAsyncTask = new LoadOrgAsyncTask();
				loadOrgAsyncTask.execute(new String[] { parentId });
				alert.show();
			}
		});

		targetEducation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				badgeEducation.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				badgeEducation.setText("i");
				badgeEducation.setTextColor(Color.WHITE);
				badgeEducation.setBadgeBackgroundColor(Color.RED);
				badgeEducation.setTextSize(8.0f);
				badgeConstruction.hide();
				badgeRealestate.hide();
				badgeSubcompany.hide();
				badgeEducation.show();

				orgList.clear();
				orgExpandableAdapter.notifyDataSetChanged();

				String parentId = "JYTZ";

				LoadOrgAsyncTask loadOrgAsyncTask = new LoadOrgAsyncTask();
				loadOrgAsyncTask.execute(new String[] { parentId });
				alert.show();
			}
		});

		targetEducation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				badgeEducation.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				badgeEducation.setText("i");
				badgeEducation.setTextColor(Color.WHITE);
				badgeEducation.setBadgeBackgroundColor(Color.RED);
				badgeEducation.setTextSize(8.0f);
				badgeConstruction.hide();
				badgeRealestate.hide();
				badgeSubcompany.hide();
				badgeEducation.show();

				orgList.clear();
				orgExpandableAdapter.notifyDataSetChanged();

				String parentId = "JYTZ";

				LoadOrgAsyncTask loadOrgAsyncTask = new LoadOrgAsyncTask();
				loadOrgAsyncTask.execute(new String[] { parentId });
				alert.show();
			}
		});

		// The adapter keeps a reference to this same orgList, so clearing or filling orgList and
		// then calling notifyDataSetChanged is how the list view is refreshed; assigning a new
		// list to the field would leave the adapter showing the old one.
		orgExpandableAdapter = new OrgExpandableAdapter(this, orgList);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListViewAddressBook);
		expandableListView.setAdapter(orgExpandableAdapter);

		// 默认加载ZTJS组织树
		String parentId = "ZTJS";
		LoadOrgAsyncTask loadOrgAsyncTask = new LoadOrgAsyncTask();
		loadOrgAsyncTask.execute(new String[] { parentId });

		// Returning true at the end marks every group click as handled, so ExpandableListView
		// never expands or collapses a group by itself; expansion happens only in
		// LoadSecondOrgAsyncTask.onPostExecute and collapse only here.
		expandableListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				currentGroupPosition = groupPosition;
				String orgid = orgList.get(groupPosition).getOrgId();
				// Only ids starting with "ZTJS" get a second level. For example, a group id
				// "ZTJS01" toggles its children, while an id not starting with that prefix opens
				// the details screen straight away.
				if (orgid.startsWith("ZTJS")) {
					// Collapsing needs no request. Expanding again reloads the children and
					// replaces the group's previous child list.
					if (expandableListView.isGroupExpanded(groupPosition)) {
						expandableListView.collapseGroup(groupPosition);
					} else {
						LoadSecondOrgAsyncTask loadSecondOrgAsyncTask = new LoadSecondOrgAsyncTask();
						loadSecondOrgAsyncTask.execute(new String[] { orgList.get(groupPosition).getOrgId() });
						alert.show();

					}
				} else {
					Intent intent = new Intent();
					intent.putExtra("orgId", orgid);
					intent.putExtra("keyword", "");
					intent.setClass(AddressBookActivity.this, AddressBookDetailsActivity.class);
					startActivity(intent);
				}

				return true;
			}
		});

		expandableListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Reads the SubOrg at the same group and child positions the adapter used to draw
				// the row.
				List<SubOrg> subOrgList = orgList.get(groupPosition).getOrgList();
				SubOrg subOrg = subOrgList.get(childPosition);

				Intent intent = new Intent();
				intent.putExtra("orgId", subOrg.getOrgId());
				intent.putExtra("keyword", "");
				intent.setClass(AddressBookActivity.this, AddressBookDetailsActivity.class);
				startActivity(intent);

				return true;
			}
		});

	}

	/**
	 * Loads top-level organizations for a parent id. doInBackground returns null if loadOrgList
	 * throws one of the three checked exceptions, and onPostExecute then leaves orgList empty.
	 */
	class LoadOrgAsyncTask extends AsyncTask<String, Integer, List> {

		@Override
		protected List doInBackground(String... arg) {
			List list = null;
			try {
				list = loadOrgList(arg[0]);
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
			alert.dismiss();

			// loadOrgList returns the shared orgListTmp, so addAll copies its items into orgList,
			// which keeps them even after a later load clears orgListTmp.
			orgList.clear();
			if (result != null) {
				orgList.addAll(result);
			}

			orgExpandableAdapter.notifyDataSetChanged();

			super.onPostExecute(result);
		}

	}

	/**
	 * Loads children for the clicked group. On a null result it only dismisses the dialog, and the
	 * group stays collapsed.
	 */
	class LoadSecondOrgAsyncTask extends AsyncTask<String, Integer, List> {

		@Override
		protected List doInBackground(String... arg) {
			List list = null;
			try {
				list = loadSecondOrgList(arg[0]);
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
			alert.dismiss();
			if (result != null) {
				// The SubOrg list from loadSecondOrgList is stored on the OrgData at
				// currentGroupPosition, and the adapter's child methods read it from there.
				orgList.get(currentGroupPosition).setOrgList(result);
				orgExpandableAdapter.notifyDataSetChanged();
				// When lastGroupPosition equals currentGroupPosition, the group is collapsed and
				// then expanded again, so the refreshed children are shown.
				expandableListView.collapseGroup(lastGroupPosition);
				expandableListView.expandGroup(currentGroupPosition, true);// 点击当前某个组，点击时当前展开的组会缩回去
				lastGroupPosition = currentGroupPosition;
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Group rows come from OrgData in orgList, and child rows from each group's getOrgList().
	 * getChild, getChildView and getChildrenCount all assume getOrgList() returns a list for the
	 * group being asked about.
	 */
	class OrgExpandableAdapter extends BaseExpandableListAdapter {

		private List<OrgData> orgList;
		private Context mContext;

		public OrgExpandableAdapter(Context context, List orgList) {
			this.orgList = orgList;
			mContext = context;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// 取得二级分类
			OrgData orgData = orgList.get(groupPosition);
			List<SubOrg> list = orgData.getOrgList();
			return list.get(childPosition);

		}

		/**
		 * Ids are plain positions and hasStableIds returns false, so items have no identity that
		 * survives a refresh.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is never reused, so each row
			// reflects the current data.
			View view = View.inflate(mContext, R.layout.list_item_sub_layout, null);
			TextView tvOrgName = (TextView) view.findViewById(R.id.textViewMainListItem);
			TextView tvOrgId = (TextView) view.findViewById(R.id.textViewListItemId);

			List<SubOrg> listItem = orgList.get(groupPosition).getOrgList();
			SubOrg sorg = listItem.get(childPosition);
			// The 15-pixel left padding indents child names relative to group names.
			tvOrgName.setPadding(15, 0, 0, 0);
			tvOrgName.setText(sorg.getOrgName());
			tvOrgName.setTextColor(Color.BLACK); // 设置字体颜色
			tvOrgName.setTextSize(18); // 字体大小
			// TruncateAt.valueOf("END") resolves to TruncateAt.END, so a long name is cut with a
			// trailing ellipsis.
			tvOrgName.setEllipsize(TruncateAt.valueOf("END"));

			// The id is placed in its own text view of the row beside the name.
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
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = View.inflate(mContext, R.layout.list_item_layout, null);
			TextView tv = (TextView) view.findViewById(R.id.textViewMainListItem);
			TextView tvid = (TextView) view.findViewById(R.id.textViewListItemId);
			TextView textViewSubListItem = (TextView) view.findViewById(R.id.textViewSubListItem);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageviewRightEnd);
			// The group layout's secondary text line is never used here, so it is removed from
			// layout.
			textViewSubListItem.setVisibility(View.GONE);

			OrgData org = orgList.get(groupPosition);
			tv.setText(org.getOrgName());
			tv.setTextColor(Color.BLACK); // 设置字体颜色
			tv.setTextSize(18); // 字体大小
			tv.setEllipsize(TruncateAt.valueOf("END"));

			tvid.setText(org.getOrgId());
			// The arrow image follows the expansion state passed in by the list view: down when
			// expanded, the other icon when collapsed.
			if (isExpanded) {// ture is Expaned or false is not isExpaned
				imageView.setImageResource(R.drawable.open_detail_btn_down_normal);
			} else {
				imageView.setImageResource(R.drawable.open_detail_btn_normal);
			}

			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return true;

		}

		@Override
		public boolean hasStableIds() {

			return false;

		}

	}

	/**
	 * Posts os and parentId to getOrgInfoByParentId with the login session id. Exceptions from
	 * sendRequest are only printed here. A reply of exactly "failure" yields an empty list. Any
	 * other reply must parse as a JSON array of objects with orgid and orgname strings; otherwise
	 * JSONException reaches doInBackground.
	 */
	public List loadOrgList(String parentId) throws JSONException, ParseException,
			IOException {
		orgListTmp.clear();
		String jsonStr = "";
		CommonFunction cf = new CommonFunction();
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("os", "android");
		map.put("parentId", parentId);
		try {
			jsonStr = cf.sendRequest(LoginData.getServerName() + "/pad.do?method=getOrgInfoByParentId", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!jsonStr.equals("failure")) {
			JSONArray jsonArray = new JSONArray(jsonStr);

			// Each element is cast to JSONObject, and getString throws JSONException when orgid or
			// orgname is missing, which ends the whole load.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String orgId = jsonObj.getString("orgid");
				String orgName = jsonObj.getString("orgname");
				OrgData org = new OrgData();
				org.setOrgId(orgId);
				org.setOrgName(orgName);
				
				orgListTmp.add(org);
			}
		}
		return orgListTmp;
	}

	/**
	 * Same request and parsing as loadOrgList, using the clicked group's id as parentId, but the
	 * results go into a local list.
	 */
	public List loadSecondOrgList(String parentId) throws JSONException, ParseException,
			IOException {
		List orgListTmp = new ArrayList();
		String jsonStr = "";
		CommonFunction cf = new CommonFunction();
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("os", "android");
		map.put("parentId", parentId);
		try {
			jsonStr = cf.sendRequest(LoginData.getServerName() + "/pad.do?method=getOrgInfoByParentId", map,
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
		// A new list for each call, here filled with SubOrg items instead of OrgData.
		return orgListTmp;
	}

	/**
	 * The back key removes this activity from App's stack before finishing it; all other keys get
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool;
		// 如果是返回键，关闭当前界面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			App.getInstance().popActivity();
			finish();
			bool = true;
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	/**
	 * The search item opens a dialog whose confirm button starts the details screen with an empty
	 * orgId and the typed keyword, the reverse of a list click, which passes an id and an empty
	 * keyword.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean bool;

		switch (item.getItemId()) {
		case R.id.menu_addressbook_query:
			AlertDialog.Builder dialogFileKeyword = new AlertDialog.Builder(this);
			dialogFileKeyword.setTitle("关键字查询");
			final View keywordDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_query_keyword, null);
			dialogFileKeyword.setView(keywordDialogView);
			dialogFileKeyword.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditText keywordEditView = (EditText) keywordDialogView.findViewById(R.id.editTextDialogKeyword);

					Intent intent = new Intent();
					intent.putExtra("orgId", "");
					intent.putExtra("keyword", keywordEditView.getText().toString());
					intent.setClass(AddressBookActivity.this, AddressBookDetailsActivity.class);
					startActivity(intent);

				}
			});
			dialogFileKeyword.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			dialogFileKeyword.create().show();
			bool = true;
			break;
		// The up/home button does the same as the back key in onKeyDown.
		case android.R.id.home:
			App.getInstance().popActivity();
			finish();
			bool = true;
			break;
		default:
			bool = super.onOptionsItemSelected(item);
			break;
		}
		return bool;
	}

	/**
	 * Wires the text view inside the menu_address item's action view to open BaseWebActivity at
	 * the server's /app/address.html. This needs that item to have an action view containing
	 * action_save. Returning true lets the menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.addressbook_menu, menu);
		MenuItem item = menu.findItem(R.id.menu_address);
		TextView btn1 = (TextView) item.getActionView().findViewById(R.id.action_save);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddressBookActivity.this, BaseWebActivity.class);
				intent.putExtra("url", LoginData.getServerName() + "/app/address.html");
				startActivity(intent);
			}
		});

		return true;
	}

}
