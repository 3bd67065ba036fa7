/*
 * Shows a project's regional self-evaluation and group acceptance-evaluation sheet as one flat
 * ListView of row maps, and lets the user edit individual rows. LoadDataAsyncTask calls loadData,
 * which fetches the project's JSON, and createList turns it into rows that are swapped into the
 * adapter's list on the UI thread. A row tap opens a dialog chosen by the row's field and
 * evalType. Confirming the dialog runs SetScoreAsyncTask, which posts one key/value through
 * setScore and then patches the clicked row and the matching total-score row in place. The loading
 * dialog is shown before each task and dismissed in its onPostExecute.
 */
package com.zt.pmstander.ploeassessment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.PMProject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMPloeAssessmentOrgMeasure05 extends BaseActivity {
	/**
	 * Rows currently displayed, and the same list object handed to MeasureListAdapter; it is
	 * changed only on the UI thread, and rows are addressed by their index in it.
	 */
	private List list = new ArrayList();
	/**
	 * Staging list filled by loadData on the background thread, then copied into list in
	 * onPostExecute, so the adapter never sees a half-built list.
	 */
	private List listTmp = new ArrayList();
	private MeasureListAdapter mAdapter;
	private ListView mLisView;
	private PMProject pm;
	/**
	 * Shared loading dialog: every dialog confirmation calls show() before starting a task, and
	 * both task types call dismiss() when they finish.
	 */
	private HkDialogLoading alert;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_ploe_measure_list);
		setProgressBarIndeterminateVisibility(false);
		init();
	}

	void init() {
		alert = new HkDialogLoading(this);
		alert.show();
		// The launching Intent must carry a PMProject under "pmProject"; its id, name, manager and
		// area feed the title, the header rows and every request.
		pm = (PMProject) getIntent().getSerializableExtra("pmProject");
		setTitle("自评与验评信息【" + pm.getProjectName() + "】");
		mLisView = (ListView) findViewById(R.id.mlist);
		mAdapter = new MeasureListAdapter(this, list, pm);
		mLisView.setAdapter(mAdapter);
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		// A null second argument means the first load adds no blank expert rows under an evalType
		// 2 section; only the expert-row tap passes "3".
		loadDataAsyncTask.execute(pm.getId(), null);
		mLisView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Header and section-title maps have no "cando" key, so "" + null gives "null",
				// which parses to false and makes them inert.
				Map item = (Map) list.get(index);
				boolean cando = Boolean.parseBoolean("" + item.get("cando"));
				String evalType = "" + item.get("evalType");
				// Only the expert marker row built in createList has evalType 4; tapping it while
				// editable reloads with "3", which appends five blank editable expert rows.
				if ("4".equals(evalType) && cando) {
					alert.show();
					LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
					loadDataAsyncTask.execute(pm.getId(), "3");
				} else {
					String field = "" + item.get("field");
					String position = String.valueOf(index);
					String content = "";
					String contentText = "";
					String desc = "";
					// The row view's current text is read so the edit dialogs open with the value
					// and description already shown.
					if (view.findViewById(R.id.textContent) != null) {
						TextView contentView = (TextView) view.findViewById(R.id.textContent);
						contentText = "" + contentView.getText();
					}
					if (view.findViewById(R.id.desc) != null) {
						TextView descView = (TextView) view.findViewById(R.id.desc);
						desc = "" + descView.getText();
					}
					// Rows with cando false (header rows, total score, non-editable sections) do
					// nothing when tapped.
					if (cando) {
						if (field.equals("good") || field.equals("bad")) {// 标准化做法、不良行为
							Intent intent = new Intent();
							intent.putExtra("projectId", pm.getId());
							intent.putExtra("projectName", pm.getProjectName());
							// "0" asks the practice screen for good practices and "1" for bad
							// behaviour, following which field was tapped.
							intent.putExtra("queryType", field.equals("good") ? "0" : "1");
							intent.setClass(PMPloeAssessmentOrgMeasure05.this, PMPloeAssessmentGoodPractice.class);
							startActivity(intent);
						} else if (field.equals("problem")) {// 问题清单
							Intent intent = new Intent();
							intent.putExtra("projectId", pm.getId());
							intent.putExtra("projectName", pm.getProjectName());
							intent.setClass(PMPloeAssessmentOrgMeasure05.this, PloeProblem.class);
							startActivity(intent);
						}

						else if (field.equals("result") || field.equals("videoPloeResult"))// 验评结果
						{
							// Dialogs get the row label as their title; the label is also stored
							// under "content".
							content = "" + item.get("content");
							if (evalType.equals("1"))// 自评
								showChoiceDialog(applyArray, "result", evalType, position, content);
							else if (evalType.equals("2"))// 验评
								showChoiceDialog(resultArray, "result", evalType, position, content);
							else// 视频点评结果
								showVedioChoiceDialog(resultArray, "videoPloeResult", evalType, position, content);
						}

						else if (field.equals("evalContent") || field.equals("remarks"))// 综合评价、验评意见
						{
							content = "" + item.get("content");
							showStringDialog(field, evalType, position, content, contentText);
						} else if (field.equals("vetoResult")) {
							content = "" + item.get("content");
							// Sent as the chosen text itself, so the row later shows exactly the
							// picked option.
							showChoiceDialog(new String[] { "无", "有特大投诉（按《中天建设集团投诉管理制度》核定）", "实测实量合格率低于85%", "安全检查表得分率低于75%或发生人员重伤（死亡）安全事故",
									"安全类定型化设施配置率未达到所属区域公司相关要求", "客户满意度得分低于85分", "标杆申报材料存在弄虚作假情况" }, "vetoResult", evalType, position,
									content);
						} else if (field.equals("indicators"))
						{
							content = "" + item.get("content");
							showIndicatorsDialog(field, position, evalType, content);
						} else// 具体数字
						{
							content = "" + item.get("content");
							showNumberDialog(field, evalType, position, content, contentText, desc);

						}

					}
				}
			}
		});

	}

	//红黑榜 保底指标
	void showIndicatorsDialog(final String key,final String position,final String evalType,String title) {
		// Ten fixed mandatory indicators, all unchecked whenever the dialog opens, whatever was
		// saved before.
		final String[] strItem=new String[]{"1.企业CIS", "2.质量管理", "3.标准化车间","4.安全管理", "5.脚手架", "6.临电管理","7.消防管理", "8.落手清", "9.办公管理","10.后勤管理"};
		final boolean[] selected=new boolean[strItem.length];
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMultiChoiceItems(strItem, selected, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						selected[which] = isChecked;
					}
				}).setPositiveButton("确定", new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alert.show();
						int trueAccount=0;
						for(int i=0;i<selected.length;i++)
						{
							if(selected[i])
								trueAccount++;
						}
						// Integer percentage of checked boxes, e.g. 7 of 10 gives 7*100/10 = 70,
						// so "符合率：70%"; only all ten give a text ending in "100%", which the
						// self-evaluation submit check requires.
						String content="符合率："+(trueAccount*100/selected.length)+"%";
						SetScoreAsyncTask setScoreAsyncTask = new SetScoreAsyncTask();
						setScoreAsyncTask.execute(key, content, "", evalType, position);
					}
				}).setNegativeButton("取消", null).show();
	}

	void showChoiceDialog(final String[] choices, final String key, final String evalType, final String position, String title) {
		AlertDialog dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.btn_star).setTitle(title)
				.setItems(choices, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alert.show();

						// For "result" the picked label is replaced by the server code:
						// self-evaluation maps 是/否 (which 0/1) to "2"/"3", acceptance maps 通过/不通过
						// to "4"/"5", the same codes createList decodes.
						String text = choices[which];
						if (key.equals("result")) {
							if (evalType.equals("1")) {
								//提交验评需判断保底指标与自评分数
								Map scoreMap = (Map) list.get(totalcountZposition);
								Map indicatorsMap = (Map) list.get(indicatorsposition);
								// An empty or missing total counts as below 85, so a score must be
								// saved before applying.
								if((scoreMap.get("text")==null || scoreMap.get("text").toString().isEmpty() || Double.parseDouble(scoreMap.get("text").toString())<85)&&which==0)
								{									
									showToast("自评得分少于85分，不能申报");
									alert.dismiss();
									return;
								}
									
								if((indicatorsMap.get("text")==null || !(""+indicatorsMap.get("text")).endsWith("100%"))&&which==0) //保底指标
								{
									showToast("强制性指标低于100%，不能申报");
									alert.dismiss();
									return;
								}									
								//自评
								text = (which + 2) + "";// 对应接口值
							} else {
								//验评
								text = (which + 4) + "";// 对应接口值
							}
						}

						SetScoreAsyncTask setScoreAsyncTask = new SetScoreAsyncTask();
						setScoreAsyncTask.execute(key, text, "", evalType, position);
					}
				}).setNegativeButton("取消", null).create();
		dialog.show();
	}

	void showVedioChoiceDialog(final String[] choices, final String key, final String evalType, final String position, String title) {
		AlertDialog dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.btn_star).setTitle(title)
				.setItems(choices, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alert.show();
						// Video review results are sent as the chosen text rather than a numeric
						// code.
						String text = choices[which];
						SetScoreAsyncTask setScoreAsyncTask = new SetScoreAsyncTask();
						setScoreAsyncTask.execute(key, text, "", evalType, position);
					}
				}).setNegativeButton("取消", null).create();
		dialog.show();

	}

	void showNumberDialog(final String key, final String evalType, final String position, String title, String text, String desc) {
		AlertDialog.Builder dialogNewKeyword = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View keywordDialogView = inflater.inflate(R.layout.pmstander_ploe_setscore, null);
		dialogNewKeyword.setTitle(title);
		dialogNewKeyword.setView(keywordDialogView);

		final EditText scoreTextView = (EditText) keywordDialogView.findViewById(R.id.editTextDialogKeyword);
		final EditText descTextView = (EditText) keywordDialogView.findViewById(R.id.desc);
		scoreTextView.setText(text);
		descTextView.setText(desc);

		LinearLayout descContainer = (LinearLayout) keywordDialogView.findViewById(R.id.descContainer);
		TextView scoreText = (TextView) keywordDialogView.findViewById(R.id.scoreText);
		// Only acceptance rows (evalType "2") show the description field, and expert rows
		// (evalType "3") relabel the input as a head count.
		if (!evalType.equals("2"))
			descContainer.setVisibility(View.GONE);
		if (evalType.equals("3"))
			scoreText.setText("人数");

		dialogNewKeyword.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// An empty input closes the dialog without saving; a non-numeric one shows a toast
				// and returns before anything is sent.
				if (scoreTextView.getText() != null && !scoreTextView.getText().toString().equals("")) {

					// 输入验证
					float scoreInt;
					try {
						scoreInt = Float.parseFloat(scoreTextView.getText()
								.toString());
					} catch (NumberFormatException e) {
						showToast("请输入有效的数字");
						return;
					}
					// Ranges depend on the field: addTips 0 to 2, delTips zero or below,
					// everything else 0 to 100; e.g. -1.5 passes for delTips but is rejected
					// elsewhere.
					if (key.equals("addTips")) {
						if (scoreInt > 2 || scoreInt < 0) {
							showToast("请输入0到2之间的分数");
							return;
						}
					} else if (key.equals("delTips")) {
						if (scoreInt > 0) {
							showToast("请输入负数");
							return;
						}
					} else if (scoreInt < 0 || scoreInt > 100) {
						showToast("请输入0到100之间的分数");
						return;
					}
					alert.show();
					SetScoreAsyncTask setScoreAsyncTask = new SetScoreAsyncTask();
					// The raw input text is sent, not the parsed float, so "85.0" stays "85.0" in
					// the row.
					setScoreAsyncTask.execute(key, scoreTextView.getText()
							+ "", descTextView.getText() + "", evalType,
							position);
				}
			}
		});
		dialogNewKeyword.setNegativeButton("取消", null);
		dialogNewKeyword.create().show();
	}

	void showStringDialog(final String key, final String evalType, final String position, String title, String text) {
		AlertDialog.Builder dialogNewKeyword = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View keywordDialogView = inflater.inflate(R.layout.pmstander_ploe_setdesc, null);
		dialogNewKeyword.setTitle(title);
		dialogNewKeyword.setView(keywordDialogView);

		final EditText scoreTextView = (EditText) keywordDialogView.findViewById(R.id.editTextDialogKeyword);
		scoreTextView.setText(text);

		dialogNewKeyword.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alert.show();
				SetScoreAsyncTask setScoreAsyncTask = new SetScoreAsyncTask();
				// Free text is saved without checks, and an empty string is sent as-is.
				setScoreAsyncTask.execute(key, scoreTextView.getText() + "", "", evalType, position);
			}
		});
		dialogNewKeyword.setNegativeButton("取消", null);
		dialogNewKeyword.create().show();
	}

	void showToast(String text) {
		Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, -30);
		toast.show();
	}

	/**
	 * One title per section; createList reads jsonArray elements 0 and 1 in this order, so the
	 * server array needs at least two objects.
	 */
	private String[] title = { "区域自评", "集团验评" };
	private String[] resultArray = { "通过", "不通过" };
	private String[] applyArray = { "是", "否" };
	/**
	 * Each label content[i][j] pairs with the JSON key contentStr[i][j] at the same position, so
	 * both arrays must keep the same lengths (18 and 13) and order.
	 */
	private String[][] content = {
			{ "1.质量管理(占30%)", "2.基础安全管理(占8%)", "3.设备管理(占4%)", "4.临电管理(占3%)", "5.消防管理(占5%)", "6.定型化设施(占4%)", "7.材料管理(占8%)", "8.节能环保(占4%)",
					"9.企业CIS(占4%)", "10.办公环境(占8%)", "11.后勤管理(占12%)", "12.文化建设(占10%)", "13.加分项", "14.扣分项", "15.强制性指标具体要求", "综合评价", "自评得分",
					"是否申报集团验评" },
			{ "1.实测实量(占30%)", "2.观感质量(占10%)", "3.主材质量(占5%)", "4.安全管理(占24%)", "5.文明施工及CIS(占16%)", "6.技术管理(占10%)", "7.施工资料(占5%)", "8.加分项",
					"9.扣分项", "验评得分", "否决项", "综合评价", "验评结果" } };
	//如果接口修改key值需改此处
	private String[][] contentStr = {
			{ "qualityCheck", "safeManage", "deviceManager", "electricityManager", "fireManager", "standardFacilities", "materialManger", "energySaving",
					"civilCIS", "officeEnvironment", "logisticsManger", "cultural", "addTips", "delTips","indicators","evalContent", "totalCount", "result" },
			{ "actualMeasure", "feelQuality", "qualityCheck", "safeManage", "civilCIS", "technicalManage", "constructMaterials", "addTips", "delTips", "totalCount", "vetoResult",
					"evalContent", "result" } };

	/**
	 * Derived from createList's layout: 4 header rows plus the section title give index 5+j for
	 * the first section, so totalCount (j=16) sits at 21 and indicators (j=14) at 19; the second
	 * section starts after its own title at 24, so its totalCount (j=9) sits at 33. These hold
	 * only while the first section adds no expert rows.
	 */
	private int totalcountZposition = 21; //自评得分索引值
	private int totalcountYposition = 33; //验评得分索引值
	private int indicatorsposition=19;//保底指标

	// 动态构造头部
	List createHeaderList() {

		// 项目基本信息
		String[] content = { "1.项目名称", "2.项目经理", "3.建筑面积" };
		String[] text = { pm.getProjectName(), pm.getProjectManager(), pm.getConstructionArea() };
		String[] field = { "projectName", "projectManager", "constructionArea" };
		List list = new ArrayList();

		Map itemTitle = new HashMap();
		itemTitle.put("title", "项目基本信息");
		list.add(itemTitle);
		for (int i = 0; i < content.length; i++) {

			Map itemContent = new HashMap();
			itemContent.put("content", content[i]);
			itemContent.put("text", text[i]);
			itemContent.put("field", field[i]);
			// Header rows are read-only project information.
			itemContent.put("cando", false);
			list.add(itemContent);
		}

		return list;
	}

	// 动态构造列表
	List createList(JSONArray jsonArray, String evalTypeOut) throws JSONException {

		// 动态构造头部
		List list = createHeaderList();

		// Each section adds a title row that carries its evalType, then one row per field, then
		// any expert rows.
		for (int i = 0; i < title.length; i++) {

			JSONObject obj = jsonArray.getJSONObject(i);

			int evalType = obj.getInt("evalType");

			Map itemTitle = new HashMap();
			itemTitle.put("title", title[i]);
			itemTitle.put("evalType", evalType);
			list.add(itemTitle);

			for (int j = 0; j < content[i].length; j++) {

				String contentText = content[i][j];
				String contentStrKey = contentStr[i][j];
				String objDesc = "";

				// An evalType 3 section gets no field rows; it is shown only through the expert
				// rows appended below.
				if (evalType == 3)// 视频点评还是外聘专家
					break;

				// getString throws JSONException when a key is missing, and loadData propagates
				// it, so one missing field leaves the list empty.
				String objectText = obj.getString(contentStrKey);
				if (evalType == 2) {
					// Acceptance sections also carry per-field notes under projectSelfEvalDesc,
					// keyed as the field name plus "Desc".
					JSONObject desc = obj.getJSONObject("projectSelfEvalDesc");
					objDesc = desc.getString(contentStrKey + "Desc");
				}

				boolean cando = obj.getBoolean("cando");
				if (contentStrKey.equals("result"))// 是否申报集团验评、验评结果
				{

					// Result codes: 1 blank, 2 是, 3 否, 4 通过, 5 未通过; any other number is shown
					// unchanged.
					switch (Integer.parseInt(objectText)) {
					case 1:
						objectText = "";
						break;
					case 2:
						objectText = "是";
						break;
					case 3:
						objectText = "否";
						break;
					case 4:
						objectText = "通过";
						break;
					case 5:
						objectText = "未通过";
						break;
					}
				} else if (contentStrKey.equals("benchLead")) {
					boolean isLead = Boolean.parseBoolean(objectText);
					objectText = isLead ? "是" : "否";
				} else if (contentStrKey.equals("totalCount")) {
					// The total score is read-only here; it changes only through the totalCount
					// returned after each save.
					cando = false;
				}

				Map itemContent = new HashMap();
				itemContent.put("content", contentText);
				// A stored "0" is shown as empty, so unset numeric fields look blank.
				if (objectText.equals("0") || objectText.equals("")) {
					objectText = "";
				}

				itemContent.put("text", objectText);
				itemContent.put("desc", objDesc);
				itemContent.put("field", contentStrKey);
				itemContent.put("evalType", evalType);
				itemContent.put("cando", cando);
				list.add(itemContent);

			}

			// Adds a marker row (evalType 4) that the click handler uses to reload with blank
			// expert rows when cando is true.
			if (evalType == 2) {
				// 动态添加集团验评专家
				boolean cando = obj.getBoolean("cando");

				Map map = new HashMap();
				map.put("evalType", 4);
				map.put("cando", cando);
				map.put("showContent", "show");
				list.add(map);

				// Non-null only on the reload started from the marker row; these rows start empty
				// and are saved as evalType 3.
				if (evalTypeOut != null) {
					String[] content = new String[] { "评委会总人数", "赞成", "反对", "评委会意见", "验评结果" };
					String[] contentStr = new String[] { "totalJudges", "totalAgreed", "totalAgainst", "remarks", "videoPloeResult" };

					for (int j = 0; j < content.length; j++) {
						Map itemContent = new HashMap();
						itemContent.put("content", content[j]);
						itemContent.put("text", "");
						itemContent.put("field", contentStr[j]);

						itemContent.put("evalType", 3);
						itemContent.put("cando", true);

						list.add(itemContent);

					}
				}
			} else if (evalType == 3) {
				// 动态添加集团验评专家
				Map map = new HashMap();
				// This marker row has no "cando", so tapping it does nothing.
				map.put("evalType", 4);
				map.put("showContent", "show");
				list.add(map);

				String[] content = new String[] { "评委会总人数", "赞成", "反对", "评委会意见", "验评结果" };
				String[] contentStr = new String[] { "totalJudges", "totalAgreed", "totalAgainst", "remarks", "videoPloeResult" };
				boolean cando = obj.getBoolean("cando");
				for (int j = 0; j < content.length; j++) {
					Map itemContent = new HashMap();
					itemContent.put("content", content[j]);
					// Expert rows here are filled from the server's stored values and share the
					// section's cando.
					String objectText = obj.getString(contentStr[j]);
					itemContent.put("text", objectText);
					itemContent.put("field", contentStr[j]);

					itemContent.put("evalType", 3);
					itemContent.put("cando", cando);
					list.add(itemContent);
				}
			}

		}
		// Foot信息
		list.addAll(PloeUtils.createFootList());

		return list;
	}

	class LoadDataAsyncTask extends AsyncTask<String, Integer, List> {
		@Override
		protected List doInBackground(String... params) {
			try {
				// Exceptions are only printed, so a failed parse leaves listTmp empty or partly
				// filled, and onPostExecute shows that state.
				loadData(params[0], params[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List result) {
			alert.dismiss();
			// list is cleared here, so this replaces the contents rather than appending to old
			// rows.
			list.clear();
			// Copying from listTmp keeps the adapter's list reference unchanged, so the adapter
			// needs no new list.
			list.addAll(listTmp);
			mAdapter.notifyDataSetChanged();
			super.onPostExecute(result);

		}
	}

	// 后台加载数据
	public void loadData(String projectId, String evalType) throws JSONException, ParseException {
		String strReturn = "";
		String url = "";
		CommonFunction cf = new CommonFunction();
		// Cleared first so each load rebuilds every row instead of adding to the last result.
		listTmp.clear();

		Map<String, String> map = new HashMap<String, String>();
		map.put("projectId", projectId);
		url = "/pad.do?method=getOrgMeasureByProjectId";

		try {
			strReturn = cf.sendRequest(LoginData.getServerName() + url, map, LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The literal "failure" from sendRequest marks a failed request; on an exception strReturn
		// stays "", and new JSONArray("") throws JSONException.
		if (!strReturn.equals("failure")) {
			JSONArray jsonArray = new JSONArray(strReturn);
			listTmp.addAll(createList(jsonArray, evalType));
		}

	}

	class SetScoreAsyncTask extends AsyncTask<String, Integer, Map> {
		@Override
		protected Map doInBackground(String... params) {
			// The request parameters are copied into the result so onPostExecute knows which row
			// and field to update.
			Map map = new HashMap();
			try {
				map = setScore(params[0], params[1], params[2], params[3], params[4]);
				map.put("field", params[0]);
				map.put("scoreText", params[1]);
				map.put("scoreDesc", params[2]);
				map.put("evalType", params[3]);
				map.put("position", params[4]);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map result) {
			alert.dismiss();
			// A missing "success" key turns into "null", which parses to false, so an exception in
			// setScore ends in the save-failed toast.
			if (Boolean.parseBoolean(String.valueOf(result.get("success")))) {
				String evalType = result.get("evalType").toString();
				String totalCount = result.get("totalCount").toString();
				result.get("field").toString();
				String scoreText = result.get("scoreText").toString();
				String scoreDesc = result.get("scoreDesc").toString();
				int position = Integer.parseInt(result.get("position")
						.toString());

				// 同步修改页面值
				Map totalCountItem = (Map) list
						.get(evalType.equals("1") ? totalcountZposition
								: totalcountYposition);
				// The total row is picked by evalType: "1" updates index 21, any other value
				// updates index 33.
				totalCountItem.remove("text");
				totalCountItem.put("text", totalCount);

				// position is the tapped row's index in list when the dialog opened; a reload in
				// between could make it point at another row.
				Map item = (Map) list.get(position);

				// 具体测评以外的字段
				if (item.get("field").equals("result")) {
					item.remove("text");

					// Server codes are turned back into labels the same way createList does; an
					// unknown code shows 未评价.
					String text = "未评价";
					if (evalType.equals("1")) {
						if (scoreText.equals("2")) {
							text = "是";
						} else if (scoreText.equals("3")) {
							text = "否";
						}
					} else if (evalType.equals("2")) {
						if (scoreText.equals("4")) {
							text = "通过";
						} else if (scoreText.equals("5")) {
							text = "未通过";
						}
					}

					item.put("text", text);
				} else {
					// Other fields, including vetoResult and videoPloeResult, store the sent text
					// and description directly.
					item.remove("text");
					item.remove("desc");
					item.put("text", scoreText);
					item.put("desc", scoreDesc);
				}
				mAdapter.notifyDataSetChanged();
			} else {
				showToast("保存失败");
			}
			super.onPostExecute(result);

		}
	}

	// 提交分数
	public Map setScore(String key, String value, String value1, String evalType, String position) throws JSONException, ParseException {

		String strReturn = "";
		String url = "";

		CommonFunction cf = new CommonFunction();

		Map<String, String> map = new HashMap<String, String>();
		// Each call saves one field: the value goes under the field name and its note under the
		// field name plus "Desc", along with project, evalType and platform.
		map.put("projectId", pm.getId());
		map.put("evalType", evalType);
		map.put("os", "android");
		map.put(key, value);

		map.put(key + "Desc", value1);
		Map out = new HashMap();

		url = "/pad.do?method=setOrgMeasureScore";
		try {
			strReturn = cf.sendRequest(LoginData.getServerName() + url, map, LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A reply other than "failure" must be a JSON object with totalCount, or JSONException
		// reaches the task and the save is reported as failed.
		if (!strReturn.equals("failure")) {
			JSONObject jsonobj = new JSONObject(strReturn);
			out.put("success", true);
			out.put("totalCount", jsonobj.getString("totalCount"));

		} else {
			out.put("success", false);
		}

		return out;

	}

}
