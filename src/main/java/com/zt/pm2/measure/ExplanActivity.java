/*
 * Shows the measurement briefing plan and its recorded result for one project. init reads
 * projectId from the intent, binds the views and calls loadData, which POSTs the id to the server;
 * on success the first map of the response fills the plan text, the second fills the result text
 * and two pictures, and each picture opens PhotoCheckActivity when tapped. A loading dialog stays
 * up from the request until either the success or error callback. measureExplan opens
 * MeasurePlanActivity for the same project.
 */
package com.zt.pm2.measure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.PhotoCheckActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExplanActivity extends BaseActivity {

	/**
	 * Sent as the only request parameter and passed on by measureExplan.
	 */
	private String projectId;
	private HkDialogLoading alert;
	private TextView plan;
	private TextView explan;
	private NetworkImageView clarificaitonPicPath;
	private NetworkImageView clarificaitonAssignPicPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_measure_explan);
		init();
	}

	/**
	 * Runs after setContentView so findViewById finds the views; loadData comes last so every view
	 * is bound before a response can arrive.
	 */
	private void init() {
		setTitle("实测交底与进展");
		projectId = getIntent().getStringExtra("projectId");
		alert = new HkDialogLoading(this);

		clarificaitonPicPath = (NetworkImageView) findViewById(R.id.clarificaitonPicPath);
		clarificaitonAssignPicPath = (NetworkImageView) findViewById(R.id.clarificaitonAssignPicPath);

		plan = (TextView) findViewById(R.id.plan);
		explan = (TextView) findViewById(R.id.explan);
		loadData();
	}

	void loadData() {
		alert.show();
		BaseStringRequest postRequest = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName()
						+ "/padPm.do?method=getActualMeasureClarificaitonDataByProjectId",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The response must parse into a list of at least two maps: index 0 is the
						// plan, index 1 the recorded briefing.
						List<Map<String, Object>> list = Util
								.jsonToList(response);
						final Map planMap = list.get(0);
						final Map explanMap = list.get(1);
						// Missing keys are concatenated as the text null rather than skipped.
						plan.setText("计划交底日期:"
								+ planMap.get("planClarificaitonDate") + "\n"
								+ "结构类型:" + planMap.get("structureShape") + "\n"
								+ "模板体系:" + planMap.get("templateSystem"));

						explan.setText("计划交底日期:"
								+ explanMap.get("clarificaitonDate") + "\n"
								+ "交底人:" + explanMap.get("clarificaitonMan")
								+ "\n" + "是否准备设备:"
								+ explanMap.get("isHasDevice") + "\n" + "被交底人:"
								+ explanMap.get("joinClarificaitonJoinMan")
								+ "\n" + "综合评价:"
								+ explanMap.get("evaluationGrade") + "\n"
								+ "学习态度:" + explanMap.get("learnAttitude")
								+ "\n" + "互动性:"
								+ explanMap.get("interactive"));

						// The image URL is the server name, a slash and the stored relative path,
						// so a path a/b.jpg loads from the server root as /a/b.jpg.
						clarificaitonPicPath
								.setImageUrl(
										LoginData.getServerName()
												+ "/"
												+ explanMap
														.get("clarificaitonPicPath"),
										VolleySingleton.getInstance(
												ExplanActivity.this)
												.getImageLoader());
						clarificaitonAssignPicPath
								.setImageUrl(
										LoginData.getServerName()
												+ "/"
												+ explanMap
														.get("clarificaitonAssignPicPath"),
										VolleySingleton.getInstance(
												ExplanActivity.this)
												.getImageLoader());
						// Tap handlers are attached only on success, so before a response or after
						// an error the pictures do nothing when tapped. PhotoCheckActivity
						// receives the slash-prefixed path without the server name, plus the
						// isNetworkImage flag.
						clarificaitonPicPath
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												ExplanActivity.this,
												PhotoCheckActivity.class);
										intent.putExtra("photoPath", "/"
												+ explanMap
														.get("clarificaitonPicPath"));
										intent.putExtra("isNetworkImage", true);
										startActivity(intent);
									}
								});
						clarificaitonAssignPicPath
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												ExplanActivity.this,
												PhotoCheckActivity.class);
										intent.putExtra(
												"photoPath",
												"/"
														+ explanMap
																.get("clarificaitonAssignPicPath"));
										intent.putExtra("isNetworkImage", true);
										startActivity(intent);
									}
								});

						// Dismissed only after all views are filled, so the dialog covers the
						// whole update.
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only the dialog is closed; the texts and pictures keep their
						// layout defaults.
						alert.dismiss();
					}
				}) {
			// Volley sends these pairs as the form body of the POST.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("projectId", projectId);
				return map;
			}
		};
		// Volley runs the request off the main thread and delivers both callbacks on the main
		// thread, which is why they can touch views directly.
		VolleySingleton.getInstance(this).addToRequestQueue(postRequest);
	}

	/**
	 * The View parameter matches the signature Android uses for click handlers declared in a
	 * layout.
	 */
	public void measureExplan(View view) {
		Intent intent = new Intent(this, MeasurePlanActivity.class);
		intent.putExtra("projectId", projectId);
		startActivity(intent);
	}

}
