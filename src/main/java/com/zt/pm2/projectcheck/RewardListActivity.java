/*
 * Lists the reward items of one inspection record, where the intent's "id" is used as parentId,
 * and lets permitted users add new ones. loadData posts to getAwardInfo and refills the single
 * list that the adapter holds by reference. The "new" action is gated by a permission check: while
 * cando is false, loadPermission asks checkPMProjectCheckList with the projectId and opens
 * AddRewardActivity itself when the answer allows it. The flag is cached, so later taps open the
 * screen at once. Any RESULT_OK coming back from that screen triggers a reload. Each row shows the
 * item's text fields and a server image, and tapping the image opens a photo viewer.
 */
package com.zt.pm2.projectcheck;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.android.volley.VolleyError;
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

/**
 * 日常检查问题查看 奖惩事项
 */
public class RewardListActivity extends BaseListActivity {
    private MyAdapter myAdapter;
    /**
     * This same List instance is given to MyAdapter. loadData therefore clears and refills it in
     * place, and must not assign a new list, or the adapter would keep showing the old one.
     */
    private List listData = new ArrayList();
    private HkDialogLoading alert;
    private String parentId;
    private String projectId;

    /**
     * Starts false and is set only from the permission response; once true it stays true for the
     * life of this activity.
     */
    private boolean cando;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 10dp is converted to pixels for the current screen density. Turning off clipToPadding
        // lets rows scroll through the bottom padding instead of being cut off at its edge.
        int padding = (int) Util.convertDpToPixel(10, this);
        getListView().setPadding(padding, 0, padding, padding);
        getListView().setClipToPadding(false);
        parentId = getIntent().getStringExtra("id");
        projectId = getIntent().getStringExtra("projectId");

        alert = new HkDialogLoading(this);
        myAdapter = new MyAdapter(this, listData);
        setListAdapter(myAdapter);
        loadData();
    }

    /**
     * Each call replaces the list contents instead of appending, so pressing refresh repeatedly
     * never duplicates rows.
     */
    void loadData() {
        alert.show();
        BaseStringRequest bssr = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=getAwardInfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listData.clear();
                // Each element of the parsed list is later cast to Map in getView, so the response
                // is expected to be an array of objects.
                listData.addAll(Util.jsonToList(response));
                myAdapter.notifyDataSetChanged();
                alert.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                alert.dismiss();
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String,String>();
                params.put("parentId", parentId);
                return params;
            };
        };
        VolleySingleton.getInstance(this).addToRequestQueue(bssr);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refrsh_new_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                loadData();
                break;
            case R.id.menu_new:
                // Without cached permission, the tap only starts the check, and the check's
                // response opens the add screen. The break stops execution from reaching the
                // direct launch below.
                if(!cando){
                    loadPermission();
                    break;
                }
                Intent intent = new Intent(this, AddRewardActivity.class);
                intent.putExtra("parentId", parentId);
                // Request code 1 is not examined in onActivityResult; any RESULT_OK reloads the
                // list.
                startActivityForResult(intent, 1);
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            loadData();
        }
    }

    void loadPermission() {
        alert.show();
        BaseStringRequest bssr = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=checkPMProjectCheckList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                alert.dismiss();
                Map map = Util.getMapForJson(response);
                // Concatenating with "" means a missing key yields "null", which parseBoolean
                // reads as false. For example, "true" in any letter case grants permission and
                // "false" or "null" refuses it.
                cando = Boolean.parseBoolean(map.get("canDo")+"");
                if(cando){
                    Intent intent = new Intent(RewardListActivity.this, AddRewardActivity.class);
                    intent.putExtra("parentId", parentId);
                    startActivityForResult(intent, 1);
                }else{
                    Toast.makeText(RewardListActivity.this, "您没有权限", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                alert.dismiss();
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String,String>();
                params.put("projectId", projectId);
                return params;
            };
        };
        VolleySingleton.getInstance(this).addToRequestQueue(bssr);
    }

    /**
     * Reads the activity's list directly, so notifyDataSetChanged is enough to show new data.
     */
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
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id, so ids are not stable across reloads.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Map map = (Map)getItem(i);
            ViewHolder residencyVectorViewHolder;
            // A view is inflated only when the ListView has none to recycle. Recycled views keep
            // their ViewHolder in the tag, which avoids repeated findViewById calls.
            if (view == null) {
                view = View.inflate(mContext, R.layout.item_pm2_reward, null);
                residencyVectorViewHolder = new ViewHolder();
                residencyVectorViewHolder.evalContent = (TextView)view.findViewById(R.id.evalContent);
                residencyVectorViewHolder.practiceImgName = (NetworkImageView) view.findViewById(R.id.practiceImgName);
                view.setTag(residencyVectorViewHolder);
            } else {
                residencyVectorViewHolder = (ViewHolder)view.getTag();
            }
            // i+1 gives 1-based numbering, so the first row (i=0) starts with "1.". A missing map
            // key prints as "null" through string concatenation.
            residencyVectorViewHolder.evalContent.setText(i+1+".奖励事项:"+map.get("evalContent")+"\n检查类别:"+map.get("checkType")+"   检查内容:"+map.get("checkContent")+"   奖励金额:"+map.get("awardAmount")+"元");
            residencyVectorViewHolder.practiceImgName.setImageUrl(LoginData.getServerName() + "/attachment/ProjectCheck/" + map.get("awardImgName"), VolleySingleton.getInstance(mContext).getImageLoader());
            // The placeholder drawable is shown while no image from the URL is displayed.
            residencyVectorViewHolder.practiceImgName.setDefaultImageResId(R.drawable.ic_empty);
            {
                // Recycled views get a new listener on every bind, so a tap always opens the image
                // of the row currently shown. The final local lets the anonymous listener capture
                // this row's path.
                final String photoPath = "/attachment/ProjectCheck/" + map.get("awardImgName");
                residencyVectorViewHolder.practiceImgName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(RewardListActivity.this, PhotoCheckActivity.class);
                        // The relative attachment path is passed, not the full URL used for the
                        // thumbnail, together with the isNetworkImage flag.
                        intent.putExtra("photoPath", photoPath);
                        intent.putExtra("isNetworkImage", true);
                        startActivity(intent);
                    }
                });
            }
            return view;
        }
    }

    /**
     * Holds the looked-up child views of one row so a recycled view can be refilled without
     * searching it again.
     */
    class ViewHolder {
        TextView evalContent;//标题
        NetworkImageView practiceImgName;
    }
}
