/*
 * Shows, for one year and one check name, a ranking list with one row per sub-organisation and the
 * score of each post held there. setYear and setCheckName store their value, and loadData is
 * called only once both values are non-empty. loadData posts the pair to the server, maps each
 * returned row to title, subTitle, orgId and orgName, and refills the listData list the adapter
 * shares. onCreateView has to run before the first load, because loadData shows the dialog created
 * there and notifies the adapter created there.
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
 * 岗位得分排名
 */
public class AreaCheckPostFragment extends Fragment {
    private HkDialogLoading alert;
    private StickyListHeadersListView listView;
    private NormalListAdapter adapter;
    /**
     * The adapter keeps this exact list instance. loadData therefore empties and refills it in
     * place and never assigns a new list.
     */
    private List listData = new ArrayList();
    private View view;
    private String year = "";
    private String checkName = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pm2_areacheck_com, null);
        alert = new HkDialogLoading(getContext());
        adapter = new NormalListAdapter(getContext(), listData);
        listView = (StickyListHeadersListView) view.findViewById(R.id.listView);
        listView.setSelector(R.color.transparent);
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * Reloads only if checkName is non-empty. After both values are set, each setter call sends
     * another request, even when the value is unchanged.
     */
    public void setYear(String year) {
        this.year = year;
        if (!TextUtils.isEmpty(checkName))
            loadData();
    }

    public void setCheckName(String checkName) {
        this.checkName = checkName;
        if (!TextUtils.isEmpty(year))
            loadData();
    }


    /**
     * Requests are not cancelled or de-duplicated. If two are in flight, each response clears the
     * list, and the later arrival decides the rows shown.
     */
    private void loadData() {
        alert.show();
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=getPostRankForDataCenter",
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        List<Map<String, Object>> list = Util.jsonToList(response);
                        listData.clear();
                        for (int i = 0, len = list.size(); i < len; i++) {
                            Map m = list.get(i);
                            Map item = new HashMap();
                            // A missing subOrgName shows as the text "null", because the value is
                            // concatenated with "" rather than cast.
                            item.put("title", m.get("subOrgName") + "");
                            // Eleven post scores, each formatted by Util.formatNum, are laid out
                            // three per line over four lines, with the last line holding two. No
                            // total score is added here.
                            item.put("subTitle", "项目副经理:" + Util.formatNum(m.get("projectDeputyManagerScore"))
                                    + "   技术负责人:" + Util.formatNum(m.get("technicalManagerScore"))
                                    + "   施工负责人:" + Util.formatNum(m.get("constructionManagerScore"))
                                    + "   \n质量员(主体):" + Util.formatNum(m.get("qualityBodyScore"))
                                    + "   质量员(装饰):" + Util.formatNum(m.get("qualityDecorationScore"))
                                    + "\n实测负责人:" + Util.formatNum(m.get("measureManagerScore"))
                                    + "   安全负责人:" + Util.formatNum(m.get("safeManagerScore"))
                                    + "   机械员:" + Util.formatNum(m.get("mechanicScore"))
                                    + "\n资料员:" + Util.formatNum(m.get("dataScore"))
                                    + "   劳务专管:" + Util.formatNum(m.get("laborScore"))
                                    + "   人事专员:" + Util.formatNum(m.get("hrScore")));
                            item.put("orgId", m.get("orgId") + "");
                            item.put("orgName", m.get("orgName") + "");
                            listData.add(item);
                        }
                        adapter.notifyDataSetChanged();
                        alert.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request only closes the dialog, so the rows from the last successful
                // load stay on screen.
                alert.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Read by Volley when it builds the POST body, so the field values current at send
                // time are what go to the server.
                Map map = new HashMap();
                map.put("year", year);
                map.put("checkName", checkName);
                return map;
            }
        };
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);

    }
}
