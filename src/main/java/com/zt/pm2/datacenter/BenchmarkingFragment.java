/*
 * Fetches and shows, for one year, per-sub-organization benchmarking counts from the server,
 * grouped under sticky headers by parent organization. setYear stores the year and calls loadData,
 * which posts that year and refills the list the adapter reads. Tapping a count opens
 * GroupBenchmarkingListActivity with a filter map built from the row's subOrgId, the current year
 * and, for some counts, an evaluation type and a pass/fail result. The fragment and its adapter
 * share one list object, so every reload changes it in place rather than replacing it.
 */
package com.zt.pm2.datacenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.base.stickylistheaders.StickyListHeadersAdapter;
import com.zt.base.stickylistheaders.StickyListHeadersListView;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;
import com.zt.pm2.groupbenchmarking.GroupBenchmarkingListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BenchmarkingFragment extends Fragment {
    private StickyListHeadersListView listView;
    private NormalListAdapter adapter;
    private View view;
    /**
     * The adapter keeps this same reference, so the list must be cleared and refilled, never
     * reassigned, or the adapter would keep showing the old object.
     */
    private List listData = new ArrayList();
    private HkDialogLoading alert;
    /**
     * Stays empty until setYear runs; it is read when each request is built and when each count is
     * tapped, so a later setYear also changes what rows already on screen send.
     */
    private String year = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_ attributes are not applied against
        // the container.
        view = inflater.inflate(R.layout.fragment_pm2_datacenter_bench, null);
        alert = new HkDialogLoading(getContext());
        adapter = new NormalListAdapter(getContext(), listData);
        listView = (StickyListHeadersListView) view.findViewById(R.id.listView);
        listView.setSelector(R.color.transparent);
        listView.setAdapter(adapter);
        return view;
    }

    public void setYear(String year) {
        this.year = year;
        // loadData uses alert, which onCreateView creates: BenchmarkingActivity asks for the
        // year only after the pager's first layout, when the view exists.
        loadData();
    }

    /**
     * Shows the loading dialog, then posts the request; success replaces the rows, and failure
     * only hides the dialog, leaving whatever rows were shown before.
     */
    void loadData() {
        alert.show();
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=getBenchmarkingSumForGroup", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                List tempList = Util.jsonToList(s);
                // Clearing before addAll makes a reload for another year replace the rows instead
                // of appending them.
                listData.clear();
                listData.addAll(tempList);
                adapter.notifyDataSetChanged();
                alert.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                alert.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("year", year);
                return params;
            }
        };
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * Each item is a Map parsed from the JSON response; this adapter also supplies one header per
     * parent organization for the sticky list.
     */
    private class NormalListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        private Context mContex;
        private List mList;

        public NormalListAdapter(Context context, List list) {
            mContex = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Row views are recycled through the ViewHolder tag, which is why every click listener is
         * set again on each bind: a recycled view would otherwise still open the previous row's
         * subOrgId.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Map item = (Map) getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(mContex, R.layout.item_pm2_datacenter_bench, null);
                viewHolder = new ViewHolder();
                viewHolder.subOrgName = (TextView) convertView.findViewById(R.id.subOrgName);
                viewHolder.createCount = (TextView) convertView.findViewById(R.id.createCount);
                viewHolder.sendToGroupCount = (TextView) convertView.findViewById(R.id.sendToGroupCount);
                viewHolder.resultPass0 = (TextView) convertView.findViewById(R.id.resultPass0);
                viewHolder.resultPass1 = (TextView) convertView.findViewById(R.id.resultPass1);
                viewHolder.resultPass2 = (TextView) convertView.findViewById(R.id.resultPass2);

                viewHolder.resultNotPass0 = (TextView) convertView.findViewById(R.id.resultNotPass0);
                viewHolder.resultNotPass1 = (TextView) convertView.findViewById(R.id.resultNotPass1);
                viewHolder.resultNotPass2 = (TextView) convertView.findViewById(R.id.resultNotPass2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.subOrgName.setText("" + item.get("subOrgName"));
            viewHolder.createCount.setText("拟创标杆个数:" + item.get("createCount"));
            viewHolder.sendToGroupCount.setText("申请集团验评个数:" + item.get("sendToGroupCount"));

            viewHolder.resultPass0.setText("现场验评:" + item.get("sceneEvalCountPass"));
            viewHolder.resultPass1.setText("视频验评:" + item.get("vedioEvalCountPass"));
            viewHolder.resultPass2.setText("总数:" + item.get("totalPass"));

            viewHolder.resultNotPass0.setText("现场验评:" + item.get("sceneEvalCountUnpass"));
            viewHolder.resultNotPass1.setText("视频验评:" + item.get("vedioEvalCountUnpass"));
            viewHolder.resultNotPass2.setText("总数:" + item.get("totalUnpass"));

            // The "send to group" count passes only subOrgId and year, with no evalType or result
            // key.
            viewHolder.sendToGroupCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map params = new HashMap();
                    params.put("subOrgId", item.get("subOrgId"));
                    params.put("year", year);
                    showProject(params);
                }
            });

            // Pass counts send result "1" and not-pass counts send "0"; evalType carries the same
            // label text shown on the tapped view.
            viewHolder.resultPass0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map params = new HashMap();
                    params.put("subOrgId", item.get("subOrgId"));
                    params.put("year", year);
                    params.put("evalType", "现场验评");
                    params.put("result", "1");
                    showProject(params);
                }
            });

            viewHolder.resultPass1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map params = new HashMap();
                    params.put("subOrgId", item.get("subOrgId"));
                    params.put("year", year);
                    params.put("evalType", "视频验评");
                    params.put("result", "1");
                    showProject(params);
                }
            });

            // The total counts leave out evalType and filter by result alone.
            viewHolder.resultPass2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map params = new HashMap();
                    params.put("subOrgId", item.get("subOrgId"));
                    params.put("year", year);
                    params.put("result", "1");
                    showProject(params);
                }
            });

            viewHolder.resultNotPass0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map params = new HashMap();
                    params.put("subOrgId", item.get("subOrgId"));
                    params.put("year", year);
                    params.put("evalType", "现场验评");
                    params.put("result", "0");
                    showProject(params);
                }
            });

            viewHolder.resultNotPass1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map params = new HashMap();
                    params.put("subOrgId", item.get("subOrgId"));
                    params.put("year", year);
                    params.put("evalType", "视频验评");
                    params.put("result", "0");
                    showProject(params);
                }
            });

            viewHolder.resultNotPass2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map params = new HashMap();
                    params.put("subOrgId", item.get("subOrgId"));
                    params.put("year", year);
                    params.put("result", "0");
                    showProject(params);
                }
            });
            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            final Map item = (Map) getItem(position);
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = View.inflate(mContex, R.layout.z_base_header, null);
                holder.text = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            holder.text.setText("" + item.get("orgName"));
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            Map item = (Map) getItem(position);
            return Long.parseLong(item.get("orgId").toString().substring(4));
        }

        private class ViewHolder {
            TextView subOrgName;
            TextView createCount;
            TextView sendToGroupCount;
            TextView resultPass0;
            TextView resultPass1;
            TextView resultPass2;

            TextView resultNotPass0;
            TextView resultNotPass1;
            TextView resultNotPass2;
        }

        private class HeaderViewHolder {
            TextView text;
        }
    }

    /**
     * Wraps the filter map in a SerializableMap under the key "map", which is where the started
     * activity reads its filter.
     */
    private void showProject(Map params) {
        Intent intent = new Intent(getActivity(), GroupBenchmarkingListActivity.class);
        SerializableMap myMap = new SerializableMap();
        myMap.setMap(params);
        Bundle bundle = new Bundle();
        bundle.putSerializable("map", myMap);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
