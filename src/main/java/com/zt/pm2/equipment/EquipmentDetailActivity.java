/*
 * Shows one equipment record's stages, fetched by the id extra, and opens a screen for each stage.
 * loadData posts the id, replaces the item field with the parsed reply and rebuilds the five
 * subtitle texts. The install, usedRegist, dismantle and checkBeforeUsed buttons pass the whole
 * item as a SerializableMap under "map"; maintenance passes only the item's id and projectId. Only
 * the checkBeforeUsed and maintenance screens are started for a result, and an OK result from
 * either reloads the record.
 */
package com.zt.pm2.equipment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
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
import com.zt.data.SerializableMap;

import java.util.HashMap;
import java.util.Map;

public class EquipmentDetailActivity extends BaseActivity {
	
	private HkDialogLoading alert;
	
	/**
	 * Set from the "id" string extra, which EquipmentActivity fills from the tapped row; it is the
	 * only request parameter.
	 */
	private String id;
	
	/**
	 * Starts empty, so a button pressed before the first reply passes an empty map; each reply
	 * replaces it with a new map, which later clicks pass on.
	 */
	private Map item = new HashMap();
	
	private TextView subTitle1,subTitle2,subTitle3,subTitle4,subTitle5;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult does not check which one came
	 * back.
	 */
	private static final int CHECK_BEFORE_USED = 0x01;//验收
	private static final int MAINTENANCE = 0x02;//维保
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equipment_detail);
		
		init();
	}
	
	private void init(){
		alert = new HkDialogLoading(this);
		
		id = getIntent().getStringExtra("id");
		subTitle1 = (TextView)findViewById(R.id.subTitle1);
		subTitle2 = (TextView)findViewById(R.id.subTitle2);
		subTitle3 = (TextView)findViewById(R.id.subTitle3);
		subTitle4 = (TextView)findViewById(R.id.subTitle4);
		subTitle5 = (TextView)findViewById(R.id.subTitle5);
		
		loadData();
	}
	
	public void onClick(View v){
		switch(v.getId()){
		case R.id.install:
			install();
			break;
		case R.id.checkBeforeUsed:
			checkBeforeUsed();
			break;
		case R.id.usedRegist:
			usedRegist();
			break;
		case R.id.maintenance:
			maintenance();
			break;
		case R.id.dismantle:
			dismantle();
			break;
		}
	}
	
	//安装报告
	private void install(){
		Intent intent = new Intent(this,InstallActivity.class);
		SerializableMap myMap=new SerializableMap();
        myMap.setMap(item);
        Bundle bundle=new Bundle(); 
        bundle.putSerializable("map", myMap);
        intent.putExtras(bundle);
		startActivity(intent);
	}
	
	//使用登记
	private void usedRegist(){
		Intent intent = new Intent(this,UsedRegistActivity.class);
		SerializableMap myMap=new SerializableMap();
        myMap.setMap(item);
        Bundle bundle=new Bundle(); 
        bundle.putSerializable("map", myMap);
        intent.putExtras(bundle);
		startActivity(intent);
	}
	
	//拆除登记
	private void dismantle(){
		Intent intent = new Intent(this,DismantleActivity.class);
		SerializableMap myMap=new SerializableMap();
        myMap.setMap(item);
        Bundle bundle=new Bundle(); 
        bundle.putSerializable("map", myMap);
        intent.putExtras(bundle);
		startActivity(intent);
	}
	
	//验收
	private void checkBeforeUsed(){
		Intent intent = new Intent(this,CheckBeforeUsedActivity.class);
		SerializableMap myMap=new SerializableMap();
        myMap.setMap(item);
        Bundle bundle=new Bundle(); 
        bundle.putSerializable("map", myMap);
        intent.putExtras(bundle);
		// Started for a result so that an OK return triggers loadData and the subtitles show the
		// updated data.
		startActivityForResult(intent,CHECK_BEFORE_USED);
	}
	
	//维保
	private void maintenance(){
		Intent intent = new Intent(this,MaintenanceActivity.class);
		// Missing keys become the text "null" through concatenation.
		intent.putExtra("parentId", item.get("id")+"");
		intent.putExtra("projectId", item.get("projectId")+"");
		startActivityForResult(intent,MAINTENANCE);
	}
	
	void loadData(){
		alert.show();
		BaseStringRequest request = new BaseStringRequest(
				Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getEquipmentDetail",
				new Response.Listener<String>() {
 
					@Override
					public void onResponse(String response) {
						item = Util.getMapForJson(response);
						// Each stage whose lag flag equals "1" as text gets an extra line 滞后; any
						// other value, or a missing key, adds nothing.
						String installLag = "1".equals(item.get("installLag")+"") ? "\n滞后":"";
						subTitle1.setText("审核日:"+item.get("installAuditDate")+"\n审核人:"+item.get("installAuditMan")
								+"\n审核结论:"+item.get("installAuditResult")+installLag);
						
						String checkBeforeUsedLag = "1".equals(item.get("checkBeforeUsedLag")+"") ? "\n滞后":"";
						// Appends the problem counts; e.g. problemCount 5, problemRectiCount 3 and
						// problemRectiOkCount 2 give "问题总数:5【已整改:3,整改合格:2】".
						subTitle2.setText("验收日期:"+item.get("checkBeforeUsedDate")+"\n验收人:"+item.get("checkBeforeUsedMan")
								+"\n验收结论:"+item.get("checkBeforeUsedResult")+"\n问题总数:"+item.get("problemCount")
								+"【已整改:"+item.get("problemRectiCount")+",整改合格:"+item.get("problemRectiOkCount")+"】"+checkBeforeUsedLag);
						
						String usedRegistLag = "1".equals(item.get("usedRegistLag")+"") ? "\n滞后":"";
						subTitle3.setText("审核日期:"+item.get("usedRegistAuditDate")+"\n审核人:"+item.get("usedRegistAuditMan")
								+"\n审核结论:"+item.get("usedRegistAuditResult")+usedRegistLag);
						
						// Only the count is shown, e.g. maintenanceNum 4 gives "4次"; a missing key
						// shows "null次".
						subTitle4.setText(item.get("maintenanceNum")+"次");
						
						String dismantleLag = "1".equals(item.get("dismantleLag")+"") ? "\n滞后":"";
						subTitle5.setText("审核日期:"+item.get("dismantleAuditDate")+"\n审核人:"+item.get("dismantleAuditMan")
								+"\n审核结论:"+item.get("dismantleAuditResult")+dismantleLag);
						
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the previous item and texts stay in place, so a failed reload
						// leaves the old values showing.
						alert.dismiss();
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				return map;
			};
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result reloads, whichever request code came back; cancelled or other results
		// leave the screen unchanged.
		if(Activity.RESULT_OK == resultCode){
			loadData();
		}
	}
	
}
