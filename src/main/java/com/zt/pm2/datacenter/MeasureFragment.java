/*
 * Shows a row of organisation buttons above a sticky-header list of per-sub-organisation
 * measurement scores. onCreateView wires the list and calls loadOrg, which fetches the
 * organisations, builds one tappable TextView per entry, selects the first and then calls loadData
 * for it. Tapping another button runs onClick, which moves the highlight and calls loadData again.
 * setBaseData stores a new year and query type and restarts the chain from loadOrg. Both requests
 * read the shared fields year, queryType, orgId and orgName in getParams, and tapping a row opens
 * MeasureProjectListActivity for that row's sub-organisation.
 */
package com.zt.pm2.datacenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeasureFragment extends Fragment implements View.OnClickListener {

    private HkDialogLoading alert;

    /**
     * Both stay null until setBaseData runs, so the loadOrg call made from onCreateView sends
     * whatever they hold at that moment.
     */
    private String year;
    private String queryType;

    private List listData = new ArrayList();
    private MyNormalListAdapter adapter;
    private StickyListHeadersListView listView;

    /**
     * The organisation selected in the button row: set from the first organisation by loadOrg and
     * from a tapped button's tag by onClick, then sent by loadData.
     */
    private String orgId = "";
    private String orgName = "";

    private HorizontalScrollView orgScrollView;
    LinearLayout orgContainer;
    private List orgList;
    /**
     * Holds the button TextViews in the same order as orgList, so a position here equals the index
     * stored in each button's tag.
     */
    private List<TextView> orgViewList = new ArrayList<>();
    /**
     * Position in orgViewList of the highlighted button; loadOrg resets it to 0 because it
     * highlights the first button.
     */
    private int oldSelectOrgIndx = 0;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //实测实量
        View view = inflater.inflate(R.layout.fragment_pm2_measure_total, null);
        alert = new HkDialogLoading(getContext());
        adapter = new MyNormalListAdapter(getContext(), listData);
        listView = (StickyListHeadersListView) view.findViewById(R.id.listView);
        listView.setSelector(R.color.transparent);
        listView.setAdapter(adapter);
        // A row opens the measured projects of its sub-organisation for the year shown.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map item = (Map) listData.get(position);
                Intent intent = new Intent(getActivity(), MeasureProjectListActivity.class);
                // subOrgId comes from the row map built in loadData, so it is the sub-organisation
                // of the tapped row; the year sent is the fragment's current year field.
                intent.putExtra("subOrgId", "" + item.get("subOrgId"));
                intent.putExtra("year", year);
                startActivity(intent);
            }
        });
        // The button row must be looked up before loadOrg, whose reply fills orgContainer.
        initScrollerView(view);
        loadOrg();
        return view;
    }

    void initScrollerView(View root) {
        orgScrollView = (HorizontalScrollView) root.findViewById(R.id.orgScrollView);
        orgContainer = (LinearLayout) orgScrollView.findViewById(R.id.orgView);
    }

    @Override
    public void onClick(View v) {
        // The tag is the map loadOrg attached to each button, holding orgId, orgName and the
        // button's index.
        Map<String, Object> item = (Map<String, Object>) v.getTag();
        // index was stored as an Integer; reading it through toString and parseInt avoids a cast.
        int index = Integer.parseInt(item.get("index").toString());
        orgId = (String) item.get("orgId");
        orgName = (String) item.get("orgName");

        Log.e("devlog", "" + oldSelectOrgIndx);
        // Restore the unselected look on the previously highlighted button before highlighting the
        // tapped one; tapping the selected button again does both steps to the same view, so it
        // ends up highlighted.
        View lastView = orgViewList.get(oldSelectOrgIndx);
        lastView.setBackgroundResource(R.drawable.x_button_radius_blue);
        ((TextView) lastView).setTextColor(Color.parseColor("#33B5E5"));

        v.setBackgroundResource(R.drawable.x_button_radius_select);
        ((TextView) v).setTextColor(Color.WHITE);

        // Remember the new selection so the next tap can undo its highlight.
        oldSelectOrgIndx = index;
        loadData();
    }

    /**
     * Since the organisation list is requested with year and queryType, changing them reloads the
     * organisations, which in turn reloads the rows for the first one.
     */
    public void setBaseData(String year, String queryType) {
        this.year = year;
        this.queryType = queryType;

        this.loadOrg();
    }

    /**
     * getParams reads the fields rather than copies of them, so the request carries the values
     * they hold when Volley builds its body.
     */
    public void loadData() {
        alert.show();

        BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
                LoginData.getServerName() + "/padPm.do?method=getActualMeasureForDataCenter",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<Map<String, Object>> returnList = Util.jsonToList(response);
                        // Rows are replaced in place in the list the adapter reads; an empty reply
                        // empties the list.
                        listData.clear();
                        int len = returnList.size();
                        for (int i = 0; i < len; i++) {
                            Map<String, Object> item = returnList.get(i);
                            Map info = new HashMap();
                            info.put("title", item.get("subOrgName") + "");
                            // The subtitle combines the project count with plain scores from
                            // Util.formatNum and rates from Util.formatNumPercent, over four
                            // lines.
                            info.put("subTitle", "实测个数:" + item.get("totalProject") + "    综合得分:" + Util.formatNum(item.get("totalScore"))
                                    + "\n实测得分:" + Util.formatNum(item.get("measureScore"))
                                    + "    混凝土实测得分率:" + Util.formatNumPercent(item.get("concretePercent"))
                                    + "\n砌体实测得分率:" + Util.formatNumPercent(item.get("masonryPercent"))
                                    + "    抹灰实测得分率:" + Util.formatNumPercent(item.get("plasterPercent"))
                                    + "\n观感平均分:" + Util.formatNum(item.get("senseScore")));

                            // subOrgId is kept for the row click, while orgId and orgName feed the
                            // adapter's sticky header id and header title.
                            info.put("subOrgId", item.get("subOrgId") + "");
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
                // On failure only the dialog is hidden; the previous rows stay.
                alert.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("year", year);
                map.put("queryType", queryType);
                map.put("orgId", orgId);
                map.put("orgName", orgName);
                return map;
            }
        };

        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);

    }

    public void loadOrg() {
        alert.show();
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
                LoginData.getServerName() + "/padPm.do?method=getOrgInfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first because, on a non-empty reply, loadData below shows the
                        // dialog again for its own request.
                        alert.dismiss();
                        orgList = Util.jsonToList(response);
                        // Old buttons, the tracked views and the selection index are reset
                        // together so orgViewList and the tag indices restart at 0 in step with
                        // orgList.
                        orgContainer.removeAllViews();
                        orgViewList.clear();
                        oldSelectOrgIndx = 0;
                        if (orgList.size() != 0) {
                            for (int i = 0; i < orgList.size(); i++) {
                                // Each button is inflated from item_com; only its inner orgName
                                // TextView is tracked, styled and given the click listener, while
                                // the inflated parent is what is added to the row.
                                View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_com, null);
                                TextView textView = (TextView) v.findViewById(R.id.orgName);
                                orgViewList.add(textView);
                                Map<String, Object> item = (Map<String, Object>) orgList.get(i);
                                textView.setText(item.get("orgName") + "");
                                textView.setOnClickListener(MeasureFragment.this);
                                orgContainer.addView(v);

                                Map<String, Object> val = new HashMap<>();
                                val.put("orgId", item.get("orgId") + "");
                                val.put("orgName", item.get("orgName") + "");
                                // The index lets onClick find this button's position in
                                // orgViewList.
                                val.put("index", i);
                                textView.setTag(val);
                                // The first organisation starts highlighted, matching
                                // oldSelectOrgIndx being set to 0 above.
                                if (i == 0) {
                                    textView.setBackgroundResource(R.drawable.x_button_radius_select);
                                    textView.setTextColor(Color.WHITE);
                                }
                            }
                            // The first organisation also becomes the query target, so its rows
                            // load right after the buttons are built.
                            Map<String, Object> item = (Map<String, Object>) orgList.get(0);
                            orgId = item.get("orgId") + "";
                            orgName = item.get("orgName") + "";

                            loadData();
                        } else {
                            // With no organisations there is nothing to query, so the list is
                            // emptied instead of keeping rows from an earlier selection.
                            listData.clear();
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the old buttons and rows are left as they were.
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

        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * Adapter over the fragment's listData: each row map supplies title and subTitle for the item,
     * and orgId and orgName for the sticky header.
     */
    private class MyNormalListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        private Context mContex;
        private List mList;

        public MyNormalListAdapter(Context mContex, List mList) {
            this.mContex = mContex;
            this.mList = mList;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, Object> data = (Map<String, Object>) getItem(position);
            ViewHolder vh;

            if (convertView == null) {
                convertView = View.inflate(mContex, R.layout.item_pm2_datacenter_measure, null);
                vh = new ViewHolder();
                vh.title = (TextView) convertView.findViewById(R.id.title);
                vh.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            vh.title.setText(data.get("title") + "");
            vh.subTitle.setText(data.get("subTitle") + "");
            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            Map<String, Object> data = (Map<String, Object>) getItem(position);
            HeaderViewHolder headerViewHolder;
            if (convertView == null) {
                headerViewHolder = new HeaderViewHolder();
                convertView = View.inflate(mContex, R.layout.z_base_header, null);
                headerViewHolder.text = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(headerViewHolder);
            } else {
                headerViewHolder = (MyNormalListAdapter.HeaderViewHolder) convertView.getTag();
            }
            headerViewHolder.text.setText(data.get("orgName") + "");
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            Map<String, Object> data = (Map<String, Object>) getItem(position);
            // The header id is orgId with its first four characters dropped, parsed as a long; for
            // example an orgId of "ORG_0012" gives 12. Every orgId must have only digits after its
            // fourth character, otherwise parseLong throws NumberFormatException.
            return Long.parseLong(data.get("orgId").toString().substring(4));
        }

        /**
         * Caches a row's two TextViews so getView can skip the lookups on recycled rows.
         */
        private class ViewHolder {
            TextView title;
            TextView subTitle;
        }


        /**
         * Caches the header's title TextView for reuse in getHeaderView.
         */
        private class HeaderViewHolder {
            TextView text;
        }
    }
}
