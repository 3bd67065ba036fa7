/*
 * Lets the user pick the next step of a workflow task, set the next handler and an approval
 * opinion, and submit. onCreate starts LoadNextStepAsyncTask, which fills nextStepList from the
 * server and binds it to the spinner. Each spinner selection stores transName and runs
 * LoadNextManAsyncTask, which fetches the handler configuration (exprVal, isConst, isForeach and
 * related flags). The submit button derives fromClass from processInstanceId and asks for
 * confirmation. A constant handler needs only an opinion and goes straight to
 * CompletTaskAsyncTask; otherwise the handler name is first checked by CheckUserNameAsyncTask. The
 * background methods write shared fields that each task's onPostExecute then reads on the UI
 * thread.
 */
package com.zt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理流程节点的操作间
 */
public class ProcessDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Holds the transition names from nextStepList; its selection drives LoadNextManAsyncTask.
	 */
	private Spinner nextStepSpinner;
	/**
	 * Next handler field, prefilled from exprVal; whether it is editable depends on isConst.
	 */
	private EditText nextMan;
	private EditText mySuggestion;
	// 声明变量
	private String processInstanceId = "";
	// 下一步执行人的配置
	private String exprVal = "";
	/**
	 * Task ID from the Intent, sent with completeTask.
	 */
	private String taskId;

	/**
	 * Name of the transition selected in the spinner, sent to both the handler-lookup and
	 * completeTask requests.
	 */
	private String transName;

	/**
	 * Filled by loadNextManList and passed back unchanged in completeTask.
	 */
	private String exprVarName;
	private ScrollView mScrollView;
	// 执行任务的返回结果
	private String completeTaskResult = "";
	// 下一执行人是否循环的标识
	private String isForeach = "N";
	// 下一执行人是否常量的标识
	private String isConst = "Y";
	/**
	 * Server flag set by loadNextManList and forwarded in completeTask.
	 */
	private String isControlTask = "N";
	/**
	 * Set from the server's userExist field by userExist; it stays "N" if the check fails or
	 * returns "failure".
	 */
	private String isExist = "N";
	// 下一步执行人
	private String taskMan;
	// 执行意见
	private String msuggest;
	/**
	 * Loading dialog shown in onCreate and on every spinner selection; it is dismissed by
	 * LoadNextManAsyncTask, by CheckUserNameAsyncTask, or by LoadNextStepAsyncTask when there are
	 * no steps.
	 */
	private HkDialogLoading alert;
	// 流程处理进度框
	private Dialog processCompleteDialog;

	/**
	 * Raw list of transition names; cleared and refilled on a background thread, then handed to
	 * the ArrayAdapter.
	 */
	private List nextStepList = new ArrayList();

	/**
	 * Handler created on the UI thread, used to delay the scroll in onClick.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Path segment of the completeTask URL, computed in the submit click from processInstanceId.
	 */
	private String fromClass;

	private Button buttonProcessFinish;

	/**
	 * Created in LoadNextStepAsyncTask.onPostExecute over nextStepList.
	 */
	private ArrayAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 创建详情
		setContentView(R.layout.process_dealwith_layout);
		alert = new HkDialogLoading(this);
		alert.show();
		Intent intent = getIntent();
		processInstanceId = intent.getStringExtra("processInstanceId");
		taskId = intent.getStringExtra("taskId");

		nextStepSpinner = (Spinner) findViewById(R.id.nextStep);
		nextMan = (EditText) findViewById(R.id.nextMan);
		mySuggestion = (EditText) findViewById(R.id.mySuggestion);

		// 加载下一步骤的数据
		LoadNextStepAsyncTask loadProcessAsyncTask = new LoadNextStepAsyncTask();
		// Loads the step list first; the spinner listener is attached only after it arrives.
		loadProcessAsyncTask.execute("");

		mScrollView = (ScrollView) findViewById(R.id.scrollProcessDealwith);
		// Tapping the opinion box scrolls the page to the bottom through onClick.
		mySuggestion.setOnClickListener(this);
		// button
		buttonProcessFinish = (Button) findViewById(R.id.buttonProcessAuditSuggestion);

		buttonProcessFinish.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// For two "_"-separated parts, fromClass is the text between the first "_" and the
				// first "."; e.g. "x_leave.7" splits into 2 parts and gives "leave", while
				// "x_leave_7" has 3 parts and gives tt[1] = "leave".
				int beginIndex = processInstanceId.indexOf("_");
				int endIndex = processInstanceId.indexOf(".");
				String[] tt = processInstanceId.split("_");
				int total = tt.length;
				// Input is read and trimmed when the button is tapped, before the confirm dialog,
				// so edits made while the dialog is open are not used.
				taskMan = nextMan.getText().toString().trim();
				msuggest = mySuggestion.getText().toString().trim();
				if (total == 2) {
					fromClass = processInstanceId.substring(beginIndex + 1,
							endIndex);
				} else {
					fromClass = tt[1];
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(
						ProcessDetailActivity.this);
				builder.setTitle("提示");
				builder.setMessage("是否确定流程审批意见?");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// isConst comes from the last loadNextManList reply; with "Y" only
								// the opinion is required and no user check is made.
								if (isConst.equals("Y")) {
									if (!msuggest.equals("")) {
										processCompleteDialog = ProgressDialog
												.show(ProcessDetailActivity.this,
														"数据加载中...", "流程处理");
										CompletTaskAsyncTask completTaskAsyncTask = new CompletTaskAsyncTask();
										completTaskAsyncTask.execute("");
									} else {
										new AlertDialog.Builder(
												ProcessDetailActivity.this)
												.setTitle("提示")
												.setMessage("审批意见不能为空，请输入.")
												.setPositiveButton("确定", null)
												.show();
									}
								} else {
									// A non-constant handler needs both fields, then
									// CheckUserNameAsyncTask validates the name and starts
									// completion itself.
									if (!taskMan.equals("")
											&& !msuggest.equals("")) {
										CheckUserNameAsyncTask checkUserNameAsyncTask = new CheckUserNameAsyncTask();
										checkUserNameAsyncTask.execute("");

									} else {
										new AlertDialog.Builder(
												ProcessDetailActivity.this)
												.setTitle("提示")
												.setMessage("下一步审批人和审批意见不能为空")
												.setPositiveButton("确定", null)
												.show();
									}

								}

							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				Dialog noticeDialog = builder.create();
				noticeDialog.show();

			}
		});
	}

	/**
	 * The parentId argument is not read; the request is keyed only by processInstanceId.
	 */
	public void loadNextStepList(String parentId) throws JSONException,
			ParseException, IOException {
		// Clearing first keeps a repeated load from appending duplicate steps.
		nextStepList.clear();
		String processItemsReturn = "";
		// 获取基本类
		CommonFunction cf = new CommonFunction();

		Map<String, String> map = new HashMap<String, String>();
		map.put("os", "android");
		map.put("processInstanceId", processInstanceId);

		try {
			processItemsReturn = cf
					.sendRequest(
							LoginData.getServerName()
									+ "/pad.do?method=getSingleActiveTaskTransitionsByProcessInstanceId",
							map, LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If sendRequest threw, the reply is still "", and new JSONArray("") throws a
		// JSONException that LoadNextStepAsyncTask catches, leaving the list empty.
		if (!processItemsReturn.equals("failure")) {
			JSONArray jsonArray = new JSONArray(processItemsReturn);
			for (int i = 0; i < jsonArray.length(); i++) {
				String transName = ((JSONObject) jsonArray.get(i))
						.getString("transName");
				nextStepList.add(transName);
			}
		}
	}

	/**
	 * Fetches the handler configuration for the current transName; on any failure the previous
	 * field values are kept.
	 */
	public void loadNextManList() throws JSONException, ParseException,
			IOException {
		String processItemsReturn = "";
		// 获取基本类
		CommonFunction cf = new CommonFunction();

		Map<String, String> map = new HashMap<String, String>();
		map.put("os", "android");

		// 流程的唯一ID
		map.put("processInstanceId", processInstanceId);
		map.put("transName", transName);
		try {
			processItemsReturn = cf
					.sendRequest(
							LoginData.getServerName()
									+ "/pad.do?method=getNextStepManByProcessInstanceId",
							map, LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!processItemsReturn.equals("failure")) {
			// 把返回来的数据进行解析
			JSONObject jsonObj = new JSONObject(processItemsReturn);
			exprVal = jsonObj.getString("exprVal");
			exprVarName = jsonObj.getString("exprVarName");
			isForeach = jsonObj.getString("isForeach");
			isConst = jsonObj.getString("isConst");
			isControlTask = jsonObj.getString("isControlTask");
		}
	}

	/**
	 * Asks the server whether taskMan names an existing user and stores the answer in isExist.
	 */
	public void userExist() throws JSONException, ParseException, IOException {
		String processItemsReturn = "";
		// 获取基本类
		CommonFunction cf = new CommonFunction();

		Map<String, String> map = new HashMap<String, String>();
		map.put("os", "android");
		map.put("userName", taskMan);

		try {
			processItemsReturn = cf.sendRequest(LoginData.getServerName()
					+ "/pad.do?method=validateUserExist", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!processItemsReturn.equals("failure")) {
			// 把返回来的数据进行解析
			JSONObject jsonObj = new JSONObject(processItemsReturn);
			isExist = jsonObj.getString("userExist");
		}
	}

	/**
	 * Submits the decision to serverName/<fromClass>.do?method=completeTask with the step, flags,
	 * opinion and handler.
	 */
	public void completTask() throws JSONException, ParseException, IOException {
		String jsonStr = "";
		// 获取基本类
		CommonFunction cf = new CommonFunction();

		Map<String, String> map = new HashMap<String, String>();
		map.put("os", "android");
		map.put("taskId", taskId);
		map.put("processInstanceId", processInstanceId);

		map.put("transName", transName);
		map.put("isConst", isConst);
		map.put("isForeach", isForeach);
		map.put("mySuggestion", msuggest);
		map.put("isControlTask", isControlTask);
		map.put("exprVarName", exprVarName);
		map.put("taskMan", taskMan);
		try {
			jsonStr = cf.sendRequest(LoginData.getServerName() + "/"
					+ fromClass + ".do?method=completeTask", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// completeTaskResult stays "" when the request fails, so CompletTaskAsyncTask then reports
		// failure.
		if (!jsonStr.equals("failure")) {
			// 把返回来的数据进行解析
			JSONObject jsonObj = new JSONObject(jsonStr);
			completeTaskResult = jsonObj.getString("msg");
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			App.getInstance().popActivity();
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 点击返回按钮事件
			App.getInstance().popActivity();
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Scrolls to the bottom 100 ms after the tap by posting to mHandler on the UI thread.
	 */
	public void onClick(View v) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 100);
	}

	/**
	 * 类名称：LoadNextStepAsyncTask<br>
	 * 类描述：加载下一步骤列表<br>
	 */
	class LoadNextStepAsyncTask extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... params) {
			try {
				loadNextStepList(params[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			adapter = new ArrayAdapter<String>(ProcessDetailActivity.this,
					android.R.layout.simple_spinner_item, nextStepList);
			// 设置Spinner下拉项的布局样式
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			nextStepSpinner.setAdapter(adapter);
			// 设置监听器
			nextStepSpinner
					.setOnItemSelectedListener(new SpinnerSelectedListener());
			// With no steps the spinner selects nothing, so no LoadNextManAsyncTask runs.
			if (nextStepList.isEmpty()) {
				alert.dismiss();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * 类名称：LoadNextManAsyncTask<br>
	 * 类描述：加载下一步执行人的配置<br>
	 */
	class LoadNextManAsyncTask extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... params) {
			try {
				loadNextManList();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			alert.dismiss();
			nextMan.setText(exprVal);
			// This reduces to exprVal being empty and isConst not "Y": e.g. "" with "N" makes the
			// field editable, while "" with "Y", or any prefilled value, locks it.
			if (exprVal.equals("") && (!exprVal.equals("") || !isConst.equals("Y"))) {
				nextMan.setFocusableInTouchMode(true);
			}else{
				nextMan.setFocusable(false);
			}
			
			// For a foreach step, this dialog sends the user back to ProcessInfoActivity and
			// finishes this screen.
			if (isForeach.equals("Y")) {
				new AlertDialog.Builder(ProcessDetailActivity.this)
						.setTitle("提示")
						.setMessage("因手持设备功能所限，无法处理群发类流程，请在台式计算机上操作。")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										intent.setClass(
												ProcessDetailActivity.this,
												ProcessInfoActivity.class);
										startActivity(intent);
										ProcessDetailActivity.this.finish();
									}
								}).show();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * 类名称：SpinnerSelectedListener<br>
	 * 类描述：选择下一步骤时加载对应的执行人<br>
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Stores the chosen transition before the lookup task reads it in loadNextManList.
			transName = nextStepList.get(position).toString();
			LoadNextManAsyncTask loadNextManAsyncTask = new LoadNextManAsyncTask();
			loadNextManAsyncTask.execute("");
			// This dialog, like the one shown in onCreate, is closed by LoadNextManAsyncTask.
			// With an empty step list nothing is selected, so LoadNextStepAsyncTask closes it.
			alert.show();
		}

		public void onNothingSelected(AdapterView<?> arg0) {
			;
		}
	}

	/**
	 * 类名称：CompletTaskAsyncTask<br>
	 * 类描述：提交流程处理结果<br>
	 */
	class CompletTaskAsyncTask extends AsyncTask<String, Integer, String> {
		protected String doInBackground(String... params) {

			try {
				completTask();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// 关闭进度条
			processCompleteDialog.dismiss();
			// Success means the server's msg is exactly "Y"; any other value, including "" after
			// an error, shows the failure dialog and keeps the user on this screen.
			if (completeTaskResult == "Y"
					|| completeTaskResult.equals("Y")) {

				new AlertDialog.Builder(ProcessDetailActivity.this)
						.setTitle("标题")
						.setMessage("流程处理成功")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// After success, opens ProcessInfoActivity and finishes
										// this activity.
										Intent intent = new Intent();
										intent.setClass(
												ProcessDetailActivity.this,
												ProcessInfoActivity.class);
										startActivity(intent);
										ProcessDetailActivity.this.finish();
									}
								}).show();
			} else {
				new AlertDialog.Builder(ProcessDetailActivity.this)
						.setTitle("标题").setMessage("流程处理失败")
						.setPositiveButton("确定", null).show();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * 类名称：CheckUserNameAsyncTask<br>
	 * 类描述：校验下一步执行人是否存在<br>
	 */
	class CheckUserNameAsyncTask extends AsyncTask<String, Integer, String> {
		protected String doInBackground(String... params) {

			try {
				userExist();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismisses the loading dialog, the same dialog that is shown on spinner selection.
			alert.dismiss();

			// Only a confirmed existing user moves on to task completion, under a new progress
			// dialog.
			if (isExist == "Y" || isExist.equals("Y")) {

				processCompleteDialog = ProgressDialog
						.show(ProcessDetailActivity.this, "提示",
								"流程处理中，请稍候...");
				CompletTaskAsyncTask completTaskAsyncTask = new CompletTaskAsyncTask();
				completTaskAsyncTask.execute("");

			} else {
				new AlertDialog.Builder(ProcessDetailActivity.this)
						.setTitle("提示")
						.setMessage("你所指定的用户不存在")
						.setPositiveButton("确定", null)
						.show();
				// Clears the rejected name so the user must type another one before resubmitting.
				nextMan.setText("");
			}

			super.onPostExecute(result);
		}
	}

}
