/*
 * Form that saves a pull status for one project and evaluation year. init reads projectId,
 * projectName (used as the title), status and evalYear from the Intent, and hides the pull-type
 * selector when status is "2". onClick dispatches by view id to the type chooser or to
 * saveToServer. saveToServer posts the Intent values together with the current text of both views.
 * On success it sets RESULT_OK and finishes; on failure the form stays open.
 */
package com.zt.pmstander.projecteval;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.data.LoginData;

import java.util.HashMap;
import java.util.Map;

public class PullAddActivity extends BaseActivity {

	private HkDialogLoading alert;
	private RequestQueue mRequestQueue;
	/**
	 * All four are copied from the Intent in init; only projectName is shown, the others are sent
	 * by saveToServer.
	 */
	private String projectId,evalYear,status,projectName;
	private TextView tv_projecteval_pullType;
	private EditText tv_projecteval_desc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm_projecteval_pull_add);
		init();
	}
	
	void init(){
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		
		tv_projecteval_pullType=(TextView)findViewById(R.id.tv_projecteval_pullType);
		tv_projecteval_desc=(EditText)findViewById(R.id.tv_projecteval_desc);
		
		projectId=getIntent().getStringExtra("projectId");
		projectName=getIntent().getStringExtra("projectName");
		setTitle(projectName);
		status=getIntent().getStringExtra("status");
		// With status "2" the selector is hidden and cannot be tapped, so pullType is sent as
		// whatever text the view already holds.
		if(status.equals("2")){
			tv_projecteval_pullType.setVisibility(View.GONE);
		}
		
		evalYear=getIntent().getStringExtra("evalYear");
	}
	/**
	 * Public with a single View argument; it routes on the clicked view's id and ignores any other
	 * id.
	 */
	public void onClick(View v){
		int resId = v.getId();
		switch (resId) {
		case R.id.tv_projecteval_pullType:
			showPullType();
			break;
		case R.id.btn_projecteval_sure:
			saveToServer();
			break;

		default:
			break;
		}
	}

	/**
	 * The chosen label is written into the TextView, and that text is what saveToServer sends as
	 * pullType; the cancel button only closes the dialog.
	 */
	void showPullType(){
		final String[] arr = new String[] { "局部拉闸", "全面拉闸" };
		new AlertDialog.Builder(this).setTitle("请选择")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setItems(arr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					tv_projecteval_pullType.setText(arr[which]);
				dialog.dismiss();
			}
		})
		.setNegativeButton("取消", null).show();
	}
	
	/**
	 * The loading dialog is dismissed on both paths, and only success closes the activity and
	 * reports RESULT_OK to the caller.
	 */
	void saveToServer(){
		alert.show();
		BaseStringRequest strReq = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/pad.do?method=setPullStatus",
				new Response.Listener<String>() {
					public void onResponse(String response) {
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(),
								"保存成功", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						setResult(RESULT_OK);
						finish();
					}
				}, 
				new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(),
								"保存失败", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("projectId", projectId);
				params.put("evalYear", evalYear);
				params.put("status", status);
				// Prepending "" turns the CharSequence into a String, so an empty field is sent as
				// "" rather than skipped.
				params.put("remarks", "" + tv_projecteval_desc.getText());
				params.put("pullType", "" + tv_projecteval_pullType.getText());
				return params;
			}
		};
		mRequestQueue.add(strReq);
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    // Cancels every queued request tagged with this activity, so a save still pending when the
	    // screen stops is dropped.
	    mRequestQueue.cancelAll(this);
	}
}
