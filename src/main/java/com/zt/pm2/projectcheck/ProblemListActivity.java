/*
 * Shows a numbered list of problem descriptions fetched from the server for the parent record
 * whose id arrives in the launching intent, and opens a detail screen for a tapped row. onCreate
 * reads the ids, attaches the adapter to listData and starts loadData. The refresh menu item
 * reloads the list, and so does a RESULT_OK return from the add screen. Before the add screen
 * opens, cando must be true; until it is, loadPermission asks the server with projectId, stores
 * the answer in cando and opens the add screen itself when access is granted.
 */
package com.zt.pm2.projectcheck;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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
    /**
     * Rows parsed from the server JSON, one map per problem; the adapter holds this same instance,
     * so loadData refills it in place rather than assigning a new list.
     */
    private List listData = new ArrayList();
    private MyAdapter myAdapter;
    private HkDialogLoading alert;
    private String parentId;
    private String projectId;
    /**
     * Starts false and is set only from the canDo field of a permission response; once true, later
     * taps on the add item skip the server check.
     */
    private boolean cando;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Padding on every side with clipToPadding off lets rows scroll through the padded margin
        // instead of being cut at its edge.
        int padding = (int) Util.convertDpToPixel(10f, this);
        getListView().setPadding(padding, padding, padding, padding);
        getListView().setClipToPadding(false);
        // This screen's own id is sent to the server as parentId and passed on to the detail and
        // add screens.
        parentId = getIntent().getStringExtra("id");
        projectId = getIntent().getStringExtra("projectId");
        alert = new HkDialogLoading(this);
        myAdapter = new MyAdapter(this, listData);
        setListAdapter(myAdapter);

        loadData();
    }

    /**
     * Shows the loading dialog, posts parentId and, on success, swaps the parsed rows into
     * listData. Clearing first keeps a refresh from appending a second copy. On error only the
     * dialog is dismissed, so the rows already shown stay.
     */
    void loadData() {
        alert.show();
        BaseStringRequest req = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()
                + "/padPm.do?method=getProjectProblemDescList", new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                listData.clear();
                listData.addAll(Util.jsonToList(arg0));
                myAdapter.notifyDataSetChanged();
                alert.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                alert.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("parentId", parentId);
                return map;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(req);
    }

    private class MyAdapter extends BaseAdapter {
        private Context mContext;
        private List mList;

        public MyAdapter(Context context, List list) {
            this.mContext = context;
            this.mList = list;
        }

        public int getCount() {
            return mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row for each call and prefixes the description with a 1-based index:
         * position 0 with description X shows "1、X".
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            Map item = (Map) getItem(position);
            View view = View.inflate(mContext, R.layout.z_base_item3, null);
            TextView problemDescribe = (TextView) view.findViewById(R.id.fieldLabel);
            problemDescribe.setText((position + 1) + "、" + item.get("problemDescribe"));
            return view;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes listData directly because the adapter shows rows in the same order;
        // each row map must carry an id, or toString is called on null.
        String idStr =  ((Map)listData.get(position)).get("id").toString();
        Intent intent = new Intent(this, ProblemActivity.class);
        intent.putExtra("id", idStr);
        intent.putExtra("parentId", parentId);
        startActivity(intent);

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.refrsh_new_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                loadData();
                break;
            case R.id.menu_new:
                // With permission already known, the add screen opens at once; otherwise
                // loadPermission runs and opens it only if the server grants access.
                if(cando) {
                    Intent intent = new Intent(this, AddProblemActivity.class);
                    intent.putExtra("parentId", parentId);
                    startActivityForResult(intent, 1);
                } else {
                    loadPermission();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with RESULT_OK reloads the list, whatever the request code.
        if (resultCode == RESULT_OK) {
            loadData();
        }
    }

    void loadPermission() {
        alert.show();
        BaseStringRequest req = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()
                + "/padPm.do?method=checkPMProjectCheckList", new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                alert.dismiss();
                Map map = Util.getMapForJson(arg0);
                // The value is turned into a string first, so a missing canDo becomes "null" and
                // parses as false; only a case-insensitive "true" grants access.
                cando = Boolean.parseBoolean(map.get("canDo")+"");
                if(cando) {
                    Intent intent = new Intent(ProblemListActivity.this, AddProblemActivity.class);
                    intent.putExtra("parentId", parentId);
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(ProblemListActivity.this, "您没有权限", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // On a network error cando stays as it was and no screen opens.
                alert.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("projectId", projectId);
                return map;
            }
        };
        VolleySingleton.getInstance(ProblemListActivity.this).addToRequestQueue(req);
    }
}
