/*
 * Shows the standardization compliance options as a single-choice list and saves the chosen one
 * for a check record. The options come from getUpStandardInfoType, and the row equal to the
 * caller's current value is pre-selected. The save action view submits the checked row with
 * parentId to updateUpStandardInfoNormal. If permission has not yet been granted, it first asks
 * checkPMProjectCheckList, which then submits on its own when allowed. A successful save returns
 * RESULT_OK and closes the screen.
 */
package com.zt.pm2.projectcheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.ChoiceView;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标准化达标情况
 */
public class StandardActivity extends BaseListActivity {
    private HkDialogLoading alert;
    private String parentId;
    private String projectId;
    /**
     * The caller's current value; when null, no row is pre-selected.
     */
    private String upStandardInfo;
    /**
     * False until a permission response grants it. After that, save submits directly without
     * asking again.
     */
    private boolean cando;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("标准化达标情况");
        parentId = getIntent().getStringExtra("id");
        projectId = getIntent().getStringExtra("projectId");
        upStandardInfo = getIntent().getStringExtra("upStandardInfo");

        alert = new HkDialogLoading(this);
        listView = getListView();
        // Single-choice mode keeps one checked position in the ListView, which submit and
        // getParams read to find the selected option.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The adapter wraps the data list by reference, so loadData only needs to add names and
        // notify.
        adapter = new ArrayAdapter<String>(this, R.layout.item_text_choice, data) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ChoiceView cv;
                if (convertView == null) {
                    cv = new ChoiceView(StandardActivity.this);
                } else {
                    cv = (ChoiceView)convertView;
                }
                cv.setText(getItem(position));
                // Rows whose text equals the caller's value are drawn checked; a null value skips
                // the comparison entirely.
                if(upStandardInfo != null)
                    if(getItem(position).equals(upStandardInfo)){
                        cv.setChecked(true);
                    }
                return cv;
            }
        };
        setListAdapter(adapter);
        loadData();
    }

    /**
     * These field initializers run when the activity object is constructed, before onCreate, so
     * data is already non-null when the adapter is created.
     */
    List<String> data= new ArrayList<String>();
    ArrayAdapter adapter;
    ListView listView;
    void loadData() {
        alert.show();
        BaseStringRequest bssr = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=getUpStandardInfoType",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List list = Util.jsonToList(response);
                        for(int i=0;i<list.size();i++) {
                            Map map=(Map)(list.get(i));
                            // Each element's "name" value becomes one row, in the order the server
                            // returned them.
                            String upStandardInfo_=map.get("name").toString();
                            data.add(upStandardInfo_);
                        }
                        // Notifying first makes the rows exist before the matching position is
                        // marked checked.
                        adapter.notifyDataSetChanged();
                        // The list's own check state marks the current value, so it shows checked
                        // and is what submit posts when no other row is tapped.
                        listView.setItemChecked(data.indexOf(upStandardInfo), true);
                        alert.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                alert.dismiss();
            }
        }
        );
        VolleySingleton.getInstance(this).addToRequestQueue(bssr);
    }

    private void submit() {
        // Submission is refused before any request is queued when nothing is checked. This guard
        // keeps data.get in getParams from receiving an invalid index.
        if (listView.getCheckedItemPosition() == ListView.INVALID_POSITION) {
            Toast.makeText(StandardActivity.this, "请选择标准化达标情况", Toast.LENGTH_SHORT).show();
            return;
        }
        alert.show();
        BaseStringRequest bssr = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=updateUpStandardInfoNormal", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                alert.dismiss();
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                alert.dismiss();
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String,String>();
                // The position is read when Volley builds the body, so it is whatever row is
                // checked at send time.
                int checkedPos = listView.getCheckedItemPosition();
                String upStandardInfo = data.get(checkedPos);
                // The record id arrives as the intent's "id", is stored as parentId, and is sent
                // back under the key "id".
                params.put("id", parentId);
                params.put("upStandardInfo", upStandardInfo );
                return params;
            };
        };
        VolleySingleton.getInstance(this).addToRequestQueue(bssr);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_menu1, menu);
        // The save item uses a custom action view, so its clicks go to this TextView listener and
        // not to onOptionsItemSelected.
        MenuItem menuItem1 = menu.findItem(R.id.menu_save);
        TextView tv1 = (TextView) menuItem1.getActionView().findViewById(R.id.action_save);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cando){
                    submit();
                }else{
                    loadPermission();
                }
            }
        });
        // Returning true makes the inflated menu visible.
        return true;
    }

    void loadPermission() {
        alert.show();
        BaseStringRequest bssr = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=checkPMProjectCheckList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                alert.dismiss();
                Map map = Util.getMapForJson(response);
                // A missing "canDo" becomes the string "null", which parses to false and shows the
                // no-permission toast.
                cando = Boolean.parseBoolean(map.get("canDo")+"");
                if(cando){
                    // On approval, the submit happens right away, so a single tap completes both
                    // the permission check and the save.
                    submit();
                }else{
                    Toast.makeText(StandardActivity.this, "您没有权限", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                alert.dismiss();
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String,String>();
                params.put("projectId", projectId);
                return params;
            };
        };
        VolleySingleton.getInstance(this).addToRequestQueue(bssr);
    }

}
