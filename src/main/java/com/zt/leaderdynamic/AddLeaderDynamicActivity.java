/*
 * Form for entering a leader's absence: name, post, leave and return dates, destination and work
 * content. The save action in the options menu calls submit, which checks required fields, shows a
 * loading dialog and posts all six fields through the shared Volley queue. On success it returns
 * RESULT_OK to the caller and closes; on failure it shows a toast and stays open so the input is
 * kept.
 */
package com.zt.leaderdynamic;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.zt.base.DateDialog;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.HashMap;
import java.util.Map;

public class AddLeaderDynamicActivity extends BaseActivity {
	
	private EditText leader;
	private EditText career;
	private TextView leafDate;
	private TextView backDate;
	private EditText outPlace;
	private EditText workContent;
	private HkDialogLoading alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_leader_dynamic);
		
		alert = new HkDialogLoading(AddLeaderDynamicActivity.this);
		leader = (EditText)findViewById(R.id.leader);
		career = (EditText)findViewById(R.id.career);
		leafDate = (TextView)findViewById(R.id.leafDate);
		backDate = (TextView)findViewById(R.id.backDate);
		outPlace = (EditText)findViewById(R.id.outPlace);
		workContent = (EditText)findViewById(R.id.workContent);
	}
	
	/**
	 * Takes the tapped date view, which must be a TextView since it is cast and handed to the date
	 * dialog.
	 */
	public void checkDate(View view){
		DateDialog dateDialog = new DateDialog();
		dateDialog.show((TextView)view, getFragmentManager());
	}

	void submit() {
		// career is the only field allowed to be empty; every other field must have text before
		// anything is sent.
		if(TextUtils.isEmpty(leader.getText())||TextUtils.isEmpty(leafDate.getText())||
				TextUtils.isEmpty(backDate.getText())||TextUtils.isEmpty(outPlace.getText())||TextUtils.isEmpty(workContent.getText())){
			Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog is dismissed in the success listener and in the error listener.
		alert.show();
		// Volley calls getParams when it builds the body, so the field values at send time are
		// what get posted.
		BaseStringRequest mTagRequest = new BaseStringRequest(
				Request.Method.POST, LoginData.getServerName()+"/pad.do?method=setRegionOutInfoForGroupleader",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// RESULT_OK is what makes the list screen reset and reload.
						AddLeaderDynamicActivity.this.setResult(RESULT_OK);
						finish();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast.makeText(AddLeaderDynamicActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
					}
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("leader", leader.getText()+"");
				map.put("career", career.getText()+"");
				map.put("leafDate", leafDate.getText()+"");
				map.put("backDate", backDate.getText()+"");
				map.put("outPlace", outPlace.getText()+"");
				map.put("workContent", workContent.getText()+"");
				return map;
			}
		};
		// Uses the app-wide singleton queue, while the list and detail screens each create their
		// own.
		VolleySingleton.getInstance(this).addToRequestQueue(mTagRequest);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.save_menu1, menu);
		MenuItem item = menu.findItem(R.id.menu_save);
		// The save button is a custom action view, so its tap is handled by this listener rather
		// than by onOptionsItemSelected.
		TextView btn1 = (TextView) item.getActionView().findViewById(
				R.id.action_save);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		return true;
	}
}
