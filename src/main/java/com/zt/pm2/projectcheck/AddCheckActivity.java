/*
 * Collects the inputs for a new project check and posts them to the server. On start it fetches
 * the project list, the construction stages and the check types in parallel. Picking a project
 * then triggers a fetch of the check names for that project. Each selector field opens a picker
 * dialog built from its cached list, and the chosen values are kept in the text views or in the id
 * fields. The save action validates the form and, if it passes, sends it to one of two server
 * methods chosen by the "type" intent extra, returning RESULT_OK and closing on success.
 */
package com.zt.pm2.projectcheck;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCheckActivity extends BaseActivity implements
        OnClickListener {
    TextView projectName;
    TextView constructionStage;
    TextView checkName;
	TextView checkType;
    /**
     * Lists of maps parsed from server JSON. Each starts empty and is replaced whole when its
     * response arrives, so a picker opened before that shows nothing.
     */
    List projectList = new ArrayList();
    List constructionStageList = new ArrayList();
    List checkNameList=new ArrayList();
    /**
     * Empty until a project is picked. submit treats empty as missing, and loadCheckName sends it
     * as it stands.
     */
    String projectId = "";
    String constructionStageStr = "";
    /**
     * Id of the picked check name. It is cleared whenever the project changes, because the check
     * names are loaded per project.
     */
    String checkNameId="";
    private HkDialogLoading alert;
    /**
     * Labels for the check-type picker, filled in step with checkTypeList by loadType. It stays
     * null until that response arrives.
     */
    private String checkTypeArr[];
    private List checkTypeList;
	/**
	 * Index in checkTypeArr of the last chosen check type.
	 */
	private int whichType = 0;
	/**
	 * The "type" intent extra. With "1" the check-type row is shown and submit uses
	 * setProjectCheck. With "3" the check type is not required. Any value other than "1" uses
	 * setProjectCheckForAreaCheck.
	 */
	String type = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pm2_check_add);
        init();
    }

    void init() {
    	alert = new HkDialogLoading(this);
    	// Read before the views are set up, since the visibility of the check-type row depends on
    	// it.
    	type = getIntent().getStringExtra("type");
        projectName = findViewById(R.id.projectName);
        constructionStage = findViewById(R.id.constructionStage);
        checkName=findViewById(R.id.checkName);
        checkType=findViewById(R.id.checkType);
        if(!type.equals("1"))
        	findViewById(R.id.checkTypeContainier).setVisibility(View.GONE);
        // The three loads run at the same time, and only the project load shows the loading
        // dialog. Check names are loaded later, once a project is chosen.
        loadProject();
        loadConstructionStage();
        loadType();
    }

    private void loadProject() {
    	// Dismissed in both the success and the error listener, so the dialog goes away however
    	// the request ends.
    	alert.show();
        BaseStringRequest request = new BaseStringRequest(Method.POST,
                LoginData.getServerName() + "/padPm.do?method=getOrgIdByPermissionId3",
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        projectList = Util.jsonToList(response);
                        alert.dismiss();
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                alert.dismiss();
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Asks the server only for the organisations tied to this permission id. The
                // project picker reads orgId and orgName from each returned map.
                map.put("permissionIds", "pm2AreaCheckAdd");
                return map;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);

    }


    private void loadConstructionStage() {
        BaseStringRequest request = new BaseStringRequest(Method.POST,
                LoginData.getServerName() + "/padPm.do?method=getConstructionStageList",
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        constructionStageList = Util.jsonToList(response);
                    }
                }, null);
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }
    
    private void loadCheckName(){
    	BaseStringRequest request = new BaseStringRequest(Method.POST,
                LoginData.getServerName() + "/padPm.do?method=getDictionaryItemList",
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	checkNameList = Util.jsonToList(response);
                    }
                }, null)
        {
            // getParams runs when Volley builds the request, so it sends the projectId that the
            // project picker has just set.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", type);
                map.put("projectId", projectId);
                return map;
            }
        };
        
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }


    private void showProjectDialog() {
        // Does nothing while the list is empty, for example before the response arrives or after a
        // failed load.
        if (projectList.size() != 0) {
            AlertDialog.Builder builder = new Builder(this);
            SimpleAdapter adapter = new SimpleAdapter(this, projectList,
                    R.layout.z_base_spinner_dropitem, new String[]{"orgName"},
                    new int[]{R.id.fieldLabel});
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Map temp = (Map) projectList.get(which);
                    projectId = temp.get("orgId") + "";
                    projectName.setText(temp.get("orgName") + "");
                    // Clearing the old check name before reloading keeps a name from the previous
                    // project from being submitted with the new projectId. The empty list also
                    // keeps the name picker closed until the new response arrives.
                    checkNameId = "";
                    checkName.setText("");
                    checkNameList = new ArrayList();
                    loadCheckName();
                }
            });
            builder.setTitle("请选择项目");
            builder.create().show();
        }
    }
    
    private void loadType() {
        BaseStringRequest request = new BaseStringRequest(Method.POST,
                LoginData.getServerName() + "/padPm.do?method=getCheckType",
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        checkTypeList = Util.jsonToList(response);
                        checkTypeArr = new String[checkTypeList.size()];
                        // each entry's first key is used as the type label
                        for (int i = 0; i < checkTypeList.size(); i++) {
                            Map map = (Map) checkTypeList.get(i);
                            // For example, a response of [{"A":...},{"B":...}] yields the labels A
                            // and B in list order.
                            String str = (map.keySet().iterator().next())
                                    .toString();
                            checkTypeArr[i] = str;
                        }
                    }
                }, null);
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }
    private void showCheckTypeDialog() {
        // Guarded by null rather than by size, so an empty response still opens a dialog that has
        // no items.
        if (checkTypeList != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请选择检查类别").setItems(checkTypeArr,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	// Only this label text is submitted, while whichType keeps the index.
                        	checkType.setText(checkTypeArr[which]);
                            whichType = which;
                        }
                    });
            builder.create().show();
        }

    }

    private void showConstructionStageDialog() {
        if (constructionStageList.size() != 0) {
            AlertDialog.Builder builder = new Builder(this);
            SimpleAdapter adapter = new SimpleAdapter(this,
                    constructionStageList, R.layout.z_base_spinner_dropitem,
                    new String[]{"name"}, new int[]{R.id.fieldLabel});
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Map temp = (Map) constructionStageList.get(which);
                    // The stage is sent by its name, read back from the text view, not by an id.
                    constructionStageStr = temp.get("name") + "";
                    constructionStage.setText(constructionStageStr);
                }
            });
            builder.setTitle("请选择施工阶段");
            builder.create().show();
        }
    }
    private void showCheckNameDialog() {
        if (checkNameList.size() != 0) {
            AlertDialog.Builder builder = new Builder(this);
            SimpleAdapter adapter = new SimpleAdapter(this,
            		checkNameList, R.layout.z_base_spinner_dropitem,
                    new String[]{"checkName"}, new int[]{R.id.fieldLabel});
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Map temp = (Map) checkNameList.get(which);
                    // The id and the label travel separately, and submit sends both checkNameId
                    // and the displayed text.
                    checkNameId = temp.get("id") + "";
                    checkName.setText(temp.get("checkName") + "");
                }
            });
            builder.setTitle("请选择检查类型");
            builder.create().show();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches taps on the four selector fields by view id and ignores any other id.
        switch (v.getId()) {
            case R.id.projectName:
                showProjectDialog();
                break;
            case R.id.checkName:
            	showCheckNameDialog();
            	break;
            case R.id.constructionStage:
                showConstructionStageDialog();
                break;
            case R.id.checkType:
                showCheckTypeDialog();
            break;
            default:
                break;
        }

    }


    private void submit() {
        // Project, construction stage and check name are required for every type. If any one is
        // missing, a toast is shown and nothing is sent.
        if (TextUtils.isEmpty(projectId)
                || TextUtils.isEmpty(constructionStage.getText())
                || TextUtils.isEmpty(checkName.getText())) {
            Toast.makeText(this, "请输入完整数据", Toast.LENGTH_SHORT).show();
        } else if(!type.equals("3") && TextUtils.isEmpty(checkType.getText())) {
        	Toast.makeText(this, "请输入完整数据", Toast.LENGTH_SHORT).show();
        	return;
        }else {
        	// For example, type "1" posts to setProjectCheck, while "2" or "3" posts to
        	// setProjectCheckForAreaCheck.
        	String method = "setProjectCheck";
        	if(!type.equals("1"))
        		method = "setProjectCheckForAreaCheck";
        		
            // The loading dialog is dismissed on both outcomes, but only success closes the
            // screen.
            alert.show();
            BaseStringRequest request = new BaseStringRequest(Method.POST,
                    LoginData.getServerName() + "/padPm.do?method=" + method,
                    new Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Toast.makeText(AddCheckActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                            alert.dismiss();
                            Intent intent = new Intent();
                            // An empty result intent with RESULT_OK tells the calling screen that
                            // a record was saved.
                            setResult(RESULT_OK, intent);

                            finish();
                        }
                    }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    alert.dismiss();
                }
            }) {
                // The fields are read when Volley builds the body, so they reflect the screen at
                // send time. checkType is sent even when its row is hidden, carrying whatever text
                // it holds.
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("projectId", projectId);
                    map.put("constructionStage", constructionStage.getText() + "");
                    map.put("checkName", checkName.getText() + "");
                    map.put("checkNameId", checkNameId);
                    map.put("checkType", checkType.getText() + "");
                    return map;
                }
            };
            VolleySingleton.getInstance(this).addToRequestQueue(request);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_menu1, menu);
        MenuItem item = menu.findItem(R.id.menu_save);
        // The save item uses a custom action view, so the click is wired on the TextView inside
        // it, and a tap there runs submit.
        TextView btn1 = item.getActionView().findViewById(R.id.action_save);
        btn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Returning true makes the menu appear.
        return true;
    }
}
