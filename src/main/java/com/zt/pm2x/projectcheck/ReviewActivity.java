/*
 * Records a review verdict for one item, reports it to the server, and hands the same values back
 * to the caller. init reads the ids from the launching Intent and binds the pass switch and two
 * text fields. Choosing the save menu item posts them. Only a successful response sets RESULT_OK
 * with the entered values and closes the screen. The switch state goes to the server as "1"/"0"
 * but back to the caller as the labels 合格/不合格.
 */
package com.zt.pm2x.projectcheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.HashMap;
import java.util.Map;

public class ReviewActivity extends BaseActivity {
    /**
     * Read from the launching Intent's "id" and "parentId" extras and posted back to the server
     * unchanged.
     */
    private String id;
    private String parentId;
    private Switch isOkSwitch;
    private EditText depositToPunishmentEdit;
    private EditText contentEdit;
    //对话框
    private HkDialogLoading alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2_check_review);
        // Must run after setContentView, because init looks up its views in that layout.
        init();
    }

    void init() {
        alert = new HkDialogLoading(this);
        id = getIntent().getStringExtra("id");
        parentId = getIntent().getStringExtra("parentId");
        isOkSwitch = (Switch) findViewById(R.id.isOk);
        depositToPunishmentEdit = (EditText) findViewById(R.id.depositToPunishment);
        contentEdit = (EditText) findViewById(R.id.content);
    }

    /**
     * 保存数据到服务器
     */
    void reviewToServer() {
        // Both the success and error listeners dismiss this dialog, so it closes however the
        // request ends.
        alert.show();

        BaseStringRequest stringRequest1 = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm2X.do?method=setReplyDescByCompanyX",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        alert.dismiss();
                            // The result is built from the widgets as they stand when the response
                            // arrives, using text labels rather than the "1"/"0" the server
                            // received.
                            String isOk = "不合格";
                            if (isOkSwitch.isChecked()) isOk = "合格";

                            Intent intent = new Intent();
                            intent.putExtra("isOk", isOk);
                            // Prefixing "" turns the Editable into a String, so an empty field
                            // yields "".
                            intent.putExtra("depositToPunishment", "" + depositToPunishmentEdit.getText());
                            intent.putExtra("content", "" + contentEdit.getText());
                            setResult(RESULT_OK, intent);
                            finish();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure no result is set and the screen stays open with the user's input, so
                // save can be tried again.
                alert.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // For example, a checked switch sends isOk=1 and an unchecked one sends isOk=0.
                String isOk = "0";
                if (isOkSwitch.isChecked()) isOk = "1";

                params.put("id", id);
                params.put("parentId", parentId);
                params.put("isOk", isOk);
                params.put("depositToPunishment", "" + depositToPunishmentEdit.getText());
                params.put("content", "" + contentEdit.getText());

                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest1);
    }

    //创建Menu对象
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_text, menu);//加载menu布局
        return super.onCreateOptionsMenu(menu);
    }

    //菜单选中事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId())
        {
            case R.id.menu_save:
                reviewToServer();
                result = true;
                break;

            default:
                // Items other than save go to the base class.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
