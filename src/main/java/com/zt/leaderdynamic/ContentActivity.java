/*
 * Shows one absence record in full. The id from the launching intent is posted to the server, the
 * JSON reply is parsed into a map, and its six fields are written as labelled lines into a padded
 * TextView that is the whole layout. The activity owns its own Volley queue, cancels requests
 * tagged with itself on stop and stops the queue on destroy.
 */
package com.zt.leaderdynamic;

import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.LoginData;

import java.util.HashMap;
import java.util.Map;

public class ContentActivity extends BaseActivity{
	private String id;
	private HkDialogLoading alert;
	private RequestQueue mRequestQueue;
	private TextView textview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textview = new TextView(this);
		textview.setPadding(50, 50, 50, 50);
		// 1.5f multiplies the line height, spacing out the six labelled lines.
		textview.setLineSpacing(0, 1.5f);
		setContentView(textview);

		// The list screen puts this extra when a row is tapped; it is posted as the only request
		// parameter.
		id = getIntent().getStringExtra("id");
		alert = new HkDialogLoading(ContentActivity.this);
		mRequestQueue = Volley.newRequestQueue(this);
		loadData();
	}

	void loadData() {
		alert.show();
		BaseStringRequest mTagRequest = new BaseStringRequest(
				Request.Method.POST, LoginData.getServerName()+"/pad.do?method=getRegionInfoOutContentById",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A key missing from the reply prints as "null", since Map.get returns
						// null and string concatenation renders it that way.
						Map data = Util.getMapForJson(response);
						textview.setText("姓名："+data.get("leader")+"\n"+
								  "职务："+data.get("career")+"\n"+
								  "离开时间："+data.get("leafDate")+"\n"+
								  "返回时间："+data.get("backDate")+"\n"+
								  "外出去向："+data.get("outPlace")+"\n"+
								  "工作内容："+data.get("workContent"));
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On error only the dialog closes; the text view stays empty and no
						// message is shown.
						alert.dismiss();
					}
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				return map;
			}
		};
		mRequestQueue.add(mTagRequest);
	}

	/**
	 * 停止volley
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Cancels queued requests whose tag is this activity so their listeners do not update a
		// stopped screen.
		mRequestQueue.cancelAll(this);
	}

	@Override
	protected void onDestroy() {
		// Stopped before super.onDestroy so the queue's worker threads end with the activity.
		mRequestQueue.stop();
		super.onDestroy();
	}

}
