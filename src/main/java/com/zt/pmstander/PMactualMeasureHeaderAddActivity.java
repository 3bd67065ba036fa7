/*
 * Collects the header of an actual-measure record for one project and posts it to the server. init
 * reads the project name and id from the launching intent, wires the listeners and starts
 * background loads of the building and labor-team lists; picking a building starts a further load
 * of that building's floors. Single-choice pickers write the choice into a text view and remember
 * its index, while the floor picker joins the ticked floors with commas. The radio group and three
 * check boxes keep "1"/"0" string flags in fields, which saveHeader sends with the text views once
 * a confirmed save runs in SaveHeaderAsyncTask.
 */
package com.zt.pmstander;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMactualMeasureHeaderAddActivity extends BaseActivity {
	private TextView projectNameView;
	private String projectName;
	private String projectId;
	private TextView check;
	private TextView buildingName;
	private TextView floorNo;
	private TextView laborManageName;
	/**
	 * Fixed choices for the check item; checkWhich starts at 0, so the picker opens with the first
	 * entry marked before any choice is made.
	 */
	private String[] checkArray = { "混凝土工程", "砌体工程", "抹灰工程" };
	private int checkWhich = 0;
	private Button save;
	/**
	 * Stays null until the labor-team load parses a reply; a "failure" reply leaves whatever it
	 * held before.
	 */
	private String[] laborManageArray;
	private int laborManageArrayWhich = 0;
	private String[] buildingNameArray;
	private int buildingNameArrayWhich = 0;
	private String[] floorNoArray;
	private int floorNoArrayWhich = 0;
	RadioButton checkBox1;
	RadioButton checkBox2;
	RadioGroup radioGroup;
	CheckBox isTeamRight;
	CheckBox isInstrumentRight;
	CheckBox isRunRight;
	/**
	 * Radio choice sent as isProjectDept: "1" when checkBox1 is chosen, "0" for any other button,
	 * and "1" before any change.
	 */
	String isProjectDept = "1";
	/**
	 * Each flag mirrors one check box as "1" or "0" and is sent unchanged by saveHeader.
	 */
	String isTeamRightToServer = "0";
	String isInstrumentRightToServer = "0";
	String isRunRightToServer = "0";
	/**
	 * Runs parallel to floorNoArray, holding one tick flag per floor. Both arrays are rebuilt
	 * together in getFloorNo and set on the UI thread, so their lengths always match.
	 */
	boolean[] selected;
	/**
	 * Shown when a save is confirmed and dismissed in SaveHeaderAsyncTask.onPostExecute.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_actualmeasure_head_add_activity);
		// Hides the indeterminate title-bar spinner; loading feedback comes only from the progress
		// dialog during save.
		setProgressBarIndeterminateVisibility(false);
		init();
	}

	/**
	 * Must run after setContentView, because every findViewById here depends on the inflated
	 * layout.
	 */
	void init() {
		projectName = getIntent().getStringExtra("projectName");
		projectId = getIntent().getStringExtra("projectId");
		projectNameView = (TextView) findViewById(R.id.projectName);
		check = (TextView) findViewById(R.id.check);
		buildingName = (TextView) findViewById(R.id.buildingName);
		floorNo = (TextView) findViewById(R.id.floorNo);
		laborManageName = (TextView) findViewById(R.id.laborManageName);
		save = (Button) findViewById(R.id.save);
		checkBox1 = (RadioButton) findViewById(R.id.checkBox1);
		checkBox2 = (RadioButton) findViewById(R.id.checkBox2);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		isTeamRight = (CheckBox) findViewById(R.id.isTeamRight);
		isInstrumentRight = (CheckBox) findViewById(R.id.isInstrumentRight);
		isRunRight = (CheckBox) findViewById(R.id.isRunRight);
		// Both loads start in parallel with a placeholder "" parameter that doInBackground
		// ignores; they write their arrays from background threads.
		GetBuildingNameAsyncTask getBuildingNameAsyncTask = new GetBuildingNameAsyncTask();
		getBuildingNameAsyncTask.execute("");
		GetLaborManageAsyncTask getLaborManageAsyncTask = new GetLaborManageAsyncTask();
		getLaborManageAsyncTask.execute("");
		projectNameView.setText(projectName);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				// The four pickers share showMyDialog, which builds a new dialog on each click, so
				// every open reflects the current arrays and saved indexes.
				switch (id) {
				case R.id.check:
				case R.id.floorNo:
				case R.id.laborManageName:
				case R.id.buildingName:
					showMyDialog(id).show();
					break;
				case R.id.save:
					save();
					break;

				}
			}
		};
		buildingName.setOnClickListener(listener);
		floorNo.setOnClickListener(listener);
		laborManageName.setOnClickListener(listener);
		check.setOnClickListener(listener);
		save.setOnClickListener(listener);

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Reads the checked id from the group rather than from checkedId; any id
						// other than checkBox1 maps to "0".
						int radioButtonId = group.getCheckedRadioButtonId();
						isProjectDept = radioButtonId == R.id.checkBox1 ? "1"
								: "0";
					}
				});
		isTeamRight
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isTeamRightToServer = (isChecked ? "1" : "0");
					}
				});
		isInstrumentRight
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isInstrumentRightToServer = (isChecked ? "1" : "0");
					}
				});
		isRunRight
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isRunRightToServer = (isChecked ? "1" : "0");
					}
				});

		// Choosing checkBox1 clears and hides the three boxes so they are sent as "0". The flags
		// are zeroed directly as well, because setChecked fires the box listeners only when the
		// state actually changes.
		checkBox1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							isTeamRightToServer = "0";
							isInstrumentRightToServer = "0";
							isRunRightToServer = "0";
							isTeamRight.setChecked(false);
							isInstrumentRight.setChecked(false);
							isRunRight.setChecked(false);
							isTeamRight.setVisibility(View.GONE);
							isInstrumentRight.setVisibility(View.GONE);
							isRunRight.setVisibility(View.GONE);
						}
					}
				});
		// Choosing checkBox2 shows the boxes but also clears them, so every switch between the two
		// radios starts from all "0".
		checkBox2
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							isTeamRightToServer = "0";
							isInstrumentRightToServer = "0";
							isRunRightToServer = "0";
							isTeamRight.setChecked(false);
							isInstrumentRight.setChecked(false);
							isRunRight.setChecked(false);
							isTeamRight.setVisibility(View.VISIBLE);
							isInstrumentRight.setVisibility(View.VISIBLE);
							isRunRight.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/**
	 * Asks for confirmation first; only the positive button shows the progress dialog and starts
	 * the save. The progress dialog is created non-cancelable (last argument false), so it stays
	 * until onPostExecute dismisses it.
	 */
	void save() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定保存吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								progressDialog = ProgressDialog.show(
										PMactualMeasureHeaderAddActivity.this,
										"保存中...", "请稍候...", true, false);
								SaveHeaderAsyncTask saveHeaderAsyncTask = new SaveHeaderAsyncTask();
								saveHeaderAsyncTask.execute();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	/**
	 * Only builds the dialog; the click listener calls show() on it.
	 */
	private AlertDialog showMyDialog(int id) {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择");
		switch (id) {
		case R.id.check:
			builder.setSingleChoiceItems(checkArray, checkWhich,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							check.setText(checkArray[which]);
							checkWhich = which;
							dialog.dismiss();
						}
					});
			break;
		case R.id.floorNo:
			// sb is created each time the dialog is built, so the joined text starts empty on
			// every open.
			final StringBuilder sb = new StringBuilder();
			// Passing selected shows earlier ticks, and each click writes back into the same
			// array, so the choice survives until the next floor load. The picker keeps the
			// arrays it opened with, so a load that lands while it is open does not change them.
			final String[] floors = floorNoArray;
			final boolean[] ticks = selected;
			builder.setMultiChoiceItems(floors, ticks,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1,
								boolean arg2) {
							ticks[arg1] = arg2;
						}
					}).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// The text is rewritten after each ticked floor, so it ends up holding
							// them all. Example: floors {"1","2","3"} with ticks {true,false,true}
							// build "1,3,", and the substring drops the last comma to give "1,3".
							// With nothing ticked, or no floors loaded yet (ticks null), the text
							// keeps its previous value.
							for (int i = 0; ticks != null && i < ticks.length; i++) {
								if (ticks[i]) {
									sb.append(floors[i] + ",");
									String string = sb.toString();
									floorNo.setText(string.substring(0,
											string.length() - 1));
								}
							}
						}
					});
			break;
		case R.id.laborManageName:
			builder.setSingleChoiceItems(laborManageArray,
					laborManageArrayWhich,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes the array the dialog was built from;
							// laborManageArrayWhich preselects it on the next open.
							laborManageName.setText(laborManageArray[which]);
							laborManageArrayWhich = which;
							dialog.dismiss();
						}
					});
			break;
		case R.id.buildingName:
			builder.setSingleChoiceItems(buildingNameArray,
					buildingNameArrayWhich,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							buildingName.setText(buildingNameArray[which]);
							buildingNameArrayWhich = which;
							dialog.dismiss();
							// Loading floors for the new building resets every entry in selected
							// to false, so the floors of the building picked before are cleared.
							floorNo.setText("");
							// getFloorNo reads the building text view, which was set just above,
							// so the request is for the building just picked.
							GetFloorNoAsyncTask getFloorNoAsyncTask = new GetFloorNoAsyncTask();
							getFloorNoAsyncTask.execute("");
						}
					});
			break;
		default:
			break;
		}
		return builder.create();
	}

	/**
	 * Runs on a background thread. A reply of "failure" leaves laborManageArray as it was; any
	 * other reply must be a JSON array of objects with a teamName string, one entry per object. If
	 * the post throws, strReturn stays "", which JSONArray cannot parse, and the JSONException
	 * reaches the task.
	 */
	public void getLaborManage() throws JSONException, ParseException {
		String strReturn = "";
		CommonFunction cf = new CommonFunction();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("projectId", projectId);

		try {
			strReturn = cf.post(LoginData.getServerName()
					+ "/pad.do?method=getLaborManageList", map,
					LoginData.getLoginSessionId());

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (strReturn.equals("failure")) {
		} else {
			// 如果进来，表示有分包数据
			JSONArray jsonArray = new JSONArray(strReturn);
			laborManageArray = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject laborManageObject = (JSONObject) jsonArray.get(i);
				String laborManageItem = laborManageObject
						.getString("teamName");
				laborManageArray[i] = new String(laborManageItem);
			}
		}
	}

	/**
	 * Fills laborManageArray in the background; exceptions are only logged and no result is used.
	 */
	class GetLaborManageAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				getLaborManage();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	// 通过项目ID获到楼栋名称
	public void getBuildingName() throws JSONException, ParseException {
		// Same pattern as getLaborManage: "failure" leaves buildingNameArray as it was; otherwise
		// each object's buildingName becomes one entry, in reply order.
		String strReturn = "";
		CommonFunction cf = new CommonFunction();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("projectId", projectId);
		try {
			strReturn = cf.post(LoginData.getServerName()
					+ "/pad.do?method=getBuildingName", map,
					LoginData.getLoginSessionId());

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (strReturn.equals("failure")) {
		} else {
			JSONArray jsonArray = new JSONArray(strReturn);
			buildingNameArray = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject buildingNameObject = (JSONObject) jsonArray.get(i);
				String buildingNameItem = buildingNameObject
						.getString("buildingName");
				buildingNameArray[i] = buildingNameItem;
			}
		}
	}

	/**
	 * Started once from init; picking a building reads the array this task fills.
	 */
	class GetBuildingNameAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				getBuildingName();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	// 获取楼栋对应的楼层号
	public void getFloorNo() throws JSONException, ParseException {
		// Sends the project, the building name as currently shown and an os marker. A "failure"
		// reply keeps the previous floors and ticks, even though the building text has already
		// changed.
		String strReturn = "";
		CommonFunction cf = new CommonFunction();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("projectId", projectId);
		map.put("buildingName", buildingName.getText() + "");
		map.put("os", "android");
		try {
			strReturn = cf.post(LoginData.getServerName()
					+ "/pad.do?method=getFloorNo", map,
					LoginData.getLoginSessionId());

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (strReturn.equals("failure")) {
		} else {
			JSONArray jsonArray = new JSONArray(strReturn);
			// Both arrays are filled aside and handed to the UI thread together, so the floor
			// picker never reads a half-filled pair.
			final String[] floors = new String[jsonArray.length()];
			final boolean[] ticks = new boolean[jsonArray.length()];
			// Every tick starts false, so a new load discards the ticks made for an earlier
			// building.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject floorNoObject = (JSONObject) jsonArray.get(i);
				String floorNoItem = floorNoObject.getString("floorNo");
				floors[i] = floorNoItem;
				ticks[i] = false;
			}
			runOnUiThread(new Runnable() {
				public void run() {
					floorNoArray = floors;
					selected = ticks;
				}
			});
		}
	}

	/**
	 * Started each time a building is picked; rapid picks can start several loads, and the last
	 * one to finish sets the arrays.
	 */
	class GetFloorNoAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				getFloorNo();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	// 保存表头; returns the server's reply, or "failure" when the post failed
	public String saveHeader() throws JSONException, ParseException {
		// Reads the flag fields and the text views as they stand when the task runs, so edits made
		// after confirming but before the post may be included.
		String strReturn = "";
		CommonFunction cf = new CommonFunction();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("projectId", projectId);
		map.put("isProjectDept", isProjectDept);
		map.put("isTeamRight", isTeamRightToServer);
		map.put("isInstrumentRight", isInstrumentRightToServer);
		map.put("isRunRight", isRunRightToServer);
		map.put("projectName", projectName);
		map.put("checkItem", check.getText() + "");
		map.put("buildingName", buildingName.getText() + "");
		map.put("floorNo", floorNo.getText() + "");
		map.put("laborManageName", laborManageName.getText() + "");
		map.put("os", "android");
		Log.i("测试", laborManageName.getText() + "");
		try {
			strReturn = cf.post(LoginData.getServerName()
					+ "/pad.do?method=setPMactualMeasureHeader", map,
					LoginData.getLoginSessionId());

		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the load methods, a failed post becomes "failure" here so that onPostExecute
			// can report it.
			strReturn = "failure";
		}
		if (strReturn.equals("failure")) {
		} else {
		}
		return strReturn;
	}

	/**
	 * Returns the saveHeader reply; on JSONException or ParseException it returns null instead.
	 */
	class SaveHeaderAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				return saveHeader();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// This runs on the UI thread after the post finishes. A failed post keeps the form
			// open so it can be saved again; any other reply closes it.
			progressDialog.dismiss();
			// Only the exact string "failure" counts as an error, so any other reply, including
			// null, takes the success path.
			if ("failure".equals(result)) {
				Toast.makeText(getApplicationContext(), "保存失败，请检查网络是否正常, 稍后重试..",
						Toast.LENGTH_LONG).show();
				return;
			}
			Toast toast = Toast.makeText(getApplicationContext(),
					"保存成功", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// Leaves the form through the back action once the save reply is not "failure".
			onBackPressed();
			super.onPostExecute(result);
		}
	}
}
