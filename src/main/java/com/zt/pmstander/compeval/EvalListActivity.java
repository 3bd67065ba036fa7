/*
 * Shows the evaluation rows for one project part. onCreate reads the project, part and company ids
 * from the launching intent, sets the title and sends one POST through loadData. The response rows
 * go into listData, and the inner adapter shows each row as one HTML-styled TextView. The loading
 * flag links the lifecycle methods: onStop cancels requests tagged with the activity, and
 * onRestart sends the request again only while the flag is still set, because a cancelled Volley
 * request runs neither callback.
 */
package com.zt.pmstander.compeval;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvalListActivity extends BaseListActivity{
	private String projectId;//项目ID
	private String projectName;//项目名称
	private String orgId;//区域公司ID
	private String part;//项目部位
	private HkDialogLoading alert;
	private RequestQueue mRequestQueue;
	private List<Map<String,Object>> listData = new ArrayList<Map<String,Object>>();
	private ListAdapter mAdapter;
	/**
	 * Set when loadData sends a request and cleared by whichever callback runs; onRestart reads it
	 * to decide whether to reload.
	 */
	private boolean loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		projectId = intent.getStringExtra("projectId");
		projectName = intent.getStringExtra("projectName");
		orgId = intent.getStringExtra("orgId");
		part = intent.getStringExtra("part");
		// For example, project A and part 外墙 give the title A【外墙】.
		setTitle(projectName+"【"+part+"】");
		
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		
		mAdapter = new ListAdapter();
		setListAdapter(mAdapter);
		
		loadData();
	}
	
	void loadData()
	{
		// The dialog stays up until one of the two callbacks dismisses it.
		alert.show();
		loading = true;
		BaseStringRequest request = new BaseStringRequest(
				Method.POST, LoginData.getServerName()
						+ "/pad.do?method=getCompProjectEval",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// getView reads each returned map by the keys throughEval, standardNode,
						// operationStandard and evalAnalysis.
						List<Map<String,Object>> resultList = Util.jsonToList(response);
						// Rows are appended, not replaced. loadData runs again only when a pending
						// request was cancelled, so the list holds a single response.
						listData.addAll(resultList);
						mAdapter.notifyDataSetChanged();
						loading = false;
						alert.dismiss();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// The flag is cleared on failure too, so a later restart does not resend a
						// request that already failed.
						loading = false;
						alert.dismiss();
						Toast  toast = Toast.makeText(getApplicationContext(),
								"获取数据失败", Toast.LENGTH_LONG);
				        toast.setGravity(Gravity.CENTER, 0, 0);
				        toast.show();
					}
				}) {

			/**
			 * 传递会话Id
			 */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", "JSESSIONID="
						+ LoginData.getLoginSessionId());
				return headers;
			}

			@Override
			protected Map<String, String> getParams(){
				// The three intent values are posted as form fields; Volley reads them when it
				// builds the body, not when the request object is created.
				Map<String, String> params = new HashMap<String, String>();
				params.put("projectId", projectId);
				params.put("part",part);
				params.put("orgId",orgId);
				return params;
			}

		};
		// Tagging with the activity lets onStop cancel only this screen's requests.
		request.setTag(this);
		mRequestQueue.add(request);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// A cancelled request delivers no callback, so loading stays true and onRestart knows to
		// send it again.
		mRequestQueue.cancelAll(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only a load cut off by onStop is resent; a finished or failed load is left as is.
		if (loading) {
			loadData();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRequestQueue.stop();
	}
	
	class ListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String,Object> data = listData.get(position);
			ViewHolder holder;
			// A new padded TextView is built only when no recycled view is offered; a recycled one
			// already carries its ViewHolder in its tag.
			if (convertView == null) {
				TextView view = new TextView(parent.getContext());
				view.setBackgroundColor(Color.WHITE);
				view.setPadding(10, 10, 10, 10);
				holder = new ViewHolder();
				holder.textView = view;
				convertView = view;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Joining with an empty string turns a missing value into the text null instead of
			// throwing.
			String throughEvalCode = data.get("throughEval")+"";//是否达标
			String throughEval = throughEvalCode;//是否达标
			String tagStart="";
			String tagEnd="";
			// Code 1 shows 是. Code 2 shows 否 and wraps the whole row in a red font tag. Any other
			// value, such as 0, is shown as received.
			if(throughEvalCode.equals("1"))
			{
				throughEval = "是";
			}else if(throughEvalCode.equals("2"))
			{
				 throughEval = "否";
				 tagStart="<font color='red'>";
				 tagEnd="<font/>";
			}
			String html = tagStart+"<B>标准节点：</B>"+data.get("standardNode")+"<br/>"
					+ "<B>作业标准：</B>"+data.get("operationStandard")+"<br/>"
					+ "<B>是否达标：</B>"+throughEval+"<br/>"
					+ "<B>验评分析：</B>"+data.get("evalAnalysis")+tagEnd;
			// Html.fromHtml turns the B, br and font tags into styled text inside the single
			// TextView.
			holder.textView.setText(Html.fromHtml(html));
			return convertView;
		}
	}
	class ViewHolder {
		TextView textView;//文本框
	}
}
