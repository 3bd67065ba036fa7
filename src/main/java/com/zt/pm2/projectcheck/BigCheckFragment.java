/*
 * Shows a paged, filterable list of check records fetched from the server, with two drop-down
 * filters (region and construction stage) and a button that opens a new-check screen. orgName and
 * constructionStage hold the current filters and are sent with every page request. Changing either
 * calls refresh, which empties the list, resets the paging start to zero and loads again. loadData
 * appends each response to listData, the same list the adapter reads, so pages build up until the
 * next refresh. Tapping a row opens a menu of follow-up screens for that record, and an OK result
 * from a screen started for a result also triggers a refresh.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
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

public class BigCheckFragment extends PullToRefreshListFragment {
    private HkDialogLoading alert;
    /**
     * Backing list shared with mAdapter: loadData appends to it and refresh clears it. Each
     * element is a map of field names to values from the server.
     */
    private List listData;
    private MyListAdapter mAdapter;
    private ImageView stageBtn,orgBtn,newCheckBtn;
    /**
     * Each popup is built on first use and then reused, so its items are fixed from that point on.
     */
    private PopupWindow popStage, popOrg;
    /**
     * Stage filter options from the server; null until the loadStage response arrives.
     */
    private List stageList;
    /**
     * Current filters; an empty string means no filter and is sent as an empty string.
     */
    private String orgName="", constructionStage ="";


    /**
     * The adapter is attached and both requests are queued here, before the view exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alert = new HkDialogLoading(getActivity());
        listData = new ArrayList();
        mAdapter = new BigCheckFragment.MyListAdapter(getActivity(), listData);
        setListAdapter(mAdapter);
        loadData();
        loadStage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pm2_bigcheck,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stageBtn =(ImageView)view.findViewById(R.id.stage);
        orgBtn =(ImageView)view.findViewById(R.id.org);
        newCheckBtn=(ImageView)view.findViewById(R.id.newCheck);

        // Registers this fragment as the scroll listener. The pull-to-refresh callback calls
        // loadData, which takes start and limit from the base class getters rather than from the
        // callback's arguments.
        ListView listView=getListView();
        listView.setOnScrollListener(this);
        setOnPullToRefreshListener(new OnPullToRefreshListener() {
            @Override
            public void onRefresh(int start, int limit) {
                loadData();
            }
        });
        orgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showPopOrg();
            }
        });
        stageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showPopStage();
            }
        });
        newCheckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Passes type "3" to the add screen; request code 3 means an OK return refreshes
                // the list through onActivityResult.
                Intent intent=new Intent(getActivity(),AddCheckActivity.class);
                intent.putExtra("type","3");
                startActivityForResult(intent, 3);
            }
        });
    }



    /**
     * Builds the row menu; the given values are copied into the intent for whichever item is
     * chosen. Only the standard item starts its screen for a result (code 1), so among these items
     * only its OK result refreshes the list.
     */
    private void showFilterPopup(View v, final String id, final String projectId, final String checkScore, final  String upStandardInfo) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenuInflater().inflate(R.menu.bigcheck_itemmenu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent();
                switch (item.getItemId()) {
                    case R.id.standard:
                        intent.setClass(getActivity(), StandardActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("projectId",projectId);
                        intent.putExtra("upStandardInfo", upStandardInfo);

                        startActivityForResult(intent,1);
                        return true;
                    case R.id.evaluation:
                        intent.setClass(getActivity(), EvaluationActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("projectId",projectId);
                        intent.putExtra("checkScore", checkScore);
                        startActivity(intent);
                        return true;
                    case R.id.problem:
                        intent.setClass(getActivity(), ProblemListActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("projectId",projectId);
                        startActivity(intent);
                        return true;
                    case R.id.good:
                        intent.setClass(getActivity(), GoodMethodListActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("projectId",projectId);
                        startActivity(intent);
                        return true;
                    case R.id.reward:
                        intent.setClass(getActivity(), RewardListActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("projectId",projectId);
                        startActivity(intent);
                        return true;
                    case R.id.quality:
                        intent.setClass(getActivity(), QualityActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("projectId",projectId);
                        startActivity(intent);
                        return true;
                }
                // Any menu id not handled above is reported as not consumed.
                return false;
            }
        });
        popup.show();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // id and projectId must be present, since toString is called on them. checkScore and
        // upStandardInfo go through string concatenation, so a missing value is passed as the text
        // null.
        Map item = (Map)listData.get(position);
        String idStr = item.get("id").toString();
        String projectId = item.get("projectId").toString();
        String checkScore = item.get("checkScore") + "";
        String upStandardInfo = item.get("upStandardInfo") + "";
        showFilterPopup(v, idStr, projectId, checkScore, upStandardInfo);
        super.onListItemClick(l, v, position, id);
    }

    /**
     * The first entry is an added no-filter option with orgId 0, followed by one entry per orgId,
     * paired by index with orgName. The names array must be at least as long as the ids array, or
     * the loop reads past its end.
     */
    void showPopOrg() {
        if (popOrg == null) {
            Resources res = getResources();
            String[] orgNameArray = res.getStringArray(R.array.orgName);
            String[] orgIdArray = res.getStringArray(R.array.orgId);
            final List list = new ArrayList();
            Map map = new HashMap();
            map.put("orgId", "0");
            map.put("orgName", "不限区域");
            list.add(map);
            for (int i = 0; i < orgIdArray.length; i++) {
                Map mapIn = new HashMap();
                mapIn.put("orgId", orgIdArray[i]);
                mapIn.put("orgName", orgNameArray[i]);
                list.add(mapIn);
            }
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), list, R.layout.z_base_item3,
                    new String[]{"orgName"}, new int[]{R.id.fieldLabel});

            View view = View.inflate(getActivity(), R.layout.listview_pop, null);
            ListView listView = (ListView) view.findViewById(R.id.lv_pop);
            listView.setAdapter(adapter);
            listView.setFocusable(true);
            // A tap on the popup's root view outside the list closes the popup without changing
            // the filter.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    popOrg.dismiss();
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    Map item = (Map) list.get(arg2);
                    popOrg.dismiss();
                    // Position 0 is the added no-filter entry, so it clears orgName instead of
                    // sending its label.
                    if (arg2 == 0) {
                        orgName = "";
                    } else {
                        orgName = item.get("orgName") + "";
                    }
                    refresh();
                }
            });

            // The popup is match-parent in both directions and focusable, so it takes input until
            // it is dismissed.
            popOrg = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            popOrg.setAnimationStyle(R.style.popupAnimal);
            // 需要设置一下此参数，点击外边可消失
            popOrg.setFocusable(true);

            // 设置允许在外点击消失
            popOrg.setBackgroundDrawable(new ColorDrawable(0x50000000));
        }
        popOrg.showAsDropDown(orgBtn);

    }

    // 显示形象进度筛选弹窗
    void showPopStage() {
        // Every item sets constructionStage to its name field; this list has no added entry that
        // clears the filter.
        if (stageList != null) {
            if (popStage == null) {

                SimpleAdapter adapter = new SimpleAdapter(getActivity(), stageList, R.layout.z_base_item3,
                        new String[]{"name"}, new int[]{R.id.fieldLabel});

                View view = View.inflate(getActivity(), R.layout.listview_pop, null);
                ListView listView = (ListView) view.findViewById(R.id.lv_pop);
                listView.setAdapter(adapter);
                listView.setFocusable(true);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        popStage.dismiss();
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                        Map item = (Map) stageList.get(arg2);
                        popStage.dismiss();
                        constructionStage = item.get("name") + "";
                        refresh();
                    }
                });

                popStage = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT, true);
                popStage.setAnimationStyle(R.style.popupAnimal);
                // 需要设置一下此参数，点击外边可消失
                popStage.setFocusable(true);

                // 设置允许在外点击消失
                popStage.setBackgroundDrawable(new ColorDrawable(0x50000000));
            }
            popStage.showAsDropDown(stageBtn);
        }
    }

    /**
     * Clears the shown rows before the request so the filtered first page does not stack onto old
     * rows; setStart(0) makes getParams send start 0.
     */
    void refresh(){
        listData.clear();
        mAdapter.notifyDataSetChanged();
        setStart(0);
        loadData();
    }

    void loadData() {
        // The loading dialog is shown for each request and dismissed by either listener.
        alert.show();
        String url= LoginData.getServerName()+"/padPm.do?method=getAreaCheckList";
        
        BaseStringRequest request=new BaseStringRequest(Request.Method.POST,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Appends rather than replaces, so each load adds the page selected by the
                        // current start and limit to the rows already shown.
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
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("limit",getLimit()+"");
                map.put("start",getStart()+"");
                map.put("orgName",orgName);
                map.put("constructionStage", constructionStage);
                return map;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * No error listener: a failed request leaves stageList null, and the stage button then does
     * nothing.
     */
    void loadStage(){
        String url = LoginData.getServerName() + "/padPm.do?method=getConstructionStageList";
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        stageList = Util.jsonToList(response);
                    }
                }, null);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }


    /**
     * Reads listData directly, so appends and clears there appear after notifyDataSetChanged.
     */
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
            Map map = (Map) mList.get(position);
            return map;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is given, with its two text views cached in a
            // ViewHolder tag so they are looked up only once per row view.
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
            // Numbering is 1-based: position 0 shows 1, then the separator, then the project name.
            viewHolder.title.setText(new StringBuilder().append(position + 1).
                    append("、").append(item.get("projectName")).toString());
            // Builds a four-line summary from the row's fields. A missing field appends the text
            // null, and the score is passed through Util.formatNum.
            StringBuilder sb = new StringBuilder();
            sb.append("区域公司:").append(item.get("orgName")).append("    ")
                    .append("形象进度:").append(item.get("constructionStage")).append("    ")
                    .append("得分:").append(Util.formatNum(item.get("checkScore"))).append("\n")
                    .append("项目经理:").append(item.get("projectManager")).append("    ")
                    .append("项目副经理:").append(item.get("projectDeputyManager")).append("\n")
                    .append("检查日期:").append(item.get("checkDate")).append("\n")
                    .append("标准化达标情况:").append(item.get("upStandardInfo"));
            viewHolder.subTitle.setText(sb.toString());
            return convertView;
        }

        class ViewHolder {
            TextView title;
            TextView subTitle;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any screen started for a result from this fragment that returns OK reloads the list
        // from the first page, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }
}
