/*
 * Collects a project management summary from five text fields and posts it, with the orgId passed
 * in by the launching intent, to the server's setProjectMgrSum method. Tapping the save action
 * view in the options menu calls submit, which shows a loading dialog and queues a POST on the
 * shared VolleySingleton queue. On success the screen returns RESULT_OK and finishes. On error the
 * dialog is only dismissed, so the form stays open with its text intact.
 */
package com.zt.pm2.ProjectMgrSum;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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

public class AddMgrSumActivity extends BaseActivity{

	private EditText projectName;
	private EditText projectManager;
	private EditText keyWord;
	private EditText checkMan;
	private EditText sumContent;

	private String orgId="";
	private HkDialogLoading alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_msgsum_add);
		alert=new HkDialogLoading(this);
		// orgId is null when the extra is absent, and getParams then sends the text "null" because
		// of orgId+"".
		orgId=getIntent().getStringExtra("orgId");

		projectName=(EditText)findViewById(R.id.projectName);
		projectManager=(EditText)findViewById(R.id.projectManager);
		keyWord=(EditText)findViewById(R.id.keyWord);
		checkMan=(EditText)findViewById(R.id.checkMan);
		sumContent=(EditText)findViewById(R.id.sumContent);
	}
	private void submit() {
		alert.show();
		BaseStringRequest request=new BaseStringRequest(Method.POST,
				LoginData.getServerName()+"/padPm.do?method=setProjectMgrSum", 
				new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				alert.dismiss();
				Intent intent = new Intent();
				// The empty intent carries no data, and RESULT_OK only reaches a caller that used
				// startActivityForResult.
				setResult(RESULT_OK, intent);  
				finish();
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				alert.dismiss();

			}}){
			@Override
			protected Map<String,String> getParams() throws AuthFailureError{
				// Volley calls getParams when it sends the request, so the fields are read at send
				// time, not when submit builds the request.
				Map<String,String> params = new HashMap<String,String>();
				// getText()+"" turns the Editable into a String, so an untouched field is sent as
				// an empty string.
				params.put("projectName", projectName.getText()+"");
				params.put("projectManager", projectManager.getText()+"");
				params.put("keyWord", keyWord.getText()+"");
				params.put("checkMan", checkMan.getText()+"");
				params.put("sumContent", sumContent.getText()+"");
				params.put("orgId", orgId+"");
				return params;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_menu1, menu);
		MenuItem item = menu.findItem(R.id.menu_save);
		// The save button is a custom action view, and such a view handles its own clicks, so the
		// listener is attached to its TextView here.
		TextView btn1 = (TextView) item.getActionView().findViewById(R.id.action_save);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		return true;
	}

}
