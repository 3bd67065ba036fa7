/*
 * Edits the score of one sense item, or marks the item as missing, and posts the change to the
 * server. onCreate takes id, measureType and position from the intent and fills the score, the
 * read-only content and the switch from a SerializableMap extra. saveData(View) picks one of two
 * POST requests based on the switch. On success either request returns the plain extras value,
 * missItem and position with RESULT_OK and finishes; nothing is read from the server's reply.
 */
package com.zt.pm2x.measure;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.SimpleAlert1;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.util.HashMap;
import java.util.Map;

public class UpdateCompanySenseActivity extends BaseActivity {
EditText value;
TextView senseContent;
Switch status;
String position;
HkDialogLoading alert;
String measureType;
String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2x_company_sense_update);
		alert=new HkDialogLoading(this);
		id=getIntent().getStringExtra("id");
		measureType=getIntent().getStringExtra("measureType");
		position=getIntent().getStringExtra("position");
		senseContent=(TextView)findViewById(R.id.senseContent);
		value=(EditText)findViewById(R.id.value);
		status=(Switch)findViewById(R.id.status);
		// The intent must carry a SerializableMap under "map", or opening the activity throws.
		SerializableMap sMap=(SerializableMap) getIntent().getExtras().get("map");
		Map map=sMap.getMap();
		// Only keys that are present are shown, so a missing score keeps the layout's text instead
		// of the string "null".
		if(map.get("senseScore")!=null)
			value.setText(""+map.get("senseScore"));
		if(map.get("senseContent")!=null)
			senseContent.setText(""+map.get("senseContent"));
		// Compared through toString, so either a Boolean true or the string "true" turns the
		// switch on.
		if(map.get("missItem")!=null)
			status.setChecked(map.get("missItem").toString().equals("true"));
	}
	
	public void saveData(View v){
		// With the switch on, the score is neither checked nor sent.
		if(status.isChecked())
			saveMissItem();
		else
			saveData();
	}
	
	public void saveData(){
		// Only emptiness is checked; the text is posted without any numeric check.
		if(TextUtils.isEmpty(value.getText())){
			SimpleAlert1.getInstance("请填写完整数据").show(getFragmentManager(), "");
		}else{
			alert.show();
			BaseStringRequest request=new BaseStringRequest(Request.Method.POST, LoginData.getServerName()+"/padPm2X.do?method=updateSenseDataForAreaNormal", new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					alert.dismiss();
					Intent intent=new Intent();
					// The typed text is sent back as read at reply time, together with the switch
					// state as "true" or "false".
					intent.putExtra("value", ""+value.getText());
					intent.putExtra("missItem", status.isChecked()?"true":"false");
					intent.putExtra("position", position);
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
				// The parameters are value, missItem, id and measureType from generateInfo.
				Map<String, String> map=generateInfo();
				return map;
			}
			};
			VolleySingleton.getInstance(this).addToRequestQueue(request);
		}
	}
	
	public void saveMissItem(){
		alert.show();
		BaseStringRequest request=new BaseStringRequest(Request.Method.POST, LoginData.getServerName()+"/padPm2X.do?method=updateSenseMissItemForAreaNormal", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				alert.dismiss();
				Intent intent=new Intent();
				intent.putExtra("value", ""+value.getText());
				intent.putExtra("missItem", status.isChecked()?"true":"false");
				intent.putExtra("position", position);
				setResult(RESULT_OK, intent);
				finish();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				alert.dismiss();
			}
		}){
		
		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			// This request sends only status "1", id and measureType; value and missItem are still
			// returned from the current form.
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
	 * Concatenating with "" turns the Editable into a String, so an empty field is sent as "".
	 */
	private Map generateInfo(){
		Map map=new HashMap<>();
		map.put("value", ""+value.getText());
		map.put("missItem", status.isChecked()?"true":"false");
		map.put("id", id);
		map.put("measureType", measureType);
		return map;
	}
}
