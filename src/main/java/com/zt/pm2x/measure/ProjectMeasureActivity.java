/*
 * Shows one project's per-building measurement summary as a list, and a tap opens the per-building
 * detail screen. onCreate reads projectId and projectName from the launching intent and sets up
 * the adapter. It then calls loadData, which posts projectId to the server and replaces the shared
 * list with the parsed JSON rows. MyListAdapter reads that same list, so notifyDataSetChanged
 * after the replacement is what redraws the rows. A loading dialog stays up while each request
 * runs and is dismissed on both success and error.
 */
package com.zt.pm2x.measure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectMeasureActivity extends BaseListActivity {

    private String projectId;
    HkDialogLoading alert;
    private String projectName;
    /**
     * Rows parsed from the server, one Map per building. Only loadData fills it, and both the
     * adapter and the click handler read it, so a position means the same element in both.
     */
    private List list = new ArrayList();

    MyListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        alert = new HkDialogLoading(this);

        // A colour resource serves as the divider drawable. Its 10 dp height is converted to
        // pixels for this screen's density.
        getListView().setDivider(getResources().getDrawable(R.color.graybac));
        getListView().setDividerHeight((int) Util.convertDpToPixel(10, this));

        projectId = getIntent().getStringExtra("projectId");
        projectName = getIntent().getStringExtra("projectName");
        setTitle(projectName);

        adapter = new MyListAdapter();
        setListAdapter(adapter);

        loadData();
    }

    public void loadData() {
        alert.show();
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm2X.do?method=getActualMeasureXForProject",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<Map<String, Object>> nlist = Util.jsonToList(response);

                        // Clearing before adding makes each response replace the rows rather than
                        // append them, so calling loadData again does not duplicate buildings.
                        list.clear();
                        list.addAll(nlist);
                        adapter.notifyDataSetChanged();

                        alert.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the list keeps its previous contents, and only the dialog is
                        // closed.
                        alert.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("projectId", projectId);
                return map;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // position indexes the same list the adapter draws from, so it selects the tapped
        // building's Map.
        Map map = (Map) list.get(position);

        Intent intent = new Intent(this, ProjectMeasureDetailActivity.class);
        intent.putExtra("projectId", projectId);
        // Concatenating with an empty string turns a missing buildingName into the text null, so
        // the extra itself is never null.
        intent.putExtra("buildingName", map.get("buildingName") + "");
        startActivity(intent);
    }

    private class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView textView;
            // Recycled rows carry their TextView as the tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                convertView = View.inflate(ProjectMeasureActivity.this, R.layout.item_pm2x_company_measure, null);
                textView = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }

            Map map = (Map) getItem(position);

            // Suffixes 1, 2 and 3 on the count and percent keys match the concrete, masonry and
            // plaster labels. Every score and rate goes through Util.formatNum, while names and
            // counts are printed as raw map values.
            String text =
                    "楼号:" + map.get("buildingName") + "      " + "总楼层：" + map.get("totalBuilding")
                            + "\n混凝土--已测层数:" + map.get("hasMeasuredCount1") + "     得分率" + Util.formatNum(map.get("scorePercent1"))
                            + "\n砌体--已测层数:" + map.get("hasMeasuredCount2") + "     得分率" + Util.formatNum(map.get("scorePercent2"))
                            + "\n抹灰--已测层数:" + map.get("hasMeasuredCount3") + "     得分率" + Util.formatNum(map.get("scorePercent3"))
                            + "\n实测得分:" + Util.formatNum(map.get("measureScore"))
                            + "\n观感得分:" + Util.formatNum(map.get("senseScore"))
                            + "\n综合得分:" + Util.formatNum(map.get("totalScore"));
            textView.setText(text);


            return convertView;
        }
    }
}
