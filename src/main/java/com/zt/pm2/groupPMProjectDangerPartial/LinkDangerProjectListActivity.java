/*
 * Lists the names of projects linked to one sub-organisation, filtered by the status chosen on the
 * detail screen. onCreate reads subOrgId and openFlg from the intent and calls loadData. loadData
 * posts both values to the server and replaces the shared mList with the parsed response.
 * getParams turns openFlg into a projectStatus value, and the adapter numbers each project name.
 * The refresh menu item repeats the same request.
 */
package com.zt.pm2.groupPMProjectDangerPartial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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
import com.zt.base.BaseStringRequest;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专项风险项目关联项目列表
 */
public class LinkDangerProjectListActivity extends PullToRefreshListActivity {
    private ListLinkDangerProjectAdapter mAdapter;
    private List mList = new ArrayList();
    private HkDialogLoading alert;
    /**
     * Both come from intent extras set by the detail screen; either is null when its extra is
     * absent.
     */
    private String subOrgId;
    private String openFlg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm2_infonotice_branchpredictionrisk_project_list_layout);
        Intent intent = getIntent();
        getListView().setOnScrollListener(this);
        alert = new HkDialogLoading(this);
        mAdapter = new ListLinkDangerProjectAdapter(this, mList);
        setListAdapter(mAdapter);
        subOrgId = intent.getStringExtra("subOrgId");
        openFlg = intent.getStringExtra("openFlg");
        this.loadData();
    }

    void loadData() {
        alert.show();
        BaseStringRequest rq = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=getDangerPartialProjectName",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mList.clear();
                        // The response is the full list for this request, so earlier rows are
                        // cleared rather than kept. On error they stay, and only the dialog
                        // closes.
                        mList.addAll(Util.jsonToList(response));
                        mAdapter.notifyDataSetChanged();
                        alert.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                alert.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> m = new HashMap<String, String>();
                m.put("subOrgId", subOrgId);
                // Maps the tapped image to a status filter: imgItem0 to 1, imgItem1 to 2, imgItem2
                // to 3. Any other openFlg, null included, sends no projectStatus, so only subOrgId
                // filters the request.
                if ("imgItem0".equals(openFlg)){
                    m.put("projectStatus", "1");
                }else if ("imgItem1".equals(openFlg)){
                    m.put("projectStatus", "2");
                }else if ("imgItem2".equals(openFlg)){
                    m.put("projectStatus", "3");
                }
                return m;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(rq);
    }

    /**
     * Row taps do nothing here, and super is not called.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pm2_org_refrsh_menu, menu);
        // Only the organisation item is hidden, so refresh stays available on this screen.
        menu.findItem(R.id.menu_org).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_org:
                break;
            case R.id.refresh_menu:
                // Refresh keeps subOrgId and openFlg and does not clear mList first, so old rows
                // stay visible until the new response replaces them.
                setStart(0);
                this.loadData();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private class ListLinkDangerProjectAdapter extends BaseAdapter {

        private Context mContext;
        private List mList;

        public ListLinkDangerProjectAdapter(Context context, List List) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Map map = (Map) getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                // Inflated only when no view can be recycled; the holder saves the TextView lookup
                // on later binds.
                convertView = View.inflate(mContext, R.layout.pm2_link_projectlisting, null);
                viewHolder = new ViewHolder();
                viewHolder.contentItem = (TextView) convertView.findViewById(R.id.contentItem);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Evaluated left to right, so position + 1 is added as numbers before the text is
            // joined: position 0 with projectName X shows "1、X". A missing projectName shows as
            // "null".
            viewHolder.contentItem.setText(position + 1 + "、" + map.get("projectName"));
            return convertView;
        }

        class ViewHolder {
            TextView contentItem;
        }
    }

}
