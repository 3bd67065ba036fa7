/*
 * Shows the problem descriptions stored under one parent record, and opens either a detail screen
 * or an add screen from that list. onCreate reads the parent and project ids from the launching
 * intent, binds the adapter to the shared listData and calls loadData, which replaces the list
 * contents with the POST response. The new-item menu first asks the server for permission through
 * loadPermission. A granted answer is cached in cando, so later presses open AddProblemActivity
 * directly. A RESULT_OK from that screen triggers another loadData.
 */
package com.zt.pm2x.projectcheck;

import android.app.Activity;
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
import android.widget.Toast;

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

public class ProblemListActivity extends BaseListActivity {
    private HkDialogLoading alert;

    /**
     * Backing list shared by reference with the adapter; loadData changes it in place (clear then
     * addAll), so the adapter sees new rows without being rebuilt.
     */
    private List listData = new ArrayList<>();
    private MyAdapter myAdapter;
    /**
     * False until a permission check returns canDo true; nothing resets it, so once granted it
     * stays granted for the life of this activity.
     */
    private boolean cando;
    private String projectId;
    private String parentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives 10 dp of padding on every side, converted to pixels for this screen's density;
        // clipToPadding false lets rows scroll into the padded area instead of being cut off at
        // its edge.
        int padding = (int) Util.convertDpToPixel(10.0F, this);
        getListView().setPadding(padding, padding, padding, padding);
        getListView().setClipToPadding(false);

        // The id extra is used as the parent of the listed problems and is sent as parentId with
        // every load; projectId is used only for the permission check.
        parentId = getIntent().getStringExtra("id");
        projectId = getIntent().getStringExtra("projectId");

        alert = new HkDialogLoading(this);

        myAdapter = new MyAdapter(this, listData);
        setListAdapter(myAdapter);

        loadData();
    }

    /**
     * Shows the loading dialog and posts parentId; on success the list is cleared and refilled
     * from the JSON array, while on failure only the dialog is dismissed, so the old rows stay
     * visible.
     */
    void loadData() {
        alert.show();
        BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm2X.do?method=getProjectProblemDescListX", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listData.clear();
                listData.addAll(Util.jsonToList(response));
                myAdapter.notifyDataSetChanged();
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
                params.put("parentId", parentId);
                return params;
            }
        };
        VolleySingleton.getInstance(ProblemListActivity.this).addToRequestQueue(stringRequest);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Each row is a map parsed from the server JSON and must contain an id entry; its string
        // form and this screen's parentId are passed to ProblemActivity.
        Map obj = (Map) listData.get(position);
        String idStr = obj.get("id").toString();
        Intent intent = new Intent(ProblemListActivity.this, ProblemActivity.class);
        intent.putExtra("id", idStr);
        intent.putExtra("parentId", parentId);
        startActivity(intent);

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refrsh_new_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true; any other item falls through to the superclass result.
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.menu_refresh: {
                loadData();
                break;
            }
            case R.id.menu_new: {
                // Without a cached permission the add screen is opened later from loadPermission's
                // callback, after the server answers.
                if (!cando) {
                    loadPermission();
                } else {
                    Intent intent = new Intent(ProblemListActivity.this, AddProblemActivity.class);
                    intent.putExtra("parentId", parentId);
                    // onActivityResult does not check request code 1; any RESULT_OK return reloads
                    // the list.
                    startActivityForResult(intent, 1);
                }
                break;
            }
            default: {
                ret = super.onOptionsItemSelected(item);
                break;
            }
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode== Activity.RESULT_OK){
            loadData();
        }
    }

    /**
     * Posts projectId and reads canDo from the JSON object; the value is turned into text and
     * parsed, so only a case-insensitive "true" grants access, while a missing key or any other
     * value leaves cando false and shows a toast.
     */
    void loadPermission() {
        alert.show();
        BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm2X.do?method=checkPMProjectCheckListX", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                alert.dismiss();
                Map map = Util.getMapForJson(response);
                cando = Boolean.parseBoolean(map.get("canDo")+"");
                if(cando) {
                    Intent intent = new Intent(ProblemListActivity.this, AddProblemActivity.class);
                    intent.putExtra("parentId", parentId);
                    startActivityForResult(intent, 1);
                }else{
                    Toast.makeText(ProblemListActivity.this, "您没有权限", Toast.LENGTH_SHORT).show();
                }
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
                params.put("projectId", projectId);
                return params;
            }
        };

        VolleySingleton.getInstance(ProblemListActivity.this).addToRequestQueue(stringRequest);
    }

    private class MyAdapter extends BaseAdapter {
        private Context mContext;
        private List mList;

        public MyAdapter(Context context, List list){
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map obj = (Map) getItem(position);
            // Inflates a new row on each call and labels it with its 1-based index, e.g. position
            // 0 with problemDescribe X shows "1、X".
            convertView = View.inflate(mContext, R.layout.z_base_item3, null);

            TextView fieldLabel = (TextView) convertView.findViewById(R.id.fieldLabel);
            fieldLabel.setText((position+1)+"、"+obj.get("problemDescribe"));

            return convertView;
        }
    }
}
