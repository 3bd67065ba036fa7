/*
 * Shows five cumulative work-process counters fetched from the server. loadData sends one POST
 * request. The response is parsed by Util.jsonToList, and the first map fills the counter
 * TextViews and makes the container visible. An empty list or a failed request leaves the
 * container at its layout visibility, and the loading dialog is dismissed in both callbacks.
 */
package com.zt.pm2.infonotice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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

import java.util.List;
import java.util.Map;

/**工作进程
 */
public class WorkProcessActivity extends BaseActivity{

	private HkDialogLoading alert;
	private TextView knowledgeBase,lessonConvert,
	projectMgrSum,pm2ProjectCheck,totalProcess;
	/**
	 * Wraps the counters and is made visible only after a non-empty response.
	 */
	private View container;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_workprocess);

		setTitle("工作进程");
		alert = new HkDialogLoading(this);

		knowledgeBase = (TextView) findViewById(R.id.knowledgeBase);//知识库 推荐做法
		lessonConvert = (TextView) findViewById(R.id.lessonConvert);//经验教训总结转换 
		projectMgrSum = (TextView) findViewById(R.id.projectMgrSum);//项目风险累计识别 
		pm2ProjectCheck = (TextView) findViewById(R.id.pm2ProjectCheck);//工程管理纪要累计  
		totalProcess = (TextView) findViewById(R.id.totalProcess);//管理流程执行累计 

		container = findViewById(R.id.container);

		loadData();
	}
	
	void loadData(){
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName()+"/padPm.do?method=getWorkProcess",new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				List<Map<String,Object>> list = Util.jsonToList(response);
				// Only the first element is read, and any further elements are ignored.
				if(list.size()>0){
					Map<String,Object> m = list.get(0);
					container.setVisibility(View.VISIBLE);
					knowledgeBase.setText("工程管理推荐做法："+m.get("knowledgeBase")+"条");
					lessonConvert.setText("经验教训总结转换："+m.get("lessonConvert")+"条");
					projectMgrSum.setText("项目风险累计识别："+m.get("pm2ProjectCheck")+"条");
					pm2ProjectCheck.setText("工程管理纪要累计："+m.get("projectMgrSum")+"条");
					totalProcess.setText("管理流程执行累计："+m.get("totalProcess")+"条");
				}
				// The dialog is dismissed whether or not the list had data.
				alert.dismiss();
			}
		},new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				alert.dismiss();
			}
		});

		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
}
