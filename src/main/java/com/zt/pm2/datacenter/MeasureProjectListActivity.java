/*
 * Shows a one-column list of project names that the server returns for the sub-organisation and
 * year passed in through the launching intent. onCreate stores both extras in fields and then
 * calls loadData. loadData shows a loading dialog and posts the two values. A successful reply is
 * parsed into a list of maps and bound to a fresh SimpleAdapter, which shows each row's
 * "projectName" in the fieldLabel view. The dialog is closed on both success and failure.
 */
package com.zt.pm2.datacenter;

import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeasureProjectListActivity extends BaseListActivity {

    private HkDialogLoading alert;
    private String subOrgId = "";
    private String year = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alert = new HkDialogLoading(this);
        // Both extras are stored in fields before loadData runs, because getParams reads the
        // fields only when Volley builds the request body.
        subOrgId = getIntent().getStringExtra("subOrgId");
        year = getIntent().getStringExtra("year");
        getListView().setBackgroundColor(getResources().getColor(R.color.white));
        loadData();
    }

    private void loadData() {
        alert.show();
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()
                + "/padPm.do?method=getMeasuredProject",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        List<Map<String, Object>> mList = Util.jsonToList(response);
                        SimpleAdapter mAdapter = new SimpleAdapter(MeasureProjectListActivity.this, mList,
                                R.layout.z_base_item3_nobac, new String[]{
                                "projectName"
                        }, new int[]{
                                R.id.fieldLabel
                        });
                        // Each successful reply installs a new adapter, so the list is replaced
                        // rather than appended to.
                        setListAdapter(mAdapter);
                        alert.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failure shows no message and leaves whatever adapter was set before, which is
                // none on the first load.
                alert.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("year", year);
                map.put("subOrgId", subOrgId);
                return map;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

}
