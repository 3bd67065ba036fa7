/*
 * Shows one project's evaluation sheet: a header with project details and construction stage, a
 * list of check sub-items with scores and evaluations, and a footer with add, subtract and veto
 * scores plus the total score and result. init reads the intent extras, builds the header and
 * footer, attaches the adapter and calls loadData to fetch the sheet by POST. While canDo is true,
 * taps open dialogs. Header and footer fields are saved through loadCheckData and list rows
 * through setData. Each successful save redraws the changed values and sets doSomething. Leaving
 * by home or back sets RESULT_OK only if a save succeeded.
 */
package com.zt.pmstander.projecteval;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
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
import com.zt.App;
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

public class EvalActivity extends BaseListActivity {

	/**
	 * Rows of the check-item list, shared by reference with ListAdapter. loadData appends to it
	 * and setData changes row maps in place, so the adapter sees both after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private ListAdapter mAdapter;
	private View header;
	private View foot;
	private LayoutInflater layoutInflater;
	private RequestQueue mRequestQueue;
	TextView tv_addScore,tv_subtractScore,tv_checkScore,tv_voteScore,tv_evalResult,
	tv_constructionStage,tv_evalName,tv_checkDate,tv_manager,tv_projectName;
	/**
	 * evaluationBuilder and actualScoreBuilder are created on first use and then reused. They get
	 * a fresh content view on every open.
	 */
	AlertDialog.Builder evaluationBuilder,responsibleBuilder,actualScoreBuilder;
	/**
	 * Values taken from the intent. id is sent as "id" by loadData and loadCheckData, but as
	 * "parentId" by setData, where "id" is the row's own id.
	 */
	private String evalYear,id,projectId,projectName,manager;
	/**
	 * canDo gates every edit dialog. doSomething turns true after any successful save and decides
	 * whether the caller receives RESULT_OK.
	 */
	boolean canDo,doSomething;
	private HkDialogLoading alert;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	/**
	 * The header and footer TextViews must be looked up before loadData runs, because its response
	 * handler writes into them.
	 */
	void init(){
		layoutInflater=LayoutInflater.from(this);
		mRequestQueue=Volley.newRequestQueue(this);
		alert=new HkDialogLoading(this);
		Intent intent=getIntent();		
		evalYear=intent.getStringExtra("evalYear");
		id=intent.getStringExtra("id");
		projectId=intent.getStringExtra("projectId");
		projectName=intent.getStringExtra("projectName");
		setTitle(projectName);
		manager=intent.getStringExtra("manager");
		canDo=intent.getBooleanExtra("canDo", false);
		header=layoutInflater.inflate(R.layout.item_pm_projecteval_header, null);
		
		tv_projectName=(TextView)header.findViewById(R.id.tv_projectName);
		tv_evalName=(TextView)header.findViewById(R.id.tv_evalName);
		tv_manager=(TextView)header.findViewById(R.id.tv_manager);
		tv_checkDate=(TextView)header.findViewById(R.id.tv_checkDate);
		tv_constructionStage=(TextView)header.findViewById(R.id.tv_constructionStage);
		tv_constructionStage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setConstructionStage((TextView)arg0);
			}
		});
		
		foot=layoutInflater.inflate(R.layout.item_pm_projecteval_foot, null);
		tv_addScore=(TextView)foot.findViewById(R.id.tv_addScore);
		tv_subtractScore=(TextView)foot.findViewById(R.id.tv_subtractScore);
		tv_checkScore=(TextView)foot.findViewById(R.id.tv_checkScore);
		tv_voteScore=(TextView)foot.findViewById(R.id.tv_voteScore);
		tv_evalResult=(TextView)foot.findViewById(R.id.tv_evalResult);
		
		tv_addScore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setAddScore((TextView)arg0,"addScore","加分项",true);
			}
		});
		tv_subtractScore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setAddScore((TextView)arg0,"subtractScore","扣分项",true);
			}
		});
		tv_voteScore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setAddScore((TextView)arg0,"voteScore","否决项",false);
			}
		});
		
		// Header and footer are added before setListAdapter, since older ListView versions reject
		// header or footer views added after an adapter is set.
		ListView listView=getListView();
		listView.addHeaderView(header);
		listView.addFooterView(foot);
		
		mAdapter=new ListAdapter(listData,this);
		setListAdapter(mAdapter);
		loadData();
	}
	
	/**
	 * Opens a one-field dialog for a footer score and posts the typed text unchanged as the named
	 * field. For example, typing 3 under "加分项" posts addScore=3. The num flag chooses the
	 * keyboard: add and subtract scores get a numeric one, while the veto item takes free text.
	 */
	void setAddScore(final TextView view,final String field,final String title,boolean num){
		if(!canDo){
			return;
		}
		AlertDialog.Builder addScoreBuilder=new AlertDialog.Builder(this).setTitle(title);
		View dialogView=layoutInflater.inflate(R.layout.dialog_text, null);
		addScoreBuilder.setView(dialogView);
		final TextView tv_score=(TextView)dialogView.findViewById(R.id.tv_dialog);
		if(num){
			// Adding the decimal and signed flags allows entries such as -2.5.
			tv_score.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
		}
		addScoreBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Appending "" turns the CharSequence into a String. An empty field is posted as
				// an empty value.
				loadCheckData(view, field, tv_score.getText()+"");
			}
		}).show();
	}
	
	/**
	 * The stage label chosen from the three-item list is posted as the constructionStage value
	 * itself, not as an index.
	 */
	void setConstructionStage(final TextView view){
		if(canDo){
			final String[] arr={"基础阶段","主体阶段","装饰阶段"};
			AlertDialog.Builder constructionStageBuilder=new AlertDialog.Builder(this).setTitle("施工阶段");
			constructionStageBuilder.setItems(arr, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loadCheckData(view, "constructionStage", arr[which]);
				}
			}).show();
		}
	}
	
	/**
	 * Saves a single header or footer field together with id, projectId and evalYear. On success
	 * the tapped view shows the value that was sent, not a server echo. On failure the view keeps
	 * its old text and a toast appears.
	 */
	void loadCheckData(final TextView view,final String field,final String value){
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName()+"/pad.do?method=setProjectEvalBasicData", new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Map map=Util.getMapForJson(response);
						view.setText(value);
						setDoSomething();
						// Saving may change the total score and result. The footer only updates
						// the ones present in the response, otherwise it keeps its current text.
						if(map.get("checkScore")!=null){
							tv_checkScore.setText(map.get("checkScore")+"");
						}
						if(map.get("evalResult")!=null){
							tv_evalResult.setText(Html.fromHtml((changeResult(map.get("evalResult")+""))));
						}
						alert.dismiss();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						alert.dismiss();
						Toast toast=Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				map.put("id", id);
				map.put("projectId", projectId);
				map.put("evalYear",evalYear);
				map.put(field,value);
				return map;
			}
		};
		mRequestQueue.add(request);
	}
	
	/**
	 * Fetches the whole sheet. Rows are added to whatever listData already holds; in this class it
	 * is called only once, from init.
	 */
	void loadData(){
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName()+"/pad.do?method=getBasicProjectEval", new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Map map=Util.getMapForJson(response);
						// The nested list is turned back into text with +"" and parsed again. If
						// the key is missing, the text becomes "null".
						listData.addAll(Util.jsonToList(map.get("projectEvalList")+""));
						mAdapter.notifyDataSetChanged();
						// Header and footer values come from the nested projectEvalBasic object.
						// The code reads subScore for the subtract field and totalScore for the
						// total, while save responses return checkScore.
						Map projectMap=Util.getMapForJson(map.get("projectEvalBasic")+"");
						tv_projectName.setText(projectName);
						tv_evalName.setText(projectMap.get("evalName")+"");
						tv_manager.setText(manager);
						tv_checkDate.setText(projectMap.get("reportDate")+"");
						tv_constructionStage.setText(projectMap.get("constructionStage")+"");
						tv_addScore.setText(projectMap.get("addScore")+"");
						tv_subtractScore.setText(projectMap.get("subScore")+"");
						tv_checkScore.setText(projectMap.get("totalScore")+"");
						tv_voteScore.setText(projectMap.get("voteScore")+"");
						// The result code is shown as coloured text by running changeResult's HTML
						// through Html.fromHtml.
						tv_evalResult.setText(Html.fromHtml((changeResult(projectMap.get("evalResult")+""))));
						alert.dismiss();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						alert.dismiss();
						Toast toast=Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				map.put("id", id);
				map.put("projectId", projectId);
				return map;
			}
		};
		mRequestQueue.add(request);
	}
	
	/**
	 * Maps a result code string to an HTML label. "1" gives green 推荐标杆 and "3" gives red 不达标.
	 * "null" or "" count as 0, giving 未评价, and any other integer such as "7" gives "--". Text that
	 * is not an integer, such as "2.0", makes Integer.parseInt throw NumberFormatException.
	 */
	String changeResult(String resultStr){
		int result=0;
		// Callers build the string with +"", so a missing value arrives here as the literal
		// "null".
		if(!resultStr.equals("null")&&!resultStr.equals("")){
			result=Integer.parseInt(resultStr);
		}
		String result1="";
		switch (result) {
		case 0:
			result1="未评价";
			break;
		case 1:
			result1="<font color=green>推荐标杆</font>";
			break;
		case 2:
			result1="<font color=blue>基本达标</font>";
			break;
		case 3:
			result1="<font color=red>不达标</font>";
			break;
		case 4:
			result1="<font color='#750000'>拉闸项目</font>";
			break;
		default:
			result1 = "--";
			break;
		}
		return result1;
	}
	
	/**
	 * Binds each row map to a recycled row view. The TextViews are cached in a ViewHolder stored
	 * as the view's tag.
	 */
	class ListAdapter extends BaseAdapter{
		private List data;
		private Context mContext;
		
		public ListAdapter(List data,Context context){
			this.data=data;
			this.mContext=context;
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
			// The list position doubles as the item id. The server row id is only read in setData.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			// item is final so the click listeners below can capture the map of the row being
			// bound.
			final Map item = (Map) data.get(position);
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_pm_projecteval_content, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_checkSubItem=(TextView)convertView.findViewById(R.id.tv_checkSubItem);
				viewHolder.tv_configScore=(TextView)convertView.findViewById(R.id.tv_configScore);
				viewHolder.tv_actualScore=(TextView)convertView.findViewById(R.id.tv_actualScore);
				viewHolder.tv_evaluation=(TextView)convertView.findViewById(R.id.tv_evaluation);
				viewHolder.tv_reportMan=(TextView)convertView.findViewById(R.id.tv_reportMan);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Shows the parent check item and the sub-item joined by an arrow, for example
			// "安全-->脚手架".
			viewHolder.tv_checkSubItem.setText(item.get("checkItem")+"-->"+item.get("checkSubItem"));
			viewHolder.tv_configScore.setText(item.get("configScore")+"");
			viewHolder.tv_actualScore.setText(item.get("actualScore")+"");
			viewHolder.tv_reportMan.setText(item.get("reportMan")+"");
			viewHolder.tv_evaluation.setText(item.get("evaluation")+"");
			
			// Listeners are set again on every bind, so a recycled view always edits the row it
			// currently shows rather than an earlier one.
			viewHolder.tv_actualScore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(canDo){
						setActualScore(item);
					}
				}
			});
			
			viewHolder.tv_evaluation.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(canDo){
						setEvaluation(item);
					}
				}
			});
			
			return convertView;
		}
		
	}
	
	/**
	 * Holds the five TextViews found once per inflated row, so getView avoids calling findViewById
	 * again on recycled views.
	 */
	class ViewHolder {
		TextView tv_checkSubItem,tv_configScore,tv_actualScore,tv_evaluation,tv_reportMan;
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Volley's cancelAll(tag) drops pending requests whose tag equals this activity, so their
		// callbacks do not touch views after the screen is stopped.
		mRequestQueue.cancelAll(this);
	}
	
	/**
	 * Asks for a row's actual score. Unlike setAddScore, the keyboard allows decimals but no sign.
	 * The typed text goes to setData unvalidated.
	 */
	void setActualScore(final Map item){
		if(actualScoreBuilder==null){
			actualScoreBuilder=new AlertDialog.Builder(this).setTitle("得分");
		}
		View dialogView=layoutInflater.inflate(R.layout.dialog_text, null);
		actualScoreBuilder.setView(dialogView);
		final TextView tv_score=(TextView)dialogView.findViewById(R.id.tv_dialog);
		tv_score.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		actualScoreBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String text=tv_score.getText()+"";
				setData("actualScore",text,item);
			}
		}).show();
	}
	
	/**
	 * Asks for a row's free-text evaluation and hands it to setData under the field name
	 * "evaluation".
	 */
	void setEvaluation(final Map item){
		if(evaluationBuilder==null){
			evaluationBuilder=new AlertDialog.Builder(this).setTitle("综合评价");
		}
		View dialogView=layoutInflater.inflate(R.layout.dialog_text, null);
		evaluationBuilder.setView(dialogView);
		final TextView tv_eval=(TextView)dialogView.findViewById(R.id.tv_dialog);
		evaluationBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String text=tv_eval.getText()+"";
				setData("evaluation",text,item);
			}
		}).show();
	}
	
	/**
	 * Saves one row field. On success the row first takes the typed value, then reportMan,
	 * evaluation and actualScore are overwritten by any value the server returned. The total score
	 * and result are refreshed before the list redraws.
	 */
	void setData(final String field,final String value,final Map item){
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName()+"/pad.do?method=setProjectEvalForBasic", new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Map map=Util.getMapForJson(response);
						// The typed value is written first so that a server-supplied value for the
						// same field, applied below, takes precedence.
						item.put(field, value);
						if(map.get("reportMan")!=null){
							item.put("reportMan",map.get("reportMan"));
						}
						if(map.get("evaluation")!=null){
							item.put("evaluation",map.get("evaluation"));
						}
						if(map.get("actualScore")!=null){
							item.put("actualScore",map.get("actualScore"));
						}
						if(map.get("checkScore")!=null){
							tv_checkScore.setText(map.get("checkScore")+"");
						}
						if(map.get("evalResult")!=null){
							tv_evalResult.setText(Html.fromHtml((changeResult(map.get("evalResult")+""))));
						}
						mAdapter.notifyDataSetChanged();
						setDoSomething();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						alert.dismiss();
						Toast toast=Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				map.put("evalYear", evalYear);
				map.put("projectId", projectId);
				map.put("parentId", id);
				// The row's own id comes from its map; a missing id is posted as the text "null".
				map.put("id", item.get("id")+"");
				map.put(field, value);
				return map;
			}
		};
		mRequestQueue.add(request);
	}
	
	
	/**
	 * The action-bar home button leaves the same way as the back key. It calls popActivity,
	 * reports RESULT_OK only when doSomething is set, finishes, and returns true so the event
	 * counts as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status = true;
		int itemId = item.getItemId();

		if (itemId == android.R.id.home) {
			App.getInstance().popActivity();
			if (doSomething) {
				setResult(Activity.RESULT_OK);
			}
			finish();
		} else {
			status = super.onOptionsItemSelected(item);
		}
		return status;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status = true;
		// Only the back key is handled here; all other keys fall through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			App.getInstance().popActivity();
			if (doSomething) {
				setResult(Activity.RESULT_OK);
			}
			finish();
		} else {
			status = super.onKeyDown(keyCode, event);
		}
		return status;
	}
	
	/**
	 * Sets the flag that marks a successful save. Nothing in this class resets it, so it stays
	 * true for the rest of the activity's life.
	 */
	public void setDoSomething() {
		if (doSomething == false) {
			doSomething = true;
		}
	}

}
