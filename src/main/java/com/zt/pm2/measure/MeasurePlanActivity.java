/*
 * Lists the measurement plans of a project, split into two phases that the user toggles with two
 * text buttons. loadData posts the projectId and splitList sorts the rows by their "phase" value
 * into list1 ("oneThird") and list2 ("twoThird"). Rows with any other phase are dropped. The
 * adapter is bound to list, which first receives list1, and each button refills list with one
 * phase and recolours the buttons. Tapping a plan calls checkPermision, which asks the server
 * whether sampling can start and opens either the sampling screen or the sample-result screen.
 */
package com.zt.pm2.measure;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Description 实测实量计划界面
 * 
 */

public class MeasurePlanActivity extends BaseListActivity {
	private HkDialogLoading alert;

	private TextView button1;
	private TextView button2;
	private String projectId;
	
	/**
	 * Backing list of the adapter; it is refilled in place so that notifyDataSetChanged refreshes
	 * the same adapter.
	 */
	List list = new ArrayList();
	/**
	 * Rows of the "oneThird" phase, shown first after loading and by button1.
	 */
	List list1 = new ArrayList();
	/**
	 * Rows of the "twoThird" phase, shown by button2.
	 */
	List list2 = new ArrayList();

	private SimpleAdapter simpleAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_measure_plan);
		init();
		
	}
	
	private void init() {
		this.setTitle("实测实量计划");
		alert = new HkDialogLoading(this);
		projectId = getIntent().getStringExtra("projectId");
		button1 = (TextView) findViewById(R.id.button1);
		button2 = (TextView) findViewById(R.id.button2);
		// Each row shows only the plan's "planName" in the fieldLabel view.
		simpleAdapter = new SimpleAdapter(this, list, R.layout.z_base_item3_nobac,
				new String[] { "planName" }, new int[] { R.id.fieldLabel });
		this.setListAdapter(simpleAdapter);
		loadData();
		final ColorStateList cslBlack = getResources().getColorStateList(
        	    R.color.black);
		final ColorStateList cslBlue = getResources().getColorStateList(
        	    R.color.deepblue);
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				button1
						.setTextColor(cslBlue);
				button2
						.setTextColor(cslBlack);
	            // Clearing before adding ensures list holds exactly one phase and never both.
	            list.clear();
				list.addAll(list1);
				simpleAdapter.notifyDataSetChanged();
			}
		});

		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				button2
						.setTextColor(cslBlue);
				button1
						.setTextColor(cslBlack);
	            list.clear();
				list.addAll(list2);
				simpleAdapter.notifyDataSetChanged();
			}
		});
	}
	
	void loadData(){
		alert.show();
		BaseStringRequest request = new BaseStringRequest(
				com.android.volley.Request.Method.POST, LoginData.getServerName()
						+ "/padPm.do?method=getActualMeasurePlanList",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							splitList(Util.jsonToList(response));
							// After loading, the first phase is shown by default.
							list.addAll(list1);
							simpleAdapter.notifyDataSetChanged();
							alert.dismiss();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							alert.dismiss();
							Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败",
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("projectId", projectId);
					return map;
				}
			};

			VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
	

	@SuppressWarnings("rawtypes")
	private void splitList(List list) {
		for (int i = 0; i < list.size(); i++) {
			Map map = (Map) list.get(i);
			if ("oneThird".equals(map.get("phase").toString())) {
				list1.add(map);
			} else if("twoThird".equals(map.get("phase").toString())){
				list2.add(map);
			}
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes the phase currently shown, because list holds only that phase's rows.
		Map item = (Map) list.get(position);
		checkPermision(item);
		super.onListItemClick(l, v, position, id);
	}
	
	//按服务端返回的 canDo 进入抽样界面或抽样结果界面
	void checkPermision(final Map item){
		alert.show();
		BaseStringRequest request = new BaseStringRequest(
				com.android.volley.Request.Method.POST, LoginData.getServerName()
						+ "/padPm.do?method=checkStartSimple",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							alert.dismiss();
							
							Map map = Util.getMapForJson(response);
							// The value is turned into text before parsing, so a missing "canDo"
							// becomes "null", parses as false, and leads to the result screen.
							boolean canDo = Boolean.parseBoolean(map.get("canDo")+"");
							if(canDo){
								Intent intent = new Intent(MeasurePlanActivity.this, SamplingActivity.class);
								intent.putExtra("planName", ""+item.get("planName"));
								intent.putExtra("planId", ""+item.get("planId"));
								intent.putExtra("projectId", projectId);
								startActivity(intent);
							}else{
								Intent intent = new Intent(MeasurePlanActivity.this, SampleResultActivity.class);
								intent.putExtra("planName", ""+item.get("planName"));
								intent.putExtra("planId", ""+item.get("planId"));
								intent.putExtra("projectId", projectId);
								startActivity(intent);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							alert.dismiss();
							Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败",
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					// The plan's planId is sent under the parameter name planDetailMeasureId.
					map.put("planDetailMeasureId", ""+item.get("planId"));
					return map;
				}
			};

			VolleySingleton.getInstance(this).addToRequestQueue(request);
	}


}
