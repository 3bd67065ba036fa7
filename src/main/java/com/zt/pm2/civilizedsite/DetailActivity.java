/*
 * Shows one project's civilized-site detail record. onCreate inflates the layout and calls init,
 * which reads projectId and projectName from the launching Intent, binds seven TextViews and then
 * calls loadData. loadData shows a loading dialog and posts projectId to the server. The JSON
 * reply is turned into a map whose fields fill the seven text blocks as labelled,
 * newline-separated lines. The dialog is dismissed on both success and error, and on error the
 * views are left as inflated.
 */
package com.zt.pm2.civilizedsite;

import android.os.Bundle;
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

import java.util.HashMap;
import java.util.Map;

public class DetailActivity extends BaseActivity {
	private HkDialogLoading alert;
	/**
	 * Each view shows one labelled group of fields. They are written only inside the response
	 * listener, so they must be bound before loadData runs.
	 */
	TextView text1,text2,text3,text4,text5,text6,text7;
	String projectId,projectName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_civili_detail);
		init();
	}
	
	void init(){
		alert=new HkDialogLoading(this);
		// getStringExtra returns null when an extra is absent. ProjectActivity always passes both
		// extras, converted to strings.
		projectId=getIntent().getStringExtra("projectId");
		projectName=getIntent().getStringExtra("projectName");
		setTitle("详细信息");
		
		text1=(TextView) findViewById(R.id.text1);
		text2=(TextView) findViewById(R.id.text2);
		text3=(TextView) findViewById(R.id.text3);
		text4=(TextView) findViewById(R.id.text4);
		text5=(TextView) findViewById(R.id.text5);
		text6=(TextView) findViewById(R.id.text6);
		text7=(TextView) findViewById(R.id.text7);
		
		// Called last so the views and projectId are set before the request and its callbacks use
		// them.
		loadData();
	}
	
	void loadData(){
		alert.show();
		BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()+"/padPm.do?method=getCivilizedSiteDetailByProjectId", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// map.get returns null for an absent key, and string concatenation then prints the
				// text "null", so missing fields show as null rather than blank.
				Map map=Util.getMapForJson(response);
				text1.setText("项目名称:"+map.get("projectName")+ 
										 	"\n项目经理:"+map.get("projectManager")+
										 	"\n建筑面积:"+map.get("buildingArea")+"㎡"+
										 	"\n计划检查日期:"+map.get("planCheckDate"));
				text2.setText("验评结果:"+map.get("checkResult")+
									"\n验评实际得分:"+map.get("actualCheckScore")+
									"\n是否需要整改:"+changeBoolean(map.get("buildingArea"))+
									"\n复评结果:"+changeReviewBoolean(map.get("buildingArea"),map.get("actualReviewCheckResult")));
				
				text3.setText("验评人:"+map.get("checkMans")+
									"\n实际验评日期:"+map.get("actualCheckDate")+
									"\n是否准备设备:"+changeBoolean(map.get("isHasDevice"))+
									"\n交底会综合评价:"+map.get("evaluationGrade")+
									"\n交底内容:"+map.get("clarificaitonContent")+
									"\n交底人员:"+map.get("clarificaitonMans")+
									"\n被交底人:"+map.get("joinClarificaitonMans")+
									"\n学习态度:"+map.get("learnAttitude")+
									"\n互动性:"+map.get("interactive"));
				text4.setText("审核人:"+map.get("auditMan")+
									"\n审核意见:"+map.get("auditAdvice")+
									"\n审核日期:"+map.get("auditDate"));
				text5.setText("备案用印日期:"+map.get("civilizeSiteRecordSealDate")+
									"\n资料审核:"+map.get("civilizeSiteMaterialAudit")+
									"\n审核日期:"+map.get("civilizeSiteMaterialAuditDate"));
				text6.setText("验评日期:"+map.get("civilizeSiteCityCheckDate")+
									"\n验评结果:"+map.get("civilizeSiteCityCheckResult")+
									"\n验评公司参加人员:"+map.get("civilizeSiteCityCheckJoinMans")+
									"\n文件确认:"+map.get("civilizeSiteCityCheckFileName")+
									"\n确认日期:"+map.get("civilizeSiteCityCheckFileDate"));
				text7.setText("验评日期:"+map.get("civilizeSiteProvceCheckDate")+
						"\n验评结果:"+map.get("civilizeSiteProvceCheckResult")+
						"\n验评公司参加人员:"+map.get("civilizeSiteProvceCheckJoiMans")+
						"\n文件确认:"+map.get("civilizeSiteProvceCheckFiName")+
						"\n确认日期:"+map.get("civilizeSiteProvceCheckFiDate")+
						"\n登记人:"+map.get("registrationMan"));
				// Dismissing only after every setText call keeps the dialog visible until all the
				// text is in place.
				alert.dismiss();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Only the dialog is closed; no message is shown and the text views keep their
				// inflated content.
				alert.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("projectId", projectId);
				return map;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
	}
    /**
     * Null gives an empty string. Boolean.parseBoolean ignores case, so "TRUE" gives 是, while any
     * other text, such as "1" or "yes", gives 否.
     */
    String changeBoolean(Object obj){
    	return obj==null?"":Boolean.parseBoolean(obj.toString())?"是":"否";
    }
    String changeResultBoolean(Object obj){
    	return obj==null?"":Boolean.parseBoolean(obj.toString())?"通过":"不通过";
    }
    /**
     * Returns empty when review is null or result is not "true", a null result included. Otherwise
     * it returns 通过 or 不通过 based on review.
     */
    String changeReviewBoolean(Object result,Object review){
    	if(review==null)return "";
    	// String.valueOf is used instead of toString so that a null result does not throw.
    	boolean resultFlag=Boolean.parseBoolean(String.valueOf(result));
    	boolean reviewFlag=Boolean.parseBoolean(review.toString());
    	if(!resultFlag)return "";
    	if(reviewFlag)return "通过";else return "不通过";
    }
}
