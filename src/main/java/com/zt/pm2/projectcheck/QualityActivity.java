/*
 * Shows check items for a parent record, grouped under header rows, each with a checkbox that
 * awards either the item's full configured score or zero. onCreate first runs loadPermission with
 * projectId, and both of its callbacks then call loadData, so cando is settled before any row is
 * drawn and decides whether the checkboxes respond. Ticking or unticking a box calls setScore,
 * which posts the new score and writes it into the row's map only after the server accepts it. The
 * adapter draws two row kinds from one list: maps with a group value become non-clickable headers,
 * and the rest become item rows.
 */
package com.zt.pm2.projectcheck;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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

public class QualityActivity extends BaseListActivity {
    /**
     * Header maps and item maps in display order, shared with the adapter; header maps carry a
     * group value and item maps do not.
     */
    private List listData = new ArrayList();
    private MyAdapter myAdapter;
    private HkDialogLoading alert;
    private String parentId;
    private String projectId;
    /**
     * Decides whether item checkboxes accept clicks; it stays false if the permission request
     * fails or canDo is not "true".
     */
    private boolean cando;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getListView().setClipToPadding(false);
        parentId = getIntent().getStringExtra("id");
        projectId = getIntent().getStringExtra("projectId");
        alert = new HkDialogLoading(this);
        myAdapter = new MyAdapter(this, listData);
        setListAdapter(myAdapter);

        // Permission is fetched before the data so that the first render already knows cando.
        loadPermission();
    }

    /**
     * Appends the grouped rows to listData and dismisses the dialog; it runs once per activity,
     * from loadPermission's callbacks, so the list starts empty.
     */
    void loadData() {
        alert.show();
        BaseStringRequest req = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()
                + "/padPm.do?method=getInternalCheck", new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                listData.addAll(Util.createGroupList(arg0, "checkItem"));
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

    /**
     * Posts id, value and isChecked with field fixed to actualScore. For example, ticking an item
     * with configScore 5 sends value "5" and isChecked "true", and unticking sends "0" and
     * "false". The checkbox shows its new state at once, but the map changes only on success. On
     * error the redraw reads the unchanged map, which puts the checkbox back to its stored
     * isChecked, and a save-failed toast appears.
     */
    void setScore(final String id, final String value, final String isChecked, final Map item) {
        BaseStringRequest req = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()
                + "/padPm.do?method=updateInternalCheckNormal", new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                // item is the same map object held in listData, so these writes change what
                // getView reads on the redraw.
                item.put("actualScore", value);
                item.put("isChecked", isChecked);
                myAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                myAdapter.notifyDataSetChanged();
                Toast.makeText(QualityActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("parentId", parentId);
                map.put("id", id);
                map.put("field", "actualScore");
                map.put("value", value);
                map.put("isChecked", isChecked);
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

        @Override
        public int getViewTypeCount() {
            // Header rows are type 0 and item rows type 1; ListView hands back a convertView only
            // of the same type, so getView can cast its tag to the matching holder.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Map item = (Map) getItem(position);
            // A group value marks a header row; its absence marks an item row.
            if (item.get("group") == null) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public boolean isEnabled(int position) {
            Map item = (Map) getItem(position);
            if (item.get("group") == null) {
                return true;
            } else {
                // Headers report disabled, so ListView doesn't treat taps on them as item clicks.
                return false;
            }
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final Map item = (Map) getItem(position);
            int type = getItemViewType(position);
            // Concatenation turns a missing isChecked into "null", which parses as unchecked.
            final boolean isChecked = Boolean.parseBoolean(""+item.get("isChecked"));

            switch (type) {
                case 0:
                    HeaderHolder headerHolder = null;
                    if (convertView == null) {
                        convertView = View.inflate(mContext, R.layout.z_base_header1, null);
                        headerHolder = new HeaderHolder();
                        headerHolder.title = (TextView) convertView.findViewById(R.id.title);
                        convertView.setTag(headerHolder);
                    } else {
                        headerHolder = (HeaderHolder) convertView.getTag();
                    }

                    headerHolder.title.setText(item.get("group") + "");
                    break;
                case 1:
                    ViewHolder viewHolder = null;
                    if (convertView == null) {
                        convertView = View.inflate(mContext, R.layout.item_pm2_check_quality, null);
                        viewHolder = new ViewHolder();
                        viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                        viewHolder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
                        viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }

                    viewHolder.title.setText(item.get("checkContent") + "");
                    // Shows the configured score next to the earned score, both formatted by
                    // Util.formatNum.
                    viewHolder.subTitle.setText("分值:"+Util.formatNum(item.get("configScore"))+"   得分:"+Util.formatNum(item.get("actualScore")));

                    // The whole configScore is what a tick sends; an untick sends "0", so an item
                    // earns either its full score or none.
                    final String value = item.get("configScore")+"";
                    final String id = item.get("id")+"";
                    // setChecked doesn't fire an OnClickListener, so restoring the state while
                    // binding sends no request; only a user click does.
                    viewHolder.checkBox.setChecked(isChecked);
                    if (cando == false) {
                        // With no permission the box still shows its stored state but ignores
                        // taps.
                        viewHolder.checkBox.setClickable(false);
                    } else {
                        viewHolder.checkBox.setClickable(true);
                        // A fresh listener is attached on every bind, so a recycled row captures
                        // the id, value and map of its current position.
                        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View arg0) {
                                CheckBox checkBox = (CheckBox) arg0;
                                // By the time onClick runs, the box has already toggled, so
                                // isChecked reports the state the user just chose.
                                if(checkBox.isChecked())
                                    setScore(id, value, "true", item);
                                else
                                    setScore(id, "0", "false", item);
                            }
                        });
                    }
                    break;
            }

            return convertView;
        }
    }

    /**
     * Stored as the header view's tag, so findViewById runs only when the header is first
     * inflated.
     */
    class HeaderHolder {
        TextView title;
    }

    /**
     * Stored as the item view's tag to cache its three child views across recycling.
     */
    class ViewHolder {
        TextView title;
        TextView subTitle;
        CheckBox checkBox;
    }

    void loadPermission() {
        alert.show();
        BaseStringRequest req = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()
                + "/padPm.do?method=checkPMProjectCheckList", new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                alert.dismiss();
                Map map = Util.getMapForJson(arg0);
                // A missing canDo becomes "null" and leaves the boxes read-only; only a
                // case-insensitive "true" enables them.
                cando = Boolean.parseBoolean(map.get("canDo")+"");
                loadData();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                alert.dismiss();
                // The items still load when the permission request fails, with cando left false.
                loadData();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("projectId", projectId);
                return map;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(req);
    }
}
