/*
 * Edits one measure item's measured and qualified point counts, or marks the item as missing, and
 * posts the change to the server. onCreate takes id, measureType and position from the intent and
 * pre-fills the form from a SerializableMap extra. The tap handler saveData(View) picks one of two
 * POST requests based on the switch. On success either request puts the form values into a map,
 * together with measurePercent and measureScore read from the server's JSON reply and the
 * position. It returns that map under "map" with RESULT_OK and then finishes.
 */
package com.zt.pm2x.measure;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.SimpleAlert1;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.util.HashMap;
import java.util.Map;

public class UpdateCompanyMeasureActivity extends BaseActivity {
EditText measurePoint;
EditText qualifiedPoint;
Switch status;
String id;
String measureType;
HkDialogLoading alert;
/**
 * Never read for any logic here; it is only copied back into the result map.
 */
String position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2x_company_measure_update);
		alert=new HkDialogLoading(this);
		id=getIntent().getStringExtra("id");
		measureType=getIntent().getStringExtra("measureType");
		position=getIntent().getStringExtra("position");
		measurePoint=(EditText)findViewById(R.id.measurePoint);
		qualifiedPoint=(EditText)findViewById(R.id.qualifiedPoint);
		status=(Switch)findViewById(R.id.status);
		// The launching intent must carry a SerializableMap under "map", or this line or the next
		// one throws and the activity fails to open.
		SerializableMap sMap=(SerializableMap) getIntent().getExtras().get("map");
		Map item=sMap.getMap();
		// Each field is filled only when its key is present, so an absent key keeps the layout's
		// text instead of showing the string "null".
		if(item.get("measurePoint")!=null)
			measurePoint.setText(""+item.get("measurePoint"));
		if(item.get("qualifiedPoint")!=null)
			qualifiedPoint.setText(""+item.get("qualifiedPoint"));
		// The value is compared through toString, so either a Boolean true or the string "true"
		// checks the switch, and any other value leaves it off.
		if(item.get("missItem")!=null)
			status.setChecked(item.get("missItem").toString().equals("true"));
	}
	public void saveData(View v){
		// With the switch on, the point fields are not checked or sent; with it off, both counts
		// are required.
		if(status.isChecked())
			saveMissItem();
		else
			saveData();
	}
	
	public void saveData(){
		// Only emptiness is checked, so any typed text, numeric or not, is posted as is.
		if(!TextUtils.isEmpty(measurePoint.getText())&&!TextUtils.isEmpty(qualifiedPoint.getText())){
			alert.show();
			BaseStringRequest request=new BaseStringRequest(Request.Method.POST, LoginData.getServerName()+"/padPm2X.do?method=updateMeasureDataForArea", new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					// String concatenation turns a key missing from the reply into the text "null"
					// rather than failing.
					Map returnMap=Util.getMapForJson(response);
					// The form is read again when the reply arrives, so the result holds the field
					// contents at that moment.
					Map map=generateInfo();
					map.put("measurePercent", ""+returnMap.get("measurePercent"));
					map.put("measureScore", ""+returnMap.get("measureScore"));
					map.put("position", position);
					map.put("missItem", status.isChecked()?"true":"false");
					alert.dismiss();
					Intent intent=new Intent();
					SerializableMap sMap=new SerializableMap();
					sMap.setMap(map);
					Bundle bundle=new Bundle();
					bundle.putSerializable("map", sMap);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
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
				// The form parameters are the five keys built by generateInfo.
				Map<String, String> map=generateInfo();
				return map;
			}
			};
			VolleySingleton.getInstance(this).addToRequestQueue(request);
		}else{
			SimpleAlert1.getInstance("请填写完整数据").show(getFragmentManager(), "");
		}
	}
	
	/**
	 * No validation runs here; only status "1", id and measureType are posted.
	 */
	public void saveMissItem(){
		alert.show();
		BaseStringRequest request=new BaseStringRequest(Request.Method.POST, LoginData.getServerName()+"/padPm2X.do?method=updateMeasureMissItemForArea", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Map returnMap=Util.getMapForJson(response);
				Map map=generateInfo();
				map.put("measurePercent", ""+returnMap.get("measurePercent"));
				map.put("measureScore", ""+returnMap.get("measureScore"));
				map.put("position", position);
				map.put("missItem", status.isChecked()?"true":"false");
				alert.dismiss();
				Intent intent=new Intent();
				SerializableMap sMap=new SerializableMap();
				sMap.setMap(map);
				Bundle bundle=new Bundle();
				bundle.putSerializable("map", sMap);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Only the loading dialog is closed, so the activity stays open with its fields
				// unchanged.
				alert.dismiss();
			}
		}){
		
		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			Map<String, String> map=new HashMap<>();
			map.put("status", "1");
			map.put("id", id);
			map.put("measureType", measureType);
			return map;
		}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
	
	/**
	 * Concatenating with "" turns each Editable into a String, so an empty field is sent as "".
	 */
	private Map generateInfo(){
		Map map=new HashMap<>();

		map.put("measurePoint", ""+measurePoint.getText());
		map.put("qualifiedPoint", ""+qualifiedPoint.getText());
		map.put("missItem", status.isChecked()?"true":"false");
		map.put("id", id);
		map.put("measureType", measureType);
		return map;
	}
}
