/*
 * Shows the rewards recorded against one check entry and lets permitted users add more. onCreate
 * takes the entry id and project id from the Intent, attaches the adapter and loads the list.
 * loadData refills the one shared listData instance in place, and the adapter reads that same
 * instance. The refresh menu item reloads the list. The new menu item first asks the server for
 * permission, then opens AddRewardActivity for a result, and any RESULT_OK reloads the list. Each
 * row shows the reward text and a network image, and tapping the image opens it in
 * PhotoCheckActivity.
 */
package com.zt.pm2x.projectcheck;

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
 * 即时检查、专项检查明细 -奖励
 */
public class RewardListActivity extends BaseListActivity {

    /**
     * parentId comes from the Intent's "id" extra and is both the reward query key and the value
     * passed to AddRewardActivity. projectId is used only by the permission check.
     */
    private String parentId;
    private String projectId;
    private HkDialogLoading alert;
    private MyAdapter myAdapter;
    /**
     * The adapter keeps this same List object, so it must be changed in place with clear and
     * addAll and never reassigned. Otherwise the adapter would keep showing the old contents.
     */
    private List listData = new ArrayList();
    //是否有新增修改权限
    private boolean cando;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置List控件样式
        int dp = (int) Util.convertDpToPixel(10, this);
        // Adds 10dp of padding on the left, right and bottom but none on top. Turning off clipping
        // lets rows scroll through the padded area instead of being cut at it.
        this.getListView().setPadding(dp, 0, dp, dp);
        this.getListView().setClipToPadding(false);

        parentId = getIntent().getStringExtra("id");
        projectId = getIntent().getStringExtra("projectId");
        alert = new HkDialogLoading(this);
        myAdapter = new MyAdapter(this, listData);
        setListAdapter(myAdapter);
        loadData();
    }

    class ViewHolder {
        NetworkImageView practiceImgName;
        TextView evalContent;
    }

    void loadData() {
        // 获取奖励信息
        alert.show();
        BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm2X.do?method=getAwardInfoX",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Clearing first makes every load replace the rows instead of appending to
                        // them. This matters because refresh and the return from AddRewardActivity
                        // both call loadData again.
                        listData.clear();
                        listData.addAll(Util.jsonToList(s));
                        myAdapter.notifyDataSetChanged();
                        alert.dismiss();

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                alert.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("parentId", parentId);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refrsh_new_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_new: {
                // cando starts false, so the first tap asks the server. Once loadPermission sets
                // it true, later taps open the add screen directly. While it stays false, every
                // tap asks again.
                if (!cando) loadPermission();
                else {
                    Intent intent = new Intent(this, AddRewardActivity.class);
                    intent.putExtra("parentId", parentId);
                    // Request code 1 is not checked in onActivityResult; any RESULT_OK reloads the
                    // list.
                    startActivityForResult(intent, 1);
                }
                result = true;
                break;
            }
            case R.id.menu_refresh:
                loadData();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed add leaves the current rows as they are.
        if (resultCode == RESULT_OK) {
            loadData();
        }
    }

    private class MyAdapter extends BaseAdapter {
        private Context mContext;
        private List mList;

        public MyAdapter(Context ctx, List list) {
            mContext = ctx;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each list element is cast to Map, so loadData must supply maps keyed by the field
            // names used below.
            Map obj = (Map) getItem(position);
            ViewHolder ho;
            // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_pm2_reward, null);
                ho = new ViewHolder();
                ho.evalContent = (TextView) convertView.findViewById(R.id.evalContent);
                ho.practiceImgName = (NetworkImageView) convertView.findViewById(R.id.practiceImgName);
                convertView.setTag(ho);
            } else {
                ho = (ViewHolder) convertView.getTag();
            }
            // Rows are numbered from 1. The first item reads "1.奖励事项:..." and its amount is
            // suffixed with 元.
            ho.evalContent.setText(((position + 1)) + ".奖励事项:" + obj.get("evalContent") + "\n检查类别:" + obj.get("checkType")
                    + "   检查内容:" + obj.get("checkContent") + "   奖励金额:" + obj.get("awardAmount") + "元");
            // The full image URL is the server name followed by /attachment/ProjectCheck/ and the
            // row's awardImgName. The shared Volley ImageLoader fetches it.
            ho.practiceImgName.setImageUrl(LoginData.getServerName() + "/attachment/ProjectCheck/" + obj.get("awardImgName"),
                    VolleySingleton.getInstance(mContext).getImageLoader());
            // ic_empty is shown while no network image is displayed.
            ho.practiceImgName.setDefaultImageResId(R.drawable.ic_empty);
            // The viewer gets only the relative path, without the server name, together with
            // isNetworkImage=true. It is final so the click listener can capture it.
            final String photoPath = "/attachment/ProjectCheck/" + obj.get("awardImgName");
            ho.practiceImgName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RewardListActivity.this, PhotoCheckActivity.class);
                    intent.putExtra("photoPath", photoPath);
                    //网络图片
                    intent.putExtra("isNetworkImage", true);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    void loadPermission() {
        // 获取新增权限
        alert.show();
        BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm2X.do?method=checkPMProjectCheckListX",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        alert.dismiss();
                        // "canDo" is turned into a string before parsing. Only "true", in any
                        // letter case, gives true. A missing key becomes "null", and that and any
                        // other value give false, so the user sees the no-permission toast.
                        Map result = Util.getMapForJson(s);
                        cando = Boolean.parseBoolean(result.get("canDo")+"");
                        if (cando) {
                                Intent intent = new Intent(RewardListActivity.this, AddRewardActivity.class);
                                intent.putExtra("parentId", parentId);
                                // This uses the same request code and extra as the direct path in
                                // onOptionsItemSelected, so onActivityResult treats both the same
                                // way.
                                startActivityForResult(intent, 1);
                        } else {
                            Toast.makeText(RewardListActivity.this, "您没有权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                alert.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Permission is asked per project, not per check entry.
                params.put("projectId", projectId);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

}
