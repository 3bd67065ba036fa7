/*
 * Shows an equipment manager's briefing record as one block of text for the parent id given by the
 * launching intent. init reads parentId and type, then loadData posts both and fills the single
 * text view from the parsed response. type chooses the fields shown: 0, which is also used when
 * the extra is absent, adds the equipment feature and surrounding environment lines to the seven
 * common ones.
 */
package com.zt.pm2.equipment;

import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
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

/** 机管员交底  */
public class ManagerExplanActivity extends BaseActivity{
    private int type;                           //为0时另显示设备基础特征和设备周围环境
    private HkDialogLoading alert;
    private String parentId;
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2_eqip_manager_explan);
        init();
    }

    private void init(){
        alert = new HkDialogLoading(this);

        parentId = getIntent().getStringExtra("parentId");
        // A missing extra yields 0, so the screen falls back to the longer field list.
        type = getIntent().getIntExtra("type", 0);

        text = (TextView) findViewById(R.id.text);

        loadData();
    }

    void loadData(){
        alert.show();
        BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()+"/padPm.do?method=getEquipmentExplan",
            new Listener<String>(){
                @Override
                public void onResponse(String response) {
                    // Missing keys are printed as the text "null" by the concatenation below.
                    Map item = (Map) Util.getMapForJson(response);
                    if(type==0){
                        text.setText("现场临建施工前:"+item.get("construction")
                            +"\n机管员、临时电工到岗:"+item.get("report")
                            +"\n机管员责任人:"+item.get("equipMan")
                            +"\n设备基础特征:"+item.get("feature")
                            +"\n设备周围环境:"+item.get("environment")
                            +"\n被交底人员:"+item.get("beExplanationMan")
                            +"\n交底日期:"+item.get("explanationDate")
                            +"\n交底人:"+item.get("explanationMan")
                            +"\n交底内容:"+item.get("explanationContent"));
                    }else{
                        // Same fields as above without the feature and environment lines.
                        text.setText("现场临建施工前:"+item.get("construction")
                            +"\n机管员、临时电工到岗:"+item.get("report")
                            +"\n机管员责任人:"+item.get("equipMan")
                            +"\n被交底人员:"+item.get("beExplanationMan")
                            +"\n交底日期:"+item.get("explanationDate")
                            +"\n交底人:"+item.get("explanationMan")
                            +"\n交底内容:"+item.get("explanationContent"));
                    }
                    alert.dismiss();
                }
            },
            new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure only the dialog is closed, so the text view keeps whatever its
                    // layout shows.
                    alert.dismiss();
                }
            }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("parentId", parentId);
                // Sent as a decimal string, for example "0" for the longer list.
                params.put("type", type+"");
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
