/*
 * Displays per-year project pass-rate statistics as an expandable list: each group is an
 * organisation, and each child is a unit whose record opens in a detail screen. Group rows are
 * fetched by LoadGroupAsyncTask, which runs loadGroup on a background thread and refills groupList
 * in onPostExecute. Tapping a group starts LoadChildAsyncTask, which runs loadChild and attaches
 * the results to that group through the shared groupListTmp buffer. Every reload is filtered by
 * the checkYear and orgId fields, which the unit popup, the year dialogs and the refresh menu
 * change before starting a new group load. Before each load a fresh HkDialogLoading is stored in
 * alert and shown, and the matching callback dismisses it.
 */
package com.zt.pm2.completionUptoStandard.groupStatistical;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.App;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.OrgPopView;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the list, the filter state and both background loaders; its adapter and tasks
 * are inner classes that read the same fields.
 */
@SuppressLint("RtlHardcoded")
public class StatisticalProjectPassRateMainActivity extends BaseActivity {
    public static StatisticalProjectPassRateMainActivity instance = null;
    private HkDialogLoading alert;
    private OrgPopView bottomPopView;

    private GroupExpandableAdapter groupExpandableAdapter;
    private ExpandableListView expandableListView;
    /**
     * Backs the adapter: the same list instance is passed to GroupExpandableAdapter, so clear and
     * addAll here are picked up after notifyDataSetChanged without replacing the adapter.
     */
    private List<StatisticalGroupProjectPassRateData> groupList =new ArrayList<>();
    /**
     * One shared child buffer: a group's child list is set to this very instance, so clearing it
     * also empties the children of any group still holding it.
     */
    private List<StatisticalChildProjectPassRateData> groupListTmp =new ArrayList<>();

    private int currentGroupPosition;//当前点击group
    /**
     * Position of the group expanded last; it is collapsed before another group expands, so at
     * most one group is open after a child load.
     */
    private int lastGroupPosition=0;//上一个点击group
    private RequestQueue mRequestQueue;
    /**
     * Year filter sent as theCheckYear on every group load; onCreate and the refresh menu set it
     * to the current year as a four-digit string.
     */
    private String checkYear = "";
    /**
     * Unit filter sent as orgId; an empty string is sent when no unit is chosen, and both year
     * dialogs reset it to empty.
     */
    private String orgId = "";
    private AlertDialog.Builder dialogYearQuery = null;
    private AlertDialog.Builder dialogYearChange = null;
    /**
     * Shared by both year dialogs; the date callback dismisses it and sets it to null, and
     * MyDatePickerDialog reads it when retitling.
     */
    private DatePickerDialog dateDialog = null;

    @SuppressLint({"InflateParams", "SimpleDateFormat"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm2_statistical_list_expandview);
        // A static reference to the latest instance. It is set here and cleared in onDestroy when
        // it still points to this activity.
        instance = this;
        // Default filter is the current year formatted with the "yyyy" pattern, so the first load
        // shows this year for all units.
        Date currentTime = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
        checkYear = dateFormat.format(currentTime);

        groupExpandableAdapter = new GroupExpandableAdapter(this, groupList);
        expandableListView = (ExpandableListView) findViewById(R.id.statisListExpandView);
        expandableListView.setAdapter(groupExpandableAdapter);
        // The loading dialog is shown before the task starts because
        // LoadGroupAsyncTask.onPostExecute dismisses whatever dialog alert points to at that
        // moment.
        alert = new HkDialogLoading(this);
        mRequestQueue= Volley.newRequestQueue(this);
        alert.show();
        LoadGroupAsyncTask loadGroupAsyncTask = new LoadGroupAsyncTask();
        loadGroupAsyncTask.execute(checkYear, orgId);

        // Unit picker popup; its item click changes orgId and reloads the groups while keeping the
        // current checkYear.
        bottomPopView = new OrgPopView(this);

        bottomPopView.setItemsOnClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                @SuppressWarnings("unchecked")
                Map<String, Object> item = (Map<String, Object>) parent.getAdapter().getItem(position);
                // Concatenating with "" turns the map value into a string; if the item has no
                // orgId key the filter becomes the four-character text "null" rather than an empty
                // string.
                orgId = "" + item.get("orgId");

                // The open group is collapsed before the reload, since the positions it refers to
                // will point at different rows once groupList is replaced.
                if (expandableListView != null && expandableListView.isGroupExpanded(lastGroupPosition)) {
                    expandableListView.collapseGroup(lastGroupPosition);
                }

                // A new loading dialog replaces the reference in alert; the callback of the task
                // started below dismisses it.
                alert = new HkDialogLoading(StatisticalProjectPassRateMainActivity.this);
                alert.show();

                LoadGroupAsyncTask loadGroupAsyncTask = new LoadGroupAsyncTask();
                loadGroupAsyncTask.execute(checkYear, orgId);
                bottomPopView.dismiss();
            }
        });

        //扩展框展开，执行异步任务根据父项生成子项列表数据
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
                // Remembered in a field because LoadChildAsyncTask.onPostExecute uses it later to
                // choose which group receives the downloaded children.
                currentGroupPosition=groupPosition;
                if (expandableListView.isGroupExpanded(groupPosition)) {
                    expandableListView.collapseGroup(groupPosition);
                } else {
                    // The child query reuses the year and organisation of the tapped group row,
                    // not the activity-wide filters.
                    String groupYearVal = groupList.get(groupPosition).getCheckYear().toString();//选择组checkYear
                    String groupOrgIdVal = groupList.get(groupPosition).getOrgId();//选择组orgId
                    // The group is first bound to the emptied shared buffer and expanded right
                    // away; the rows appear once LoadChildAsyncTask refills the buffer and
                    // notifies the adapter.
                    groupListTmp.clear();
                    alert = new HkDialogLoading(StatisticalProjectPassRateMainActivity.this);
                    alert.show();
                    LoadChildAsyncTask loadChildTask = new LoadChildAsyncTask();
                    loadChildTask.execute(groupYearVal, groupOrgIdVal);

                    groupList.get(currentGroupPosition).setGroupList(groupListTmp);
                    groupExpandableAdapter.notifyDataSetChanged();
                    // Collapsing the previous group first keeps a single group expanded; if the
                    // tapped group is the previous one, it is collapsed and then expanded again.
                    expandableListView.collapseGroup(lastGroupPosition);
                    expandableListView.expandGroup(currentGroupPosition, true);
                    lastGroupPosition = currentGroupPosition;
                }
                //返回true说明我们已经拦截了这个单击效果，系统就不会去做其他操作了
                return true;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view,int groupPosition, int childPosition, long id) {
                // Children are read from the group's own list, which is the groupListTmp instance
                // after a child load.
                List<StatisticalChildProjectPassRateData> chList = groupList.get(groupPosition).getGroupList();
                StatisticalChildProjectPassRateData rec = chList.get(childPosition);

                Map<String, Object> item = null;
                try {
                    // The record is also passed on as a map; if conversion throws, item stays null
                    // and the detail screen receives a SerializableMap holding null.
                    item = TransBeanToMapUtil.objectToMap(rec);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The detail screen opens only when the record id is neither null nor empty; the
                // click is consumed either way.
                if(!"".equals(rec.getId())&&rec.getId()!=null){
                    Intent intent = new Intent(StatisticalProjectPassRateMainActivity.this, ProjectPassRateSingleDetailActivity.class);
                    intent.putExtra("id", rec.getId());
                    SerializableMap theMap = new SerializableMap();
                    theMap.setMap(item);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("recordMap", theMap);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                return true;
            }
        });

        init();
    }

    /**
     * Binds the three toolbar buttons: unit filter, year query, and server-side data update for a
     * year.
     */
    private void init() {
        ImageButton btn_org = (ImageButton) findViewById(R.id.btn_org);
        ImageButton btn_checkyear = (ImageButton) findViewById(R.id.btn_checkyear);
        ImageButton btn_updatedata = (ImageButton) findViewById(R.id.btn_updatedata);

        btn_org.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the list view and centred on screen with no offset.
                bottomPopView.showAtLocation((View) findViewById(R.id.statisListExpandView),Gravity.CENTER, 0, 0);
            }
        });

        btn_checkyear.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onClick(View v) {
                // Year query dialog: the picked year replaces checkYear, the unit filter is
                // cleared and the group list reloads.
                dialogYearQuery = new AlertDialog.Builder(StatisticalProjectPassRateMainActivity.this);
                dialogYearQuery.setTitle( "按统计年份查询");
                View keywordDialogView = LayoutInflater.from(StatisticalProjectPassRateMainActivity.this).inflate( R.layout.pm2_statistical_query_dialog, null);
                dialogYearQuery.setView(keywordDialogView);
                final EditText editTextYear = (EditText) keywordDialogView.findViewById(R.id.editTextYear);
                Button btnChoose = (Button)keywordDialogView.findViewById(R.id.btnChoose);

                //选择日期
                btnChoose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar cal = Calendar.getInstance();
                        // A full date picker is used, but only the year reaches the text field;
                        // month and day are dropped in onDateSet.
                        dateDialog = new MyDatePickerDialog(StatisticalProjectPassRateMainActivity.this,new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker dp, int year,int month, int dayOfMonth) {
                                editTextYear.setText("" + year);
                                dateDialog.dismiss();
                                dateDialog = null;
                            }
                        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                        dateDialog.setTitle("请选择年份:");
                        dateDialog.show();
                        // The picker is searched for after show() because the dialog's view tree
                        // is not in place until the dialog is shown; the calendar view is turned
                        // off and the picker children at indexes 1 and 2 are passed to
                        // Util.hidePickerChild.
                        DatePicker dp = findDatePicker((ViewGroup) dateDialog.getWindow().getDecorView());
                        if (dp != null) {
                            dp.setCalendarViewShown(false);
                            Util.hidePickerChild(dp, 1);
                            Util.hidePickerChild(dp, 2);
                        }
                    }
                });

                dialogYearQuery.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is reloaded when the text field is empty, but the dialog still
                        // closes and the builder reference is cleared.
                        if (!"".equals(editTextYear.getText().toString())&& editTextYear.getText().toString() != null) {
                            checkYear = editTextYear.getText().toString();
                            orgId="";//选择所有单位

                            // Same collapse-before-reload step as the unit popup, for the same
                            // reason.
                            if (expandableListView != null && expandableListView.isGroupExpanded(lastGroupPosition)) {
                                expandableListView.collapseGroup(lastGroupPosition);
                            }

                            alert = new HkDialogLoading(StatisticalProjectPassRateMainActivity.this);
                            alert.show();

                            LoadGroupAsyncTask loadGroupAsyncTask = new LoadGroupAsyncTask();
                            loadGroupAsyncTask.execute(checkYear, orgId);
                        }
                        dialog.dismiss();
                        dialogYearQuery = null;
                    }
                });

                dialogYearQuery.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialogYearQuery = null;
                    }
                });
                dialogYearQuery.create();
                dialogYearQuery.setCancelable(false);
                dialogYearQuery.show();
            }
        });

        btn_updatedata.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onClick(View v) {
                // Update dialog: the same year picker, but confirming asks the server to rebuild
                // that year's data before the group list is reloaded.
                dialogYearChange = new AlertDialog.Builder(StatisticalProjectPassRateMainActivity.this);
                dialogYearChange.setTitle( "按年份更新最新数据");
                View keywordDialogView = LayoutInflater.from(StatisticalProjectPassRateMainActivity.this).inflate( R.layout.pm2_statistical_query_dialog, null);
                dialogYearChange.setView(keywordDialogView);
                final EditText editTextYear = (EditText) keywordDialogView.findViewById(R.id.editTextYear);
                Button btnChoose = (Button)keywordDialogView.findViewById(R.id.btnChoose);

                //选择日期
                btnChoose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar cal = Calendar.getInstance();
                        dateDialog = new MyDatePickerDialog(StatisticalProjectPassRateMainActivity.this,new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker dp, int year,int month, int dayOfMonth) {
                                editTextYear.setText("" + year);
                                dateDialog.dismiss();
                                dateDialog = null;
                            }
                        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                        dateDialog.setTitle("请选择年份:");
                        dateDialog.show();
                        DatePicker dp = findDatePicker((ViewGroup) dateDialog.getWindow().getDecorView());
                        if (dp != null) {
                            dp.setCalendarViewShown(false);
                            Util.hidePickerChild(dp, 1);
                            Util.hidePickerChild(dp, 2);
                        }
                    }
                });

                dialogYearChange.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (!"".equals(editTextYear.getText().toString())&& editTextYear.getText().toString() != null) {
                            checkYear = editTextYear.getText().toString();
                            orgId="";
                            // checkYear and orgId are set before the request, so the list reloads
                            // for the chosen year with all units once the server reports success.
                            updateCheckYearData(checkYear,orgId);
                        }
                        dialog.dismiss();
                        dialogYearChange = null;
                    }
                });

                dialogYearChange.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialogYearChange = null;
                    }
                });
                dialogYearChange.create();
                dialogYearChange.setCancelable(false);
                dialogYearChange.show();
            }
        });
    }

    /**
     * Posts theChangeYear to the deleteYearProjectPassRate endpoint through the activity's Volley
     * queue; theOrgId is not sent and is used only for the reload after success. Both outcomes
     * dismiss the loading dialog and show a centred long toast.
     */
    void updateCheckYearData(final String theCheckYear, final String theOrgId){
        alert = new HkDialogLoading(this);
        alert.show();

        BaseStringRequest request = new BaseStringRequest(
                Request.Method.POST,
                LoginData.getServerName() + "/padPm.do?method=deleteYearProjectPassRate",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        alert.dismiss();
                        // The success flag may come back as a number or a boolean; 1 maps to true,
                        // 0 to false, a missing key gives "null" and so false, and any other text
                        // goes through Boolean.valueOf, which is true only for "true" in any
                        // letter case.
                        Map<String, Object> map = Util.getMapForJson(response);
                        String successStr = "" + map.get("success");
                        if("1".equals(successStr)){
                            successStr="true";
                        }else if("0".equals(successStr)){
                            successStr="false";
                        }
                        boolean success = successStr.equals("null")?false:Boolean.valueOf(successStr);

                        if (success) {
                            Toast toast = Toast.makeText(getApplicationContext(), "数据更新成功", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);//居中
                            toast.show();

                            // On success the open group is collapsed and a new group load starts,
                            // using the same loading-dialog pattern as the other reload paths.
                            if (expandableListView != null && expandableListView.isGroupExpanded(lastGroupPosition)) {
                                expandableListView.collapseGroup(lastGroupPosition);
                            }
                            alert = new HkDialogLoading(StatisticalProjectPassRateMainActivity.this);
                            alert.show();
                            LoadGroupAsyncTask loadGroupAsyncTask = new LoadGroupAsyncTask();
                            loadGroupAsyncTask.execute(theCheckYear,theOrgId);
                        } else {
                            Toast toast = Toast.makeText(getApplicationContext(), "网络出错或无此项操作权限", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);//居中
                            toast.show();
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                alert.dismiss();
                Toast toast = Toast.makeText(getApplicationContext(), "网络出错或无此项操作权限", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);//居中
                toast.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("os", "android");
                map.put("theChangeYear", theCheckYear);
                return map;
            }
        };
        mRequestQueue.add(request);
    }

    /**
     * Depth-first search of a view tree that returns the first DatePicker found, or null when
     * there is none or group is null.
     */
    private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    // A result from a nested group is returned at once; a null result lets the
                    // loop go on to the remaining siblings.
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the refresh menu; setMenuIconVisible runs in a try block, so if it throws the
        // menu is still shown, only without the forced icons.
        getMenuInflater().inflate(R.menu.refrsh_menu, menu);
        CommonFunction function = new CommonFunction();
        try {
            function.setMenuIconVisible(menu, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back removes this activity from the App activity stack before finishing and consumes the
        // key; other keys get the default handling.
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                App.getInstance().popActivity();
                finish();
                result = true;
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;

        }
        return result;
    }

    @SuppressLint({"InflateParams", "SimpleDateFormat"})
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=true;
        switch (item.getItemId()) {
            // The home button leaves the screen the same way as the back key.
            case android.R.id.home:
                App.getInstance().popActivity();
                finish();
                break;

            // Refresh resets both filters to their defaults, the current year and all units, and
            // reloads the groups.
            case R.id.menu_refresh:
                Date currentTime = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
                checkYear = dateFormat.format(currentTime);
                orgId = "";

                if (expandableListView != null && expandableListView.isGroupExpanded(lastGroupPosition)) {
                    expandableListView.collapseGroup(lastGroupPosition);
                }
                alert = new HkDialogLoading(this);
                alert.show();
                LoadGroupAsyncTask loadGroupAsyncTask = new LoadGroupAsyncTask();
                loadGroupAsyncTask.execute(checkYear, orgId);

                break;
            default:
                result= super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Runs on a background thread (called from LoadGroupAsyncTask.doInBackground) and returns one
     * StatisticalGroupProjectPassRateData per element of the server's JSON array, in server order.
     */
    public List loadGroup(String theCheckYear, String theOrgId)throws JSONException, ParseException, IOException {

        List groupTmp = new ArrayList();
        groupTmp.clear();
        String jsonStr = "";
        CommonFunction cf = new CommonFunction();
        Map<String, String> map = new HashMap<>();
        map.put("os", "android");
        map.put("theCheckYear", theCheckYear);
        map.put("orgId", theOrgId);
        try {
            // If sendRequest throws, jsonStr stays empty, and new JSONArray("") then throws
            // JSONException, which the task catches and turns into a null result.
            jsonStr = cf.sendRequest(LoginData.getServerName()
                            + "/padPm.do?method=getGroupPartProjectPassRate", map,
                    LoginData.getLoginSessionId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A literal "failure" reply yields an empty list without parsing; the task treats empty
        // and null the same way.
        if (!jsonStr.equals("failure")) {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                StatisticalGroupProjectPassRateData groupRec = new StatisticalGroupProjectPassRateData();
                groupRec.setOrgId(jsonObj.getString("orgId"));
                groupRec.setOrgName(jsonObj.getString("orgName"));
                // checkYear is read as any JSON value and parsed from its text, so both 2020 and
                // "2020" become the integer.
                groupRec.setCheckYear(Integer.parseInt(jsonObj.get("checkYear").toString()));

                groupTmp.add(groupRec);
            }
            return groupTmp;
        }
        return groupTmp;
    }

    //耗时的工作由此方法处理
    public List loadChild(String theCheckYear, String theOrgId)throws JSONException, ParseException, IOException {

        // Background worker for LoadChildAsyncTask: the same request and error flow as loadGroup,
        // against the child endpoint, building one StatisticalChildProjectPassRateData per array
        // element.
        List childListTmp = new ArrayList();
        childListTmp.clear();
        String jsonStr = "";
        CommonFunction cf = new CommonFunction();
        Map<String, String> map = new HashMap<>();
        map.put("os", "android");
        map.put("theCheckYear", theCheckYear);
        map.put("orgId", theOrgId);
        try {
            jsonStr = cf.sendRequest(LoginData.getServerName()
                            + "/padPm.do?method=getChildPartProjectPassRate", map,
                    LoginData.getLoginSessionId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!jsonStr.equals("failure")) {
            JSONArray jsonArray = new JSONArray(jsonStr);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                StatisticalChildProjectPassRateData childRec = new StatisticalChildProjectPassRateData();
                childRec.setId(jsonObj.getString("id"));
                childRec.setOrgId(jsonObj.getString("orgId"));
                childRec.setOrgName(jsonObj.getString("orgName"));
                childRec.setAreaUnitId(jsonObj.getString("areaUnitId"));
                childRec.setAreaUnit(jsonObj.getString("areaUnit"));

                // Year and the four project counts are parsed from their text the same way as the
                // group year, so numeric or string JSON values both work.
                childRec.setCheckYear(Integer.parseInt(jsonObj.get("checkYear").toString()));
                childRec.setCheckProjectNum(Integer.parseInt(jsonObj.get("checkProjectNum").toString()));
                childRec.setPassProjectNum(Integer.parseInt(jsonObj.get("passProjectNum").toString()));
                childRec.setNoPassProjectNum(Integer.parseInt(jsonObj.get("noPassProjectNum").toString()));
                childRec.setSecondCheckingNum(Integer.parseInt(jsonObj.get("secondCheckingNum").toString()));

                // Rates are kept as display strings exactly as the server formatted them; nothing
                // here computes them from the counts.
                childRec.setTotalPassRateShow(jsonObj.getString("totalPassRateShow"));
                childRec.setFirstPassRateShow(jsonObj.getString("firstPassRateShow"));
                childRec.setSecondPassRateShow(jsonObj.getString("secondPassRateShow"));
                childRec.setNoPassRateShow(jsonObj.getString("noPassRateShow"));
                childRec.setAveragePassRateShow(jsonObj.getString("averagePassRateShow"));

                childListTmp.add(childRec);
            }
            return childListTmp;

        }
        return childListTmp;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels queued Volley requests whose tag is this activity when the screen leaves the
        // foreground.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (mRequestQueue != null) {
            // The queue is stopped here, so no request added through it is processed after the
            // activity is destroyed.
            mRequestQueue.stop();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Adapter over the activity's groupList instance; child counts and child views come from each
     * group's own list.
     */
    private class GroupExpandableAdapter extends BaseExpandableListAdapter {
        private List<StatisticalGroupProjectPassRateData> groupList;
        private Context mContext;

        public GroupExpandableAdapter(Context context, List<StatisticalGroupProjectPassRateData> groupList) {
            this.groupList = groupList;
            this.mContext = context;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            StatisticalGroupProjectPassRateData groupData = groupList.get(groupPosition);
            List<StatisticalChildProjectPassRateData> list = groupData.getGroupList();
            return list.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions and hasStableIds is false, so the list does not rely on ids
            // to track rows across reloads.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            List<StatisticalChildProjectPassRateData> listItem = groupList.get(groupPosition).getGroupList();
            StatisticalChildProjectPassRateData child = listItem.get(childPosition);
            ViewHolder viewHolder;

            if( convertView == null ) {
                convertView = View.inflate(mContext, R.layout.pm2_statistical_list_expandview_childitem, null);
                viewHolder = new ViewHolder();
                viewHolder.textViewFieldContent = (TextView)convertView.findViewById(R.id.fieldContent);
                viewHolder.imgv =(ImageView)convertView.findViewById(R.id.imgDetail);
                convertView.setTag( viewHolder );
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Only the unit name is shown, padded with a newline, a space and two ideographic
            // spaces before it and a newline after.
            viewHolder.textViewFieldContent.setText("\n"+" "+"　　"+child.getAreaUnit()+"\n");
            viewHolder.textViewFieldContent.setGravity(Gravity.LEFT);//居左
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            StatisticalGroupProjectPassRateData groupData = groupList.get(groupPosition);
            List<StatisticalChildProjectPassRateData> list = groupData.getGroupList();
            // A group whose child list was never set reports zero children instead of failing.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                // A new row view is inflated on every call and convertView is ignored, so this
                // view needs no holder.
                convertView = View.inflate(mContext, R.layout.pm2_statistical_list_expandview_groupitem, null);
                TextView tName=(TextView)convertView.findViewById(R.id.textTitle);
                TextView textCheckYear=(TextView)convertView.findViewById(R.id.textCheckYear);
                TextView textOrgId=(TextView)convertView.findViewById(R.id.textOrgId);
                ImageView imageView=(ImageView)convertView.findViewById(R.id.imageviewRightEnd);
                StatisticalGroupProjectPassRateData group = groupList.get(groupPosition);
                tName.setText(group.getOrgName());
                tName.setTextColor(Color.BLACK);
                tName.setTextSize(20);
                tName.setGravity(Gravity.LEFT);
                // Long organisation names are cut with an ellipsis at the end.
                tName.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                textCheckYear.setText(group.getCheckYear().toString());
                textOrgId.setText(group.getOrgId());

                // The arrow icon follows the expanded state that the list passes in.
                if (isExpanded) {
                    imageView.setImageResource(R.drawable.open_detail_btn_down_normal);//手机里面的图片资源
                } else {
                    imageView.setImageResource(R.drawable.open_detail_btn_normal);
                }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, which shift when groupList is replaced.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    class ViewHolder {
       TextView textViewFieldContent;
       ImageView imgv;
    }

    /**
     * Loads groups off the main thread; arg[0] is the year and arg[1] the organisation id, in the
     * order each execute call passes them.
     */
    class LoadGroupAsyncTask extends AsyncTask<String, Integer, List> {
        @Override
        protected List doInBackground(String... arg) {
            // Stays null when loadGroup throws one of the caught exceptions, which sends
            // onPostExecute to the empty-result branch.
            List list = null;
            try {
                list = loadGroup(arg[0], arg[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return list;
        }

        //后台处理部分执行完后，系统会自动调用此方法
        //此方法在主线程中执行，它会获取doInBackground方法执行后的返回值，并使用这个返回值
        @SuppressLint("InflateParams")
        @Override
        protected void onPostExecute(List result) {
            // Dismisses the dialog that alert currently points to, the one shown just before this
            // task was started.
            alert.dismiss();
            // A non-empty result replaces all groups in place so the adapter keeps its reference
            // to groupList.
            if (result != null && !result.isEmpty()) {
                groupList.clear();
                groupList.addAll(result);
                groupExpandableAdapter.notifyDataSetChanged();
            }else{
                // On an empty or failed result the list is cleared, so stale groups from an
                // earlier filter are not left on screen, and a notice dialog with a single close
                // button is shown.
                groupList.clear();
                groupExpandableAdapter.notifyDataSetChanged();
                AlertDialog.Builder dialogFileKeyword = new AlertDialog.Builder(StatisticalProjectPassRateMainActivity.this);
                dialogFileKeyword.setTitle("提示");
                View keywordDialogView = LayoutInflater.from(StatisticalProjectPassRateMainActivity.this).inflate( R.layout.dialog_query_addressbook, null);
                dialogFileKeyword.setView(keywordDialogView);
                //关闭
                dialogFileKeyword.setNegativeButton("关闭",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogFileKeyword.create().show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Loads the children of the tapped group off the main thread, taking the year and organisation
     * id of that group.
     */
    class LoadChildAsyncTask extends AsyncTask<String, Integer, List> {
        @Override
        protected List doInBackground(String... arg) {
            List list = null;
            try {
                list = loadChild(arg[0], arg[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return list;
        }

        //后台处理部分执行完后，系统会自动调用此方法
        @SuppressLint("InflateParams")
        @Override
        protected void onPostExecute(List result) {
            alert.dismiss();
            // Results are copied into the shared buffer, which is assigned to the group at
            // currentGroupPosition as read when this callback runs, not when the task started.
            if(result != null && !result.isEmpty()){
                groupListTmp.clear();
                groupListTmp.addAll(result);
                groupList.get(currentGroupPosition).setGroupList(groupListTmp);
                groupExpandableAdapter.notifyDataSetChanged();
                // The same collapse-then-expand step as the click handler; after a successful load
                // the freshly filled group is the one left open.
                expandableListView.collapseGroup(lastGroupPosition);
                expandableListView.expandGroup(currentGroupPosition, true);
                lastGroupPosition = currentGroupPosition;
            }else{
                // An empty or failed child load leaves the group list as it is and shows the same
                // close-only notice dialog.
                AlertDialog.Builder dialogFileKeyword = new AlertDialog.Builder(StatisticalProjectPassRateMainActivity.this);
                dialogFileKeyword.setTitle("提示");
                View keywordDialogView = LayoutInflater.from(StatisticalProjectPassRateMainActivity.this).inflate( R.layout.dialog_query_addressbook, null);
                dialogFileKeyword.setView(keywordDialogView);
                //关闭
                dialogFileKeyword.setNegativeButton("关闭",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogFileKeyword.create().show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Date picker dialog that keeps the year prompt as its title while the user scrolls the
     * picker.
     */
    private class MyDatePickerDialog extends DatePickerDialog {

        public MyDatePickerDialog(Context context,
                                  OnDateSetListener callBack, int year, int monthOfYear,
                                  int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);
            // Reset after the base handling so the prompt stays in place of any title the base
            // class derives from the chosen date; this goes through the shared dateDialog field.
            dateDialog.setTitle("请选择年份:");
        }
    }
}
