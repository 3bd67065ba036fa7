/*
 * Shows the evaluation records of one project for a year and lets the user open a record, create
 * an evaluation or start a pull or close action. onCreate reads the project from the Intent
 * extras, binds ListAdapter to the shared listData list and calls loadData. The list response also
 * sets canDo and canPullType, which newEval and newPull check before they act. Opening a row, and
 * newPull, start child screens for a result. A RESULT_OK return clears the list and reloads it
 * from the server.
 */
package com.zt.pmstander.projecteval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评价列表
 */
public class EvalListActivity extends BaseListActivity{

	/**
	 * Rows as parsed JSON maps; ListAdapter holds this same list object, so adding to it or
	 * clearing it followed by notifyDataSetChanged updates the screen.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();	
	private ListAdapter mAdapter;
	private RequestQueue mRequestQueue;
	private HkDialogLoading alert;
	private String manager;
	private String evalResult;
	private String year;
	private String projectId;
	private String projectName;
	/**
	 * Permission flag from the last list response; it stays false until a response arrives, which
	 * blocks newEval and newPull while data is still loading.
	 */
	boolean canDo=false;
	/**
	 * Pull state string from the list response; newPull compares it with "1" and "2", and it
	 * becomes "null" if the response lacks the key.
	 */
	private String canPullType;
	private String orgId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		Intent it=getIntent();
		projectId=it.getStringExtra("projectId");
		evalResult=it.getStringExtra("evalResult");
		projectName=it.getStringExtra("projectName");
		manager=it.getStringExtra("manager");
		orgId=it.getStringExtra("orgId");
		year=it.getStringExtra("year");
		
		setTitle(projectName);
		alert=new HkDialogLoading(this);
		mRequestQueue=Volley.newRequestQueue(this);
		mAdapter=new ListAdapter(listData, this);
		setListAdapter(mAdapter);
		
		// The first load runs after the adapter is attached, so the rows that arrive are shown at
		// once.
		loadData();
	}	
	
	/**
	 * Shows the loading dialog and posts projectId and evalYear; each response is appended to
	 * listData, so callers that reload must clear the list first.
	 */
	void loadData(){	
		alert.show();
		
		BaseStringRequest stringRequest = new BaseStringRequest(
				Method.POST, LoginData.getServerName() + "/pad.do?method=getBasicProjectEvalList", 
				new Listener<String>() {
					@Override
					public void onResponse(String json) {
						Map map=Util.getMapForJson(json);
						// The "list" value is turned back into text and parsed again as a JSON
						// array of row maps.
						List<Map<String, Object>> List=Util.jsonToList(""+map.get("list"));
						// Boolean.parseBoolean is true only for the text "true" in any letter
						// case; a missing key gives "null", which counts as false.
						canDo=Boolean.parseBoolean(map.get("canDo")+"");
						canPullType=""+map.get("canPullType");
						listData.addAll(List);
						mAdapter.notifyDataSetChanged();
		
						alert.dismiss();
					}
				}, 
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// The dialog is dismissed before the toast on failure too, so it never
						// stays on screen after an error.
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败",Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
		}){
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("projectId", projectId);
						map.put("evalYear", year);
						return map;
					}	
		};
		mRequestQueue.add(stringRequest);		
	}
	

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		gotoSetScoreData(position);
	}
	
	/**
	 * The row's status picks the screen: "1" or "2" opens PullActivity and any other value,
	 * including "null", opens EvalActivity. Row values are passed as strings, so missing fields
	 * arrive as "null".
	 */
	void gotoSetScoreData(int position){
		Map m=listData.get(position);
		
		Intent it=new Intent();
		String status=m.get("status")+"";
		if(!status.equals("1")&&!status.equals("2"))		
			it.setClass(EvalListActivity.this, EvalActivity.class);//评价
		else
			it.setClass(EvalListActivity.this, PullActivity.class);//拉闸、合闸
		 
		it.putExtra("projectId", projectId);		
		it.putExtra("projectName", projectName);		
		it.putExtra("evalYear", year);
		it.putExtra("manager", manager);
		it.putExtra("evalName", m.get("evalName")+"");
		it.putExtra("id", m.get("id")+"");
		it.putExtra("remarks", m.get("remarks")+"");
		it.putExtra("evalDate", m.get("evalDate")+"");
		it.putExtra("canDo", canDo);
		it.putExtra("pullType",  m.get("pullType")+"");
	
		// Request code 1; onActivityResult reloads for any request code when the result is
		// RESULT_OK.
		startActivityForResult(it, 1);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	

		// The request code is not checked, so results from both the row screen (1) and
		// PullAddActivity (2) trigger a full reload.
		if(resultCode==RESULT_OK){
			// The list is cleared and the adapter told before loadData appends, so old rows are
			// not duplicated.
			listData.clear();
			mAdapter.notifyDataSetChanged();
			loadData();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	
		// Volley drops any pending request whose tag is this activity, so callbacks do not touch a
		// stopped screen.
		mRequestQueue.cancelAll(this);
	}
	
	@Override
	protected void onDestroy() {
		// Stopping the queue ends its worker threads; this runs before super.onDestroy.
		mRequestQueue.stop();
		super.onDestroy();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pm_projecteval_list_menu, menu);
		CommonFunction common = new CommonFunction();
		try {
			common.setMenuIconVisible(menu, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// The two pull items differ only in the type they pass: menu_pullType sends "1" and
		// menu_pullType1 sends "2".
		switch (item.getItemId()) {
			case R.id.menu_newEval:
				newEval();
				break;
			case R.id.menu_pullType:
				newPull("1");
				break;
			case R.id.menu_pullType1:
				newPull("2");
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}
	
	/**
	 * Checks canDo, then posts projectId and evalYear; the server's JSON reply is inserted as a
	 * new first row without a full reload.
	 */
	void newEval(){/*新建评价*/
		if(!canDo){
			Toast toast = Toast.makeText(getApplicationContext(), "您没有权限", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		
		alert.show();
		
		BaseStringRequest stringRequest = new BaseStringRequest(
				Method.POST, LoginData.getServerName() + "/pad.do?method=setProjectEvalBasic", 
				new Listener<String>() {
					@Override
					public void onResponse(String json) {
						Map<String,Object> map=Util.getMapForJson(json);					
						// Index 0 puts the new evaluation at the top of the list.
						listData.add(0,map);
						mAdapter.notifyDataSetChanged();
		
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(), "新建评价成功", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}, 
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(), "新建评价失败", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
		}){
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("projectId", projectId);
						map.put("evalYear", year);
						return map;
					}	
		};
		mRequestQueue.add(stringRequest);
	}	
	
	/**
	 * Type "1" or "2" is checked against canPullType. "2" blocks type "1" and "1" blocks type "2";
	 * any other state lets both through. canPullType is read only after the canDo check, and canDo
	 * becomes true only in the response that also sets canPullType.
	 */
	void newPull(String type){/*新建拉闸或合闸*/
		if(!canDo){
			Toast toast = Toast.makeText(getApplicationContext(), "您没有权限", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		
		if(canPullType.equals("2")&&type.equals("1")){/*已处于拉闸状态，不能再拉闸*/
			Toast toast = Toast.makeText(getApplicationContext(), "该项目已处于拉闸状态", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}else if(canPullType.equals("1")&&type.equals("2")){/*不处于拉闸状态，不能合闸*/
			Toast toast = Toast.makeText(getApplicationContext(), "该项目不处于拉闸状态，不能合闸", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		
		Intent it=new Intent(this, PullAddActivity.class);
		it.putExtra("evalYear", year);
		it.putExtra("projectId", projectId);
		it.putExtra("projectName", projectName);
		it.putExtra("status", type);
		it.putExtra("canDo", canDo);
		// Request code 2; the result comes back to onActivityResult.
		startActivityForResult(it, 2);
	}
	
	/**
	 * Turns a result code string into the HTML label used by getView. An empty string or "null"
	 * counts as 0 and gets the unrated label; 1 to 4 get coloured labels, and other numbers such
	 * as "7" give "--". Integer.parseInt throws NumberFormatException on other text, such as
	 * "1.0".
	 */
	String changeResult(String evalResult){
		String evalResultText="";
		int evalResultInt=0;

		if(!evalResult.equals("null")&&!evalResult.equals(""))
			evalResultInt=Integer.parseInt(evalResult);
		
		switch(evalResultInt){
		case 1:
			evalResultText="<font color=green>推荐标杆</font>";
			break;
		case 2:
			evalResultText="<font color=blue>基本达标</font>";
			break;
		case 3:
			evalResultText="<font color=red>不达标</font>";
			break;
		case 4:
			// Quoted because the colour value starts with #.
			evalResultText="<font color='#750000'>拉闸项目</font>";
			break;
		case 0:
			evalResultText="未评价";
			break;
		default:
			evalResultText="--";
		}
		
		return evalResultText;
	}
	
	/**
	 * Adapter over the activity's listData; getItemId returns the position, so the id passed to
	 * onListItemClick equals the row index.
	 */
	class ListAdapter extends BaseAdapter {

		private Context mContext;
		private List data;
		
		public ListAdapter(List data,Context mContext) {
			this.data = data;
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			
			final Map m = (Map) data.get(position);
			ViewHolder viewHolder;
			
		
			// Rows are inflated only when no view is recycled; the ViewHolder in the tag saves the
			// findViewById lookups when a view is reused.
			if(convertView == null){
				 
				convertView = View.inflate(mContext, R.layout.pmstander_constru_projectlist_item, null);
				viewHolder = new ViewHolder();
				viewHolder.light=(ImageView) convertView.findViewById(R.id.light);
				viewHolder.textViewMainListItem = (TextView) convertView.findViewById(R.id.textViewMainListItem);
				viewHolder.textViewSubListItem = (TextView) convertView.findViewById(R.id.textViewSubListItem);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Concatenating with an empty string means a missing evalName shows as "null" rather
			// than throwing.
			viewHolder.textViewMainListItem.setText(m.get("evalName")+"");
				
			// The HTML built here is rendered by Html.fromHtml. &nbsp; keeps the spacing, and
			// absent values print as "null".
			String str="评价结果:"+changeResult(m.get("evalResult")+"");
			str+="&nbsp;&nbsp;评价日期:"+m.get("evalDate");
			str+="&nbsp;&nbsp;得分:"+m.get("totalScore");

			viewHolder.textViewSubListItem.setText(Html.fromHtml(str));
			
			return convertView;
		}
		
		
	}
	
	/**
	 * Caches the three child views of one row layout.
	 */
	class ViewHolder{		
		ImageView light;
		TextView textViewMainListItem;
		TextView textViewSubListItem;
	}

}
