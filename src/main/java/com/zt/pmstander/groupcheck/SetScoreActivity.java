/*
 * Shows one group check's evaluation: a header with project details, a list of scored sub-items,
 * and a footer with the project-wide evaluation, its reporter and the total score. loadData posts
 * the check id and year, fills listData (shared with the adapter) and the header and footer, and
 * sets canDo, which enables the edit clicks and hides the missing-item button when false. Row
 * edits (score, evaluation, missing-item toggle) go through setData, and the footer evaluation
 * goes through loadCheckData; each posts a single field and copies the reply's values into the row
 * map or the footer. Load requests are tagged with the activity, cancelled in onStop and re-sent
 * on restart if unfinished, while save requests use saveTag and are cancelled only in onDestroy.
 */
package com.zt.pmstander.groupcheck;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetScoreActivity extends BaseListActivity {
	private View header,foot;
	TextView tv_projectName, tv_manager, tv_checkDate, tv_constructionStage;
	TextView tv_pmProjectInfo,tv_pmReportMan,tv_checkScore;
	/**
	 * The adapter is given this same list object, so rows are added to it in place and
	 * notifyDataSetChanged is called; replacing the field would leave the adapter on the old list.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	/**
	 * id comes from the launching Intent and is sent as "id" for the project and as "parentId"
	 * when saving a row; year is sent as "groupCheckYear" when loading.
	 */
	private String id,year;
	private LayoutInflater layoutInflater;
	private RequestQueue mRequestQueue;//访问网络行列  
	private ListAdapter mAdapter;
	/**
	 * One loading dialog is shared by every request: it is shown when a request starts and
	 * dismissed in both its success and error listeners.
	 */
	private HkDialogLoading alert;
	/**
	 * Save requests use their own tag so that onStop's cancelAll(this) stops only the load
	 * request, and saves keep running until onDestroy.
	 */
	private final Object saveTag = new Object();
	/**
	 * loadPending is true while the load request is in flight. A request cancelled in onStop runs
	 * neither listener, so the flag stays true and onRestart sends the load again.
	 */
	boolean loadPending=false;
	/**
	 * canDo is filled from the server's "canDo" value. Boolean.parseBoolean is true only for
	 * "true" in any case, so a missing key (the text "null") leaves the page read-only.
	 */
	boolean canDo=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * The header and footer views are looked up and added to the ListView before setListAdapter is
	 * called, and loadData runs last so its callback finds every view already bound.
	 */
	void init() {
		layoutInflater = LayoutInflater.from(this); //加载布局管理器
		mRequestQueue = Volley.newRequestQueue(this);
		alert = new HkDialogLoading(this);
		Intent intent = this.getIntent();
		id = intent.getStringExtra("id");
		year = intent.getStringExtra("year");
		header = layoutInflater
				.inflate(R.layout.item_pm_projectcheck_setscore_header, null);
		tv_projectName = (TextView) header.findViewById(R.id.tv_projectName);
		tv_manager = (TextView) header.findViewById(R.id.tv_manager);
		tv_checkDate = (TextView) header.findViewById(R.id.tv_checkDate);
		tv_constructionStage = (TextView) header.findViewById(R.id.tv_constructionStage);
		foot=layoutInflater.inflate(R.layout.item_pm_groupcheck_eval_foot, null);
		tv_pmProjectInfo=(TextView) foot.findViewById(R.id.tv_pmProjectInfo);
		tv_pmReportMan=(TextView) foot.findViewById(R.id.tv_pmReportMan);
		tv_checkScore=(TextView) foot.findViewById(R.id.tv_checkScore);
		// The footer evaluation opens its editor only when the server allowed editing.
		tv_pmProjectInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(canDo){
					setText((TextView)v,"pmProjectInfo","项目综合评价");
				}
			}
		});
		ListView listView = this.getListView();
		listView.addHeaderView(header);
		listView.addFooterView(foot);
		mAdapter = new ListAdapter(listData, this);
		this.setListAdapter(mAdapter);
		loadData();
	}
	/**
	 * Builds a text dialog titled title and prefilled with the footer evaluation text. OK posts
	 * the typed text under field through loadCheckData; view is changed only after the server
	 * replies.
	 */
	void setText(TextView view,String field,String title){
		Builder addScoreBuilder = new AlertDialog.Builder(SetScoreActivity.this).setTitle(title);
		View addscore=layoutInflater.inflate(R.layout.dialog_text, null);
		addScoreBuilder.setView(addscore);
		final TextView tv_score= (TextView) addscore.findViewById(R.id.tv_dialog);
		tv_score.setText(""+tv_pmProjectInfo.getText());
		addScoreBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				loadCheckData(view,field, ""+tv_score.getText());
			}
		}).setNegativeButton("取消", null).show();
	}
	/**
	 * Posts id and field=value to setGroupCheck. On success view shows the value that was sent,
	 * and the footer reporter changes only if the reply contains userName. On failure a centered
	 * toast appears and view keeps its old text.
	 */
	void loadCheckData(final TextView view,final String field,final String value){
		alert.show();
		BaseStringRequest stringRequest = new BaseStringRequest(Method.POST,
				LoginData.getServerName()+"/pad.do?method=setGroupCheck", new Listener<String>() {
					@Override
					public void onResponse(String json) {
						Map map = Util.getMapForJson(json);
						view.setText(value);	
						if(map.get("userName") != null){
							tv_pmReportMan.setText(""+map.get("userName"));
							}
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast toast = Toast.makeText(
								getApplicationContext(), "保存失败",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map params = new HashMap<String, String>();
				params.put("id",id);
				params.put(field, value);
				return params;
			}
		};
		stringRequest.setTag(saveTag);
		mRequestQueue.add(stringRequest);
	}
	/**
	 * Sets loadPending before sending so that a cancel in onStop leaves a record for onRestart.
	 * The reply holds "projectEvalList" for the rows, "projectCheck" for the header and footer,
	 * and "canDo".
	 */
	void loadData() {
		loadPending=true;
		alert.show();
		BaseStringRequest stringRequest = new BaseStringRequest(Method.POST,
				LoginData.getServerName()+"/pad.do?method=getGroupCheckEval", new Listener<String>() {
					@Override
					public void onResponse(String json) {
						Map map = Util.getMapForJson(json);
						// Rows are appended to listData, not replaced, and the adapter is told to
						// redraw.
						listData.addAll(Util.jsonToList(""+map.get("projectEvalList")));
						mAdapter.notifyDataSetChanged();
						Map projectMap = Util.getMapForJson(""+map
								.get("projectCheck"));
						canDo=Boolean.parseBoolean(""+map.get("canDo"));
						// The ""+ prefix turns a missing key into the text "null" rather than
						// failing.
						tv_projectName.setText(""+ projectMap.get("projectName"));
						tv_manager.setText(""+ projectMap.get("manager"));
						tv_checkDate.setText(""+ projectMap.get("checkDate"));
						tv_constructionStage.setText(""+ projectMap.get("constructionStage"));
						tv_pmProjectInfo.setText(""+ projectMap.get("pmProjectInfo"));
						tv_pmReportMan.setText(""+ projectMap.get("pmReportMan"));
						tv_checkScore.setText(""+ projectMap.get("checkScore"));
						
						loadPending=false;
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadPending=false;
						alert.dismiss();
						Toast toast = Toast.makeText(
								getApplicationContext(), "获取数据失败",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The session id goes in a Cookie header so the server ties this load to the
				// logged-in session.
				headers.put("Cookie","JSESSIONID="+ LoginData.getLoginSessionId());
				return headers;
			}
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map params = new HashMap<String, String>();
				params.put("id",id);
				params.put("groupCheckYear",year);
				return params;
			}
		};
		// Tagged with the activity itself, which is the tag onStop cancels.
		stringRequest.setTag(this);
		mRequestQueue.add(stringRequest);
	}

	@Override
	public void onStop() {
		super.onStop();
		// This cancels only load requests; save requests carry saveTag and are left running.
		mRequestQueue.cancelAll(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The load is re-sent only when the previous one never reached either listener.
		if(loadPending){
			loadData();
		}
	}

	@Override
	protected void onDestroy() {
		// Pending saves are dropped only here, so a save started before the screen goes to the
		// background can still apply its reply.
		mRequestQueue.cancelAll(saveTag);
		super.onDestroy();
	}

	/**
	 * The builder is created once and reused. Each call gives it a newly inflated view and a new
	 * OK listener before show(), so the dialog always works on the row that was clicked.
	 */
	AlertDialog.Builder actualScoreBuilder;

	void setActualScore(final Map item) {
		if (actualScoreBuilder == null) {
			actualScoreBuilder = new AlertDialog.Builder(SetScoreActivity.this).setTitle("得分");
		}
		View addscore=layoutInflater.inflate(R.layout.dialog_text, null);
		actualScoreBuilder.setView(addscore);
		final TextView tv_score= (TextView) addscore.findViewById(R.id.tv_dialog);
		tv_score.setText(""+item.get("actualScore"));
		// Numeric keyboard that allows a sign and a decimal point, such as "-1.5". The text is
		// sent as typed, without parsing.
		tv_score.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		actualScoreBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String text=""+tv_score.getText();
				setData("actualScore",text,item);
			}
		}).setNegativeButton("取消", null).show();
	}

	AlertDialog.Builder evaluationBuilder;

	/**
	 * Same reuse pattern as setActualScore, but for free text, with no input type set.
	 */
	void setEvaluation(final Map item) {
		if (evaluationBuilder == null) {
			evaluationBuilder = new AlertDialog.Builder(SetScoreActivity.this).setTitle("综合评价");
		}
		View evaluation=layoutInflater.inflate(R.layout.dialog_text, null);
		evaluationBuilder.setView(evaluation);
		final TextView tv_eval= (TextView) evaluation.findViewById(R.id.tv_dialog);
		tv_eval.setText(""+item.get("evaluation"));
		evaluationBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String text=""+tv_eval.getText();
				setData("evaluation",text,item);
			}
		}).setNegativeButton("取消", null).show();
	}
	/**
	 * Sends the opposite of the current flag: a value of "true" in any case sends "false", and
	 * anything else, including a missing key, sends "true".
	 */
	void setMissItem(Map item) {
		if(Boolean.parseBoolean(""+item.get("missItem"))){
			setData("missItem","false",item);	
		}else{
			setData("missItem","true",item);	
		}
	}

	/**
	 * Posts parentId, the row id and field=value to setGroupCheckEval. On success the reply's
	 * reportMan and evaluation are copied into the row when present. missItem and actualScore are
	 * also written from the sent value, and setting missItem also resets the score to "0", so a
	 * row scored 8 then shows 0. An evaluation edit changes the row only through the reply's
	 * "evaluation". A reply checkScore updates the footer total.
	 */
	void setData(final String field,final String value,final Map item) {
		alert.show();
		BaseStringRequest stringRequest = new BaseStringRequest(Method.POST,
				LoginData.getServerName()+"/pad.do?method=setGroupCheckEval", new Listener<String>() {
					@Override
					public void onResponse(String json) {
						Map map = Util.getMapForJson(json);
						if(map.get("reportMan") != null){//填报人
						item.put("reportMan", map.get("reportMan"));
						}
						if(map.get("evaluation") != null){//评价
							item.put("evaluation", map.get("evaluation"));
							}
						if(field.equals("missItem")){
							item.put("missItem", value);
							item.put("actualScore", "0");
						}else if(field.equals("actualScore")){
							item.put("actualScore", value);
						}
						if(map.get("checkScore") != null){//评分
							tv_checkScore.setText(""+map.get("checkScore"));
							}
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast toast = Toast.makeText(
								getApplicationContext(), "保存失败",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map params = new HashMap<String, String>();
				params.put("parentId",id);
				// With +"" a missing row id is sent as the text "null".
				params.put("id",item.get("id")+"");
				params.put(field, value);
				return params;
			}
		};
		stringRequest.setTag(saveTag);
		mRequestQueue.add(stringRequest);
	}

	/**
	 * Binds each row map of the shared list to a row view; the item id is simply the position.
	 */
	class ListAdapter extends BaseAdapter {
		private List data;
		private Context mContext;

		public ListAdapter(List data, Context mContext) {
			this.data = data;
			this.mContext = mContext;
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The row map is captured per bind, and every listener is set again on each bind, so
			// recycled views act on the row they currently show.
			final Map item = (Map) data.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.item_pm_groupcheck_eval, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_checkSubItem = (TextView) convertView
						.findViewById(R.id.tv_checkSubItem);
				viewHolder.tv_configScore = (TextView) convertView
						.findViewById(R.id.tv_configScore);
				viewHolder.tv_actualScore = (TextView) convertView
						.findViewById(R.id.tv_actualScore);
				viewHolder.tv_evaluation = (TextView) convertView
						.findViewById(R.id.tv_evaluation);
				viewHolder.tv_reportMan = (TextView) convertView
						.findViewById(R.id.tv_reportMan);
				viewHolder.tv_setMissItem = (TextView) convertView
						.findViewById(R.id.tv_setMissItem);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			//	checkItem+checkSubItem
			viewHolder.tv_checkSubItem.setText(""+item.get("checkItem").toString().substring(2) + "-->"+ item.get("checkSubItem"));
			viewHolder.tv_configScore.setText(""+item.get("configScore"));
			viewHolder.tv_actualScore.setText(""+item.get("actualScore"));
			viewHolder.tv_reportMan.setText(""+item.get("reportMan"));
			//综合评价,是否设置缺项
			if (Boolean.parseBoolean(""+item.get("missItem"))) {
				String evaluationStr = "<font color='red'>"+ item.get("evaluation") + "</font>";
				viewHolder.tv_evaluation.setText(Html.fromHtml(evaluationStr));
				viewHolder.tv_setMissItem.setText("取消缺项");
			} else {
				String evaluationStr=""+item.get("evaluation");
				viewHolder.tv_evaluation.setText(evaluationStr);
				viewHolder.tv_setMissItem.setText("设置缺项");
			}
			// Score and evaluation edits need canDo and a row that is not marked missing.
			viewHolder.tv_actualScore.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(canDo){
						if(!Boolean.parseBoolean(""+item.get("missItem"))){//不是缺项
							setActualScore(item);
						}
					}
				}
			});
			viewHolder.tv_evaluation.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(canDo){
					if(!Boolean.parseBoolean(""+item.get("missItem"))){//不是缺项
						setEvaluation(item);
					}}
				}
			});
			// In read-only mode the toggle button is hidden. Otherwise a click flips the row's
			// missing flag through setMissItem.
			if(!canDo){//当前页面是查看界面无法操作
				viewHolder.tv_setMissItem.setVisibility(View.GONE);
			}
			viewHolder.tv_setMissItem.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setMissItem(item);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds the six row views, found once when a row is inflated and kept as that row view's tag.
	 */
	class ViewHolder {
		TextView tv_checkSubItem, tv_configScore, tv_actualScore,tv_evaluation,tv_reportMan,tv_setMissItem;
	}
}
