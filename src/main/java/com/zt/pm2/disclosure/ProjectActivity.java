/*
 * Paged, filterable list of project disclosure records. init binds an adapter to mList and hooks
 * pull-to-refresh to loadData. It loads the first page and prepares an organisation popup.
 * loadData posts the paging values from the base class, the name and manager filters and an
 * optional orgId, then appends the reply to mList. Changing a filter, by query button or
 * organisation choice, resets start to 0 and clears mList before reloading. Tapping a row opens
 * DetailActivity with that row.
 */
package com.zt.pm2.disclosure;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import com.zt.base.OrgPopView;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;
import com.zt.pm2.NormalProjectAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectActivity extends PullToRefreshListActivity {

    private HkDialogLoading alert;
    private NormalProjectAdapter mAdapter;
    private List mList = new ArrayList();
    private OrgPopView bottomPopView;
    /**
     * Null means no organisation filter, and getParams then leaves orgId out of the request.
     */
    private String orgId = null;
    private String projectName = "";
    private String projectManager = "";
    private EditText et_projectName;
    private EditText et_projectManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2_project_disclosure);
        init();

    }

    private void init() {
        setTitle("工程交底");
        getListView().setOnScrollListener(this);
        alert = new HkDialogLoading(this);
        et_projectName = (EditText) findViewById(R.id.et_projectName);
        et_projectManager = (EditText) findViewById(R.id.et_projectManager);
        mAdapter = new NormalProjectAdapter(this, mList);
        setListAdapter(mAdapter);
        // The start and limit passed to onRefresh are ignored. loadData reads getStart and
        // getLimit itself when the request is sent.
        setOnPullToRefreshListener(new OnPullToRefreshListener() {
            @Override
            public void onRefresh(int start, int limit) {
                loadData();
            }
        });
        // The first load runs with empty name and manager filters and no orgId.
        loadData();

        bottomPopView = new OrgPopView(this);
        bottomPopView.setItemsOnClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map map = (Map) parent.getAdapter().getItem(position);
                // "" + turns a missing orgId into the text "null" rather than null.
                orgId = "" + map.get("orgId");
                // Setting start to 0 and clearing the rows before loading makes the new filter
                // begin at its first page, without old rows mixed in.
                setStart(0);
                mList.clear();
                mAdapter.notifyDataSetChanged();
                loadData();
                bottomPopView.dismiss();
            }
        });
    }

    void loadData() {
        alert.show();
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()
                + "/padPm.do?method=getPMDisclosure",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Rows are appended, so successive pages pile up. Callers that want fresh
                        // results must clear mList first, as both filter paths do.
                        mList.addAll(Util.jsonToList(response));
                        mAdapter.notifyDataSetChanged();
                        alert.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                alert.dismiss();
                // On failure mList is unchanged and only a short failure toast is shown.
                Toast.makeText(ProjectActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // getParams runs when Volley builds the body, so it sends the paging and filter
                // values current at that moment.
                map.put("limit", "" + getLimit());
                map.put("start", "" + getStart());
                map.put("projectName", projectName);
                map.put("projectManager", projectManager);
                // TextUtils.isEmpty is true for both null and "", so either value omits the orgId
                // parameter.
                if (!TextUtils.isEmpty(orgId)) {
                    map.put("orgId", orgId);
                }
                return map;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The row map is wrapped in a SerializableMap because a Bundle only carries Serializable
        // or Parcelable values. DetailActivity reads it back under the same "map" key.
        Map tmpMap = (Map) mList.get(position);

        Intent i = new Intent(this, DetailActivity.class);
        SerializableMap myMap=new SerializableMap();
        myMap.setMap(tmpMap);
        Bundle bundle=new Bundle();
        bundle.putSerializable("map", myMap);
        i.putExtras(bundle);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.org_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_org:
                // The organisation popup is shown centred over the list. Its item handler in init
                // applies the choice.
                bottomPopView.showAtLocation(getListView(), Gravity.CENTER, 0, 0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Has the public (View) signature used by click handlers. getText returns an Editable, and ""
     * + turns it into a String. The filters are stored before loadData because getParams reads
     * them from the fields.
     */
    public void onClickQuery(View v) {
        projectName = "" + et_projectName.getText();
        projectManager = "" + et_projectManager.getText();
        mList.clear();
        mAdapter.notifyDataSetChanged();
        setStart(0);
        loadData();
    }
}
