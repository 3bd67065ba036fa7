/*
 * Shows a pull-to-refresh list of project management summaries fetched from the server's
 * getProjectMgrSum method, filtered by org, check man and a week period. The filter values live in
 * fields that loadData reads in getParams at send time. Each filter change clears listData, resets
 * start to 0 and reloads, while a pull-to-refresh calls loadData with the current start and
 * appends the result. The menu offers add, reset, a query dialog and a week filter. Adding first
 * passes a server permission check cached in cando, and tapping a row opens
 * ProjectMgrSumDetailActivity with that row's map.
 */
package com.zt.pm2.ProjectMgrSum;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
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
import com.zt.base.VolleySingleton;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class ProjectMgrSumBaseActivity extends PullToRefreshListActivity {

	private HkDialogLoading alert;
	private RequestQueue mRequestQueue;
	private ListAdapter mAdapter;
	/**
	 * orgNameArray and orgIdArray are parallel: entry i of each describes the same org.
	 * initScrollerView reads both by the same index, so orgIdArray must be at least as long as
	 * orgNameArray.
	 */
	private String[] orgNameArray;
	private String[] orgIdArray;
	private HorizontalScrollView orgScrollView; 
	private String orgId="";
	/**
	 * Holds the query dialog builder only while that dialog is open. Every dialog handler sets it
	 * back to null.
	 */
	private AlertDialog.Builder dialogNewKeyword=null;

	private String projectName="";
	private String projectManager="";
	private String checkMan="";
	/**
	 * Set to "week" by the menu_time item; an empty string sends no period filter.
	 */
	private  String queryduring="";


	/**
	 * Badge of the last tapped org chip. It stays null until a chip is tapped, which is why the
	 * refresh action checks it before hiding it.
	 */
	BadgeView badgeNow;
	List<BadgeView> badgeList=new ArrayList<BadgeView>();

	/**
	 * The same list object is handed to ListAdapter, so clearing or appending here and then
	 * calling notifyDataSetChanged is how the visible rows change.
	 */
	private List<Map<String, Object>> listData=new ArrayList<Map<String, Object>>();
	/**
	 * Caches the four row views in the row's tag, so a recycled row needs no new findViewById
	 * lookups.
	 */
	class ViewHolder{
		TextView textViewMainListItem;
		LinearLayout imgEditItem;
		ImageView imgDetailItem;
		TextView textViewNoteItem;
	}
	private String leaveMsgCando =	"";
	/**
	 * Caches the add permission. It is false until loadPermission gets canDo true, and after that
	 * goAdd skips the server check for the rest of this activity's life.
	 */
	boolean cando=false;

	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.pm2_branchpredictionrisk_classifyquery_projectlist);
		listview = this.getListView();
		listview.setOnScrollListener(this);

		Resources res = getResources();
		orgNameArray=res.getStringArray(R.array.orgName);  
		orgIdArray=res.getStringArray(R.array.orgId);

		// Must run after both string arrays are loaded, because it indexes them.
		initScrollerView();

		alert=new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		// The adapter is set before the first loadData, so the response always has an adapter to
		// notify.
		mAdapter = new ListAdapter(listData,this);  
		setListAdapter(mAdapter);
		loadData();
		setOnPullToRefreshListener(new OnPullToRefreshListener(){
			@Override
			public void onRefresh(int start, int limit) {
				loadData();
			}});
	}
	void initScrollerView(){
		orgScrollView=(HorizontalScrollView)findViewById(R.id.orgScrollView);

		for(int i=0;i<orgNameArray.length;i++){
			LinearLayout view= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pm2_branchpredictionrisk_org_item, null);
			TextView text=(TextView)view.findViewById(R.id.orgName);
			text.setText(orgNameArray[i]);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The map read here is the tag set at the end of this loop, so each chip knows
					// its own orgId and badge without capturing the loop index.
					Map<String,Object> item=(Map<String,Object>)v.getTag();
					orgId=(String)item.get("orgId");

					// Choosing an org drops the text filters and the week period, so only the org
					// filter applies.
					projectName="";
					projectManager="";
					checkMan="";
					queryduring="";

					// Every badge is hidden before the tapped one is shown, so at most one chip is
					// marked at a time.
					Iterator<BadgeView> ite=badgeList.iterator();
					while(ite.hasNext()){
						ite.next().hide();
					}
					badgeNow=(BadgeView) item.get("badge");
					badgeNow.show();
					listData.clear();
					mAdapter.notifyDataSetChanged();
					// getParams sends getStart(), so without this reset the new org's list would
					// be fetched from the old offset.
					setStart(0);
					loadData();
				}
			});

			LinearLayout linearLayout=(LinearLayout)orgScrollView.findViewById(R.id.orgView);
			linearLayout.addView(view);

			BadgeView badge=new BadgeView(this,view);
			badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT); 
			badge.setText("Yes");
			badge.setTextColor(Color.WHITE);  
			badge.setBadgeBackgroundColor(Color.RED);  
			badge.setTextSize(8);
			badgeList.add(badge);

			// The orgId comes from orgIdArray at the same index i as the chip's label from
			// orgNameArray.
			Map<String ,Object>item=new HashMap<String ,Object>();
			item.put("orgId", orgIdArray[i]);
			item.put("badge", badge);
			view.setTag(item);
		}
		// The org strip and the empty view both start hidden.
		orgScrollView.setVisibility(View.GONE);
		View empv=this.findViewById(R.id.empView);
		empv.setVisibility(View.GONE); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// The factory restyles only the two internal menu item view classes, giving them blue 16sp
		// text. Any other name returns null, so normal inflation creates that view.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {

			@Override
			public View onCreateView(String name, Context context,AttributeSet attrs) {
				if (name
						.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")
						|| name.equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView")) {
					try { // Ask our inflater to create the view
						LayoutInflater f = getLayoutInflater();
						final View view = f.createView(name, null, attrs);
						if (view instanceof TextView) {
							((TextView) view).setTextColor(Color.BLUE);
							((TextView) view).setTextSize(16);
						}
						return view;
					}
					catch (InflateException e) {
						e.printStackTrace();
					}
					catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		});

		menuInflater.inflate(R.menu.pm2_template_menu, menu);
		// If showing the menu icons throws, the error is only printed and the menu is still shown.
		CommonFunction cf=new CommonFunction();
		try {
			cf.setMenuIconVisible(menu,true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_new:
			goAdd();
			break;
		case R.id.menu_news_refresh:
			// Refresh clears every filter, including org and week, and also hides the org badge.
			if(this.badgeNow !=null){
				this.badgeNow.hide();
			}
			listData.clear();
			mAdapter.notifyDataSetChanged();
			orgId="";
			projectName="";
			projectManager="";
			checkMan="";
			queryduring="";
			// Offset back to 0 so the unfiltered list is fetched from its first row.
			this.setStart(0);
			loadData();
			break;
		case R.id.menu_news_query:
			// Only the check man field is visible in this dialog, so project name and manager are
			// sent empty. orgId and queryduring are not reset, so an org or week filter still
			// applies to the query. Cancel restores the reset fields without reloading.
			final String prevProjectName = projectName;
			final String prevProjectManager = projectManager;
			final String prevCheckMan = checkMan;
			projectName="";
			projectManager="";
			checkMan="";
			dialogNewKeyword = new AlertDialog.Builder(this);
			dialogNewKeyword.setTitle("按条件查询");

			final View keywordDialogView = LayoutInflater.from(this).inflate(R.layout.pm2_projectmgrsum_query_dialog, null);
			dialogNewKeyword.setView(keywordDialogView );
			final EditText eText =(EditText)keywordDialogView.findViewById(R.id.editTextTDialog);
			eText.setVisibility(View.GONE);

			final EditText editTextManger =(EditText)keywordDialogView.findViewById(R.id.editTextManger);
			editTextManger.setVisibility(View.GONE);

			final TableRow tabR1 =(TableRow)keywordDialogView.findViewById(R.id.tabR1);
			tabR1.setVisibility(View.GONE);

			final TableRow tabR2 =(TableRow)keywordDialogView.findViewById(R.id.tabR2);
			tabR2.setVisibility(View.GONE);

			final TableRow tabR3 =(TableRow)keywordDialogView.findViewById(R.id.tabR3);
			tabR3.setVisibility(View.GONE);

			final TableRow tabR4 =(TableRow)keywordDialogView.findViewById(R.id.tabR4);
			tabR4.setVisibility(View.GONE);

			dialogNewKeyword.setPositiveButton("确定",new DialogInterface.OnClickListener() {               
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//获取Edittext的值
					projectName=eText.getText().toString();
					// eText and editTextManger are hidden, so these two reads give whatever text
					// those fields hold, which the user cannot edit.
					projectManager=editTextManger.getText().toString();
					EditText editTextCheckMan =(EditText)keywordDialogView.findViewById(R.id.editTextCheckMan);
					checkMan=editTextCheckMan.getText().toString();

					listData.clear();
					mAdapter.notifyDataSetChanged();
					// The filtered list is requested from its first row, after the old rows have
					// been cleared.
					setStart(0);
					loadData();
					dialog.dismiss();
					dialogNewKeyword =null;
				}
			});
			dialogNewKeyword.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					projectName = prevProjectName;
					projectManager = prevProjectManager;
					checkMan = prevCheckMan;
					dialog.dismiss();
					dialogNewKeyword =null;
				}
			});
			// Back or a touch outside cancels the dialog without 取消, and restores them too.
			dialogNewKeyword.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					projectName = prevProjectName;
					projectManager = prevProjectManager;
					checkMan = prevCheckMan;
					dialogNewKeyword =null;
				}
			});
			//显示对话框
			dialogNewKeyword.create().show();
			break;
		// The week filter clears the org and text filters, so only the period applies.
		case R.id.menu_time:
			listData.clear();
			mAdapter.notifyDataSetChanged();
			orgId="";
			projectName="";
			projectManager="";
			checkMan="";
			queryduring="week";
			this.setStart(0);
			loadData();
			break;
		default:
			// Items not handled here go to the base class, and its return value is passed on.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	@Override
	public void onStop(){
		super.onStop();
		// Cancels the requests in mRequestQueue whose tag is this activity. Requests queued on
		// VolleySingleton are not in this queue.
		mRequestQueue.cancelAll(this);
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// mRequestQueue was created by this activity in onCreate, so it is stopped here when the
		// activity is destroyed.
		mRequestQueue.stop();
	}


	void loadData() {

		alert.show();

		BaseStringRequest request=new BaseStringRequest(Method.POST,
				LoginData.getServerName()+"/padPm.do?method=getProjectMgrSum", 
				new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				// The rows are appended, not swapped in. Every filter path clears listData first,
				// while pull-to-refresh does not, so successive responses pile up in the list.
				List<Map<String, Object>> list=Util.jsonToList(response);
				listData.addAll(list);
				mAdapter.notifyDataSetChanged();
				alert.dismiss();
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				alert.dismiss();
				Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}}){
			@Override 
			public Map<String, String> getHeaders() throws AuthFailureError { 
				Map<String, String> headers = new HashMap<String, String>(); 
				// Sends the login session id as a cookie, so the server links the request to the
				// logged-in session.
				headers.put("Cookie", "JSESSIONID="+LoginData.getLoginSessionId()); 
				return headers; 
			}
			@Override
			protected Map<String,String> getParams(){
				Map<String,String> params = new HashMap<String,String>();
				params.put("start", getStart()+"");
				params.put("limit", getLimit()+"");
				// Each filter field starts as "", so a filter that was never set is sent as an
				// empty string.
				params.put("orgId", orgId+"");
				params.put("projectName", projectName+"");
				params.put("projectManager", projectManager+"");
				params.put("checkMan", checkMan+"");
				params.put("queryduring", queryduring+"");
				return params;
			}
		};
		mRequestQueue.add(request);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// position indexes listData directly, so row n of the list maps to the map at index n.
		Map<String, Object>item=listData.get(position);

		Intent intent=new Intent(this,ProjectMgrSumDetailActivity.class);
		// +"" turns a missing id into the text "null".
		intent.putExtra("id", item.get("id")+"");
		intent.putExtra("leaveMsgCando", "Y");
		Bundle bundle = new Bundle();
		// SerializableMap wraps the row map so it can travel in the Bundle under the key
		// recordMap.
		SerializableMap theMap=new SerializableMap();
		theMap.setMap(item);
		bundle.putSerializable("recordMap", theMap);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	void checkPermissions(){
		BaseStringRequest request=new BaseStringRequest(Method.POST,
				LoginData.getServerName()+"/padPm.do?method=checkLeaveMessagePermission", 
				new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				// A missing "success" key becomes the text "null" through +"", and that case is
				// treated as false.
				Map<String,Object> map=Util.getMapForJson(response);
				String successStr=map.get("success")+"";
				String Msg=map.get("Msg")+"";
				boolean success;
				if(successStr.equals("null")){
					success=false;
				}else{
					// Boolean.valueOf is true only for "true" in any case, so any other value,
					// such as "1", counts as failure.
					success=Boolean.valueOf(successStr);
				}
				if(success){
					// On success the server's Msg text is kept in leaveMsgCando, and on failure
					// the old value stays.
					leaveMsgCando=Msg;
				}else{
					Toast toast = Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) { 
				Toast toast = Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();  
			}}){
			@Override
			protected Map<String,String> getParams(){
				Map<String,String> params = new HashMap<String,String>();
				params.put("os", "android");

				return params;
			}
		};
		mRequestQueue.add(request);
	}

	/**
	 * Listview 的Adapter
	 */
	class ListAdapter extends BaseAdapter {

		/**
		 * This is the same list object as listData, so the adapter always reflects that list's
		 * current contents.
		 */
		private List data;
		private Context mContext;

		public ListAdapter(List data ,Context context) {
			this.data = data;
			this.mContext = context;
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
			// The item id is the row position, so it changes whenever rows are cleared or
			// inserted.
			return position;
		}

		@SuppressLint("SetTextI18n")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String,Object> item=(Map<String,Object>)data.get(position);

			ViewHolder viewHolder;
			// Size, line count and ellipsis are set only when a row is first inflated, and
			// recycled rows keep those settings.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.pm2_projectmgrsum_classifyquery_projectlist_item, null);
				viewHolder = new ViewHolder();
				viewHolder.textViewMainListItem = (TextView) convertView.findViewById(R.id.textViewMainListItem);
				viewHolder.textViewMainListItem.setTextSize(15);
				viewHolder.textViewMainListItem.setMaxLines(2);		
				viewHolder.textViewMainListItem.setEllipsize(TextUtils.TruncateAt.END); 

				viewHolder.textViewNoteItem = (TextView) convertView.findViewById(R.id.textViewNoteItem);
				viewHolder.textViewNoteItem.setSingleLine(false); 
				viewHolder.textViewNoteItem.setMaxLines(2);
				viewHolder.textViewNoteItem.setEllipsize(TextUtils.TruncateAt.END); 

				viewHolder.imgEditItem = (LinearLayout) convertView.findViewById(R.id.imgEditItem); 
				viewHolder.imgDetailItem = (ImageView) convertView.findViewById(R.id.imgDetailItem); 
				convertView.setTag(viewHolder); 
			}else{
				viewHolder = (ViewHolder) convertView.getTag(); 
			}

			// A null msgBoard becomes "", so the icon appears only when msgBoard has text. Both
			// branches set the visibility, because a recycled row keeps whatever it showed last.
			String msgBoard=item.get("msgBoard")==null?"":item.get("msgBoard")+"";
			if(!"".equals(msgBoard)&&msgBoard!=null){
				viewHolder.imgEditItem.setVisibility(View.VISIBLE);
			}else{
				viewHolder.imgEditItem.setVisibility(View.GONE);
			}

			// Rows are numbered from 1, so position 0 shows "1、" and then the summary; a missing
			// sumContent prints "null".
			viewHolder.textViewMainListItem.setText((position+1)+"、"+item.get("sumContent"));

			String noteHtml =" 　<B>检查人</B>:   "+item.get("checkMan")+"<br>"+
					"<B>检查日期</B>:   "+item.get("checkDate")+"<br>";
			// Html.fromHtml turns the <B> and <br> tags into bold labels and line breaks.
			viewHolder.textViewNoteItem.setText(Html.fromHtml(noteHtml));

			return convertView;
		}
	}

	private void goAdd() {
		// When permission is already cached the add screen opens at once. Otherwise loadPermission
		// asks the server and opens the screen itself if it is granted.
		if(cando){
			Intent intent=new Intent(this,AddMgrSumActivity.class);
			// orgId is whatever org filter is current, or "" when no org chip is selected.
			intent.putExtra("orgId", orgId);
			startActivity(intent);
		}else{
			loadPermission();
		}
	}
	void loadPermission(){
		alert.show();

		BaseStringRequest request=new BaseStringRequest(Method.POST,
				LoginData.getServerName()+"/padPm.do?method=checkPermission", 
				new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				alert.dismiss();
				Map<String,Object> map=Util.getMapForJson(response);

				// A missing canDo key gives the text "null", which parseBoolean reads as false;
				// "true" in any case gives true.
				cando=Boolean.parseBoolean(map.get("canDo")+"");
				if(cando){
					Intent intent=new Intent(ProjectMgrSumBaseActivity.this,AddMgrSumActivity.class);
					intent.putExtra("orgId", orgId);
					startActivity(intent);
				}else{
					// Denied: cando stays false, so the next add tap asks the server again.
					Toast.makeText(ProjectMgrSumBaseActivity.this, "您没有权限", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {
				// On a network error only the dialog is closed, and cando keeps its previous
				// value.
				alert.dismiss();
			}}){
			@Override
			protected Map<String,String> getParams() throws AuthFailureError{
				Map<String,String> params = new HashMap<String,String>();
				// Asks the server about the permission named pm2ProjectMgrSumAdd.
				params.put("permission", "pm2ProjectMgrSumAdd");
				return params;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
}
