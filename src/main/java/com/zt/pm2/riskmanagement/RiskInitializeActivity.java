/*
 * Creates a risk record from three picks and a typed inspector name. onCreate starts three
 * separate list requests. Each request fills, in place, the list that the matching pick dialog
 * later shows. Picking a project stores its orgId in projectId, while the check type and stage are
 * kept only as the chosen text. The save action in the menu checks that all three picks were made,
 * posts them with the inspector, and on success returns RESULT_OK and closes.
 */
package com.zt.pm2.riskmanagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新增风险记录：选项目、检查类型和施工阶段，填写检查人，保存到 setLargerHidDanger。
 * 项目、检查类型、施工阶段的列表取自列表页与新增检查所用的同一组方法。
 */
public class RiskInitializeActivity extends BaseActivity {

	private TextView projectName, checkType, constructionStage;
	private EditText checkMan;
	private List projectList = new ArrayList();
	private List checkTypeList = new ArrayList();
	private List stageList = new ArrayList();
	/**
	 * Empty until a project is picked; save treats empty as no project chosen.
	 */
	private String projectId = "";
	private HkDialogLoading alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_risk_initialize);
		setTitle("新增风险");
		alert = new HkDialogLoading(this);
		projectName = (TextView) findViewById(R.id.projectName);
		checkType = (TextView) findViewById(R.id.checkType);
		constructionStage = (TextView) findViewById(R.id.constructionStage);
		checkMan = (EditText) findViewById(R.id.checkMan);
		// Prefilled with the signed-in user's name; save does not require it to be non-empty.
		checkMan.setText(LoginData.getUserName());
		Map<String, String> params = new HashMap<String, String>();
		params.put("permissionIds", "pm2AreaCheckAdd");
		loadList("getOrgIdByPermissionId3", params, projectList);
		loadList("getCheckTypeForLargerHidDanger", new HashMap<String, String>(), checkTypeList);
		loadList("getConstructionStageList", new HashMap<String, String>(), stageList);
	}

	/**
	 * On success, clears and then refills into, so the list object the dialogs hold stays the
	 * same; if no response arrives, the list keeps what it had.
	 */
	private void loadList(String method, final Map<String, String> params, final List into) {
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=" + method,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						into.clear();
						into.addAll(Util.jsonToList(response));
					}
				}, null) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}

	/**
	 * Dispatches by view id to the pick dialog for that field; other ids do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.projectName:
			showListDialog("请选择项目", projectList, "orgName", projectName);
			break;
		case R.id.checkType:
			showListDialog("请选择检查类型", checkTypeList, "name", checkType);
			break;
		case R.id.constructionStage:
			showListDialog("请选择施工阶段", stageList, "name", constructionStage);
			break;
		default:
			break;
		}
	}

	private void showListDialog(String title, final List list, final String key, final TextView target) {
		// An empty list, for instance one whose request has not answered yet, opens no dialog at
		// all.
		if (list.size() != 0) {
			SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.z_base_spinner_dropitem,
					new String[] { key }, new int[] { R.id.fieldLabel });
			new AlertDialog.Builder(this).setTitle(title)
					.setAdapter(adapter, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which is the tapped row's index in list, and list is also the
							// adapter's data, so the two line up.
							Map item = (Map) list.get(which);
							target.setText(item.get(key) + "");
							// Only the project pick records an id; the other two fields are sent
							// as their shown text.
							if (target == projectName) {
								projectId = item.get("orgId") + "";
							}
						}
					}).create().show();
		}
	}

	private void save() {
		// checkMan is not checked, so a record with an empty inspector name can still be saved.
		if (TextUtils.isEmpty(projectId) || TextUtils.isEmpty(checkType.getText())
				|| TextUtils.isEmpty(constructionStage.getText())) {
			Toast.makeText(this, "请输入完整数据", Toast.LENGTH_SHORT).show();
			return;
		}
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=setLargerHidDanger",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						alert.dismiss();
						Toast.makeText(RiskInitializeActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
						// RESULT_OK tells the starting screen that the save succeeded.
						setResult(RESULT_OK);
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast.makeText(RiskInitializeActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("projectId", projectId);
				map.put("checkType", checkType.getText() + "");
				map.put("constructionStage", constructionStage.getText() + "");
				map.put("checkMan", checkMan.getText() + "");
				return map;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_menu1, menu);
		MenuItem item = menu.findItem(R.id.menu_save);
		// The menu item uses a custom action view, so the click is wired on its inner button
		// rather than through onOptionsItemSelected.
		TextView btn = (TextView) item.getActionView().findViewById(R.id.action_save);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		return true;
	}
}
