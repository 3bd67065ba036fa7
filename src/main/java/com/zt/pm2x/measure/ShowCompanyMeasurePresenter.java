/*
 * Fetches the company measurement rows for a project and passes them to the screen through
 * EventBus rather than a callback. loadData posts projectId to the server and parses the JSON
 * reply into a list of maps. It then posts that list as a sticky LoadCompanyMeasureListEvent, so a
 * subscriber that registers after the reply arrives still gets the latest result.
 */
package com.zt.pm2x.measure;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 展示公司实测列表
 */
public class ShowCompanyMeasurePresenter {

    /**
     * Used only to reach the Volley request queue.
     */
    Context context;

    public ShowCompanyMeasurePresenter(Context context) {
        this.context = context;
    }

    /**
     * 远程加载数据
     */
    public void loadData(final String projectId) {
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm2X.do?method=getAreaMeasure",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<Map<String, Object>> list = Util.jsonToList(response);

                        // postSticky keeps only the latest event of this type, so a newer load
                        // replaces an older one that was never delivered.
                        EventBus.getDefault().postSticky(new LoadCompanyMeasureListEvent(list));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("projectId", projectId);
                return map;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    public static class LoadCompanyMeasureListEvent extends ListEvent {

        public LoadCompanyMeasureListEvent(List list) {
            super(list);
        }
    }
}
