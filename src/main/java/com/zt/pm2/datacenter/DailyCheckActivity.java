/*
 * Shows a paged list of daily inspection records that can be filtered by region name and
 * construction stage. onCreate connects the adapter to listData, the two filter popups and
 * pull-to-refresh, then requests the first page and the stage choices together. Each load posts
 * limit and start from the base class plus both filter fields, and appends the results. Picking a
 * filter calls refresh, which empties the list and resets start to 0 before loading. Region
 * choices come from string resources with an extra first entry; stage choices come from the
 * server, and the stage popup does nothing until they arrive.
 */
package com.zt.pm2.datacenter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.OnPullToRefreshListener;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyCheckActivity extends PullToRefreshListActivity {
    private HkDialogLoading alert;
    /**
     * The same list object as the adapter's; loadData appends to it and refresh empties it.
     */
    private List listData;
    private PopupWindow popOrg, popStage;
    private TextView orgBtn, stageBtn;
    private List stageList;
    private MyListAdapter mAdapter;
    /**
     * An empty string means no filter; both fields are sent on every request.
     */
    private String orgName = "";
    private String constructionStage = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2_sum_dailycheck_list);
        setTitle("日常检查");
        alert = new HkDialogLoading(this);
        listData = new ArrayList();
        mAdapter = new MyListAdapter(this, listData);
        setListAdapter(mAdapter);
        stageBtn = (TextView) findViewById(R.id.stage);
        orgBtn = (TextView) findViewById(R.id.org);
        // The activity itself is given as the scroll listener, so the base class receives the
        // list's scroll events.
        getListView().setOnScrollListener(this);
        setOnPullToRefreshListener(new OnPullToRefreshListener() {
            @Override
            public void onRefresh(int page, int limit) {
                // The page and limit arguments are ignored; loadData reads getStart and getLimit
                // itself when the request is built.
                loadData();
            }
        });
        orgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopOrg();
            }
        });
        stageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopStage();
            }
        });
        loadData();
        loadStage();
    }

    /**
     * The popup is built on first use and reused afterwards, so the region list is read from
     * resources only once.
     */
    void showPopOrg() {
        if (popOrg == null) {
            Resources res = getResources();
            String orgNameArray[] = res.getStringArray(R.array.orgName);
            String orgIdArray[] = res.getStringArray(R.array.orgId);
            final List list = new ArrayList();
            Map map = new HashMap();
            // The extra first entry stands for "no region limit"; choosing it clears orgName
            // instead of sending its label.
            map.put("orgId", "0");
            map.put("orgName", "不限区域");
            list.add(map);
            // The two resource arrays are treated as parallel: index i of orgId pairs with index i
            // of orgName, and orgName must be at least as long as orgId.
            for (int i = 0; i < orgIdArray.length; i++) {
                Map mapIn = new HashMap();
                mapIn.put("orgId", orgIdArray[i]);
                mapIn.put("orgName", orgNameArray[i]);
                list.add(mapIn);
            }
            SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.z_base_item3, new String[]{"orgName"}, new int[]{R.id.fieldLabel});
            View view = View.inflate(this, R.layout.listview_pop, null);
            ListView listView = (ListView) view.findViewById(R.id.lv_pop);
            listView.setAdapter(adapter);
            listView.setFocusable(true);
            // Tapping the popup's root view, outside the list rows, closes it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popOrg.dismiss();
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Map item = (Map) list.get(position);
                    orgBtn.setText("" + item.get("orgName"));
                    popOrg.dismiss();
                    // The request filters by region name; orgId is kept only in the popup rows and
                    // is never sent.
                    if (position == 0) orgName = "";
                    else orgName = "" + item.get("orgName");
                    refresh();
                }
            });
            popOrg = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popOrg.setAnimationStyle(R.style.popupAnimal);
            popOrg.setFocusable(true);
            popOrg.setBackgroundDrawable(new ColorDrawable(0x50000000));
        }
        popOrg.showAsDropDown(orgBtn);
    }

    void showPopStage() {
        // stageList stays null until loadStage succeeds, so taps before that, or after a failed
        // load, do nothing.
        if (stageList == null)
            return;
        if (popStage == null) {
            SimpleAdapter adapter = new SimpleAdapter(this, stageList, R.layout.z_base_item3, new String[]{"name"}, new int[]{R.id.fieldLabel});
            View view = View.inflate(this, R.layout.listview_pop, null);
            ListView listView = (ListView) view.findViewById(R.id.lv_pop);
            listView.setAdapter(adapter);
            listView.setFocusable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popStage.dismiss();
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Map item = (Map) stageList.get(position);
                    popStage.dismiss();
                    // The chosen stage name becomes both the request filter and the button label.
                    constructionStage = "" + item.get("name");
                    stageBtn.setText(constructionStage);
                    refresh();
                }
            });
            popStage = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popStage.setAnimationStyle(R.style.popupAnimal);
            popStage.setFocusable(true);
            popStage.setBackgroundDrawable(new ColorDrawable(0x50000000));
        }
        popStage.showAsDropDown(stageBtn);
    }

    /**
     * No error listener is given, so a failed request leaves stageList null for the life of the
     * activity.
     */
    void loadStage() {
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=getConstructionStageList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                stageList = Util.jsonToList(s);
            }
        }, null);
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    void refresh() {
        // Clearing and notifying first removes the old rows from the screen right away;
        // setStart(0) makes the next request ask for the first page.
        listData.clear();
        mAdapter.notifyDataSetChanged();
        setStart(0);
        loadData();
    }

    void loadData() {
        // Results are appended, not replaced, so a fresh filtered list depends on refresh having
        // cleared it first.
        alert.show();
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=getDailyCheckList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                List tempList = Util.jsonToList(s);
                listData.addAll(tempList);
                mAdapter.notifyDataSetChanged();
                alert.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                alert.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // All four values are read when Volley builds the body, so a filter changed before
                // sending is the one used.
                Map<String, String> params = new HashMap<String, String>();
                params.put("limit", getLimit() + "");
                params.put("start", getStart() + "");
                params.put("orgName", orgName);
                params.put("constructionStage", constructionStage);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    class MyListAdapter extends BaseAdapter {
        private Context mContext;
        private List mList;

        public MyListAdapter(Context context, List list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Every element must be a Map, which is what Util.jsonToList produced for these rows.
            Map map = (Map) mList.get(position);
            return map;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map item = (Map) getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.z_base_item, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Rows are numbered from 1 by position, so position 0 shows as "1、" followed by the
            // project name.
            viewHolder.title.setText((position + 1) + "、" + (item.get("projectName")));
            // String concatenation shows a missing key as "null"; only projectManagerSign goes
            // through Util.formatBoolean instead of being shown raw.
            viewHolder.subTitle.setText("区域公司:" + item.get("orgName") + "   项目经理:" + item.get("projectManager") + "\n施工阶段:" + item.get("constructionStage") + "   检查内容:" + item.get("checkType") + "\n整改通知【" + item.get("evalInfo") + "】\n罚款:" + item.get("punishment") + "   押金:" + item.get("deposit") + "   项目经理签收:" + Util.formatBoolean(item.get("projectManagerSign")) + "\n提交人:" + item.get("checkMan") + "   提交日期:" + item.get("checkDate"));
            return convertView;
        }

        class ViewHolder {
            TextView title;
            TextView subTitle;
        }
    }
}
