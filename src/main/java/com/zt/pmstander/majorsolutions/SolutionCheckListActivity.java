/*
 * Shows a server-supplied checklist for one special solution as a flat list of group header rows,
 * each followed by its check items. init reads the intent extras, labels the type buttons for the
 * two known package types, and calls loadData. loadData posts parentId and subContent, and
 * createGroupList reorders the reply into header and item maps in listData for ListAdapter. Every
 * reload path (type buttons, refresh, a child screen returning result 1) clears listData before
 * loadData appends to it. The new-item menu entry goes through checkPermission, which remembers a
 * granted permission in canDo.
 */
package com.zt.pmstander.majorsolutions;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SolutionCheckListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private ListAdapter mAdapter;
    private LayoutInflater layoutInflater;
    private List<Map<String, Object>> listData = new ArrayList<>();
    private String projectId;
    private String parentId;// 这个用于表示专项方案父id
    private String packageType;
    /**
     * Starts false and only becomes true after a permission reply grants it, so later taps on the
     * new-item menu skip the network check.
     */
    private boolean canDo;
    private RequestQueue mRequestQueue;
    private HkDialogLoading alert;
    private LinearLayout type;
    /**
     * Sub-category filter sent with every list load and passed to the add screen; it keeps its
     * initial value unless packageType matches one of the two known types.
     */
    private String subContent = "";
    private TextView type1, type2, type3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm_majorsolution_check_list);
        init();
    }

    void init() {
        listView = (ListView) findViewById(R.id.listView);
        type = (LinearLayout) findViewById(R.id.type);
        type1 = (TextView) findViewById(R.id.type1);
        type2 = (TextView) findViewById(R.id.type2);
        type3 = (TextView) findViewById(R.id.type3);

        parentId = getIntent().getStringExtra("parentId");
        packageType = getIntent().getStringExtra("packageType");
        projectId = getIntent().getStringExtra("projectId");
        layoutInflater = LayoutInflater.from(this);
        alert = new HkDialogLoading(this);
        mRequestQueue = Volley.newRequestQueue(this);
        mAdapter = new ListAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // 不同的方案类型都有对应的检查项
        if (packageType.equals("高大模板支架")) {
            type.setVisibility(View.VISIBLE);
            type3.setVisibility(View.VISIBLE);
            type1.setText("截面尺寸最大的梁");
            type2.setText("厚度最大的板");
            type3.setText("高度最高的梁板");
            subContent = "截面尺寸最大的梁";
        } else if (packageType.equals("超高悬挑架")) {
            type.setVisibility(View.VISIBLE);
            type1.setText("非拉杆式悬挑架");
            type2.setText("拉杆式悬挑架");
            subContent = "非拉杆式悬挑架";
        }
        loadData();
    }

    /**
     * Handles taps on the three type views: it highlights the tapped one, resets the other two to
     * the normal style, and maps the button to a subContent for the current packageType. The list
     * is then cleared before loadData, because loadData only appends.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.type1:
                type1.setBackgroundResource(R.drawable.x_button_select);
                type1.setTextColor(Color.parseColor("#FFFFFF"));
                type2.setBackgroundResource(R.drawable.x_button_normal);
                type2.setTextColor(Color.parseColor("#33B5E5"));
                type3.setBackgroundResource(R.drawable.x_button_normal);
                type3.setTextColor(Color.parseColor("#33B5E5"));
                if (packageType.equals("高大模板支架")) {
                    subContent = "截面尺寸最大的梁";
                } else if (packageType.equals("超高悬挑架")) {
                    subContent = "非拉杆式悬挑架";
                }
                listData.clear();
                loadData();
                break;
            case R.id.type2:
                type2.setBackgroundResource(R.drawable.x_button_select);
                type2.setTextColor(Color.parseColor("#FFFFFF"));
                type1.setBackgroundResource(R.drawable.x_button_normal);
                type1.setTextColor(Color.parseColor("#33B5E5"));
                type3.setBackgroundResource(R.drawable.x_button_normal);
                type3.setTextColor(Color.parseColor("#33B5E5"));
                if (packageType.equals("高大模板支架")) {
                    subContent = "厚度最大的板";
                } else if (packageType.equals("超高悬挑架")) {
                    subContent = "拉杆式悬挑架";
                }
                listData.clear();
                loadData();
                break;
            case R.id.type3:
                type3.setBackgroundResource(R.drawable.x_button_select);
                type3.setTextColor(Color.parseColor("#FFFFFF"));
                type2.setBackgroundResource(R.drawable.x_button_normal);
                type2.setTextColor(Color.parseColor("#33B5E5"));
                type1.setBackgroundResource(R.drawable.x_button_normal);
                type1.setTextColor(Color.parseColor("#33B5E5"));
                // The third button is made visible only for this package type, so no other type
                // needs a subContent here.
                if (packageType.equals("高大模板支架")) {
                    subContent = "高度最高的梁板";
                }
                listData.clear();
                loadData();
                break;
            default:
                break;
        }
    }

    /**
     * Regroups the flat JSON rows by standardId. A group is created on the first row with a new
     * id, and it takes that row's content as its name and that row's standard. Example: rows with
     * ids A, A, B give [header A, row A1, row A2, header B, row B1]. groupList keeps
     * first-appearance order because the HashMap does not. A row without standardId is grouped
     * under the text "null".
     */
    private List createGroupList(String result) {
        List list = new ArrayList();
        List<Map<String, Object>> data = Util.jsonToList(result);
        Map<String, ArrayList<Map>> childMap = new HashMap<>();
        List<String> groupList = new ArrayList();
        if (!data.isEmpty()) {
            for (int i = 0; i < data.size(); i++) {
                Map map = data.get(i);
                // This local shadows the parentId field; here it is the group id taken from
                // standardId, not the solution's parent id.
                String parentId = "" + map.get("standardId");
                String content = "" + map.get("content");
                String standard = "" + map.get("standard");
                if (!childMap.containsKey(parentId)) {
                    childMap.put(parentId, new ArrayList<Map>());
                    Map groupItem = new HashMap();
                    groupItem.put("groupId", parentId);// 组名id
                    groupItem.put("groupName", content);// 组名
                    // The key is spelled "standar" and must match the getView lookup exactly.
                    groupItem.put("standar", standard);
                    childMap.get(parentId).add(groupItem);
                    groupList.add(parentId);
                }
                childMap.get(parentId).add(map);
            }
            Iterator iter = groupList.iterator();
            while (iter.hasNext()) {
                String parentId = (String) iter.next();
                list.addAll(childMap.get(parentId));
            }
        }
        return list;
    }

    /**
     * Shows the loading dialog and posts the current parentId and subContent. On success the
     * grouped rows are appended to listData and the adapter refreshed. On error only the dialog is
     * dismissed, so the list keeps whatever it held. Callers clear listData first so rows are not
     * duplicated.
     */
    void loadData() {
        alert.show();
        String url = LoginData.getServerName() + "/pad.do?method=getSolutionsCheckList";
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<Map<String, Object>> list = createGroupList(response);
                listData.addAll(list);
                mAdapter.notifyDataSetChanged();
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
                Map<String, String> reqParams = new HashMap<String, String>();
                reqParams.put("parentId", parentId);
                reqParams.put("subContent", subContent);
                return reqParams;
            }
        };
        mRequestQueue.add(request);
    }

    /**
     * With canDo already true it opens the add screen at once. Otherwise it asks the server for
     * the project's permission and opens the screen only if the reply grants it. Both paths pass
     * the same extras and use request code 1.
     */
    void checkPermission() {
        if (canDo) {
            Intent intent = new Intent(this, SolutionCheckAddActivity.class);
            intent.putExtra("parentId", parentId);
            intent.putExtra("packageType", packageType);
            intent.putExtra("subContent", subContent);
            startActivityForResult(intent, 1);
        } else {
            alert.show();
            String url = LoginData.getServerName() + "/pad.do?method=getSolutionsPermission";
            BaseStringRequest request = new BaseStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Map data = Util.getMapForJson(response);
                    // A missing or non-boolean "canDo" value becomes the text "null" or similar,
                    // which parseBoolean reads as false, so the user sees the no-permission toast.
                    canDo = Boolean.parseBoolean(data.get("canDo")+"");
                    if (!canDo) {
                        Toast toast = Toast.makeText(getApplicationContext(), "您没有权限", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        Intent intent = new Intent(SolutionCheckListActivity.this, SolutionCheckAddActivity.class);
                        intent.putExtra("parentId", parentId);
                        intent.putExtra("packageType", packageType);
                        intent.putExtra("subContent", subContent);
                        startActivityForResult(intent, 1);
                    }
                    alert.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    alert.dismiss();
                    Toast toast = Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> reqParams = new HashMap<String, String>();
                    reqParams.put("projectId", projectId);
                    return reqParams;
                }
            };
            mRequestQueue.add(request);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are disabled by the adapter, so position here is always a raw server row,
        // which is expected to carry "id".
        String caId = listData.get(position).get("id").toString();
        Intent intent = new Intent(this, SolutionActivity.class);
        intent.putExtra("id", caId);
        intent.putExtra("projectId", projectId);
        startActivityForResult(intent, 2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refrsh_new_menu, menu);
        CommonFunction common = new CommonFunction();
        try {
            // The reflective calls can throw; each exception is only printed, and the menu is
            // still inflated and returned.
            common.setMenuIconVisible(menu, true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so the two handled items report the event as consumed; other items defer to
        // the superclass result.
        boolean flag = true;
        switch (item.getItemId()) {
            case R.id.menu_new:
                checkPermission();
                break;
            case R.id.menu_refresh:
                refresh();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    /**
     * Clearing first is required because loadData appends to listData.
     */
    void refresh() {
        listData.clear();
        loadData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops pending requests whose tag is this activity, so callbacks do not touch views after
        // the screen stops.
        mRequestQueue.cancelAll(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only resultCode 1 from a child screen counts as a change. It is passed on to this
        // screen's caller with setResult(1), and the list is reloaded.
        if (resultCode == 1) {
            setResult(1);
            refresh();
        }
    }

    /**
     * Renders listData with two row kinds: type 0 for group headers and type 1 for check items.
     * Headers are disabled, so only items respond to taps.
     */
    class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Header maps built in createGroupList have "groupId" and raw server rows do not;
            // concatenating with "" turns the missing key into the text "null", which marks an
            // item row.
            Map item = (Map) listData.get(position);
            String groupId = item.get("groupId") + "";
            if (groupId == null || groupId.equals("null")) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public boolean isEnabled(int position) {
            int type = getItemViewType(position);
            if (type == 1) {
                return true;
            }
            return false;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two values returned by getItemViewType, or recycled views of one kind
            // could be handed to the other.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map item = (Map) listData.get(position);
            String groupName = item.get("groupName") + "";
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 0:
                    ViewHolderHeader holder;
                    if (convertView == null) {
                        // Each layout kind gets its own holder class; convertView arrives only for
                        // the same view type, so the cast of getTag matches.
                        convertView = layoutInflater.inflate(R.layout.header_pm_majorsolution_check, null);
                        holder = new ViewHolderHeader();
                        holder.text = (TextView) convertView.findViewById(R.id.header);
                        holder.standar = (TextView) convertView.findViewById(R.id.standar);
                        // The white background is set once at inflation and stays on the view
                        // through reuse.
                        holder.text.setBackgroundResource(R.color.white);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolderHeader) convertView.getTag();
                    }
                    String standar = "标准：" + item.get("standar");
                    holder.text.setText(groupName);
                    holder.standar.setText(standar);
                    break;
                case 1:
                    ViewHolder holder1;
                    if (convertView == null) {
                        convertView = layoutInflater.inflate(R.layout.item_pm_majorsolutions_check, null);
                        holder1 = new ViewHolder();
                        holder1.textViewMainListItem = (TextView) convertView.findViewById(R.id.textViewMainListItem);
                        holder1.light = (ImageView) convertView.findViewById(R.id.light);
                        convertView.setTag(holder1);
                    } else {
                        holder1 = (ViewHolder) convertView.getTag();
                    }
                    holder1.textViewMainListItem.setText(item.get("descBefore") + "");
                    // "0" shows the red light, "1" the green one, and any other value, including a
                    // missing key ("null"), hides it. The hide branch is needed because a recycled
                    // view may still show the previous row's light.
                    String light = item.get("light") + "";
                    if (light.equals("0")) {
                        holder1.light.setVisibility(View.VISIBLE);
                        holder1.light.setImageResource(R.drawable.icon_light_red);
                    } else if (light.equals("1")) {
                        holder1.light.setVisibility(View.VISIBLE);
                        holder1.light.setImageResource(R.drawable.icon_light_green);
                    } else {
                        holder1.light.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
            return convertView;
        }
    }


    /**
     * Caches the item row's text and light views so findViewById runs only when a row is inflated.
     */
    private class ViewHolder {
        TextView textViewMainListItem;
        ImageView light;
    }

    /**
     * Caches the header row's group-name and standard views for reuse.
     */
    private class ViewHolderHeader {
        TextView text;
        TextView standar;
    }
}
