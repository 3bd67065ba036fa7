/*
 * Lists the floor-by-floor measurement records of one building, for one measurement type, inside a
 * pager tab. newInstant stores projectId, buildingName and measureType in the argument bundle, and
 * onCreate reads them back and builds the adapter around the fragment's list. onCreateView binds
 * that adapter and starts loadData. loadData posts the three values to the server and replaces the
 * list contents with the parsed rows. The adapter sees the new rows because it holds that same
 * list object.
 */
package com.zt.pm2x.measure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实测实量--楼层详细测量列表fragment
 */
public class ProjectMeasureFragment extends Fragment {

    ListView listView;
    MyListAdapter adapter;

    String projectId = "";
    String projectName = "";
    String buildingName = "";
    /**
     * Set to 1 to 4 when ProjectMeasureDetailActivity builds the fragment, matching its tab order.
     */
    int measureType;
    ImageLoader imageLoader;
    HkDialogLoading alert;

    /**
     * Shared by reference with MyListAdapter, so it must be cleared and refilled in place.
     * Reassigning it would leave the adapter drawing the old list.
     */
    List list = new ArrayList();

    /**
     * Arguments go through the bundle rather than fields, so the values survive when the system
     * recreates the fragment.
     */
    public static ProjectMeasureFragment newInstant(String projectId, String buildingName, int measureType) {

        ProjectMeasureFragment fragment = new ProjectMeasureFragment();
        Bundle bundle = new Bundle();
        bundle.putString("projectId", projectId);
        bundle.putInt("measureType", measureType);
        bundle.putString("buildingName", buildingName);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        projectId = getArguments().getString("projectId");
        measureType = getArguments().getInt("measureType");
        buildingName = getArguments().getString("buildingName");

        imageLoader = VolleySingleton.getInstance(getContext()).getImageLoader();
        alert = new HkDialogLoading(getContext());

        // Created once per fragment instance, before any view exists, so recreated views reuse the
        // same adapter and list.
        adapter = new MyListAdapter(list);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pm2x_measure_company, null);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        // Because this runs from onCreateView, the data is fetched again whenever the view is
        // rebuilt, such as when a FragmentPagerAdapter page that scrolled far off screen comes
        // back.
        loadData();

        return view;
    }

    public void loadData() {
        alert.show();
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm2X.do?method=getActualMeasureListForProject",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<Map<String, Object>> nlist = Util.jsonToList(response);

                        // Replacing the rows rather than appending keeps a repeated load from
                        // doubling them.
                        list.clear();
                        list.addAll(nlist);
                        adapter.notifyDataSetChanged();

                        alert.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        alert.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("projectId", projectId);
                map.put("buildingName", buildingName);
                // The type is sent as text, so 3 becomes "3", because the form parameters are all
                // strings.
                map.put("measureType", measureType + "");
                return map;
            }
        };
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    private class MyListAdapter extends BaseAdapter {

        private List list;

        public MyListAdapter(List list) {
            this.list = list;
        }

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
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_pm2x_company_measure, null);
                textView = (TextView) convertView.findViewById(R.id.textView);

                ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
                // The shared row layout has an image this list does not use. Hiding it at
                // inflation is enough, because every recycled row was inflated here.
                imageView.setVisibility(View.GONE);

                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }

            Map map = (Map) getItem(position);

            // Rows are numbered from one, so position 0 shows as 1、. The score rate gets a percent
            // sign added after formatting.
            String text = ((position + 1) + "") + "、"
                    + "\n楼层："
                    + map.get("buildingNo")
                    + "\n木工班："
                    + map.get("woodTeam")
                    + "\n混凝土班："
                    + map.get("tilerTeam")
                    + "\n实测得分率："
                    + Util.formatNum(map.get("measureScorePercent"))
                    + "%"
                    + "\n实测人员："
                    + map.get("measureMan")
                    + "\n实测日期："
                    + map.get("measureDate")
                    ;

            textView.setText(text);

            return convertView;
        }
    }
}
