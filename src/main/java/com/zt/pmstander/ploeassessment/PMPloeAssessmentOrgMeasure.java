/*
 * Shows and edits a project's regional self-evaluation and group evaluation scores as one flat
 * list of maps in a ListView. init starts LoadDataAsyncTask, which fetches the evaluation JSON off
 * the UI thread, turns it into header, section-title and content rows with createList, and copies
 * them into the adapter's list in onPostExecute. Tapping an editable row opens a choice, text or
 * number dialog chosen by the row's field and evalType. Confirming a dialog runs
 * SetScoreAsyncTask, which posts the value and then rewrites the tapped row and the matching total
 * score row in place. The hard-coded row positions only hold while the list layout built by
 * createList keeps its shape.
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

public class PMPloeAssessmentOrgMeasure extends BaseActivity {

	private ListView mLisView;
	private MeasureListAdapter mAdapter;
	private PMProject pm;
	private HkDialogLoading alert;
	/**
	 * Backing list shared with mAdapter; it is only replaced in onPostExecute, on the UI thread.
	 */
	private List list = new ArrayList();
	/**
	 * Rows built by loadData on the background thread, kept apart so the adapter's list is not
	 * changed off the UI thread.
	 */
	private List listTmp = new ArrayList();
	/**
	 * One section title per evaluation object; its length also sets how many JSON objects
	 * createList reads.
	 */
	private String [] title = {"区域自评","集团验评"};
	private String [] resultArray = {"通过","不通过"};
	private String [] applyArray = {"是","否"};
	/**
	 * Row labels per section; index i matches title[i] and contentStr[i], so both arrays must keep
	 * the same lengths and order.
	 */
	private String [][] content = {{"1.实测实量(占30%)","2.观感质量(占10%)","3.主材质量(占5%)","4.安全管理(占24%)","5.文明施工及CIS(占16%)","6.技术管理(占10%)","7.施工资料(占5%)","8.加分项","9.扣分项","综合评价","自评得分","是否申报集团验评"},
			{"1.实测实量(占30%)","2.观感质量(占10%)","3.主材质量(占5%)","4.安全管理(占24%)","5.文明施工及CIS(占16%)","6.技术管理(占10%)","7.施工资料(占5%)","8.加分项","9.扣分项","验评得分","否决项","综合评价","验评结果"}};
	/**
	 * JSON keys per section, parallel to content; each key is also stored as the row's "field" and
	 * sent to the server as the parameter name.
	 */
	private String [][] contentStr = {{"actualMeasure","feelQuality","qualityCheck","safeManage","civilCIS","technicalManage","constructMaterials","addTips","delTips","evalContent","totalCount","result"},
			{"actualMeasure","feelQuality","qualityCheck","safeManage","civilCIS","technicalManage","constructMaterials","addTips","delTips","totalCount","vetoResult","evalContent","result"}};
	// list positions of the self-evaluation and group-evaluation total score rows
	private int totalcountZposition = 15;
	/**
	 * The positions follow from createList: 4 header rows (0-3), section 0 title at 4,
	 * "totalCount" is item 10 of content[0] so 5+10=15; section 1 title at 17, "totalCount" is
	 * item 9 of content[1] so 18+9=27.
	 */
	private int totalcountYposition = 27;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pmstander_ploe_measure_list);
        setProgressBarIndeterminateVisibility(false);
        init();
    }
    
    /**
     * Shows the loading dialog before the first fetch; LoadDataAsyncTask.onPostExecute dismisses
     * it.
     */
    void init(){
    	alert = new HkDialogLoading(this);
    	alert.show();
    	// Expects a PMProject under the "pmProject" extra; its id keys every request this screen
    	// makes.
    	pm=(PMProject)this.getIntent().getSerializableExtra("pmProject");
    	this.setTitle("自评与验评信息"+"【"+pm.getProjectName()+"】");
		mLisView = (ListView) findViewById(R.id.mlist);
		mAdapter = new MeasureListAdapter(this,list,pm,alert);
		mLisView.setAdapter(mAdapter);
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		// A null second parameter means createList adds no blank judge rows under the group
		// section.
		loadDataAsyncTask.execute(pm.getId(),null);
		mLisView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				// Title rows and rows without a "cando" key give the string "null", which parses
				// as false, so they do nothing when tapped.
				Map maps = (Map) list.get(arg2);
				boolean cando = Boolean.parseBoolean(maps.get("cando")+"");
				String evalType = maps.get("evalType")+"";
				// The evalType 4 row is the marker added after the group section; tapping it
				// reloads with "3", which makes createList append empty judge rows for entry.
				if ("4".equals(evalType) && cando) {
					alert.show();
					LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
					loadDataAsyncTask.execute(pm.getId(),"3");
				}else{
				String field = maps.get("field")+"";
				String position = String.valueOf(arg2);
				String contentText="";
				String descText = "";
				if(arg1.findViewById(R.id.textContent)!=null){
					TextView textview = (TextView) arg1.findViewById(R.id.textContent);
					contentText = textview.getText()+"";
				}
				if(arg1.findViewById(R.id.desc)!=null){
					TextView desctext = (TextView) arg1.findViewById(R.id.desc);
					descText = desctext.getText()+"";
				}
				// Rows with cando false, such as the header rows and totalCount, are read-only.
				if(cando){
					if(field.equals("good") || field.equals("bad")){
						Intent intent = new Intent();
						intent.putExtra("projectId", pm.getId());
						intent.putExtra("projectName", pm.getProjectName());
						intent.putExtra("queryType", field.equals("good")?"0":"1");
						intent.setClass(PMPloeAssessmentOrgMeasure.this, PMPloeAssessmentGoodPractice.class);
						startActivity(intent);
					}else if(field.equals("problem")){
						Intent intent = new Intent();
						intent.putExtra("projectId", pm.getId());
						intent.putExtra("projectName", pm.getProjectName());
						intent.setClass(PMPloeAssessmentOrgMeasure.this, PloeProblem.class);
						startActivity(intent);
					}else if(field.equals("result") || field.equals("videoPloeResult")){
						String content = maps.get("content")+"";
						if(evalType.equals("1")){
							showChoiceDialog(applyArray,"result",evalType,position,content);
						}else if(evalType.equals("2")){
							showChoiceDialog(resultArray,"result",evalType,position,content);
						}else{
							showVedioChoiceDialog(resultArray,"videoPloeResult",evalType,position,content);
						}
					}else if(field.equals("evalContent") || field.equals("remarks")){
						String content = maps.get("content")+"";
						showStringDialog(field,evalType,position,content,contentText);
					}else if(field.equals("vetoResult")){
						String content = maps.get("content")+"";
						String [] str = new String[]{"无","有特大投诉（按《示范工程公司投诉管理制度》核定）","实测实量合格率低于85%","安全检查表得分率低于75%或发生人员重伤（死亡）安全事故","安全类定型化设施配置率未达到所属区域公司相关要求","客户满意度得分低于85分","标杆申报材料存在弄虚作假情况"};
						showChoiceDialog(str,"vetoResult",evalType,position,content);
					} else{
						 String content = maps.get("content")+"";
						 showNumberDialog(field,evalType,position,content,contentText,descText);
					}
				}
				}
			}
			
		});
    }
    
    /**
     * Lists the choices and, on a pick, sends either the chosen text or a numeric code for
     * "result"; the dialog title is the row's label.
     */
    void showChoiceDialog(final String[] choices,final String key,final String evalType,final String position,String title){
    	AlertDialog dialog = new AlertDialog.Builder(this) 
		.setIcon(android.R.drawable.btn_star)
		.setTitle(title).setItems(choices, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alert.show();
				String text = choices[which] ;
				// "result" is stored as a code: 2/3 for the self-evaluation yes/no and 4/5 for the
				// group pass/fail, the same codes createList turns back into text.
				if(key.equals("result")){
					if(evalType.equals("1")){
						Map scoreMap = (Map)list.get(totalcountZposition);
						// Choosing "yes" (which 0) needs the self-evaluation score at row 15 to be
						// at least 85; "no" is always allowed. For example, a score of 84.5 with
						// "yes" shows a toast and sends nothing.
						if((scoreMap.get("text")!=null&&!"".equals(scoreMap.get("text").toString())&&Double.parseDouble(scoreMap.get("text").toString())>=85)||which!=0){
							// which 0 gives 2 and which 1 gives 3.
							text = which+2+"";
						}else{
							showToast("自评得分少于85分，不能申报");
							alert.dismiss();
							return;
						}
					}else{
						// which 0 gives 4 (pass) and which 1 gives 5 (fail).
						text = which+4+"";
					}
				}
				 SetScoreAsyncTask setScoreAsyncTask = new SetScoreAsyncTask();
		    	 setScoreAsyncTask.execute(key,text,"",evalType,position);
			}
		}).setNegativeButton("取消", null) .create(); 
		dialog.show();
    }
    
    /**
     * Used for the judge panel's result; it sends the chosen text itself, with no code mapping.
     */
    void showVedioChoiceDialog(final String[] choices,final String key,final String evalType,final String position,String title){
    	AlertDialog dialog = new AlertDialog.Builder(this) 
		.setIcon(android.R.drawable.btn_star)
		.setTitle(title).setItems(choices, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alert.show();
				String text = choices[which] ;
				 SetScoreAsyncTask setScoreAsyncTask = new SetScoreAsyncTask();
		    	 setScoreAsyncTask.execute(key,text,"",evalType,position);
			}
		}).setNegativeButton("取消", null) .create(); 
		dialog.show();
    }
    
    /**
     * The description field is shown only for evalType 2, and evalType 3 relabels the input as a
     * head count.
     */
    void showNumberDialog(final String key,final String evalType,final String position,String title,String contentText,String descText){
    	AlertDialog.Builder dialogNewKeyword = new AlertDialog.Builder(this);
		LayoutInflater li=LayoutInflater.from(this);
		final View keywordDialogView=li.inflate(R.layout.pmstander_ploe_setscore, null);
		dialogNewKeyword.setTitle(title);
		dialogNewKeyword.setView(keywordDialogView);
		final EditText scoreTextView = (EditText) keywordDialogView.findViewById(R.id.editTextDialogKeyword);
		final EditText descTextView = (EditText) keywordDialogView.findViewById(R.id.desc);
		scoreTextView.setText(contentText);
		descTextView.setText(descText);
		LinearLayout descContainer = (LinearLayout) keywordDialogView.findViewById(R.id.descContainer);
		TextView scoreText = (TextView) keywordDialogView.findViewById(R.id.scoreText);
		if(!evalType.equals("2")){
			descContainer.setVisibility(View.GONE);
		}
		if(evalType.equals("3")){
			scoreText.setText("人数");
		}
		dialogNewKeyword.setPositiveButton("确定",new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				// An empty input closes the dialog without sending anything.
				if(scoreTextView.getText()!=null&&!scoreTextView.getText().toString().equals("")){
					float scoreInt;
					try {
						scoreInt = Float.parseFloat(scoreTextView.getText().toString());
					} catch (NumberFormatException e) {
						showToast("请输入数字");
						return;
					}
					// Ranges per field: addTips 0 to 2, delTips 0 or below, everything else 0 to
					// 100. A rejected value only shows a toast, and the dialog still closes
					// because the button dismisses it.
					if(key.equals("addTips")){
						if(scoreInt>2 || scoreInt<0){
							 showToast("请输入0到2之间的分数");
							return;
						}
					}else if(key.equals("delTips")){
						if(scoreInt>0){
							 showToast("请输入负数");
							return;
						}
					}else{
						if(scoreInt<0 || scoreInt>100){
							 showToast("请输入0到100之间的分数");
							return;
						}
					}
					 alert.show();
					 SetScoreAsyncTask setScoreAsyncTask = new SetScoreAsyncTask();
			    	 // The raw input text is sent, not the parsed float, so "90.0" reaches the
			    	 // server as typed.
			    	 setScoreAsyncTask.execute(key,scoreTextView.getText()+"",descTextView.getText()+"",evalType,position);
				}
				
			}  
		});
		dialogNewKeyword.setNegativeButton("取消", null);	
		dialogNewKeyword.create().show();
    }
    
    /**
     * Free-text edit for the comment fields; the text is sent with an empty description.
     */
    void showStringDialog(final String key,final String evalType,final String position,String title,String contentText){
    	AlertDialog.Builder dialogNewKeyword = new AlertDialog.Builder(this);
		LayoutInflater li=LayoutInflater.from(this);
		final View keywordDialogView=li.inflate(R.layout.pmstander_ploe_setdesc, null);
		dialogNewKeyword.setTitle(title);
		dialogNewKeyword.setView(keywordDialogView);
		final EditText scoreTextView = (EditText) keywordDialogView.findViewById(R.id.editTextDialogKeyword);
		scoreTextView.setText(contentText);
		dialogNewKeyword.setPositiveButton("确定",new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				 alert.show();
				 SetScoreAsyncTask setScoreAsyncTask = new SetScoreAsyncTask();
		    	 setScoreAsyncTask.execute(key,scoreTextView.getText()+"","",evalType,position);
			}  
		});
		dialogNewKeyword.setNegativeButton("取消", null);	
		dialogNewKeyword.create().show();
    }
    
    void showToast(String message) 
    {
        Toast toast= Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, -30);
        toast.show();
    }

	/**
	 * Builds the read-only "project basic information" block: one title row plus three rows taken
	 * from the PMProject. That gives the 4 rows the fixed total-score positions count from.
	 */
	List createHeaderList(){
		String [] content = new String[]{"1.项目名称","2.项目经理","3.建筑面积"};
		String [] text = new String[]{pm.getProjectName(),pm.getProjectManager(),pm.getConstructionArea()};
		String [] field = new String[]{"projectName","projectManager","constructionArea"};
		List list = new ArrayList();
		{
			Map itemTitle = new HashMap();
			itemTitle.put("title", "项目基本信息");
			list.add(itemTitle);
		}
		for (int i = 0; i < content.length; i++) {
			Map itemContent = new HashMap();
			itemContent.put("content", content[i]);
			itemContent.put("text", text[i]);
			itemContent.put("field", field[i]);
			itemContent.put("cando", false);
			list.add(itemContent);
		}
		return list;
	}

	/**
	 * Reads exactly title.length objects from the array, and getJSONObject throws if fewer are
	 * present. evalTypeOut only decides whether blank judge rows follow the group section.
	 */
	List createList(JSONArray jsonArray,String evalTypeOut) throws JSONException{
		List list = createHeaderList();
		for (int i = 0; i < title.length; i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			int evalType = obj.getInt("evalType");
			{
				Map itemTitle = new HashMap();
				itemTitle.put("title", title[i]);
				itemTitle.put("evalType", evalType);
				list.add(itemTitle);
			}
			for (int j = 0; j < content[i].length; j++) {
				String contentText = content[i][j];
				String contentStrKey = contentStr[i][j];
				// An object with evalType 3 gets no score rows, only the marker row and the judge
				// rows added below.
				if(evalType!=3){
					String objectText = obj.getString(contentStrKey);
					String objDesc = "";
					// Only evalType 2 carries per-field notes, read from "projectSelfEvalDesc"
					// under the key plus "Desc".
					if(evalType==2){
						JSONObject desc = obj.getJSONObject("projectSelfEvalDesc");
						objDesc = desc.getString(contentStrKey+"Desc");
					}
					boolean cando = obj.getBoolean("cando");
					// Server result codes become display text: 1 empty, 2 yes, 3 no, 4 passed, 5
					// not passed; other values are shown as they are.
					if(contentStrKey.equals("result")){
						int key = Integer.parseInt(objectText);
						switch (key) {
						case 1:
							objectText = ""; break;
						case 2:
							objectText = "是"; break;
						case 3:
							objectText = "否"; break;
						case 4:
							objectText = "通过"; break;
						case 5:
							objectText = "未通过";break;
							default: break;
						}
					}else if(contentStrKey.equals("benchLead")){
						if(Boolean.parseBoolean(objectText)){
							objectText = "是";
						}else{
							objectText = "否";
						}
					}else if(contentStrKey.equals("totalCount")){
						cando =false;
					}
					Map itemContent = new HashMap();
					itemContent.put("content", contentText);
					// A score of "0" is shown as an empty cell, the same as a missing value.
					if(objectText.equals("0") || objectText.equals("")){
						objectText = "";
					}
					itemContent.put("text", objectText);
					itemContent.put("desc", objDesc);
					itemContent.put("field", contentStrKey);
					itemContent.put("evalType", evalType);
					itemContent.put("cando", cando);
					list.add(itemContent);
			
				}
			}
			// The marker row with evalType 4 follows the group section; its cando comes from the
			// object, so tapping it is allowed only when the server permits editing.
			if(evalType == 2){
					boolean cando = obj.getBoolean("cando");
					Map map = new HashMap();
					map.put("evalType",4);
					map.put("cando", cando);
					map.put("showContent", "show");
					list.add(map);
					// Blank judge rows get evalType 3 and cando true, so their edits are saved
					// under evalType 3.
					if(evalTypeOut!=null){
						String [] contentstr = new String []{"评委会总人数","赞成","反对","评委会意见","验评结果"};
						String [] contentStrStr = new String []{"totalJudges","totalAgreed","totalAgainst","remarks","videoPloeResult"};
						for (int j = 0; j < contentstr.length; j++) {
							Map itemContent = new HashMap();
							itemContent.put("content", contentstr[j]);
							itemContent.put("text", "");
							itemContent.put("field", contentStrStr[j]);
							itemContent.put("evalType", 3);
							itemContent.put("cando", true);
							list.add(itemContent);
						}
					}
			}else if(evalType == 3){
				
				// The marker row here has no "cando" key, so tapping it does nothing; the judge
				// rows take their values and cando from the object.
				Map map = new HashMap();
				map.put("evalType",4);
				map.put("showContent", "show");
				list.add(map);
				String [] contentstr = new String []{"评委会总人数","赞成","反对","评委会意见","验评结果"};
				String [] contentStrStr = new String []{"totalJudges","totalAgreed","totalAgainst","remarks","videoPloeResult"};
				boolean cando = obj.getBoolean("cando");
				for (int j = 0; j < contentstr.length; j++) {
					Map itemContent = new HashMap();
					itemContent.put("content", contentstr[j]);
					String objectText = obj.getString(contentStrStr[j]);
					itemContent.put("text", objectText);
					itemContent.put("field", contentStrStr[j]);
					itemContent.put("evalType", 3);
					itemContent.put("cando", cando);
					list.add(itemContent);
				}
			}
		}
		// The footer rows from PloeUtils come after both sections and do not shift the total-score
		// positions.
		list.addAll(PloeUtils.createFootList());
		return list;
	}
	
		/**
		 * Runs on the background thread and fills only listTmp. On a "failure" reply listTmp stays
		 * empty, so onPostExecute clears the visible list.
		 */
		public void loadData(String projectId,String evalType) throws JSONException, ParseException{
			String strReturn ="";
			com.zt.data.CommonFunction cf = new CommonFunction();
			// Clearing first keeps a reload from appending to the rows of the previous load.
			listTmp.clear();
			Map<String, String> map =new HashMap<String, String>();
			map.put("projectId",projectId);
			try {
				strReturn = cf.sendRequest(LoginData.getServerName() + "/pad.do?method=getOrgMeasureByProjectId",map,LoginData.getLoginSessionId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(!strReturn.equals("failure")){
				JSONArray jsonArray = new JSONArray(strReturn);
				listTmp.addAll(createList(jsonArray,evalType));
			}
		}
		
		/**
		 * Posts one field as key=score plus key+"Desc"=desc and returns success and the recomputed
		 * totalCount from the JSON reply; a "failure" reply gives success false.
		 */
		public Map setScore(String key,String score,String desc,String evalType,String position) throws JSONException, ParseException{
			String strReturn ="";
			com.zt.data.CommonFunction cf = new CommonFunction();
			Map<String, String> map =new HashMap<String, String>();
			map.put("projectId",pm.getId());
			map.put("evalType",evalType);
			map.put("os", "android");
			map.put(key,score);
			map.put(key+"Desc",desc);
			Map out = new HashMap();
			
			try {
				strReturn = cf.sendRequest(LoginData.getServerName() + "/pad.do?method=setOrgMeasureScore",map,LoginData.getLoginSessionId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(!strReturn.equals("failure")){
				JSONObject jsonobj = new JSONObject(strReturn);
				out.put("success", true);
				out.put("totalCount", jsonobj.getString("totalCount"));
			}else{
				out.put("success", false);
			}
			return out;
		}
		
		/**
		 * Parameters are projectId and evalTypeOut; a JSON error is only logged, and onPostExecute
		 * then shows whatever listTmp holds.
		 */
		class LoadDataAsyncTask extends AsyncTask<String, Integer, List> {
			@Override
			protected List doInBackground(String... param) {
				try {
					loadData(param[0],param[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(List result) {
				// Swaps the rows in on the UI thread and refreshes the adapter; the loading dialog
				// shown before the task is dismissed here.
				alert.dismiss();
				list.clear();
				list.addAll(listTmp);
				mAdapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}
		
		
		/**
		 * Parameters in order: field key, value, description, evalType, list position. The inputs
		 * are echoed into the result map for onPostExecute.
		 */
		class SetScoreAsyncTask extends AsyncTask<String, Integer, Map> {
			@Override
			protected Map doInBackground(String... param) {
				// If setScore throws, this empty map has no "success", which parses as false and
				// leads to the save-failed toast.
				Map map = new HashMap();
				try {
					map = setScore(param[0],param[1],param[2],param[3],param[4]);
					map.put("field",param[0]);
					map.put("scoreText",param[1]);
					map.put("scoreDesc",param[2]);
					map.put("evalType",param[3]);
					map.put("position",param[4]);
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
				// The row is updated only after the server accepts the value, so a failed save
				// leaves the list unchanged.
				if(Boolean.parseBoolean(String.valueOf(result.get("success")))){
					String evalType = result.get("evalType").toString();
					String totalCount = result.get("totalCount").toString();
					String field = result.get("field").toString();
					String scoreText = result.get("scoreText").toString();
					String scoreDesc = result.get("scoreDesc").toString();
					int position = Integer.parseInt(result.get("position").toString());
					// Evaluation type "1" refreshes row 15; any other type, including the judge
					// rows' 3, refreshes row 27.
					Map totalCountItem = (Map)list.get(evalType.equals("1")?totalcountZposition:totalcountYposition);
					totalCountItem.remove("text");
					totalCountItem.put("text", totalCount);
					Map item = (Map)list.get(position);
					// Result codes are mapped back to text: for type 1, 2 gives yes and 3 gives
					// no; for type 2, 4 gives passed and 5 gives not passed; any other value gives
					// "not evaluated", so the judge result falls here.
					if(item.get("field").equals("result")){
						item.remove("text");
						String text ="未评价";
						if(evalType.equals("1")){
							if(scoreText.equals("2"))text = "是";
							else if(scoreText.equals("3"))text = "否";
						}else if(evalType.equals("2")){
							if(scoreText.equals("4"))text = "通过";
							else if(scoreText.equals("5"))text = "未通过";
						}
						item.put("text", text);
					}else{
						item.remove("text");
						item.remove("desc");
						item.put("text", scoreText);
						item.put("desc", scoreDesc);
					}
					mAdapter.notifyDataSetChanged();
				}else{
					showToast("保存失败");
				}
				super.onPostExecute(result);
			}
		}
}
