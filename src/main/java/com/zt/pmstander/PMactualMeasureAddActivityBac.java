/*
 * Records on-site measurement readings for one construction check category. Readings are appended
 * to a local SQLite row through DBManager, and a completed set is then sent to the server. init
 * reads the intent extras and wires the buttons. Choosing a check content or a look-and-feel
 * sub-item sets the required reading count (recordTemp) and the ifLookFeel mode, and restores
 * progress from the database. saveToSqlite checks each reading and appends it. saveToServer checks
 * that the set is complete, then runs SaveListToserverAsyncTask, which posts in the background and
 * marks the local row submitted only after a non-empty, non-"failure" reply.
 */
package com.zt.pmstander;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.ActualMeasure;
import com.zt.data.CommonFunction;
import com.zt.data.DBManager;
import com.zt.data.LoginData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PMactualMeasureAddActivityBac extends BaseActivity {
	private TextView check;
	private TextView checkContent;
	private AlertDialog tipAlert;
	private TextView lookFeel;
	private TextView togetherMan;
	private EditText record;
	private EditText lookFeelrecord;
	
	private Button save;
	private TextView showrecord;
	private TextView tip;
	private Button sure;
	
	private String checkName;
	/**
	 * Indexed by checkItemPosition; each two-dimensional array below uses the same row order, so
	 * row i of every table belongs to checkArray[i].
	 */
	private String[] checkArray = {"混凝土工程","砌体工程","抹灰工程"};
	private AlertDialog.Builder builder;
	
	/**
	 * The last label in each row is the look-and-feel entry; showCheckItemDialog recognises it
	 * only by its position, so it must stay last.
	 */
	private String[][] checkContentArray = {
			{"截面尺寸","表面平整度","垂直度","顶板水平度","楼板厚度","观感"},
			{"表面平整度","垂直度","门窗洞口尺寸","门窗洞口标高","房间方正度","观感"},
			{"表面平整度","垂直度","阴阳角方正","地坪表面平整度","房间净高","房间开间和进深偏差","房间方正度","墙面空鼓","门窗洞口尺寸","阴阳角顺直","观感"}
	};
	
	private String projectId;
	private String measureRecordHeadId;
	
	/**
	 * Index into checkContentArray[checkItemPosition]; starting at 0 makes the first entry
	 * preselected in the choice dialog.
	 */
	private int checkContentWhich = 0;
//	提示行相关变量
	private int recordTemp = 0;
	/**
	 * Required reading counts stored as strings and parsed with Integer.parseInt. The last column
	 * of each row is never read, because choosing that entry switches to feelLookCountArray.
	 */
	private String[][] checkContentCountArray = {
			{"60","60","60","150","30","0"},
			{"60","60","60","60","90","0"},
			{"60","60","30","30","30","90","90","90","90","90","0"}
	};
	/**
	 * Input rule codes: 'b' limits a reading to 0 or 1; 'a' and 'd' accept any text. For ordinary
	 * check contents, saveToSqlite enforces only 'b'.
	 */
	private char[][] checkContentLimitArray = {
			{'a','a','a','a','a','d'},
			{'a','a','a','a','a','d'},
			{'a','a','a','a','a','a','a','b','a','a','d'}
	};
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	Date now = new Date();
	/**
	 * Row index into every table; values outside 0..2 throw ArrayIndexOutOfBoundsException in
	 * init.
	 */
	private int checkItemPosition = 0;
	private DBManager mgr;
	private ProgressDialog progressDialog;
	/**
	 * Written on the AsyncTask worker thread in saveListToserver and read in onPostExecute on the
	 * UI thread.
	 */
	private boolean savedToServer = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_actualmeasure_add_activity);
		setProgressBarIndeterminateVisibility(false);
		init();
	}
	
	void init(){
		mgr =  new DBManager(this);
		
		projectId = getIntent().getStringExtra("projectId");
		measureRecordHeadId = getIntent().getStringExtra("measureRecordHeadId");
		// A missing or non-numeric extra makes parseInt throw NumberFormatException, so the caller
		// must always pass this extra as a numeric string.
		checkItemPosition = Integer.parseInt(getIntent().getStringExtra("checkItemPosition"));
		Log.i("checkItemPosition", checkItemPosition+"");
		checkName = getIntent().getStringExtra("checkName");
		setTitle(checkName);
		
		check = (TextView)findViewById(R.id.check);
		
		checkContent = (TextView)findViewById(R.id.checkContent);
		record = (EditText)findViewById(R.id.record);
		lookFeelrecord = (EditText)findViewById(R.id.lookFeelrecord);
		
		// Cast to EditText but held in a TextView field; only its text is read, in
		// saveListToserver.
		togetherMan = (EditText)findViewById(R.id.togetherMan);
		tip = (TextView)findViewById(R.id.tip);
		sure = (Button)findViewById(R.id.sure);
		save = (Button)findViewById(R.id.save);
		
		showrecord = (TextView)findViewById(R.id.showrecord);
		lookFeel = (TextView)findViewById(R.id.lookFeel);		
		
		// One listener serves all four clickable views and dispatches by view id.
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
					case R.id.checkContent:
						AlertDialog checkItemDialog = showCheckItemDialog();
						checkItemDialog.show();
						break;
					case R.id.lookFeel:
						//观感子项
						AlertDialog dialogf = showFeelLookDialog();
						dialogf.show();
						break;
					case R.id.sure:
						saveToSqlite();
						break;
					case R.id.save:
						saveToServer();
						break;
				}
			}
		};
		check.setText(checkArray[checkItemPosition]);
		checkContent.setOnClickListener(listener);
		sure.setOnClickListener(listener);
		lookFeel.setOnClickListener(listener);
		save.setOnClickListener(listener);
	}
	
	void showTipDialog(String tip){
		tipAlert = new AlertDialog.Builder(PMactualMeasureAddActivityBac.this)
		.setTitle("提示")
		.setMessage(tip)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.create();
		tipAlert.show();
	}
	/**
	 * Uploads only a complete set. The local row's checkCount must reach recordTemp before the
	 * confirmation dialog appears.
	 */
	void saveToServer(){
		String checkContentText ;
		String tipText ;
		if (ifLookFeel){
			checkContentText = "" + lookFeel.getText();
			tipText = "请输入观感内容";
		}else{
			checkContentText = "" + checkContent.getText();
			tipText = "请输入检查内容";
		}
		// The "" + concatenation above turns a null text into "null" rather than null, so in
		// practice only an empty label stops the upload here.
		if (checkContentText.equals("") || checkContentText==null){
			showTipDialog(tipText);
			return;
		}
		List<ActualMeasure> listToserver = mgr.query(measureRecordHeadId, checkContentText);
		if (listToserver.size()>0){
		}else{
			// With no local row nothing has been entered, so the whole required count is reported
			// as missing.
			showTipDialog("还有" + recordTemp + "个数未添加，请添加完整再保存到服务器");
			return;
		}
		
		final List<ActualMeasure> list = listToserver;
		ActualMeasure am = list.get(0);
		int recordCount = am.checkCount;
		// For example, recordTemp 60 and checkCount 45 give 15 missing, and the upload is refused.
		int remainCount = recordTemp - recordCount;
		if (remainCount > 0){
			showTipDialog("还有" + remainCount + "个数未添加，请添加完整再保存到服务器");
			return;
		}
		// Copied to a final local so the anonymous dialog listener can pass the row to the task.
		final ActualMeasure am2 = am;
		AlertDialog.Builder builder = new AlertDialog.Builder(PMactualMeasureAddActivityBac.this)
		.setTitle("提示")
		.setMessage("确定保存吗？")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				
				// Not cancelable; onPostExecute dismisses it whether or not the upload succeeded.
				progressDialog = ProgressDialog.show(PMactualMeasureAddActivityBac.this, "保存中...", "请稍候...", true, false);
				
		        SaveListToserverAsyncTask saveListToserverAsyncTask = new SaveListToserverAsyncTask();
		        saveListToserverAsyncTask.submitRow = am2;
		        saveListToserverAsyncTask.execute(
		        	);
					
				// The local row is marked as submitted in onPostExecute, once the upload succeeds.
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
//	添加到数据库
	void saveToSqlite(){
				String checkText = "" + check.getText();
				String checkContentText ;
				String record2 ;
				String dialogTipText ;
				String tipText = "";
				if (ifLookFeel){
					checkContentText = "" + lookFeel.getText();
					record2 = "" + lookFeelrecord.getText();
					dialogTipText = "请输入观感内容";
				}else{
					checkContentText = "" + checkContent.getText();
					record2 = "" + record.getText();
					dialogTipText = "请输入检查内容";
				}
				if (checkContentText.equals("") || checkContentText==null){
					showTipDialog(dialogTipText);
					return;
				}else{
					if (record2.equals("") || record2==null){
						showTipDialog("输入不能为空");
						return;
					}
					
				}
				if(ifLookFeel){
					// Look-and-feel rules come from feelLookLimitArray at the current sub-item;
					// 'c' accepts exactly "a", "b" or "c", and 'b' exactly "0" or "1".
					char a = feelLookLimitArray[checkItemPosition][checkFeelLooktWhich];
					String b = "" +  lookFeelrecord.getText();
					switch (a) {
					case 'a':
						break;
					case 'b':
						tipText = "(只能输入0和1,0代表×,1代表√)";
						if (b.equals("1")||b.equals("0")){
						}else{
							showTipDialog("只能输入0和1,0代表×,1代表√");
							return;
						}
						break;
					case 'c':
						tipText = "(只能输入abc)";
						if (
								b.equals("a")||
								b.equals("b")||
								b.equals("c")
								){
						}else{
							showTipDialog("只能输入abc");
							return;
						}
						break;
					case 'd':
						break;
					default:
						break;
					}
				}else{
					if (!ifLookFeel){
						// Only rule 'b' is enforced for ordinary contents; 'a' and 'd' fall
						// through and accept any text.
						char a = checkContentLimitArray[checkItemPosition][checkContentWhich];
						String b = "" +  record.getText();
						switch (a) {
						case 'a':
							break;
						case 'b':
							tipText = "(只能输入0和1,0代表×,1代表√)";
							if (b.equals("1")||b.equals("0")){
								
							}else{
								showTipDialog("只能输入0和1,0代表×,1代表√");
								return;
							};break;
					
						}
					}
				}
				
		ActualMeasure actualMeasure;
		int recordCount = 0;
		String submit = "";
		// At most one row per head id and content label is used; only the first match is read or
		// updated.
		List<ActualMeasure> list = mgr.query(measureRecordHeadId, checkContentText);
		if (list.size() == 0){
			// A new row starts with a count of 1 and submit "N", so it counts as not yet uploaded.
			actualMeasure= new ActualMeasure(measureRecordHeadId,checkText, checkContentText, 1, record2,"N");
			mgr.add(actualMeasure);
			recordCount++;
			 showrecord.setText(record2);
		}else{
			 actualMeasure = list.get(0);
			 recordCount = actualMeasure.checkCount;
			 submit = actualMeasure.submit;
			// Once the required count is reached, extra readings are discarded without a write,
			// but the input fields below are still cleared.
			if (recordCount == recordTemp){
				showTipDialog("已输入完所有数");
			}else{
				recordCount++;
				ActualMeasure actualMeasure2 = new ActualMeasure();
				actualMeasure2._id = actualMeasure._id;
				actualMeasure2.checkCount = recordCount;
				// Readings are joined with "  ,  "; for example "1.2" then "3" gives "1.2  ,  3",
				// which saveListToserver compacts to "1.2,3".
				actualMeasure2.checkRecord = actualMeasure.checkRecord + "  ,  " + record2;
				mgr.update(actualMeasure2,recordCount);
				 showrecord.setText(actualMeasure2.checkRecord);
			}
		}
		record.setText("");
		lookFeelrecord.setText("");
		
//		显示提示行
		int remainCount = recordTemp - recordCount;
		if (remainCount == 0){
			if (submit.equals("Y")) {
				tip.setText("已输入必须的"+recordTemp+"个数，并且已经保存到服务器。" +tipText);
			}else {
				tip.setText("已输入必须的"+recordTemp+"个数，请先把这些数保存到服务器，或者重新选择检查内容继续输入。" +tipText);
			}
		} else {
			tip.setText("必须 输入"+recordTemp+"个数，当前已输入"+recordCount+"个数，还差" + remainCount +"个数。" + tipText);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the database opened in init; mgr is not used after this.
		mgr.closeDB();
	}
	/**
	 * Index into feelLookArray[checkItemPosition]; it persists between dialogs and also picks
	 * recordTemp when look-and-feel mode is entered.
	 */
	private int checkFeelLooktWhich = 0;
	private String[][] feelLookArray = {
			{"墙柱","梁板","楼面","外墙","其他构件"},
			{"砌筑墙","组砌方式","二次构件","墙体防开裂节点"},
			{"抹灰质量","细部处理"}
	};
	/**
	 * For example, row 1 sub-item 3 requires 20 readings, each limited by rule 'b' to 0 or 1.
	 */
	private String[][] feelLookCountArray = {
			{"10","10","10","1","1"},
			{"10","10","10","20"},
			{"10","1"}
	};
//	观感输入限制
	private char[][] feelLookLimitArray = {
			{'c','c','c','c','c'},
			{'c','c','c','b'},
			{'c','c'}
	};
	/**
	 * Set by showCheckItemDialog; it decides which label, input field and rule table saveToSqlite,
	 * saveToServer and saveListToserver use.
	 */
	boolean ifLookFeel = false;
	/**
	 * Builds the check-content picker. The selection switches between ordinary and look-and-feel
	 * mode, sets recordTemp, and rebuilds the tip and record display from the stored row.
	 */
	private AlertDialog showCheckItemDialog() {
			builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择");
			builder.setSingleChoiceItems(checkContentArray[checkItemPosition], checkContentWhich, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String content = checkContentArray[checkItemPosition][which];
					checkContent.setText(content);
					checkContentWhich = which;
										
					// Choosing the last entry enters look-and-feel mode, with recordTemp taken
					// from the current sub-item index, which is 0 until a sub-item has been
					// picked.
					if (which == (checkContentArray[checkItemPosition].length-1)){
						lookFeel.setVisibility(View.VISIBLE);
						lookFeelrecord.setVisibility(View.VISIBLE);
						togetherMan.setVisibility(View.VISIBLE);
						record.setVisibility(View.GONE);
						tip.setText("");
						recordTemp = Integer.parseInt(feelLookCountArray[checkItemPosition][checkFeelLooktWhich]);
						ifLookFeel = true;
						showrecord.setText("");
					}else {
						//		输入限制说明
								String tipText = "";
								// Builds only the input-rule hint appended to the tip line;
								// nothing is validated here.
								char a = checkContentLimitArray[checkItemPosition][checkContentWhich];
								switch (a) {
								case 'a':
									break;
								case 'b':
									tipText = "(只能输入0和1,0代表×,1代表√)";
									break;
								case 'd':
									break;
								default:
									break;
								}
						ifLookFeel = false;
						lookFeel.setVisibility(View.GONE);
						lookFeelrecord.setVisibility(View.GONE);
						togetherMan.setVisibility(View.GONE);
						record.setVisibility(View.VISIBLE);
						// For example, position 2 and choice 3 give "30", so 30 readings are
						// required.
						recordTemp = Integer.parseInt(checkContentCountArray[checkItemPosition][checkContentWhich]);
						 String checkContentText = "" + checkContent.getText();
							// Looks up by the label just set, so progress saved earlier for this
							// content reappears after reselection.
							List<ActualMeasure> list = mgr.query(measureRecordHeadId, checkContentText);
							
							if (list.size() == 0){
								tip.setText("必须输入"+recordTemp+"个数，当前已输入0个数，还差" + recordTemp +"个数。"+tipText);
								showrecord.setText("");
							}else{
								ActualMeasure actualMeasure = list.get(0);
								int recordCount = actualMeasure.checkCount;
								int remainCount = recordTemp - recordCount;
								String submit = actualMeasure.submit;
								if (remainCount == 0){
									if (submit.equals("Y")) {
										tip.setText("已输入必须的"+recordTemp+"个数，并且已经保存到服务器。" +tipText);
									}else {
										tip.setText("已输入必须的"+recordTemp+"个数，请先把这些数保存到服务器，或者重新选择检查内容继续输入。" +tipText);
									}
								} else {
									tip.setText("必须输入"+recordTemp+"个数，当前已输入"+recordCount+"个数，还差" + remainCount +"个数。" + tipText);
								}
								showrecord.setText(actualMeasure.checkRecord);
							}
						
					}
					dialog.dismiss();
				}
			});
			return builder.create();
	}
	
	/**
	 * Look-and-feel counterpart of showCheckItemDialog: sets the sub-item, its required count and
	 * rule hint, then restores stored progress keyed by the sub-item label.
	 */
	private AlertDialog showFeelLookDialog() {
		builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择");
		builder.setSingleChoiceItems(feelLookArray[checkItemPosition], checkFeelLooktWhich, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String content = feelLookArray[checkItemPosition][which];
				lookFeel.setText(content);
				checkFeelLooktWhich = which;
				recordTemp = Integer.parseInt(feelLookCountArray[checkItemPosition][checkFeelLooktWhich]);
				String lookFeelStr = "" + lookFeel.getText();
				String tipText = "";
				char a = feelLookLimitArray[checkItemPosition][checkFeelLooktWhich];
				String s = "" +lookFeelrecord.getText();
				switch (a) {
				case 'a':
					break;
				case 'b':
					tipText = "(只能输入0和1,0代表×,1代表√)";
					break;
				case 'c':
					tipText = "(只能输入abc)";
					break;
				case 'd':
					break;
				default:
					break;
				}
				
				List<ActualMeasure> list = mgr.query(measureRecordHeadId, lookFeelStr);
				
				if (list.size() == 0){
					tip.setText("必须输入"+recordTemp+"个数，当前已输入0个数，还差" + recordTemp +"个数。"+tipText);
					showrecord.setText("");
				}else{
					ActualMeasure actualMeasure = list.get(0);
					int recordCount = actualMeasure.checkCount;
					int remainCount = recordTemp - recordCount;
					String submit = actualMeasure.submit;
					if (remainCount == 0){
						if (submit.equals("Y")) {
							tip.setText("已输入必须的"+recordTemp+"个数，并且已经保存到服务器。" +tipText);
						}else {
							tip.setText("已输入必须的"+recordTemp+"个数，请先把这些数保存到服务器，或者重新选择检查内容继续输入。" +tipText);
						}
					} else {
						tip.setText("必须输入"+recordTemp+"个数，当前已输入"+recordCount+"个数，还差" + remainCount +"个数。" + tipText);
					}
					showrecord.setText(actualMeasure.checkRecord);
				}
				
				
				dialog.dismiss();
				
			}
		});
		return builder.create();
	}
	
	/**
	 * Runs on the worker thread. It posts the displayed readings plus the current selection as
	 * form fields, and sets savedToServer from the reply.
	 */
	public void saveListToserver() throws JSONException, ParseException
	{
		String strReturn = "";
		CommonFunction cf = new CommonFunction();
		Map<String, Object> map = new HashMap<String, Object>();
		// Spaces are removed so the joined readings become a plain comma list, and a trailing
		// comma is dropped.
		String srcRecords = showrecord.getText().toString().replace(" ","");
		if (srcRecords.endsWith(",")){
			srcRecords = srcRecords.substring(0, srcRecords.length()-1);
		}
		
		String lookFeelToServer;
		String checkContentStr;
		if (ifLookFeel){
			lookFeelToServer  = "Y";
			checkContentStr = "" + lookFeel.getText();
		}else{
			lookFeelToServer = "N";
			checkContentStr = "" + checkContent.getText();
		}
		map.put("recordArray", srcRecords);
		map.put("checkItem",""+ check.getText());
		map.put("checkContent",checkContentStr);
		map.put("recordTemp",recordTemp);
		map.put("parentId",measureRecordHeadId);
		map.put("lookFeel",lookFeelToServer);
		map.put("togetherMan","" + togetherMan.getText());
		map.put("os","android");
		try {
			
			strReturn = cf.post(LoginData.getServerName() 	
					+ "/pad.do?method=setPMactualMeasure", map,
					LoginData.getLoginSessionId());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A reply of "failure", or an empty reply (including the "" left when post throws), counts
		// as not saved.
		if (strReturn.equals("failure")) {
			savedToServer = false;
		}else{
			savedToServer = !strReturn.equals("");
		}
}
	
	 /**
	  * Moves the network post off the UI thread; submitRow must be set before execute so
	  * onPostExecute can mark it.
	  */
	 class SaveListToserverAsyncTask extends AsyncTask<String, Integer, String>
	 {
	     ActualMeasure submitRow;
	 
	     @Override
	     protected String doInBackground(String... arg0) {
	    	 // Reset first so a result from an earlier run cannot leak into this one.
	    	 savedToServer = false;
	    	 
	    	 try {
	    		 saveListToserver();
	         } catch (JSONException e) {
	        	 e.printStackTrace();
	         } catch (ParseException e) {
	        	 e.printStackTrace();
	         }
	         return null;
	     }
	     
	     @Override
	     protected void onPostExecute(String result) {
	    	 if (savedToServer) {
	    		 // Marks the local row as submitted and stores the record text shown on screen, so
	    		 // later lookups report the set as uploaded.
	    		 mgr.updateSubmit(submitRow._id, "Y",showrecord.getText()+"");
	    		 PMactualMeasureAddActivityBac.this.tip.setText("已输入必须的"+recordTemp+"个数，并且已经保存到服务器。");
	    		 showTipDialog("成功保存到服务器");
	    	 } else {
	    		 showTipDialog("保存到服务器失败");
	    	 }
	    	 // Dismissed on both paths, which closes the progress dialog shown by saveToServer.
	    	 progressDialog.dismiss();
	         super.onPostExecute(result);
	     }

	 }


}
