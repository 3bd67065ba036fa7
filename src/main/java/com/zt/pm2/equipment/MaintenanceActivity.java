/*
 * Shows the maintenance records of one piece of equipment as a list and lets the user start adding
 * a record once the server grants permission. init reads the parent and project ids from the
 * launching intent, binds MyAdapter to the shared listData list and calls loadData, which posts
 * the parent id and refills that list in place from the response. The menu's new item goes through
 * checkPersion until permission has been granted, and straight to gotoAdd after that. When the add
 * screen returns RESULT_OK, the list is fetched again and the OK result is handed back to whoever
 * opened this screen.
 */
package com.zt.pm2.equipment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.PhotoCheckActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaintenanceActivity extends BaseListActivity {
    /**
     * Starts false and is only changed by checkPersion's response; once true it stays true for the
     * life of the screen, so later taps on the new item skip the permission request.
     */
    private boolean                                     canAdd;
    private String                                      projectId;
    private HkDialogLoading                             alert;
    private String                                      parentId;
    /**
     * Shared by reference with MyAdapter, so loadData edits it in place and only has to call
     * notifyDataSetChanged; getView casts each entry to a Map.
     */
    private List                                        listData = new ArrayList();
    private MyAdapter                                   myAdapter;
    private ImageLoader                                 imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init(){
        alert = new HkDialogLoading(this);

        // parentId is sent with every list request and passed on to the add screen; projectId is
        // used only by the permission check.
        parentId = getIntent().getStringExtra("parentId");
        projectId = getIntent().getStringExtra("projectId");

        getListView().setDividerHeight(0);
        // The adapter has to exist before loadData runs, because the response callback notifies
        // it.
        myAdapter = new MyAdapter(this, listData);
        setListAdapter(myAdapter);

        // getView reads this loader for both thumbnails, so it is set here, before the first
        // response can fill the list.
        imageLoader = VolleySingleton.getInstance(this).getImageLoader();

        loadData();
    }

    /**
     * Shows the loading dialog and posts parentId to the maintenance list endpoint; on failure
     * only the dialog is dismissed, so rows from an earlier load stay on screen.
     */
    void loadData(){
        alert.show();
        BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()+"/padPm.do?method=getEquipmentMaintenance",
            new Listener<String>(){
                @Override
                public void onResponse(String response) {
                    // Clearing first makes a reload after an add replace the rows instead of
                    // appending a second copy of them.
                    listData.clear();
                    listData.addAll(Util.jsonToList(response));
                    myAdapter.notifyDataSetChanged();
                    alert.dismiss();
                }
            },
            new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    alert.dismiss();
                }
            }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("parentId", parentId);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_new:
            if(!canAdd){
                checkPersion();
            }else{
                gotoAdd();
            }
            return true;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the pm2EquipmentMaintenance permission name with projectId and, on success, either
     * opens the add screen or shows a centred no-permission toast; a network error only dismisses
     * the dialog and leaves canAdd false.
     */
    private void checkPersion(){
        alert.show();
        BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()+"/padPm.do?method=checkPermission",
            new Listener<String>(){
                @Override
                public void onResponse(String response) {
                    Map map = (Map) Util.getMapForJson(response);
                    alert.dismiss();
                    // The value is turned into text before parsing, so only text equal to "true"
                    // in any letter case grants access; a missing canDo key becomes "null" and
                    // parses as false.
                    canAdd = Boolean.parseBoolean(map.get("canDo")+"");
                    if(canAdd){
                        gotoAdd();
                    }else{
                        Toast toast = Toast.makeText(getApplicationContext(), "您没有权限", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0,0);
                        toast.show();
                    }
                }
            },
            new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    alert.dismiss();
                }
            }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("permission", "pm2EquipmentMaintenance");
                params.put("projectId", projectId);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Request code 1 is never checked in onActivityResult, which reacts to any RESULT_OK.
     */
    private void gotoAdd(){
        Intent intent = new Intent(this, AddMaintenanceActivity.class);
        intent.putExtra("parentId", parentId);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child returning RESULT_OK triggers a reload, whatever the request code, and tells
        // the equipment detail screen to reload its maintenance count.
        if(resultCode==RESULT_OK){
            setResult(RESULT_OK);
            loadData();
        }
    }

    /**
     * Row adapter over the list handed in, which is listData; each row shows one record's text and
     * two photo thumbnails.
     */
    private class MyAdapter extends BaseAdapter {

        private Context mContext;
        private List mList;

        public MyAdapter(Context mContext, List mList) {
            super();
            this.mContext = mContext;
            this.mList = mList;
        }

        public int getCount() {
            return mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        /**
         * The row position doubles as the id, because the records carry no id this adapter uses.
         */
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Declared final so the click listeners below capture this row's record.
            final Map item = (Map) getItem(position);
            ViewHolder holderView;
            // A new row is inflated only when there is no view to recycle; its looked-up child
            // views are kept in the tag so reused rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_pm2_maintenance, null);
                holderView = new ViewHolder();
                holderView.text = (TextView) convertView.findViewById(R.id.text);
                holderView.image1 = (NetworkImageView) convertView.findViewById(R.id.image1);
                holderView.image2 = (NetworkImageView) convertView.findViewById(R.id.image2);
                convertView.setTag(holderView);
            } else {
                holderView = (ViewHolder) convertView.getTag();
            }
            // String concatenation turns a missing key into the text "null", so a record without a
            // fault value shows the fault label followed by null.
            holderView.text.setText("保养人:"+item.get("maintainMan")+"   监督人:"+item.get("supervisorMan")+"\n"+
                "日期:"+item.get("maintainDate")+"   周期:"+item.get("cycle")+"\n"+
                "故障:"+item.get("fault"));
            // The placeholder shows until each network image has loaded.
            holderView.image1.setDefaultImageResId(R.drawable.ic_empty);
            holderView.image2.setDefaultImageResId(R.drawable.ic_empty);
            // The full URL is the server name followed by the record's relative path; a missing
            // path gives the server name followed by "null".
            holderView.image1.setImageUrl(LoginData.getServerName()+item.get("maintainRecord"), imageLoader);
            holderView.image2.setImageUrl(LoginData.getServerName()+item.get("maintainPartPhoto"), imageLoader);
            // Listeners are set again on every bind, so a recycled row opens its current record's
            // photo rather than that of the record it showed before.
            holderView.image1.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MaintenanceActivity.this, PhotoCheckActivity.class);
                    intent.putExtra("photoPath", ""+item.get("maintainRecord"));
                    intent.putExtra("isNetworkImage", true);
                    startActivity(intent);
                }});
            holderView.image2.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MaintenanceActivity.this, PhotoCheckActivity.class);
                    intent.putExtra("photoPath", ""+item.get("maintainPartPhoto"));
                    intent.putExtra("isNetworkImage", true);
                    startActivity(intent);
                }});
            return convertView;
        }
    }

    /**
     * Holds one row's looked-up child views, stored in the row's tag.
     */
    private class ViewHolder {
        TextView text;
        NetworkImageView image1;
        NetworkImageView image2;
    }
}
