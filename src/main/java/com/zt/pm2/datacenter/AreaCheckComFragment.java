/*
 * Shows the regional inspection's comprehensive ranking, one row per sub-organisation, for a
 * chosen year and check name. The host calls setYear and setCheckName, and each setter loads only
 * when the other value is already non-empty. So the first load waits for both values, and any
 * later change reloads. Each successful response replaces the contents of listData, which the
 * adapter shares, with maps holding a title, a multi-line score summary, and the organisation's id
 * and name. A loading dialog covers each request.
 */
package com.zt.pm2.datacenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.base.stickylistheaders.StickyListHeadersListView;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 区域大检查综合评价
 */
public class AreaCheckComFragment extends Fragment {
    private HkDialogLoading alert;
    private StickyListHeadersListView listView;
    private NormalListAdapter adapter;
    /**
     * Shared by reference with NormalListAdapter; it is cleared and refilled in place rather than
     * replaced, so the adapter sees the new rows.
     */
    private List listData = new ArrayList();
    private View view;
    /**
     * An empty string means not chosen yet; both setters test the other value for emptiness before
     * loading.
     */
    private String year = "";
    private String checkName = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pm2_areacheck_com, null);
        // alert is created here: AreaCheckActivity asks for the year and check name only after
        // the pager's first layout, when the view exists.
        alert = new HkDialogLoading(getContext());
        adapter = new NormalListAdapter(getContext(), listData);
        listView = (StickyListHeadersListView) view.findViewById(R.id.listView);
        // A transparent selector means tapped rows show no highlight.
        listView.setSelector(R.color.transparent);
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * 设置年份
     */
    public void setYear(String year) {
        this.year = year;
        // For example, if the year arrives first while checkName is still "", it is only stored;
        // the later setCheckName finds a non-empty year and loads.
        if (!TextUtils.isEmpty(checkName)) {
            this.loadData();
        }
    }

    /**
     * 设置检查名称
     */
    public void setCheckName(String checkName) {
        this.checkName = checkName;
        if (!TextUtils.isEmpty(year)) {
            this.loadData();
        }
    }

    /**
     * Sends year and checkName as they stand when Volley builds the body, so a value changed while
     * a request is queued goes out with that request.
     */
    private void loadData() {
        alert.show();
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
                LoginData.getServerName() + "/padPm.do?method=getComprehenRankForDataCenter",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<Map<String, Object>> tmpData = Util.jsonToList(response);
                        // The list is cleared only on success, so a failed reload leaves the
                        // previous ranking on screen.
                        listData.clear();
                        int size = tmpData.size();
                        for (int i = 0; i < size; i++) {
                            Map map = tmpData.get(i);
                            Map newMap = new HashMap<>();
                            newMap.put("title", map.get("subOrgName") + "");
                            // The scores go through Util.formatNum, while the four upStandardInfo
                            // counts and totalCheckedProject are joined as they are, so a missing
                            // one prints as "null".
                            newMap.put("subTitle", "组织架构(5分):" + Util.formatNum(map.get("orgScore")) + "   "
                                    + "综合管理(7分):" + Util.formatNum(map.get("comprehenScore")) + "\n"
                                    + "技术管理(12分):" + Util.formatNum(map.get("technicalScore")) + "   "
                                    + "质量管理(28分):" + Util.formatNum(map.get("qualityScore")) + "\n"
                                    + "安全管理(24分):" + Util.formatNum(map.get("safeScore")) + "   "
                                    + "文明施工(12分):" + Util.formatNum(map.get("civilScore")) + "\n"
                                    + "劳务管理(12分):" + Util.formatNum(map.get("laborScore")) + "\n"
                                    + "总得分(平均):" + Util.formatNum(map.get("totalScore")) + "\n"
                                    + "平均整改问题项数:" + Util.formatNum(map.get("totalQuestion")) + "   "
                                    + "限期内整改回复率:" + Util.formatNum(map.get("replyPercent")) + "\n"
                                    + "标准化达标情况:【未达1.0:"
                                    + map.get("upStandardInfo1") + "   "
                                    + "已达1.0:" + map.get("upStandardInfo2") + "   "
                                    + "整改后达1.0:" + map.get("upStandardInfo3") + "   "
                                    + "已达2.0:" + map.get("upStandardInfo4") + "   "
                                    + "合计:" + Util.formatNum(map.get("totalUpStandardInfo")) + "】\n"
                                    + "检查项目总数:" + map.get("totalCheckedProject")

                            );
                            // The organisation's id and name are kept in each row next to the
                            // display text, as strings built with + "".
                            newMap.put("orgId", map.get("orgId") + "");
                            newMap.put("orgName", map.get("orgName") + "");
                            listData.add(newMap);
                        }
                        adapter.notifyDataSetChanged();
                        alert.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure only closes the dialog: no message is shown and the old rows stay.
                alert.dismiss();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("year", year);
                params.put("checkName", checkName);
                return params;
            }
        };
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }
}
