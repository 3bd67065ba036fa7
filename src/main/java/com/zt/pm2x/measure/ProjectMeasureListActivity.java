/*
 * Lists the projects of one organisation, with server-side paging, a name filter and a refresh
 * action, and a tap opens ProjectMeasureActivity for that project. Every load posts the inherited
 * start and limit paging values, together with orgId and the current projectName filter. The
 * returned rows are appended to mList, which was handed to NormalProjectAdapter. Because loads
 * append, the query and refresh actions first clear mList and reset start to 0, while
 * pull-to-refresh loads without clearing.
 */
package com.zt.pm2x.measure;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.OnPullToRefreshListener;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.pm2.NormalProjectAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 项目实测实量列表
 */
public class ProjectMeasureListActivity extends PullToRefreshListActivity {

    NormalProjectAdapter adapter;
    private HkDialogLoading alert;
    String orgId;
    /**
     * An empty string means no name filter. The query dialog sets it and the refresh menu item
     * resets it.
     */
    String projectName = "";

    List mList = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        alert = new HkDialogLoading(this);
        // Hands the list to the inherited listview field and registers this activity, via its base
        // class, to receive the list's scroll events.
        listview = getListView();
        listview.setOnScrollListener(this);

        orgId = getIntent().getStringExtra("orgId");

        adapter = new NormalProjectAdapter(this, mList);
        setListAdapter(adapter);

        setOnPullToRefreshListener(new OnPullToRefreshListener() {
            @Override
            public void onRefresh(final int start, final int limit) {
                loadData();
            }
        });

        loadData();
    }

    private void loadData() {
        alert.show();

        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm2X.do?method=getProjectNameListForProject",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        alert.dismiss();
                        List<Map<String, Object>> list = Util.jsonToList(response);
                        // Appending lets successive pages build up. Callers that want a fresh list
                        // must clear mList and reset start first.
                        mList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        alert.dismiss();
                        Toast.makeText(ProjectMeasureListActivity.this, "加载失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("limit", limit + "");
                map.put("start", start + "");
                map.put("orgId", orgId);
                map.put("projectName", projectName);
                return map;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // position is looked up in mList, the list that was passed to the adapter.
        Map map = (Map) mList.get(position);

        Intent intent = new Intent(this, ProjectMeasureActivity.class);
        intent.putExtra("projectId", map.get("projectId") + "");
        intent.putExtra("projectName", map.get("projectName") + "");
        startActivity(intent);
    }

    /**
     * 弹出查询框
     */
    private void showQueryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final EditText textView = new EditText(this);
        textView.setHint("请输入项目名称关键字");

        builder.setTitle("查询")
                .setView(textView)
                .setPositiveButton("查询", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        alert.show();
                        // Resetting start and clearing mList before the load makes the filtered
                        // results begin at the first page rather than being appended to the
                        // current rows.
                        setStart(0);
                        mList.clear();
                        // The text is read when the button is pressed. An empty field sends an
                        // empty projectName, which is the same value refresh uses.
                        projectName = textView.getText() + "";
                        loadData();
                    }
                })
                .setNegativeButton("取消", null);

        builder.create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refrsh_query_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_query) {
            showQueryDialog();
        } else if (item.getItemId() == R.id.menu_refresh) {
            // Refresh drops the name filter and starts over from the first page, clearing before
            // loading in the same order as the query.
            projectName = "";
            mList.clear();
            setStart(0);
            loadData();
        }

        return super.onOptionsItemSelected(item);
    }
}
