/*
 * Shows a paged ranking of measurement results fetched by POST from the server. The list is
 * filtered by a query mode chosen with four tab buttons, a period string chosen in YearPopView and
 * an organisation id chosen in OrgPopView. Every filter change runs the same sequence: reset the
 * start offset to 0, clear listData, notify the adapter, then call loadData, which appends the
 * parsed JSON rows to listData. Pull-to-refresh also calls loadData, and getParams reads the base
 * class's start and limit when the request is sent. The adapter builds each row's subtitle from
 * different keys per mode, and tapping a row opens MeasureDetailActivity except in mode "four".
 */
package com.zt.pm2.measure;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.OnPullToRefreshListener;
import com.zt.base.OrgPopView;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainListActivity extends PullToRefreshListActivity {

    private ListAdapter mAdapter;
    /**
     * One of "one", "two", "three" or "four": sent to the server, picks the subtitle layout in
     * getView, and in "four" stops rows from opening details.
     */
    private String queryMode = "one";
    /**
     * Initial period label, shown in R.id.year and sent as yearMonthForMobile; replaced by the
     * "key" value of the chosen YearPopView item.
     */
    private String yearMonthForMobile = "2017年上半年";
    /**
     * Empty until an organisation is picked in OrgPopView; sent to the server as is.
     */
    private String orgId = "";
    /**
     * Raw row maps shared by the adapter and onListItemClick. loadData only appends to it, so
     * every filter change clears it before reloading from offset 0.
     */
    private List listData = new ArrayList();
    /**
     * Tab drawn in deep blue; set to button1 in init to match the default queryMode "one", and
     * onClick needs it non-null to reset its colour.
     */
    private TextView currentButton;
    private YearPopView yearPopView;
    private OrgPopView bottomPopView;
    private LayoutInflater layoutInflater;
    /**
     * Loading dialog shown at the start of each request and dismissed on success or on error.
     */
    private HkDialogLoading alert;
    private TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2_measure_main_list);
        init();
    }

    private void init() {
        this.setTitle("实测实量");
        alert = new HkDialogLoading(this);
        layoutInflater = LayoutInflater.from(this);
        // Passing the activity here compiles only because it is an AbsListView.OnScrollListener,
        // which it inherits from PullToRefreshListActivity.
        getListView().setOnScrollListener(this);
        textView=(TextView)findViewById(R.id.year);
        textView.setText(yearMonthForMobile);
        bottomPopView = new OrgPopView(this);
        yearPopView = new YearPopView(this);

        bottomPopView.setItemsOnClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Items of the popup adapter are maps. The string concatenation turns a missing
                // "orgId" into the text "null" rather than a null reference.
                Map map = (Map) parent.getAdapter().getItem(position);
                orgId=""+map.get("orgId");
                // getParams reads start and the filters when Volley builds the body, so the offset
                // must already be 0 at this point for the first page of the new organisation to be
                // requested.
                setStart(0);
                listData.clear();
                mAdapter.notifyDataSetChanged();
                loadData();
                bottomPopView.dismiss();
            }
        });
        yearPopView.setItemsOnClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Map map = (Map) parent.getAdapter().getItem(position);
                yearMonthForMobile=""+map.get("key");
                setStart(0);
                listData.clear();
                mAdapter.notifyDataSetChanged();
                loadData();
                yearPopView.dismiss();
                textView.setText(yearMonthForMobile);
            }
        });
        // The popup listeners above refer to mAdapter only when an item is clicked, so creating it
        // after registering them is fine. It must exist before the first loadData.
        mAdapter = new ListAdapter();
        setListAdapter(mAdapter);
        currentButton = (TextView) findViewById(R.id.button1);
        setOnPullToRefreshListener(new OnPullToRefreshListener() {

            @Override
            public void onRefresh(int start, int limit) {
                loadData();
            }
        });

        // First load with the defaults: mode "one", the initial period and an empty orgId.
        loadData();
    }

    public void showOrgPopFormBottom(View v) {
        bottomPopView.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
    public void showYearPopFormBottom(View v) {
        yearPopView.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * Mode "four" rows have no detail screen, so the tap is ignored. In other modes position
     * indexes listData directly.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if(queryMode.equals("four")){
            return;
        }
        Map item = (Map) listData
                .get(position);
        Intent intent = new Intent(this, MeasureDetailActivity.class);
        // Both extras are built by concatenation, so a missing key arrives as the string "null".
        intent.putExtra("projectName", ""+item.get("projectName"));
        intent.putExtra("planDetailMeasureId", ""+item.get("planDetailMeasureId"));
        startActivity(intent);
    }

    /**
     * Handles the six filter buttons. Buttons 1–4 switch mode: the old tab goes black, the clicked
     * one turns blue and becomes currentButton, and the list reloads from offset 0. Buttons 5 and
     * 6 only open a popup, and reloading waits until an item is picked there.
     */
    public void onClick(View v) {

        int id=v.getId();
        ColorStateList csl_black = this.getResources().getColorStateList(R.color.black);
        ColorStateList csl_blue = this.getResources().getColorStateList(R.color.deepblue);
        switch (id){
            case R.id.button1:
                queryMode = "one";
                currentButton.setTextColor(csl_black);
                // The cast assumes every tab button is a TextView.
                currentButton = (TextView) v;
                currentButton.setTextColor(csl_blue);
                setStart(0);
                listData.clear();
                mAdapter.notifyDataSetChanged();
                loadData();
                break;
            case R.id.button2:
                queryMode = "two";
                currentButton.setTextColor(csl_black);
                currentButton = (TextView) v;
                currentButton.setTextColor(csl_blue);
                setStart(0);
                listData.clear();
                mAdapter.notifyDataSetChanged();
                loadData();
                break;
            case R.id.button3:
                queryMode = "three";
                currentButton.setTextColor(csl_black);
                currentButton = (TextView) v;
                currentButton.setTextColor(csl_blue);
                setStart(0);
                listData.clear();
                mAdapter.notifyDataSetChanged();
                loadData();
                break;
            case R.id.button4:
                queryMode = "four";
                currentButton.setTextColor(csl_black);
                currentButton = (TextView) v;
                currentButton.setTextColor(csl_blue);
                setStart(0);
                listData.clear();
                mAdapter.notifyDataSetChanged();
                loadData();
                break;
            case R.id.button5:
                showYearPopFormBottom(v);
                break;
            case R.id.button6:
                showOrgPopFormBottom(v);
                break;
        }
    }

    /**
     * Caches a row's two TextViews in the row view's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {

        TextView title;
        TextView subTitle;
    }

    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through convertView and its ViewHolder tag. The title is numbered from
         * 1: position 0 with projectName "A" shows "1.A".
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            Map item = (Map) listData
                    .get(position);
            if (convertView == null) {
                // Inflating with a null parent means the item layout's root layout params are not
                // applied.
                convertView = layoutInflater.inflate(
                        R.layout.z_base_item_nobac, null);

                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.subTitle = (TextView) convertView
                        .findViewById(R.id.subTitle);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            holder.title.setText((position+1)+"."+item.get("projectName") );

            String info="";
            // Each mode reads its own score keys. "one" shows overall scores plus both teams,
            // "two" the concrete scores and concrete team, "three" the wood scores and wood team,
            // and "four" a single actualScore. Every score goes through formatNum. An unknown mode
            // leaves info empty.
            if(queryMode.equals("one")){
                info="组织:"+item.get("orgName") +"  项目经理:"
                        +item.get("projectManager") +"\n得分:"+formatNum(""+item.get("actualGainScore"))+"【实测:"+formatNum(""+item.get("actualMeasureScore"))+"观感:"+formatNum(""+item.get("senseScore"))+"】"
                        +"\n施工阶段:"
                        +getPhase(""+item.get("phase"))
                        +"\n泥工班:"+item.get("concreteTeam")+"  电话:"+item.get("concreteTeamTel")
                        +"\n木工班:"+item.get("woodTeam")+"  电话:"+item.get("woodTeamTel");
            }else if(queryMode.equals("two")){
                info="组织:"+item.get("orgName") +"  项目经理:"
                        +item.get("projectManager") +"\n得分:"+formatNum(""+item.get("concreteAcutalGainScore"))+"【实测:"+formatNum(""+item.get("concreteActualMeasureScore"))+"观感:"+formatNum(""+item.get("concreteSenseScore"))+"】"
                        +"\n施工阶段:"
                        +getPhase(""+item.get("phase"))
                        +"\n泥工班:"+item.get("concreteTeam")+"  电话:"+item.get("concreteTeamTel");
            }else if(queryMode.equals("three")){
                info="组织:"+item.get("orgName") +"  项目经理:"
                        +item.get("projectManager") +"\n得分:"+formatNum(""+item.get("woodActualGainScore"))+"【实测:"+formatNum(""+item.get("woodActualMeasureScore"))+"观感:"+formatNum(""+item.get("woodSenseScore"))+"】"
                        +"\n施工阶段:"
                        +getPhase(""+item.get("phase"))
                        +"\n木工班:"+item.get("woodTeam")+"  电话:"+item.get("woodTeamTel");
            }else if(queryMode.equals("four")){
                info="组织:"+item.get("orgName") +"  项目经理:"
                        +item.get("projectManager") +"  得分:"+formatNum(""+item.get("actualScore"));
            }

            holder.subTitle.setText(info);
            return convertView;
        }
    }

    /**
     * Sends one POST per call to getActualMeasureRankByQueryType. On success the JSON array is
     * parsed by Util.jsonToList and appended to listData, never replacing it. On failure the
     * dialog is closed and a centred long toast is shown, leaving listData unchanged.
     */
    void loadData() {
        alert.show();
        String url = LoginData.getServerName()
                + "/padPm.do?method=getActualMeasureRankByQueryType";
        BaseStringRequest bsr = new BaseStringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        List<Map<String, Object>> list = Util.jsonToList(response);
                        listData.addAll(list);
                        mAdapter.notifyDataSetChanged();
                        alert.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                alert.dismiss();
                Toast toast = Toast.makeText(getApplicationContext(),
                        "获取数据失败", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }) {
            // Form fields sent with the POST; limit and start come from the pull-to-refresh base
            // class at send time.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                map.put("queryMode", queryMode);
                map.put("yearMonthForMobile", yearMonthForMobile);
                map.put("orgId", orgId);
                map.put("limit", getLimit()+"");
                map.put("start", getStart()+"");
                return map;
            }
        };
        // The request runs asynchronously on the shared Volley queue, so listData changes only
        // later, inside the listeners.
        VolleySingleton.getInstance(this).addToRequestQueue(bsr);
    }

    /**
     * Maps "oneThird" to the main-structure 1/3 stage label and "twoThird" to the 2/3 stage label.
     * Empty input, "null" or any other value gives "".
     */
    private String getPhase(String phase) {
        return TextUtils.isEmpty(phase)?"":phase.equals("oneThird")?"主体1/3阶段" :phase.equals("twoThird")?"主体2/3阶段":"";
    }
    /**
     * Callers pass ""+value, so a missing key arrives as "null" and yields "". A number is rounded
     * to two decimals, so "87.456" gives "87.46". Non-numeric text makes parseFloat throw
     * NumberFormatException.
     */
    private String formatNum(String score){
        if(!TextUtils.isEmpty(score)&&!score.equals("null")){
            float num = Float.parseFloat(score);
            String s = String.format("%.2f", num);
            return s.toString();
        }
        return "";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_menu1, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The menu_new item opens ProjectListActivity; other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_new:
                Intent intent=new Intent(this,ProjectListActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
