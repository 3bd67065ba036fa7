/*
 * Shows one completion self-check record as a scrolling list of label/value rows. The rows are
 * built from the fixed field table `textFieldArray1`. onCreate sends four Volley POST requests
 * through one queue: the record detail, the first and second check problem lists, and the user's
 * three permission flags. Each response writes shared fields (`record`, `listData`, the two
 * problem lists, the flags). `ListViewAdapter` reads those fields to draw section headers, score
 * rows and two nested problem lists. Tapping a row or problem opens another screen, passing the
 * record id and often the whole record map. The queue is cancelled in onStop and the cancelled
 * loads are sent again in onRestart.
 */
package com.zt.pm2.completionUptoStandard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 竣工自测达标记录详细信息
 */
@SuppressLint({ "ResourceAsColor", "RtlHardcoded" })
public class CompletionRecordDetailActivity extends BaseListActivity {
	
	// Public and static, so any code can reach the open detail screen through this field. It is
	// null before the first onCreate and after the matching onDestroy.
	public static CompletionRecordDetailActivity instance = null;   
	
	//进度条
	private HkDialogLoading alert;
	// 配置listView参数
	private ListViewAdapter mAdapter;
	// 主数据列表用
	private List listData = new ArrayList();
	// One queue per screen. onStop cancels its pending requests, and onDestroy stops it.
	private RequestQueue mRequestQueue;
	//问题的列表
	private ListAdapter firstAdapter=null;
	// Reassigned whenever the main adapter builds the first problem-list row. The first list's
	// response callback resizes whichever ListView is current at that moment.
	private ListView lvFirst=null;
	private ListAdapterSecond secondAdapter=null;
	// Holds the second problem ListView, with the same lifecycle as lvFirst, and is resized by the
	// second list's response callback.
	private ListView lvSecond=null;
	// Both the first-list adapter and its item click listener read this same list object. It is
	// only cleared and refilled in place, never replaced, so the adapter always sees the current
	// contents.
	private List<Map<String, Object>> problemListData = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> secondProblemListData = new ArrayList<Map<String, Object>>();
	
	/**
	 * 页面中需要显示的字段数组
	 */
	private String[][] textFieldArray1={
		{"基本信息","basicInfo"},
		{"单位名称","orgName"},
		{"区域/分公司","areaUnit"},
		{"项目名称","projectName"},
		{"项目经理","projectManager"},
		{"交房标准","deliverCriterion"},
		{"质量目标","qualityGoal"},
		{"计划交底","planClarificaiton"},
		{"计划交底日期","planDisclosureDate"},
		{"交底","checkClarificaiton"},
		{"交底会综合评价","disclosureMeetingEvaluation"},
		{"预设标准化动作实施","presetNormalCarryoutCondition"},
		{"交底人","disclosurePersons"},
		{"交底日期","disclosureDate"},
		{"详细信息","disclosureInfo"},
		{"第一次过程检查","firstProcessCheck"},
		{"计划第一次过程检查日期","planFirstProcessCheckDate"},
		{"装饰实测体系建立","firstDecorationBuildSituation"},
		{"标准化动作实施情况","firstNormalCarryoutCondition"},
		{"责任分解运行评价","firstResponsibility"},
		{"检查人","firstCheckPeople"},
		{"检查日期","firstCheckDate"},
		{"list","firstProList"},
		{"第二次过程检查","secondProcessCheck"},
		{"计划第二次过程检查日期","planSecondProcessCheckDate"},
		{"装饰实测体系建立","secondDecorateBuildSituation"},
		{"标准化动作实施情况","secondNormalCarryoutCondition"},
		{"责任分解运行评价","secondResponsibility"},
		{"检查人","secondCheckPeople"},
		{"检查日期","secondCheckDate"},
		{"list","secondProList"},
		{"项目申请","projectApply"},
		{"自评分值","projectStandardCheckScore"},
		{"自评日期","projectApplyWriteDate"},
		{"申请验评日期","projectApplyCheckDate"},
		{"详细信息","projectApplyInfo"},
		{"达标验评","standardEvaluation"},
		{"验评得分","firstUpToStandardCheckScore"},
		{"验评人员","firstUpToStandardCheckUName"},
		{"验评日期","firstUpToStandardCheckDate"},
		{"详细信息","firstCheckInfo"},
		{"劳务信息","laborInfomation"},
		{"详细信息","laborInfo"},
		{"二次申请验评","secondApplyCheck"},
		{"二次申请日期","secondCheckApplyDate"},
		{"验评得分","secondUpToStandardCheckScore"},
		{"验评人员","secondUpToStandardCheckUName"},
		{"验评日期","secondUpToStandardCheckDate"},
		{"详细信息","secondCheckInfo"},
		{"最终得分","finalGoal"},
		{"分数","finalScore"}
	};
	
	
	//竣工自测达标记录Id
	private String recordId = "";
	//竣工自测达标记录数据
	private Map record;
	//区域公司/分公司用于显示
	private String areaUnit;
	//交底Cando
	private boolean disclosureCando;
	//一次过程检查
	private boolean firstCheckCando;
	//二次过程检查
	private boolean secondCheckCando;
	// Set in onStop when a pending request was cancelled.
	private boolean reloadOnRestart = false;
	
	
	// onCreate 方法
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The loading dialog and queue must exist before the loads below run, because every load
		// shows the dialog and adds to the queue.
		super.onCreate(savedInstanceState);
		// The static instance refers to the most recently created detail screen until it is destroyed.
		instance=this;
		// The launching screen supplies the record id under "id" and the display text for the
		// area/branch row under "areaUnit".
		Intent intent = getIntent();


		// A single dialog shared by all four requests. Each request shows it, and each success or
		// error callback dismisses it.
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		
		// The adapter keeps a reference to `listData`, which is empty until the detail response
		// fills it. Until then the main list shows no rows.
		mAdapter = new ListViewAdapter(this, listData);
		setListAdapter(mAdapter);
		
		// Must be set before the requests go out, because their getParams read `recordId` when
		// Volley sends them.
		recordId = intent.getStringExtra("id");
		areaUnit = intent.getStringExtra("areaUnit");
		// The four requests run concurrently and may finish in any order. The permission flags
		// stay false until their response arrives, so a photo button tapped before then shows the
		// no-permission dialog.
		loadData();
		loadProblemListData(recordId);
		loadSecondProblemListData(recordId);
		//取得用户关于交底,一次验评,二次验评的cando
		loadUserPermissionData();
		
	}
	
	
	//呼出menu画面菜单    
    @Override    
    public boolean onCreateOptionsMenu(Menu menu) {    
        // Adds the refresh action that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.refrsh_menu, menu);  
        
        //设置菜单中图标可状态
        CommonFunction commonFun = new CommonFunction();
        // Each checked exception from making menu icons visible is only printed. The menu is still
        // inflated and returned, possibly without icons.
        try {
			commonFun.setMenuIconVisible(menu, true);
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
  
  
    //点选菜单处理
    @Override    
    public boolean onOptionsItemSelected(MenuItem item) {    
        // True marks the refresh item as handled. Other items fall through to the superclass
        // result.
        boolean result = true;   
        switch (item.getItemId()) {    
            // Refresh reloads the record and both problem lists but not the permission flags,
            // which keep their last loaded values.
            case R.id.menu_refresh:    
            	loadData();
            	loadProblemListData(recordId);
            	loadSecondProblemListData(recordId);
                break;    
            default:
            	result = super.onOptionsItemSelected(item); 
                break;    
        }    
        return result;    
    }    
	
	
	
	@Override
	protected void onRestart() {
		// A restart without an earlier cancellation in onStop reloads nothing.
		super.onRestart();
		// Requests cancelled in onStop are sent again.
		if (reloadOnRestart) {
			// Reset before reloading so the next onStop sets it again only if it cancels requests.
			reloadOnRestart = false;
			loadData();
			loadProblemListData(recordId);
			loadSecondProblemListData(recordId);
			// Unlike the menu refresh, a restart also reloads the permission flags.
			loadUserPermissionData();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cleared only when it still points at this screen. If a newer detail screen has already
		// replaced it, that reference is kept.
		if (instance == this) {
			instance = null;
		}
		// Stops this screen's queue, so no further requests are dispatched from it.
		mRequestQueue.stop();
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// This cancels every request still pending in this screen's queue and hides the loading
		// dialog. Responses that are already delivered still update lists and the dialog.
		mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				// apply runs once for each request still in the queue. With an empty queue it
				// never runs, and the flag stays false.
				reloadOnRestart = true;
				return true;
			}
		});
		// Hides the shared dialog even when requests were cancelled before their callbacks could
		// dismiss it.
		alert.dismiss();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	} 

	
	/**
	 * 加载用户Cando权限
	 */
	void loadUserPermissionData()
	{
		// The dialog is shown before sending, and either callback dismisses it.
		alert.show();
		BaseStringRequest strRequest = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getUserCompletionUptoPermission", 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						// The response is read as a JSON object with three boolean-like entries.
						Map res=Util.getMapForJson(s);
						// A missing key concatenates to "null", and Boolean.parseBoolean returns
						// true only for "true" in any letter case. For example, null, "null" or
						// "1" all give false, so permission is denied unless the server says true.
						disclosureCando=Boolean.parseBoolean(""+res.get("disclosureCando"));
						firstCheckCando=Boolean.parseBoolean(""+res.get("firstCheckCando"));
						secondCheckCando=Boolean.parseBoolean(""+res.get("secondCheckCando"));
						alert.dismiss();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						alert.dismiss();
						// 提示信息
						Toast mytoast = Toast.makeText(getApplicationContext(), "获取数据出错！",
								Toast.LENGTH_LONG);
						mytoast.setGravity(Gravity.CENTER, 0, 0);
						mytoast.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				// Sends the record id as the only form parameter.
				params.put("id", recordId);
				return params;
			}
		};
		mRequestQueue.add(strRequest);
	}
	
	
	
	
	/**
	 * 加载数据
	 */
	void loadData()
	{
		// Shares the loading dialog with the other three requests.
		alert.show();
		BaseStringRequest strRequest = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getCompletionUptoStandardDetail", 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						// `record` is replaced before the rows are rebuilt. Row rendering and
						// onListItemClick both read it, and rows only exist after this assignment,
						// so clickable rows never see a null record.
						record=Util.getMapForJson(s); 
						// Builds a fresh set of rows from the field table, with values taken from
						// the new record.
						List list=createList(record);
					
						// Cleared and refilled in place because mAdapter holds this same list
						// object. Assigning a new list would leave the adapter showing the old
						// rows.
						listData.clear();
						listData.addAll(list);
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						alert.dismiss();
						// 提示信息
						Toast mytoast = Toast.makeText(getApplicationContext(), "获取数据出错！",
								Toast.LENGTH_LONG);
						mytoast.setGravity(Gravity.CENTER, 0, 0);
						mytoast.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("id", recordId);
				return params;
			}
		};
		mRequestQueue.add(strRequest);
	}
	
	
	/**
	 * 封装数据
	 */
	List createList(Map map) {
		// 读取字段数据
		List list=stringArrayToList(textFieldArray1);
		// Collects one map per field table entry, in table order. That order is the row order of
		// the screen.
		List aList=new ArrayList();
		
		// 将值取出
		Iterator it = list.iterator();
		// Every table entry yields a row, including section headers and the two "list"
		// placeholders, whose values are not displayed.
		while (it.hasNext()) {
			Map m = (Map) it.next();
			// Concatenating with "" turns a missing or null record value into the text "null". For
			// example, a record without "orgName" gets the row content "null", which the plain
			// text row shows as is.
			String value =""+ map.get(m.get("fieldLabelfield"));
			m.put("fieldContent", value);
			// The same map gets "fieldContent" added and goes into the result, so each row carries
			// its label, key and value.
			aList.add(m);
		}
		return aList;
	}
	
	/**
	 * 转换成List
	 */
	List stringArrayToList(String[][] stringArray) {
		// New maps are created on every call, so each rebuild of the rows starts from maps without
		// old "fieldContent" values.
		List list = new ArrayList();
		for (int i = 0; i < stringArray.length; i++) {
			String[] field = stringArray[i];
			Map map = new HashMap();
			// The display label and the record key are stored under "fieldLabel" and
			// "fieldLabelfield". getView and onListItemClick read these two names.
			map.put("fieldLabel", field[0]);
			map.put("fieldLabelfield", field[1]);
			list.add(map);
		}
		return list;
	}
	
	/**
	 * 加载第一次验评问题信息 
	 */
	void loadProblemListData(String parentId)
	{
		// The list is cleared before the request is sent and again when its response arrives, so a
		// refresh never stacks old and new problems. Until the response arrives, the nested list
		// shows nothing.
		problemListData.clear();
		// The adapter exists only after the main list has drawn the first problem-list row. Before
		// that, clearing the data is enough.
		if (firstAdapter != null) {
			firstAdapter.notifyDataSetChanged();
		}
		alert.show();
		// Uses the same endpoint as the second list and is told apart only by the "checkFlg"
		// parameter.
		BaseStringRequest strRequest = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName()+"/padPm.do?method=getProblemPhotoStoreList", 
				new Response.Listener<String>() 
				{
					@Override
					public void onResponse(String s) {
						// The response is parsed as a JSON array of maps, one per problem.
						List<Map<String, Object>> list = Util.jsonToList(s);
						problemListData.clear();
						problemListData.addAll(list);
						// When the row has not been drawn yet, the new data is shown later,
						// because the row's getView builds an adapter over this same list.
						if (firstAdapter != null) 
						{
							firstAdapter.notifyDataSetChanged();
							// The nested ListView sits inside a row of the outer list, so its
							// height is set to fit all problems instead of scrolling on its own.
							setListViewHeight(lvFirst);
						}
						
						alert.dismiss();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						alert.dismiss();
						// 提示信息
						Toast mytoast = Toast.makeText(getApplicationContext(), "获取数据失败",
								Toast.LENGTH_LONG);
						mytoast.setGravity(Gravity.CENTER, 0, 0);
						mytoast.show();
					}
				}
				) 
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// Sends the login session id as a cookie with this request.
				headers.put("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId());
				return headers;
			}
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				// Asks for the page that starts at 0 with a limit of 100. No further page is
				// requested.
				params.put("start", "0");
				params.put("limit", "100");
				// The parent is the method argument. Every call here passes recordId.
				params.put("parentId", parentId);
				// "first" selects the first process check problems, and loadSecondProblemListData
				// sends "second".
				params.put("checkFlg", "first");
				params.put("os", "android");
				return params;
			}
		};
		mRequestQueue.add(strRequest);
	}
	/**
	 * 加载第二次验评问题信息 
	 */
	void loadSecondProblemListData(String parentId)
	{
		// Works like loadProblemListData but fills the second list and its adapter, with "second"
		// as the check flag.
		secondProblemListData.clear();
		if (secondAdapter != null) {
			secondAdapter.notifyDataSetChanged();
		}
		alert.show();
		BaseStringRequest strRequest = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName()+"/padPm.do?method=getProblemPhotoStoreList", 
				new Response.Listener<String>() 
				{
					@Override
					public void onResponse(String s) {
						// The parsed problems replace the previous contents in place, so
						// secondAdapter and the item click listener keep seeing the same list
						// object.
						List<Map<String, Object>> list = Util.jsonToList(s);
						secondProblemListData.clear();
						secondProblemListData.addAll(list);
						if (secondAdapter != null) 
						{
							secondAdapter.notifyDataSetChanged();
							// Resizes the current second nested ListView to fit its new items.
							setSecondListViewHeight(lvSecond);
						}
						
						alert.dismiss();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						alert.dismiss();
						// 提示信息
						Toast mytoast = Toast.makeText(getApplicationContext(), "获取数据失败",
								Toast.LENGTH_LONG);
						mytoast.setGravity(Gravity.CENTER, 0, 0);
						mytoast.show();
					}
				}
				) 
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId());
				return headers;
			}
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("start", "0");
				params.put("limit", "100");
				params.put("parentId", parentId);
				// Requests the second process check problems from the shared endpoint.
				params.put("checkFlg", "second");
				params.put("os", "android");
				return params;
			}
		};
		mRequestQueue.add(strRequest);
	}
	
	@SuppressLint("RtlHardcoded")
	class ViewHolder{
		TextView textViewFieldLabel; 
		TextView textViewFieldContent;
	}
	
	
	
	
	// Computes a fixed pixel height for a nested ListView so all its rows show inside the outer
	// list.
	public void setListViewHeight(ListView listView) {

		// 获取ListView对应的Adapter
		ListAdapter listAdapter = (ListAdapter) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Builds a throwaway view for every item only to measure it.
			View listItem = listAdapter.getView(i, null, listView);
			// Zero in both dimensions means MeasureSpec.UNSPECIFIED, so each row reports its
			// natural height, with descriptions limited to one line.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider more than the item count plus a fixed 200 pixels. For example, 3 rows
		// of 60 px with 2 px dividers give 180 + 2 × 4 + 200 = 388. An empty list still gets 2 +
		// 200 = 202.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() + 1)+200);
																					// listView.getDividerHeight()获取子项间分隔符占用的高度
																					// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	
	// Same height calculation as setListViewHeight, for the second nested list.
	public void setSecondListViewHeight(ListView listView) {

		// 获取ListView对应的Adapter
		ListAdapterSecond listAdapter =(ListAdapterSecond) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Same formula: measured rows, plus dividers for count + 1, plus 200 pixels.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() + 1)+200);
																					// listView.getDividerHeight()获取子项间分隔符占用的高度
																					// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	

	
	
	/**
	 * 配置listView参数Adapte
	 */
	@SuppressLint({ "ResourceAsColor", "RtlHardcoded" })
	class ListViewAdapter extends BaseAdapter {
		// Used only to inflate row layouts.
		private Context mContext;
		// The activity passes `listData` itself, so clearing and refilling that list changes what
		// this adapter shows.
		private List data;

		// Leaves `data` unset. Only the two-argument constructor is used in this screen.
		public ListViewAdapter(Context context) {
			mContext = context;
		}

		public ListViewAdapter(Context paramContext, List paramList) {
			mContext = paramContext;
			data = paramList;
		}

		// Appends to the shared list without notifying. The caller must call notifyDataSetChanged
		// for the row to appear.
		public void addData(Map item) {
			data.add(item);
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

		// convertView is ignored, so every call inflates a new view. The branches below choose a
		// layout from the row's record key.
		@SuppressLint({ "ViewHolder", "NewApi" })
		public View getView(int pos, View convertView, ViewGroup parent) {
			
			Map dataMap = (Map) data.get(pos);
			String fieldLabel = "" + dataMap.get("fieldLabel");
			String fieldLabelfield = "" + dataMap.get("fieldLabelfield");
			String fieldContent = "" + dataMap.get("fieldContent");
			
			// 加载主模板
			View view = null;
			// These ten keys are the section headers of the field table and use the title layout.
			if ("basicInfo".equals(fieldLabelfield) || "planClarificaiton".equals(fieldLabelfield)
					|| "checkClarificaiton".equals(fieldLabelfield) || "firstProcessCheck".equals(fieldLabelfield)
					|| "secondProcessCheck".equals(fieldLabelfield)|| "projectApply".equals(fieldLabelfield)
					|| "standardEvaluation".equals(fieldLabelfield)|| "laborInfomation".equals(fieldLabelfield)
					|| "secondApplyCheck".equals(fieldLabelfield)|| "finalGoal".equals(fieldLabelfield))	
			{	
				//标题1
				view = View.inflate(mContext, R.layout.pm2_listview_itemtitle_textfield,null);
				view.setBackgroundColor(Color.parseColor("#33B5E5"));
				TextView fieldLabelView = (TextView) view.findViewById(R.id.fieldLabeltitle);
				TextView fieldValueView = (TextView) view.findViewById(R.id.fieldTitleValue);
				fieldLabelView.setText(fieldLabel);
				// The title's value slot is given the record key, not the row's content.
				fieldValueView.setText(fieldLabelfield);
			}
			else if (
					"laborInfo".equals(fieldLabelfield)) 
			{
				//子标题
				view = View.inflate(mContext, R.layout.pm2_list_listview_item,null);
				TextView fieldLabelView = (TextView) view.findViewById(R.id.fieldLabel);
				TextView fieldContentView = (TextView) view.findViewById(R.id.fieldContent);
				fieldLabelView.setText(fieldLabel);
				fieldLabelView.setGravity(Gravity.CENTER);
				fieldContentView.setText("");
			}
			else if(
					"firstProList".equals(fieldLabelfield)) 
			{
				//一次问题列表
				LinearLayout layView = new LinearLayout(CompletionRecordDetailActivity.this);
				layView.setOrientation(LinearLayout.VERTICAL);
				layView.setPadding(5, 5, 5, 5);
				layView.setBackgroundColor(Color.parseColor("#FFFFFF"));

				//按钮
				view = View.inflate(mContext, R.layout.pm2_list_checkdo_item,null);
				TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
				TextView fieldContentView = (TextView) view.findViewById(R.id.fieldContent);
				textViewTitle.setVisibility(View.GONE);
				fieldContentView.setText("问题拍照");
				fieldContentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Read when the button is tapped, so the value from the latest permission
						// response applies.
						if(firstCheckCando)
						{
							Intent intent = new Intent(CompletionRecordDetailActivity.this, CheckFirstSecondPhotoAddActivity.class);
							// "1" marks a first-check photo. The second list's button sends "2".
							intent.putExtra("photoType", "1");
							intent.putExtra("parentId", recordId);
							startActivity(intent);
						}
						else
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(CompletionRecordDetailActivity.this);
				            builder.setMessage("您没有此项权限！");
				            builder.setTitle("提示");
				            builder.setPositiveButton("确认",
				                    new DialogInterface.OnClickListener() {
				                        @Override
				                        public void onClick(DialogInterface dialog, int which) {
				                            dialog.dismiss();
				                        }
				                    });
				            builder.create().show();
						}
					}
				});
			
				layView.addView(view);
				//加载问题列表
				view = View.inflate(mContext, R.layout.pm2_list_list,null);
				// Each time this row is rebuilt, for example after it scrolls back into view,
				// lvFirst points at the new ListView. The first list's response callback resizes
				// that one.
				lvFirst = (ListView) view.findViewById(R.id.listL);
				
				// A new adapter over the shared problem list, so it shows whatever the latest
				// response left there.
				firstAdapter = new ListAdapter(problemListData, CompletionRecordDetailActivity.this);
				lvFirst.setAdapter(firstAdapter);
				// Sized at once from the current data. If the response has not arrived yet, the
				// list gets only the divider plus 200 pixels until the callback resizes it.
				setListViewHeight(lvFirst);
				//点击问题列表
				lvFirst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						// The position indexes the shared list directly. The ListView's adapter is
						// backed by that same list, so they match.
						Map<String, Object> item = problemListData.get(position);
						Intent intent = new Intent(CompletionRecordDetailActivity.this, ShowProblemActivity.class);
						intent.putExtra("id", ""+item.get("id"));
						intent.putExtra("inFlg", "first");
						// The second check permission flag is passed to the problem screen from
						// both problem lists.
						intent.putExtra("secondCheckCando", secondCheckCando);
						SerializableMap theMap = new SerializableMap();
						theMap.setMap(item);
						Bundle bundle = new Bundle();
						bundle.putSerializable("itemMap",theMap);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				layView.addView(view);
				
				// The container, not the last inflated layout, is returned as the row.
				view = layView;
			}
			else if(
					"secondProList".equals(fieldLabelfield)) 
			{
				//二次问题列表
				LinearLayout layView = new LinearLayout(CompletionRecordDetailActivity.this);
				layView.setOrientation(LinearLayout.VERTICAL);
				layView.setPadding(5, 5, 5, 5);
				layView.setBackgroundColor(Color.parseColor("#FFFFFF"));

				//按钮
				view = View.inflate(mContext, R.layout.pm2_list_checkdo_item,null);
				TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
				TextView fieldContentView = (TextView) view.findViewById(R.id.fieldContent);
				textViewTitle.setVisibility(View.GONE);
				fieldContentView.setText("问题拍照");
				fieldContentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Only the second check permission controls photo capture from this list.
						if(secondCheckCando)
						{
							Intent intent = new Intent(CompletionRecordDetailActivity.this, CheckFirstSecondPhotoAddActivity.class);
							intent.putExtra("photoType", "2");
							intent.putExtra("parentId", recordId);
							startActivity(intent);
						}
						else
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(CompletionRecordDetailActivity.this);
				            builder.setMessage("您没有此项权限！");
				            builder.setTitle("提示");
				            builder.setPositiveButton("确认",
				                    new DialogInterface.OnClickListener() {
				                        @Override
				                        public void onClick(DialogInterface dialog, int which) {
				                            dialog.dismiss();
				                        }
				                    });
				            builder.create().show();
						}
					}
				});
			
				layView.addView(view);
				//加载问题列表
				view = View.inflate(mContext, R.layout.pm2_list_list,null);
				// Replaced on each rebuild, in the same way as lvFirst.
				lvSecond = (ListView) view.findViewById(R.id.listL);
				
				secondAdapter = new ListAdapterSecond(secondProblemListData, CompletionRecordDetailActivity.this);
				lvSecond.setAdapter(secondAdapter);
				setSecondListViewHeight(lvSecond);
				//点击问题列表
				lvSecond.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						// The tapped problem map is passed whole, together with its id and the
						// "second" flag.
						Map<String, Object> item = secondProblemListData.get(position);
						Intent intent = new Intent(CompletionRecordDetailActivity.this, ShowProblemActivity.class);
						intent.putExtra("id", ""+item.get("id"));
						intent.putExtra("inFlg", "second");
						intent.putExtra("secondCheckCando", secondCheckCando);
						SerializableMap theMap = new SerializableMap();
						theMap.setMap(item);
						Bundle bundle = new Bundle();
						bundle.putSerializable("itemMap",theMap);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				layView.addView(view);
				
				view = layView;
			}
			else if (
					"disclosureInfo".equals(fieldLabelfield) || "projectApplyInfo".equals(fieldLabelfield)
					|| "firstCheckInfo".equals(fieldLabelfield) || "secondCheckInfo".equals(fieldLabelfield))	
			{
				//按钮
				view = View.inflate(mContext, R.layout.pm2_list_listview_item,null);
				
				TextView fieldLabelView = (TextView) view.findViewById(R.id.fieldLabel);
				TextView fieldContentView = (TextView) view.findViewById(R.id.fieldContent);
				fieldLabelView.setText(fieldLabel);
				
				fieldLabelView.setGravity(Gravity.CENTER);
				fieldContentView.setText("");
				fieldContentView.setGravity(Gravity.CENTER);
			}
			else if(
					"projectStandardCheckScore".equals(fieldLabelfield) || "firstUpToStandardCheckScore".equals(fieldLabelfield)
					  ||"secondUpToStandardCheckScore".equals(fieldLabelfield) || "finalScore".equals(fieldLabelfield)) 
			{	
				// Score rows use the layout with an image, and their taps can open score details.
				view = View.inflate(mContext, R.layout.pm2_listview_item_textfield_img,null);
				TextView fieldLabelView = (TextView) view.findViewById(R.id.fieldLabel);
				TextView fieldContentView = (TextView) view.findViewById(R.id.fieldContent);
				fieldLabelView.setText(fieldLabel);
				// A score of exactly "0" is shown blank. Any other text, including "null" for a
				// missing score, is shown as is.
				if("0".equals(fieldContent))
	        	{
					fieldContentView.setText("");
	        	}
	        	else
	        	{
	        		fieldContentView.setText(fieldContent);
	        	}	
			}
			else if("presetNormalCarryoutCondition".equals(fieldLabelfield) || "firstNormalCarryoutCondition".equals(fieldLabelfield)
					|| "secondNormalCarryoutCondition".equals(fieldLabelfield)) 
			{	
				// These three rows show their value in the image layout. Tapping them opens the
				// standard action list for their stage.
				view = View.inflate(mContext, R.layout.pm2_listview_item_textfield_img,null);
				TextView fieldLabelView = (TextView) view.findViewById(R.id.fieldLabel);
				TextView fieldContentView = (TextView) view.findViewById(R.id.fieldContent);
				fieldLabelView.setText(fieldLabel);
				fieldContentView.setText(fieldContent);
			}
			else
	        {
	        	//普通文本项
		        view = View.inflate(mContext, R.layout.pm2_listview_item_textfield,null);
		        TextView fieldLabelView = (TextView) view.findViewById(R.id.fieldLabel);
		        TextView fieldContentView = (TextView) view.findViewById(R.id.fieldContent);
		        fieldLabelView.setText(fieldLabel);
		        if ("areaUnit".equals(fieldLabelfield)) 
		        {
		        	// The area/branch text comes from the launching intent, not from the record.
		        	fieldContentView.setText(areaUnit);
			    }
		        else
		        {
		        	fieldContentView.setText(fieldContent);
		        }
		        //自评日期后附加自评人
		        if("projectApplyWriteDate".equals(fieldLabelfield))
				{
		        	// fieldContent comes from concatenation. When the date is missing it is
		        	// "null", which passes this check, so the user name is still appended.
		        	if(fieldContent != null && !"".equals(fieldContent))
		        	{
			        	// Reads the self-assessment user name from the last loaded record. A
			        	// missing name appends "null".
			        	fieldContentView.setText(fieldContent+"\n"+record.get("projectApplyWriteUserName"));	
			        }
				}
	        }
			return view;
		}
	}
	
	
	/**
	 * 第二次验评问题列表Adapter
	 */
	@SuppressLint({ "ResourceAsColor", "RtlHardcoded" })
	class ListAdapterSecond extends BaseAdapter {
		private Context mContext;
		private List data;

		// Holds the list it is given, here secondProblemListData, so refills in place are
		// reflected after notifyDataSetChanged.
		public ListAdapterSecond(List paramList, Context context) {
			mContext = context;
			data = paramList;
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

		// Builds new views on every call. Each problem is a numbered title above a one-line
		// description with an open-detail icon.
		@SuppressLint({ "ViewHolder", "NewApi" })
		public View getView(int position, View convertView, ViewGroup parent) 
		{

			Map<String, String> dataMap = (Map) data.get(position);

			LinearLayout layView = new LinearLayout(CompletionRecordDetailActivity.this);
			layView.setOrientation(LinearLayout.VERTICAL);
			layView.setPadding(5, 5, 5, 5);
			layView.setBackgroundColor(Color.parseColor("#FFFFFF"));

			TextView tvTitle = new TextView(CompletionRecordDetailActivity.this);
			// Numbers problems from 1. Position 0 shows "1、问题:".
			tvTitle.setText((position + 1) + "、问题:");
			tvTitle.setTextSize(16);
			tvTitle.setTextColor(getResources().getColor(R.color.black));
			tvTitle.setPadding(5, 5, 5, 5);
			tvTitle.setGravity(Gravity.LEFT);
			layView.addView(tvTitle);

			LinearLayout layView2 = new LinearLayout(CompletionRecordDetailActivity.this);
			layView2.setOrientation(LinearLayout.HORIZONTAL);
			layView2.setPadding(5, 5, 5, 5);
			layView2.setBackgroundColor(Color.parseColor("#FFFFFF"));
			
			TextView tv = new TextView(CompletionRecordDetailActivity.this);
			// The description is indented by a space and two ideographic spaces. A missing
			// "problemDescribe" shows as "null".
			tv.setText(" \u3000\u3000"+ dataMap.get("problemDescribe"));
			tv.setTextSize(16);
			tv.setTextColor(getResources().getColor(R.color.black));
			tv.setPadding(5, 5, 5, 5);
			tv.setGravity(Gravity.LEFT);
			// 设置最多显示1行
			tv.setMaxLines(1);
			// 超出时末尾显示省略号
			tv.setEllipsize(TextUtils.TruncateAt.END);
			// 两个Layout间的权重
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			// Weight 1 lets the text take the width left over after the fixed-size icon.
			tv.setLayoutParams(layoutParam);
			layView2.addView(tv);
			// 设置图片
			ImageView img = new ImageView(CompletionRecordDetailActivity.this);

			// The icon is a square 15 dp per side, converted to pixels for the current screen.
			int mWidth = (int) Util.convertDpToPixel(15, CompletionRecordDetailActivity.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth,
					mWidth);
			params.gravity = Gravity.CENTER;
			img.setLayoutParams(params);
			img.setImageResource(R.drawable.open_detail_btn_normal);
			layView2.addView(img);
			
			layView.addView(layView2);
			return layView;
		}
	}
	
	/**
	 * 第一次验评问题列表Adapter
	 */
	@SuppressLint({ "ResourceAsColor", "RtlHardcoded" })
	class ListAdapter extends BaseAdapter {
		private Context mContext;
		private List data;

		// Same as ListAdapterSecond, but backed by the first check problem list.
		public ListAdapter(List paramList, Context context) {
			mContext = context;
			data = paramList;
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

		// Builds the same numbered problem item as the second list's adapter, creating new views
		// on every call.
		@SuppressLint({ "ViewHolder", "NewApi" })
		public View getView(int position, View convertView, ViewGroup parent) 
		{

			Map<String, String> dataMap = (Map) data.get(position);

			LinearLayout layView = new LinearLayout(CompletionRecordDetailActivity.this);
			layView.setOrientation(LinearLayout.VERTICAL);
			layView.setPadding(5, 5, 5, 5);
			layView.setBackgroundColor(Color.parseColor("#FFFFFF"));

			TextView tvTitle = new TextView(CompletionRecordDetailActivity.this);
			// Position 2 shows "3、问题:".
			tvTitle.setText((position + 1) + "、问题:");
			tvTitle.setTextSize(16);
			tvTitle.setTextColor(getResources().getColor(R.color.black));
			tvTitle.setPadding(5, 5, 5, 5);
			tvTitle.setGravity(Gravity.LEFT);
			layView.addView(tvTitle);

			LinearLayout layView2 = new LinearLayout(CompletionRecordDetailActivity.this);
			layView2.setOrientation(LinearLayout.HORIZONTAL);
			layView2.setPadding(5, 5, 5, 5);
			layView2.setBackgroundColor(Color.parseColor("#FFFFFF"));
			
			TextView tv = new TextView(CompletionRecordDetailActivity.this);
			// The description is cut to one line with an ellipsis, so each item keeps the height
			// setListViewHeight measured.
			tv.setText(" \u3000\u3000"+ dataMap.get("problemDescribe"));
			tv.setTextSize(16);
			tv.setTextColor(getResources().getColor(R.color.black));
			tv.setPadding(5, 5, 5, 5);
			tv.setGravity(Gravity.LEFT);
			// 设置最多显示1行
			tv.setMaxLines(1);
			// 超出时末尾显示省略号
			tv.setEllipsize(TextUtils.TruncateAt.END);
			// 两个Layout间的权重
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			tv.setLayoutParams(layoutParam);
			layView2.addView(tv);
			// 设置图片
			ImageView img = new ImageView(CompletionRecordDetailActivity.this);

			// Same 15 dp square icon as in the second list.
			int mWidth = (int) Util.convertDpToPixel(15, CompletionRecordDetailActivity.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth,
					mWidth);
			params.gravity = Gravity.CENTER;
			img.setLayoutParams(params);
			img.setImageResource(R.drawable.open_detail_btn_normal);
			layView2.addView(img);
			
			layView.addView(layView2);
			return layView;
		}
	}
	
	
	
    // Clicks are handled by the row's record key, not its position. Rows whose keys are not listed
    // below do nothing beyond the superclass call.
    @SuppressWarnings("unchecked")
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
	    // The screen's adapter is always the ListViewAdapter set in onCreate.
	    ListViewAdapter mAda = (ListViewAdapter) this.getListAdapter();
	
	    // Reads the adapter's private list from the enclosing class. It is the same object as
	    // listData.
	    List list = mAda.data;
	    Map map= (Map)list.get(position);
	    String fieldLabelfield=""+map.get("fieldLabelfield");
	    // Built by concatenation, so a missing value arrives as the text "null".
	    String fieldContent=""+map.get("fieldContent");
	    if ("disclosureInfo".equals(fieldLabelfield)) 
	    {
	    	// The disclosure detail opens based on the record's disclosureDate, not on this row's
	    	// own content. A missing date counts as empty.
	    	fieldContent = record.get("disclosureDate") == null ? "" : "" + record.get("disclosureDate");
	    	// The disclosure details open only when the record has a non-empty disclosure date.
	    	if(fieldContent != null && !"".equals(fieldContent))
	    	{
		    	Intent intent = new Intent(this, ShowDisclosureDetail.class);
		    	intent.putExtra("id", ""+record.get("id"));
		    	SerializableMap theMap = new SerializableMap();
				theMap.setMap(record);
				Bundle bundle = new Bundle();
				bundle.putSerializable("recordMap",theMap);
				intent.putExtras(bundle);
		    	startActivity(intent);
	    	}
	    }
	    else if ("projectStandardCheckScore".equals(fieldLabelfield)) 
	    {
	    	// fieldContent is built by concatenation, so it is never null here. A missing score
	    	// arrives as "null" and does not pass this check.
	    	if(!"0".equals(fieldContent)  && fieldContent != null && !"".equals(fieldContent) && !"null".equals(fieldContent))
	    	{
		    	// Opens the project's own score breakdown with "inFlg" set to "project" and the
		    	// record map attached.
		    	Intent intent = new Intent(this, ShowCheckResultScore.class);
		    	intent.putExtra("id", ""+record.get("id"));
		    	intent.putExtra("inFlg", "project");
		    	SerializableMap theMap = new SerializableMap();
				theMap.setMap(record);
				Bundle bundle = new Bundle();
				bundle.putSerializable("recordMap",theMap);
				intent.putExtras(bundle);
		    	startActivity(intent);
	    	}
	    }
	    else if ("firstUpToStandardCheckScore".equals(fieldLabelfield)) 
	    {
	    	// Same guard as the self-assessment score. For example, "85" opens the breakdown,
	    	// while "0", "" or "null" do nothing.
	    	if(!"0".equals(fieldContent)  && fieldContent != null && !"".equals(fieldContent) && !"null".equals(fieldContent))
	    	{
		    	Intent intent = new Intent(this, ShowCheckResultScore.class);
		    	intent.putExtra("id", ""+record.get("id"));
		    	// Company evaluation scores share the target screen and are told apart by
		    	// "timeFlg": "companyFirst" here and "companySecond" for the second evaluation.
		    	intent.putExtra("inFlg", "company");
		    	intent.putExtra("timeFlg", "companyFirst");
		    	SerializableMap theMap = new SerializableMap();
				theMap.setMap(record);
				Bundle bundle = new Bundle();
				bundle.putSerializable("recordMap",theMap);
				intent.putExtras(bundle);
		    	startActivity(intent);
	    	}
	    }
	    else if ("secondUpToStandardCheckScore".equals(fieldLabelfield)) 
	    {
	    	if(!"0".equals(fieldContent)  && fieldContent != null && !"".equals(fieldContent) && !"null".equals(fieldContent))
	    	{
		    	Intent intent = new Intent(this, ShowCheckResultScore.class);
		    	intent.putExtra("id", ""+record.get("id"));
		    	intent.putExtra("inFlg", "company");
		    	intent.putExtra("timeFlg", "companySecond");
		    	SerializableMap theMap = new SerializableMap();
				theMap.setMap(record);
				Bundle bundle = new Bundle();
				bundle.putSerializable("recordMap",theMap);
				intent.putExtras(bundle);
		    	startActivity(intent);
	    	}
	    }
	    else if ("projectApplyInfo".equals(fieldLabelfield)) 
	    {
			// Detail rows open without any check. "queryFlg" selects the project's own, the first
			// company or the second company evaluation records.
			Intent intent = new Intent(this, ShowTestEvaluationStoreActivity.class);
	    	intent.putExtra("id", ""+record.get("id"));
	    	intent.putExtra("queryFlg", "projectOneself");
	    	startActivity(intent);
	    }
	    else if ("firstCheckInfo".equals(fieldLabelfield)) 
	    {
			Intent intent = new Intent(this, ShowTestEvaluationStoreActivity.class);
	    	intent.putExtra("id", ""+record.get("id"));
	    	intent.putExtra("queryFlg", "companyFirst");
	    	startActivity(intent);
	    }
	    else if ("secondCheckInfo".equals(fieldLabelfield)) 
	    {
			Intent intent = new Intent(this, ShowTestEvaluationStoreActivity.class);
	    	intent.putExtra("id", ""+record.get("id"));
	    	intent.putExtra("queryFlg", "companySecond");
	    	startActivity(intent);
	    }
	    else if ("finalScore".equals(fieldLabelfield)) 
	    {
	    	// The final score opens its own detail screen, under the same non-zero, non-empty and
	    	// not "null" guard.
	    	if(!"0".equals(fieldContent)  && fieldContent != null && !"".equals(fieldContent) && !"null".equals(fieldContent))
	    	{
		    	Intent intent = new Intent(this, FinalScoreDetailActivity.class);
		    	intent.putExtra("id", ""+record.get("id"));
		    	SerializableMap theMap = new SerializableMap();
				theMap.setMap(record);
				Bundle bundle = new Bundle();
				bundle.putSerializable("recordMap",theMap);
				intent.putExtras(bundle);
		    	startActivity(intent);
	    	}
	    }
	    else if ("laborInfo".equals(fieldLabelfield)) 
	    {
	    	// Labour information opens with only the record id and no record map.
	    	Intent intent = new Intent(this, LaborInfoListActivity.class);
	    	intent.putExtra("id", ""+record.get("id"));
	    	startActivity(intent);
	    }
	    else if ("presetNormalCarryoutCondition".equals(fieldLabelfield)) 
	    {
	    	// The three standard action rows share one screen and are told apart by "queryFlg":
	    	// "preset", "first" or "second".
	    	Intent intent = new Intent(this, NormalCarryoutConditionActivity.class);
	    	intent.putExtra("id", ""+record.get("id"));
	    	intent.putExtra("queryFlg", "preset");
	    	startActivity(intent);
	    }
	    else if ("firstNormalCarryoutCondition".equals(fieldLabelfield)) 
	    {
	    	Intent intent = new Intent(this, NormalCarryoutConditionActivity.class);
	    	intent.putExtra("id", ""+record.get("id"));
	    	intent.putExtra("queryFlg", "first");
	    	startActivity(intent);
	    }
	    else if ("secondNormalCarryoutCondition".equals(fieldLabelfield)) 
	    {
	    	Intent intent = new Intent(this, NormalCarryoutConditionActivity.class);
	    	intent.putExtra("id", ""+record.get("id"));
	    	intent.putExtra("queryFlg", "second");
	    	startActivity(intent);
	    }
	    
	    // Runs for every click, after any screen has been started above.
	    super.onListItemClick(l, v, position, id);
	}


}
