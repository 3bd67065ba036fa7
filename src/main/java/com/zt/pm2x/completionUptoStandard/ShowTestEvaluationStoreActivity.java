/*
 * Shows an expandable list of construction parts for one parent record in one of three modes,
 * chosen by the queryFlg extra, and opens a detail screen for a tapped item. LoadGroupAsyncTask
 * loads the groups once in the background through loadGroup. Expanding a group starts
 * LoadChildAsyncTask, which calls loadChild and fills the shared groupListTmp that the tapped
 * group points at. At the same time, a Volley POST fetches three permission flags, and each
 * detail-screen launch passes them on. The loading dialog in alert is shared by all these
 * requests, and currentGroupPosition and lastGroupPosition tie each child result to the group
 * tapped last.
 */
package com.zt.pm2x.completionUptoStandard;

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

/**
 * PM2x: 项目自评、竣工达标验评、二次申请验评
 */
@SuppressLint("RtlHardcoded")
public class ShowTestEvaluationStoreActivity extends BaseActivity {
	public static ShowTestEvaluationStoreActivity instance = null;
	
	private ExpandableListView expandableListView;
	private GroupExpandableAdapter groupExpandableAdapter;
	/**
	 * Loading dialog, replaced with a new object on each group tap, so every later dismiss call
	 * acts on whichever dialog was created last.
	 */
	private HkDialogLoading alert;
	private RequestQueue mRequestQueue;
			
	/** 用户权限 */
	private boolean permApplyCando;							// 申请检查
	/**
	 * These flags stay false until the permission response arrives; any value other than a
	 * case-insensitive "true" leaves them false.
	 */
	private boolean permEvaluateFirstCando;					// 验评
	private boolean permEvaluateSecondCando;					// 二次验评
	
	private List<GroupData> groupList = new ArrayList<GroupData>();
	/**
	 * One list reused for every group's children: it is cleared on each expand, handed to the
	 * tapped group, then filled when the child task finishes.
	 */
	private List<ChildData> groupListTmp = new ArrayList<ChildData>();	
	private String parentId;
	/**
	 * Index of the most recently tapped group; the child task writes its result to this index, so
	 * results go to whichever group was tapped last.
	 */
	private int currentGroupPosition;
	/**
	 * Group collapsed before another is expanded, so opening a group through the click listener
	 * closes the previously opened one.
	 */
	private int lastGroupPosition = 0;
	/**
	 * The tapped group's value, which is its server id, sent to the server as the constructionPart
	 * parameter of the child request.
	 */
	private String groupVal = "";
	/**
	 * Mode key from the caller: it picks the title, is sent with both list requests and is
	 * forwarded to the detail screen; an unknown value keeps the default title.
	 */
	private String queryFlg;

/*********************************************************************************/
		
	@SuppressLint("InflateParams") 
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.pm2_list_expandview);
		// The static instance is set on every creation and cleared in onDestroy, so it points to
		// the most recently created screen while that screen is alive.
		ShowTestEvaluationStoreActivity.instance = this;		
		// 获取传递值：ID
		Intent intent = getIntent();
		// Sent as parentId with both list requests and as id with the permission request.
		this.parentId = intent.getStringExtra("id");
		this.queryFlg = intent.getStringExtra("queryFlg");
		if ("projectOneself".equals(queryFlg)) {
			setTitle("项目自评");
		} else if ("companyFirst".equals(queryFlg)) {
			setTitle("竣工达标验评");
		} else if ("companySecond".equals(queryFlg)) {
			setTitle("二次申请验评");
		}
		// Adapter
		this.groupExpandableAdapter = new GroupExpandableAdapter(this, groupList);		
		this.expandableListView = (ExpandableListView)this.findViewById(R.id.listExpandView);
		this.expandableListView.setAdapter(this.groupExpandableAdapter);
		this.alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		// Shown before both the group task and the permission request start; each dismisses the
		// dialog when done, so the first to finish hides it.
		this.alert.show();
		// 加载组数据
		LoadGroupAsyncTask loadGroupAsyncTask = new LoadGroupAsyncTask();
		loadGroupAsyncTask.execute(new String[]{this.parentId});
		// ListView: OnGroupClickListener		
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				currentGroupPosition = groupPosition;
				// Because the listener returns true, the list never toggles a group on its own;
				// all expanding and collapsing happens here.
				if(expandableListView.isGroupExpanded(groupPosition)) {				// 若已展开，则折叠
					expandableListView.collapseGroup(groupPosition);	
				} else {														// 若未展开，则loading子项内容并展开
					groupVal = groupList.get(groupPosition).getValue();			// 该组的value值
					groupListTmp.clear();
					alert = new HkDialogLoading(ShowTestEvaluationStoreActivity.this);
					alert.show();				
					LoadChildAsyncTask loadChildTask = new LoadChildAsyncTask();
					loadChildTask.execute(new String[]{parentId, groupVal});					
					// The group is expanded right away with the cleared list, so it shows no
					// children until LoadChildAsyncTask adds rows to this same list object and
					// repeats the notify, collapse and expand.
					groupList.get(currentGroupPosition).setGroupList(groupListTmp);
					groupExpandableAdapter.notifyDataSetChanged();
					// Example: with group 0 open, tapping group 2 collapses 0, expands 2 and
					// records 2 as the last group.
					expandableListView.collapseGroup(lastGroupPosition);
					expandableListView.expandGroup(currentGroupPosition, true);
					lastGroupPosition = currentGroupPosition;
				}				
				return true;
			}		
        });	
		// ListView: OnChildClickListener
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				List<ChildData> chList = groupList.get(groupPosition).getGroupList();				// 子项内容
				ChildData rec = chList.get(childPosition);						// 当前子项的记录数据
		        // Only records with a non-empty id open the detail screen; the permission flags
		        // sent are their values at tap time, false if the response has not yet arrived.
		        if(!"".equals(rec.getId()) && rec.getId() != null) {
		        	Intent intent = new Intent(ShowTestEvaluationStoreActivity.this, ShowGroupChildDetailActivity.class);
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
		// 用户权限
		loadUserPermissionData();
	}
		
/*******************************************************************************************/	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 打开菜单的文件
		getMenuInflater().inflate(R.menu.pm2_helpsave_menu, menu);
		// 不显示"帮助"和"保存"图标
		menu.findItem(R.id.menu_top_menuhelp).setVisible(false);
		menu.findItem(R.id.menu_top_menusave).setVisible(false);
		// 显示Item的Icon图标
		CommonFunction cc = new CommonFunction();
		try {			
			// Any failure while forcing icons visible is printed and ignored; the menu is still
			// built and returned.
			cc.setMenuIconVisible(menu, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * 后退键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Removes this screen from the app's activity stack before finishing; returning true
			// consumes the back key so the default handling does not run.
			App.getInstance().popActivity();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@SuppressLint("InflateParams") 
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // Save and help do nothing here; both items are hidden in onCreateOptionsMenu.
	    case R.id.menu_top_menusave:
	    	break;		    	
	    case R.id.menu_top_menuhelp:	// 帮助说明按钮
	    	break;
	    // The action-bar home button behaves exactly like the back key.
	    case android.R.id.home:			// 返回按钮
	    	App.getInstance().popActivity();
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
	    }		    	
        return true;
	}
	
/*******************************************************************************************/
		
	public void onStop() {
        super.onStop();
        if (mRequestQueue != null) {
            // cancelAll with an object tag cancels only queued requests whose tag equals this
            // activity.
            mRequestQueue.cancelAll(this);
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static handle only if it still points to this object, so an older screen
		// destroyed after a newer one was created leaves the newer handle in place.
		if (instance == this) {
			instance = null;
		}
		if (mRequestQueue != null) {
			// Stops the queue's dispatchers; the queue is not used again after this.
			mRequestQueue.stop();
		}
	}
	
/********************************************************************************/
	
	/**
	 * PM2x: 从服务端加载 GroupData 数据，解析Json格式数据，保存到List<GroupData>
	 */
	public List loadGroup(String parentId) throws JSONException, ParseException, IOException {
		List groupTmp = new ArrayList();
		groupTmp.clear();
		String jsonStr = "";
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		map.put("os","android");													// 操作系统类型：Android
		map.put("parentId", parentId);
		map.put("queryFlg", queryFlg);
		try {
			jsonStr = cf.sendRequest(LoginData.getServerName() + "/padPm2X.do?method=getGroupTestEvaluationStoreX", map, LoginData.getLoginSessionId());
		} catch(Exception e) {
			e.printStackTrace();
		}
		// The literal "failure" marks a failed request; any other text is parsed as a JSON array,
		// and a parse error propagates as JSONException to the calling task, which then yields
		// null.
		if(!jsonStr.equals("failure")) {					 			// 若请求成功
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);	
				GroupData groupRec = new GroupData();
				// getString throws JSONException if either key is missing, so one bad record
				// discards the whole list; each group's name is its constructionPart and its value
				// is its id.
				groupRec.setName(jsonObj.getString("constructionPart"));
				groupRec.setValue(jsonObj.getString("id"));
				groupTmp.add(groupRec);
			}	
		}	
		return groupTmp;
	}
	
	/**
	 * PM2x: 从服务端加载 ChildData 数据，解析Json格式数据，保存到List<ChildData>
	 */
	public List loadChild(String parentId, String constructionPart) throws JSONException, ParseException, IOException {
		List childListTmp = new ArrayList();
		childListTmp.clear();
		String jsonStr = "";
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		map.put("os","android");													// 操作系统类型：Android
		map.put("parentId", parentId);
		map.put("constructionPart", constructionPart);
		map.put("queryFlg", queryFlg);
		try {
			jsonStr = cf.sendRequest(LoginData.getServerName() + "/padPm2X.do?method=getChildTestEvaluationStoreX", map, LoginData.getLoginSessionId());
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Same failure rule as loadGroup: "failure" yields an empty list, and unparsable text
		// throws to the task.
		if(!jsonStr.equals("failure")) {					 							// 若请求成功
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);	
				ChildData childRec = new ChildData();
				// Every field is required: a missing key makes getString or getInt throw, the task
				// returns null and the screen shows only the close notice; sortNum must convert to
				// an int.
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
		}	
		return childListTmp;
	}
	
	/**
	 * PM2: ExpandableListView的Adapter
	 */
	class GroupExpandableAdapter extends BaseExpandableListAdapter{
		/**
		 * Holds the activity's own groupList object, so clearing and refilling that list in the
		 * group task and then calling notifyDataSetChanged updates what is shown.
		 */
		private List<GroupData> groupList;
		private Context mContext;
		public GroupExpandableAdapter(Context context,List<GroupData> groupList) {
			this.groupList = groupList;
			this.mContext = context;
		}
		/**
		 * 获得某个父项的某个子项
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			GroupData groupData = this.groupList.get(groupPosition);
			List<ChildData> list = groupData.getGroupList();
			return list.get(childPosition);
		}
		/**
		 *  获得子项的ID
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Positions double as ids; hasStableIds returns false, so the list does not rely on
			// them across data changes.
			return childPosition;
		}
		/**
		 * 获得父项下的所有子项的View结构
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			List<ChildData> listItem = groupList.get(groupPosition).getGroupList();			
			ChildData child = listItem.get(childPosition);
			ViewHolder viewHolder;
			// Row views are inflated once and cached in a ViewHolder through the tag; recycled
			// rows only get their texts and gravity reset.
			if (convertView == null)  {
				convertView = View.inflate(mContext, 
						R.layout.pm2_listchild_listview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.textViewFieldLabel = (TextView) convertView.findViewById(R.id.fieldLabel);
				// Label and content share the row by layout weights 3 and 1.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT, 3);
				viewHolder.textViewFieldLabel.setLayoutParams(param);
				viewHolder.textViewFieldContent =(TextView) convertView.findViewById(R.id.fieldContent);
				LinearLayout.LayoutParams paramTwo = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT, 1);		
				viewHolder.textViewFieldContent.setLayoutParams(paramTwo);
				viewHolder.imgv = (ImageView) convertView.findViewById(R.id.imgDetail);
				viewHolder.imgv.setVisibility(ImageView.VISIBLE);				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}			
            viewHolder.textViewFieldLabel.setText(child.getStandardNode());
			viewHolder.textViewFieldLabel.setGravity(Gravity.LEFT);
			viewHolder.textViewFieldContent.setText(child.getProvisionNodes());
			viewHolder.textViewFieldContent.setGravity(Gravity.LEFT);
			return convertView;
		}
		/**
		 * 获得某个父项的子项数目
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			GroupData groupData = this.groupList.get(groupPosition);
            List<ChildData> list = groupData.getGroupList();
			// A group's child list stays null until it is first expanded, and that case counts as
			// zero children.
			return (list == null) ? 0 : list.size();
		}
		/**
		 * 获得某个父项
		 */
		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}
		/**
		 * 获得父项的数目
		 */
		@Override
		public int getGroupCount() {			
			return this.groupList.size();
		}
		/**
		 * 获得父项的ID
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		/**
		 * 设置父项的View布局
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and the arrow icon follows isExpanded: the down
			// arrow while the group is open.
			View view = View.inflate(mContext, 
					R.layout.pm2_expand_listviewitem_layout, null);
			TextView tName = (TextView) view.findViewById(R.id.textViewListItemName);
			TextView tVal = (TextView) view.findViewById(R.id.textViewListItemVal);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageviewRightEnd);
			GroupData group = this.groupList.get(groupPosition);						
			tName.setText(group.getName());
			tName.setTextColor(Color.BLACK);
			tName.setTextSize(20f);			
			tName.setGravity(Gravity.LEFT);
			tName.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			// Displays the group's value, which is its server id.
			tVal.setText(group.getValue());
			if (isExpanded) {
				imageView.setImageResource(R.drawable.open_detail_btn_down_normal);
			} else {
				imageView.setImageResource(R.drawable.open_detail_btn_normal);
			}
			return view;
		}
		/**
		 * 获得子项是否可选中，如果要设置子项的点击事件，需要返回true
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		/**
		 * 组和子元素是否持有稳定的ID,也就是底层数据的改变不会影响到它们
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}		
	}	
	/**
	 * Per-row cache of the child row's views, stored as that row's tag.
	 */
	class ViewHolder {				
			TextView textViewFieldLabel;
			TextView textViewFieldContent;
			ImageView imgv;
	}	
	
	/**
	 * 初始化加载项目信息List显示: loadingBefore → loadinging → loadingafter 顺序加载
	 */
	class LoadGroupAsyncTask extends AsyncTask<String, Integer, List> {
		@Override
		protected List doInBackground(String... arg) {
			// Any of the three caught exceptions leaves the result null, which onPostExecute
			// treats like an empty list.
			List list = null;
			try {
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
		protected void onPostExecute(List result){
			alert.dismiss();
			// A non-empty result replaces groupList in place so the adapter, which holds the same
			// object, sees it; a null or empty result shows a notice whose close button finishes
			// the whole screen.
			if (result != null && !result.isEmpty()) { // 结果不为空
				groupList.clear();
				groupList.addAll(result);
				groupExpandableAdapter.notifyDataSetChanged();				
			} else {
				AlertDialog.Builder dialogFileKeyword = new AlertDialog.Builder(ShowTestEvaluationStoreActivity.this);
				dialogFileKeyword.setTitle("提示");
				// 加载布局文件
				LayoutInflater inflaterFilter = LayoutInflater.from(ShowTestEvaluationStoreActivity.this);
				// Inflated without a parent, since the dialog builder attaches the view itself.
				View keywordDialogView = inflaterFilter.inflate(R.layout.dialog_query_addressbook, null);	
				dialogFileKeyword.setView(keywordDialogView);
				// 取消按钮
				dialogFileKeyword.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						// 关闭当前窗口
						finish();
					}
				});
				dialogFileKeyword.create().show();	
			}
			super.onPostExecute(result);
		}
	}		
	
	/**
	 * 初始化加载Child子数据显示: loadingBefore → loadinging → loadingafter 顺序加载
	 */
	class LoadChildAsyncTask extends AsyncTask<String, Integer, List> {
		@Override
		protected List doInBackground(String... arg) {
			List list = null;
			try {
				// arg[0] is the parent id and arg[1] the tapped group's id.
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
		protected void onPostExecute(List result) {
			alert.dismiss();
			// An empty child list also shows the notice, and closing it finishes the whole screen
			// rather than just collapsing the group.
			if (result != null && !result.isEmpty()) { // 结果不为空
				// groupListTmp is the list the tapped group already holds, so adding here fills
				// it; the list is assigned to currentGroupPosition, which moves if another group
				// was tapped while this task ran.
				groupListTmp.addAll(result);				
				groupList.get(currentGroupPosition).setGroupList(groupListTmp);
				groupExpandableAdapter.notifyDataSetChanged();
				// lastGroupPosition was already set to this group at tap time, so this collapses
				// and re-expands the current group to show the new rows.
				expandableListView.collapseGroup(lastGroupPosition);
				expandableListView.expandGroup(currentGroupPosition, true);
				lastGroupPosition = currentGroupPosition;
			} else {
				AlertDialog.Builder dialogFileKeyword = new AlertDialog.Builder(ShowTestEvaluationStoreActivity.this);
				dialogFileKeyword.setTitle("提示");
				// 加载布局文件
				LayoutInflater inflaterFilter = LayoutInflater.from(ShowTestEvaluationStoreActivity.this);
				View keywordDialogView = inflaterFilter.inflate(R.layout.dialog_query_addressbook, null);	
				dialogFileKeyword.setView(keywordDialogView);
				// 取消按钮
				dialogFileKeyword.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						// 关闭当前窗口
						finish();
					}
				});
				dialogFileKeyword.create().show();	
			}
			super.onPostExecute(result);
		}
	}		
	
/*****************************************************************************************************/
		
	/**
	 * 加载用户权限数据
	 */
	void loadUserPermissionData() {
		// Shows the shared loading dialog; both callbacks dismiss whatever dialog alert refers to
		// when they run.
		alert.show();
		BaseStringRequest request = new BaseStringRequest(
				Request.Method.POST,
				LoginData.getServerName() + "/padPm2X.do?method=getUserCompletionUptoPermissionX",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Example: a value of true or "TRUE" gives true; a missing key becomes the
						// string "null" and gives false, as does any other text.
						Map res = Util.getMapForJson(response);
						permApplyCando = Boolean.parseBoolean("" + res.get("permApplyCando"));
						permEvaluateFirstCando = Boolean.parseBoolean("" + res.get("permEvaluateFirstCando"));
						permEvaluateSecondCando = Boolean.parseBoolean("" + res.get("permEvaluateSecondCando"));
						alert.dismiss();						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On error the flags keep their previous values, false unless an earlier
						// response set them.
						alert.dismiss();					
						Toast toast = Toast.makeText(getApplicationContext(), "获取数据出错！", Toast.LENGTH_LONG);
				 		toast.setGravity(Gravity.CENTER, 0, 0);
				 		toast.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();		
				// The parent record id is sent as the only POST parameter, under the key id.
				map.put("id", parentId);
				return map;
			}
		};
		mRequestQueue.add(request);
	}

}
