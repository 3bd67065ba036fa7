/*
 * Shows one benchmarking record that arrives as a map in the launching intent, and lets a
 * permitted user edit the group evaluation for it. init binds the views and then fills each
 * section from that map: project info, organisation result, the on-site checklist fetched from the
 * server, the video vote counts, the summary fields and the recall note. A permission check runs
 * first, in the background, and sets the cando flag; every edit entry point returns early while
 * that flag is false. Each edit posts to the server, and only a successful response updates the
 * screen, so a failed request leaves what is shown unchanged.
 */
package com.zt.pm2.groupbenchmarking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;
import com.zt.pmstander.ploeassessment.PMPloeAssessmentGoodPractice;
import com.zt.pmstander.ploeassessment.PloeProblem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailActivity extends BaseActivity {

	/**
	 * The record passed in by the caller. Its "id" is the parentId for every request here, and it
	 * is read-only after init.
	 */
	private Map item;
	/**
	 * Id of the checklist row open in the edit dialog. It is set on each evalDialog call because
	 * the dialog's confirm listener is built only once.
	 */
	private String evalId;
	// 当前正在编辑的检查项
	private Map currentEvalItem;
	/**
	 * Evaluation type sent with each summary-field save. It stays empty until a stored type is
	 * restored or the spinner reports a selection.
	 */
	private String evalType = "";
	/**
	 * Stays false until the permission response says otherwise, and also after a failed request,
	 * so the edit handlers do nothing until then.
	 */
	private boolean cando = false;

	/**
	 * Shared loading dialog. Each request shows it before sending and dismisses it in both the
	 * success and the error callback.
	 */
	private HkDialogLoading alert;

	private TextView projectInfo;
	private TextView orgEval;

	private View groupEvalContainer;
	private ListView groupEvalList;
	private TextView groupEvalScore;
	private AlertDialog groupEvalDialog;
	private CheckBox cb_missItem;
	private EditText et_score;
	private EditText et_evaluation;
	private TextView tv_vetoItem;
	private TextView tv_comprehensiveEval;
	private TextView tv_result;
	private TextView tv_groupDate;

	private Spinner sp_evalType;
	private View groupEvalVedioContainer;
	private TextView tv_judgesCount;
	private TextView tv_favorCount;
	private TextView tv_againstCount;


	private TextView tv_recallTitle;
	private TextView tv_recall;
	/**
	 * Creates the loading dialog before init, because the checklist request started inside init
	 * shows it at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_groupbench_detail);

		alert = new HkDialogLoading(this);
		init();
	}

	/**
	 * Reads the "map" extra as a SerializableMap, so the caller must supply it. Views are bound
	 * before any init* step because those steps write to them.
	 */
	private void init() {
		checkPermission();
		SerializableMap serializableMap = (SerializableMap) getIntent().getExtras().get("map");
		item = serializableMap.getMap();
		projectInfo = (TextView) findViewById(R.id.projectInfo);
		orgEval = (TextView) findViewById(R.id.orgEval);

		groupEvalContainer = findViewById(R.id.groupEvalContainer);
		groupEvalVedioContainer = findViewById(R.id.groupEvalVedioContainer);
		groupEvalList = (ListView) findViewById(R.id.groupEvalList);
		groupEvalScore = (TextView) findViewById(R.id.groupEvalScore);
		tv_vetoItem = (TextView) findViewById(R.id.tv_vetoItem);

		tv_comprehensiveEval = (TextView) findViewById(R.id.tv_comprehensiveEval);
		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_groupDate = (TextView) findViewById(R.id.tv_groupDate);

		sp_evalType = (Spinner) findViewById(R.id.sp_evalType);
	    tv_judgesCount = (TextView) findViewById(R.id.tv_judgesCount);
	    tv_favorCount = (TextView) findViewById(R.id.tv_favorCount);
	    tv_againstCount = (TextView) findViewById(R.id.tv_againstCount);

		tv_recallTitle = (TextView) findViewById(R.id.tv_recallTitle);
		tv_recall = (TextView) findViewById(R.id.tv_recall);

		// initEvalType runs before the section fillers so that a stored type fixes evalType before
		// any edit can be sent.
		initEvalType();
		initProjectInfo();
		initOrgEval();
		initGroupEval();
		initGroupEvalVedio();
		initNormalEval();
		initRecall();
	}

	/**
	 * Asks the server whether the user holds the "projectGroupEvalAdd" permission. The answer
	 * arrives asynchronously, so edits made before it arrives are ignored.
	 */
	private void checkPermission() {

		BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName()+"/padPm.do?method=checkSimplePermission",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Map map = Util.getMapForJson(response);
						// Only the text "true" (in any case) enables editing. A missing key
						// concatenates to "null", which parses as false.
						cando = Boolean.parseBoolean(map.get("canDo")+"");
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("permission", "projectGroupEvalAdd");
				return map;
			}
		};

		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
	}

	/**
	 * The recall reason and date are shown only when the record's result equals "2"; otherwise
	 * both views keep their layout visibility.
	 */
	private void initRecall() {
		if("2".equals(item.get("result")+"")){
			tv_recallTitle.setVisibility(View.VISIBLE);
			tv_recall.setVisibility(View.VISIBLE);
			tv_recall.setText("召回原因："+item.get("recallReason")+"\n召回日期："+item.get("recallDate"));
		}
	}

	/**
	 * Fills the type spinner with its two fixed choices. Switching the choice swaps which of the
	 * two evaluation containers is visible.
	 */
	private void initEvalType() {
		final String[] mItems = { "现场验评", "视频验评" };
		// 建立Adapter并且绑定数据源
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,mItems);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		sp_evalType.setAdapter(adapter);

		// A stored type locks the spinner to that choice, and evalType follows it: the listener
		// below is set afterwards, so it does not run for this selection.
		if(item.get("evalType") != null && !TextUtils.isEmpty(""+item.get("evalType"))){
			sp_evalType.setEnabled(false);
			if("现场验评".equals(""+item.get("evalType"))){
				sp_evalType.setSelection(0, true);
			}else{
				sp_evalType.setSelection(1, true);
			}
			evalType = mItems[sp_evalType.getSelectedItemPosition()];
		}


		// 添加事件Spinner事件监听
		sp_evalType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// evalType is sent with every setNormalEvalData call, so it follows the spinner.
				evalType = mItems[i];
				// Exactly one container is shown for each choice. Any other text would leave both
				// unchanged, but the array holds only these two.
				if(evalType.equals("现场验评")){
					groupEvalContainer.setVisibility(View.VISIBLE);
					groupEvalVedioContainer.setVisibility(View.GONE);
				}else if(evalType.equals("视频验评")){
					groupEvalVedioContainer.setVisibility(View.VISIBLE);
					groupEvalContainer.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	private void initProjectInfo() {
		projectInfo.setText(
				"项目名称：" + item.get("projectName")
				+"\n所属组织：" + item.get("orgName")
				+"\n分公司：" + item.get("subOrgName")
				+"\n项目经理：" + item.get("projectManager")
		);
	}

	/**
	 * The organisation result stores line breaks as "!", so "a!b" is shown on two lines.
	 */
	private void initOrgEval() {
		String comResult = item.get("comResult").toString();
		orgEval.setText(comResult.replace("!", "\n"));
	}
	/**
	 * Fills the on-site section when the record has no type or the on-site type. It shows the
	 * stored total and veto item, then loads the checklist rows for this record's year and id.
	 */
	private void initGroupEval() {
		if(item.get("evalType") == null || TextUtils.isEmpty(""+item.get("evalType")) || "现场验评".equals(item.get("evalType"))){
			groupEvalContainer.setVisibility(View.VISIBLE);
			groupEvalScore.setText("总分：" + item.get("groupScore"));
			tv_vetoItem.setText("否决项："+item.get("vetoItem"));

			// The loading dialog blocks the screen until the checklist response or error arrives.
			alert.show();

			BaseStringRequest stringRequestCompanyFilter = new BaseStringRequest(Request.Method.POST,
					LoginData.getServerName()+"/padPm.do?method=getBenchmarkingGroupEval",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The parsed list backs both the adapter and the click handler, so a
							// clicked position indexes the same row map that the adapter displays.
							final List list = Util.jsonToList(response);
							final MyAdapter adapter = new MyAdapter(list);
							groupEvalList.setAdapter(adapter);
							groupEvalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
									// The row map is passed by reference, so later edits to it
									// show up in the list once the adapter is notified.
									evalDialog((Map) list.get(i), adapter);
								}
							});
							alert.dismiss();
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							alert.dismiss();
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("year", item.get("year") + "");
					map.put("parentId", item.get("id") + "");
					return map;
				}
			};

			VolleySingleton.getInstance(this).addToRequestQueue(stringRequestCompanyFilter);
		}
	}

	/**
	 * Fills the video section only for a stored video type. With no stored type it stays as the
	 * layout or spinner leaves it.
	 */
	private void initGroupEvalVedio(){
		if("视频验评".equals(item.get("evalType")+"")){
			groupEvalVedioContainer.setVisibility(View.VISIBLE);
			tv_judgesCount.setText("评委会总人数："+item.get("judgesCount"));
			tv_favorCount.setText("赞成："+item.get("favorCount"));
			tv_againstCount.setText("反对："+item.get("againstCount"));
		}
	}

	/**
	 * The summary fields are shown whatever the type; a missing value shows as "null" through
	 * string concatenation.
	 */
	private void initNormalEval() {
		tv_comprehensiveEval.setText("综合评价："+item.get("comprehensiveEval"));
		tv_result.setText("验评结果："+item.get("resultStr"));
		tv_groupDate.setText("验评日期："+item.get("groupDate"));
	}



	/**
	 * Caches the row's label view in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView title;
	}

	/**
	 * Displays the checklist row maps in the order the server returned them, with the position
	 * used as the item id.
	 */
	private class MyAdapter extends BaseAdapter {
		private List listData;

		public MyAdapter(List list) {
			listData = list;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int i) {
			return listData.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			Map map = (Map) getItem(i);
			final ViewHolder viewHolder;
			// A null view means there is no recycled row, so one is inflated and tagged; otherwise
			// the holder is read back from the tag.
			if (view == null) {
				view = View.inflate(DetailActivity.this, R.layout.item_pm2_groupbench, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) view.findViewById(R.id.fieldLabel);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// Builds a multi-line summary of the row. Util.formatBoolean renders the miss flag,
			// and the other values are concatenated as they are.
			String title = "检查项："+map.get("checkItem")
					+"   缺项：" + Util.formatBoolean(map.get("missItem"))
					+"   权重：" + map.get("weight")
					+"\n实得分：" + map.get("score")
					+"   评价人：" + map.get("reportMan")
					+"\n本项综合评价："+map.get("evaluation");

			viewHolder.title.setText(title);
			return view;
		}
	}

	/**
	 * Opens the edit dialog for one checklist row, but only when editing is allowed. The dialog
	 * and its views are created once and then refilled for each row.
	 */
	private void evalDialog(final Map item, final MyAdapter adapter) {
		if(!cando){
			return;
		}
		// Storing the id and row in fields lets the single confirm listener act on whichever row
		// was opened last.
		evalId = item.get("id").toString();
		currentEvalItem = item;

		// The adapter captured here comes from the first call. initGroupEval creates only one
		// adapter, so later calls pass the same one.
		if (groupEvalDialog == null) {
			//加载视图
			View view = View.inflate(this, R.layout.dialog_pm2_bench_eval, null);
			cb_missItem = (CheckBox) view.findViewById(R.id.cb_missItem);
			et_score = (EditText) view.findViewById(R.id.et_score);
			et_evaluation = (EditText) view.findViewById(R.id.et_evaluation);

			//构造Dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
			builder.setView(view)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", evalId);
							map.put("missItem", cb_missItem.isChecked()+"");
							map.put("score", et_score.getText()+"");
							map.put("evaluation", et_evaluation.getText()+"");
							// Sends the entered values as text: the checkbox state as "true" or
							// "false", and the score and evaluation exactly as typed.
							setGroupEval(map, adapter, currentEvalItem);
						}
					})
					.setNegativeButton("取消", null);
			groupEvalDialog = builder.create();
		}


		String title = "检查项:"+item.get("checkItem")+"  权重:"+item.get("weight");
		groupEvalDialog.setTitle(title);
		groupEvalDialog.show();
		// The fields are refilled from the row on every open, so edits left unsaved after a cancel
		// do not carry over to the next row.
		cb_missItem.setChecked(Boolean.parseBoolean(""+item.get("missItem")));
		et_score.setText(item.get("score")+"");
		et_evaluation.setText(item.get("evaluation")+"");
	}

	/**
	 * Saves one checklist row. On success it shows the new total from the response and updates the
	 * row map in place, so the list can redraw without another fetch.
	 */
	private void setGroupEval(final Map<String, String> map, final MyAdapter adapter, final Map item) {
		alert.show();
		BaseStringRequest stringRequestCompanyFilter = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName()+"/padPm.do?method=setBenchmarkingGroupEvalScore",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Map mapReturn = Util.getMapForJson(response);

						// The total comes from the server response, not from a local sum of the
						// rows.
						groupEvalScore.setText("总分：" + mapReturn.get("groupScore"));

						item.put("missItem", map.get("missItem"));
						// A row marked missing is stored locally with score "0" and an empty
						// evaluation, whatever was typed into those fields.
						if(Boolean.parseBoolean(map.get("missItem"))){
							item.put("score", "0");
							item.put("evaluation", "");
						}else{
							item.put("score", map.get("score"));
							item.put("evaluation", map.get("evaluation"));
						}
						// The current user is recorded as the evaluator for the row after their
						// save.
						item.put("reportMan", LoginData.getUserName());

						// Redraws the list from the mutated row map. On error this step is skipped
						// and the row keeps its old values.
						adapter.notifyDataSetChanged();
						alert.dismiss();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The dialog's map is posted unchanged as the form body.
				return map;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequestCompanyFilter);

	}

	/**
	 * Offers the fixed veto reasons. The chosen text is saved exactly as listed, including "无" for
	 * none.
	 */
	public void checkVetoItem(View v){
		if(!cando){
			return;
		}
		final String[] items = {
				"无",
				"有特大投诉（按《示例企业投诉管理制度》核定）",
				"实测实量合格率低于85%",
				"安全检查表得分率低于75%或发生人员重伤（死亡）安全事故",
				"安全类定型化设施配置率未达到所属区域公司相关要求",
				"客户满意度得分低于85分",
				"标杆申报材料存在弄虚作假情况 "
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("否决项选择")
				.setNegativeButton("取消", null)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The label is updated only after the server accepts the save.
						setNormalEvalData("vetoItem", items[i], tv_vetoItem, "否决项");
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Builds a fresh dialog on each call, so the text box starts empty rather than holding the
	 * current comprehensive evaluation.
	 */
	public void setComprehensiveEval(View view){
		if(!cando){
			return;
		}
		LayoutInflater factory = LayoutInflater.from(DetailActivity.this);
		View dialogView = factory.inflate(R.layout.dialog_pm2_bench_eval_compre, null);
		final EditText dialog_comprehensiveEval = (EditText) dialogView.findViewById(R.id.dialog_comprehensiveEval);

		AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
		builder.setView(dialogView)
				.setTitle("综合评价")
				.setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Empty input is still sent, as an empty string.
						String value = dialog_comprehensiveEval.getText()+"";
						setNormalEvalData("comprehensiveEval", value, tv_comprehensiveEval, "综合评价");
					}
				})
				.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * Maps the two choices to result codes: "1" for the first and "0" for "未通过验评".
	 */
	public void setResult(View v){
		if(!cando){
			return;
		}
		final String[] items = {
				"通过验评",
				"未通过验评"
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("验评结果选择")
				.setNegativeButton("取消", null)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Any choice other than "未通过验评" keeps the default "1".
						String value = "1";
						if(items[i].equals("未通过验评")){
							value = "0";
						}
						setNormalEvalData("result", value, tv_result, "验评结果");
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Lets the user pick the evaluation date with a spinner-style DatePicker, since the calendar
	 * view is hidden.
	 */
	public void setGroupDate(View v){
		if(!cando){
			return;
		}
		AlertDialog.Builder dialogNewKeyword = new AlertDialog.Builder(this);
		final DatePicker datePicker=new DatePicker(DetailActivity.this);
		datePicker.setCalendarViewShown(false);
		dialogNewKeyword.setView(datePicker);
		dialogNewKeyword.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int y = datePicker.getYear();
				// DatePicker months count from zero, so getMonth() returning 2 becomes m = 3.
				int m = datePicker.getMonth()+1;
				int d = datePicker.getDayOfMonth();

				// The date is built without zero padding, so day 5 of month 3 becomes "y-3-5".
				String value = y+"-"+m+"-"+d;
				setNormalEvalData("groupDate", value, tv_groupDate, "验评日期");
			}
		}).setNegativeButton("取消", null);
		dialogNewKeyword.create().show();
	}

	/**
	 * Edits one of the three vote counts. The tapped view's id picks the field to save, and that
	 * same view shows the result.
	 */
	public void setVedioData(final View view){
		if(!cando){
			return;
		}
		// The id is read before the dialog opens, so the confirm listener can use it after the
		// view callback has returned.
		final int id = view.getId();

		LayoutInflater factory = LayoutInflater.from(DetailActivity.this);
		View dialogView = factory.inflate(R.layout.dialog_number, null);
		final EditText numberPicker = (EditText) dialogView.findViewById(R.id.numberPicker);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView)
				.setTitle("视频验评")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						String value = numberPicker.getText()+"";
						String field = "";
						String text = "";
						// Maps each count view to its server field name and its display label.
						switch (id){
							case R.id.tv_judgesCount:
								field = "judgesCount";
								text = "评委会总人数";
								break;
							case R.id.tv_favorCount:
								field = "favorCount";
								text = "赞成";
								break;
							case R.id.tv_againstCount:
								field = "againstCount";
								text = "反对";
								break;
						}
						// The value is sent exactly as typed; this code does not check that it is
						// a number.
						setNormalEvalData(field, value, (TextView) view, text);
					}
				}).setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * Saves a single summary field for the record, together with its parentId and the current
	 * evalType. On success it writes "desc：value" into the given view; the response body is not
	 * read.
	 */
	private void setNormalEvalData(final String field, final String value, final TextView textView, final String desc) {
		alert.show();
		BaseStringRequest stringRequestCompanyFilter = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName()+"/padPm.do?method=setBenchmarkingGroupEval",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						textView.setText(desc+"："+value);
						alert.dismiss();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The parameters are built when the request is sent, so evalType is the value at
				// that moment.
				Map<String, String> map = new HashMap<String, String>();
				map.put("parentId", item.get("id") + "");
				map.put("evalType", evalType);
				map.put(field, value);
				return map;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequestCompanyFilter);

	}

	/**
	 * Opens the practice list in mode "0". goToBadMethod opens the same screen with mode "1".
	 */
	public void goToGoodMethod(View view){
		Intent intent = new Intent();
		intent.putExtra("projectId", item.get("projectId") + "");
		intent.putExtra("parentId", item.get("id") + "");
		intent.putExtra("projectName", item.get("projectName") + "");
		intent.putExtra("queryType", "0");
		intent.setClass(this, PMPloeAssessmentGoodPractice.class);
		startActivity(intent);
	}

	/**
	 * Differs from goToGoodMethod only in the queryType value.
	 */
	public void goToBadMethod(View view){
		Intent intent = new Intent();
		intent.putExtra("parentId", item.get("id") + "");
		intent.putExtra("projectId", item.get("projectId") + "");
		intent.putExtra("projectName", item.get("projectName") + "");
		intent.putExtra("queryType", "1");
		intent.setClass(this, PMPloeAssessmentGoodPractice.class);
		startActivity(intent);
	}

	/**
	 * Opens the problem list for the same project and record. No queryType is passed.
	 */
	public void goToProblem(View view){
		Intent intent = new Intent();
		intent.putExtra("parentId", item.get("id") + "");
		intent.putExtra("projectId", item.get("projectId") + "");
		intent.putExtra("projectName", item.get("projectName") + "");
		intent.setClass(this, PloeProblem.class);
		startActivity(intent);
	}
}
