/*
 * Shows the problems, photos and other entries of one project check list, fetched from the server
 * by the check list id passed in the Intent, and lets the user open, update or add entries. On
 * start a loading dialog is shown and LoadDataDetailAsyncTask runs loadDetailData off the main
 * thread; its onPostExecute groups the rows by listType and fills the shared listData, which
 * ListViewAdapter renders as header rows and data rows. Taps on data rows are dispatched by
 * listType to a score dialog, an SMS request, a scoring screen or a detail screen. The add menu
 * first asks the server for permission through CheckAddAsyncTask and caches a positive answer in
 * canAdd.
 */
package com.zt.pmstander;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.pmstander.ploeassessment.PMPloeAssessmentGoodPracticeAdd;
import com.zt.pmstander.ploeassessment.PMPloeAssessmentGoodPracticeDetail;

import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMprojectCheckListProblemActivity extends BaseActivity{

	private ListView mLisView;
	private ProgressDialog progressDialog;
	
	/**
	 * Check list id from the Intent; it is the id sent by the load, standard-info and SMS
	 * requests, and is passed as both id and parentId when adding.
	 */
	private String id=null;
	private String constructionStage=null;
	private String projectId=null;
	private String title=null;
	private String orgId=null;		//组织机构
	/**
	 * Passed unchanged to the load request as the ifUpStandardInfo parameter.
	 */
	private String ifUpStandardInfo=null;
	
	/**
	 * Only when true does tapping an upStandardInfo row open the standard-level dialog; otherwise
	 * the tap does nothing.
	 */
	private boolean isMarkScore;
	/**
	 * Holds header maps (key "group") and data maps (keys from loadDetailData) in display order;
	 * the adapter and the click listener both index into this list.
	 */
	private List listData = new ArrayList();
	private ListViewAdapter mListViewAdapter;
	private HkDialogLoading alert;
	/**
	 * Index of the most recent "problem" row, used by getView to number the rows that follow a
	 * problem.
	 */
	private int lastPosition = -1;

	/**
	 * Index 0 opens the problem add screen and index 1 the good-practice add screen, matching the
	 * switch cases in both add dialogs.
	 */
	private String[] addType = { "添加问题", "添加优秀做法"};
	/**
	 * Remembers the last add type picked so the next add dialog opens with it preselected.
	 */
	private int checkWhich = 0;
	/**
	 * Starts false, so the first add request always asks the server; checkAdd sets it from the
	 * reply.
	 */
	private boolean canAdd = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_projectcheck_list_problem_activity);
		setProgressBarIndeterminateVisibility(false);
		
		// Shown before init starts the first load and dismissed in
		// LoadDataDetailAsyncTask.onPostExecute, so it covers the initial fetch.
		alert = new HkDialogLoading(PMprojectCheckListProblemActivity.this);
		alert.show();
		
		init();
	}

	void init() {
		//从上级页面获得传值
		id = getIntent().getStringExtra("id");	
		constructionStage = getIntent().getStringExtra("constructionStage");
		projectId = getIntent().getStringExtra("projectId");
		isMarkScore = getIntent().getBooleanExtra("isMarkScore", false);
		ifUpStandardInfo = getIntent().getStringExtra("ifUpStandardInfo");
		orgId = getIntent().getStringExtra("orgId");		//组织机构
		title = getIntent().getStringExtra("title");
		//绑定ListView前的准备
		mLisView=(ListView)findViewById(R.id.pm_projectcheck_list_question_listView);
		// The adapter receives listData itself, so refilling listData and calling
		// notifyDataSetChanged is enough to redraw.
		mListViewAdapter = new ListViewAdapter(PMprojectCheckListProblemActivity.this,listData);
		mLisView.setAdapter(mListViewAdapter);
		//加载展示具体的检查项问题与照片
		LoadDataDetailAsyncTask loadDataAsyncTask = new LoadDataDetailAsyncTask();
		loadDataAsyncTask.execute("");
		setTitle(title);
		
		//添加listview点击监听事件
		mLisView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> adv, View view, int position,
					long vid) {
				Map item = (Map)listData.get(position);
				// Data rows have no "group" key, so the concatenation turns them into the text
				// "null" and they fall through to the listType dispatch. Header rows match one of
				// the six group names and ignore the click.
				String group = ""+item.get("group");
				if(group == null || 
						(!group.equals("problem") && !group.equals("checkListPhoto") && 
								!group.equals("upStandardInfo") && !group.equals("good") &&
								!group.equals("sendMessage") && !group.equals("projectEval"))){
					// Only data rows reach here; every data row has listType because
					// loadDetailData always stores it.
					String listType = item.get("listType").toString();
					if(listType.equals("upStandardInfo")){
						if(isMarkScore){
							// The chosen label text itself is sent to the server as the
							// upStandardInfo value, together with the check list id rather than
							// the row id.
							final String[] result = { "未达1.0", "已达1.0","已达2.0","整改后达1.0"};	
							new AlertDialog.Builder(PMprojectCheckListProblemActivity.this)
							.setTitle("请选择")
							.setItems(result,new DialogInterface.OnClickListener(){

								public void onClick(DialogInterface dialog,int which) {
									alert.show();
									SetUpStandardInfoAsyncTask setUpStandardInfoAsyncTask = new SetUpStandardInfoAsyncTask();
									setUpStandardInfoAsyncTask.execute(id,result[which]);
								}
								
							}).show();
						}
					}else if(listType.equals("sendMessage")){
						// An alarmLamp of "1" triggers the SMS request; any other value only shows
						// a toast saying the message was already sent.
						if(item.get("alarmLamp").equals("1")){
							alert.show();
							SendSmsToManagerAsyncTask sendSmsToManagerAsyncTask = new SendSmsToManagerAsyncTask();
							sendSmsToManagerAsyncTask.execute(id);
						}else{
							Toast.makeText(PMprojectCheckListProblemActivity.this,"信息已发送",Toast.LENGTH_SHORT).show();
						}
					}else if(listType.equals("projectEval")){
						gotoSetScore();
					}else{
						// Remaining types (for example problem, good, checkListPhoto) open a
						// detail screen with the row's own id and description.
						check(item.get("id").toString(),listType,item.get("proDes").toString());
					}
				}
			}
			
		});
	}
	
	void gotoSetScore(){
		Intent intent = new Intent(PMprojectCheckListProblemActivity.this,PMprojectCheckListForOrgSetScore.class);
		intent.putExtra("id", id);
		intent.putExtra("constructionStage", constructionStage);
		startActivity(intent);
	}
	
	/**
	 * Posts the chosen standard level for the check list and returns nothing; any failure,
	 * including a "failure" reply, reaches the caller as a JSONException.
	 */
	public void setUpStandardInfo(String id,String upStandardInfo) throws JSONException, ParseException{
		CommonFunction cf=new CommonFunction();
		Map<String,String> map=new HashMap<String,String>();
		map.put("id", id);
		map.put("upStandardInfo", upStandardInfo);
		map.put("os", "android");
		// The JSONException thrown inside this try is caught by the generic handler below and
		// rethrown wrapping its text, so the caller sees one exception type either way.
		try {
			//发送请求
			if ("failure".equals(cf.sendRequest(LoginData.getServerName()+"/pad.do?method=setUpStandardInfo", map,LoginData.getLoginSessionId()))) {
				throw new JSONException("failure");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new JSONException(e.toString());
		}
	}
	
	/**
	 * Asks the server to send an SMS for the check list and returns the reply's "result" text, or
	 * an empty string when the server answers "failure".
	 */
	public String sendSmsToManager(String id) throws JSONException, ParseException{
		String strReturn="";
		CommonFunction cf=new CommonFunction();
		String out = "";
		Map<String,String> map=new HashMap<String,String>();
		map.put("id", id);
		map.put("os", "android");
		try {
			//发送请求返回加载的text
			strReturn=cf.sendRequest(LoginData.getServerName()+"/pad.do?method=sendSmsToManager", map,LoginData.getLoginSessionId());		
		} catch (Exception e) {
			e.printStackTrace();
			throw new JSONException(e.toString());
		}
		//服务器响应未失败时解析结果
	    if(!strReturn.equals("failure")){
	    	// A reply that is not valid JSON or lacks "result" throws JSONException here, which
	    	// the async task turns into an empty result.
	    	JSONObject result=new JSONObject(strReturn);
	    	out = result.getString("result");
	    }
	    return out;
	}

	// 加载检查表的问题与照片数据
	public List loadDetailData() throws JSONException, ParseException {
		// Builds one map per JSON element; a "failure" reply yields an empty list rather than an
		// exception.
		List list = new ArrayList();
		String strReturn = "";
		//实例化公共方法
		CommonFunction cf = new CommonFunction();
		// 添加请求参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("os", "android");
		map.put("ifUpStandardInfo", ifUpStandardInfo);
		try {
			// 发送请求返回加载的text
			strReturn = cf
					.sendRequest(
							LoginData.getServerName()
									+ "/pad.do?method=getPMProjectCheckListProblemAndPictureById",
							map, LoginData.getLoginSessionId());
		} catch (Exception e) {
			// A request error is only logged, so strReturn stays empty and the JSONArray parse
			// below throws, making the task receive null.
			e.printStackTrace();
		}
		// 服务器响应未失败时解析结果
		if (!strReturn.equals("failure")) {
			JSONArray jsonArray = new JSONArray(strReturn);
			for (int i = 0; i < jsonArray.length(); i++) {
				// Every listed key is read with getString, so one element missing any of them
				// throws and discards the whole load.
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String id = jsonObj.getString("id");
				String proDes = jsonObj.getString("proDes");
				String checkMan = jsonObj.getString("checkMan");
				String alarmLamp = jsonObj.getString("alarmLamp");
				String checkType = jsonObj.getString("checkType");
				String status = jsonObj.getString("status");
				String parentId = jsonObj.getString("parentId");
				String listType = jsonObj.getString("listType");
				Map item = new HashMap();
				item.put("id", id);
				item.put("parentId", parentId);
				item.put("status", status);
				item.put("checkType", checkType);
				item.put("proDes", proDes);
				item.put("checkMan", checkMan);
				item.put("alarmLamp", alarmLamp);
				item.put("listType", listType);
				list.add(item);
			}
			return list;
		} else {
			return list;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.pmstander_projectcheck_list_problem_menu, menu);
		CommonFunction cf = new CommonFunction();
		try {
			// The reflection exceptions it declares are only logged, so the inflated menu is still
			// returned.
			cf.setMenuIconVisible(menu, true);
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
		switch (item.getItemId()) {
		case R.id.menu_pm_projectcheck_list_problem_refresh:
			// 刷新
			listData.clear();
			mListViewAdapter.notifyDataSetChanged();
			LoadDataDetailAsyncTask loadDataAsyncTask = new LoadDataDetailAsyncTask();
			loadDataAsyncTask.execute("");
			alert.show();
			break;
		case R.id.menu_pm_projectcheck_list_problem_new:
			// 添加
			if (canAdd) {
				new AlertDialog.Builder(this)
						.setTitle("请选择")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(addType, checkWhich,new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										checkWhich = which;
										dialog.dismiss();
										Intent intent = new Intent();
										intent.putExtra("id", id);
										// The check list id is passed as both id and parentId,
										// with newType carrying the chosen index and queryType
										// fixed at "0".
										intent.putExtra("parentId", id);
										intent.putExtra("orgId", orgId);
										intent.putExtra("projectId", projectId);
										intent.putExtra("title", title);
										intent.putExtra("newType", which);
										intent.putExtra("queryType","0");
										switch (which) {
										case 0:
											intent.setClass(PMprojectCheckListProblemActivity.this,PMprojectCheckListProblemAddActivity.class);
											startActivity(intent);
											break;
										case 1:
											intent.setClass(PMprojectCheckListProblemActivity.this,PMPloeAssessmentGoodPracticeAdd.class);
											startActivity(intent);
											break;
										default:
											break;
										}
									}
								}).setNegativeButton("取消", null).show();
			} else {
				// This dialog is not cancelable and is dismissed only in
				// CheckAddAsyncTask.onPostExecute.
				progressDialog = ProgressDialog.show(this, "正在检查权限...","请稍等...", true,false);
				CheckAddAsyncTask checkAddAsyncTask = new CheckAddAsyncTask();
				checkAddAsyncTask.execute("");
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Picks the detail screen by listType: "problem" and "good" have their own screens and every
	 * other type, or null, opens the picture screen.
	 */
	void check(String itemId,String listType,String desc) {
		Intent intent = new Intent();
		intent.putExtra("id", itemId);
		intent.putExtra("projectId", projectId);
		intent.putExtra("textStr", desc);
		if(listType!=null && listType.equals("problem")){
			intent.setClass(PMprojectCheckListProblemActivity.this,PMprojectCheckProblemCheckActivity.class);
			startActivity(intent);
		}else if(listType!=null && listType.equals("good")){
			intent.setClass(PMprojectCheckListProblemActivity.this,PMPloeAssessmentGoodPracticeDetail.class);
			startActivity(intent);
		}else{
			intent.setClass(PMprojectCheckListProblemActivity.this,PMprojectCheckListProblemPictureCheckActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Asks the server whether the user may add entries for this project and organization; a
	 * missing "canAdd" key gives an empty string, which Boolean.valueOf turns into false.
	 */
	public boolean checkAdd() throws JSONException, ParseException {
		String strReturn = "";
		// 实例化公共方法
		CommonFunction cf = new CommonFunction();
		// 请求的参数转换为map
		Map<String, String> map = new HashMap<String, String>();
		map.put("projectId", projectId);
		map.put("orgId", orgId);
		try {
			// 发送请求返回加载的text
			strReturn = cf.sendRequest(LoginData.getServerName()
					+ "/pad.do?method=checkPMProjectCheckList", map, LoginData
					.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
			throw new JSONException(e.toString());
		}
		// 服务器响应未失败时解析结果
		if (!strReturn.equals("failure")) {
			JSONObject result = new JSONObject(strReturn);
			// The result is also kept in the field, so once it is true the menu opens the add
			// dialog without asking the server again. A "failure" reply is reported as a failed
			// check.
			canAdd = Boolean.valueOf(result.optString("canAdd"));
		} else {
			// A "failure" reply becomes an exception so the task can tell a failed check apart
			// from a refusal.
			throw new JSONException("failure");
		}
		return canAdd;
	}
	
	/**
	 * Returns null when the check failed, true when adding is allowed and false when it is
	 * refused, and shows the add dialog, an error toast or a "no permission" toast to match.
	 */
	class CheckAddAsyncTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... arg) {
			boolean canAdd = false;
			try {
				canAdd = checkAdd();
			} catch (JSONException e) {
				e.printStackTrace();
				// Null is the failure signal that onPostExecute checks before unboxing the result.
				return null;
			} catch (ParseException e) {
				// A ParseException falls through and returns false, so it is reported as a
				// refusal.
				e.printStackTrace();
			}
			return canAdd;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if (result == null) {
				Toast.makeText(getApplicationContext(),"检查权限失败，请稍后重试", Toast.LENGTH_SHORT).show();
			} else if (result) {

				new AlertDialog.Builder(PMprojectCheckListProblemActivity.this)
						.setTitle("请选择")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(addType, checkWhich,new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										checkWhich = which;
										dialog.dismiss();
										Intent intent = new Intent();
										intent.putExtra("id", id);
										intent.putExtra("parentId", id);
										intent.putExtra("orgId", orgId);
										intent.putExtra("projectId", projectId);
										intent.putExtra("title", title);
										intent.putExtra("newType", which);
										intent.putExtra("queryType","0");
										switch (which) {
										case 0:
											intent.setClass(PMprojectCheckListProblemActivity.this,PMprojectCheckListProblemAddActivity.class);
											startActivity(intent);
											break;
										case 1:
											intent.setClass(PMprojectCheckListProblemActivity.this,PMPloeAssessmentGoodPracticeAdd.class);
											startActivity(intent);
											break;
										default:
											break;
										}
									}
								}).setNegativeButton("取消", null).show();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),"您没有该权限", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Returns null when loading or parsing failed; onPostExecute then leaves listData empty.
	 */
	class LoadDataDetailAsyncTask extends AsyncTask<String, Integer, List> {

		@Override
		protected List doInBackground(String... params) {
			List list = null;
			try {
				list = loadDetailData();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List result) {
			alert.dismiss();
			
			//按照listType进行分组
			Map<String,ArrayList<Map>> mrMap = new HashMap<String,ArrayList<Map>>();
			// Keeps each listType in the order it first appears, since the HashMap alone has no
			// order.
			List<String> orgList = new ArrayList<String>();
			
			// 清空旧数据
			listData.clear();
			// 加载返回的数据
			if (result != null && !result.isEmpty()) {
				for (int i = 0; i < result.size(); i++) {
					Map mr = (Map) result.get(i);
					String group = "" + mr.get("listType");
					
					// The first row of each type creates its group with a header map {"group":
					// type} in front. Example: types [problem, problem, checkListPhoto, problem]
					// give [header(problem), p1, p2, p4, header(checkListPhoto), c3], so rows of
					// one type are gathered even when the server interleaves them.
					if(!mrMap.containsKey(group)){
						mrMap.put(group,new ArrayList<Map>());
						Map item = new HashMap();
						item.put("group", group);
						mrMap.get(group).add(item);
						orgList.add(group);
					}
					mrMap.get(group).add(mr);
				}
				Iterator<String> iter = orgList.iterator();
				while(iter.hasNext()){
					String key = iter.next();
					listData.addAll(mrMap.get(key));
				}
				// Only called when rows were loaded.
				mListViewAdapter.notifyDataSetChanged();
			}
		}

	}
	
	class SendSmsToManagerAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... id) {
			String str = "";
			try {
				// The check list id travels as the first varargs element.
				str = sendSmsToManager(id[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			alert.dismiss();
			Toast toast = new Toast(getApplicationContext());
			// Since doInBackground never returns null, an empty string means any failure and
			// anything else is the server's own message, shown as is.
			toast = Toast.makeText(getApplicationContext(), result.length() == 0 ? "短信发送失败" : result,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, -100);
			toast.show();
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Returns "failure" when saving failed and null on success; a ParseException also yields null.
	 */
	class SetUpStandardInfoAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... param) {
			try {
				setUpStandardInfo(param[0],param[1]);
			} catch (JSONException e) {
				e.printStackTrace();
				return "failure";
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			alert.dismiss();
			Toast toast = new Toast(getApplicationContext());
			// The success message is shown only when the request did not fail.
			toast = Toast.makeText(getApplicationContext(), result == null ? "保存成功,刷新可看到最新结果。" : "保存失败",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, -100);
			toast.show();
			super.onPostExecute(result);
		}

	}
	
	// 列表适配器
	public class ListViewAdapter extends BaseAdapter {
		/**
		 * Inflation context for the row layouts.
		 */
		private Context mContext;
		/**
		 * The same list object as listData when built by init; getCount and getItem read it while
		 * getView reads listData directly.
		 */
		private List data;

		/**
		 * Leaves data null, so this adapter needs addData or the other constructor's list before
		 * getCount is called.
		 */
		public ListViewAdapter(Context context) {
			mContext = context;
		}

		public ListViewAdapter(Context context, List items) {
			this.mContext = context;
			this.data = items;
		}

		/**
		 * This adds one row Map, the type getView casts each element to.
		 */
		public void addData(Map item) {
			this.data.add(item);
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

		/**
		 * Inflates a new view on each call without using convertView, choosing the header layout
		 * for the six known group names and the item layout for everything else.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Map item = (Map)listData.get(position);
			// Header maps carry "group"; data maps yield the text "null" here and fall to the item
			// branch.
			String group = ""+item.get("group");
			
			View view;
			if (group!=null && group.equals("problem")) {
				view = View.inflate(mContext, R.layout.pmstander_projectcheck_list_problem2014_header, null);
				TextView textViewMainList = (TextView)view.findViewById(R.id.textViewMainListItem);
				textViewMainList.setText("存在问题");
			} else if (group!=null && group.equals("checkListPhoto")) {
				view = View.inflate(mContext, R.layout.pmstander_projectcheck_list_problem2014_header, null);
				TextView textViewMainList = (TextView)view.findViewById(R.id.textViewMainListItem);
				textViewMainList.setText("检查表照片");
			} else if (group!=null && group.equals("upStandardInfo")) {
				view = View.inflate(mContext, R.layout.pmstander_projectcheck_list_problem2014_header, null);
				TextView textViewMainList = (TextView)view.findViewById(R.id.textViewMainListItem);
				textViewMainList.setText("标准化达标情况");
			} else if (group!=null && group.equals("good")) {
				view = View.inflate(mContext, R.layout.pmstander_projectcheck_list_problem2014_header, null);
				TextView textViewMainList = (TextView)view.findViewById(R.id.textViewMainListItem);
				textViewMainList.setText("优秀做法");
			} else if (group!=null && group.equals("sendMessage")) {
				view = View.inflate(mContext, R.layout.pmstander_projectcheck_list_problem2014_header, null);
				TextView textViewMainList = (TextView)view.findViewById(R.id.textViewMainListItem);
				textViewMainList.setText("短信通知");
			} else if (group!=null && group.equals("projectEval")) {
				view = View.inflate(mContext, R.layout.pmstander_projectcheck_list_problem2014_header, null);
				TextView textViewMainList = (TextView)view.findViewById(R.id.textViewMainListItem);
				textViewMainList.setText("打分表");
			}else{
				view = View.inflate(mContext, R.layout.pmstander_projectcheck_list_problem_item, null);
				TextView textViewMainList = (TextView)view.findViewById(R.id.textViewMainListItem);
				TextView textViewSubList = (TextView)view.findViewById(R.id.textViewSubListItem);
				ImageView lightImg = (ImageView)view.findViewById(R.id.light);
				
				// Every data row, of any listType, must have numeric status and alarmLamp strings,
				// because they are parsed before listType is checked; a non-number throws
				// NumberFormatException.
				int status = Integer.parseInt(item.get("status").toString());
				int light = Integer.parseInt(item.get("alarmLamp").toString());
				
				String statusStr = "";
				// Status 0 and 1 show the same text; other values than 0 to 3 leave statusStr
				// empty.
				switch(status){
				case 0:
					statusStr = "     状态 ："+"未整改确认";
					break;
				case 1:
					statusStr = "     状态 ："+"未整改确认";
					break;
				case 2:
					statusStr = "     状态 ："+"整改合格";
					break;
				case 3:
					statusStr = "     状态 ："+"已整改确认";
					break;
				default:
					break;
				}
				
				//表示性图标的状态 
				switch(light){
				// Lamp 0 is red and 2 yellow, each with an "ok" variant when status is 2; -1 hides
				// the icon, and any other value keeps the layout's default image.
				case 0:					
					if(status == 2){
						//整改为合格的红色亮	
						lightImg.setImageResource(R.drawable.icon_light_red_ok);
					}else{
						//非整改为合格的红色亮
						lightImg.setImageResource(R.drawable.icon_light_red);
					}				
					break;
				case 2:
					if(status == 2){
						//整改合格的灯泡黄色
						lightImg.setImageResource(R.drawable.icon_light_yellow_ok);
					}else{
						//非整改合格的黄色亮
						lightImg.setImageResource(R.drawable.icon_light_yellow);
					}					
					break;		
				case -1:
					//隐藏
					lightImg.setImageResource(R.drawable.icon_light_yellow);
					lightImg.setVisibility(View.INVISIBLE);
				} 			
				
				// Problem rows are numbered by their list position, so with their header at
				// position 0 the first problem is 1.
				if (item.get("listType")!=null && item.get("listType").equals("problem")) {
					//大题目以position表示 序号
					textViewMainList.setText(position+". "+item.get("proDes"));
					textViewSubList.setText("检查人： "+ item.get("checkMan")+"     检查类型 ："+item.get("checkType") + statusStr);
					// Later non-problem rows recompute this from listData before numbering.
					lastPosition = position;
				}else if (item.get("listType")!=null && 
						(item.get("listType").equals("upStandardInfo") || 
								item.get("listType").equals("good") || 
								item.get("listType").equals("sendMessage")|| 
								item.get("listType").equals("projectEval"))) {
						// These single-line rows show only the description and hide the subtitle
						// and lamp.
						textViewMainList.setText(""+item.get("proDes"));
						textViewSubList.setVisibility(View.GONE);
						lightImg.setVisibility(View.GONE);
				}else{
					// Finds the last problem row before this one. Example: with [header(problem),
					// p1, p2, header(photo), c1], c1 at position 4 has lastPosition 2 and is
					// numbered 4-2-1 = 1; with no problem before it lastPosition stays -1 and the
					// number equals the position.
					lastPosition = -1;
					for (int i = 0; i < position; i++) {
						if ("problem".equals(((Map)listData.get(i)).get("listType"))) {
							lastPosition = i;
						}
					}
					//小题目以position-lastPosition-1表示 序号
					textViewMainList.setText((position-lastPosition-1)+"."+item.get("proDes"));
					textViewSubList.setVisibility(View.GONE);
					lightImg.setVisibility(View.GONE);
				}
			}
			return view;
		}
	}
}
