/*
 * Shows a paged pull-to-refresh list of area check records for one chosen check name. Each row
 * summarises scores, rectification counts and amounts, with a traffic-light icon. On creation it
 * loads the check names, selects the first and loads its first page; a popup lets the user pick
 * another name, which clears the list and reloads from start 0. Every page request sends start,
 * limit and checkNameId and appends its rows to listData, which the adapter reads directly.
 * Tapping a row offers four follow-up screens, and a RESULT_OK return from either one started for
 * result triggers the same full reload.
 */
package com.zt.pm2x.projectcheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class BigCheckFragment extends PullToRefreshListFragment {
    /**
     * Rows as maps, appended by each loadData response and cleared only by refresh; adapter
     * positions index straight into it.
     */
    private List listData = new ArrayList();
    private MyListAdapter adapter;
    private TextView checkNameView;
    /**
     * Null until loadStage's response arrives; while null the check-name popup does not open.
     */
    private List checkNameList;
    /**
     * Sent with every page request; stays empty until a check name is chosen.
     */
    private String checkNameId = "";
    /**
     * Built on first open and reused afterwards.
     */
    private PopupWindow popCheckName;
    /**
     * Static, so all instances share one value, overwritten in each onCreate from the arguments.
     */
    private static String mOrgName;
    private static String mOrgId;
    private HkDialogLoading alert;

    /**
     * Puts the org name and id into the arguments, where onCreate reads them.
     */
    public static BigCheckFragment newInstance(String orgName, String orgId) {
        Bundle bundle = new Bundle();
        bundle.putString("orgName", orgName);
        bundle.putString("orgId", orgId);
        BigCheckFragment fragment = new BigCheckFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrgName = getArguments().getString("orgName");
        mOrgId = getArguments().getString("orgId");
        alert = new HkDialogLoading(getActivity());
        adapter = new MyListAdapter();
        setListAdapter(adapter);
        // Starts the chain that fills the first page: the response selects the first check name
        // and calls loadData.
        loadStage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pm2x_bigcheck, container, false);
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
        // Pull-to-refresh hands in start and limit, but loadData reads them back itself through
        // getStart and getLimit.
        getListView().setOnScrollListener(this);
        setOnPullToRefreshListener(new OnPullToRefreshListener() {
            @Override
            public void onRefresh(int start, int limit) {
                loadData();
            }
        });
    }

    /**
     * Caches a row's views in its tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView title;
        TextView subTitle;
        ImageView light;
    }

    class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            Map map = (Map) listData.get(position);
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
                convertView = View.inflate(getContext(), R.layout.z_base_item2, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.textViewMainListItem);
                viewHolder.subTitle = (TextView) convertView.findViewById(R.id.textViewSubListItem);
                viewHolder.light = (ImageView) convertView.findViewById(R.id.light);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A missing evalInfo counts as empty: no light and no rectification counts are shown.
            String evalInfoStr = "null".equals("" + item.get("evalInfo")) ? "" : "" + item.get("evalInfo");
            // getLight returns null for an empty string and for counts that match no color.
            String lightColor = getLight(evalInfoStr);
            if (lightColor != null) {
                if (lightColor.equals("red")) {
                    viewHolder.light.setImageResource(R.drawable.icon_light_red);
                } else if (lightColor.equals("yellow")) {
                    viewHolder.light.setImageResource(R.drawable.icon_light_yellow);
                } else if (lightColor.equals("green")) {
                    viewHolder.light.setImageResource(R.drawable.icon_light_green);
                }
            } else {
                // Cleared explicitly because a recycled row could still show the previous row's
                // light.
                viewHolder.light.setImageDrawable(null);
            }
            // Rows are numbered from 1.
            viewHolder.title.setText((position + 1) + "、" + item.get("projectName"));
            // Fewer than three parts shows no counts. "3,2,1" shows need 3, rectified 2, qualified
            // 1, and "" splits into a single empty part.
            String[] evalInfoArr = evalInfoStr.split(",");
            String evalInfo = evalInfoArr.length < 3 ? "" : "【需整改:" + evalInfoArr[0] + " ，  已整改:" + evalInfoArr[1] + " ，  整改合格:" + evalInfoArr[2] + "】";
            // Values are joined with +, so a missing key shows as the text null.
            String text = "所属组织:" + item.get("orgName") + "    分公司:" + item.get("areaUnit") + "    项目经理:" + item.get("projectManager")
                    + "\n施工阶段:" + item.get("constructionStage") + "    检查得分:" + Util.formatNum(item.get("checkScore")) + "    排名:" + item.get("ranking")
                    + "\n整改通知:" + evalInfo
                    + "\n罚款:" + item.get("punishment") + "元    押金:" + item.get("deposit") + "元    奖励:" + item.get("totalAward") + "元"
                    + "\n检查日期:" + item.get("checkDate") + "    标准化达标情况:" + item.get("upStandardInfo");
            viewHolder.subTitle.setText(text);
            return convertView;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Map item = (Map) listData.get(position);
        showCheckDialog(item);
        super.onListItemClick(l, v, position, id);
    }

    private void showCheckDialog(Map item) {
        // Each value is converted with "" +, so a missing key becomes the string "null".
        final String id = "" + item.get("id");
        final String projectId = "" + item.get("projectId");
        final String checkScore = "" + item.get("checkScore");
        final String upStandardInfo = "" + item.get("upStandardInfo");
        final String evaluation = "" + item.get("evaluation");

        // The array index picks the switch case: 0 problems, 1 rewards, 2 evaluation, 3 standard.
        final String[] checkItem = new String[]{"检查整改", "奖励清单", "综合评价", "达标情况"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(checkItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                switch (which) {
                    case 0:
                        intent.setClass(getActivity(), ProblemListActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("projectId", projectId);
                        startActivity(intent);
                        break;
                    case 1:
                        intent.setClass(getActivity(), RewardListActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("projectId", projectId);
                        startActivity(intent);
                        break;
                    case 2:
                        intent.setClass(getActivity(), EvaluationActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("projectId", projectId);
                        intent.putExtra("checkScore", checkScore);
                        intent.putExtra("evaluation", evaluation);
                        // Only the evaluation and standard screens are started for result, so only
                        // their RESULT_OK return reloads the list.
                        startActivityForResult(intent, 100);
                        break;
                    case 3:
                        intent.setClass(getActivity(), StandardActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("projectId", projectId);
                        intent.putExtra("upStandardInfo", upStandardInfo);
                        startActivityForResult(intent, 1);
                        break;
                }
            }
        });
        AlertDialog checkDialog = builder.create();
        checkDialog.show();
    }

    void showPopCheckName(View btn) {
        // Nothing opens until the check names have loaded.
        if (checkNameList != null) {
            if (popCheckName == null) {
                SimpleAdapter adapter = new SimpleAdapter(getActivity(), checkNameList, R.layout.z_base_item3, new String[]{"checkName"}, new int[]{R.id.fieldLabel});
                View view = View.inflate(getActivity(), R.layout.listview_pop, null);
                ListView listView = (ListView) view.findViewById(R.id.lv_pop);
                listView.setAdapter(adapter);
                listView.setFocusable(true);
                // Tapping the dimmed area outside the list closes the popup.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        popCheckName.dismiss();
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        Map item = (Map) checkNameList.get(arg2);
                        popCheckName.dismiss();
                        // The new id and label are set before refresh, so the reload asks for the
                        // new check name.
                        checkNameId = "" + item.get("id");
                        checkNameView.setText("" + item.get("checkName"));
                        refresh();
                    }
                });
                // Fills the screen and takes focus, so touches outside the list reach the root
                // view. The background is a translucent black.
                popCheckName = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popCheckName.setAnimationStyle(R.style.popupAnimal);
                popCheckName.setFocusable(true);
                popCheckName.setBackgroundDrawable(new ColorDrawable(0x50000000));
            }
            // Anchored below the tapped label.
            popCheckName.showAsDropDown(btn);
        }
    }

    /**
     * Clears the rows and redraws before requesting, so old rows are not shown while new ones
     * load. setStart(0) matters because loadData appends instead of replacing.
     */
    void refresh() {
        listData.clear();
        adapter.notifyDataSetChanged();
        setStart(0);
        loadData();
    }

    void loadStage() {
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm2X.do?method=getCheckNameListX", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                checkNameList = Util.jsonToList(response);
                // An empty list loads nothing and leaves checkNameId empty.
                if (checkNameList.size() > 0) {
                    Map item = (Map) checkNameList.get(0);
                    checkNameId = "" + item.get("id");
                    checkNameView.setText("" + item.get("checkName"));
                    loadData();
                }
            }
        }, null);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Each call appends one page; a caller that wants a fresh list must go through refresh.
     */
    void loadData() {
        alert.show();
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm2X.do?method=getAreaCheckListX", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listData.addAll(Util.jsonToList(response));
                adapter.notifyDataSetChanged();
                alert.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the list keeps the rows it already had.
                alert.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("limit", new StringBuilder().append(getLimit()).toString());
                map.put("start", new StringBuilder().append(getStart()).toString());
                map.put("checkNameId", checkNameId);
                return map;
            }
        };
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Any request code with RESULT_OK reloads from the first page.
        if (resultCode == Activity.RESULT_OK) {
            refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // evalInfo is "needRectify,rectified,qualified"; maps the counts to a traffic-light color
    private String getLight(String evalInfo) {
        // Returns null when evalInfo is empty or needRectify is 0. For example "3,1,0" gives red,
        // "3,3,1" gives yellow and "3,3,3" gives green, while "2,3,1" matches no branch and gives
        // null.
        String[] array = evalInfo.split(",");
        String result = null;
        if (evalInfo.length() > 0) {
            int needRectify = Integer.parseInt(array[0]);
            int rectified = Integer.parseInt(array[1]);
            int qualified = Integer.parseInt(array[2]);
            if (needRectify != 0) {
                if (needRectify > rectified) {
                    result = "red";
                } else if (needRectify == rectified && rectified > qualified) {
                    result = "yellow";
                } else if (needRectify == rectified && rectified == qualified) {
                    result = "green";
                }
            }
        }
        return result;
    }
}
