/*
 * Shows a paged list of projects with per-post scores, filtered by a check name the user picks
 * from a popup. onCreate calls loadStage, which fetches the check names, selects the first one and
 * triggers the first loadData. loadData posts the paging values, checkNameId, orgId and orgName,
 * and appends the returned rows to listData, which MyListAdapter renders. Picking another name in
 * the popup calls refresh, which empties the list, resets start to 0 and reloads. A pull to
 * refresh calls loadData directly without clearing.
 */
package com.zt.pm2x.projectcheck;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.OnPullToRefreshListener;
import com.zt.base.PullToRefreshListFragment;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//岗位人员得分情况
public class PostScoreFragment extends PullToRefreshListFragment{
    /**
     * Rows from getPostRankX, each a Map; loadData only appends, so refresh must clear this before
     * asking for page zero again.
     */
    private List listData = new ArrayList();
    private MyListAdapter adapter;
    private HkDialogLoading alert;
    private PopupWindow popCheckName;

    /**
     * Maps with "id" and "checkName" keys, set by loadStage; it stays null until that reply
     * arrives, and until then showPopCheckName does nothing.
     */
    private List checkNameList;
    private TextView checkNameView;
    /**
     * Per instance, read from this fragment's arguments in onCreate.
     */
    private String mOrgName;
    private String mOrgId;
    /**
     * Sent as the checkNameId parameter; it stays empty until loadStage or a popup pick copies a
     * Map's "id" into it.
     */
    private String checkNameId = "";

    /**
     * Stores param1 under "orgName" and param2 under "orgId", the keys onCreate reads back.
     */
    public static PostScoreFragment newInstance(String param1, String param2) {
        Bundle args = new Bundle();
        args.putString("orgName", param1);
        args.putString("orgId", param2);

        PostScoreFragment fragment = new PostScoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOrgName = getArguments().getString("orgName");
        mOrgId = getArguments().getString("orgId");
        alert = new HkDialogLoading(getActivity());
        adapter = new MyListAdapter();
        setListAdapter(adapter);

        // Only the check-name reply starts the first data load, so an empty check-name list leaves
        // the score list empty.
        loadStage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pm2x_postscore,container,false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        checkNameView = (TextView) view.findViewById(R.id.checkName);
        checkNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopCheckName(v);
            }
        });
        // Registers this fragment, through its base class, as the list's scroll listener.
        getListView().setOnScrollListener(this);
        setOnPullToRefreshListener(new OnPullToRefreshListener() {

            @Override
            public void onRefresh(int start, int limit) {
                // The start and limit given here are not passed on; loadData reads getStart() and
                // getLimit() when its request is sent.
                loadData();
            }
        });
    }

    /**
     * Builds the popup on the first call only and reuses it afterwards, so later changes to
     * checkNameList are not picked up by its adapter.
     */
    void showPopCheckName(View btn){
        if (checkNameList != null){
            if (popCheckName == null){
                SimpleAdapter adapter = new SimpleAdapter(getActivity(), checkNameList,
                        R.layout.z_base_item3, new String[]{"checkName"},
                        new int[]{R.id.fieldLabel});
                View view = View.inflate(getActivity(), R.layout.listview_pop, null);
                ListView listView = (ListView) view.findViewById(R.id.lv_pop);
                listView.setAdapter(adapter);
                listView.setFocusable(true);
                // A tap on the popup's root view outside the list rows closes it.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        popCheckName.dismiss();
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        Map m = (Map) checkNameList.get(arg2);
                        popCheckName.dismiss();
                        // Prefixing with "" turns a missing id into the text "null", which is then
                        // sent as checkNameId.
                        checkNameId = "" + m.get("id");
                        checkNameView.setText("" + m.get("checkName"));
                        // The list is reloaded from the first page under the new check name.
                        refresh();
                    }
                });

                popCheckName = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                        true);
                popCheckName.setAnimationStyle(R.style.popupAnimal);
                popCheckName.setFocusable(true);
                popCheckName.setBackgroundDrawable(new ColorDrawable(0x50000000));
            }
            popCheckName.showAsDropDown(btn);
        }
    }

    /**
     * Clearing and notifying first removes the previous filter's rows at once, and setStart(0)
     * makes the next request ask for the first page.
     */
    void refresh(){
        listData.clear();
        adapter.notifyDataSetChanged();
        setStart(0);
        loadData();
    }

    /**
     * No error listener is given, so a failed check-name request leaves the selector and the list
     * empty.
     */
    void loadStage(){
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
                LoginData.getServerName() + "/padPm2X.do?method=getCheckNameListX",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        checkNameList = Util.jsonToList(response);
                        // Defaults the selection to the first entry, e.g. a list of three names
                        // selects index 0 and loads its scores.
                        if (checkNameList.size() > 0){
                            Map m = (Map) checkNameList.get(0);
                            checkNameId = "" + m.get("id");
                            checkNameView.setText("" + m.get("checkName"));
                            loadData();
                        }
                    }
                },
                null
                );
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    void loadData(){
        // Both the success and the error listener dismiss this dialog, so it never stays open
        // after a reply.
        alert.show();
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
                LoginData.getServerName() + "/padPm2X.do?method=getPostRankX",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Appending lets successive pages add up in listData.
                        listData.addAll(Util.jsonToList(response));
                        adapter.notifyDataSetChanged();
                        alert.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        alert.dismiss();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("limit", getLimit() + "");
                params.put("start", getStart() + "");

                params.put("checkNameId", checkNameId);
                params.put("orgId", mOrgId);
                params.put("orgName", mOrgName);
                return params;
            }
        };
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * Adapter over listData; count, item and id all index straight into that list.
     */
    class MyListAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position)
        {
            Map m = (Map)listData.get(position);
            return m;
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position itself, not a server id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Map data = (Map) getItem(position);
            ViewHolder viewHolder = null;
            // Recycled rows reuse their ViewHolder from the tag, which avoids repeated
            // findViewById calls.
            if(convertView == null)
            {
                convertView = View.inflate(getContext(), R.layout.z_base_item, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView)convertView.findViewById(R.id.title);
                viewHolder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // Rows are numbered from 1: position 0 shows "1、" followed by the project name.
            viewHolder.title.setText((position + 1) + "、" + data.get("projectName"));

            // Builds six text lines: organisation and branch, then stage and managers, then four
            // lines of post scores, three per line, each formatted by Util.formatNum.
            String desc = "区域公司:" + data.get("orgName") + "    分公司:" + data.get("areaUnit")
                    + "\n施工阶段:" + data.get("constructionStage") + "   项目经理:" + data.get("projectManager") + "   项目副经理:" + data.get("projectDeputyManager")
                    + "\n项目副经理:" + Util.formatNum(data.get("projectDeputyManagerScore")) + "    技术负责人:" + Util.formatNum(data.get("technicalManagerScore")) + "    施工负责人:" + Util.formatNum(data.get("constructionManagerScore"))
                    + "\n安装管理员:" + Util.formatNum(data.get("installScore")) +"    质量员(主体):" + Util.formatNum(data.get("qualityBodyScore")) + "   质量员(装饰):" + Util.formatNum(data.get("qualityDecorationScore"))
                    + "\n实测负责人:" + Util.formatNum(data.get("measureManagerScore")) + "    安全负责人:" + Util.formatNum(data.get("safeManagerScore")) + "    机械员:" + Util.formatNum(data.get("mechanicScore"))
                    + "\n资料员:" + Util.formatNum(data.get("dataScore")) + "    劳务专管:" + Util.formatNum(data.get("laborScore")) + "    人事专员:" + Util.formatNum(data.get("hrScore"));

            viewHolder.subTitle.setText(desc);

            return convertView;
        }
    }

    /**
     * Holds one row's two TextViews and is stored as the row view's tag.
     */
    class ViewHolder
    {
        TextView title;
        TextView subTitle;
    }
}
