/*
 * Collects on-site measurement readings for one inspection category, stores them per item in the
 * local database, and uploads a finished item to the server. init reads the category index and
 * record-head id from the Intent. The user then picks a check item from a dialog, and the final
 * item of each category switches the screen into look-and-feel mode with its own sub-item dialog.
 * Each pick sets recordTemp, the target reading count, and ifLookFeel, which saveToSqlite and
 * saveToServer read to choose the key, the validation rule and the minimum count. Uploading first
 * checks the stored count, then posts in an AsyncTask and marks the row as submitted only on
 * success.
 */
package com.zt.pmstander;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class PMactualMeasureAddActivity extends BaseActivity {
	private String checkName;
	/**
	 * Category names indexed by checkItemPosition; every array below has one row per category in
	 * this same order.
	 */
	private String[] checkArray = {"混凝土工程","砌体工程","抹灰工程"};
	/**
	 * Check items per category; the last entry of each row is the look-and-feel item, which
	 * showCheckItemDialog treats as a mode switch rather than a measured item.
	 */
	private String[][] checkContentArray = {
			{"大截面尺寸","小截面尺寸","表面平整度","垂直度","顶板水平度","楼板厚度","观感"},
			{"表面平整度","垂直度","门窗洞口尺寸","门窗洞口标高","墙体防开裂节点","房间方正度","观感"},
			{"表面平整度","垂直度","阴阳角方正","地坪表面平整度","房间净高","房间开间和进深偏差",
				"房间方正度","墙面空鼓","门窗洞口尺寸","阴阳角顺直","预埋线盒标高控制","观感"
				}
		};
	/**
	 * Target reading count for each check item, parallel to checkContentArray and parsed into
	 * recordTemp on selection; e.g. row 0, index 4 gives 150, so at least 75 and at most 150
	 * readings. The look-and-feel column holds 0 and is never parsed, because choosing it switches
	 * modes instead.
	 */
	private String[][] checkContentCountArray = {
			{"30","30","60","60","150","30","0"},
			{"60","60","60","60","20","90","0"},
			{"60","60","30","30","30","90","90","90","90","90","30","0"}
		};
	/**
	 * Input rule per check item, parallel to checkContentArray: in saveToSqlite 'b' accepts only
	 * "0" or "1", 'e' only a single letter a to e, and any other code lets any non-empty text
	 * through.
	 */
	private char[][] checkContentLimitArray = {
			{'a','a','a','a','a','a','d'},
			{'a','a','a','a','b','a','d'},
			{'a','a','a','a','a','a','a','b','a','a','a','d'}
		};
	/**
	 * Look-and-feel sub-items per category, offered by showFeelLookDialog once look-and-feel mode
	 * is on.
	 */
	private String[][] feelLookArray = {
			{"墙柱","梁板","楼面","外墙","其他构件"},
			{"砌筑墙", "组砌方式", "二次构件", "安装工程开槽"},
			{"抹灰质量","细部处理"}
			
		};
	/**
	 * Required reading count per look-and-feel sub-item; here the full count is needed before
	 * upload, e.g. 10 readings for the first sub-item of category 0.
	 */
	private String[][] feelLookCountArray = {
			{"10","10","10","1","1"},
			{"10","10","10","1"},
			{"10","1"}
		};
	/**
	 * Input rule per look-and-feel sub-item, checked in saveToSqlite: 'c' accepts a single letter
	 * a to d and 'e' a to e.
	 */
	private char[][] feelLookLimitArray = {
			{'c','c','c','e','e'},
			{'c','c','c','e'},
			{'c','e'}
		};
	/**
	 * Index of the chosen check item within the current category row; it also preselects that
	 * entry when the dialog reopens.
	 */
	private int checkContentWhich = 0; 
	/**
	 * Target count for the current item, set by either selection dialog; check items need at least
	 * recordTemp/2 readings, look-and-feel items need all recordTemp, and the value is also sent
	 * to the server.
	 */
	private int recordTemp = 0;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	Date now = new Date();
	/**控件*/
	private TextView tip, lookFeel, togetherMan;
	private Button save;
	private TextView showrecord ;
	private TextView check;
	private TextView checkContent;
	private EditText record, lookFeelrecord;
	private Button sure;

	/**
	 * True while the look-and-feel item is selected; decides which label holds the database key
	 * and which input box supplies readings.
	 */
	boolean ifLookFeel = false;
	private AlertDialog tipAlert;
	/**
	 * Category index from the Intent; it must be 0 to 2 because it indexes every per-category
	 * array.
	 */
	private int checkItemPosition = 0;
	private AlertDialog.Builder builder;
	/**
	 * 从Intent中取得的
	 */
	private String projectId;
	private String measureRecordHeadId;

	private DBManager mgr ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_actualmeasure_add_activity);
		setProgressBarIndeterminateVisibility(false);
		init();
		
	}
	
	void init(){
		mgr = new DBManager(this);
		
		// measureRecordHeadId is the parent key for every local query and for the upload.
		projectId = getIntent().getStringExtra("projectId");
		measureRecordHeadId = getIntent().getStringExtra("measureRecordHeadId");
		// A missing or non-numeric extra makes parseInt throw NumberFormatException, so init
		// fails.
		checkItemPosition = Integer.parseInt(getIntent().getStringExtra("checkItemPosition"));;
		checkName = getIntent().getStringExtra("checkName");;
		
		
		setTitle(checkName);
		
		check = (TextView)findViewById(R.id.check);
		checkContent = (TextView)findViewById(R.id.checkContent);
		record = (EditText)findViewById(R.id.record);
		lookFeelrecord = (EditText)findViewById(R.id.lookFeelrecord);
		togetherMan = (EditText)findViewById(R.id.togetherMan);
		tip  = (TextView)findViewById(R.id.tip);
		sure = (Button)findViewById(R.id.sure);
		save = (Button)findViewById(R.id.save);
		showrecord  = (TextView)findViewById(R.id.showrecord);
		lookFeel = (TextView)findViewById(R.id.lookFeel);
		
		// One listener serves all four clickable views and dispatches by view id.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
					case R.id.save:
						saveToServer();	
						break;
					case R.id.checkContent:
						AlertDialog dialog = showCheckItemDialog();
						dialog.show();
						break;	
					case R.id.lookFeel:
						AlertDialog dialogf = showFeelLookDialog();
						dialogf.show();
						break;	
					case R.id.sure:
						saveToSqlite();	
						break;
					default:
						break;
				}
			}
		};		
		// Only the category label is filled here; the check item stays empty until chosen, so both
		// save paths show a prompt until then.
		check.setText(checkArray[checkItemPosition]);
		checkContent.setOnClickListener(listener);
		sure.setOnClickListener(listener);
		lookFeel.setOnClickListener(listener);
		save.setOnClickListener(listener);
	}
	
	/**
	 * 显示提示对话框
	 * @param tip
	 */
	void showTipDialog(String tip){
		// Each call builds and shows a fresh dialog that has no buttons.
		tipAlert = new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage(tip)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.create();
		tipAlert.show();		
	}
	/**
	 * 保存数据到服务器，在后台任务中提交。
	 */
	void saveToServer(){
		String  checkContentText, tipText;
		// The local row key is the selected look-and-feel sub-item in that mode, otherwise the
		// selected check item; saveToSqlite writes under the same key.
		if(ifLookFeel){
			checkContentText = ""+lookFeel.getText();
			tipText = "请输入观感内容";
		}else{
			checkContentText = ""+checkContent.getText();			
			tipText = "请输入检查内容";
		}
		// An empty key means nothing has been selected yet, so only a prompt is shown.
		if ( !( checkContentText.equals("")  || checkContentText == null)){
			// Only the first matching row is used; if none exists there are no readings to upload.
			List<ActualMeasure> listToserver = mgr.query(measureRecordHeadId,checkContentText);

			if(listToserver.size() > 0){
				ActualMeasure am = listToserver.get(0);
				int recordCount  = am.checkCount;
				int remainCount ;
				// Look-and-feel needs every reading, a check item only half the target rounded
				// down: with recordTemp 30 and 12 stored, remain is 15 - 12 = 3 and the upload is
				// refused.
				if(ifLookFeel){
					remainCount = recordTemp - recordCount;
				}else{
					remainCount = recordTemp/2 - recordCount;
				}
				if(remainCount > 0){
					showTipDialog("至少还必须输入" + remainCount + "个数，请添加完整再保存到服务器");
				}else{

					// Enough readings exist, so the upload waits for confirmation.
					new AlertDialog.Builder(PMactualMeasureAddActivity.this)
					.setTitle("提示")
					.setMessage("确定保存吗？")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
					    	// The progress dialog cannot be cancelled and is dismissed by
					    	// onPostExecute whichever way the upload ends.
					    	progressDialog = ProgressDialog.show(PMactualMeasureAddActivity.this, "保存中...", "请稍候...", true, false);							
							SaveListToserverAsyncTask saveListToserverAsyncTask = new SaveListToserverAsyncTask();
							// The row is handed to the task so onPostExecute can mark it by its
							// _id.
							saveListToserverAsyncTask.submitRow = am;
							saveListToserverAsyncTask.execute();
					
							// The local row is marked "Y" in onPostExecute, once the upload succeeds.

						}}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
			}else{
				showTipDialog("数据不能为空");
			}
			
		}else{
			showTipDialog(tipText) ;
		}	
	}
	/**
	 * 保存数据到sqlite数据库
	 */
	void saveToSqlite(){
		// Category label, stored with each new row.
		String checkText = ""+check.getText(); 
		String checkContentText = "", recordStr = "", dialogTipText = "",tipText = "";
		// In look-and-feel mode readings come from lookFeelrecord and are keyed by the sub-item;
		// otherwise they come from record, keyed by the check item.
		if(ifLookFeel){
			checkContentText = ""+lookFeel.getText();
			recordStr  = ""+lookFeelrecord.getText();
			dialogTipText = "请输入观感内容";
		}else{
			checkContentText = ""+checkContent.getText();
			recordStr  = ""+record.getText();
			dialogTipText = "请输入检查内容";
		}
		if ( !( checkContentText.equals("")  || checkContentText == null)){														   
		   if( !( recordStr.equals("")  || recordStr == null)){
			 //判断record的合法性
			   if(ifLookFeel){
				   // Validate against the chosen sub-item's rule; tipText keeps the rule hint so
				   // the status line below can repeat it.
				   char limit = feelLookLimitArray[checkItemPosition][checkFeelLooktWhich];
				   String recordValue = ""+lookFeelrecord.getText();
				   switch (limit) {
				   	case 'b':
						tipText = "(只能输入0和1,0代表×,1代表√)";					
				   		if(!recordValue.equals("1") && !recordValue.equals("0")){
				   			showTipDialog("只能输入0和1,0代表×,1代表√");
				   			return;
				   		}
						break;	
				   	case 'c':     
				   		tipText = "(只能输入abcd)";     
				   		if(!recordValue.equals("a") && !recordValue.equals("b") && !recordValue.equals("c") && !recordValue.equals("d")){
				   			showTipDialog("只能输入abcd");
				   			return;
				   		}
						break;
				   	case 'e':
				   		tipText = "(只能输入abcde)";
				   		if(!recordValue.equals("a") && !recordValue.equals("b") && !recordValue.equals("c") && !recordValue.equals("d") && !recordValue.equals("e")){
				   			showTipDialog("只能输入abcde");
				   			return;
				   		}
						break;
					default:
						break;
				   }
			   }else if( !ifLookFeel){
				   // Check items are validated against checkContentLimitArray; only 'b' and 'e'
				   // restrict the value here.
				   char limit = checkContentLimitArray[checkItemPosition][checkContentWhich];
				   String recordValue = ""+record.getText();
				   switch (limit) {
				   	case 'b':
						tipText = "(只能输入0和1,0代表×,1代表√)";					
				   		if(!recordValue.equals("1") && !recordValue.equals("0")){
				   			showTipDialog("只能输入0和1,0代表×,1代表√");
				   			return;
				   		}
						break;	 				   	
				   	case 'e':
				   		tipText = "(只能输入abcde)";
				   		if(!recordValue.equals("a") && !recordValue.equals("b") && !recordValue.equals("c") && !recordValue.equals("d") && !recordValue.equals("e")){
				   			showTipDialog("只能输入abcde");
				   			return;
				   		}
						break;
					default:
						break;
				   }				   
			   }
			   int recordCount = 0;
			   String submit = "";
			   // Each pair of head id and item name maps to one row whose checkCount counts
			   // readings and whose checkRecord holds them joined by "  ,  ".
			   List<ActualMeasure> list = mgr.query(measureRecordHeadId,checkContentText);
			   /**没有记录添加一条新记录*/
			   if(list.size() == 0){
				   // A first reading creates the row with count 1 and submit flag "N".
				   ActualMeasure actualMeasure = new ActualMeasure(measureRecordHeadId, checkText, checkContentText, 1, recordStr, "N");
				   mgr.add(actualMeasure);	
				   recordCount++;
				   showrecord.setText(recordStr);
			   }else{/**如果已经存在这个检查记录,更新数量+1,更新checkRecord* */
				   ActualMeasure actualMeasure = list.get(0);
				   recordCount = actualMeasure.checkCount;
				   submit = actualMeasure.submit;
				   // Once the count reaches recordTemp the reading is rejected and nothing is
				   // written, which caps stored readings at the target.
				   if(recordCount == recordTemp){
					   showTipDialog("已输入完所有数");					   
				   }else{
					   recordCount++;
					   // The update object carries only _id, the new count and the extended text;
					   // e.g. "12  ,  15" plus 18 becomes "12  ,  15  ,  18" with count 3.
					   ActualMeasure actualMeasureUpdate = new ActualMeasure();
					   actualMeasureUpdate._id = actualMeasure._id;
					   actualMeasureUpdate.checkCount = recordCount;
					   actualMeasureUpdate.checkRecord = actualMeasure.checkRecord+"  ,  "+recordStr;
					   mgr.update(actualMeasureUpdate,recordCount);
					   showrecord.setText(actualMeasureUpdate.checkRecord);
				   }

			   }		     
			   // Inputs are cleared even when the reading was rejected because the target was
			   // already met.
			   record.setText("");
			   lookFeelrecord.setText("");
			   int remain;
			   if(ifLookFeel){
				  remain = recordTemp - recordCount;
			   }else{
				  remain = recordTemp/2 - recordCount;
			   }
			   // The status line is rebuilt from the current count; the uploaded wording appears
			   // only for a row flagged "Y" whose count is above the target.
			   if(recordCount <= recordTemp){
					if(ifLookFeel){
						tip.setText("必须输入"+recordTemp+"个数，当前已输入"+recordCount+"个数。"+tipText);
					}else{
						tip.setText("至少必须输入"+recordTemp/2+"个数，最多可输入"+recordTemp+"个数，当前已输入"+recordCount+"个数。"+tipText);
					}
			   }else {
					   if( submit.equals("Y") ){            //已保存到服务器
						   tip.setText("已输入"+recordCount+"个数，并且已经保存到服务器。"+tipText);
					   } 
			   }
		   }else{
			   showTipDialog("输入不能为空");
		   }		   
		}else{
			showTipDialog(dialogTipText);
		}	
	}

	@Override
	protected void onDestroy() {
		// The database helper opened in init is closed with the activity.
		super.onDestroy();
		mgr.closeDB();
	}
		
	/**选择检查内容的dialog*/
	private AlertDialog showCheckItemDialog(){
		// builder is shared with showFeelLookDialog and rebuilt on each call.
		builder = new AlertDialog.Builder(this);  
		builder.setTitle("请选择");  
		builder.setSingleChoiceItems(checkContentArray[checkItemPosition], checkContentWhich, new DialogInterface.OnClickListener() {  
		    @Override  
		    public void onClick(DialogInterface dialog, int which) {
		    	String content = checkContentArray[checkItemPosition][which];
		    	checkContent.setText(content);
		    	checkContentWhich = which;
		    	// Choosing the last item switches to look-and-feel mode: its label, input and
		    	// together-man field appear, the reading box hides, and the sub-item label is
		    	// cleared so a sub-item must be picked before saving.
		    	if(which == checkContentArray[checkItemPosition].length - 1){
		    		lookFeel.setVisibility(View.VISIBLE);
		    		lookFeelrecord.setVisibility(View.VISIBLE);
		    		togetherMan.setVisibility(View.VISIBLE);
		    		record.setVisibility(View.GONE);
		    		tip.setText("");
		    		lookFeel.setText("");
		    		ifLookFeel = true;
		    		showrecord.setText("");
		    	}else{
		    		String tipText = "";
		    		// Only rule 'b' adds a hint to the status line here.
		    		char limit = checkContentLimitArray[checkItemPosition][checkContentWhich];
		    		switch (limit) {
					   	case 'b':
							tipText = "(只能输入0和1,0代表×,1代表√)";
							break;
					}
		    		ifLookFeel = false;
		    		lookFeel.setVisibility(View.GONE);
		    		lookFeelrecord.setVisibility(View.GONE);
		    		togetherMan.setVisibility(View.GONE);
		    		record.setVisibility(View.VISIBLE);

		    		// Target count for the chosen item, e.g. category 1, index 5 gives 90, so 45
		    		// to 90 readings.
		    		recordTemp = Integer.parseInt(checkContentCountArray[checkItemPosition][checkContentWhich]);
		    		String checkContentText = ""+checkContent.getText();		  
		    		// Stored readings for this item are reloaded so the status line and record
		    		// view resume where the user stopped.
		    		List<ActualMeasure> list = mgr.query(measureRecordHeadId,checkContentText);
		    		if(list.size() == 0){
		    			tip.setText("至少必须输入"+recordTemp/2+"个数，最多可输入"+recordTemp+"个数，当前已输入0个数。"+tipText);  
		    			showrecord.setText("");
		    		}else{
		    			ActualMeasure actualMeasureQuery = list.get(0);
		    			int recordCount = actualMeasureQuery.checkCount;
		    			String submit = actualMeasureQuery.submit;
		    			int remain;
		    			if(ifLookFeel){
							remain = recordTemp - recordCount;
		    			}else{
		    				remain = recordTemp/2 - recordCount;
		    			}
		    			if(recordCount <= recordTemp){
							if(ifLookFeel){
								tip.setText("必须输入"+recordTemp+"个数，当前已输入"+recordCount+"个数。"+tipText);
							}else{
								tip.setText("至少必须输入"+recordTemp/2+"个数，最多可输入"+recordTemp+"个数，当前已输入"+recordCount+"个数。"+tipText);
							}
		    			}else{
							if( submit.equals("Y") ){            //已保存到服务器
								tip.setText("已输入"+recordCount+"个数，并且已经保存到服务器。"+tipText);
							} 
		    			}
			    		showrecord.setText(actualMeasureQuery.checkRecord);
		    		} 	 		    		
		    	}
		        dialog.dismiss();  
		    }  
		});  
		return builder.create();   
	}
	/**
	 * Index of the chosen look-and-feel sub-item, used for its count and input rule.
	 */
	private int checkFeelLooktWhich = 0; 

	/**选择观感内容的dialog*/
	private AlertDialog showFeelLookDialog(){
		builder = new AlertDialog.Builder(this);  
		builder.setTitle("请选择");  
		builder.setSingleChoiceItems(feelLookArray[checkItemPosition], checkFeelLooktWhich, new DialogInterface.OnClickListener() {  
		    @Override  
		    public void onClick(DialogInterface dialog, int which) {
		    	String content = feelLookArray[checkItemPosition][which];
		    	lookFeel.setText(content);
		    	checkFeelLooktWhich = which;

		    	// Look-and-feel targets come from feelLookCountArray, and every reading is
		    	// required.
		    	recordTemp = Integer.parseInt(feelLookCountArray[checkItemPosition][checkFeelLooktWhich]);
		    	String lookFeelStr = ""+lookFeel.getText();
		    	String tipText = "";
	    		char limit = feelLookLimitArray[checkItemPosition][checkFeelLooktWhich];
	    		String recordText = ""+lookFeelrecord.getText();

	    		switch (limit) {
			   	case 'b':
					tipText = "(只能输入0和1,0代表×,1代表√)";
					break;
			   	case 'c':     
			   		tipText = "(只能输入abcd)";     
					break;
			   	case 'e':
			   		tipText = "(只能输入abcde)";
					break;
				default:
					break;
			   }
		    		
		    	// Stored readings for the sub-item are reloaded, keyed by its name.
		    	List<ActualMeasure> list = mgr.query(measureRecordHeadId,lookFeelStr);
	    		if(list.size() == 0){
	    			tip.setText("必须输入"+recordTemp+"个数，当前已输入0个数。"+tipText);
	    			showrecord.setText("");
	    		}else{
	    			ActualMeasure actualMeasureQuery = list.get(0);
	    			int recordCount = actualMeasureQuery.checkCount;
	    			String submit = actualMeasureQuery.submit;

	    			// When every reading is stored the line changes only if the row was uploaded;
	    			// otherwise it shows progress, e.g. 4 of 10.
	    			int remain = recordTemp-recordCount;
	    			if(remain == 0){
						if( submit.equals("Y") ){            //已保存到服务器
							tip.setText("已输入"+recordCount+"个数，并且已经保存到服务器。"+tipText);
						} 
	    			}else{
						tip.setText("必须输入"+recordTemp+"个数，当前已输入"+recordCount+"个数。"+tipText);
	    			}

		    		showrecord.setText(actualMeasureQuery.checkRecord);
	    		}
		        dialog.dismiss();  
		    }  
		});  
		return builder.create();   
	}
	/**
	 * Shown in saveToServer and dismissed in onPostExecute.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Result written by saveListToserver on the background thread and read by onPostExecute; reset
	 * at the start of each run so an earlier success does not carry over.
	 */
	private boolean savedToServer = false;
    class SaveListToserverAsyncTask extends AsyncTask<String,Integer,String> {
    	/**
    	 * Row being uploaded, set before execute().
    	 */
    	ActualMeasure submitRow;
    
    	@Override
		protected String doInBackground(String... arg0) {
			savedToServer = false;
    		// JSON and parse errors are only logged and leave savedToServer false, so they surface
    		// as a failed save.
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
			// Runs on the UI thread; only a successful post marks the row and appends the saved text.
			if (savedToServer) {
				// Marks the row as submitted and stores the displayed record text with it.
				mgr.updateSubmit(submitRow._id,"Y",""+showrecord.getText());
				tip.setText(tip.getText()+"已经保存到服务器。");
				showTipDialog("成功保存到服务器");
			} else {
				showTipDialog("保存到服务器失败");
			}
			// The progress dialog is dismissed on both outcomes.
			progressDialog.dismiss();
	    	super.onPostExecute(result);
	    }
    }
    
	/**
	 * Builds the form for one item and posts it with the login session id; it runs inside
	 * doInBackground.
	 */
	public void saveListToserver() throws JSONException, ParseException{
		String strReturn="";
		CommonFunction cf = new CommonFunction();
		Map map = new HashMap();
		// Stored readings are sent with all spaces removed and a trailing comma dropped, e.g. "12
		// ,  15  ," becomes "12,15".
		String srcRecords = showrecord.getText().toString().replace(" ", "");
		if(srcRecords.endsWith(",")){
			srcRecords = srcRecords.substring(0,srcRecords.length()-1);
		}
		String lookFeelToServer;
		String checkContentStr;
		// lookFeel tells the server whether checkContent names a look-and-feel sub-item ("Y") or a
		// check item ("N").
		if(ifLookFeel){
			lookFeelToServer = "Y";
			checkContentStr = ""+lookFeel.getText();
		}else{
			lookFeelToServer = "N";
			checkContentStr = ""+checkContent.getText();
		}
		map.put("recordArray",srcRecords);
		map.put("checkItem",""+check.getText());
		map.put("checkContent",checkContentStr);
		map.put("recordTemp",recordTemp);
		map.put("parentId",measureRecordHeadId);
		map.put("lookFeel",lookFeelToServer);
		// togetherMan is sent in both modes, though its field is shown only in look-and-feel mode.
		map.put("togetherMan",""+togetherMan.getText());
		
		map.put("os","android");
		try {
			// Any exception leaves strReturn as "", which counts as a failure.
			strReturn = cf.post(LoginData.getServerName() + "/pad.do?method=setPMactualMeasure",map,LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A reply of "failure" or an empty reply counts as failure; any other text is taken as
		// success.
		if(strReturn.equals("failure")){
			savedToServer = false;
		}else{
			savedToServer = !strReturn.equals("");
		}
	}

}
