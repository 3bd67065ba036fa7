/*
 * Fetches per-sub-organisation score rates from the server's getConcreteSumForDataCenter method
 * and shows one list row for each. onCreateView builds the loading dialog, the adapter and the
 * sticky-header list, and loadData uses all three, so loadData must only be called after the view
 * exists. Each successful reply replaces the whole contents of listData, which the adapter was
 * given. A failed request only hides the dialog and leaves the previous rows in place.
 */
package com.zt.pm2.datacenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

public class MeasureConcreteFragment extends Fragment {

    private HkDialogLoading alert;

    private View view;
    /**
     * Passed by reference to the adapter in onCreateView, so rows are cleared and refilled in this
     * same list object rather than by assigning a new one.
     */
    private List listData = new ArrayList();
    private NormalListAdapter adapter;
    private StickyListHeadersListView listView;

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
     * year and queryType are final because the anonymous request reads them later, in getParams,
     * when the POST body is built.
     */
    public void loadData(final String year, final String queryType) {
        alert.show();

        BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
                LoginData.getServerName() + "/padPm.do?method=getConcreteSumForDataCenter",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<Map<String, Object>> returnList = Util.jsonToList(response);
                        // Clearing first makes the rows mirror only the latest reply; an empty
                        // reply leaves an empty list.
                        listData.clear();
                        int len = returnList.size();
                        for (int i = 0; i < len; i++) {
                            Map<String, Object> item = returnList.get(i);
                            Map info = new HashMap();
                            info.put("title", item.get("subOrgName") + "");
                            // The subtitle packs the total rate and the five item rates,
                            // scorePercentItem1 to scorePercentItem5, into three lines, each value
                            // passed through Util.formatNumPercent.
                            info.put("subTitle", "总得分率:" + Util.formatNumPercent(item.get("totalScore"))
                                    + "\n截面尺寸:" + Util.formatNumPercent(item.get("scorePercentItem1"))
                                            + "   表面平整度:" + Util.formatNumPercent(item.get("scorePercentItem2"))
                                            + "\n垂直度:" + Util.formatNumPercent(item.get("scorePercentItem3"))
                                            + "   顶板水平度:" + Util.formatNumPercent(item.get("scorePercentItem4"))
                                            + "\n楼板厚度:" + Util.formatNumPercent(item.get("scorePercentItem5")));
                            // Concatenating with "" turns a missing key into the text "null"
                            // instead of a null entry.
                            info.put("orgId", item.get("orgId") + "");
                            info.put("orgName", item.get("orgName") + "");
                            listData.add(info);
                        }
                        adapter.notifyDataSetChanged();
                        alert.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are not shown to the user; the list keeps whatever it displayed before.
                alert.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("year", year);
                map.put("queryType", queryType);
                return map;
            }
        };

        // The request runs asynchronously on the shared Volley queue, so loadData returns at once
        // and the listeners above fill the list later.
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }
}
