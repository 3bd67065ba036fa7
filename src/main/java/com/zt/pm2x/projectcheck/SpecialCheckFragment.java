/*
 * Lists special-check records for one organisation, filtered by a check name the user picks from a
 * popup, and loads them in pages. onCreate reads the organisation from the fragment arguments,
 * attaches the adapter and calls loadStage. loadStage fetches the check names, makes the first one
 * the filter, and only then calls loadData. Picking another name runs refresh, which empties the
 * list and resets the paging start before reloading. Pull-to-refresh calls loadData, which appends
 * the next page using the base class's start and limit. Tapping a row opens ProblemListActivity
 * for that record.
 */
package com.zt.pm2x.projectcheck;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.zt.base.PullToRefreshListFragment;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专项检查List
 */
public class SpecialCheckFragment extends PullToRefreshListFragment {
    private HkDialogLoading alert;
    /**
     * Each instance keeps the values read in its own onCreate.
     */
    private String mOrgName;
    private String mOrgId;

    private MyListAdapter adapter;
    private List listData = new ArrayList();
    /**
     * Stays null until loadStage's response arrives, and showPopCheckName does nothing until then.
     */
    private List checkNameList;
    private PopupWindow popCheckName;
    /**
     * Sent as the checkNameId filter. It stays "" until a check name is loaded or picked.
     */
    private String checkNameId = "";
    private TextView checkNameView;

    /**
     * The values are stored in the arguments Bundle, where onCreate reads them back.
     */
    public static SpecialCheckFragment newInstance(String orgName, String orgId) {
        Bundle bundle = new Bundle();
        bundle.putString("orgName", orgName);
        bundle.putString("orgId", orgId);

        SpecialCheckFragment f = new SpecialCheckFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrgName = getArguments().getString("orgName");
        mOrgId = getArguments().getString("orgId");
        alert = new HkDialogLoading(getActivity());
        adapter = new MyListAdapter();
        setListAdapter(adapter);
        // The list is not requested here. loadStage starts the first loadData only after it has a
        // filter to send.
        loadStage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_pm2x_dailycheck, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkNameView = (TextView) view.findViewById(R.id.checkName);
        checkNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopCheckName(v);
            }
        });
        // The fragment is its own scroll listener. onRefresh ignores its start and limit arguments
        // because loadData reads getStart and getLimit itself.
        getListView().setOnScrollListener(this); // 绑定下拉事件
        setOnPullToRefreshListener(new OnPullToRefreshListener() {
            @Override
            public void onRefresh(int start, int limit) {
                loadData();
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes listData directly. Each row must carry "id" and "projectId",
        // because toString on a missing value throws NullPointerException.
        Map obj = (Map) listData.get(position);
        String idStr = obj.get("id").toString();
        //跳转界面
        Intent intent = new Intent();
        intent.setClass(getActivity(), ProblemListActivity.class);
        intent.putExtra("id", idStr);
        intent.putExtra("projectId", obj.get("projectId").toString());
        startActivity(intent);

        super.onListItemClick(l, v, position, id);
    }

    class ViewHolder {
        ImageView light;
        TextView title;
        TextView subTitle;
    }

    class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            Map obj = (Map) listData.get(position);
            return obj;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map obj = (Map) getItem(position);
            ViewHolder ho;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.z_base_item2, null);
                ho = new ViewHolder();
                ho.title = (TextView) convertView.findViewById(R.id.textViewMainListItem);
                ho.subTitle = (TextView) convertView.findViewById(R.id.textViewSubListItem);
                ho.light = (ImageView) convertView.findViewById(R.id.light);
                convertView.setTag(ho);
            } else {
                ho = (ViewHolder) convertView.getTag();
            }

            // This list never shows the status light.
            ho.light.setVisibility(View.GONE);
            // Titles are numbered from 1, for example "1、" followed by the project name.
            ho.title.setText((position + 1) + "、" + obj.get("projectName"));
            // evalInfo must hold at least three comma-separated counts, "needed,done,passed". For
            // example "5,3,2" shows 需整改:5, 已整改:3, 整改合格:2. A missing value or fewer parts
            // show nothing.
            String[] str = ("" + obj.get("evalInfo")).split(",");
            String evalInfo = str.length < 3 ? "" : "【需整改:" + str[0] + " ，  已整改:" + str[1] + " ，  整改合格:" + str[2] + "】";
            // Fields are concatenated as they come, so a missing key prints as "null". Amounts are
            // suffixed with 元.
            String subStr = "所属组织:" + obj.get("orgName") + "    分公司:" + obj.get("areaUnit") + "    项目经理:" + obj.get("projectManager")
                    + "\n施工阶段:" + obj.get("constructionStage") + "    检查类别:" + obj.get("checkType")
                    + "\n整改通知:" + evalInfo + "\n罚款:" + obj.get("punishment") + "元    押金:" + obj.get("deposit") + "元    奖励:" + obj.get("totalAward") + "元\n检查日期:" + obj.get("checkDate");
            ho.subTitle.setText(subStr);
            return convertView;
        }
    }

    /**
     * light colour for the comma-separated counts "needed,done,passed"
     * return: "red", "yellow", "green" or null
     */
    private String getLight(String str) {
        String ret = null;
        String[] tmp = str.split(",");
        if (str.length() > 0) {
            int val0 = Integer.parseInt(tmp[0]);
            int val1 = Integer.parseInt(tmp[1]);
            int val2 = Integer.parseInt(tmp[2]);
            if (val0 == 0) return null;
            else if (val0 > val1) ret = "red";
            else if (val0 == val1 && val1 > val2) ret = "yellow";
            else if (val0 == val1 && val1 == val2) ret = "green";
        }

        return ret;
    }

    void showPopCheckName(View view) {
        // Taps before the check names have loaded are ignored.
        if (checkNameList != null) {
            // The popup and its adapter are built on the first tap and reused. The adapter is
            // bound to the checkNameList present at that time.
            if (popCheckName == null) {
                SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), checkNameList, R.layout.z_base_item3
                        , new String[]{"checkName"}, new int[]{R.id.fieldLabel});
                View popView = View.inflate(getActivity(), R.layout.listview_pop, null);
                ListView lv_pop = (ListView) popView.findViewById(R.id.lv_pop);
                lv_pop.setAdapter(simpleAdapter);
                lv_pop.setFocusable(true);

                // 根布局的单击事件
                popView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popCheckName.dismiss();
                    }
                });
                lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped position indexes checkNameList. The chosen id becomes the
                        // filter and its name the label, and refresh then restarts the list under
                        // the new filter.
                        Map m = (Map) checkNameList.get(position);
                        popCheckName.dismiss();
                        checkNameId = "" + m.get("id");
                        checkNameView.setText("" + m.get("checkName"));
                        refresh();
                    }
                });

                // The popup covers the screen below the anchor. The root click listener dismisses it
                // when the area around the list is tapped.
                popCheckName = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                // 设置进入、退出的动画
                popCheckName.setAnimationStyle(R.style.popupAnimal);
                popCheckName.setFocusable(true);
                // 设置pop窗体背景颜色-->半透明
                popCheckName.setBackgroundDrawable(new ColorDrawable(0x50000000));
            }
            // Anchors the popup below the tapped label.
            popCheckName.showAsDropDown(view);
        }
    }

    void refresh() {
        // Clearing the list and setting start to 0 makes the new filter's first page replace the
        // old rows. Without this, loadData would append to the old rows, and start would keep the
        // offset from the previous filter.
        listData.clear();
        adapter.notifyDataSetChanged();
        //设置start
        this.setStart(0);
        loadData();
    }

    void loadStage() {
        BaseStringRequest stringRequest1 = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm2X.do?method=getCheckNameForDaily",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The check names (request type "2") replace checkNameList. An empty
                        // answer leaves the filter at "" and loads no records.
                        checkNameList = Util.jsonToList(s);
                        if (checkNameList.size() > 0) {
                            Map mp = (Map) checkNameList.get(0);
                            checkNameId = "" + mp.get("id");
                            // checkNameView is assigned in onViewCreated, and this callback writes
                            // the first name into it.
                            checkNameView.setText("" + mp.get("checkName"));
                            loadData();
                        }
                    }
                }, null) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("type", "2");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest1);
    }


    /**
     * 加载list数据
     */
    void loadData() {
        // The loading dialog is dismissed on both success and error.
        alert.show();
        // 请求所有项目的list
        BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm2X.do?method=getSpecialCheckList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Rows are appended, not replaced, so that pull-to-refresh pages add to
                        // the list. Only refresh empties it first.
                        listData.addAll(Util.jsonToList(response));
                        adapter.notifyDataSetChanged();
                        alert.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                alert.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // start and limit come from the base class's paging state, and refresh sets start
                // back to 0.
                params.put("limit", getLimit() + "");
                params.put("start", getStart() + "");
                params.put("checkNameId", checkNameId);
                params.put("orgId", mOrgId);
                params.put("orgName", mOrgName);
                return params;
            }
        };
        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }
}
