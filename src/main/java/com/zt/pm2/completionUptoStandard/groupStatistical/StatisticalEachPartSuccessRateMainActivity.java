/*
 * Shows a two-level list of statistics for a chosen year. Groups are organisations fetched from
 * the server, and each group's children are area-unit records fetched when that group is opened.
 * The current filter lives in checkYear and orgId. Every group reload (start-up, organisation
 * picker, year query, refresh menu, or after a successful server-side update) collapses the open
 * group, shows a loading dialog and runs LoadGroupAsyncTask. That task calls loadGroup off the
 * main thread and swaps the rows into groupList, the same list the adapter reads. Opening a group
 * runs LoadChildAsyncTask, which calls loadChild and fills the shared groupListTmp before
 * expanding the group; tapping a child that has an id opens a detail screen with the record
 * converted to a map.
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
 * 验收 分户达标统计 各分部合格率总汇
 */
@SuppressLint("RtlHardcoded")
public class StatisticalEachPartSuccessRateMainActivity extends BaseActivity {
    /**
     * Points at the most recently created instance; it is assigned in onCreate and cleared in
     * onDestroy when it still points to this activity.
     */
    public static StatisticalEachPartSuccessRateMainActivity instance = null;

    /**
     * 展开列表适配器
     */
    private class GroupExpandableAdapter extends BaseExpandableListAdapter {

        /**
         * Context used only to inflate the group and child row layouts.
         */
        private Context mContext;
        /**
         * Same list instance as the activity's groupList field, so the activity changes rows by
         * mutating that list and calling notifyDataSetChanged rather than replacing the adapter.
         */
        private List<StatisticalGroupSuccessRateData> groupList;

        public GroupExpandableAdapter(Context context,
                                      List<StatisticalGroupSuccessRateData> groupList) {
            this.groupList = groupList;
            mContext = context;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Assumes the group already holds a child list; getChildrenCount reports 0 when it is
            // null, so the list view does not ask for children of groups that were never opened.
            StatisticalGroupSuccessRateData groupData = groupList
                    .get(groupPosition);
            List<StatisticalChildSuccessRateData> list = groupData
                    .getGroupList();

            return list.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, which matches hasStableIds returning false.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            List<StatisticalChildSuccessRateData> listItem = groupList.get(
                    groupPosition).getGroupList();
            StatisticalChildSuccessRateData child = listItem
                    .get(childPosition);

            ViewHolder viewHolder;
            // Holder pattern: the child layout is inflated once per recycled view and its widgets
            // are cached in the tag, so a reused convertView skips the findViewById lookups.
            if (convertView == null) {
                convertView = View.inflate(mContext,
                        R.layout.pm2_statistical_list_expandview_childitem,
                        null);

                viewHolder = new ViewHolder();
                viewHolder.textViewFieldContent = (TextView) convertView
                        .findViewById(R.id.fieldContent);
                viewHolder.imgv = (ImageView) convertView
                        .findViewById(R.id.imgDetail);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The area-unit text gets a blank line above and below and is indented by two
            // ideographic spaces (U+3000), which gives the row its height and left offset.
            viewHolder.textViewFieldContent
                    .setText("\n \u3000\u3000"
                            + child.getAreaUnit() + "\n");

            viewHolder.textViewFieldContent.setGravity(Gravity.LEFT);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            StatisticalGroupSuccessRateData groupData = groupList
                    .get(groupPosition);
            List<StatisticalChildSuccessRateData> list = groupData
                    .getGroupList();
            // A group gets a child list only once it is opened, so null here means not loaded yet
            // and shows as zero children.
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
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            // A fresh group row is inflated on every call and convertView is ignored, so each bind
            // pays the inflate cost but never carries over state from another group.
            View view = View.inflate(mContext,
                    R.layout.pm2_statistical_list_expandview_groupitem, null);
            TextView tName = (TextView) view.findViewById(R.id.textTitle);
            TextView textCheckYear = (TextView) view.findViewById(R.id.textCheckYear);
            TextView textOrgId = (TextView) view.findViewById(R.id.textOrgId);
            ImageView imageView = (ImageView) view
                    .findViewById(R.id.imageviewRightEnd);

            StatisticalGroupSuccessRateData group = groupList.get(groupPosition);
            tName.setText(group.getOrgName());
            tName.setTextColor(Color.BLACK); // 设置 颜色
            tName.setTextSize(20); // 设置 文字大小
            tName.setGravity(Gravity.LEFT);
            // TruncateAt.valueOf("END") resolves to TruncateAt.END, so long organisation names are
            // cut with an ellipsis at the end.
            tName.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

            // The group's year is held as an Integer, hence toString; the organisation id is shown
            // in its own text view next to it.
            textCheckYear.setText(group.getCheckYear().toString());
            textOrgId.setText(group.getOrgId());

            // The arrow icon follows the expansion state the list view passes in, so it changes
            // each time the group row is rebound after a collapse or expand.
            if (isExpanded) {
                imageView.setImageResource(R.drawable.open_detail_btn_down_normal);
            } else {
                imageView.setImageResource(R.drawable.open_detail_btn_normal);
            }
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable, or the list view never delivers clicks to the
            // OnChildClickListener registered in onCreate.
            return true;
        }
    }

    /**
     * Cache for one child row's views, stored as that row's tag.
     */
    class ViewHolder {
        TextView textViewFieldContent;
        ImageView imgv;
    }

    /**
     * 展开列表
     */
    private ExpandableListView expandableListView;

    /**
     * Group数据
     */
    private List<StatisticalGroupSuccessRateData> groupList = new ArrayList<StatisticalGroupSuccessRateData>();

    /**
     * child数据
     */
    private List<StatisticalChildSuccessRateData> groupListTmp = new ArrayList<StatisticalChildSuccessRateData>();

    /**
     * 刷新 groupList用
     */
    private GroupExpandableAdapter groupExpandableAdapter;

    /**
     * Loading dialog currently on screen. Each load replaces it with a new instance, and whichever
     * task or response finishes dismisses the one stored here at that moment.
     */
    private HkDialogLoading alert;
    /**
     * Organisation picker popup; choosing an item sets orgId and reloads the groups.
     */
    private OrgPopView bottomPopView;

    /**
     * Position of the group whose children are being loaded; LoadChildAsyncTask reads it when it
     * finishes, not when it starts.
     */
    private int currentGroupPosition;
    /**
     * Position of the group this code last expanded; every reload collapses it so no group stays
     * open while groupList is replaced.
     */
    private int lastGroupPosition = 0;

    /**
     * Year filter sent to the server as theCheckYear. It is set to the current year in onCreate
     * and by the refresh menu, or to the year the user enters in a dialog.
     */
    private String checkYear = "";
    /**
     * Organisation filter; the empty string means no organisation, and every year change or
     * refresh resets it to empty.
     */
    private String orgId = "";
    /**
     * Builders for the query and update year dialogs; each is set back to null when its dialog
     * closes.
     */
    private AlertDialog.Builder dialogYearQuery = null;
    private AlertDialog.Builder dialogYearChange = null;

    /**
     * Volley queue used only by updateCheckYearData; group and child loads go through
     * CommonFunction.sendRequest instead.
     */
    private RequestQueue mRequestQueue;

    @SuppressLint( {"InflateParams", "SimpleDateFormat"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm2_statistical_list_expandview);
        instance = this;

        // The starting year filter is the current year as four digits, taken from the device
        // clock.
        Date currentTime = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
        checkYear = dateFormat.format(currentTime);

        // The adapter gets the groupList instance itself, so later clear and addAll calls on the
        // field change what the list shows.
        groupExpandableAdapter = new GroupExpandableAdapter(this, groupList);
        expandableListView = (ExpandableListView) findViewById(R.id.statisListExpandView);
        expandableListView.setAdapter(groupExpandableAdapter);

        alert = new HkDialogLoading(this);
        mRequestQueue = Volley.newRequestQueue(this);

        // Start-up load: this year, no organisation.
        alert.show();
        LoadGroupAsyncTask loadGroupAsyncTask = new LoadGroupAsyncTask();
        loadGroupAsyncTask.execute(checkYear, orgId);

        bottomPopView = new OrgPopView(this);
        bottomPopView.setItemsOnClick(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // Each picker item is a map. Concatenating with an empty string turns a missing
                // orgId key into the text "null", which is then sent as the filter.
                Map map = (Map) adapterView.getAdapter().getItem(position);
                orgId = map.get("orgId") + "";
                // Collapsing first keeps the previously opened group from staying expanded at a
                // position the reload is about to replace.
                if (expandableListView != null
                        && expandableListView.isGroupExpanded(lastGroupPosition)) {
                    expandableListView.collapseGroup(lastGroupPosition);
                }
                // A new loading dialog replaces the field, so the task's onPostExecute dismisses
                // this one.
                alert = new HkDialogLoading(
                        StatisticalEachPartSuccessRateMainActivity.this);
                alert.show();
                LoadGroupAsyncTask loadGroupAsyncTask = new LoadGroupAsyncTask();
                loadGroupAsyncTask.execute(checkYear, orgId);

                bottomPopView.dismiss();
            }
        });

        expandableListView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v,
                                                int groupPosition, long id) {
                        // Saved so LoadChildAsyncTask knows which group to fill when it completes.
                        currentGroupPosition = groupPosition;

                        // Returning true below consumes the click, so the list view never toggles
                        // the group by itself. This code collapses the group, or loads its
                        // children and expands it.
                        if (expandableListView.isGroupExpanded(groupPosition)) {
                            expandableListView.collapseGroup(groupPosition);
                        } else {
                            String groupYearVal = groupList.get(groupPosition)
                                    .getCheckYear().toString();
                            String groupOrgIdVal = groupList.get(groupPosition)
                                    .getOrgId();

                            // groupListTmp is one list object that is attached to every group
                            // opened this way, so clearing it also empties the children of any
                            // group opened earlier.
                            groupListTmp.clear();

                            alert = new HkDialogLoading(StatisticalEachPartSuccessRateMainActivity.this);
                            alert.show();
                            // The task runs in the background, so the lines after it run before
                            // any child data arrives.
                            LoadChildAsyncTask loadChildTask = new LoadChildAsyncTask();
                            loadChildTask.execute(groupYearVal, groupOrgIdVal);

                            // Attaches the now-empty shared list and expands the group at once, so
                            // it opens with no children while loading. LoadChildAsyncTask repeats
                            // these steps once the list is filled.
                            groupList.get(currentGroupPosition)
                                    .setGroupList(groupListTmp);
                            groupExpandableAdapter.notifyDataSetChanged();
                            expandableListView.collapseGroup(lastGroupPosition);
                            expandableListView.expandGroup(currentGroupPosition,
                                    true);
                            lastGroupPosition = currentGroupPosition;
                        }
                        return true;
                    }
                });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Children come from the list attached to the group, which is the shared
                // groupListTmp as it was last filled.
                List<StatisticalChildSuccessRateData> chList = groupList
                        .get(groupPosition).getGroupList();

                // Only records with a non-null, non-empty id open a detail screen; for any other
                // record the click is consumed and nothing happens.
                StatisticalChildSuccessRateData rec = chList.get(childPosition);

                Map<String, Object> item = null;
                try {
                    // If the conversion throws, item stays null and that null map is still placed
                    // in the SerializableMap passed to the detail screen.
                    item = TransBeanToMapUtil.objectToMap(rec);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 按主键id 打开详情页
                if (!"".equals(rec.getId()) && rec.getId() != null) {
                    Intent intent = new Intent(
                            StatisticalEachPartSuccessRateMainActivity.this,
                            SuccessRateSingleDetailActivity.class);
                    // The detail screen receives the id as a plain extra and the whole record as a
                    // serializable map under "recordMap".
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

        // Wires the toolbar buttons; this runs after the start-up load has already been started.
        init();
    }

    /**
     * Wires three buttons: the organisation picker, the year query and the year update. The two
     * year dialogs share one layout and the same year-only date picker setup, and differ only in
     * what their confirm button does.
     */
    private void init() {
        ImageButton btn_org = (ImageButton) findViewById(R.id.btn_org);
        ImageButton btn_checkyear = (ImageButton) findViewById(R.id.btn_checkyear);
        ImageButton btn_updatedata = (ImageButton) findViewById(R.id.btn_updatedata);

        btn_org.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the organisation popup centred over the list.
                bottomPopView.showAtLocation(
                        (View) findViewById(R.id.statisListExpandView),
                        Gravity.CENTER, 0, 0);
            }
        });

        btn_checkyear.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onClick(View view) {
                // A fresh builder each time; either button clears it back to null when the dialog
                // closes.
                dialogYearQuery = new AlertDialog.Builder(
                        StatisticalEachPartSuccessRateMainActivity.this);
                dialogYearQuery.setTitle("按统计年份查询");
                View keywordDialogView = LayoutInflater.from(
                        StatisticalEachPartSuccessRateMainActivity.this).inflate(
                        R.layout.pm2_statistical_query_dialog, null);
                dialogYearQuery.setView(keywordDialogView);
                final EditText editTextYear = (EditText) keywordDialogView.findViewById(R.id.editTextYear);
                Button btnChoose = (Button) keywordDialogView.findViewById(R.id.btnChoose);

                btnChoose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar cal = Calendar.getInstance();
                        // The picker opens on today's date. Only the chosen year is written into
                        // the text field, and the picker is then dismissed and its field cleared.
                        dateDialog = new MyDatePickerDialog(
                                StatisticalEachPartSuccessRateMainActivity.this,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        editTextYear.setText(new StringBuilder().append(year).toString());
                                        dateDialog.dismiss();
                                        dateDialog = null;
                                    }
                                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                        dateDialog.setTitle("请选择年份:");
                        dateDialog.show();
                        // This walks the dialog's decor view to reach its DatePicker, because only
                        // the year is ever used. It hides the calendar view and children 1 and 2
                        // of the picker's inner layout, leaving child 0. The lookup relies on the
                        // platform's internal DatePicker nesting and hides nothing if that nesting
                        // differs.
                        DatePicker dp = findDatePicker(
                                (ViewGroup) dateDialog.getWindow().getDecorView());
                        if (dp != null) {
                            dp.setCalendarViewShown(false);
                            Util.hidePickerChild(dp, 1);
                            Util.hidePickerChild(dp, 2);
                        }
                    }
                });

                dialogYearQuery.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Only a non-empty entry triggers a reload. The text is used as
                                // the year exactly as typed or picked, and the organisation filter
                                // is reset to empty.
                                if (!"".equals(editTextYear.getText()
                                        .toString())
                                        && editTextYear.getText().toString() != null) {
                                    checkYear = editTextYear.getText().toString();
                                    orgId = "";
                                    if (expandableListView != null
                                            && expandableListView.isGroupExpanded(lastGroupPosition)) {
                                        expandableListView
                                                .collapseGroup(lastGroupPosition);
                                    }
                                    alert = new HkDialogLoading(
                                            StatisticalEachPartSuccessRateMainActivity.this);
                                    alert.show();
                                    LoadGroupAsyncTask loadGroupAsyncTask = new LoadGroupAsyncTask();
                                    loadGroupAsyncTask.execute(checkYear, orgId);
                                }
                                dialog.dismiss();
                                dialogYearQuery = null;
                            }
                        });

                dialogYearQuery.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                dialogYearQuery = null;
                            }
                        });

                dialogYearQuery.create();
                // Not cancelable, so the dialog closes only through its two buttons, and both of
                // them clear the builder field.
                dialogYearQuery.setCancelable(false);
                dialogYearQuery.show();
            }
        });

        btn_updatedata.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onClick(View view) {
                // Same layout and year picker as the query dialog, but confirming asks the server
                // to rebuild that year's data instead of only querying it.
                dialogYearChange = new AlertDialog.Builder(
                        StatisticalEachPartSuccessRateMainActivity.this);
                dialogYearChange.setTitle("按年份更新最新数据");
                View keywordDialogView = LayoutInflater.from(
                        StatisticalEachPartSuccessRateMainActivity.this)
                        .inflate(R.layout.pm2_statistical_query_dialog, null);
                dialogYearChange.setView(keywordDialogView);
                final EditText editTextYear = (EditText) keywordDialogView.findViewById(R.id.editTextYear);
                Button btnChoose = (Button) keywordDialogView.findViewById(R.id.btnChoose);

                btnChoose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar cal = Calendar.getInstance();
                        dateDialog = new MyDatePickerDialog(
                                StatisticalEachPartSuccessRateMainActivity.this,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        editTextYear.setText(new StringBuilder().append(year).toString());
                                        dateDialog.dismiss();
                                        dateDialog = null;
                                    }
                                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                        dateDialog.setTitle("请选择年份:");
                        dateDialog.show();
                        // Same year-only trimming of the picker as in the query dialog.
                        DatePicker dp = findDatePicker((ViewGroup) dateDialog.getWindow().getDecorView());
                        if (dp != null) {
                            dp.setCalendarViewShown(false);
                            Util.hidePickerChild(dp, 1);
                            Util.hidePickerChild(dp, 2);
                        }
                    }
                });
                dialogYearChange.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (!"".equals(editTextYear.getText().toString())
                                        && editTextYear.getText().toString() != null) {
                                    checkYear = editTextYear.getText().toString();
                                    orgId = "";
                                    // orgId is cleared, so the reload after a successful update
                                    // covers all organisations for that year.
                                    updateCheckYearData(checkYear, orgId);
                                }
                                dialog.dismiss();
                                dialogYearChange = null;
                            }
                        });
                dialogYearChange.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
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
     * Posts the year to the server's deleteYearSuccessRateAnalyze method and, when the reply
     * reports success, reloads the groups for theCheckYear and theOrgId. Only os and theChangeYear
     * are sent; theOrgId is used only for the follow-up reload.
     */
    void updateCheckYearData(final String theCheckYear, final String theOrgId) {
        alert = new HkDialogLoading(this);
        alert.show();

        String url = LoginData.getServerName()
                + "/padPm.do?method=deleteYearSuccessRateAnalyze";
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        alert.dismiss();
                        Map<String, Object> map = Util.getMapForJson(response);
                        // The success value is turned into text by concatenation, so a missing key
                        // becomes the text "null".
                        String successStr = map.get("success") + "";
                        boolean success;
                        // The text is normalised first: "1" becomes "true", "0" becomes "false",
                        // "null" counts as false, and anything else goes through Boolean.valueOf,
                        // which is true only for "true" in any letter case. For example, a reply
                        // whose success text is "1" reloads the list, while "yes" shows the error
                        // toast.
                        if ("1".equals(successStr)) {
                            successStr = "true";
                        } else if ("0".equals(successStr)) {
                            successStr = "false";
                        }
                        if (successStr.equals("null")) {
                            success = false;
                        } else {
                            success = Boolean.valueOf(successStr);
                        }

                        if (success) {
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    "数据更新成功", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            // Collapse before the reload, for the same reason as on the other
                            // reload paths.
                            if (expandableListView != null
                                    && expandableListView.isGroupExpanded(lastGroupPosition)) {
                                expandableListView
                                        .collapseGroup(lastGroupPosition);
                            }

                            alert = new HkDialogLoading(
                                    StatisticalEachPartSuccessRateMainActivity.this);
                            alert.show();

                            LoadGroupAsyncTask loadGroupAsyncTask = new LoadGroupAsyncTask();
                            loadGroupAsyncTask.execute(theCheckYear, theOrgId);
                        } else {
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    "网络出错或无此项操作权限", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error shows the same message as a reply that reports
                // failure.
                alert.dismiss();
                Toast toast = Toast.makeText(getApplicationContext(),
                        "网络出错或无此项操作权限", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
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
     * Depth-first search of the view tree. It returns the first DatePicker found in child order,
     * descending into each ViewGroup before moving on to its next sibling, or null if none exists
     * or group is null.
     */
    private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null) return result;
                }
            }
        }
        return null;
    }

    /**
     * The year picker currently open; set when a Choose button is pressed and cleared once a date
     * is set.
     */
    private DatePickerDialog dateDialog = null;

    /**
     * 升级 DatePickerDialog 可以修改 Title
     */
    private class MyDatePickerDialog extends DatePickerDialog {

        public MyDatePickerDialog(Context context, OnDateSetListener callBack,
                                  int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);

        }

        /**
         * After each change in the picker, the fixed prompt title is set again, so the dialog
         * keeps asking for a year. It goes through the outer dateDialog field, which points to
         * this dialog while it is open.
         */
        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);
            dateDialog.setTitle("请选择年份:");
        }
    }

    // 设置 actibar按钮菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menuN) {
        // Inflates the refresh menu. If forcing the icons visible fails, the error is only logged
        // and the menu is still shown.
        this.getMenuInflater().inflate(R.menu.refrsh_menu, menuN);

        CommonFunction function = new CommonFunction();
        try {
            function.setMenuIconVisible(menuN, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menuN);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Back removes this activity from the App's activity stack before finishing, the same as
        // the home button below.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            App.getInstance().popActivity();
            this.finish();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    // 设置 actibar按钮菜单 操作
    @SuppressLint({"InflateParams", "SimpleDateFormat"})
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            // 点击 返回按钮
            case android.R.id.home: {
                App.getInstance().popActivity();
                this.finish();
                break;
            }

            // 刷新菜单
            case R.id.menu_refresh: {
                // Refresh resets both filters to their start-up values: the current year and no
                // organisation.
                Date currentTime = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
                checkYear = dateFormat.format(currentTime);
                orgId = "";

                if (expandableListView != null
                        && expandableListView.isGroupExpanded(lastGroupPosition)) {
                    expandableListView.collapseGroup(lastGroupPosition);
                }

                alert = new HkDialogLoading(this);
                alert.show();

                LoadGroupAsyncTask loadGroupAsyncTask = new LoadGroupAsyncTask();
                loadGroupAsyncTask.execute(checkYear, orgId);
                break;
            }
            default: {
                ret = super.onOptionsItemSelected(item);
                break;
            }
        }
        return ret;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels queued Volley requests tagged with this activity once the screen is no longer
        // visible.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (mRequestQueue != null) {
            // Stops the queue's dispatch threads. instance is cleared only if a newer activity has
            // not already replaced it.
            mRequestQueue.stop();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * 加载数据Group
     */
    class LoadGroupAsyncTask extends AsyncTask<String, Integer, List> {
        @Override
        protected List doInBackground(String... arg) {
            // Any checked exception from loadGroup leaves the result null, which onPostExecute
            // treats the same as an empty result.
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

        @SuppressLint("InflateParams")
        @Override
        protected void onPostExecute(List result) {
            // Dismisses whichever loading dialog the field holds now.
            alert.dismiss();

            // Rows are replaced inside the shared list rather than by assigning a new list,
            // because the adapter keeps the original instance.
            if (result != null && !result.isEmpty()) {
                groupList.clear();
                groupList.addAll(result);
                groupExpandableAdapter.notifyDataSetChanged();
            } else {
                // An empty or failed load clears the list on screen and shows a notice dialog,
                // built from the dialog_query_addressbook layout, with a close button.
                groupList.clear();
                groupExpandableAdapter.notifyDataSetChanged();

                AlertDialog.Builder dialogFileKeyword = new AlertDialog.Builder(
                        StatisticalEachPartSuccessRateMainActivity.this);
                dialogFileKeyword.setTitle("提示");

                View keywordDialogView = LayoutInflater.from(
                        StatisticalEachPartSuccessRateMainActivity.this).inflate(
                        R.layout.dialog_query_addressbook, null);
                dialogFileKeyword.setView(keywordDialogView);

                dialogFileKeyword.setNegativeButton("关闭",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                dialogFileKeyword.create().show();
            }
            super.onPostExecute(result);
        }

    }// end Class LoadGroupAsyncTask

    /**
     * 加载数据child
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

        @SuppressLint("InflateParams")
        @Override
        protected void onPostExecute(List result) {
            alert.dismiss();
            // On data, the shared buffer is refilled and attached to the group at
            // currentGroupPosition, using that field's value when the task completes. The group is
            // then expanded and recorded as the last one opened.
            if (result != null && !result.isEmpty()) {
                groupListTmp.clear();
                groupListTmp.addAll(result);

                groupList.get(currentGroupPosition).setGroupList(groupListTmp);
                groupExpandableAdapter.notifyDataSetChanged();
                expandableListView.collapseGroup(lastGroupPosition);
                expandableListView.expandGroup(currentGroupPosition, true);
                lastGroupPosition = currentGroupPosition;

            } else {
                // 提示子项无数据
                AlertDialog.Builder dialogFileKeyword = new AlertDialog.Builder(
                        StatisticalEachPartSuccessRateMainActivity.this);
                // No children: the group keeps the empty list attached at click time, and a notice
                // dialog is shown.
                dialogFileKeyword.setTitle("提示");
                View keywordDialogView = LayoutInflater.from(
                        StatisticalEachPartSuccessRateMainActivity.this).inflate(
                        R.layout.dialog_query_addressbook, null);
                dialogFileKeyword.setView(keywordDialogView);
                dialogFileKeyword.setNegativeButton("关闭",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                dialogFileKeyword.create().show();
            }
            super.onPostExecute(result);
        }
    }// end Class LoadChildAsyncTask

    /**
     * 加载分户统计
     */

    public List loadGroup(String theCheckYear, String theOrgId)
            throws JSONException, ParseException, IOException {
        // Sends os, theCheckYear and orgId with the login session id to
        // getEachPartSuccessRateAnalyze and parses the reply as a JSON array of group rows.
        List groupTmp = new ArrayList();
        groupTmp.clear();
        String result = "";
        CommonFunction cf = new CommonFunction();
        Map<String, String> map = new HashMap<String, String>();
        map.put("os", "android");
        map.put("theCheckYear", theCheckYear);
        map.put("orgId", theOrgId);

        // A send that throws is only logged and leaves result empty, and that empty text still
        // goes on to the JSON parse below.
        try {
            result = cf.sendRequest(
                    LoginData.getServerName()
                            + "/padPm.do?method=getEachPartSuccessRateAnalyze",
                    map, LoginData.getLoginSessionId());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The literal reply "failure" returns an empty list, which onPostExecute shows as the
        // no-data notice.
        if (!result.equals("failure")) {
            JSONArray jsonArray = new JSONArray(result);


            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element must be an object with orgId, orgName and checkYear. getString
                // throws JSONException on a missing key, which abandons the whole list.
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);

                StatisticalGroupSuccessRateData groupRec = new StatisticalGroupSuccessRateData();
                groupRec.setOrgId(jsonObj.getString("orgId"));
                groupRec.setOrgName(jsonObj.getString("orgName"));

                // checkYear may arrive as a number or as text; toString followed by parseInt
                // yields the same int either way.
                groupRec.setCheckYear(Integer.parseInt(jsonObj.get("checkYear").toString()));

                groupTmp.add(groupRec);
            }

            return groupTmp;
        } else {
            return groupTmp;
        }

    }


    /**
     * 分户统计 子类
     */
    public List loadChild(String theCheckYear, String theOrgId)
            throws JSONException, ParseException, IOException {

        // Same request shape as loadGroup, sent to getChildPartSuccessRate with the clicked
        // group's year and orgId, and parsed into area-unit child rows.
        List childListTmp = new ArrayList();
        childListTmp.clear();

        String result = "";
        CommonFunction cf = new CommonFunction();
        Map<String, String> map = new HashMap<String, String>();
        map.put("os", "android");
        map.put("theCheckYear", theCheckYear);
        map.put("orgId", theOrgId);

        try {
            result = cf.sendRequest(
                    LoginData.getServerName()
                            + "/padPm.do?method=getChildPartSuccessRate", map,
                    LoginData.getLoginSessionId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!result.equals("failure")) {
            JSONArray jsonArray = new JSONArray(result);

            JSONObject jsonObj;

            for (int i = 0; i < jsonArray.length(); i++) {
                // Every listed key is read with getString, so each key must be present in every
                // element or the whole load fails with JSONException.
                jsonObj = (JSONObject) jsonArray.get(i);

                StatisticalChildSuccessRateData childRec = new StatisticalChildSuccessRateData();

                childRec.setId(jsonObj.getString("id"));

                childRec.setOrgId(jsonObj.getString("orgId"));
                childRec.setOrgName(jsonObj.getString("orgName"));
                childRec.setAreaUnitId(jsonObj.getString("areaUnitId"));
                childRec.setAreaUnit(jsonObj.getString("areaUnit"));
                childRec.setCheckYear(Integer.parseInt(jsonObj.get("checkYear").toString()));

                // The fields ending in Show are kept as the server's strings; nothing here parses
                // or formats them.
                childRec.setTheRoofShow(jsonObj.getString("theRoofShow"));
                childRec.setElevatorComputerRoomShow(jsonObj.getString("elevatorComputerRoomShow"));
                childRec.setIndoorEngineeringShow(jsonObj.getString("indoorEngineeringShow"));
                childRec.setElevatorBeforeRoomShow(jsonObj.getString("elevatorBeforeRoomShow"));
                childRec.setTheStairShow(jsonObj.getString("theStairShow"));
                childRec.setExteriorWallShow(jsonObj.getString("exteriorWallShow"));
                childRec.setTheOutdoorShow(jsonObj.getString("theOutdoorShow"));
                childRec.setTheGarageShow(jsonObj.getString("theGarageShow"));
                childRec.setEquipmentRoomShow(jsonObj.getString("equipmentRoomShow"));
                childRec.setInstallationProjectShow(jsonObj.getString("installationProjectShow"));
                childRec.setAverageSuccessRateShow(jsonObj.getString("averageSuccessRateShow"));

                childListTmp.add(childRec);
            }

            return childListTmp;
        } else {
            return childListTmp;
        }
    }
}
