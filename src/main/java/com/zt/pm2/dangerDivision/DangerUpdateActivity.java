package com.zt.pm2.dangerDivision;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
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
import com.zt.data.SerializableMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 危大工程检查状态更新：记录该阶段的实际检查日期。checkStage "1" 起步检查，"2" 过程检查，"3" 末次检查
 */
public class DangerUpdateActivity extends BaseActivity {

	private HkDialogLoading alert;
	private EditText actualCheckDate;
	private String id;
	private String checkStage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_danger_update_layout);
		alert = new HkDialogLoading(this);
		checkStage = getIntent().getStringExtra("checkStage");
		Map record = ((SerializableMap) getIntent().getExtras().get("map")).getMap();
		id = "" + record.get("id");
		String[] stageNames = { "起步检查", "过程检查", "末次检查" };
		setTitle(stageNames[Integer.parseInt(checkStage) - 1] + "状态更新");
		((TextView) findViewById(R.id.planCheckDate)).setText("计划检查日期:" + record.get("planCheckDate" + checkStage));
		actualCheckDate = (EditText) findViewById(R.id.actualCheckDate);
		actualCheckDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pm2_uploadpic_menu, menu);
		menu.findItem(R.id.menu_icon_carme).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_top_save) {
			if ("".equals(actualCheckDate.getText().toString())) {
				Toast.makeText(this, "实际检查日期不能为空！", Toast.LENGTH_LONG).show();
			} else {
				save();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	void save() {
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=updateDangerPartialCheckStatus",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						alert.dismiss();
						String success = "" + Util.getMapForJson(response).get("success");
						if ("1".equals(success) || "true".equals(success)) {
							new AlertDialog.Builder(DangerUpdateActivity.this).setTitle("提示").setMessage("保存成功！")
									.setCancelable(false)
									.setPositiveButton("确认", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									}).show();
						} else {
							Toast.makeText(getApplicationContext(), "网络出错或无此项操作权限", Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast.makeText(getApplicationContext(), "网络出错或无此项操作权限", Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", id);
				params.put("checkStage", checkStage);
				params.put("actualCheckDate", actualCheckDate.getText().toString());
				params.put("os", "android");
				return params;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
}
