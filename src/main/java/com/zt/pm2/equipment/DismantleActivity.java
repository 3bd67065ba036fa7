/*
 * Shows one equipment record's dismantle audit. The record arrives as a SerializableMap under the
 * "map" extra, and the screen shows the audit date, person and conclusion along with the security
 * protocol image loaded from the server. One POST request with the record id as parentId fetches
 * the audit items. MyAdapter lists them with a radio button checked from each item's result.
 * Tapping the image opens PhotoCheckActivity with the network flag set.
 */
package com.zt.pm2.equipment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.PhotoCheckActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DismantleActivity extends BaseActivity{

    private TextView textView;
    private Map item;
    private ListView listView;
    private HkDialogLoading alert;
    /**
     * Audit rows shared by reference with myAdapter, so addAll followed by notifyDataSetChanged
     * refreshes the list.
     */
    private List listData = new ArrayList();
    private MyAdapter myAdapter;

    private NetworkImageView image;// 控件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2_equip_dismantle);
        init();
    }

    private void init(){
        // The launching intent must carry a SerializableMap under "map"; the audit request reads
        // its id from this map.
        SerializableMap serializableMap = (SerializableMap) this.getIntent().getExtras().get("map");
        item = serializableMap.getMap();
        alert = new HkDialogLoading(this);
        textView = (TextView) findViewById(R.id.textView);
        listView = (ListView) findViewById(R.id.listView);
        image = (NetworkImageView) findViewById(R.id.image);
        myAdapter = new MyAdapter(this, listData);
        listView.setAdapter(myAdapter);

        textView.setText("审核日期:"+item.get("dismantleAuditDate")+"\n审核人:"+item.get("dismantleAuditMan")+"\n审核结论:"+item.get("dismantleAuditResult"));
        // The stored protocol path is appended to the server name and loaded through Volley's
        // shared image loader.
        image.setImageUrl(LoginData.getServerName() + item.get("dismantleSecurityProtocols"),
                VolleySingleton.getInstance(this).getImageLoader());
        loadData();
    }

    /**
     * Appends the fetched audit items to listData; it is called once, from init.
     */
    void loadData(){
        alert.show();
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
                LoginData.getServerName() + "/padPm.do?method=getDismantleAudit", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listData.addAll(Util.jsonToList(response));
                myAdapter.notifyDataSetChanged();
                alert.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the list stays empty and only the loading dialog closes.
                alert.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("parentId",""+item.get("id"));
                return map;
            }
        };

        VolleySingleton.getInstance(DismantleActivity.this).addToRequestQueue(request);
    }

    /**
     * Routes taps by view id; only the image opens anything.
     */
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.image:// 图片
                showPicture();
                break;
            default:
                break;
        }
    }

    private class MyAdapter extends BaseAdapter {
        private Context mContext;
        private List mList;
        public MyAdapter(Context context, List list) {
            mContext = context;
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
         * 审核管理员审核项
         *
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map item = (Map) getItem(position);
            // A new row view is inflated on each call, and convertView is not reused.
            View view = View.inflate(mContext, R.layout.item_pm2_equip_audit, null);
            TextView content = (TextView) view.findViewById(R.id.content);
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
            content.setText((position + 1) + "、" + item.get("content"));
            // Comparing as text makes numeric and string results match alike; "0" checks result2,
            // "1" checks result1, and any other value leaves both unchecked.
            if ("0".equals(item.get("result") + "")) {
                radioGroup.check(R.id.result2);
            } else if ("1".equals(item.get("result") + "")) {
                radioGroup.check(R.id.result1);
            }
            return view;
        }
    }

    /**
     * 图片
     */
    private void showPicture(){
        Intent intent = new Intent(this, PhotoCheckActivity.class);
        intent.putExtra("photoPath","" + item.get("dismantleSecurityProtocols"));
        // This screen never swaps in a local photo, so the viewer always gets the server-relative
        // path with the flag true.
        intent.putExtra("isNetworkImage",true);
        startActivity(intent);
    }

}
