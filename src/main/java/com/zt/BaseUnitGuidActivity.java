/*
 * Shows a paged list of documents of one fixed type for the year passed in the intent, fetched 20
 * at a time from getNews; tapping a row opens NewsDetailsActivity with that row's id. The fields
 * start, limit, docType and keyword describe the next request. loadData fills listTmp on a
 * background thread, and onPostExecute appends listTmp to listData, which the adapter wraps.
 * Refresh and keyword query reset start to 0 and clear listData before loading. Reaching the
 * footer at idle advances start by limit and loads the next page, but only while the last page
 * fetched was full.
 */
package com.zt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.News;

import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the scroll listener itself so that scroll callbacks can drive paging.
 */
public class BaseUnitGuidActivity extends BaseActivity implements AbsListView.OnScrollListener{
    private SearchView searchViewNews;
    private ListView listNewsView;
    private ListViewAdapter newsAdapter;
    private HkDialogLoading alert;
    /**
     * The footer occupies a list position after the data rows, which is why onScrollStateChanged
     * adds one to the row count.
     */
    private View listViewFooter;
    /**
     * Set on every onScroll to firstVisibleItem plus visibleItemCount, one past the last visible
     * position (footer included).
     */
    private int visibleLastIndex=0;
    private int visibleItemCount;
    /**
     * Accumulates every loaded page; the adapter holds this same instance.
     */
    private List listData = new ArrayList();
    /**
     * Holds only the most recently fetched page; its size also decides whether another page may
     * exist.
     */
    private List listTmp = new ArrayList();
    /**
     * Offset sent as "start" on the next request; advances by limit per page and resets to 0 on
     * refresh or query.
     */
    private int start = 0;
    private int limit = 20;
    private String docType = "基层评估";
    private String keyword = "";
    /**
     * Taken from the intent, shown in the title and sent with every request.
     */
    private String year;    
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity);
        Intent intent = this.getIntent();
        year = intent.getStringExtra("year");
        setTitle(year + "年基层工作评估指导");
        alert = new HkDialogLoading(this);
        alert.show();             
        listNewsView = (ListView) findViewById(R.id.listViewNews);
        listViewFooter = LayoutInflater.from(this).inflate(R.layout.pull_refresh, null);
        // Added with isSelectable false, and before setAdapter, which older platform versions
        // require for footer views.
        listNewsView.addFooterView(listViewFooter, null, false);
        listViewFooter.setVisibility(View.GONE);        
        newsAdapter = new ListViewAdapter(this, listData);

        listNewsView.setAdapter(newsAdapter);
        listNewsView.setOnItemClickListener(new AdapterView.OnItemClickListener (){
            
            public void onItemClick(AdapterView<?> adv,
                    View view, int position, long id) {
                // The id comes back from a row text view that getView fills with the News id.
                TextView tv = (TextView)view.findViewById(R.id.textViewListItemId);
                String ids = (String)tv.getText();               
                Intent intent = new Intent();
                intent.putExtra("id", ids);
                intent.setClass(BaseUnitGuidActivity.this, NewsDetailsActivity.class);
                startActivity(intent);
            }            
        });
        listNewsView.setOnScrollListener(this);
        LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
        // The string argument is unused; the task reads start, limit, docType and keyword from the
        // fields when it runs.
        loadDataAsyncTask.execute(new String[]{""});
    }
    
    //load data
    public void loadData(int start, int limit, String docuType, String keyword) throws Exception{
        // Builds a request from the paging and filter arguments plus year, and parses the reply
        // into News objects in listTmp, leaving listData untouched. Network, JSON, cast and date
        // errors propagate to the caller.
        listTmp.clear();
        CommonFunction cf = new CommonFunction();
        Map<String, String> map = new HashMap<String, String>();
        // Sent as decimal strings; the second page, for example, sends start=20 and limit=20.
        map.put("start", Integer.valueOf(start).toString());
        map.put("limit", Integer.valueOf(limit).toString());
        map.put("docType", docuType);
        map.put("key", keyword);
        map.put("os", "android");
        map.put("year", year);

        String newsItemsReturn = cf.sendRequest(LoginData.getServerName() + "/pad.do?method=getNews", 
            map, LoginData.getLoginSessionId());           
        // A "failure" reply leaves listTmp empty without throwing, so no toast appears and nothing
        // is appended.
        if(!newsItemsReturn.equals("failure")){
            JSONArray jsonArray = new JSONArray(newsItemsReturn);
            for(int i=0; i < jsonArray.length(); i++){
                JSONObject jsonObj = (JSONObject)jsonArray.get(i);
                String id = jsonObj.getString("id");
                String title = jsonObj.getString("title");
                String documentType = jsonObj.getString("documentType");
                // reportDate must be a JSON string; otherwise the cast throws ClassCastException,
                // which doInBackground's generic catch turns into "failure".
                String dateStr = (String)jsonObj.get("reportDate");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // Throws ParseException unless the text starts with a yyyy-MM-dd date.
                Date reportDate = sdf.parse(dateStr);     
                //make the objects data
                News news = new News();
                news.setId(id);
                news.setTitle(title);
                news.setDocumentType(documentType);
                news.setReportDate(reportDate);                
                listTmp.add(news);
            }
        }
    }   

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.template_menu, menu);        
        CommonFunction commonFunction = new CommonFunction();
        //设置菜单显示图标
        try {
            commonFunction.setMenuIconVisible(menu, true);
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
        
        boolean isOptionsItemSelected=true;
        
        switch(item.getItemId()){
            case android.R.id.home:
                App.getInstance().popActivity();
                this.finish();
                break;
            case R.id.menu_news_refresh:
                // Resets paging and the keyword, then clears and redraws the list before the new
                // first page arrives.
                start = 0;
                keyword = "";
                listData.clear();
                newsAdapter.notifyDataSetChanged();
                alert.show();
                LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
                loadDataAsyncTask.execute(new String[]{""});
                break;
            case R.id.menu_news_query:
                AlertDialog.Builder dialogNewKeyword = new AlertDialog.Builder(
                    BaseUnitGuidActivity.this);
                dialogNewKeyword.setTitle("关键字查询");
                LayoutInflater inflater1 = LayoutInflater.from(BaseUnitGuidActivity.this);
                // Declared final so the positive-button listener can read the EditText inside it.
                final View keywordDialogView = inflater1.inflate(R.layout.dialog_query_keyword, null);
                dialogNewKeyword.setView(keywordDialogView);
                dialogNewKeyword.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {                    
                        EditText keywordEditView = (EditText)keywordDialogView.findViewById(R.id.editTextDialogKeyword);  
                        start = 0;
                        // An empty entry searches with an empty key, the same request that refresh
                        // sends.
                        keyword = keywordEditView.getText().toString();
                        listData.clear();
                        newsAdapter.notifyDataSetChanged();
                        alert.show();
                        LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
                        loadDataAsyncTask.execute(new String[]{""});
                        dialog.dismiss();
                    }
                });
                dialogNewKeyword.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogNewKeyword.create().show(); 
                
                break;
            default:
                isOptionsItemSelected = super.onOptionsItemSelected(item);
        }
        return isOptionsItemSelected;
    }
    
    //async task
    class LoadDataAsyncTask extends AsyncTask<String, Integer, String>{
        
        @Override
        protected String doInBackground(String... params) {
            try {
                // Runs off the UI thread and reads the fields as they are at that moment.
                loadData(start, limit, docType, keyword);
            } catch (JSONException e) {
                e.printStackTrace();
                return "failure";
            } catch (ParseException e) {
                e.printStackTrace();
                return "failure";
            } catch (Exception e) {
                
                e.printStackTrace();
                return "failure";
            }
            // Null signals success; every exception path returns "failure".
            return null;
            
        }
        
        @Override
        protected void onPostExecute(String result) {
            alert.dismiss();
            if ("failure".equals(result)) {
                Toast.makeText(BaseUnitGuidActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
            }
            // Appended even after a failure, so rows parsed before the error still appear.
            listData.addAll(listTmp);
            newsAdapter.notifyDataSetChanged();   
            super.onPostExecute(result);
        }
    }

    public class ListViewAdapter extends BaseAdapter{    
        private List data;
        private Context mContext;
    
        /**
         * This constructor leaves data unset; the activity uses the two-argument form.
         */
        public ListViewAdapter(Context context){
            this.mContext = context;        
        }
        
        public ListViewAdapter(Context context, List items){
            mContext = context;
            data = items;
        }
        
        /**
         * Appends to the shared list without calling notifyDataSetChanged.
         */
        public void addData(News item){
            data.add(item);
        }
        
        public int getCount() {
            return data.size();
        }
    
        public Object getItem(int position) {        
            return data.get(position);
        }
    
        public long getItemId(int position) {    
            return position;
        }
    
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // With more than one row, the first row uses the top layout, the last uses the bottom
            // layout, and the rest use the middle one. For example, 3 rows give top, middle,
            // bottom. After the next page arrives, the old last row is redrawn as a middle row.
            if(data.size() > 1){
                if(position == 0){
                    view = View.inflate(mContext, R.layout.list_item_top_layout, null);
                }
                else if(position == (data.size() -1)){
                    view = View.inflate(mContext, R.layout.list_item_bottom_layout, null);
                }
                else{
                    view = View.inflate(mContext, R.layout.list_item_middle_layout, null);
                }
            }
            else{
                view = View.inflate(mContext, R.layout.list_item_middle_layout, null);
            }         
            TextView tv = (TextView)view.findViewById(R.id.textViewMainListItem);
            TextView stv = (TextView)view.findViewById(R.id.textViewSubListItem);
            TextView tvid = (TextView)view.findViewById(R.id.textViewListItemId);
            News news = (News)data.get(position);
            tv.setText(news.getTitle());
            tv.setTextSize(18);
            Date tmpDate = news.getReportDate();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // reportDate must be non-null for format to succeed.
            stv.setText("发布日期:" + sdf.format(tmpDate));
            tvid.setText(news.getId());
            // valueOf("END") resolves to TruncateAt.END, ending over-long titles with an ellipsis.
            tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            return view;        
        }    
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown = false;
        if((keyCode == KeyEvent.KEYCODE_BACK)){
            App.getInstance().popActivity();
            this.finish();
            isKeyDown = true;
        }
        else{
            isKeyDown = super.onKeyDown(keyCode, event);
        }
        return isKeyDown;
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        // For example, first visible 15 with 6 visible gives 21.
        visibleLastIndex = firstVisibleItem + visibleItemCount;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // This value is the data row count, and lastIndex adds the footer, so lastIndex equals the
        // total number of list positions.
        int itemsLastIndex = newsAdapter.getCount(); //数据集最后一项的索引
        int lastIndex = itemsLastIndex + 1;  //FooterView的长度 
        // Requires all four conditions: scrolling stopped, the footer reached, a full last page,
        // and at least one full page loaded. For example, 20 rows with the footer visible gives
        // visibleLastIndex 21 == lastIndex 21, so start becomes 20. A short last page of 7 rows
        // stops further loading.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex && listTmp.size() == limit 
                && itemsLastIndex >= limit) {              
            start = start + limit;
            // execute returns immediately, so the footer is hidden again in this same call; the
            // alert dialog covers the load.
            listViewFooter.setVisibility(View.VISIBLE);
            alert.show();
            LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
            loadDataAsyncTask.execute(new String[]{""});
            listViewFooter.setVisibility(View.GONE);   
        }
        else{
            listViewFooter.setVisibility(View.GONE);
        }
        // The footer is shown again whenever the user starts a touch scroll.
        if(scrollState == SCROLL_STATE_TOUCH_SCROLL){
            listViewFooter.setVisibility(View.VISIBLE);
        }        
    }
}
