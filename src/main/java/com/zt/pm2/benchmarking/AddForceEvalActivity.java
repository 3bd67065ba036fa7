/*
 * Edits a benchmarking record's responsible person and two yes/no evaluation flags, then posts
 * them to updateBenchmarkingEvalForce. Starting values and the candoSelf and candoGroup
 * permissions come from intent extras. Each switch row is made visible only with its permission,
 * and the switches keep the flags as "1" or "0" strings. Saving returns RESULT_OK and closes on
 * success, or shows a toast and stays open on failure.
 */
package com.zt.pm2.benchmarking;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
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

public class AddForceEvalActivity extends BaseActivity
{
	String id;
	/**
	 * Sent as selfEvaluation; holds the intent value until the switch is toggled, then "1" or "0".
	 */
	String selfEvaluationStr;
	String comEvaluationStr;
	String principalStr;
	
	EditText principal;
	Switch selfEvaluation;
	Switch comEvaluation;
	
	View selfEvaluationContainer;
	View comEvaluationContainer;
	
	View div1;
	View div2;
	
	private HkDialogLoading alert;
	
	private boolean candoSelf;
	private boolean candoGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pm2_bench_addeval);
		alert = new HkDialogLoading(this);

		id = getIntent().getStringExtra("id");
		selfEvaluationStr = getIntent().getStringExtra("selfEvaluation");
		comEvaluationStr = getIntent().getStringExtra("comEvaluation");
		principalStr = getIntent().getStringExtra("principal");
		candoSelf = getIntent().getBooleanExtra("candoSelf", false);
		candoGroup = getIntent().getBooleanExtra("candoGroup", false);
		
		principal = (EditText) findViewById(R.id.principal);
		selfEvaluation = (Switch) findViewById(R.id.selfEvaluation);
		comEvaluation = (Switch) findViewById(R.id.comEvaluation);
		
		selfEvaluationContainer = findViewById(R.id.selfEvaluationContainer);
		comEvaluationContainer = findViewById(R.id.comEvaluationContainer);
		
		div1 = findViewById(R.id.div1);
		div2 = findViewById(R.id.div2);

		principal.setText(principalStr);
		// Only "1" counts as checked. The listeners are attached afterwards, so this initial
		// setting leaves both strings at their intent values.
		selfEvaluation.setChecked(selfEvaluationStr.equals("1"));
		comEvaluation.setChecked(comEvaluationStr.equals("1"));
		
		// Only the permitted rows are made visible here; the flag strings of the other rows are
		// still sent, unchanged.
		if(candoSelf)
		{
			selfEvaluationContainer.setVisibility(View.VISIBLE);
			div1.setVisibility(View.VISIBLE);
		}
		if(candoGroup)
		{
			comEvaluationContainer.setVisibility(View.VISIBLE);
			div2.setVisibility(View.VISIBLE);
		}
		selfEvaluation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1)
			{
				selfEvaluationStr = arg1 ? "1" : "0";
			}
		});
		comEvaluation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1)
			{
				comEvaluationStr = arg1 ? "1" : "0";
			}
		});
	}
	
	/**
	 * The success handler ignores the response body, so any success status counts as saved.
	 */
	void submit()
	{
		alert.show();
		BaseStringRequest strReq = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()
				+ "/padPm.do?method=updateBenchmarkingEvalForce", new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				alert.dismiss();
				setResult(RESULT_OK);
				AddForceEvalActivity.this.finish();
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				alert.dismiss();
				Toast.makeText(AddForceEvalActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			}
		})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				// Read when Volley builds the body, so the values current at send time are used;
				// concatenation turns the principal field's text into a String.
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", id);
				params.put("selfEvaluation", selfEvaluationStr);
				params.put("comEvaluation", comEvaluationStr);
				params.put("principal",""+principal.getText());
				return params;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(strReq);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.save_menu1, menu);

		MenuItem item = menu.findItem(R.id.menu_save);
		TextView btn1 = (TextView) item.getActionView().findViewById(R.id.action_save);
		// The save item uses an action view, so its inner TextView gets the click rather than
		// onOptionsItemSelected.
		btn1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submit();
			}
		});
		return true;
	}
}
