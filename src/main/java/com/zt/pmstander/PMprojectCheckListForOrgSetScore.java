/*
 * Lets a user review and score one project check. It loads the check's summary and its evaluation
 * rows from the server, shows the summary in a list header and footer, and posts each edit back.
 * init reads the check id from the intent, builds the header, footer and adapter, then calls
 * loadData, whose response fills listData and sets canDo. Footer score edits go through
 * setAddScore and loadCheckData; row edits go through the dialog methods and setData. Both paths
 * show the loading dialog and change the screen only after the server answers.
 */
package com.zt.pmstander;

import android.app.AlertDialog;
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

public class PMprojectCheckListForOrgSetScore extends BaseListActivity {
	private RequestQueue mRequestQueue;
	private ListAdapter mAdapter;
	/**
	 * Rows of the evaluation table, each a map parsed from server JSON. The adapter holds this
	 * same list, so editing a row map shows on screen after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();
	private HkDialogLoading alert;
	private LayoutInflater layoutInflater;
	private View header,foot;
	TextView tv_projectName,tv_manager,tv_checkDate,tv_constructionStage,
	tv_addScore,tv_subtractScore,tv_checkScore;
	/**
	 * id is the project check id from the intent and is sent with every request; constructionStage
	 * may be null and is then left out of loadData's parameters.
	 */
	private String id,constructionStage;
	/**
	 * Starts false, so nothing is editable until loadData's response sets it. parseBoolean accepts
	 * only "true" in any case, so a missing key (text "null") leaves it false.
	 */
	boolean canDo = false;
	/**
	 * Choices for the responsible-position dialog; the chosen string itself, not its index, is
	 * sent as the responsible value.
	 */
	String[] charSequences = new String[]{"项目副经理","技术负责人","施工负责人",
			"质量员","实测负责人","安全负责人","机械员","资料员","劳务专管员","人事专员",
			"安全员","实测员","试验员"};
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		init();
	}
	/**
	 * Called once from onCreate. It wires the views, then requests data last, so that every view
	 * loadData fills already exists.
	 */
	void init(){
		layoutInflater=LayoutInflater.from(this);
		mRequestQueue = Volley.newRequestQueue(this);
		alert = new HkDialogLoading(this);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		constructionStage = intent.getStringExtra("constructionStage");
		header = layoutInflater.inflate(R.layout.item_pm_projectcheck_setscore_header, null);
		tv_projectName = (TextView)header.findViewById(R.id.tv_projectName);
		tv_manager = (TextView)header.findViewById(R.id.tv_manager);
		tv_checkDate = (TextView)header.findViewById(R.id.tv_checkDate);
		tv_constructionStage = (TextView)header.findViewById(R.id.tv_constructionStage);
		foot = layoutInflater.inflate(R.layout.item_pm_projectcheck_setscore_foot, null);
		tv_addScore = (TextView)foot.findViewById(R.id.tv_addScore);
		tv_subtractScore = (TextView)foot.findViewById(R.id.tv_subtractScore);
		tv_checkScore = (TextView)foot.findViewById(R.id.tv_checkScore);
		tv_addScore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(canDo)
					setAddScore((TextView)v, "addScore", "加分项");
			}
		});
		tv_subtractScore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(canDo)
					setAddScore((TextView)v, "subtractScore", "扣分项");
			}
		});
		ListView listView = getListView();
		// Header and footer are added before setListAdapter because older Android versions require
		// that order.
		listView.addHeaderView(header);
		listView.addFooterView(foot);
		mAdapter = new ListAdapter(listData,this);
		setListAdapter(mAdapter);
		loadData();
	}
	/**
	 * Opens an input dialog prefilled with the footer field's current text. Confirming passes the
	 * field name and the typed text to loadCheckData, which overwrites view only if the save
	 * succeeds.
	 */
	void setAddScore(final TextView view,final String field,String title){
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title);
		View dialogView = layoutInflater.inflate(R.layout.dialog_text, null);
		builder.setView(dialogView);
		final TextView tv_score = (TextView)dialogView.findViewById(R.id.tv_dialog);
		// The signed flag lets a negative decimal such as -2.5 be typed here. The row score dialog
		// leaves this flag out.
		tv_score.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_CLASS_NUMBER);
		tv_score.setText(view.getText());
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Appending "" turns the CharSequence into a String; an empty field is sent as an
				// empty string.
				loadCheckData(view,field,tv_score.getText()+"");
			}
		}).show();
	}
	
	/**
	 * Posts one check-level field, for example id plus addScore=3, then shows the typed value and
	 * the server's recalculated total.
	 */
	void loadCheckData(final TextView view,final String field,final String value){
		alert.show();
		BaseStringRequest request = new BaseStringRequest(
				Method.POST,LoginData.getServerName()+"/pad.do?method=setProjectCheck",
				new Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						// The response is read only for a new checkScore; the edited field shows
						// the value that was sent, not a server echo.
						Map map = Util.getMapForJson(response);
						view.setText(value);
						if(map.get("checkScore")!=null)
							tv_checkScore.setText(map.get("checkScore")+"");
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(),
								"保存失败", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put(field, value);
				return map;
			};
		};
		mRequestQueue.add(request);
	}
	
	/**
	 * Fetches the check summary and its evaluation rows for id. The response fills listData, the
	 * header, the footer and canDo.
	 */
	void loadData(){
		alert.show();
		BaseStringRequest request = new BaseStringRequest(
				Method.POST,LoginData.getServerName()+"/pad.do?method=getProjectEval",
				new Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						Map map = Util.getMapForJson(response);
						// addAll appends rather than replaces, which is correct here because this
						// runs once from init, on an empty list.
						listData.addAll(Util.jsonToList(map.get("projectEvalList")+""));
						mAdapter.notifyDataSetChanged();
						// The nested projectCheck value is turned into text and parsed again as
						// its own map before its fields are read.
						Map projectMap = Util.getMapForJson(map.get("projectCheck")+"");
						// canDo is set after the rows are queued for redraw, but row click
						// handlers read it when clicked, so the later value applies.
						canDo = Boolean.parseBoolean(map.get("canDo")+"");
						tv_projectName.setText(projectMap.get("projectName")+"");
						tv_manager.setText(projectMap.get("manager")+"");
						tv_checkDate.setText(projectMap.get("checkDate")+"");
						tv_constructionStage.setText(projectMap.get("constructionStage")+"");
						tv_addScore.setText(projectMap.get("addScore")+"");
						tv_subtractScore.setText(projectMap.get("subtractScore")+"");
						tv_checkScore.setText(projectMap.get("checkScore")+"");
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(),
								"获取数据失败", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String,String> headers = new HashMap<String, String>();
				// This request carries the login session as a JSESSIONID cookie.
				headers.put("Cookie", "JSESSIONID="+LoginData.getLoginSessionId());
				return headers;
			}
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map = new HashMap<String, String>();
				map.put("id", id);
				if(constructionStage!=null)
					map.put("constructionStage", constructionStage);
				return map;
			};
		};
		mRequestQueue.add(request);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// Cancels queued requests whose tag is this activity, so their callbacks do not touch
		// views while the screen is stopped.
		mRequestQueue.cancelAll(this);
	}
	
	@Override
	protected void onDestroy(){
		// Stops the queue's dispatch threads before the activity is torn down.
		mRequestQueue.stop();
		super.onDestroy();
	}
	
	/**
	 * Binds each row map to a row layout and attaches the edit handlers for that row.
	 */
	class ListAdapter extends BaseAdapter{
		private List data;
		private Context mContext;
		public ListAdapter(List data,Context mContext){
			this.data=data;
			this.mContext=mContext;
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
			// The row position serves as the id; the adapter does not declare stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map item = (Map)data.get(position);
			ViewHolder holder;
			// Inflates a row only when no recycled view is supplied; a recycled view brings its
			// looked-up TextViews in the tag.
			if(convertView==null){
				convertView = View.inflate(mContext, R.layout.item_pm_projectcheck_setscore, null);
				holder = new ViewHolder();
				holder.tv_checkSubItem=(TextView)convertView.findViewById(R.id.tv_checkSubItem);
				holder.tv_configScore=(TextView)convertView.findViewById(R.id.tv_configScore);
				holder.tv_responsible=(TextView)convertView.findViewById(R.id.tv_responsible);
				holder.tv_actualScore=(TextView)convertView.findViewById(R.id.tv_actualScore);
				holder.tv_evaluation=(TextView)convertView.findViewById(R.id.tv_evaluation);
				holder.tv_reportMan=(TextView)convertView.findViewById(R.id.tv_reportMan);
				holder.tv_setMissItem=(TextView)convertView.findViewById(R.id.tv_setMissItem);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// For checkItem "A" and checkSubItem "B" this shows "A-->B"; a missing key shows as
			// the text "null".
			holder.tv_checkSubItem.setText(item.get("checkItem")+"-->"+item.get("checkSubItem"));
			holder.tv_configScore.setText(item.get("configScore")+"");
			holder.tv_responsible.setText(item.get("responsible")+"");
			holder.tv_actualScore.setText(item.get("actualScore")+"");
			holder.tv_reportMan.setText(item.get("reportMan")+"");
			// A row marked as a missing item shows its evaluation in red through Html.fromHtml,
			// and its toggle offers to cancel the mark. Other rows show plain text and offer to
			// set it.
			if(Boolean.parseBoolean(item.get("missItem")+"")){
				String evaluationStr = "<font color='red'>"+item.get("evaluation")+"</font>";
				holder.tv_evaluation.setText(Html.fromHtml(evaluationStr));
				holder.tv_setMissItem.setText("取消缺项");
			}else{
				String evaluationStr = item.get("evaluation")+"";
				holder.tv_evaluation.setText(evaluationStr);
				holder.tv_setMissItem.setText("设置缺项");
			}
			// Listeners are replaced on every bind so they capture the item now shown in this
			// view. Rows marked as missing cannot be edited.
			holder.tv_responsible.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if(canDo&&!Boolean.parseBoolean(item.get("missItem")+""))
						setResponsible(item);
				}
			});
			holder.tv_actualScore.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if(canDo&&!Boolean.parseBoolean(item.get("missItem")+""))
						setActualScore(item);
				}
			});
			holder.tv_evaluation.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if(canDo&&!Boolean.parseBoolean(item.get("missItem")+""))
						setEvaluation(item);
				}
			});
			// Hides the missing-item toggle when editing is not allowed; its click handler does
			// not check canDo itself.
			if(!canDo){
				holder.tv_setMissItem.setVisibility(View.GONE);
			}
			holder.tv_setMissItem.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					setMissItem(item);
				}
			});
			return convertView;
		}
		
	}
	class ViewHolder{
		TextView tv_checkSubItem,tv_configScore,tv_responsible,
		tv_actualScore,tv_evaluation,tv_reportMan,tv_setMissItem;
	}
	/**
	 * Each builder is created lazily and reused, so its title is set once. Its items, view and
	 * button are replaced on each call so they act on the current row.
	 */
	AlertDialog.Builder responsibleBuilder,actualScoreBuilder,evaluationBuilder;
	void setResponsible(final Map item){
		if(responsibleBuilder==null)
			responsibleBuilder = new AlertDialog.Builder(this).setTitle("责任岗位");
		// The listener is bound to this call's item. The picked position indexes charSequences, so
		// "技术负责人" is sent for position 1.
		responsibleBuilder.setItems(charSequences, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setData("responsible", charSequences[which],item);
			}
		}).show();
	}
	void setActualScore(final Map item){
		if(actualScoreBuilder==null)
			actualScoreBuilder = new AlertDialog.Builder(this).setTitle("得分");
		View dialogView = layoutInflater.inflate(R.layout.dialog_text, null);
		actualScoreBuilder.setView(dialogView);
		final TextView tv_score = (TextView)dialogView.findViewById(R.id.tv_dialog);
		// Without the signed flag, the keyboard offers no minus sign for a row score.
		tv_score.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
		// A missing score is prefilled as the text "null".
		tv_score.setText(""+item.get("actualScore"));
		actualScoreBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String text = ""+tv_score.getText();
				setData("actualScore", text, item);
			}
		}).show();
	}
	void setEvaluation(final Map item){
		if(evaluationBuilder==null)
			evaluationBuilder = new AlertDialog.Builder(this).setTitle("综合评价");
		// A fresh input view is inflated each time because a view can have only one parent dialog.
		View dialogView = layoutInflater.inflate(R.layout.dialog_text, null);
		evaluationBuilder.setView(dialogView);
		final TextView tv_eval = (TextView)dialogView.findViewById(R.id.tv_dialog);
		tv_eval.setText(""+item.get("evaluation"));
		evaluationBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String text = ""+tv_eval.getText();
				setData("evaluation", text, item);
			}
		}).show();
	}
	/**
	 * Flips the row's missing-item flag: a stored "true" sends "false"; any other value, including
	 * none, sends "true".
	 */
	void setMissItem(final Map item){
		if(Boolean.parseBoolean(item.get("missItem")+""))
			setData("missItem", "false", item);
		else
			setData("missItem", "true", item);
	}
	/**
	 * Saves one field of one evaluation row. The local row map is changed only on success, so a
	 * failed save leaves the row as it was.
	 */
	void setData(final String field,final String value,final Map item){
		alert.show();
		BaseStringRequest request = new BaseStringRequest(
				Method.POST,LoginData.getServerName()+"/pad.do?method=setProjectEval",
				new Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						Map map = Util.getMapForJson(response);
						item.put(field, value);
						// Values the server recomputes override the local copy, so its reporter,
						// evaluation and score win over what was typed.
						if(map.get("reportMan")!=null)
							item.put("reportMan", map.get("reportMan"));
						if(map.get("evaluation")!=null)
							item.put("evaluation", map.get("evaluation"));
						if(map.get("actualScore")!=null)
							item.put("actualScore", map.get("actualScore"));
						// A new check total from the server goes straight into the footer, which
						// is outside the adapter's rows.
						if(map.get("checkScore")!=null)
							tv_checkScore.setText(""+map.get("checkScore"));
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(),
								"保存失败", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map = new HashMap<String, String>();
				// parentId is the check id and id is the row's own id, so the server can find the
				// row within its check.
				map.put("parentId", id);
				map.put("id", item.get("id")+"");
				map.put(field, value);
				return map;
			};
		};
		mRequestQueue.add(request);
	}
}
