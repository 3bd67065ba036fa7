/*
 * Lists knowledge-base records fetched page by page from the server, lets the user filter them,
 * and opens a tapped record's attachment in another app. The modelFlg extra, "A" to "J", chooses
 * several things: the server method, the extra docType parameter, which dialog inputs stay
 * visible, how each row is rendered and the folder the attachment is downloaded from. The filter
 * values live in fields that loadData's request reads when Volley builds its parameters, and each
 * response is appended to the shared listData that ListAdapter renders. The org strip, the refresh
 * item and the dialog's confirm button each empty listData and reset the start offset before
 * calling loadData. A row tap starts a ViewAttachmentAsyncTask, which calls downloadAttachment off
 * the UI thread, and posts a click count alongside it.
 */
package com.zt.pm2.knowledgeBase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.readystatesoftware.viewbadger.BadgeView;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.OnPullToRefreshListener;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.helper.OfficeDocumentOpen;
import com.zt.update.WpsInstall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The lint suppression covers the inflate calls that pass no parent: the org items, the query
 * dialog view and, through View.inflate, the list rows.
 */
@SuppressLint("InflateParams")
public class CommonShowKnowledgeActivity  extends PullToRefreshListActivity{
    
    /**
     * Read once from the launching intent in onCreate and never changed afterwards. A null or
     * unexpected value matches no branch: loadData then posts with an empty method name, row taps
     * do nothing and the query dialog keeps all its inputs visible.
     */
    private String modelFlg = "";//一级菜单  包括A至J
    
    /**
     * Created in init. onStop cancels requests tagged with this activity, and once onDestroy stops
     * the queue it dispatches no further requests.
     */
    private RequestQueue mRequestQueue;
    
    /**
     * One loading dialog is shared by loadData and clickCountKnowledge; each shows it and each of
     * their listeners dismisses it. A row tap during a page load leaves both requests outstanding,
     * so the first response to arrive closes the dialog for both.
     */
    private HkDialogLoading alert;
    
    /**
     * Starts as the "orgId" intent extra and changes only through an org-strip click. The refresh
     * item keeps it, so a refresh clears every other filter but stays within the same
     * organisation.
     */
    private String orgId = "";//组织机构
    
    /**
     * These five filters use "" for unset, and all of them are sent with every list request, empty
     * or not. The query dialog's spinners write type, level and constructionPhase directly, while
     * constructionPosition and title are copied from its text fields only on confirm.
     */
    private String type = "";//类型
    private String level = "";//星级
    private String constructionPhase = "";//施工阶段
    private String constructionPosition = "";//施工部位
    private String title ="";//标题
    
    /**
     * Parallel to orgNameArray by index. The strip loop walks orgNameArray and reads orgIdArray
     * with the same index, so orgIdArray must be at least as long.
     */
    private String[] orgNameArray;//组织机构中文
    private String[] orgIdArray;//组织机构id
    /**
     * The type spinner shows typeNameArray and its listener maps the chosen position into
     * typeIdArray, so both resource arrays must list their entries in the same order and length.
     */
    private String[] typeNameArray;//常用类型 中文
    private String[] typeIdArray;//常用类型 id
    /**
     * Same pairing for the star-level spinner: position n in levelNameArray selects
     * levelIdArray[n].
     */
    private String[] levelNameArray;//星级 中文
    private String[] levelIdArray;//星级 id
    /**
     * Same pairing for the construction-phase spinner: position n in phaseNameArray selects
     * phaseIdArray[n].
     */
    private String[] phaseNameArray;//施工阶段 中文
    private String[] phaseIdArray;//施工阶段 id
    
    /**
     * Null until the first org-strip click, which is why the refresh item checks it before hiding.
     */
    BadgeView badgeNow;//当前点击的badge
    /**
     * Holds one badge per org item, in strip order. An org click hides all of them, then shows
     * only the clicked item's badge.
     */
    List<BadgeView> badgeList = new ArrayList<BadgeView>();//badge的list
    /**
     * initScrollerView fills it and then hides it at its end, so org clicks only reach the
     * listener once the strip is made visible.
     */
    private HorizontalScrollView orgScrollView;// 水平滚动条
    
    /**
     * The same list object is handed to ListAdapter, so adding or clearing here changes what the
     * adapter reports; each change is followed by notifyDataSetChanged. onListItemClick indexes it
     * by the clicked position.
     */
    private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
    
    private ListAdapter mAdapter;
    
    /**
     * Rebuilt each time the query item is selected, and set back to null by either dialog button.
     */
    private AlertDialog.Builder dialogNewKeyword = null;// 对话框

    /**
     * The extras must be read before init, because init immediately calls loadData, whose request
     * uses modelFlg's method and the current orgId.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm2_knowledgebase_classifyquery_projectlist);
        listview = getListView();
        listview.setOnScrollListener(this);
        Intent intent = this.getIntent();
        modelFlg = intent.getStringExtra("modelFlg");
        orgId = intent.getStringExtra("orgId");
        // Sets only the window title; the title filter field keeps its "" initial value.
        this.setTitle(intent.getStringExtra("title"));
        init();
    }
    
    /**
     * Order matters here. The resource arrays must be loaded before initScrollerView walks
     * orgNameArray, and the dialog, the queue and the adapter must exist before the first loadData
     * shows the dialog, queues the request and later notifies the adapter.
     */
    void init(){
        
        Resources res = getResources();
        orgNameArray = res.getStringArray(R.array.orgName);// 组织机构中文
        orgIdArray = res.getStringArray(R.array.orgId);// 组织机构id
        typeNameArray = res.getStringArray(R.array.typeNameSpinner);// 常用类型 中文
        typeIdArray = res.getStringArray(R.array.typeIdSpinner);// 常用类型 id
        levelNameArray = res.getStringArray(R.array.levelNameSpinner);// 星级 中文
        levelIdArray = res.getStringArray(R.array.levelIdSpinner);// 星级 id
        phaseNameArray = res.getStringArray(R.array.phaseNameSpinner);//施工阶段 中文
        phaseIdArray = res.getStringArray(R.array.phaseIdSpinner);// 施工阶段 id
        
        initScrollerView();
        
        alert = new HkDialogLoading(this);
        
        mRequestQueue = Volley.newRequestQueue(this);
        
        // Passes listData itself, so the adapter always sees the activity's current rows.
        mAdapter = new ListAdapter(listData,CommonShowKnowledgeActivity.this);
        setListAdapter(mAdapter);
        
        loadData();
        
        // The callback ignores its start and limit arguments, because loadData reads getStart and
        // getLimit itself. It does not clear listData, so each refresh appends the next response
        // after the current rows.
        setOnPullToRefreshListener(new OnPullToRefreshListener() {
            @Override
            public void onRefresh(int start, int limit) {
                loadData();
            }
        });
    }
    
    /**
     * For each org it inflates an item, adds it to orgView, attaches a badge and tags the item
     * with a map holding its id and badge. The shared click listener can then work from the tapped
     * view alone.
     */
    void initScrollerView() {
        orgScrollView = (HorizontalScrollView) findViewById(R.id.orgScrollView);

        // 循环执行，添加新的布局
        for (int i = 0; i < orgNameArray.length; i++) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pm2_knowledgebase_org_item,
                    null);
            TextView text = (TextView) view.findViewById(R.id.orgName);
            text.setText(orgNameArray[i]);

            // The listener reads everything from the view's tag rather than from the loop index.
            // The tag is set later in the same iteration, before any click can arrive.
            view.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onClick(View v) {
                    Map<String, Object> item = (Map<String, Object>) v.getTag();
                    // Switching organisation also drops every dialog filter, so the first page of
                    // the new organisation is unfiltered.
                    orgId = (String) item.get("orgId");
                    type = "";
                    level = "";
                    constructionPhase = "";
                    constructionPosition = "";
                    title = "";
                    
                    Iterator<BadgeView> ite = badgeList.iterator();
                    // 隐藏其它的badge
                    while(ite.hasNext()){ 
                        ite.next().hide();
                    }
                    // 显示当前的badge
                    badgeNow = (BadgeView) item.get("badge");
                    badgeNow.show();

                    // The list is emptied and redrawn before the request goes out, so rows from
                    // the previous organisation disappear at once. setStart(0) makes the request
                    // ask for the first page.
                    listData.clear();
                    mAdapter.notifyDataSetChanged();
                    setStart(0);
                    loadData();
                }
            });

            // Looked up again on each pass; every item goes into the same orgView container, in
            // resource-array order.
            LinearLayout linearLayout = (LinearLayout) orgScrollView.findViewById(R.id.orgView);
            linearLayout.addView(view);

            BadgeView badge = new BadgeView(this, view);
            badge.setBadgePosition(2);
            badge.setText("Yes");
            badge.setTextColor(Color.WHITE);
            badge.setBadgeBackgroundColor(Color.RED);
            badge.setTextSize(8);
            
            // Added in the same order as the items, so badgeList index i belongs to
            // orgNameArray[i].
            badgeList.add(badge);

            // Pairs the org id with this item's badge; the click handler reads both keys.
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("orgId", orgIdArray[i]);
            item.put("badge", badge);

            view.setTag(item);

        }

        orgScrollView.setVisibility(View.GONE);
    }
    
    /**
     * Every flag branch does the same thing. An empty documentUpUrl shows a toast; otherwise the
     * download task starts and a click count is posted. The count's second argument is "8" for "H"
     * and "" for every other flag, and a flag outside "A" to "J" makes a tap do nothing.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Map<String, Object> item = listData.get(position);
        // The value is converted with + "", so a non-string value such as the number 42 becomes
        // "42" and is passed on like a file name.
        if ("A".equals(modelFlg)){//
            // 取得附件路径,开始下载并打开文档
            String value = item.get("documentUpUrl") == null ? "" : item.get("documentUpUrl") + "";
            // A missing documentUpUrl key gives an empty value, which shows the empty-attachment
            // toast.
            if(!"".equals(value)){
                // Reset before the task runs. downloadAttachment sets it to true on the background
                // thread, and only after the download call returns normally.
                openDocSussces = false;
                // A new task is made for each tap, since an AsyncTask instance can be executed
                // only once.
                ViewAttachmentAsyncTask attachmentAsyncTask = new ViewAttachmentAsyncTask();
                attachmentAsyncTask.execute(value);
                
                // Posted immediately, whether or not the download later succeeds. A row without an
                // "id" key sends the text "null", because null + "" yields "null".
                clickCountKnowledge( item.get("id") + "", "");//点击计数

            }else{
                Toast toast = Toast.makeText(getApplicationContext(), "附件为空！", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }else if("B".equals(modelFlg)){
            
            // 取得附件路径,开始下载并打开文档
            String value = item.get("documentUpUrl") == null ? "" : item.get("documentUpUrl") + "";
            if(!"".equals(value)){
                openDocSussces = false;
                ViewAttachmentAsyncTask attachmentAsyncTask = new ViewAttachmentAsyncTask();
                attachmentAsyncTask.execute(value);
                
                // Same handling as the "A" branch, again with an empty second argument for the
                // count.
                clickCountKnowledge( item.get("id") + "", "");//点击计数

            }else{
                Toast toast = Toast.makeText(getApplicationContext(), "附件为空！", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }else if("C".equals(modelFlg)){
            // 取得附件路径,开始下载并打开文档
            String value = item.get("documentUpUrl") == null ? "" : item.get("documentUpUrl") + "";
            if(!"".equals(value)){
                openDocSussces = false;
                ViewAttachmentAsyncTask attachmentAsyncTask = new ViewAttachmentAsyncTask();
                attachmentAsyncTask.execute(value);
                
                clickCountKnowledge( item.get("id") + "", "");//点击计数

            }else{
                Toast toast = Toast.makeText(getApplicationContext(), "附件为空！", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }else if("D".equals(modelFlg)){
            
            // 取得附件路径,开始下载并打开文档
            String value = item.get("documentUpUrl") == null ? "" : item.get("documentUpUrl") + "";
            if(!"".equals(value)){
                openDocSussces = false;
                ViewAttachmentAsyncTask attachmentAsyncTask = new ViewAttachmentAsyncTask();
                attachmentAsyncTask.execute(value);
                
                clickCountKnowledge( item.get("id") + "", "");//点击计数

            }else{
                Toast toast = Toast.makeText(getApplicationContext(), "附件为空！", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }else if("E".equals(modelFlg)){
            
            // 取得附件路径,开始下载并打开文档
            String value = item.get("documentUpUrl") == null ? "" : item.get("documentUpUrl") + "";
            if(!"".equals(value)){
                openDocSussces = false;
                ViewAttachmentAsyncTask attachmentAsyncTask = new ViewAttachmentAsyncTask();
                attachmentAsyncTask.execute(value);
                
                clickCountKnowledge( item.get("id") + "", "");//点击计数

            }else{
                Toast toast = Toast.makeText(getApplicationContext(), "附件为空！", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }else if("F".equals(modelFlg)){
            
            // 取得附件路径,开始下载并打开文档
            String value = item.get("documentUpUrl") == null ? "" : item.get("documentUpUrl") + "";
            if(!"".equals(value)){
                openDocSussces = false;
                ViewAttachmentAsyncTask attachmentAsyncTask = new ViewAttachmentAsyncTask();
                attachmentAsyncTask.execute(value);
                
                clickCountKnowledge( item.get("id") + "", "");//点击计数

            }else{
                Toast toast = Toast.makeText(getApplicationContext(), "附件为空！", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }else if("G".equals(modelFlg)){
            
            // 取得附件路径,开始下载并打开文档
            String value = item.get("documentUpUrl") == null ? "" : item.get("documentUpUrl") + "";
            if(!"".equals(value)){
                openDocSussces = false;
                ViewAttachmentAsyncTask attachmentAsyncTask = new ViewAttachmentAsyncTask();
                attachmentAsyncTask.execute(value);
                
                clickCountKnowledge( item.get("id") + "", "");//点击计数

            }else{
                Toast toast = Toast.makeText(getApplicationContext(), "附件为空！", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }else if("H".equals(modelFlg)){
            
            // 取得附件路径,开始下载并打开文档
            String value = item.get("documentUpUrl") == null ? "" : item.get("documentUpUrl") + "";
            if(!"".equals(value)){
                openDocSussces = false;
                ViewAttachmentAsyncTask attachmentAsyncTask = new ViewAttachmentAsyncTask();
                attachmentAsyncTask.execute(value);
                
                // Only "H" passes "8" here. The value reaches the server as the count request's
                // modelFlg parameter, not as the activity's own flag.
                clickCountKnowledge( item.get("id") + "", "8");//点击计数

            }else{
                Toast toast = Toast.makeText(getApplicationContext(), "附件为空！", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }else if("I".equals(modelFlg)){
            
            // 取得附件路径,开始下载并打开文档
            String value = item.get("documentUpUrl") == null ? "" : item.get("documentUpUrl") + "";
            if(!"".equals(value)){
                openDocSussces = false;
                ViewAttachmentAsyncTask attachmentAsyncTask = new ViewAttachmentAsyncTask();
                attachmentAsyncTask.execute(value);
                
                clickCountKnowledge( item.get("id") + "", "");//点击计数

            }else{
                Toast toast = Toast.makeText(getApplicationContext(), "附件为空！", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }else if("J".equals(modelFlg)){
            
            // 取得附件路径,开始下载并打开文档
            String value = item.get("documentUpUrl") == null ? "" : item.get("documentUpUrl") + "";
            if(!"".equals(value)){
                openDocSussces = false;
                ViewAttachmentAsyncTask attachmentAsyncTask = new ViewAttachmentAsyncTask();
                attachmentAsyncTask.execute(value);
                
                clickCountKnowledge( item.get("id") + "", "");//点击计数

            }else{
                Toast toast = Toast.makeText(getApplicationContext(), "附件为空！", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }
    
    /**
     * 点击计数
     * @param id
     * @param modelFlg
     */
    private void clickCountKnowledge( final String id ,  final String  modelFlg){
        // Shows the shared loading dialog; both listeners below dismiss it, on success and on
        // error.
        alert.show();

        // The server name is read at call time, so the count goes to whichever server LoginData
        // reports at that moment.
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()
                + "/padPm.do?method=clickCountKnowledge", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Any success value whose text form is not exactly "1" counts as failure. A
                // missing key gives "null" and shows the toast even though the HTTP call itself
                // worked.
                Map<String , Object> datas = Util.getMapForJson(response);
                String success = datas.get("success") + "";
                if(!"1".equals(success)){
                    Toast toast = Toast.makeText(getApplicationContext(), "网络错误！", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                alert.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport error the dialog is closed first, then the same toast as a
                // non-"1" reply is shown.
                alert.dismiss();

                Toast toast = Toast.makeText(getApplicationContext(), "网络错误！", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Here modelFlg is the method parameter, which hides the field of the same name.
                // "H" taps send "8" and all other taps send "", never the activity's own letter.
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", id);
                map.put("modelFlg", modelFlg);

                return map;
            }
        };
        // Volley delivers both listeners on the main thread, so they can touch alert and show
        // toasts directly.
        mRequestQueue.add(request);
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.template_menu, menu);

        // setMenuIconVisible may throw; the exception is only printed and the menu is still
        // returned.
        CommonFunction common = new CommonFunction();// 设置显示菜单中的图标
        try {
            common.setMenuIconVisible(menu, true);
        } catch (Exception e1) {
            e1.printStackTrace();        }

        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Tells the framework whether the item was handled; both handled branches set it to true.
        boolean ret = false;

        switch (item.getItemId()) {
        // Clears all dialog filters and the rows, then reloads the first page. orgId is kept, and
        // the badge is hidden while badgeNow still points at it.
        case R.id.menu_news_refresh:
            if(badgeNow != null){
                badgeNow.hide();
            }
            listData.clear();
            mAdapter.notifyDataSetChanged();
            type = "";
            level = "";
            constructionPhase = "";
            constructionPosition = "";
            title ="";
            // The start is reset before loadData, so the first page is requested rather than the
            // page after the rows just cleared.
            setStart(0);
            loadData();
            
            ret = true;
            break;
        case R.id.menu_news_query:// 查询事件
            // The filters are cleared as soon as the dialog opens. Cancelling puts the previous
            // filters back, so the next page load still matches the rows shown.
            final String[] oldFilters = {type, level, constructionPhase, constructionPosition, title};
            type = "";
            level = "";
            constructionPhase = "";
            constructionPosition = "";
            title ="";
            
            // A new builder and view are made each time, so the spinners and text fields always
            // start at their defaults instead of the last query's choices.
            dialogNewKeyword = new AlertDialog.Builder(this);
            dialogNewKeyword.setTitle("按条件查询");
            // Because the view is freshly inflated, each spinner that gets a listener reports its
            // initial position 0 once laid out. For "A", type therefore becomes typeIdArray[0]
            // even if the user never touches the spinner, unless typeNameArray[0] is empty.
            final View keywordDialogView = LayoutInflater.from(this).inflate(
                    R.layout.pm2_knowledgebase_type_query_dialog, null);
            
            dialogNewKeyword.setView(keywordDialogView);
            
            // The flags show different inputs. "A" keeps the type spinner and the title field. "D"
            // hides nothing, which shows the level and phase spinners, the position field and a
            // type spinner with no adapter. Every other flag hides all three spinners and the
            // position field, so editTitleText is the only input left visible.
            if("A".equals(modelFlg)){//常用类型
                
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog2)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.starLevelSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog3)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.constructionStageSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog4)).setVisibility(View.GONE);
                ((EditText)keywordDialogView.findViewById(R.id.editTextTDialog)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty2)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty3)).setVisibility(View.GONE);
                
                Spinner typeSpinner = (Spinner)keywordDialogView.findViewById(R.id.menuTypeSpinner);
                  
                // The listener turns the chosen position into an id from typeIdArray; the
                // displayed name is only checked for being non-empty.
                typeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, typeNameArray)); 
                 /* 添加Spinner事件监听 */  
                typeSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
                
            }else if("B".equals(modelFlg)){
                
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog1)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.menuTypeSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog2)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.starLevelSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog3)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.constructionStageSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog4)).setVisibility(View.GONE);
                ((EditText)keywordDialogView.findViewById(R.id.editTextTDialog)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty1)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty2)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty3)).setVisibility(View.GONE);
                
            }else if("C".equals(modelFlg)){//工程专业施工资料
                
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog1)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.menuTypeSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog2)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.starLevelSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog3)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.constructionStageSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog4)).setVisibility(View.GONE);
                ((EditText)keywordDialogView.findViewById(R.id.editTextTDialog)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty1)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty2)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty3)).setVisibility(View.GONE);
                
            }else if("D".equals(modelFlg)){//经验教训
                
                // Only "D" gets the level and phase spinners. Their listeners write level and
                // constructionPhase while the dialog is still open.
                Spinner starLevelSpinner = (Spinner)keywordDialogView.findViewById(R.id.starLevelSpinner); 
                starLevelSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, levelNameArray)); 
                starLevelSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImplLevel());
                
                Spinner constructionStageSpinner = (Spinner)keywordDialogView.findViewById(R.id.constructionStageSpinner); 
                constructionStageSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, phaseNameArray)); 
                constructionStageSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImplPhase());
                
            }else if("E".equals(modelFlg)){
                
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog1)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.menuTypeSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog2)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.starLevelSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog3)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.constructionStageSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog4)).setVisibility(View.GONE);
                ((EditText)keywordDialogView.findViewById(R.id.editTextTDialog)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty1)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty2)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty3)).setVisibility(View.GONE);
                
            }else if("F".equals(modelFlg)){//深化设计及处理措施
                
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog1)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.menuTypeSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog2)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.starLevelSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog3)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.constructionStageSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog4)).setVisibility(View.GONE);
                ((EditText)keywordDialogView.findViewById(R.id.editTextTDialog)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty1)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty2)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty3)).setVisibility(View.GONE);
                
            }else if("G".equals(modelFlg)){
                
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog1)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.menuTypeSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog2)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.starLevelSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog3)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.constructionStageSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog4)).setVisibility(View.GONE);
                ((EditText)keywordDialogView.findViewById(R.id.editTextTDialog)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty1)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty2)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty3)).setVisibility(View.GONE);
                
            }else if("H".equals(modelFlg)){//国家施工标准
                
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog1)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.menuTypeSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog2)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.starLevelSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog3)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.constructionStageSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog4)).setVisibility(View.GONE);
                ((EditText)keywordDialogView.findViewById(R.id.editTextTDialog)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty1)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty2)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty3)).setVisibility(View.GONE);
                
            }else if("I".equals(modelFlg)){//集团施工标准
                
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog1)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.menuTypeSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog2)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.starLevelSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog3)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.constructionStageSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog4)).setVisibility(View.GONE);
                ((EditText)keywordDialogView.findViewById(R.id.editTextTDialog)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty1)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty2)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty3)).setVisibility(View.GONE);
                
            }else if("J".equals(modelFlg)){//重点工序
                
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog1)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.menuTypeSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog2)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.starLevelSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog3)).setVisibility(View.GONE);
                ((Spinner)keywordDialogView.findViewById(R.id.constructionStageSpinner)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textVDialog4)).setVisibility(View.GONE);
                ((EditText)keywordDialogView.findViewById(R.id.editTextTDialog)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty1)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty2)).setVisibility(View.GONE);
                ((TextView)keywordDialogView.findViewById(R.id.textempty3)).setVisibility(View.GONE);
                
            }
            
            // By now the spinner filters have already been set by their listeners. This button
            // adds the values of the two text fields and reloads from the first page.
            dialogNewKeyword.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    
                    EditText eText = (EditText) keywordDialogView.findViewById(R.id.editTextTDialog);
                    // The field is read even when hidden. For flags other than "D" the user could
                    // not edit it, so it holds only the layout's starting text.
                    constructionPosition = eText.getText().toString();
                    
                    EditText titleText = (EditText) keywordDialogView.findViewById(R.id.editTitleText);
                    // Read for every flag, since no branch hides editTitleText.
                    title = titleText.getText().toString();
                    
                    listData.clear();
                    mAdapter.notifyDataSetChanged();
                    setStart(0);
                    loadData();
                    
                    dialog.dismiss();
                    // The builder is dropped after use; the next query selection creates a fresh
                    // one.
                    dialogNewKeyword = null;
                }

            });

            dialogNewKeyword.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Puts back the snapshot taken when the dialog opened, undoing the clearing
                    // and any spinner choices made since. No reload happens, so the rows on screen
                    // stay as they were.
                    type = oldFilters[0];
                    level = oldFilters[1];
                    constructionPhase = oldFilters[2];
                    constructionPosition = oldFilters[3];
                    title = oldFilters[4];
                    dialog.dismiss();

                    dialogNewKeyword = null;
                }

            });

            // Shows the dialog and returns at once; the filters change later, through the spinner
            // listeners and the two buttons.
            dialogNewKeyword.create().show();

            
            ret = true;
            break;
        default:
            // Items not handled here go to the base class.
            ret = super.onOptionsItemSelected(item);
            break;
        }

        return ret;

    }
    
    @Override
    public void onStop() {
        super.onStop();

        // Cancels requests tagged with this activity whenever it leaves the screen, which also
        // happens while an app opened from onPostExecute is in front.
        mRequestQueue.cancelAll(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue ends all further dispatching; onStop has already cancelled the tagged
        // requests.
        mRequestQueue.stop();
    }
    
    /**
     * Picks the server method from modelFlg, shows the loading dialog and queues one POST for the
     * current page; the rows are appended on success. "H", "I" and "J" share getKnowledgeList and
     * are told apart only by the docType parameter.
     */
    void loadData(){
        
        String method = "";
        if ("A".equals(modelFlg)){// 常用类型
            method = "getEngineerRecommend";
        }else if("B".equals(modelFlg)){
            method = "getSampleAudit";
        }else if("C".equals(modelFlg)){// 工程专业施工资料
            method = "getProfessionWater";
        }
        else if("D".equals(modelFlg)){// 经验教训
            method = "getLessonsLearned";
        }else if("E".equals(modelFlg)){
             method = "getOperateInstruction";
        }else if("F".equals(modelFlg)){//深化设计及处理措施
             method = "getDepthDesign";
        }else if("G".equals(modelFlg)){
             method = "getWithConstruction";
        }else if("H".equals(modelFlg)){//国家施工标准
             method = "getKnowledgeList";
        }else if("I".equals(modelFlg)){//集团施工标准
             method = "getKnowledgeList";
        }else if("J".equals(modelFlg)){//重点工序
             method = "getKnowledgeList";
        }

        // Shown before the request is queued; both listeners dismiss it.
        alert.show();

        // 构造请求对象
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()
                + "/padPm.do?method=" + method, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Rows are appended, not replaced, so successive pages accumulate, and callers
                // that want a fresh list clear listData first.
                List<Map<String, Object>> tempList = Util.jsonToList(response);// 通过Json转换处理
                listData.addAll(tempList);

                mAdapter.notifyDataSetChanged();

                alert.dismiss();
            }
        }, new Response.ErrorListener() {

            // On failure listData is left as it was and only a toast appears.
            @Override
            public void onErrorResponse(VolleyError error) {
                alert.dismiss();

                Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body, so the values sent are
                // the fields as they are at that moment, not when loadData ran. Unset filters go
                // out as empty strings, for example title "".
                Map<String, String> map = new HashMap<String, String>();
                map.put("start", getStart() + "");
                map.put("limit", getLimit() + "");
                map.put("orgId", orgId);
                map.put("type", type);
                map.put("level", level);
                map.put("constructionPhase", constructionPhase);
                map.put("constructionPosition", constructionPosition);
                map.put("title", title);
                
                // Only these three flags add docType, with the fixed values below; the other flags
                // send no docType key.
                if("H".equals(modelFlg)){
                    map.put("docType", "8");
                }
                if("I".equals(modelFlg)){
                    map.put("docType", "9");
                }
                if("J".equals(modelFlg)){
                    map.put("docType", "10");
                }

                return map;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId());

                return map;
            }
        };
        // Nothing is sent until the queue dispatches the request on its own worker thread.
        mRequestQueue.add(request);

    }
    
    /** 当前点击附件Intent */
    Intent attachmentIntent = null;
    /**
     * Written by downloadAttachment on the background thread; onListItemClick resets it to false
     * before each download.
     */
    Boolean openDocSussces = false;

    /**
     * 下载一个附件，成功时置openDocSussces为true
     * 
     * @param value
     *            附件文件名，格式为：文件名.扩展名
     * @throws Exception
     *             如果附件名无法解析或下载失败
     */
    void downloadAttachment( String value) throws Exception {

        // 通过取得附件地址的值
        String fileName = "";
        // For empty input, or a name with no dot, both parts stay "": for example "readme" gives
        // fileName "" and fileType "". A leading dot still splits, so ".pdf" gives fileName "" and
        // fileType "pdf".
        String fileType = "";
        if(!"".equals(value)){
            // Splits at the last dot: "report.v2.pdf" gives fileName "report.v2" and fileType
            // "pdf".
            int dot = value.lastIndexOf('.');
            if (dot >= 0){
                fileName = value.substring(0, dot) ;
                fileType = value.substring(dot + 1) ;
            }
        }

       // The intent is stored in the shared field rather than returned. ViewAttachmentAsyncTask
       // reads it inside the same synchronized block that called this method.
       attachmentIntent =  OfficeDocumentOpen.getFileIntent( LoginData.getServerName() ,  fileName ,  fileType) ;
        
        // 判断附件类型是否有相应应用处理
        if ( attachmentIntent != null && OfficeDocumentOpen.isIntentAvailable(this, attachmentIntent)) {
            
            // 开始下载附件
            if ("A".equals(modelFlg)){// 常用类型
                // A download happens only when the intent is non-null and some installed app can
                // handle it; otherwise the method returns and openDocSussces stays false. The URL
                // rejoins name and type with a dot, so "report.v2.pdf" is fetched under the same
                // file name in this flag's folder.
                OfficeDocumentOpen.downloadFile(LoginData.getServerName() + "/attachment/KnowledgeBase/EngineerRecommend/" + fileName + "." + fileType);//工程建议
            }
            else if("B".equals(modelFlg)){
                OfficeDocumentOpen.downloadFile(LoginData.getServerName() + "/attachment/KnowledgeBase/SampleAudit/" + fileName + "." + fileType);
            }
            else if("C".equals(modelFlg)){// 工程专业施工资料
                OfficeDocumentOpen.downloadFile(LoginData.getServerName() + "/attachment/KnowledgeBase/ProfessionWater/" + fileName + "." + fileType);
            }
            else if("D".equals(modelFlg)){// 经验教训
                // "D" is the only flag whose folder sits directly under /attachment instead of
                // /attachment/KnowledgeBase.
                OfficeDocumentOpen.downloadFile(LoginData.getServerName() + "/attachment/LessonsLearned/" + fileName + "." + fileType);
            }
            else if("E".equals(modelFlg)){
                OfficeDocumentOpen.downloadFile(LoginData.getServerName() + "/attachment/KnowledgeBase/OperateInstruction/" + fileName + "." + fileType);
            } 
            else if("F".equals(modelFlg)){// 深化设计及处理措施
                OfficeDocumentOpen.downloadFile(LoginData.getServerName() + "/attachment/KnowledgeBase/DepthDesign/" + fileName + "." + fileType);
            }
            else if("G".equals(modelFlg)){
                OfficeDocumentOpen.downloadFile(LoginData.getServerName() + "/attachment/KnowledgeBase/WithConstruction/" + fileName + "." + fileType);
            }
            else if("H".equals(modelFlg)){// 国家施工标准
                OfficeDocumentOpen.downloadFile(LoginData.getServerName() + "/attachment/KnowledgeBase/Standard/" + fileName + "." + fileType);
            }
            else if("I".equals(modelFlg)){// 集团施工标准
                OfficeDocumentOpen.downloadFile(LoginData.getServerName() + "/attachment/KnowledgeBase/GroupStandard/" + fileName + "." + fileType);
            }
            else if("J".equals(modelFlg)){// 重点工序
                OfficeDocumentOpen.downloadFile(LoginData.getServerName() + "/attachment/KnowledgeBase/FocusProcessing/" + fileName + "." + fileType);
            }
            
            // Reached only after the flag's download call returns without throwing. An exception
            // from downloadFile propagates to the caller and leaves the flag false.
            openDocSussces = true;
        }
        
    }
    
    /**
     * Reads the list it was given on every call, so it reflects the current contents of listData.
     */
    class ListAdapter extends BaseAdapter {

        private List data;

        private Context mContext;

        public ListAdapter(List data, Context mContext) {
            this.data = data;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            // The size of listData at the moment the list view asks.
            return data.size();
        }

        @Override
        public Object getItem(int arg0) {
            return data.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The position doubles as the id, so ids are not stable across a clear and reload.
            return arg0;
        }

        /**
         * Recycled rows are reused through ViewHolder. For flags "A" to "J" every branch sets both
         * text views and hides the note view, so a recycled row keeps nothing from its previous
         * item.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            @SuppressWarnings("unchecked")
            final Map<String, Object> item = (Map<String, Object>) data.get(position);

            ViewHolder viewHolder = null;
            if (convertView == null) {

                // Inflated with no parent the first time a row is needed; later calls reach the
                // same views through the tag.
                convertView = View.inflate(mContext, R.layout.pm2_knowledgebase_classifyquery_projectlist_item, null);
                
                viewHolder = new ViewHolder();
                
                viewHolder.textViewMainListItem = (TextView) convertView.findViewById(R.id.textViewMainListItem);
                viewHolder.textViewSubListItem = (TextView) convertView.findViewById(R.id.textViewSubListItem);
                viewHolder.textViewNoteItem = (TextView) convertView.findViewById(R.id.textViewNoteItem);
                
                convertView.setTag(viewHolder);
                
            }else{
                
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            // Missing keys become the text "null" through + "", which matches none of the cases
            // below and is shown as it stands.
            String isEssence = item.get("isEssence")+"";//优秀通报
            String isPass = item.get("isPass")+"";//优秀通报
            
            // isPass takes priority over isEssence: isPass "1" gives the ★ marker and "2" gives △,
            // whatever isEssence is. Only after that does isEssence "1" give the request text,
            // while "2" or "" give nothing. Any other isEssence value, such as "0", is appended
            // unchanged.
            if("1".equals(isPass)){
                isEssence = " 　　<B>优秀做法</B>:★";
            }else if("2".equals(isPass)){
                isEssence = " 　　<B>优秀做法</B>:△";
            }else if("1".equals(isEssence)){
                isEssence = " 　　<B>优秀做法</B>:"+"申请优秀";
            }else if("2".equals(isEssence) || "".equals(isEssence)){
                isEssence = "";
            }

            if ("A".equals(modelFlg)){// 常用类型
                // Rows are numbered from 1, so position 2 shows as "3、" followed by the name.
                viewHolder.textViewMainListItem.setText((position + 1) + "、"+ item.get("name"));

                String str = " 　<B>类别</B>:"+item.get("erType")+
                        " 　　<B>作者</B>:"+item.get("author") +
                        "<br><B>具体做法</B>:   " +item.get("concreteMethod")+
                        "<br><B>附件名称</B>:   "+item.get("attachmentName")+
                        "<br><B>上传日期</B>:   "+item.get("reportDate")+isEssence +
                        "<br>";
                // Html.fromHtml turns the bold and line-break tags into styled text; item values
                // are concatenated in without escaping.
                viewHolder.textViewSubListItem.setText(Html.fromHtml(str));
                
                viewHolder.textViewNoteItem.setVisibility(View.GONE);
            }else if("B".equals(modelFlg)){
                viewHolder.textViewMainListItem.setText((position + 1) + "、"+ item.get("name"));

                String str = " 　<B>作者</B>:" + item.get("author")+
                        "<br><B>附件名称</B>:" + item.get("attachmentName")+
                        "<br><B>上传日期</B>:   "+item.get("reportDate")+isEssence +
                        "<br>";
                viewHolder.textViewSubListItem.setText(Html.fromHtml(str));
                
                viewHolder.textViewNoteItem.setVisibility(View.GONE);
            }else if("C".equals(modelFlg)){// 工程专业施工资料
                viewHolder.textViewMainListItem.setText((position + 1) + "、"+ item.get("name"));

                String str = " 　<B>作者</B>:   "+item.get("author")+
                        "<br><B>附件名称</B>:" + item.get("attachmentName")+
                        "<br><B>上传日期</B>:   "+item.get("reportDate")+isEssence +
                        "<br>";
                viewHolder.textViewSubListItem.setText(Html.fromHtml(str));
                
                viewHolder.textViewNoteItem.setVisibility(View.GONE);
            }else if("D".equals(modelFlg)){// 经验教训
                // "D" rows take their title from lessonName instead of name, and they show the
                // most fields, including star level and project manager.
                viewHolder.textViewMainListItem.setText((position + 1) + "、"+ item.get("lessonName"));

                String str = " 　<B>类别</B>:"+item.get("lessonType")+
                        " 　　<B>施工阶段</B>:"+item.get("constructionPhase") +
                        "<br><B>施工部位</B>:"+item.get("constructionPosition")+
                        " 　　<B>报告人</B>:"+item.get("talkMan")+
                        "<br><B>项目经理</B>:"+item.get("projectManager")+
                        " 　　<B>星级</B>:"+item.get("totalLevel")+
                        "<br><B>附件名称</B>:"+item.get("attachmentName")+
                        "<br><B>上传日期</B>:   "+item.get("reportDate")+isEssence +
                        "<br>";
                viewHolder.textViewSubListItem.setText(Html.fromHtml(str));
                
                viewHolder.textViewNoteItem.setVisibility(View.GONE);
            }else if("E".equals(modelFlg)){
                viewHolder.textViewMainListItem.setText((position + 1) + "、"+ item.get("name"));

                String str = " 　<B>作者</B>:   "+item.get("author")+
                        "<br><B>附件名称</B>:" + item.get("attachmentName")+
                        "<br><B>上传日期</B>:   "+item.get("reportDate")+isEssence +
                        "<br>";
                viewHolder.textViewSubListItem.setText(Html.fromHtml(str));
                
                viewHolder.textViewNoteItem.setVisibility(View.GONE);
            }else if("F".equals(modelFlg)){// 深化设计及处理措施
                viewHolder.textViewMainListItem.setText((position + 1) + "、"+ item.get("name"));

                String str = " 　<B>作者</B>:   "+item.get("author")+
                        "<br><B>附件名称</B>:" + item.get("attachmentName")+
                        "<br><B>上传日期</B>:   "+item.get("reportDate")+isEssence +
                        "<br>";
                viewHolder.textViewSubListItem.setText(Html.fromHtml(str));
                
                viewHolder.textViewNoteItem.setVisibility(View.GONE);
            }else if("G".equals(modelFlg)){
                viewHolder.textViewMainListItem.setText((position + 1) + "、"+ item.get("name"));

                String str = " 　<B>作者</B>:   "+item.get("author")+
                        "<br><B>附件名称</B>:" + item.get("attachmentName")+
                        "<br><B>上传日期</B>:   "+item.get("reportDate")+isEssence +
                        "<br>";
                viewHolder.textViewSubListItem.setText(Html.fromHtml(str));
                
                viewHolder.textViewNoteItem.setVisibility(View.GONE);
            }
            else if("H".equals(modelFlg)){// 国家施工标准
                viewHolder.textViewMainListItem.setText((position + 1) + "、"+ item.get("name"));

                // "H", "I" and "J" rows show only the attachment name, the upload date and the
                // marker.
                String str = "<B>附件名称</B>:" + item.get("attachmentName")+
                        "<br><B>上传日期</B>:   "+item.get("reportDate")+isEssence +
                        "<br>";
                viewHolder.textViewSubListItem.setText(Html.fromHtml(str));
                
                viewHolder.textViewNoteItem.setVisibility(View.GONE);
            }
            else if("I".equals(modelFlg)){// 集团施工标准
                viewHolder.textViewMainListItem.setText((position + 1) + "、"+ item.get("name"));

                String str = "<B>附件名称</B>:" + item.get("attachmentName")+
                        "<br><B>上传日期</B>:   "+item.get("reportDate")+isEssence +
                        "<br>";
                viewHolder.textViewSubListItem.setText(Html.fromHtml(str));
                
                viewHolder.textViewNoteItem.setVisibility(View.GONE);
            }
            else if("J".equals(modelFlg)){// 重点工序
                viewHolder.textViewMainListItem.setText((position + 1) + "、"+ item.get("name"));

                String str = "<B>附件名称</B>:" + item.get("attachmentName")+
                        "<br><B>上传日期</B>:   "+item.get("reportDate")+isEssence +
                        "<br>";
                viewHolder.textViewSubListItem.setText(Html.fromHtml(str));
                
                viewHolder.textViewNoteItem.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
    
    /**
     * Caches the three text views of a row layout. It is stored as the row's tag, so getView does
     * the view lookups only on first inflation.
     */
    class ViewHolder {
        
        TextView textViewMainListItem;
        TextView textViewSubListItem;
        TextView textViewNoteItem;
    }
    
    /**
     * 常用类型 监听类
     */
    private class OnItemSelectedListenerImpl implements android.widget.AdapterView.OnItemSelectedListener {
                 
        /**
         * Position n stores typeIdArray[n] into type. A blank display name leaves type unchanged,
         * which right after the dialog opens means "".
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            //获得选中的值
            String typeName = parent.getItemAtPosition(position).toString();
            if (!"".equals(typeName) && typeName != null) {
                
                type = typeIdArray[position];
            }
        }

        /**
         * Left empty, so type keeps its last value when the selection disappears.
         */
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }
    /**
     * 查看 星级
     */
    private class OnItemSelectedListenerImplLevel implements android.widget.AdapterView.OnItemSelectedListener {
                 
        /**
         * Same mapping for star level: position n stores levelIdArray[n] into level.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            //获得选中的值
            String name = parent.getItemAtPosition(position).toString();
            if (!"".equals(name) && name != null) {
                
                level = levelIdArray[position];
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }

    }
    
    /**
     * 查看 施工阶段
     */
    private class OnItemSelectedListenerImplPhase implements android.widget.AdapterView.OnItemSelectedListener {
                 
        /**
         * Same mapping for construction phase: position n stores phaseIdArray[n] into
         * constructionPhase.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            //获得选中的值
            String typeString = parent.getItemAtPosition(position).toString();
            if (!"".equals(typeString) && typeString != null) {
                
                constructionPhase = phaseIdArray[position];
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }

    }
    
    /**
     * Description: 异步读取附件并显示
     * 
     */
    class ViewAttachmentAsyncTask extends AsyncTask<String, Integer, Boolean> {

        /** The intent of the attachment this task downloaded. */
        private Intent docIntent = null;

        @Override
        protected Boolean doInBackground(String... params) {
            
            // The documentUpUrl text that onListItemClick passed to execute.
            String value = params[0];
            boolean opened = false;

            // The lock on the activity covers the download, the availability check and the copy of
            // attachmentIntent. Another task therefore cannot overwrite attachmentIntent between
            // this task's download and its copy.
            synchronized (CommonShowKnowledgeActivity.this) {
                try {
                    downloadAttachment( value);// 下载相应附件
                    // Repeats the test downloadAttachment used to decide whether to download. A
                    // true result therefore means a handler app was found and the download call
                    // returned.
                    opened = attachmentIntent != null && OfficeDocumentOpen.isIntentAvailable(CommonShowKnowledgeActivity.this, attachmentIntent);

                } catch (Exception ex) {
                    // A failure is only logged; the result of this task then stays false.
                    ex.printStackTrace();
                }
                // Copied even when an exception was thrown, so it may be null or the intent from
                // the failed attempt; onPostExecute uses it only when the result is true.
                docIntent = attachmentIntent;
            }

            // Returns the result of this task's own download.
            return opened;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread, where starting an activity and showing toasts are allowed.
            if ( result){
                // docIntent was copied from attachmentIntent during this task's background step.
                CommonShowKnowledgeActivity.this.startActivity(docIntent);
            }else{
                // Every false result gets the same message and the WpsInstall call, whether no
                // handler app was found, the intent was null or the download threw.
                Toast.makeText(CommonShowKnowledgeActivity.this,  "无法打开该文档，可能是智能设备不支持，或未安装相关工具，请安装WPS等APP." , Toast.LENGTH_LONG).show();
                WpsInstall wpsInstall = new WpsInstall(CommonShowKnowledgeActivity.this);
                wpsInstall.installWpsApp();//安装WPS手机软件
            }
            super.onPostExecute(result);
        }
    }

}
