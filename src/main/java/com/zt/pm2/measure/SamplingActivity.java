/*
 * Lets the user enter a floor range for each name in a comma-separated plan name passed in the
 * intent, then posts those ranges with the project and plan ids as a random-sampling result. init
 * builds one row per name and keeps the row's two edit fields in parallel arrays by index, and
 * submit reads them back by the same index. The menu's save action starts submit, and a successful
 * response closes the screen.
 */
package com.zt.pm2.measure;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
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

public class SamplingActivity extends BaseActivity {

	private HkDialogLoading alert;
	private LinearLayout container;
	/**
	 * Read from the intent extras "planName", "planId" and "projectId"; planName must be non-null
	 * because init splits it.
	 */
	private String planName, projectId, planDetailMeasureId;
	private EditText[] floorFromText;
	private EditText[] floorToText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_measure_sampling);
		init();
	}

	private void init() {
		setTitle("实测随机抽号");
		alert = new HkDialogLoading(this);
		container = (LinearLayout) findViewById(R.id.container);
		planName = getIntent().getStringExtra("planName");
		planDetailMeasureId = getIntent().getStringExtra("planId");
		projectId = getIntent().getStringExtra("projectId");
		// For example, "A,B" gives two rows labelled A and B.
		String[] planNameArr = planName.split(",");
		floorFromText=new EditText[planNameArr.length];
		floorToText=new EditText[planNameArr.length];
		for (int i = 0; i < planNameArr.length; i++) {
			View view = LinearLayout.inflate(this,
					R.layout.item_pm2_measure_sampling, null);
			EditText down=(EditText) view.findViewById(R.id.down);
			EditText up=(EditText) view.findViewById(R.id.up);
			floorFromText[i]=down;
			floorToText[i]=up;
			TextView num = (TextView) view.findViewById(R.id.num);
			num.setText(planNameArr[i]);
			container.addView(view);
		}
	}

	private void submit() {
		Map<String, String> m=new HashMap<String, String>();
		// Six keys are pre-filled empty so the server always receives floorFrom1-3 and floorTo1-3.
		// With two rows the loops fill keys 1 and 2 and leave floorFrom3 and floorTo3 as "". A
		// fourth row would add floorFrom4.
		m.put("floorFrom1", "");
		m.put("floorFrom2", "");
		m.put("floorFrom3", "");
		m.put("floorTo1", "");
		m.put("floorTo2", "");
		m.put("floorTo3", "");
		for(int i=0;i<floorFromText.length;i++){
			// Keys are 1-based; ""+ turns the field's editable into its text.
			m.put("floorFrom"+(i+1), ""+floorFromText[i].getText());
		}
		for(int i=0;i<floorToText.length;i++){
			m.put("floorTo"+(i+1), ""+floorToText[i].getText());
		}
		m.put("projectId", projectId);
		m.put("planDetailMeasureId", planDetailMeasureId);
		alert.show();
		BaseStringRequest request = new BaseStringRequest(
				Method.POST,
				LoginData.getServerName()
						+ "/padPm.do?method=setActualMeasureSampleResultData",
				new Response.Listener<String>() {
					public void onResponse(String response) {
						alert.dismiss();
						// The screen closes only on success; on error the dialog is dismissed and
						// the entries stay so the user can submit again.
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return m;
			}
		};
		VolleySingleton.getInstance(SamplingActivity.this)
				.addToRequestQueue(request);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_menu1, menu);
		MenuItem item = menu.findItem(R.id.menu_save);
		View view = item.getActionView();
		// The save item uses a custom action view, so the click is caught on its text view and
		// never reaches onOptionsItemSelected.
		TextView btn1 = (TextView) view.findViewById(R.id.action_save);
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
		return true;
	}
	
}
