/*
 * Edits the header data of a measurement record and posts it to the server: buildings, building
 * number, teams, measurer, accompanying person and date. onCreate pre-fills the fields from a
 * SerializableMap extra and starts loading the project's building list at once. That list feeds a
 * multi-choice dialog, which writes the ticked names into buildingName as a comma-joined string.
 * Date picking is handed to a reusable DateDialog. saveData requires every field to be non-empty
 * and posts the map from generateInfo. On success it returns the same map under "map" with
 * RESULT_OK and finishes.
 */
package com.zt.pm2x.measure;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.DateDialog;
import com.zt.base.SimpleAlert1;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateCompanyMeasureInfoActivity extends BaseActivity {

	String id;
	TextView projectName;
	TextView buildingName;
	EditText buildingNo;
	EditText woodTeam;
	EditText tilerTeam;
	EditText measureMan;
	EditText accompanied;
	TextView measureDate;
	/**
	 * Stays null until getAllUnitComponentList succeeds; each entry is a map read for its
	 * "buildingName" key.
	 */
	private List buildingNameList;
	/**
	 * Built once from the first loaded list and reused, so ticks made earlier are kept when the
	 * dialog is opened again.
	 */
	private AlertDialog buildingNameDialog;
	/**
	 * Set by the list request's error listener; the next tap on the building field clears it and
	 * requests the list again.
	 */
	private boolean buildingListFailed;
	private HkDialogLoading alert;
	private DateDialog dateDialog;
	String projectId;
	String projectNameStr;
	String measureType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_company_measure_info);
		alert=new HkDialogLoading(this);
		id=getIntent().getStringExtra("id");
		projectId=getIntent().getStringExtra("projectId");
		measureType=getIntent().getStringExtra("measureType");
		projectNameStr=getIntent().getStringExtra("projectName");
		projectName=(TextView)findViewById(R.id.projectName);
		buildingName=(TextView)findViewById(R.id.buildingName);
		buildingNo=(EditText)findViewById(R.id.buildingNo);
		woodTeam=(EditText)findViewById(R.id.woodTeam);
		tilerTeam=(EditText)findViewById(R.id.tilerTeam);
		measureMan=(EditText)findViewById(R.id.measureMan);
		accompanied=(EditText)findViewById(R.id.accompanied);
		measureDate=(TextView)findViewById(R.id.measureDate);
		SerializableMap sMap=(SerializableMap) getIntent().getExtras().get("map");
		Map<String,Object> map=sMap.getMap();
		// Runs after all the views are found, because it writes into them.
		matchInfo(map);
		// Starting the request here gives the list time to arrive before the first tap; no loading
		// dialog is shown for it.
		getAllUnitComponentList();
	}
	
	public void saveData(View v){
		saveData();
	}
	
	public void showBuildingNameDialog(View v){
		// The tap is ignored while the building list is loading; after a failed load it reloads the list.
		if(buildingNameList==null){
			if(buildingListFailed){
				buildingListFailed=false;
				getAllUnitComponentList();
			}
			return;
		}
		if(buildingNameDialog==null){
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			// The arrays are final so the listeners can capture them; checkedItems is shared with
			// the dialog, which updates it on every tick.
			final String[] items=new String[buildingNameList.size()];
			final boolean[] checkedItems=new boolean[buildingNameList.size()];
			for(int i=0;i<buildingNameList.size();i++){
				Map map=(Map) buildingNameList.get(i);
				items[i]=""+map.get("buildingName");
				// Every entry starts unticked, so the buildings pre-filled in buildingName are not
				// shown as ticked.
				checkedItems[i]=false;
			}
			builder.setMultiChoiceItems(items, checkedItems, new OnMultiChoiceClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					checkedItems[which]=isChecked;
				}
			});
			builder.setTitle("请选择楼栋号");
			builder.setPositiveButton("确定", new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// For example, with items A, B and C and only A and C ticked, the loop builds
					// "A,C," and the next step gives "A,C". With nothing ticked the result is
					// empty, which saveData then rejects.
					String buldingNameStr="";
					for(int i=0;i<items.length;i++){
						if(checkedItems[i])
							buldingNameStr+=items[i]+",";
					}
					// drop the trailing comma
					final String buldingNameStrFinal=buldingNameStr.isEmpty()?"":buldingNameStr.substring(0, buldingNameStr.length()-1);
					buildingName.setText(buldingNameStrFinal);
				}
			}).setNegativeButton("取消", null);
			buildingNameDialog=builder.create();
		}
		buildingNameDialog.show();
	}
	@SuppressWarnings("deprecation")
	public void showDateDiaog(View v){
		// Created on the first tap and reused after that.
		if(dateDialog==null)
			dateDialog=new DateDialog();
		// The tapped view is cast to TextView, so this handler may only be bound to a TextView
		// such as measureDate.
		dateDialog.show((TextView)v, getFragmentManager());
	}
	public void saveData(){
		// All seven fields must be non-empty; buildingName is empty when no building was ticked.
		if(!TextUtils.isEmpty(buildingName.getText())&&!TextUtils.isEmpty(buildingNo.getText())&&!TextUtils.isEmpty(woodTeam.getText())&&!TextUtils.isEmpty(tilerTeam.getText())&&!TextUtils.isEmpty(measureMan.getText())&&!TextUtils.isEmpty(accompanied.getText())&&!TextUtils.isEmpty(measureDate.getText())){
			alert.show();
			BaseStringRequest request=new BaseStringRequest(Request.Method.POST, LoginData.getServerName()+"/padPm2X.do?method=updateActualMeasureXNormal", new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					alert.dismiss();
					Intent intent=new Intent();
					SerializableMap sMap=new SerializableMap();
					// The reply body is ignored, and the returned map is built again from the form
					// at reply time.
					sMap.setMap(generateInfo());
					Bundle bundle=new Bundle();
					bundle.putSerializable("map", sMap);
					intent.putExtras(bundle);
					setResult(RESULT_OK,intent);
					finish();
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					alert.dismiss();
					SimpleAlert1.getInstance("保存失败").show(getFragmentManager(), "");
				}
			}){
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=generateInfo();
				return map;
			}
			};
			VolleySingleton.getInstance(this).addToRequestQueue(request);
		}
		else{
			SimpleAlert1.getInstance("请填写完整数据").show(getFragmentManager(), "");
		}
	}
	private Map generateInfo(){
		Map map=new HashMap<>();
		map.put("buildingName",""+buildingName.getText());
		map.put("buildingNo", ""+buildingNo.getText());
		map.put("woodTeam", ""+woodTeam.getText());
		map.put("tilerTeam", ""+tilerTeam.getText());
		map.put("measureMan", ""+measureMan.getText());
		map.put("accompanied", ""+accompanied.getText());
		map.put("measureDate", ""+measureDate.getText());
		map.put("measureType", measureType);
		// This uses the raw intent extra, not the prefixed text shown in the projectName view.
		map.put("projectName", projectNameStr);
		map.put("id", id);
		return map;
	}
	
	private void matchInfo(Map map){
		// String concatenation makes a missing key show as the text "null" in its field.
		projectName.setText("项目名称："+map.get("projectName"));
		buildingName.setText(""+map.get("buildingName"));
		buildingNo.setText(""+map.get("buildingNo"));
		woodTeam.setText(""+map.get("woodTeam"));
		tilerTeam.setText(""+map.get("tilerTeam"));
		measureMan.setText(""+map.get("measureMan"));
		accompanied.setText(""+map.get("accompanied"));
		measureDate.setText(""+map.get("measureDate"));
	}
	
/**
 * Posts projectId and stores the parsed list on success; after a failure the list stays null, so
 * showBuildingNameDialog can try again.
 */
public void getAllUnitComponentList(){
		
		BaseStringRequest request=new BaseStringRequest(Method.POST, LoginData.getServerName()+"/padPm2X.do?method=getAllUnitComponentList",new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				buildingNameList=Util.jsonToList(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				buildingListFailed=true;
				SimpleAlert1.getInstance("楼栋列表加载失败").show(getFragmentManager(), "");
			}
		}){
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String>	map=new HashMap<>();
				map.put("projectId", projectId);
				return map;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
		
	}
}
