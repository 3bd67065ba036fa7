/*
 * Shows one machine-equipment record, fetched by the id passed in the launching intent, and lets
 * the user open its maintenance screen. init looks up the views and then calls loadData. loadData
 * posts the id to the server, parses the JSON reply into the shared item map, and fills five text
 * sections and five network images from it. The maintenance button reads the item map, so the
 * parent and project ids it passes on come from the last successful load. When the maintenance
 * screen returns RESULT_OK, the record is fetched again so that changes show up.
 */
package com.zt.pm2x.machineequip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.HashMap;
import java.util.Map;

public class MachineEquipDetailActivity extends BaseActivity {
	private String id;
	private ImageLoader imageLoader;
	private NetworkImageView installUnitSafetyLicensePhoto;
	private NetworkImageView inspectPhoto;
	private NetworkImageView registerExpireDatePicId;
	private NetworkImageView driver1CertPicId;
	private NetworkImageView driver2CertPicId;
	
	private TextView subTitle1,subTitle2,subTitle3,subTitle4,subTitle5;
	
	private HkDialogLoading alert;
	/**
	 * Starts empty so that maintenance() still works before the first reply arrives; item.get then
	 * returns null, and the extras become the text null.
	 */
	private Map item=new HashMap();
	
	/**
	 * Request code for the maintenance screen; onActivityResult does not check it.
	 */
	private static final int MAINTENANCE=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_machineequip_detail);
		init();
	}
	
	private void init(){
		setTitle("设备详情");
		imageLoader=VolleySingleton.getInstance(this).getImageLoader();
		alert=new HkDialogLoading(this);
		// The record id read here is what getParams later sends to the server.
		id=getIntent().getStringExtra("id");
		subTitle1=(TextView) findViewById(R.id.subTitle1);
		subTitle2=(TextView) findViewById(R.id.subTitle2);
		subTitle3=(TextView) findViewById(R.id.subTitle3);
		subTitle4=(TextView) findViewById(R.id.subTitle4);
		subTitle5=(TextView) findViewById(R.id.subTitle5);
		
		installUnitSafetyLicensePhoto=(NetworkImageView) findViewById(R.id.installUnitSafetyLicensePhoto);
		inspectPhoto=(NetworkImageView) findViewById(R.id.inspectPhoto);
		registerExpireDatePicId=(NetworkImageView) findViewById(R.id.registerExpireDatePicId);
		driver1CertPicId=(NetworkImageView) findViewById(R.id.driver1CertPicId);
		driver2CertPicId=(NetworkImageView) findViewById(R.id.driver2CertPicId);
		
		// Placeholder drawn until each network image has loaded.
		installUnitSafetyLicensePhoto.setDefaultImageResId(R.drawable.ic_empty);
		inspectPhoto.setDefaultImageResId(R.drawable.ic_empty);
		registerExpireDatePicId.setDefaultImageResId(R.drawable.ic_empty);
		driver1CertPicId.setDefaultImageResId(R.drawable.ic_empty);
		driver2CertPicId.setDefaultImageResId(R.drawable.ic_empty);
		
		// Runs last because the reply handler writes to every view looked up above.
		loadData();
	}

	/**
	 * Dispatches by view id; only the maintenance id does anything, and any other id falls through
	 * to the default case.
	 */
	public void onClick(View v) {
		final int id=v.getId();
		switch (id) {
		case R.id.maintenance:
			maintenance();
			break;

		default:
			break;
		}
	}
	
	private void maintenance(){
		Intent intent=new Intent(this,MaintenanceActivity.class);
		// Each map value is turned into a String by appending an empty string.
		intent.putExtra("parentId", item.get("id")+"");
		intent.putExtra("projectId", item.get("projectId")+"");
		startActivityForResult(intent, MAINTENANCE);
	}
	
	void loadData() {
		alert.show();
		String url = LoginData.getServerName() + "/padPm2X.do?method=getMachineEquipById";
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				item=Util.getMapForJson(result);
				// The reply holds server-relative paths, so each image URL is the server name
				// followed by that path.
				installUnitSafetyLicensePhoto.setImageUrl(LoginData.getServerName()+item.get("installUnitSafetyLicensePhoto"),imageLoader);
				inspectPhoto.setImageUrl(LoginData.getServerName()+item.get("inspectPhoto"),imageLoader);
				registerExpireDatePicId.setImageUrl(LoginData.getServerName()+item.get("registerExpireDatePicId"),imageLoader);
				driver1CertPicId.setImageUrl(LoginData.getServerName()+item.get("driver1CertPicId"),imageLoader);
				driver2CertPicId.setImageUrl(LoginData.getServerName()+item.get("driver2CertPicId"),imageLoader);
				
				
				String title1ChangeStr="";
				String type=item.get("type").toString();
				// For the construction-hoist type, the production and check dates of two
				// fall-protection devices are spliced into the first section just before the
				// install unit. For every other type the extra text stays empty.
				if(type.equals("施工升降机")){
					title1ChangeStr="\n防坠器1生产日期："+item.get("fallingProofProduceDate")+
							"\n防坠器1检测日期（最近）："+item.get("fallingProofCheckDate")+
							"\n防坠器2生产日期："+item.get("fallingProofProduceDate2")+
							"\n防坠器2检测日期（最近）："+item.get("fallingProofCheckDate2");
				}
				subTitle1.setText("起重设备类别："+item.get("type")+"\n设备现场编号："+item.get("equipNo")+
						"\n设备制造单位："+item.get("manufactureUnit")+"\n设备规格型号："+item.get("modelNo")+"\n设备生产日期："+item.get("produceDate")+
						"\n设备出厂编号："+item.get("factoryNo")+"\n设备合同签订时间："+item.get("contractDate")+"\n产权单位："+
						item.get("propertyUnit")+"\n产权备案号："+item.get("recordNo")+title1ChangeStr+"\n安装单位："+item.get("dismantleUnit")+"\n安装资质等级："+
						item.get("dismantleUnitLevel")+"\n安装单位安全生产许可证有效期到期日期："+item.get("installUnitSafetyLicenseDate")+
						"\n安装现场负责人："+item.get("installRemoveResponseMan")+"\n联系电话："+item.get("responseManTel"));
				
				subTitle2.setText("安装备案号："+item.get("installRecord")+"\n设备检测单位："+item.get("checkUnit")+
						"\n验收合格证号（检验报告）："+item.get("qualifyNo")+"\n首检日期："+item.get("checkDate")+"\n年检日期（最近）："+item.get("towerCraneYearDate"));
				
				
				String subTitle3Str1="司机";
				String subTitle3Str2="信号司索";
				// A hoist has two drivers, so the labels become driver 1 and driver 2 instead of
				// driver and signaller-rigger; the keys read stay driver1 and driver2 either way.
				if(type.equals("施工升降机")){
					subTitle3Str1="司机1";
					subTitle3Str2="司机2";
				}
				subTitle3.setText(subTitle3Str1+"姓名："+item.get("driver1")+"\n"+subTitle3Str1+"证件编号："+item.get("driver1Num")+
						"\n"+subTitle3Str2+"姓名："+item.get("driver2")+"\n"+subTitle3Str2+"证件编号："+item.get("driver2Num")+
						"\n质监单位："+item.get("qualityUnit")+"\n登记证到期日期："+item.get("registerExpireDate"));
				
				// Appending an empty string converts the value to a String, so a missing date
				// shows as the text null.
				subTitle4.setText(item.get("latestMonthRecordDate")+"");
				
				subTitle5.setText("拆除单位："+item.get("dismantleUnitL")+"\n拆除资质等级："+
						item.get("dismantleQuality")+"\n拆除现场负责人："+
						item.get("dismantlePrincipal")+"\n联系电话："+
						item.get("dismantlePrincipalPhone"));
				
				// Dismissed only after every view has been filled.
				alert.dismiss();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On failure only the dialog closes; the views keep their previous text or
				// placeholders.
				alert.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params=new HashMap<String,String>();
				// The record id from the intent is sent as a POST form parameter.
				params.put("id", id);
				return params;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any activity started from here that returns RESULT_OK triggers a full reload, whatever
		// the request code.
		if(resultCode==RESULT_OK){
			loadData();
		}
	}
}
