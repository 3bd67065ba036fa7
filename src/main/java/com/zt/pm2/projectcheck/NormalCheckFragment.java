/*
 * Lists daily checks in a paged, pull-to-refresh list and filters them by regional company and
 * construction stage. loadData posts the current start, limit, orgName and constructionStage to
 * the server and appends the returned rows to listData, which MyListAdapter reads directly. The
 * two popup menus change a filter field and call refresh, which clears the list and resets start
 * to 0 before loading again. Tapping a row opens the problems of that check, and a successful
 * return from AddCheckActivity also calls refresh.
 */
package com.zt.pm2.projectcheck;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
 * 日常检查
 *
 */
public class NormalCheckFragment extends PullToRefreshListFragment {
    private ImageView orgBtn, stageBtn, newCheckBtn;
    /**
     * Shared by reference with mAdapter, so rows added or cleared here appear once
     * notifyDataSetChanged is called.
     */
    private List listData;
    private MyListAdapter mAdapter;
    private HkDialogLoading alert;
    /**
     * An empty string means no region filter; it is sent as is in every list request.
     */
    private String orgName = "";
    private String constructionStage = "";
    private PopupWindow popOrg, popStage;
    /**
     * Stays null until the request in loadStage succeeds, and showPopStage does nothing before
     * then.
     */
    private List stageList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading dialog must exist before loadData runs below, because loadData shows it at
        // once.
        alert = new HkDialogLoading(getActivity());

        listData = new ArrayList();
        mAdapter = new MyListAdapter(getActivity(), listData);
        setListAdapter(mAdapter);
        // Both requests start here, once per fragment creation and before any view exists, so the
        // list and stage responses may arrive in either order.
        loadData();
        loadStage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pm2_normalcheck, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stageBtn = (ImageView) view.findViewById(R.id.stage);
        orgBtn = (ImageView) view.findViewById(R.id.org);
        newCheckBtn = (ImageView) view.findViewById(R.id.newCheck);

        // Passing this works because the base fragment is itself the scroll listener.
        getListView().setOnScrollListener(this);
        setOnPullToRefreshListener(new OnPullToRefreshListener() {
            @Override
            public void onRefresh(int start, int limit) {
                // The start and limit arguments are ignored; loadData reads getStart() and
                // getLimit() from the base class and appends the response to the rows already
                // shown rather than replacing them.
                loadData();
            }
        });

        orgBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopOrg();
            }
        });
        stageBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopStage();
            }
        });

        newCheckBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddCheckActivity.class);
                intent.putExtra("type", "1");//检查类别
                // Request code 1 is not checked on return; onActivityResult refreshes on any
                // RESULT_OK.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Position indexes listData directly, and each row needs non-null id and projectId values
        // because toString is called on them.
        Map map = (Map) listData.get(position);
        String dailyCheckId = map.get("id").toString();

        Intent intent = new Intent();
        intent.setClass(getActivity(), ProblemListActivity.class);

        intent.putExtra("id", dailyCheckId);//日常检查Id
        intent.putExtra("projectId", map.get("projectId").toString());//项目Id
        startActivity(intent);
        super.onListItemClick(l, v, position, id);
    }

    /**
     * 显示下拉列表组织
     */
    void showPopOrg() {
        // The popup is built once and cached, so later taps only show it again.
        if (popOrg == null) {
            Resources res = getResources();
            String[] orgNameArray = res.getStringArray(R.array.orgName);
            String[] orgIdArray = res.getStringArray(R.array.orgId);

            // Row 0 is an extra "any region" entry with orgId "0", so each popup position is one
            // ahead of its index in the resource arrays.
            final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("orgId", "0");
            map.put("orgName", "不限区域");
            list.add(map);

            // Loops over the id array and reads the name array at the same index, so orgName must
            // have at least as many entries as orgId.
            for (int i = 0; i < orgIdArray.length; i++) {
                map = new HashMap<String, Object>();
                map.put("orgId", orgIdArray[i]);
                map.put("orgName", orgNameArray[i]);
                list.add(map);
            }

            SimpleAdapter adapter = new SimpleAdapter(getActivity(), list, R.layout.z_base_item3, new String[]{"orgName"},
                    new int[]{R.id.fieldLabel});

            View view = View.inflate(getActivity(), R.layout.listview_pop, null);
            final ListView listView = (ListView) view.findViewById(R.id.lv_pop);
            listView.setAdapter(adapter);
            listView.setFocusable(true);

            // Tapping the dimmed area around the list closes the popup.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popOrg.dismiss();
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Map<String, Object> map = list.get(position);
                    popOrg.dismiss();
                    // Choosing row 0 clears the filter to an empty string instead of sending its
                    // label; picking the third row, for example, sends orgNameArray[1].
                    if (position == 0) {
                        orgName = "";
                    } else {
                        orgName = map.get("orgName") + "";
                    }
                    refresh();
                }
            });

            // Full-screen and focusable, so the popup covers the fragment, and the 0x50 alpha
            // background dims what lies beneath it.
            popOrg = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popOrg.setAnimationStyle(R.style.popupAnimal);
            popOrg.setFocusable(true);
            popOrg.setBackgroundDrawable(new ColorDrawable(0x50000000));
        }

        popOrg.showAsDropDown(orgBtn);
    }

    /**
     * 显示下拉列表阶段
     */
    void showPopStage() {

        // Before the stage list arrives, a tap on the stage button is ignored.
        if (stageList != null) {
            if (popStage == null) {
                // The adapter wraps the stageList instance present when the popup is first built.
                SimpleAdapter adapter = new SimpleAdapter(getActivity(), stageList, R.layout.z_base_item3, new String[]{"name"},
                        new int[]{R.id.fieldLabel});

                View view = View.inflate(getActivity(), R.layout.listview_pop, null);
                final ListView listView = (ListView) view.findViewById(R.id.lv_pop);
                listView.setAdapter(adapter);
                listView.setFocusable(true);

                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popStage.dismiss();
                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Map<String, Object> map = (Map<String, Object>) stageList.get(position);
                        popStage.dismiss();
                        // There is no "any stage" row, so once a stage is picked this menu can
                        // only switch to another stage, never clear the filter.
                        constructionStage = map.get("name") + "";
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
    }

    /**
     * 获取施工阶段列表，用于条件过滤
     */
    void loadStage() {
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=getConstructionStageList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Replaces the list as a whole; with no error listener, a failed request
                        // leaves stageList null and the stage button inert.
                        stageList = Util.jsonToList(response);
                    }
                }, null);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    void refresh() {
        // Clearing and notifying before the request keeps stale rows from showing under a new
        // filter while it loads.
        listData.clear();
        mAdapter.notifyDataSetChanged();
        // Resetting start to 0 makes the next request fetch the first page for the current
        // filters.
        setStart(0);
        loadData();
    }

    void loadData() {
        alert.show();
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=getDailyCheckList",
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
            }
        }) {
            // getParams runs when the request is sent, so it uses the filter values current at
            // that moment.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("limit", getLimit() + "");
                map.put("start", getStart() + "");
                map.put("orgName", orgName);                    // 区域公司
                map.put("constructionStage", constructionStage); // 施工阶段
                return map;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK reloads, whatever the requestCode.
        if (resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    /**
     * Reads the fragment's listData list and keeps no copy of its own.
     */
    class MyListAdapter extends BaseAdapter {
        private List mList;
        private Context mContext;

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
            Map map = (Map) mList.get(position);
            return map;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Map map = (Map) getItem(position);
            ViewHolder vh;
            // Recycled rows carry their ViewHolder in the tag, which saves the findViewById
            // lookups.
            if (convertView == null) {
                convertView = View.inflate(mContext,
                        R.layout.z_base_item, null);
                vh = new ViewHolder();

                vh.title = (TextView) convertView.findViewById(R.id.title);
                vh.subTitle = (TextView) convertView
                        .findViewById(R.id.subTitle);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Rows are numbered from 1, so position 0 shows "1、" followed by the project name; a
            // missing key prints "null".
            vh.title.setText((position + 1) + "、" + map.get("projectName"));
            vh.subTitle.setText("区域公司:" + map.get("orgName") + "    形象进度:" + map.get("constructionStage")
                    + "\n项目经理:" + map.get("projectManager") + "    项目副经理:" + map.get("projectDeputyManager")
                    + "\n检查类别:" + map.get("checkType")
            );
            return convertView;
        }

        class ViewHolder {
            TextView title;
            TextView subTitle;
        }
    }

}
