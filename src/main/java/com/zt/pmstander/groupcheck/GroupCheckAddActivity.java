/*
 * Form for adding a group-wide check for the year passed in the "year" extra. The user picks a
 * project from a server list (loadProjectData) and a construction stage from three fixed options
 * (checkConstruction). saveData checks that both fields hold text, then posts the chosen project
 * row together with the year and the stage. Both calls share one Volley queue owned by the
 * activity. On save success the screen returns RESULT_OK and closes.
 */
package com.zt.pmstander.groupcheck;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.LoginData;

import java.util.List;
import java.util.Map;

public class GroupCheckAddActivity extends BaseActivity {
    private String year;
    private TextView project, construction;
    private Button saveBtn;
    private HkDialogLoading alert;
    private RequestQueue mRequestQueue;
    /**
     * Row map of the project picked in loadProjectData; it stays null until a project is chosen.
     * saveData adds the year and stage to this same map and sends it as the request body.
     */
    private Map<String, String> params;
    private String[] constructionArray = {"基础阶段", "主体阶段", "装饰阶段"};
    /**
     * Index into constructionArray. It starts at 0, so the dialog preselects the first stage even
     * while the construction field is still empty.
     */
    private int checkConstructionWhich = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm_groupcheck_add);
        init();
    }

    void init() {
        year = getIntent().getStringExtra("year");
        setTitle(year + "年集团大检查添加");
        alert = new HkDialogLoading(this);
        mRequestQueue = Volley.newRequestQueue(this);
        saveBtn = (Button) findViewById(R.id.save);
        project = (TextView) findViewById(R.id.project);
        construction = (TextView) findViewById(R.id.construction);
        construction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkConstruction();
            }
        });
        project.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadProjectData();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });
    }

    void checkConstruction() {
        // Passing the current index as the checked item makes a reopened dialog highlight the last
        // choice. Picking an item updates the index and the field together.
        new AlertDialog.Builder(this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(constructionArray, checkConstructionWhich, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                checkConstructionWhich = which;
                construction.setText(constructionArray[checkConstructionWhich]);
                dialog.dismiss();
            }
        }).setNegativeButton("取消", null).show();
    }

    void loadProjectData() {
        // Dismissed in both the success and the error listener.
        alert.show();
        BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.
                getServerName() + "/pad.do?method=getProjectListForGroupCheckAdd",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Each row's projectName fills the fieldLabel view of z_base_item3. list
                        // is final so that the click listener can read the tapped row.
                        final List list = Util.jsonToList(response);
                        SimpleAdapter adapter = new SimpleAdapter(GroupCheckAddActivity.this, list, R.layout.z_base_item3, new String[]{"projectName"}, new int[]{R.id.fieldLabel});
                        new AlertDialog.Builder(GroupCheckAddActivity.this).
                                setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info).
                                setAdapter(adapter, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The whole row map is kept, not just the name, so every
                                        // field the server returned for that project is posted
                                        // back on save.
                                        params = (Map<String, String>) list.get(which);
                                        project.setText(params.get("projectName") + "");
                                        dialog.dismiss();
                                    }

                                }).setNegativeButton("取消", null).show();
                        alert.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                alert.dismiss();
                Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
        });
        mRequestQueue.add(stringRequest);
    }

    void saveData() {
        final String constructionStr = construction.getText() + "";
        final String projectStr = project.getText() + "";
        // A missing project is reported before a missing stage, and no request is made unless both
        // fields hold text.
        if (projectStr.equals("")) {
            Toast toast = Toast.makeText(getApplicationContext(), "请选择项目", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (constructionStr.equals("")) {
            Toast toast = Toast.makeText(getApplicationContext(), "请选择施工阶段", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            alert.show();
            BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.
                    getServerName() + "/pad.do?method=setGroupCheckR",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            alert.dismiss();
                            // The response body is not read: any successful response counts as
                            // saved. RESULT_OK is set before finish() so the launching activity
                            // receives it.
                            setResult(RESULT_OK);
                            Toast toast = Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            finish();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    alert.dismiss();
                    Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    params.put("groupCheckYear", year);
                    params.put("constructionStage", constructionArray[checkConstructionWhich]);
                    return params;
                }
            };
            mRequestQueue.add(stringRequest);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels only the requests whose tag equals this activity.
        mRequestQueue.cancelAll(this);
    }

    @Override
    public void onDestroy() {
        // A filter that accepts every request cancels all pending requests whatever their tag.
        // stop() then halts the queue, and both steps run before super.onDestroy().
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        mRequestQueue.stop();
        super.onDestroy();
    }


}
