/*
 * Shows one record, received as a SerializableMap under the intent extra "map", as a list of label
 * and value rows built from textFieldArray1, plus one composite "handle" row that holds three
 * photo sections and up to three check-stage blocks. onCreate sends a permission request and fills
 * the outer list at once; the permission reply stores its answer in canDo and redraws the rows,
 * and both the photo buttons and the stage buttons read canDo. Each stage block has its own
 * problem list, ListAdapter and nested ListView, filled by a POST whose checkStage is 1, 2 or 3
 * and sized by setChidlListViewHeight because the nested list sits inside a row of the outer list.
 * Photos are fetched on a LoadPicThread and handed back to the main thread through a PicHandler.
 * All Volley requests go through mRequestQueue, which cancels requests tagged with this activity
 * in onStop and is stopped in onDestroy.
 */
package com.zt.pm2.dangerDivision;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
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
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;
import com.zt.pm2.completionUptoStandard.ShowPicActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 危险性较大分部分项工程详情Activity
 */
@SuppressLint({ "InflateParams", "RtlHardcoded" })
public class DangerDetailActivity extends BaseListActivity {

    // Points at the most recently created instance. It is set in onCreate and cleared in
    // onDestroy when it still points at the destroyed instance.
    public static  DangerDetailActivity instance = null;

    // Created in onCreate and used by the permission request and all three problem-list requests.
    // onStop cancels requests tagged with this activity, and onDestroy stops the queue's
    // dispatcher threads.
    private RequestQueue mRequestQueue; // 请求队列
    // Shown by each problem-list load and dismissed on both its success and its error path. The
    // permission request does not touch it, so nothing covers the start-up wait for canDo.
    private HkDialogLoading alert;//加载动画框
    // Record taken from the intent in onCreate. getView reads its image names and planCheckDate1
    // to planCheckDate3 keys, and the problem loads read its id. The photo, update and add-problem
    // screens receive it back wrapped in a SerializableMap.
    private Map record;//危大列表记录

    // Adapter for the outer list. It holds the same list object as listData, so a change to
    // listData shows once notifyDataSetChanged runs.
    private ListViewAdapter mAdapter;// ListView 数据适配器
    // One map per entry of textFieldArray1, each with the keys fieldLabel, fieldLabelfield and
    // fieldContent. It is refilled in place by loadData and not reassigned, because mAdapter keeps
    // this exact reference.
    private List listData = new ArrayList();// 保存ListView显示数据

    // ListView显示数据都赋值给textField数组，ListView显示数量就是textField的长度。
    private String[][] textFieldArray1 = {
            {"方案交底","basicInfo"},
            {"交底日期","clarifActualDate"},
            {"交底人","clarificaitonMan"},
            {"①基本技术参数","basicTechnicalParam"},
            {"②典型节点","typicalNode"},
            {"③施工工艺","constructTechnology"},
            {"④重点控制内容","keyControlContent"},
            {"⑤其他","otherInfo"},
            {"会议室电脑、投影准备","computerPrepared"},
            {"被交底人员","beDisclosedMan"},
            {"交底会综合评价","evaluation"},
            {"handle","handle"},
    };
    // problemListData1 is the list object that ba1 shows. For that reason the start-stage response
    // handler fills it in place instead of assigning a new list.
    private ListAdapter ba1 = null;
    private ListView lv1 = null;
    private List<Map<String, Object>> problemListData1 = new ArrayList<Map<String, Object>>();//问题列表
    // Same arrangement for the process stage (checkStage 2): ba2 shows problemListData2 in place,
    // and lv2 is looked up again each time the handle row is rebuilt.
    private ListAdapter ba2 = null;
    private ListView lv2 = null;
    private List<Map<String, Object>> problemListData2 = new ArrayList<Map<String, Object>>();//问题列表
    // Same arrangement for the final stage (checkStage 3), tying ba3, lv3 and problemListData3
    // together.
    private ListAdapter ba3 = null;
    private ListView lv3 = null;
    private List<Map<String, Object>> problemListData3 = new ArrayList<Map<String, Object>>();//问题列表

    // Holds the server's answer as text, and every check compares it with "true". It stays empty
    // until the permission response arrives, which redraws the rows so that the photo buttons
    // follow it. Click handlers test it when clicked.
    private  String canDo = "";// 是否拥有做的权限

    // Creates the loading dialog, the request queue and the outer adapter before the record is
    // read. The permission response and loadData both rely on mAdapter and mRequestQueue already
    // existing.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;// 保存当前实例
        Intent intent = getIntent();
        setTitle("交底与检查整改");
        this.alert = new HkDialogLoading(this);
        mRequestQueue = Volley.newRequestQueue(this);
        // The adapter is attached before loadData runs, so loadData's notifyDataSetChanged reaches
        // a list that is already on screen.
        this.mAdapter = new ListViewAdapter(this, listData);
        this.setListAdapter(mAdapter);
        // The caller must put a SerializableMap under the key "map". If there are no extras,
        // getExtras() returns null and this line throws; an object of any other type fails the
        // cast.
        SerializableMap serializableMap = (SerializableMap) intent.getExtras().get("map");
        record = serializableMap.getMap();

        // projectId is sent as text, so a missing key is sent as "null". The reply arrives later
        // on the main thread and sets canDo. Until then canDo is empty, so the photo sections show
        // no take-photo buttons.
        checkUserPermission("" + record.get("projectId"), "pm2AreaCheckAdd");//判断当前的权限

        // Rows are built at once from the record alone. The three problem lists stay empty until
        // the user taps their load buttons.
        loadData(record);// 加载数据并显示数据
    }

    /**
     * 加载起步检查问题列表
     * @param recordId 危大记录id
     */
    void loadProblemListData1(String recordId) {
        // Cleared before the request, and again by the response before adding, so that a
        // repeated load does not append the same problems twice. The list shows empty until the
        // response arrives.
        this.problemListData1.clear();
        // Shown before the request is queued; each of the two listeners below dismisses it.
        alert.show();
        // POSTs the form fields from getParams, with the header from getHeaders. Volley calls both
        // listeners on the main thread, so they may change the list and adapter directly.
        BaseStringRequest sRequest = new BaseStringRequest(
                Request.Method.POST,
                LoginData.getServerName()
                        + "/padPm.do?method=getProjectProblemDescListForDangerPartial",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // 加载返回列表
                        List<Map<String, Object>> dataList = Util
                                .jsonToList(response);

                        problemListData1.clear();
                        problemListData1.addAll(dataList);
                        // ba1 is null if this method runs before any start-stage adapter exists.
                        // The list is still filled and shows as soon as an adapter is attached to
                        // it.
                        if (ba1 != null) {
                            ba1.notifyDataSetChanged();
                            // The nested list's height is fixed to the sum of its items' heights,
                            // so it has to be measured again after the item count changes. Without
                            // this, newly arrived rows would be clipped.
                            setChidlListViewHeight(lv1);
                        }


                        alert.dismiss();
                    }
                }, new Response.ErrorListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the problem list keeps the empty state set before the request, and
                // the dialog is closed so the screen can be used again.
                alert.dismiss();
                Toast toast = Toast.makeText(getApplicationContext(),
                        "获取数据失败", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
        }
        ) {
            // 在这里设置需要post的参数
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // parentId is the record id as text. checkStage 1 is also the value that the first
                // check block passes to its update and add-problem screens.
                params.put("parentId", recordId);
                params.put("checkStage", "1");
                params.put("os", "android");
                return params;

            }

            // 将登录注册用的JSESSIONID发送至服务器
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId());
                return headers;
            }
        };
        mRequestQueue.add(sRequest);
    }
    /**
     * 加载过程检查问题列表
     * @param recordId 危大记录id
     */
    void loadProblemListData2(String recordId) {
        // Same flow as loadProblemListData1, for the process stage: it clears and fills
        // problemListData2, refreshes ba2 and measures lv2 again.
        this.problemListData2.clear();
        alert.show();
        BaseStringRequest sRequest = new BaseStringRequest(
                Request.Method.POST,
                LoginData.getServerName()
                        + "/padPm.do?method=getProjectProblemDescListForDangerPartial",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // 加载返回列表
                        List<Map<String, Object>> dataList = Util
                                .jsonToList(response);

                        problemListData2.clear();
                        problemListData2.addAll(dataList);
                        // ba2 is created by the process block's load button right after this
                        // request is queued, so it is normally set by the time the response
                        // arrives.
                        if (ba2 != null) {
                            ba2.notifyDataSetChanged();
                            setChidlListViewHeight(lv2);
                        }
                        alert.dismiss();
                    }
                }, new Response.ErrorListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onErrorResponse(VolleyError error) {
                alert.dismiss();
                Toast toast = Toast.makeText(getApplicationContext(),
                        "获取数据失败", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
        }
        ) {
            // 在这里设置需要post的参数
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("parentId", recordId);
                // checkStage 2 pairs with the process-check block and its child screens.
                params.put("checkStage", "2");
                params.put("os", "android");
                return params;
            }

            // 将登录注册用的JSESSIONID发送至服务器
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId());
                return headers;
            }
        };
        mRequestQueue.add(sRequest);
    }
    /**
     * 加载末次检查问题列表
     * @param recordId 危大记录id
     */
    void loadProblemListData3(String recordId) {
        // Same flow again for the final stage, feeding problemListData3, ba3 and lv3.
        this.problemListData3.clear();
        alert.show();
        BaseStringRequest sRequest = new BaseStringRequest(
                Request.Method.POST,
                LoginData.getServerName()
                        + "/padPm.do?method=getProjectProblemDescListForDangerPartial",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // 加载返回列表
                        List<Map<String, Object>> dataList = Util
                                .jsonToList(response);

                        problemListData3.clear();
                        problemListData3.addAll(dataList);
                        // Refreshing ba3 and then measuring lv3 keeps the nested list tall enough
                        // for every returned problem.
                        if (ba3 != null) {
                            ba3.notifyDataSetChanged();
                            setChidlListViewHeight(lv3);
                        }
                        alert.dismiss();
                    }
                }, new Response.ErrorListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onErrorResponse(VolleyError error) {
                alert.dismiss();
                Toast toast = Toast.makeText(getApplicationContext(),
                        "获取数据失败", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
        }
        ) {
            // 在这里设置需要post的参数
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("parentId", recordId);
                // checkStage 3 pairs with the final-check block and its child screens.
                params.put("checkStage", "3");
                params.put("os", "android");
                return params;
            }

            // 将登录注册用的JSESSIONID发送至服务器
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId());
                return headers;
            }
        };
        mRequestQueue.add(sRequest);
    }
    /**
     * 加载数据
     *
     * @param record 危大列表记录
     */
    void loadData(Map record) {
        // 重新加载数据，并传递给ListViewAdapter
        List list1 = createList(record);
        // listData is cleared and refilled instead of replaced, because mAdapter holds this same
        // list object. The notify call below then makes getView rebuild every outer row.
        this.listData.clear();
        this.listData.addAll(list1);
        // This also rebuilds the handle row, which looks up lv1 to lv3 again and attaches any
        // existing problem adapters to them.
        mAdapter.notifyDataSetChanged();

    }

    /**
     * 生成ListView显示数据
     *
     * @param map 危大列表记录
     * @return List
     */
    List createList(Map map) {
        // New maps are built from textFieldArray1 on each call, so no content from an earlier call
        // stays in the rows.
        List list = this.stringArrayToList(this.textFieldArray1);
        // 将选中值从record中取出，赋值给list
        List out = new ArrayList();
        Iterator ite = list.iterator();
        for (; ite.hasNext();) {
            Map item1 = (Map) ite.next();
            // A missing key or a null value becomes an empty string. The basicInfo and handle rows
            // ignore this value in getView.
            Object value = map.get(item1.get("fieldLabelfield"));
            String label = value == null ? "" : "" + value;
            // The content is stored as text. For example, an Integer 5 under evaluation becomes
            // "5", and getView shows it beside the label "交底会综合评价".
            item1.put("fieldContent", label);
            out.add(item1);
        }
        return out;
    }

    // 字符串数组转换为List
    List stringArrayToList(String[][] s) {
        // Each inner array needs at least two entries: index 0 is the label shown and index 1 is
        // the record key. The 12 pairs in textFieldArray1 give 12 maps in the same order, and that
        // is the row order on screen.
        List list = new ArrayList();
        for (int i = 0; i < s.length; i++) {
            String[] arr = s[i];
            Map item = new HashMap();
            // fieldLabel is shown text; fieldLabelfield is both the record key and the selector
            // getView uses to pick a row layout.
            item.put("fieldLabel", arr[0]);
            item.put("fieldLabelfield", arr[1]);
            list.add(item);
        }
        return list;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // getListAdapter returns the mAdapter set in onCreate, so this cast holds, and position
        // indexes the same listData the adapter shows.
        ListViewAdapter listViewAdapter = (ListViewAdapter) getListAdapter();
        List list = listViewAdapter.data;
        Map item = (Map) list.get(position);
        String fieldLabelfield = "" + item.get("fieldLabelfield");
        String fieldContent = "" + item.get("fieldContent");
    }

    // 根据子项高度设置嵌套ListView的高度
    public void setChidlListViewHeight(ListView listView) {
        // 1.获取ListView对应的adapter
        ListAdapter listAdapter = (ListAdapter) listView.getAdapter();
        // A ListView with no adapter keeps its current height.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // The count is read once and reused for the divider term below.
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // Each item comes from the adapter's getView with no recycled view. It is measured
            // with both specs 0, which is MeasureSpec.UNSPECIFIED, so it reports its natural
            // height instead of one limited by the parent.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        // 2.listView.getDividerHeight()获取子项间分隔符高度
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between items, so n items add n-1 divider heights. For example, 3
        // items of 60 px with a 2 px divider give 180 + 2*2 = 184 px. With 0 items, Math.max keeps
        // the divider term at 0 and the height becomes 0.
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    @Override
    public void onStop() {
        // cancelAll(this) cancels only queued or running requests whose tag equals this activity;
        // Volley calls no listener for a cancelled request.
        super.onStop();
        if(mRequestQueue != null) {
            mRequestQueue.cancelAll(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        if (mRequestQueue != null) {
            // Stops the queue's cache and network dispatcher threads; nothing in this activity
            // starts the queue again after this point.
            mRequestQueue.stop();
        }
    }
    /**
     * 创建Menu
     *
     * @param menu
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared menu layout is inflated, and then its help, refresh and add items are hidden,
        // so this screen shows none of those actions.
        getMenuInflater().inflate(R.menu.pm2_addrefrsh_menu, menu);
        MenuItem menu_tophelp = menu.findItem(R.id.tophelp_menu);//帮助menu
        menu_tophelp.setVisible(false);
        MenuItem menu_refresh = menu.findItem(R.id.refresh_menu);//刷新menu
        menu_refresh.setVisible(false);
        MenuItem add_menu = menu.findItem(R.id.add_menu);//添加menu
        add_menu.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 触发Menu
     * @param item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add and refresh ids are consumed with no action and return true; any other id goes
        // to the base class and returns its result.
        boolean flag = true;
        switch (item.getItemId()) {
            case R.id.add_menu://增加
                break;
            case R.id.refresh_menu:// 刷新
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }
    // ListView 主数据适配器
    @SuppressLint("ResourceAsColor")
    class ListViewAdapter extends BaseAdapter {
        /**
         * Builds the outer rows. mContext is used for the layouts it inflates, while the rows
         * built in code use the enclosing activity directly.
         */
        private Context mContext;
        private List data;// 重要：listView显示数据都在这里面

        /**
         * Leaves data unset, but getCount, getItem and addData all need it; this file creates the
         * adapter with the two-argument form only.
         */
        public ListViewAdapter(Context context) {
            this.mContext = context;
        }

        /**
         * Keeps the caller's list by reference, which is how loadData's in-place refill reaches
         * this adapter.
         */
        public ListViewAdapter(Context context, List listData) {
            this.mContext = context;
            this.data = listData;
        }

        // 增加data数据
        public void addData(Map item) {
            // Appends to the shared list without notifying; the caller must call
            // notifyDataSetChanged for the new row to appear.
            this.data.add(item);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int p1) {
            return data.get(p1);
        }

        @Override
        public long getItemId(int p1) {
            // The position serves as the id, since the rows have no stable identity of their own.
            return p1;
        }

        @SuppressLint({
                "ViewHolder", "SimpleDateFormat"}) @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 配置ListView显示
            Map item = (Map) data.get(position);
            String fieldLabel = "" + item.get("fieldLabel");
            String fieldLabelfield = "" + item.get("fieldLabelfield");
            String fieldContent = "" + item.get("fieldContent");
            View view = null;
            // convertView is not reused here, so each call builds a fresh view. That is how a
            // redraw after the permission reply or after loadData picks up the current canDo and
            // record. The key selects one of four layouts: the blue title row, a label above
            // indented text, the composite handle row, or a plain label and value row.
            if("basicInfo".equals(fieldLabelfield)){
                view = View.inflate(mContext, R.layout.pm2_listview_itemtitle_textfield, null);
                view.setBackgroundColor(Color.parseColor("#33B5E5"));
                TextView fieldLabelView = (TextView) view.findViewById(R.id.fieldLabeltitle);
                TextView fieldValueView = (TextView) view.findViewById(R.id.fieldTitleValue);
                fieldLabelView.setText(fieldLabel);
                fieldValueView.setText(fieldLabelfield);

            }else if ("basicTechnicalParam".equals(fieldLabelfield) || "typicalNode".equals(fieldLabelfield) ||
                    "constructTechnology".equals(fieldLabelfield) || "keyControlContent".equals(fieldLabelfield) ||
                    "otherInfo".equals(fieldLabelfield) || "beDisclosedMan".equals(fieldLabelfield)){
                // Used for the four numbered technical fields, otherInfo and beDisclosedMan. The
                // label sits on its own line and the text gets the full row width below it.
                LinearLayout layView = new LinearLayout(DangerDetailActivity.this);
                layView.setOrientation(LinearLayout.VERTICAL);
                layView.setPadding(5, 5, 5, 5);
                layView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                TextView tvTitle = new TextView(DangerDetailActivity.this);
                tvTitle.setText(fieldLabel + ":");
                tvTitle.setTextSize(16);
                tvTitle.setTextColor(getResources().getColor(R.color.black));
                tvTitle.setPadding(5, 5, 5, 5);
                tvTitle.setGravity(Gravity.LEFT);
                layView.addView(tvTitle);
                // 添加具体内容的TextView
                TextView tv = new TextView(DangerDetailActivity.this);
                // The leading spaces indent the first line of the content text.
                tv.setText(" 　　" + fieldContent);
                tv.setTextSize(16);
                tv.setTextColor(getResources().getColor(R.color.black));
                tv.setPadding(5, 5, 5, 5);
                tv.setGravity(Gravity.LEFT);
                layView.addView(tv);
                view = layView;
            }else if ("handle".equals(fieldLabelfield)) {

                // The handle row ignores its own fieldContent and builds everything from record
                // and canDo. It has three photo sections, each showing its image or, with
                // permission, a take-photo button, followed by a block for each check stage whose
                // condition holds.
                LinearLayout layView = new LinearLayout(DangerDetailActivity.this);
                layView.setOrientation(LinearLayout.VERTICAL);
                layView.setPadding(5, 5, 5, 5);
                layView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                // A missing or null image name becomes an empty string, which sends control to the
                // button branch below.
                String imgUrl = record.get("disclosureImgName") == null ? "" : "" + record.get("disclosureImgName");
                if (!"".equals(imgUrl) && imgUrl != null) {
                    imgUrl = "../attachment/DangerPartialProject/" + imgUrl;
                    //交底照片
                    TextView tv = new TextView(DangerDetailActivity.this);
                    tv.setText("交底照片:");
                    tv.setTextSize(20);
                    tv.setBackgroundColor(Color.parseColor("#33B5E5"));
                    tv.setTextColor(getResources().getColor(R.color.black));
                    tv.setPadding(5, 5, 5, 5);
                    tv.setGravity(Gravity.LEFT);
                    layView.addView(tv);
                    ImageView img = new ImageView(DangerDetailActivity.this);
                    // PicHandler is created here on the main thread, so its messages are handled
                    // on the main thread, where the ImageView may be changed.
                    PicHandler pich = new PicHandler(img);
                    // 开启线程获取图片
                    final String imageProUrl = imgUrl.replace("../", "/");//显示图片地址使用
                    // Every getView call starts a new download thread, so each redraw of this row
                    // downloads the image again.
                    new LoadPicThread(pich, imageProUrl).start();
                    img.setScaleType(ImageView.ScaleType.FIT_XY);
                    Display display = getWindowManager().getDefaultDisplay();
                    ViewGroup.LayoutParams params = new ViewPager.LayoutParams();
                    params.width = ViewPager.LayoutParams.MATCH_PARENT;
                    // The image gets a fixed height of the display width minus 100 px; a 1080 px
                    // wide display gives 980 px. FIT_XY stretches the bitmap to fill that box.
                    params.height = display.getWidth()-100;
                    img.setLayoutParams(params);
                    layView.addView(img);
                    // A tap opens ShowPicActivity with the same server-relative path used for the
                    // download.
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(DangerDetailActivity.this, ShowPicActivity.class);
                            intent.putExtra("id", "");
                            intent.putExtra("openFlg","imgProblem");
                            intent.putExtra("imageProUrl", imageProUrl);
                            startActivity(intent);
                        }
                    });
                }else {
                    // canDo is read while the row is being built. The button therefore appears
                    // only after a redraw that follows a "true" permission reply; without
                    // permission, a section with no photo shows nothing.
                    if(canDo.equals("true")) {//判读是否拥有权限
                        View viewBtn = View.inflate(mContext, R.layout.pm2_list_checkdo_item, null);
                        TextView textViewTitle = (TextView) viewBtn.findViewById(R.id.textViewTitle);
                        TextView fieldContentView = (TextView) viewBtn.findViewById(R.id.fieldContent);
                        textViewTitle.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        textViewTitle.setLayoutParams(layoutParams);
                        textViewTitle.setText("交底照片:");
                        textViewTitle.setTextSize(20);
                        textViewTitle.setBackgroundColor(Color.parseColor("#33B5E5"));
                        textViewTitle.setTextColor(getResources().getColor(R.color.black));
                        textViewTitle.setPadding(5, 5, 5, 5);
                        textViewTitle.setGravity(Gravity.LEFT);
                        fieldContentView.setText("交底拍照");
                        fieldContentView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // photoType 1 marks this as the disclosure photo, and the record
                                // goes along wrapped in a SerializableMap under "map".
                                Intent intent = new Intent(DangerDetailActivity.this, SinglePicAddActivity.class );
                                intent.putExtra("photoType", "1");// 传递：照片类型，1：交底  2：签到单  3：专家
                                SerializableMap myMap=new SerializableMap();//序列化传递map
                                myMap.setMap(record);//将map数据添加到封装的myMap中
                                Bundle bundle=new Bundle();
                                bundle.putSerializable("map", myMap);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                        layView.addView(viewBtn);
                    }
                }
                // Second photo section, same pattern as the first, driven by disclosureSignImgName
                // and opening the photo screen with photoType 2.
                String imgUrl1 = record.get("disclosureSignImgName") == null ? "" : ""+ record.get("disclosureSignImgName");
                if (!"".equals(imgUrl1) && imgUrl1 != null) {
                    imgUrl1 = "../attachment/DangerPartialProject/" + imgUrl1;
                    //交底签到单照片
                    TextView tv1 = new TextView(DangerDetailActivity.this);
                    tv1.setText("签到单照片:");
                    tv1.setTextSize(20);
                    tv1.setBackgroundColor(Color.parseColor("#33B5E5"));
                    tv1.setTextColor(getResources().getColor(R.color.black));
                    tv1.setPadding(5, 5, 5, 5);
                    tv1.setGravity(Gravity.LEFT);
                    layView.addView(tv1);
                    ImageView img = new ImageView(DangerDetailActivity.this);
                    PicHandler pich = new PicHandler(img);
                    // 开启线程获取图片
                    final String imageProUrl = imgUrl1.replace("../", "/");//显示图片地址使用
                    new LoadPicThread(pich, imageProUrl).start();
                    img.setScaleType(ImageView.ScaleType.FIT_XY);
                    Display display = getWindowManager().getDefaultDisplay();
                    ViewGroup.LayoutParams params = new ViewPager.LayoutParams();
                    params.width = ViewPager.LayoutParams.MATCH_PARENT;
                    params.height = display.getWidth()-100;
                    img.setLayoutParams(params);
                    layView.addView(img);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(DangerDetailActivity.this, ShowPicActivity.class);
                            intent.putExtra("id", "");
                            intent.putExtra("openFlg","imgProblem");
                            intent.putExtra("imageProUrl", imageProUrl);
                            startActivity(intent);
                        }
                    });
                }else {
                    if(canDo.equals("true")) {//判读是否拥有权限
                        View viewBtn = View.inflate(mContext, R.layout.pm2_list_checkdo_item, null);
                        TextView textViewTitle = (TextView) viewBtn.findViewById(R.id.textViewTitle);
                        TextView fieldContentView = (TextView) viewBtn.findViewById(R.id.fieldContent);
                        textViewTitle.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        textViewTitle.setLayoutParams(layoutParams);
                        textViewTitle.setText("签到单照片:");
                        textViewTitle.setTextSize(20);
                        textViewTitle.setBackgroundColor(Color.parseColor("#33B5E5"));
                        textViewTitle.setTextColor(getResources().getColor(R.color.black));
                        textViewTitle.setPadding(5, 5, 5, 5);
                        textViewTitle.setGravity(Gravity.LEFT);
                        fieldContentView.setText("检查单拍照");
                        fieldContentView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(DangerDetailActivity.this, SinglePicAddActivity.class );
                                intent.putExtra("photoType", "2");//传递：照片类型，1：交底  2：签到单  3：专家
                                SerializableMap myMap=new SerializableMap();//序列化传递map
                                myMap.setMap(record);//将map数据添加到封装的myMap中
                                Bundle bundle=new Bundle();
                                bundle.putSerializable("map", myMap);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                        layView.addView(viewBtn);
                    }
                }
                // Third photo section, driven by expertImgName and opening the photo screen with
                // photoType 3.
                String imgUrl2 = record.get("expertImgName") == null ? "" : ""+ record.get("expertImgName");
                if (!"".equals(imgUrl2) && imgUrl2 != null) {
                    imgUrl2 = "../attachment/DangerPartialProject/" + imgUrl2;
                    //专家论证会照片
                    TextView tv2 = new TextView(DangerDetailActivity.this);
                    tv2.setText("专家论证照片:");
                    tv2.setTextSize(20);
                    tv2.setBackgroundColor(Color.parseColor("#33B5E5"));
                    tv2.setTextColor(getResources().getColor(R.color.black));
                    tv2.setPadding(5, 5, 5, 5);
                    tv2.setGravity(Gravity.LEFT);
                    layView.addView(tv2);
                    ImageView img = new ImageView(DangerDetailActivity.this);
                    PicHandler pich = new PicHandler(img);
                    // 开启线程获取图片
                    final String imageProUrl = imgUrl2.replace("../", "/");//显示图片地址使用
                    new LoadPicThread(pich, imageProUrl).start();
                    img.setScaleType(ImageView.ScaleType.FIT_XY);
                    Display display = getWindowManager().getDefaultDisplay();
                    ViewGroup.LayoutParams params = new ViewPager.LayoutParams();
                    params.width = ViewPager.LayoutParams.MATCH_PARENT;
                    params.height = display.getWidth()-100;
                    img.setLayoutParams(params);
                    layView.addView(img);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(DangerDetailActivity.this, ShowPicActivity.class);
                            intent.putExtra("id", "");
                            intent.putExtra("openFlg","imgProblem");
                            intent.putExtra("imageProUrl", imageProUrl);
                            startActivity(intent);
                        }
                    });
                }else {
                    if(canDo.equals("true")) {//判读是否拥有权限
                        View viewBtn = View.inflate(mContext, R.layout.pm2_list_checkdo_item, null);
                        TextView textViewTitle = (TextView) viewBtn.findViewById(R.id.textViewTitle);
                        TextView fieldContentView = (TextView) viewBtn.findViewById(R.id.fieldContent);
                        textViewTitle.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        textViewTitle.setLayoutParams(layoutParams);
                        textViewTitle.setText("专家论证照片:");
                        textViewTitle.setTextSize(20);
                        textViewTitle.setBackgroundColor(Color.parseColor("#33B5E5"));
                        textViewTitle.setTextColor(getResources().getColor(R.color.black));
                        textViewTitle.setPadding(5, 5, 5, 5);
                        textViewTitle.setGravity(Gravity.LEFT);
                        fieldContentView.setText("专家论证拍照");
                        fieldContentView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(DangerDetailActivity.this, SinglePicAddActivity.class );
                                intent.putExtra("photoType", "3");//传递：照片类型，1：交底  2：签到单  3：专家
                                SerializableMap myMap=new SerializableMap();//序列化传递map
                                myMap.setMap(record);//将map数据添加到封装的myMap中
                                Bundle bundle=new Bundle();
                                bundle.putSerializable("map", myMap);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                        layView.addView(viewBtn);
                    }
                }
                /*起步检查**************************************************************************************/
                String startCheckDate = "" + record.get("planCheckDate1");
                // The start-check block is built when the text form of planCheckDate1 is not
                // empty.
                if (!"".equals(startCheckDate) && startCheckDate != null){
                    // The inflated layout supplies a title bar, three text buttons and the nested
                    // ListView listL that shows this stage's problems.
                    View viewBtn = View.inflate(mContext, R.layout.pm2_list_handle_three_item, null);
                    LinearLayout linlayTitle = (LinearLayout) viewBtn.findViewById(R.id.linlayTitle);
                    linlayTitle.setBackgroundColor(Color.parseColor("#33B5E5"));
                    TextView textViewTitle = (TextView) viewBtn.findViewById(R.id.textViewTitle);
                    textViewTitle.setText("起步检查:");
                    textViewTitle.setTextSize(20);
                    textViewTitle.setTextColor(getResources().getColor(R.color.black));
                    textViewTitle.setPadding(5, 5, 5, 5);
                    textViewTitle.setGravity(Gravity.LEFT);
                    TextView fieldContent1 = (TextView) viewBtn.findViewById(R.id.fieldContent1);
                    TextView fieldContent2 = (TextView) viewBtn.findViewById(R.id.fieldContent2);
                    TextView fieldContent3 = (TextView) viewBtn.findViewById(R.id.fieldContent3);
                    fieldContent1.setText("检查状态更新");
                    fieldContent2.setText("添加问题清单");
                    fieldContent3.setText("加载问题列表");
                    fieldContent1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // These buttons are drawn regardless of canDo, unlike the photo
                            // buttons, and canDo is tested when they are tapped. A permission
                            // reply that arrives after drawing therefore still takes effect;
                            // without permission a notice dialog appears instead.
                            if("true".equals(canDo)){//判读是否拥有权限
                                // The status update screen receives checkStage 1 and the whole
                                // record.
                                Intent intent = new Intent(DangerDetailActivity.this, DangerUpdateActivity.class);
                                intent.putExtra("checkStage", "1");// 传递：位置，1：起步 2：过程 3：末次
                                /* 将map数据序列化后，传递给修改界面 */
                                SerializableMap myMap = new SerializableMap();//序列化传递map
                                myMap.setMap(record);//将map数据添加到封装的myMap中
                                // 用Bundle携带数据
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("map", myMap);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DangerDetailActivity.this);
                                builder.setMessage("您没有此项权限！");
                                builder.setTitle("提示");
                                builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        }
                    });
                    fieldContent2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if("true".equals(canDo)) {//判读是否拥有权限
                                // The add-problem screen for the start stage receives the same
                                // checkStage and record.
                                Intent intent = new Intent(DangerDetailActivity.this, DangerAddProblemActivity.class);
                                intent.putExtra("checkStage", "1");// 传递：位置，1：起步 2：过程 3：末次
				        /* 将map数据序列化后，传递给修改界面 */
                                SerializableMap myMap = new SerializableMap();//序列化传递map
                                myMap.setMap(record);//将map数据添加到封装的myMap中
                                // 用Bundle携带数据
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("map", myMap);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                            else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DangerDetailActivity.this);
                                builder.setMessage("您没有此项权限！");
                                builder.setTitle("提示");
                                builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        }
                    });
                    // Each time getView rebuilds the "handle" row, lv1 is replaced with a freshly
                    // inflated list. An existing ba1 is attached to it again so loaded problems
                    // stay shown, as lv2 and lv3 below are; its item clicks return when this
                    // button is pressed again.
                    lv1 = (ListView) viewBtn.findViewById(R.id.listL);
                    if (ba1 != null) {
                        lv1.setAdapter(ba1);
                        setChidlListViewHeight(lv1);
                    }
                    fieldContent3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            // The request is queued first and the adapter is created just after
                            // it. The response comes later on the main thread, by which time ba1
                            // refers to this new adapter. Each tap replaces ba1 and the item
                            // listener.
                            loadProblemListData1(""+record.get("id"));// 自定义加载网络数据方法
                            ba1 = new ListAdapter(problemListData1, DangerDetailActivity.this);
                            lv1.setAdapter(ba1);
                            // Right after the tap the list is empty, so this sets the height to 0;
                            // the response handler measures again once rows arrive.
                            setChidlListViewHeight(lv1);//自适嵌套listview高度
                            lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0,
                                                        View arg1, int position, long arg3) {
                                    // position indexes problemListData1, the same list ba1 shows,
                                    // so the tapped row and the problem opened match.
                                    Map<String,Object> item =  problemListData1.get(position);
                                    Intent intent = new Intent(DangerDetailActivity.this, DangerProblemDetailActivity.class);
                                    // The problem detail screen receives the problem's id as text
                                    // and the full problem map under itemMap.
                                    intent.putExtra("id", ""+ item.get("id"));
                                    /* 将map数据序列化后，传递给修改界面 */
                                    SerializableMap theMap=new SerializableMap();//序列化传递map
                                    theMap.setMap(item);//将map数据添加到封装的myMap中
                                    // 用Bundle携带数据
                                    Bundle bundle=new Bundle();
                                    bundle.putSerializable("itemMap", theMap);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                        }
                    });
                    // The stage block is appended below the photo sections in the handle row's
                    // vertical layout.
                    layView.addView(viewBtn);
                }
                /*过程检查**************************************************************************************/
                String processCheckDate = "" + record.get("planCheckDate2");
                // Process-check block, with the same structure as the start block. It is built
                // when the text of planCheckDate2 is not empty and is wired to checkStage 2, lv2,
                // ba2 and problemListData2.
                if (!"".equals(processCheckDate) && processCheckDate != null){
                    View viewBtn = View.inflate(mContext, R.layout.pm2_list_handle_three_item, null);
                    LinearLayout linlayTitle = (LinearLayout) viewBtn.findViewById(R.id.linlayTitle);
                    linlayTitle.setBackgroundColor(Color.parseColor("#33B5E5"));
                    TextView textViewTitle = (TextView) viewBtn.findViewById(R.id.textViewTitle);
                    textViewTitle.setText("过程检查:");
                    textViewTitle.setTextSize(20);
                    textViewTitle.setTextColor(getResources().getColor(R.color.black));
                    textViewTitle.setPadding(5, 5, 5, 5);
                    textViewTitle.setGravity(Gravity.LEFT);
                    TextView fieldContent1 = (TextView) viewBtn.findViewById(R.id.fieldContent1);
                    TextView fieldContent2 = (TextView) viewBtn.findViewById(R.id.fieldContent2);
                    TextView fieldContent3 = (TextView) viewBtn.findViewById(R.id.fieldContent3);
                    fieldContent1.setText("检查状态更新");
                    fieldContent2.setText("添加问题清单");
                    fieldContent3.setText("加载问题列表");
                    fieldContent1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if("true".equals(canDo)) {//判读是否拥有权限
                                Intent intent = new Intent(DangerDetailActivity.this, DangerUpdateActivity.class);
                                intent.putExtra("checkStage", "2");// 传递：位置，1：起步 2：过程 3：末次
				        /* 将map数据序列化后，传递给修改界面 */
                                SerializableMap myMap = new SerializableMap();//序列化传递map
                                myMap.setMap(record);//将map数据添加到封装的myMap中
                                // 用Bundle携带数据
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("map", myMap);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                            else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DangerDetailActivity.this);
                                builder.setMessage("您没有此项权限！");
                                builder.setTitle("提示");
                                builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        }
                    });
                    fieldContent2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if("true".equals(canDo)) {//判读是否拥有权限
                                Intent intent = new Intent(DangerDetailActivity.this, DangerAddProblemActivity.class);
                                intent.putExtra("checkStage", "2");// 传递：位置，1：起步 2：过程 3：末次
				        /* 将map数据序列化后，传递给修改界面 */
                                SerializableMap myMap = new SerializableMap();//序列化传递map
                                myMap.setMap(record);//将map数据添加到封装的myMap中
                                // 用Bundle携带数据
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("map", myMap);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DangerDetailActivity.this);
                                builder.setMessage("您没有此项权限！");
                                builder.setTitle("提示");
                                builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        }
                    });
                    // As with lv1, the newly inflated list gets ba2 back if ba2 exists, so
                    // problems that are already loaded survive a redraw.
                    lv2 = (ListView) viewBtn.findViewById(R.id.listL);
                    if (ba2 != null) {
                        lv2.setAdapter(ba2);
                        setChidlListViewHeight(lv2);
                    }
                    fieldContent3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            // Same order as in the start block: the request goes first, then a new
                            // adapter over problemListData2 is attached.
                            loadProblemListData2(""+record.get("id"));// 自定义加载网络数据方法
                            ba2 = new ListAdapter(problemListData2, DangerDetailActivity.this);
                            lv2.setAdapter(ba2);
                            setChidlListViewHeight(lv2);//自适嵌套listview高度
                            lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0,
                                                        View arg1, int position, long arg3) {
                                    Map<String,Object> item =  problemListData2.get(position);
                                    Intent intent = new Intent(DangerDetailActivity.this, DangerProblemDetailActivity.class);
                                    intent.putExtra("id", ""+ item.get("id"));
                                    /* 将map数据序列化后，传递给修改界面 */
                                    SerializableMap theMap=new SerializableMap();//序列化传递map
                                    theMap.setMap(item);//将map数据添加到封装的myMap中
                                    // 用Bundle携带数据
                                    Bundle bundle=new Bundle();
                                    bundle.putSerializable("itemMap", theMap);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                        }
                    });
                    layView.addView(viewBtn);
                }
                /*末次检查**************************************************************************************/
                String latestCheckDate = "" + record.get("planCheckDate3");
                // Final-check block, built when the text of planCheckDate3 is not empty and wired
                // to checkStage 3, lv3, ba3 and problemListData3.
                if (!"".equals(latestCheckDate) && latestCheckDate != null){
                    View viewBtn = View.inflate(mContext, R.layout.pm2_list_handle_three_item, null);
                    LinearLayout linlayTitle = (LinearLayout) viewBtn.findViewById(R.id.linlayTitle);
                    linlayTitle.setBackgroundColor(Color.parseColor("#33B5E5"));
                    TextView textViewTitle = (TextView) viewBtn.findViewById(R.id.textViewTitle);
                    textViewTitle.setText("末次检查:");
                    textViewTitle.setTextSize(20);
                    textViewTitle.setTextColor(getResources().getColor(R.color.black));
                    textViewTitle.setPadding(5, 5, 5, 5);
                    textViewTitle.setGravity(Gravity.LEFT);
                    TextView fieldContent1 = (TextView) viewBtn.findViewById(R.id.fieldContent1);
                    TextView fieldContent2 = (TextView) viewBtn.findViewById(R.id.fieldContent2);
                    TextView fieldContent3 = (TextView) viewBtn.findViewById(R.id.fieldContent3);
                    fieldContent1.setText("检查状态更新");
                    fieldContent2.setText("添加问题清单");
                    fieldContent3.setText("加载问题列表");
                    fieldContent1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if("true".equals(canDo)) {//判读是否拥有权限
                                Intent intent = new Intent(DangerDetailActivity.this, DangerUpdateActivity.class);
                                intent.putExtra("checkStage", "3");// 传递：位置，1：起步 2：过程 3：末次
				        /* 将map数据序列化后，传递给修改界面 */
                                SerializableMap myMap = new SerializableMap();//序列化传递map
                                myMap.setMap(record);//将map数据添加到封装的myMap中
                                // 用Bundle携带数据
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("map", myMap);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DangerDetailActivity.this);
                                builder.setMessage("您没有此项权限！");
                                builder.setTitle("提示");
                                builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        }
                    });
                    fieldContent2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if("true".equals(canDo)) {//判读是否拥有权限
                                Intent intent = new Intent(DangerDetailActivity.this, DangerAddProblemActivity.class);
                                intent.putExtra("checkStage", "3");// 传递：位置，1：起步 2：过程 3：末次
				        /* 将map数据序列化后，传递给修改界面 */
                                SerializableMap myMap = new SerializableMap();//序列化传递map
                                myMap.setMap(record);//将map数据添加到封装的myMap中
                                // 用Bundle携带数据
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("map", myMap);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DangerDetailActivity.this);
                                builder.setMessage("您没有此项权限！");
                                builder.setTitle("提示");
                                builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        }
                    });
                    // The newly inflated final-stage list gets ba3 back if it exists.
                    lv3 = (ListView) viewBtn.findViewById(R.id.listL);
                    if (ba3 != null) {
                        lv3.setAdapter(ba3);
                        setChidlListViewHeight(lv3);
                    }
                    fieldContent3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            // The request is queued before ba3 is replaced, so the response
                            // refreshes this new adapter.
                            loadProblemListData3(""+record.get("id"));// 自定义加载网络数据方法
                            ba3 = new ListAdapter(problemListData3, DangerDetailActivity.this);
                            lv3.setAdapter(ba3);
                            setChidlListViewHeight(lv3);//自适嵌套listview高度
                            lv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0,
                                                        View arg1, int position, long arg3) {
                                    Map<String,Object> item =  problemListData3.get(position);
                                    Intent intent = new Intent(DangerDetailActivity.this, DangerProblemDetailActivity.class);
                                    intent.putExtra("id", ""+ item.get("id"));
                                    /* 将map数据序列化后，传递给修改界面 */
                                    SerializableMap theMap=new SerializableMap();//序列化传递map
                                    theMap.setMap(item);//将map数据添加到封装的myMap中
                                    // 用Bundle携带数据
                                    Bundle bundle=new Bundle();
                                    bundle.putSerializable("itemMap", theMap);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                        }
                    });
                    layView.addView(viewBtn);
                }
                // All sections are stacked in one vertical LinearLayout, which becomes this single
                // row of the outer list.
                view = layView;

            }else {
                // 普通字段：标签和内容
                view = View.inflate(mContext, R.layout.pm2_listview_item_textfield, null);
                TextView fieldLabelView = (TextView) view.findViewById(R.id.fieldLabel);
                TextView fieldContentView = (TextView) view.findViewById(R.id.fieldContent);
                fieldLabelView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                fieldContentView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                fieldLabelView.setText(fieldLabel);
                fieldContentView.setText(fieldContent);
            }
            // Each returned view is newly built, so the outer ListView never receives a recycled
            // one from this adapter.
            return view;
        }
    }

    /**
     * 开启多线程后台接收图片
     *
     */
    class LoadPicThread extends Thread {
        /**
         * Worker thread that downloads one image and posts it to the given handler. The download
         * has to run off the main thread because Android rejects network I/O on it.
         */
        private Handler pic_hdl;
        private String imageUrl;
        public LoadPicThread(Handler pic_hdl,String imageUrl) {
            this.pic_hdl = pic_hdl;
            this.imageUrl = imageUrl;
        }

        public void run() {
            // imageUrl starts with "/", so the server name plus this path forms the full address.
            Bitmap img = getUrlImage(LoginData.getServerName() + imageUrl);
            Message msg = pic_hdl.obtainMessage();
            msg.what = 0;
            msg.obj = img;
            // A failed download sends a null bitmap, and setImageBitmap(null) leaves the view with
            // no image.
            pic_hdl.sendMessage(msg);
        }

    }

    /**
     * 处理接收到的网络图片
     *
     */
    @SuppressLint("HandlerLeak")
    class PicHandler extends Handler {
        /**
         * Holds the ImageView that this handler fills; getView creates one handler for each image
         * view.
         */
        private ImageView imageV;
        public PicHandler(ImageView img) {
            this.imageV = img;
        }
        public void handleMessage(Message msg) {
            Bitmap myimg = (Bitmap) msg.obj;
            // Runs on the thread that created the handler, which is the main thread when getView
            // creates it.
            imageV.setImageBitmap(myimg);
        }

    }

    /**
     * 辅助类：作为convertView的tag存储更新所需View。
     */
    class ViewHolder {
        /**
         * Cached views for one problem row, stored as the row's tag so a recycled row skips
         * findViewById.
         */
        TextView textViewFieldLabel;
        TextView textViewFieldContent;
    }


    // Adapter for a stage's nested problem list. It keeps the list passed in, so the load methods
    // fill that list in place and then call notifyDataSetChanged.
    class ListAdapter extends BaseAdapter {
        private List data;// 重要：listView显示数据都在这里面
        private Context mContext;

        public ListAdapter(List s, Context context) {
            this.data = s;
            this.mContext = context;
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int arg0) {
            return data.get(arg0);
        }

        public long getItemId(int arg0) {
            return arg0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            Map map = (Map) data.get(position);
            ViewHolder viewHolder = null;
            // convertView is reused when the ListView supplies one. setChidlListViewHeight passes
            // null, so every measured item is inflated fresh.
            if (null == convertView) {
                convertView = View.inflate(mContext, R.layout.pm2_risk_problem_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.textViewFieldLabel = (TextView) convertView
                        .findViewById(R.id.textViewMainListItem);
                viewHolder.textViewFieldLabel.setTextSize(16.0f);
                // The problem text is cut to one line with an ellipsis at the end, which keeps
                // each row's height predictable for the height sum.
                viewHolder.textViewFieldLabel.setMaxLines(1);
                viewHolder.textViewFieldLabel
                        .setEllipsize(TextUtils.TruncateAt.END);
                viewHolder.textViewFieldContent = (TextView) convertView
                        .findViewById(R.id.textViewNoteItem);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
// 更新状态 0：未整改或整改不合格 1：整改方已回复 2：复核方复查合格
            String status = ""+map.get("status");
            // Status codes "0", "1" and "2" become text; any other value, including "null" for a
            // missing key, is shown as it stands.
            if ("0".equals(status)) status = "未整改或整改不合格";
            else if ("1".equals(status)) status = "整改方已回复";
            else if ("2".equals(status)) status = "复核方复查合格";

            viewHolder.textViewFieldLabel.setText(""
                    + " 　"+(position + 1)+"、问题:"+ map.get("problemDescribe")
            );
            viewHolder.textViewFieldContent.setText(""
                    + " 　状态:" + status);
            return convertView;
        }
    }

    /**
     * 判断用户是否拥有权限
     */
    void checkUserPermission(final String projectId, final String permission) {
        // This uses the queue created in onCreate. Every request in this activity goes through
        // this queue, and so does the cancelAll in onStop.
        BaseStringRequest sRequest = new BaseStringRequest(
                Request.Method.POST,
                LoginData.getServerName()
                        + "/padPm.do?method=checkPermission",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The reply is parsed as a JSON object. canDo keeps the text of its canDo
                        // value, so a missing key becomes "null", which the checks treat as no
                        // permission.
                        Map<String, Object> map = Util.getMapForJson(response);
                        String success = "" + map.get("success");
                        canDo = "" + map.get("canDo");
                        // Redraws every outer row, so the handle row adds or drops its take-photo
                        // buttons to match the new canDo.
                        mAdapter.notifyDataSetChanged();

                        // A success value of "0" shows a network error toast, but canDo has
                        // already been set from the same reply.
                        if ("0".equals(success)) {
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    "网络出错", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }, new Response.ErrorListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onErrorResponse(VolleyError error) {
                // After a failed request canDo keeps its earlier value, empty at start-up. The
                // photo buttons then stay hidden and the stage buttons show the no-permission
                // dialog.
                Toast toast = Toast.makeText(getApplicationContext(),
                        "网络出错", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
        }
        ) {

            // 在这里设置需要post的参数
            protected Map<String, String> getParams() throws AuthFailureError {
                // projectId and the permission name go as form fields; onCreate asks for
                // pm2AreaCheckAdd.
                Map<String, String> params = new HashMap<String, String>();
                params.put("projectId", projectId);
                params.put("permission", permission);
                params.put("os", "android");
                return params;
            }
        };
        mRequestQueue.add(sRequest);
    }

    /**
     * 获取网络图片
     * @param imageUrl
     * @return
     */
    public Bitmap getUrlImage(String imageUrl) {
        // Returns null when anything in the try block throws, from a malformed URL to a failed
        // connection.
        Bitmap img = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL picurl = new URL(imageUrl);
            conn = (HttpURLConnection) picurl.openConnection();
            // The connect step times out after 6000 ms, and caching is off, so each call reads the
            // image from the server.
            conn.setConnectTimeout(6000);// 设置超时
            conn.setDoInput(true);
            conn.setUseCaches(false);// 不缓存
            conn.connect();
            is = conn.getInputStream();// 获得图片的数据流
            // decodeStream returns null, rather than throwing, for data it cannot decode.
            img = BitmapFactory.decodeStream(is);// 读取图像数据
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, handing the stream and connection to Util.release.
            Util.release(is, conn);
        }
        return img;
    }




}
