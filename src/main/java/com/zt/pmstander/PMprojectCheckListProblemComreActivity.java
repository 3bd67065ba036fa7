/*
 * Records a company reply to a check-list problem re-check. The user picks one of two results from
 * a dialog and types a description, and the reply is posted to the server on a background task.
 * init wires the result field to showCheckDialog and the button to save. save runs
 * SaveToserverAsyncTask, whose doInBackground calls loadData and whose onPostExecute reads the
 * shared strReturn field. On success the activity sets RESULT_OK and leaves; on failure it stays
 * open so the user can try again.
 */
package com.zt.pmstander;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class PMprojectCheckListProblemComreActivity extends BaseActivity {
	/**
	 * Taken from the "id" intent extra and sent unchanged as the "id" parameter; it is null when
	 * the caller passes no such extra.
	 */
	private String id = null;
	private EditText desc;
	private TextView isOk;
	private Button save;
	private ProgressDialog progressDialog;
	
	/**
	 * Written by loadData on the background thread and read by onPostExecute on the UI thread once
	 * the task ends.
	 */
	String strReturn = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_projectcheck_list_problem_check_companyre_activity);
		setProgressBarIndeterminateVisibility(false);
		
		init();
	}
	
	void init(){
		id = getIntent().getStringExtra("id");
		
		isOk = (TextView) findViewById(R.id.isOk);
		desc = (EditText) findViewById(R.id.desc);
		save = (Button) findViewById(R.id.save);
		
		isOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCheckDialog();
			}
		});
		
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}
	
	/**
	 * Index into checkitem that is sent as "isOk"; it stays 0 until the user taps an item in the
	 * dialog.
	 */
	private int whichItemCheck = 0;
	private String[] checkitem = new String[] { "不合格", "合格"}; 
	void showCheckDialog() {
		AlertDialog.Builder dialogNewKeyword = new AlertDialog.Builder(this);
		dialogNewKeyword.setTitle("请选择复查结果");
		// Item 0 is shown as preselected. A tap stores the tapped index, copies its label into
		// isOk and closes the dialog, so tapping the second item gives whichItemCheck 1.
		dialogNewKeyword.setSingleChoiceItems(checkitem, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				whichItemCheck = which;
				isOk.setText(checkitem[which]);
				dialog.dismiss();
			}
		});
		dialogNewKeyword.create().show();
	}
	
	void save(){
		// Concatenating with "" turns the CharSequence into a String. The upload starts only once
		// the field shows text, which showCheckDialog sets.
		if(("" + isOk.getText()).equals("")){
			Toast.makeText(getApplicationContext(), "请填写是否合格", Toast.LENGTH_SHORT).show();
		}else{
			// Indeterminate and not cancelable, so it stays up until onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(this, "保存中...", "请稍等...", true, false);
			SaveToserverAsyncTask saveToserverAsyncTask = new SaveToserverAsyncTask();
			saveToserverAsyncTask.execute(new String[] { "" });
		}
	}
	
	public void loadData() throws JSONException, ParseException {
		CommonFunction cf = new CommonFunction();
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("companyReplyDesc", "" + desc.getText());
		// The int index is sent, not the label shown in the field.
		map.put("isOk", whichItemCheck);
		
		map.put("id", id);
		map.put("os", "android");
		try {
			// The post carries the login session id. Any exception is mapped to the same "failure"
			// marker that onPostExecute checks.
			strReturn = cf.post(LoginData.getServerName() + "/pad.do?method=setPMProjectCheckProblemReCheckReply", map, LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
			strReturn = "failure";
		}
	}
	
	class SaveToserverAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				loadData();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only the exact reply "failure" is handled as an error. If the post throws, strReturn
			// is set to "failure".
			if (!strReturn.equals("failure")) {
				Toast toast = Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// The result is set before leaving so that the caller receives RESULT_OK.
				PMprojectCheckListProblemComreActivity.this.setResult(RESULT_OK); 
				onBackPressed();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "保存失败，请检查网络是否正常, 稍后重试..", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			// Dismissed on both branches, so the progress dialog never outlives the task.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
	}
}
