/*
 * Edits one key-indicator evaluation: the intent gives the record id, the current principal and
 * two grades, plus two flags that show the self and company grade boxes. The save action calls
 * submit, which shows a loading dialog and posts all three fields with the id through Volley.
 * Success returns RESULT_OK and finishes so the caller can reload; failure keeps the screen open
 * with a toast.
 */
package com.zt.pm2.benchmarking;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.HashMap;
import java.util.Map;

/**
 * 关键性指标评价：负责人，及按权限填写项目部自评等级、公司评价等级
 */
public class AddKeyEvalActivity extends BaseActivity {
	String id;
	EditText principal;
	EditText selfEvaluation;
	EditText comEvaluation;
	private HkDialogLoading alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_bench_addkeyeval);
		alert = new HkDialogLoading(this);
		id = getIntent().getStringExtra("id");
		principal = (EditText) findViewById(R.id.principal);
		selfEvaluation = (EditText) findViewById(R.id.selfEvaluation);
		comEvaluation = (EditText) findViewById(R.id.comEvaluation);
		principal.setText(getIntent().getStringExtra("principal"));
		selfEvaluation.setText(getIntent().getStringExtra("selfEvaluation"));
		comEvaluation.setText(getIntent().getStringExtra("comEvaluation"));
		// A box is shown only when its flag is true; with the default false it keeps the
		// visibility the layout gives it.
		if (getIntent().getBooleanExtra("candoSelf", false)) {
			findViewById(R.id.selfEvaluationContainer).setVisibility(View.VISIBLE);
		}
		if (getIntent().getBooleanExtra("candoGroup", false)) {
			findViewById(R.id.comEvaluationContainer).setVisibility(View.VISIBLE);
		}
	}

	void submit() {
		alert.show();
		BaseStringRequest strReq = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()
				+ "/padPm.do?method=updateBenchmarkingEvalKey", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Any successful HTTP response counts as saved; the response body is not read.
				alert.dismiss();
				setResult(RESULT_OK);
				finish();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				alert.dismiss();
				Toast.makeText(AddKeyEvalActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Built when Volley sends the request, so it reads the boxes at that moment; a
				// hidden box still sends its text, which is the value the intent gave it or empty
				// when that extra was absent.
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", id);
				params.put("selfEvaluation", "" + selfEvaluation.getText());
				params.put("comEvaluation", "" + comEvaluation.getText());
				params.put("principal", "" + principal.getText());
				return params;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(strReq);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_menu1, menu);
		// The save item uses an action view, so the tap is handled by its inner TextView rather
		// than by onOptionsItemSelected.
		TextView btn1 = (TextView) menu.findItem(R.id.menu_save).getActionView().findViewById(R.id.action_save);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		return true;
	}
}
