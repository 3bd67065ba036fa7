/*
 * Shows a summary evaluation as a grouped list of check items fetched from the server, and lets
 * permitted users set the responsible post and the score of single items. onCreate first asks the
 * server whether the project allows editing. Only a successful answer sets cando and triggers
 * loadData, so rows are always drawn after cando is known. listData is one list shared by
 * reference with MyAdapter: loads refill it in place, and score edits patch a row's map directly.
 * The alert loading dialog is shown before each request and dismissed on both success and error.
 */
package com.zt.pm2.projectcheck;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvaluationActivity extends BaseListActivity{
	/**
	 * Holds one map per row, headers included. The adapter keeps this same object, so it must be
	 * cleared and refilled in place, never replaced.
	 */
	private List listData = new ArrayList();
	private MyAdapter myAdapter;
	/**
	 * All three come from the launching Intent. parentId and checkScore go to getSummaryEval, and
	 * projectId goes only to the permission check.
	 */
	private String parentId,projectId,checkScore;
	private HkDialogLoading alert;
	/**
	 * Stays false until the permission response arrives. It decides whether edit buttons are
	 * visible, and it is forwarded to the add screen.
	 */
	private boolean cando;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("综合评价");
		getListView().setClipToPadding(false);
		parentId=getIntent().getStringExtra("id");
		projectId=getIntent().getStringExtra("projectId");
		checkScore=getIntent().getStringExtra("checkScore");
		alert = new HkDialogLoading(this);
		myAdapter=new MyAdapter(this,listData);
		setListAdapter(myAdapter);
		// On an error response only the dialog is dismissed, so no list load follows on that path.
		loadPermission();
	}
	
	void loadData(){
		alert.show();
		// The server's reply is turned into rows by Util.createGroupList, keyed on "checkItem".
		// The adapter then treats maps that carry a "group" value as section headers.
		BaseStringRequest myReq = new BaseStringRequest(Method.POST,LoginData.getServerName()+"/padPm.do?method=getSummaryEval",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Clearing and then calling addAll keeps the adapter's reference valid;
						// notifyDataSetChanged makes the ListView re-read it.
						listData.clear();
						listData.addAll(Util.createGroupList(response, "checkItem"));
						myAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, 
				new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						// On failure the rows loaded earlier stay on screen unchanged.
						alert.dismiss();
					}
				}){
			protected Map<String,String> getParams() throws AuthFailureError{
				Map<String,String> m=new HashMap<String,String>();
				m.put("parentId", parentId);
				m.put("checkScore", checkScore);
				return m;
			}};
		VolleySingleton.getInstance(this).addToRequestQueue(myReq);
	}
	
	/**
	 * Collects both values as plain strings; empty fields are sent as empty strings. item is the
	 * row map that setScore updates after success.
	 */
	private void showSetScoreDialog(final Map item){
		View view_inputname = View.inflate(this, R.layout.dialog_pm2_check_setscore, null);
		final EditText postName =(EditText)view_inputname.findViewById(R.id.postName);
		final EditText score =(EditText)view_inputname.findViewById(R.id.score);
		new AlertDialog.Builder(this).setTitle("请输入").setIcon(android.R.drawable.ic_dialog_info)
		.setView(view_inputname)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Appending "" turns the Editable into a String.
				String postNameStr=postName.getText()+"";
				String scoreStr=score.getText()+"";
				setScore(postNameStr, scoreStr, item);
			}
		})
		.setNegativeButton("取消", null)
		.show();
	}
	/**
	 * Posts the row id with the new values. On success it writes them into the same row map, plus
	 * the scorePercent the server computed, so only that row redraws and no reload is needed.
	 */
	void setScore(final String postName,final String singleScore,final Map item){
		alert.show();
		BaseStringRequest myReq = new BaseStringRequest(Method.POST,LoginData.getServerName()+"/padPm.do?method=updateSummaryEval",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						// If the reply has no scorePercent, null is stored and the row then shows
						// an empty rate.
						Map map=Util.getMapForJson(response);
						item.put("postName",postName);
						item.put("singleScore",singleScore);
						item.put("scorePercent",map.get("scorePercent"));
						myAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, 
				new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
					}
				}){
			protected Map<String,String> getParams() throws AuthFailureError{
				Map<String,String> m=new HashMap<String,String>();
				m.put("postName", postName);
				m.put("singleScore", singleScore);
				// The row map must contain "id"; toString on a missing value throws.
				m.put("id", item.get("id").toString());
				return m;
			}};
		VolleySingleton.getInstance(this).addToRequestQueue(myReq);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater=getMenuInflater();
		inflater.inflate(R.menu.refrsh_new_menu, menu);
		return super.onCreateOptionsMenu(menu);}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the two items handled here; any other item defers to the superclass
		// result.
		boolean cansuper=true;
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			loadData();
			break;
		case R.id.menu_new:{
			Intent intent=new Intent(this,AddEvalutationActivity.class);
			intent.putExtra("parentId", parentId);
			// Sent as a boolean extra, so the add screen receives the permission result as it
			// stood when the menu was pressed.
			intent.putExtra("cando", cando);
			startActivity(intent);
		}break;
		default:
			cansuper=super.onOptionsItemSelected(item);
			break;
		}
		return cansuper;
	}
	
	/**
	 * Draws two row kinds from the shared list: group headers and scorable check items.
	 */
	private class MyAdapter extends BaseAdapter{
		private Context mContext;
		private List mList;
		public MyAdapter(Context context,List list){
			mContext=context;
			mList=list;
		}
		@Override
		public int getCount() {
			return mList.size();
		}
		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public int getViewTypeCount() {
			// Must match the values 0 and 1 returned below, so the ListView only hands back a
			// recycled view of the same layout and the getTag cast holds.
			return 2;
		}
		@Override
		public int getItemViewType(int position) {
			// A non-null "group" value marks a header (type 0); every other map is a content row
			// (type 1).
			if(((Map)getItem(position)).get("group")==null){
				return 1;
			}
			return 0;
		}
		@Override
		public boolean isEnabled(int position) {
			// Headers are disabled, so only content rows respond to list selection.
			return ((Map)getItem(position)).get("group")==null;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map item=(Map)getItem(position);
			int type=getItemViewType(position);
			switch (type) {
			case 0:{// 组头
				HeaderHolder holder=null;
				if (convertView==null) {
					convertView=View.inflate(mContext, R.layout.z_base_header1, null);
					holder=new HeaderHolder();
					holder.title=(TextView)convertView.findViewById(R.id.title);
					convertView.setTag(holder);
				}else{
					holder=(HeaderHolder)convertView.getTag();
				}
				holder.title.setText(item.get("group")+"");
			}break;
			case 1:{// 内容项
				ViewHolder holder=null;
				if (convertView==null) {
					convertView=View.inflate(mContext, R.layout.item_pm2_check_evalutation_main, null);
					holder=new ViewHolder();
					holder.title=(TextView)convertView.findViewById(R.id.title);
					holder.subTitle=(TextView)convertView.findViewById(R.id.subTitle);
					holder.button=(TextView)convertView.findViewById(R.id.button);
					convertView.setTag(holder);
				}else{
					holder=(ViewHolder)convertView.getTag();
				}
				
				holder.title.setText(item.get("checkContent")+"");
				String percent="";
				// Concatenating a null value gives the text "null", hence both checks. For
				// example, a scorePercent of "0.85" becomes about 85, is passed to Util.formatNum,
				// and "%" is appended.
				if (!TextUtils.isEmpty(item.get("scorePercent")+"")&&!"null".equals(item.get("scorePercent")+"")) {
					float scorePercent=Float.parseFloat(item.get("scorePercent").toString());
					percent=Util.formatNum(100*scorePercent)+"%";
				}
				holder.subTitle.setText(
						"责任岗位:"+item.get("postName")
						+"   单项得分:"+Util.formatNum(item.get("singleScore"))
						+"   得分率:"+percent
						);
				
				// Editing is offered only for rows with an empty or absent connectField and only
				// when the permission check granted cando. INVISIBLE keeps the row layout the same
				// width either way.
				if ((TextUtils.isEmpty((item.get("connectField")+""))||"null".equals(item.get("connectField")+""))&&cando) {
					holder.button.setVisibility(View.VISIBLE);
				}else{
					holder.button.setVisibility(View.INVISIBLE);
				}
				
				// The listener is set again on every bind because recycled views would otherwise
				// keep the closure for an earlier row's map.
				holder.button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showSetScoreDialog(item);
					}
				});
			}break;
			}
			return convertView;
		}};
		
	// holder start
	class HeaderHolder{
		TextView title;
	}
	class ViewHolder{
		TextView title,subTitle,button;
	}
	// holder end
	
	void  loadPermission(){
		// Asks whether the current user may edit checks for projectId; the success callback then
		// chains into loadData.
		alert.show();
		BaseStringRequest myReq = new BaseStringRequest(Method.POST,LoginData.getServerName()+"/padPm.do?method=checkPMProjectCheckList",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						alert.dismiss();
						Map map=Util.getMapForJson(response);
						// parseBoolean returns true only for "true" in any letter case. A missing
						// key becomes "null" and therefore false.
						cando=Boolean.parseBoolean(map.get("canDo")+"");
						loadData();
						}}, 
				new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
					}
				}){
			protected Map<String,String> getParams() throws AuthFailureError{
				Map<String,String> m=new HashMap<String,String>();
				m.put("projectId", projectId);
				return m;
			}};
		VolleySingleton.getInstance(this).addToRequestQueue(myReq);
	}
	
}
