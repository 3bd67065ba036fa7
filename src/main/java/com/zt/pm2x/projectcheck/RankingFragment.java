/*
 * Lists the projects of one organisation, each with data for a chosen check name and construction
 * stage, as loaded from the server. onCreate stores the org name and id from the arguments and
 * requests the stage and check-name lists together. When the check-name list arrives non-empty,
 * its first entry is selected and the first loadData runs. Tapping either header label opens a
 * full-screen popup list built from the fetched data. Choosing an entry updates checkNameId or
 * constructionStage and calls refresh, which empties the shared listData before loadData appends
 * the new rows with all four filter values.
 */
package com.zt.pm2x.projectcheck;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingFragment extends ListFragment {
    /**
     * Each instance holds its own values, set in onCreate from the arguments and read by loadData.
     */
    private String mOrgName;
    private String mOrgId;
    private HkDialogLoading alert;
    private List listData = new ArrayList<>();

    /**
     * Each popup is built once, on the first tap after its list has loaded, and is reused on later
     * taps.
     */
    private PopupWindow popCheckName;
    private PopupWindow popStage;
    private TextView checkNameView;
    private TextView stage;
    private List stageList;
    private List checkNameList;
    private MyListAdapter adapter;

    /**
     * Stays empty until the user picks a stage, so the first requests send an empty
     * constructionStage; checkNameId is filled from the first fetched check name before the first
     * loadData.
     */
    private String constructionStage = "";
    private String checkNameId = "";

    /**
     * Stores orgName and orgId in the arguments bundle, where onCreate reads them back, so the
     * values are still there when the system recreates the fragment.
     */
    public static RankingFragment newInstance(String orgName, String orgId) {
        Bundle bundle = new Bundle();
        bundle.putString("orgName", orgName);
        bundle.putString("orgId", orgId);
        RankingFragment myMessageFragment = new RankingFragment();
        myMessageFragment.setArguments(bundle);
        return myMessageFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrgName = getArguments().getString("orgName");
        mOrgId = getArguments().getString("orgId");

        alert = new HkDialogLoading(getActivity());

        adapter = new MyListAdapter();
        setListAdapter(adapter);

        // Both requests run at once and may finish in either order; only the check-name response
        // starts loading the data, so the stage list may still be null when the first rows appear.
        loadStage();
        loadCheckName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_pm2x_post, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkNameView = (TextView) view.findViewById(R.id.checkName);
        stage = (TextView) view.findViewById(R.id.stage);
        checkNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopCheckName(v);
            }
        });
        stage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopStage(v);
            }
        });
    }

    /**
     * Does nothing while checkNameList is null, that is before its request has succeeded, so
     * earlier taps are ignored.
     */
    void showPopCheckName(View btn) {
        if (checkNameList != null) {
            if (popCheckName == null) {
                SimpleAdapter adapter = new SimpleAdapter(getActivity(),
                        checkNameList, R.layout.z_base_item3, new String[]{"checkName"},
                        new int[]{R.id.fieldLabel});

                // The content view fills the screen around the list; a tap on it outside the list
                // dismisses the popup.
                View contentView = View.inflate(getActivity(), R.layout.listview_pop, null);
                ListView lv = (ListView) contentView.findViewById(R.id.lv_pop);
                lv.setAdapter(adapter);

                lv.setFocusable(true);
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        popCheckName.dismiss();
                    }
                });

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // arg2 is the tapped position, which indexes checkNameList directly
                        // because the popup's adapter was built from that same list.
                        Map aBean = (Map) checkNameList.get(arg2);

                        popCheckName.dismiss();
                        checkNameId = aBean.get("id") + "";
                        checkNameView.setText(aBean.get("checkName") + "");
                        refresh();
                    }
                });

                int w = WindowManager.LayoutParams.MATCH_PARENT;
                int h = WindowManager.LayoutParams.MATCH_PARENT;
                popCheckName = new PopupWindow(contentView, w, h, true);
                popCheckName.setAnimationStyle(R.style.popupAnimal);
                popCheckName.setFocusable(true);
                // A translucent dark backdrop covers the rest of the screen while the popup is
                // open.
                popCheckName.setBackgroundDrawable(new ColorDrawable(0x50000000));
            }

            // showAsDropDown anchors the popup below the tapped label.
            popCheckName.showAsDropDown(btn);
        }
    }

    /**
     * Follows the same lazy popup steps as showPopCheckName, but rows show the name field, and the
     * chosen name itself, not an id, becomes the stage filter.
     */
    void showPopStage(View btn) {
        if (stageList != null) {
            if (popStage == null) {
                SimpleAdapter adapter = new SimpleAdapter(getActivity(),
                        stageList, R.layout.z_base_item3, new String[]{"name"},
                        new int[]{R.id.fieldLabel});

                View contentView = View.inflate(getActivity(), R.layout.listview_pop, null);
                ListView lv = (ListView) contentView.findViewById(R.id.lv_pop);
                lv.setAdapter(adapter);

                lv.setFocusable(true);
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        popStage.dismiss();
                    }
                });

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        Map aBean = (Map) stageList.get(arg2);

                        popStage.dismiss();
                        constructionStage = aBean.get("name") + "";
                        stage.setText(constructionStage);
                        refresh();
                    }
                });

                int w = WindowManager.LayoutParams.MATCH_PARENT;
                int h = WindowManager.LayoutParams.MATCH_PARENT;
                popStage = new PopupWindow(contentView, w, h, true);
                popStage.setAnimationStyle(R.style.popupAnimal);
                popStage.setFocusable(true);
                popStage.setBackgroundDrawable(new ColorDrawable(0x50000000));
            }

            popStage.showAsDropDown(btn);
        }
    }

    /**
     * Clearing and notifying before the request keeps old rows from showing under the new filter
     * while it loads; loadData only appends, so without this clear results from each filter would
     * pile up.
     */
    void refresh() {
        listData.clear();
        adapter.notifyDataSetChanged();
        loadData();
    }

    /**
     * No error listener is given; if this request fails, checkNameList stays null, the check-name
     * popup stays unavailable and no data is loaded.
     */
    void loadCheckName() {
        BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm2X.do?method=getCheckNameListX",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        checkNameList = Util.jsonToList(response);
                        // An empty list leaves checkNameId empty and loads nothing.
                        if (checkNameList.size() > 0) {
                            Map map = (Map) checkNameList.get(0);
                            checkNameId = map.get("id") + "";
                            checkNameView.setText(map.get("checkName") + "");
                            loadData();
                        }
                    }
                }, null);

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Fills stageList for the stage popup only; nothing is selected or loaded here.
     */
    void loadStage() {
        BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm2X.do?method=getConstructionStageListX",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        stageList = Util.jsonToList(response);
                    }
                }, null);

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Shows the loading dialog and posts the four filters; the response rows are appended to
     * listData, so callers that need a fresh list go through refresh.
     */
    void loadData() {
        alert.show();
        BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm2X.do?method=getDynamicColumn", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listData.addAll(Util.jsonToList(response));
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("checkNameId", checkNameId);
                params.put("constructionStage", constructionStage);
                params.put("orgId", mOrgId);
                params.put("orgName", mOrgName);
                return params;
            }
        };

        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Reads the fragment's listData directly, so the rows update only when notifyDataSetChanged
     * follows each change to that list.
     */
    class MyListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            Map s = (Map) listData.get(position);
            return s;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map obj = (Map) getItem(position);
            ViewHolder viewHolder;

            // Rows are recycled: the holder made with a new view is stored in its tag and reused
            // when the list passes that view back.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.z_base_item, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.title.setText((position + 1) + "、" + obj.get("projectName"));
            // data is a '!'-separated string; each piece gets three trailing spaces, and a line
            // break follows indices 0, 3, 6 and so on, e.g. "a!b!c!d!e" shows "a" on the first
            // line, "b c d" on the second and "e" on the third.
            String[] arr=obj.get("data").toString().split("!");
            StringBuilder sb=new StringBuilder();
            for(int i=0;i<arr.length;i++){
                sb.append(arr[i]).append("   ");
                if(i%3==0){
                    sb.append("\n");
                }
            }

            viewHolder.subTitle.setText(sb.toString());

            return convertView;
        }
    }

    /**
     * Holds a row's two text views so getView can skip findViewById on recycled rows.
     */
    class ViewHolder {
        TextView title;
        TextView subTitle;
    }
}
