/*
 * Creates a company measurement record for the project passed in the intent, after a check item, a
 * date and the name of the measurer are filled in. Each start asks the presenter for the check
 * items, and the reply comes back as an EventBus event. The first tap on save asks the server for
 * permission; if it is granted, `canAdd` is set and saving goes on at once. The save reply closes
 * the screen on success and shows an alert on failure.
 */
package com.zt.pm2x.measure;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CreateCompanyMeasureActivity extends BaseActivity {
    private String projectId,orgId;
    private String projectNameStr;
    private HkDialogLoading alert;
    /**
     * Null until the first successful event, and the item dialog does nothing until then.
     */
    private List checkNameList;
    /**
     * `canAdd` stays true once granted, so later saves skip the check; `loadingPermission` makes
     * taps ignored while a check is running.
     */
    boolean canAdd = false;

    private TextView projectName, checkName, measureDate;
    private EditText  measureMan;
    private String checkNameId;
    private AlertDialog checkNameDialog;
    private CreateCompanyMeasurePresenter presenter;
    private boolean loadingPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_company_measure);
        alert = new HkDialogLoading(this);
        presenter = new CreateCompanyMeasurePresenter(this);

        projectNameStr = getIntent().getStringExtra("projectName");
        orgId = getIntent().getStringExtra("orgId");
        projectId = getIntent().getStringExtra("projectId");

        projectName = (TextView) findViewById(R.id.projectName);
        checkName = (TextView) findViewById(R.id.checkName);
        measureMan = (EditText) findViewById(R.id.measureMan);
        measureDate = (TextView) findViewById(R.id.measureDate);

        projectName.setText("项目名称：     " + projectNameStr);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // `onStart` runs again each time the screen returns, but unregistering happens only in
        // `onDestroy`, and EventBus throws if an object is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The check items are fetched again on every start.
        presenter.getCheckNameList(orgId);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void getCheckNameList(CreateCompanyMeasurePresenter.CheckNameListEvent event){
        // A null list means the request failed; the list fetched before is kept.
        if (event.list == null) {
            Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
            return;
        }
        checkNameList = event.list;
    }

    public void loadPermission(){
        loadingPermission = true;
        BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm2X.do?method=checkPermission",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingPermission = false;
                        Map map = Util.getMapForJson(response);
                        // `Boolean.parseBoolean` ignores case and returns false for anything other
                        // than "true", including a missing key, which reads as "null".
                        canAdd = Boolean.parseBoolean(map.get("perAdd") + "");

                        if(canAdd){
                            saveData();
                        }else{
                            SimpleAlert1.getInstance("您没有权限").show(getFragmentManager(), "alert");
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingPermission = false;
                Toast.makeText(CreateCompanyMeasureActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("projectId", projectId);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Button handler: saves at once if permission is known; otherwise it starts the check, and the
     * check itself calls `saveData()` when permission is granted.
     */
    public void saveData(View view){
        if(canAdd){
            saveData();
        }else if(!loadingPermission){
            loadPermission();
        }
    }

    public void showCheckNameDialog(View view){
        if(checkNameList!=null){
            // The dialog is built once from the list as it is then, so a later fetch does not
            // change its choices.
            if (checkNameDialog == null) {
                final List dialogList = checkNameList;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("请选择项次");
                builder.setAdapter(new SimpleAdapter(this, dialogList,
                                android.R.layout.simple_list_item_1, new String[]{"checkName"},
                                new int[]{android.R.id.text1}),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Map map = (Map) dialogList.get(which);
                                // The id is kept for the save request, and the name is shown in
                                // the field that the check below requires.
                                checkNameId = map.get("checkNameId")+"";
                                checkName.setText(map.get("checkName")+"");
                            }
                        });
                checkNameDialog = builder.create();
            }
            checkNameDialog.show();
        }
    }

    private DateDialog dateDialog;

    public void showDateDiaog(View view) {
        if (dateDialog == null) {
            dateDialog = new DateDialog();
        }
        dateDialog.show((TextView) view,getFragmentManager());
    }

    public void saveData(){
        // All three shown fields must be non-empty; otherwise nothing is sent and an alert asks
        // for complete data.
        if(!TextUtils.isEmpty(checkName.getText())&&!TextUtils.isEmpty(measureMan.getText())
                &&!TextUtils.isEmpty(measureDate.getText())){
            // The loading dialog stays open until `saveDataFinish` dismisses it, whatever the
            // result.
            alert.show();
            Map params = new HashMap();
            params.put("projectId", projectId);
            params.put("projectName", projectNameStr);
            params.put("checkNameId",checkNameId);
            params.put("checkName",checkName.getText()+"");
            params.put("measureMan", measureMan.getText()+"");
            params.put("measureDate", measureDate.getText()+"");
            presenter.saveData(params);
        }else{
            SimpleAlert1.getInstance("请填写完整数据").show(getFragmentManager(), "");
        }
    }

    @Subscribe
    public void saveDataFinish(CreateCompanyMeasurePresenter.SaveCompanyMeasureFinishEvent event) {
        alert.dismiss();
        if (event.success) {
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The event may arrive while the screen is stopped, after its state was saved.
            getFragmentManager().beginTransaction().add(SimpleAlert1.getInstance("保存失败"), "").commitAllowingStateLoss();
        }
    }
}
