/*
 * Lists assessment years fetched from the server and opens the matching assessment screen for the
 * year the user taps. init builds the adapter over listData, wires the click handler and calls
 * loadData. The Volley callbacks in loadData append rows and hide the loading dialog. loadPending
 * ties loadData, onStop and onRestart together: it stays true while a request is outstanding, so a
 * request cancelled when the screen stops is sent again later.
 */
package com.zt.pmstander.ploeassessment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.LoginData;
import com.zt.pm2.groupbenchmarking.GroupBenchmarkNewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PMPloeAssessmentYear extends BaseActivity {

    ListView listView;
    SimpleAdapter mAdapter;
    List listData = new ArrayList();
    private RequestQueue mRequestQueue;
    private HkDialogLoading alert;
    /**
     * Set true before each request is queued and cleared only inside the success or error
     * callback. Volley delivers neither callback for a request cancelled by cancelAll, so the flag
     * stays true after onStop interrupts a load.
     */
    private boolean loadPending = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_listview);
        init();
    }

    void init () {
        alert = new HkDialogLoading(this);
        mRequestQueue = Volley.newRequestQueue(this);
        listView = (ListView) findViewById(R.id.mlist);
        // Each row map's yearInfo text goes to the main text view, and its img value, a drawable
        // resource id, goes to the image view.
        mAdapter = new SimpleAdapter(this, listData, R.layout.list_item_middle_margin_layout, new String[] { "yearInfo", "img"},
                new int[] {R.id.textViewMainListItem, R.id.imageView });
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
                Map map = (Map) listData.get(position);
                String year = "" + map.get("year");
                // The year field must parse as an integer. For example, 2017 opens
                // PMPloeAssessment, while 2018 or later opens GroupBenchmarkNewActivity; both get
                // the year as a string extra.
                if (Integer.parseInt(year)<2018){//2018之前的都是标杆,老的评价功能
                    Intent intent = new Intent(PMPloeAssessmentYear.this, PMPloeAssessment.class);
                    intent.putExtra("year",year);
                    startActivity(intent);
                }else {//2018之后都是集团标杆
                    Intent intent = new Intent(PMPloeAssessmentYear.this, GroupBenchmarkNewActivity.class);
                    intent.putExtra("year",year);
                    startActivity(intent);
                }
            }
        });
        loadData();
    }

    void loadData(){
        loadPending = true;
        alert.show();
        final String server = LoginData.getServerName();
        BaseStringRequest sr = new BaseStringRequest(Request.Method.POST, server + "/pad.do?method=getPloeYear", new Response.Listener<String>() {
            public void onResponse(String response) {
                List<Map<String, Object>> list = Util.jsonToList(response);
                for (int i = 0; i < list.size(); i++) {
                    Map map = list.get(i);
                    // Rows are appended, not replaced. A year of 2019 gets the label 2019 followed
                    // by the fixed suffix.
                    map.put("yearInfo", map.get("year")+"年集团标杆验评");
                    map.put("img", R.drawable.date);
                    listData.add(map);
                }
                // Volley runs this listener on the main thread, so the adapter can be refreshed
                // here directly.
                mAdapter.notifyDataSetChanged();
                loadPending = false;
                alert.dismiss();
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                loadPending = false;
                alert.dismiss();
                Toast toast = Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The stored login session id is sent as the JSESSIONID cookie, so the request
                // carries the logged-in session.
                params.put("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId());
                return params;
            }
        };
        // Tagging the request with the activity lets onStop cancel exactly this screen's requests.
        sr.setTag(this);
        mRequestQueue.add(sr);
    }

    public void onStop() {
        super.onStop();
        mRequestQueue.cancelAll(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A load cancelled in onStop is sent again.
        if (loadPending) {
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads; init created this queue for this activity alone.
        mRequestQueue.stop();
    }

}
