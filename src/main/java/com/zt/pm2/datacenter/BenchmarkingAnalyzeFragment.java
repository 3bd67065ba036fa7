/*
 * Shows, for the year set by setYear, grouped score details: rows sit under sticky headers, one
 * header per organisation. setYear stores the year and always calls loadData. loadData posts the
 * year, copies the returned rows unchanged into listData and notifies the adapter. The inner
 * NormalListAdapter reads subOrgName and scoreDetail for each row, and orgName and orgId for the
 * headers. onCreateView must have run first, because it creates the dialog and adapter that
 * loadData uses.
 */
package com.zt.pm2.datacenter;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据分析
 *
 */
public class BenchmarkingAnalyzeFragment extends Fragment {
    private HkDialogLoading alert;
    private View view;
    private StickyListHeadersListView listView;
    private NormalListAdapter adapter;
    /**
     * Holds the server's row maps as they arrive. The adapter below reads subOrgName, scoreDetail,
     * orgName and orgId from each one.
     */
    private List listData = new ArrayList();
    private String year="";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pm2_datacenter_bench, null);
        alert = new HkDialogLoading(getContext());
        adapter = new NormalListAdapter(getContext(), listData);
        listView = (StickyListHeadersListView) view.findViewById(R.id.listView);
        listView.setSelector(R.color.transparent);
        listView.setAdapter(adapter);
        return view;
    }


    /**
     * Reloads on every call, even when the year is unchanged. loadData shows alert, which
     * onCreateView makes: BenchmarkingActivity asks for the year after the pager's first layout.
     */
    public void setYear(String year){
        this.year=year;
        loadData();
    }

    /**
     * Package-private, unlike the setter. Each success replaces the whole list with the response
     * rows. An error only closes the dialog and leaves the old rows in place.
     */
    void loadData() {
        alert.show();
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=getBenchmarkingDetailSumForGroup", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<Map<String,Object>> list= Util.jsonToList(response);
                listData.clear();
                listData.addAll(list);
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
                Map map = new HashMap();
                map.put("year", year);
                return map;
            }
        };
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * This member class shadows any same-named class of the package, so the adapter field above is
     * of this type.
     */
    private class NormalListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        private Context mContex;
        private List mList;

        public NormalListAdapter(Context context, List list) {
            this.mContex = context;
            this.mList = list;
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
            // The id is just the position, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map item = (Map) getItem(position);
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
            // view is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContex, R.layout.z_base_item_nobac, null);
                holder.subOrgName = (TextView) convertView.findViewById(R.id.title);
                holder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.subOrgName.setText("" + item.get("subOrgName"));
            // scoreDetail entries are "!"-separated, shown two per line
            String[] arr=item.get("scoreDetail").toString().split("!");
            String str="";
            // For "a!b!c": i=0 gives "a    ", i=1 adds "b    " and then "\n" because 1 < 2, and
            // i=2 adds "c    ". The i<len-1 test keeps a newline off the end when the count is
            // even.
            for(int i=0,len=arr.length;i<len;i++){
                str+=arr[i]+"    ";
                if(i%2==1&&i<len-1)
                    str+="\n";
            }
            holder.subTitle.setText(str);
            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            Map item = (Map) getItem(position);
            HeaderViewHolder holder;
            // Header views are recycled the same way as row views, with the holder kept in the
            // tag.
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

        private class HeaderViewHolder {
            TextView text;
        }

        private class ViewHolder {
            TextView subTitle, subOrgName;
        }
    }
}
