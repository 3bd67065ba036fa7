/*
 * Collects the company's reply to an inspection problem: a pass/fail switch, a
 * deposit-to-punishment text and a content text. The save menu item posts these, together with the
 * "id" and "parentId" intent extras, to setReplyDescByCompany. The entered values go back to the
 * caller through setResult only after the server responds successfully, and then the screen
 * closes. On a network error the loading dialog closes and the form stays open with its input
 * intact, so saving can be tried again.
 */
package com.zt.pm2.projectcheck;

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

/**
 * 日常检查问题整改情况
 */
public class ReviewActivity extends BaseActivity {
    private HkDialogLoading alert;
    private Switch isOkSwitch;
    private EditText depositToPunishmentEdit, contentEdit;
    /**
     * Both ids come straight from the launching intent and are posted unchanged; each is null if
     * the caller did not supply that extra.
     */
    private String id;
    private String parentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2_check_review);
        init();
    }

    /**
     * Must run after setContentView, because findViewById can only find views in the layout that
     * is already inflated.
     */
    void init() {
        alert = new HkDialogLoading(this);
        id = getIntent().getStringExtra("id");
        parentId = getIntent().getStringExtra("parentId");
        isOkSwitch = (Switch) findViewById(R.id.isOk);
        depositToPunishmentEdit = (EditText) findViewById(R.id.depositToPunishment);
        contentEdit = (EditText) findViewById(R.id.content);
    }

    /**
     * The loading dialog is shown first and dismissed in both the success and error listeners, so
     * it never stays up after the request ends.
     */
    void reviewToServer() {
        alert.show();
        BaseStringRequest bssr = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=setReplyDescByCompany", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                alert.dismiss();
                // The returned result carries a text label for the switch state, while getParams
                // sends "1" or "0" for the same switch.
                String isOk = "不合格";
                if(isOkSwitch.isChecked()){
                    isOk = "合格";
                }
                Intent intent = new Intent();
                intent.putExtra("isOk", isOk);
                // Appending "" turns the Editable into a String, so an empty field becomes ""
                // rather than null.
                intent.putExtra("depositToPunishment", depositToPunishmentEdit.getText()+"");
                intent.putExtra("content", contentEdit.getText()+"");
                // RESULT_OK plus the entered values let the calling screen show the reply without
                // fetching it again.
                setResult(RESULT_OK, intent);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                alert.dismiss();
            }
        }) {
            // Volley reads this map as the form body of the POST when it sends the request, so the
            // fields are read at send time.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String,String>();
                String isOk = "0";
                if(isOkSwitch.isChecked()){
                    isOk = "1";
                }
                params.put("id", id);
                params.put("parentId", parentId);
                params.put("isOk", isOk);
                params.put("depositToPunishment", depositToPunishmentEdit.getText() + "");
                params.put("content", contentEdit.getText() + "");
                return params;
            };
        };
        VolleySingleton.getInstance(this).addToRequestQueue(bssr);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_text, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menu_save is consumed here; every other item is left to the superclass so the
        // default handling still works.
        boolean returnValue = true;
        switch (item.getItemId()) {
            case R.id.menu_save:
                reviewToServer();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

}
