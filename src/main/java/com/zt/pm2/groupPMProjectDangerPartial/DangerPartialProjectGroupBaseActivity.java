/*
 * Lists group-level summary rows for special danger projects and opens a detail screen for a
 * tapped row. loadData posts the current orgId to the server and replaces mList with the parsed
 * response. The inner adapter shares mList by reference, so every change to mList must be followed
 * by notifyDataSetChanged. Picking an organisation in the pop view, or choosing refresh, resets
 * state and calls loadData again. A row tap serialises that row's map into the detail activity,
 * and a loading dialog is shown for each request and dismissed on success or error.
 */
package com.zt.pm2.groupPMProjectDangerPartial;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.OrgPopView;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专项项目组级
 */
public class DangerPartialProjectGroupBaseActivity extends PullToRefreshListActivity {
    private DangerPartialListProjectAdapter mAdapter;
    /**
     * Row maps from the last response. The same list object is handed to the adapter, so it must
     * be changed in place and never reassigned.
     */
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    private HkDialogLoading alert;
    private OrgPopView bottomPopView;
    /**
     * Filter sent as the orgId request parameter. It starts empty, is replaced from the pop view
     * and is cleared again by refresh.
     */
    private String orgId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm2_infonotice_branchpredictionrisk_project_list_layout);
        getListView().setOnScrollListener(this);
        alert = new HkDialogLoading(this);
        mAdapter = new DangerPartialListProjectAdapter(this, mList);
        setListAdapter(mAdapter);
        bottomPopView = new OrgPopView(this);
        bottomPopView.setItemsOnClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pop view's adapter item is expected to be a map with an orgId entry. A
                // missing entry becomes the text "null" through string concatenation.
                Map map = ((Map) ((Adapter) parent.getAdapter()).getItem(position));
                orgId = map.get("orgId") + "";
                setStart(0);
                // Clearing and notifying before the request empties the screen at once, so rows of
                // the previous organisation are not shown while the new response is pending.
                mList.clear();
                mAdapter.notifyDataSetChanged();
                loadData();
                bottomPopView.dismiss();
            }
        });
        loadData();
    }

    void loadData() {
        alert.show();
        // POST with the orgId form parameter built in getParams below. Util.jsonToList parses the
        // response string into row maps.
        BaseStringRequest rq = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=getPMDangerPartialSumData", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Replace rather than append, because each response holds the full list for the
                // current filter.
                mList.clear();
                mList.addAll(Util.jsonToList(response));
                mAdapter.notifyDataSetChanged();
                alert.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure only the dialog is closed; mList keeps whatever it held before.
                alert.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> m = new HashMap<String, String>();
                m.put("orgId", orgId);
                return m;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(rq);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The whole row map, header rows included, travels to the detail screen inside a
        // SerializableMap under the key recordMap, which the detail activity reads back.
        Map<String, Object> map = mList.get(position);
        Intent intent = new Intent(this, DangerPartialProjectGroupDetailActivity.class);
        SerializableMap sMap = new SerializableMap();
        sMap.setMap(map);
        Bundle bundle = new Bundle();
        bundle.putSerializable("recordMap", sMap);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pm2_org_refrsh_menu, menu);
        menu.findItem(R.id.menu_org).setVisible(false);
        menu.findItem(R.id.refresh_menu).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_org:
                bottomPopView.showAtLocation(getListView(), Gravity.CENTER, 0, 0);
                break;
            case R.id.refresh_menu:
                // Refresh drops the organisation filter and starts over from an empty list, in the
                // same order of steps as the pop view handler.
                this.orgId = "";
                setStart(0);
                this.mList.clear();
                this.mAdapter.notifyDataSetChanged();
                this.loadData();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private class DangerPartialListProjectAdapter extends BaseAdapter {

        private Context mContext;
        private List mList;

        public DangerPartialListProjectAdapter(Context context, List List) {
            mContext = context;
            mList = List;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            Object object = mList.get(position);
            return (Map) object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map map = (Map) getItem(position);
            View view;

            // Rows whose tag entry equals "tag" are organisation headers, drawn on a fixed
            // background color and showing orgName. All other rows are content rows showing
            // subOrgName. A null tag becomes "null" and falls into the content branch.
            String tag = map.get("tag") + "";
            if (tag.equals("tag")) {
                // convertView is not reused; a new view is inflated on every call, with a
                // different layout for each of the two row kinds.
                view = View.inflate(mContext, R.layout.pm2_pmproject__list_title_item, null);
                view.setBackgroundColor(Color.parseColor("#33B5E5"));
                TextView fieldLabelView = (TextView) view.findViewById(R.id.textViewMainListItem);
                fieldLabelView.setText(map.get("orgName") + "");
            } else {
                view = View.inflate(mContext, R.layout.pm2_pmproject__list_content_item, null);
                TextView fieldLabelView = (TextView) view.findViewById(R.id.textViewNoteItem);
                fieldLabelView.setText(" \u3000\u3000" + map.get("subOrgName") + "\n");
            }
            return view;
        }

    }
}
