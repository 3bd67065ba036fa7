/*
 * Fetches per-organisation tower crane statistics from the server and lists them, one row per
 * sub-organisation. It follows the same flow as the elevator page, except for its type value and a
 * subtitle without the falling-protector share. onCreateView binds the list to an adapter over
 * listData and loads once, and each date setter stores its filter and loads again. onDestroyView
 * cancels the requests gathered in requests and closes the loading dialog.
 */
package com.zt.pm2.datacenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EquipTowerFragment extends Fragment {

    private View view;
    private StickyListHeadersListView listView;
    private NormalListAdapter adapter;
    /**
     * Shared with the adapter by reference: responses clear and refill it, then
     * notifyDataSetChanged redraws the rows.
     */
    private List listData = new ArrayList();
    private HkDialogLoading alert;
    /**
     * Holds every request sent since the view was created. It is used only for cancellation and is
     * emptied in onDestroyView.
     */
    private final List<Request<?>> requests = new ArrayList<>();
    private String startDate = "";
    private String endDate = "";
    /**
     * Posted as the type parameter. It is the only request value that differs from the elevator
     * page, which posts to the same URL.
     */
    private String type = "塔吊";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pm2_areacheck_com, null);
        alert = new HkDialogLoading(getContext());
        adapter = new NormalListAdapter(getContext(), listData);
        listView = (StickyListHeadersListView) view.findViewById(R.id.listView);
        listView.setSelector(R.color.transparent);
        listView.setAdapter(adapter);
        loadData();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelled requests do not call their listeners, so no late response touches the list or
        // dialog after teardown.
        for (Request<?> r : requests) {
            r.cancel();
        }
        requests.clear();
        alert.dismiss();
        super.onDestroyView();
    }


    public void setStartDate(String startDate) {
        this.startDate = startDate;
        loadData();
    }


    public void setEndDate(String endDate) {
        this.endDate = endDate;
        loadData();
    }

    /**
     * alert and adapter must already exist, so this can run only after onCreateView. getParams is
     * read when Volley builds the request body, so it posts whatever dates the fields hold at that
     * point.
     */
    private void loadData() {
        alert.show();
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, new StringBuilder().append(LoginData.getServerName() + "/padPm.do?method=getEquipmentSumForGroup").toString(), new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                // An empty result clears every row.
                List<Map<String, Object>> data = Util.jsonToList(s);
                listData.clear();
                for (int i = 0, size = data.size(); i < size; i++) {
                    Map<String, Object> item = data.get(i);
                    Map<String, Object> map = new HashMap<>();
                    map.put("title", "" + item.get("subOrgName"));
                    // equipCount, maintenance and demolition appear unformatted. The rest pass
                    // through changeNum, so a negative value shows as /.
                    map.put("subTitle", "设备台数:" + item.get("equipCount") + "\n安装备案率:" + changeNum(item.get("install")) + "   使用前抽检符合率:" + changeNum(item.get("usedBefore"))
                            + "\n操作人员证书不符占比:" + changeNum(item.get("operateMan")) +  "   登记证到期未检占比:" + changeNum(item.get("registration"))
                            + "\n设备年限到期占比:" + changeNum(item.get("yearLimit"))
                            + "   自有设备占比:" + changeNum(item.get("selfEquip")) + "   租赁设备占比:" + changeNum(item.get("rentEquip"))
                            + "\n安装设备台数:" + changeNum(item.get("equipCountMonth")) + "   维保设备台数:" + item.get("maintenance") + "   拆除设备台数:" + item.get("demolition"));
                    map.put("orgId", "" + item.get("orgId"));
                    map.put("orgName", "" + item.get("orgName"));
                    listData.add(map);
                }
                adapter.notifyDataSetChanged();
                // The dialog closes only after the rows are refreshed.
                alert.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors close the dialog and keep the rows already shown.
                alert.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("startDate", startDate);
                params.put("endDate", endDate);
                params.put("type", type);
                return params;
            }
        };
        requests.add(request);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    // Negative values are shown as "/", others with up to two decimals
    private String changeNum(Object number) {
        // Null or empty input returns an empty string; otherwise, for example, 3 formats as 3 and
        // 0.456 as 0.46. Text that is not a number makes parseFloat throw.
        String str = "";
        if (number != null && !TextUtils.isEmpty(number.toString())) {
            float f = Float.parseFloat(number.toString());
            // Writes each parsed value and the result of its sign test to the error log under the
            // tag equipdebug.
            Log.e("equipdebug", f+"");
            Log.e("equipdebug", (f < 0)+"");
            if (f < 0) {
                str = "/";
                return str;
            }
            DecimalFormat formater = new DecimalFormat("#.##");
            str = formater.format(f);
        }
        return str;
    }
}
