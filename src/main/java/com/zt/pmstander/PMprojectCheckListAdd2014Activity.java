/*
 * Form for creating a check record: the user picks an organization and a construction stage from
 * single-choice dialogs and types the project and manager names. After confirmation,
 * SaveToserverAsyncTask posts the form on a background thread through saveToserver, which records
 * the outcome in saveSucceeded. onPostExecute then reads that flag on the UI thread to show a
 * failure toast or close the screen. The organization index selects matching entries from two
 * parallel resource arrays, one of names and one of ids.
 */
package com.zt.pmstander;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class PMprojectCheckListAdd2014Activity extends BaseActivity {
	private Button saveBtn;
	private EditText project;
	private TextView construction;
	private EditText manager;
	private TextView org;

	/**
	 * Choices for the stage dialog; the label picked is shown in construction and sent as its
	 * text.
	 */
	private String[] constructionArray = new String[] {
			"基础阶段", "主体阶段", "装饰阶段"
	};

	/**
	 * Index into both orgNameArray and orgIdArray; it starts at 0, so saving without opening the
	 * dialog sends the first organization.
	 */
	private int checkOrgWhich = 0;
	private int checkConstructionWhich = 0;

	private String[] lightArray = new String[] { "红灯", "黄灯" };
	private int lightWhich = 0;

	private ProgressDialog progressDialog;
	/**
	 * Written by saveToserver on the background thread and read in onPostExecute on the UI thread.
	 */
	private boolean saveSucceeded;
	private String[] orgNameArray;
	private String[] orgIdArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_projectcheck_list_add2014_activity);

		setProgressBarIndeterminateVisibility(false);

		init();
	}

	void init() {
		Resources res = getResources();
		// The two arrays are paired by index, so they must list organizations in the same order
		// for an id to match its name.
		orgNameArray = res.getStringArray(R.array.orgName);
		orgIdArray = res.getStringArray(R.array.orgId);

		saveBtn = (Button) findViewById(R.id.save);
		org = (TextView) findViewById(R.id.org);
		project = (EditText) findViewById(R.id.project);
		manager = (EditText) findViewById(R.id.manager);
		construction = (TextView) findViewById(R.id.construction);

		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		org.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkOrg();
			}
		});

		construction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkConstruction();
			}
		});
	}

	/**
	 * Preselects the current stage, then stores the new index, shows its label and closes on the
	 * first tap.
	 */
	void checkConstruction() {
		new AlertDialog.Builder(this)
				.setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(constructionArray,
						checkConstructionWhich,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								checkConstructionWhich = which;
								construction
										.setText(constructionArray[checkConstructionWhich]);
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * Same pattern as the stage dialog, over the organization names.
	 */
	void checkOrg() {
		new AlertDialog.Builder(this)
				.setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(orgNameArray, checkOrgWhich,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								checkOrgWhich = which;
								org.setText(orgNameArray[checkOrgWhich]);
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
	}

	void save() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定保存吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Shown before the task starts and dismissed in onPostExecute on both
						// outcomes.
						progressDialog = ProgressDialog.show(
								PMprojectCheckListAdd2014Activity.this, "保存中...",
								"请稍候...", true, false);

						SaveToserverAsyncTask saveToserverAsyncTask = new SaveToserverAsyncTask();
						saveToserverAsyncTask.execute("");
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	public void saveToserver() throws JSONException, ParseException {
		String strReturn = "";
		CommonFunction cf = new CommonFunction();
		Map map = new HashMap();

		map.put("os", "android");
		// Appending an empty string turns each Editable into a String; construction sends whatever
		// its TextView shows, which is the layout's text until a stage is picked.
		map.put("projectName", project.getText() + "");
		map.put("projectManager", manager.getText() + "");
		map.put("construction", construction.getText() + "");
		map.put("orgId", orgIdArray[checkOrgWhich]);
		map.put("orgName", orgNameArray[checkOrgWhich]);

		try {
			strReturn = cf.post(LoginData.getServerName()
					+ "/pad.do?method=setGroupCheckList", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
			// A thrown request is recorded as the "failure" reply so the check below treats it as
			// a failed save.
			strReturn = "failure";
		}

		// Any reply other than the exact text "failure" counts as success.
		saveSucceeded = !strReturn.equals("failure");
	}

	class SaveToserverAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... arg0) {
			try {
				saveToserver();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// On failure the dialog closes and the form stays open so the user can try again.
			if (!saveSucceeded) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Shown once the request succeeds, then the screen closes through onBackPressed.
			Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT)
					.show();
			progressDialog.dismiss();
			onBackPressed();
			super.onPostExecute(result);
		}
	}
}
