/*
 * Fragment that lists a score summary for each sub-organisation in a sticky-header list.
 * onCreateView must run first, because it creates the loading dialog and an adapter over the
 * shared listData list. The host then calls the public loadData with a year and query type. Each
 * server row becomes a display map holding a title, a multi-line subtitle of formatted
 * percentages, an orgId and an orgName. listData is rebuilt in place and the adapter is notified.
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

public class MeasureSenseFragment extends Fragment {

    private HkDialogLoading alert;

    private View view;
    private StickyListHeadersListView listView;
    private NormalListAdapter adapter;
    /**
     * The adapter holds this same list instance, so loadData must clear and refill it rather than
     * assign a new list, or the adapter would keep showing the old rows.
     */
    private List listData = new ArrayList();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pm2_areacheck_com, null);
        alert = new HkDialogLoading(getContext());
        adapter = new NormalListAdapter(getContext(), listData);
        listView = (StickyListHeadersListView) view.findViewById(R.id.listView);
        // The transparent selector hides the highlight when a row is pressed.
        listView.setSelector(R.color.transparent);
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * Calling this before onCreateView has run fails, because alert and adapter are still null.
     * Each call replaces the whole list with the result for the given year and queryType.
     */
    public void loadData(final String year, final String queryType) {
        alert.show();
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()
                + "/padPm.do?method=getSenseSumForDataCenter",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        List<Map<String, Object>> mList = Util.jsonToList(response);
                        // Clearing first makes a repeated query replace the rows instead of adding
                        // to them. An empty reply leaves the list empty.
                        listData.clear();
                        for (int i = 0, len = mList.size(); i < len; i++) {
                            Map map = mList.get(i);
                            Map newMap = new HashMap();
                            // Concatenating with "" turns a missing subOrgName into the text
                            // "null" instead of a null value.
                            newMap.put("title", "" + map.get("subOrgName"));
                            // The subtitle puts the total score rate on the first line. Items 1 to
                            // 10 follow two to a line, and item 11 sits alone on the last line,
                            // each passed through Util.formatNumPercent.
                            newMap.put("subTitle", "总得分率:" + Util.formatNumPercent(map.get("totalScore"))
                                    + "\n墙柱:" + Util.formatNumPercent(map.get("scorePercentItem1"))
                                    + "    梁板:" + Util.formatNumPercent(map.get("scorePercentItem2"))
                                    + "\n楼面:" + Util.formatNumPercent(map.get("scorePercentItem3"))
                                    + "    外墙:" + Util.formatNumPercent(map.get("scorePercentItem4"))
                                    + "\n其他构件:" + Util.formatNumPercent(map.get("scorePercentItem5"))
                                    + "    二次构件:" + Util.formatNumPercent(map.get("scorePercentItem6"))
                                    + "\n组砌方式:" + Util.formatNumPercent(map.get("scorePercentItem7"))
                                    + "    砌筑墙:" + Util.formatNumPercent(map.get("scorePercentItem8"))
                                    + "\n细部处理:" + Util.formatNumPercent(map.get("scorePercentItem9"))
                                    + "    抹灰质量:" + Util.formatNumPercent(map.get("scorePercentItem10"))
                                    + "\n开槽观感质量:" + Util.formatNumPercent(map.get("scorePercentItem11")));
                            // orgId and orgName are not shown in the subtitle but travel with each
                            // row.
                            newMap.put("orgId", "" + map.get("orgId"));
                            newMap.put("orgName", "" + map.get("orgName"));
                            listData.add(newMap);
                        }
                        // The adapter is notified once, after the whole list has been rebuilt.
                        adapter.notifyDataSetChanged();
                        alert.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure listData is untouched, so the previous results stay on screen.
                alert.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("year", year);
                map.put("queryType", queryType);
                return map;
            }
        };
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);

    }
}
