/*
 * Shows a paged, filterable list of news items fetched from the server and opens the image-aware
 * detail screen when an item is tapped. Every load goes through LoadDataAsyncTask. It snapshots
 * start, docType, keyword and loadGeneration on the UI thread and runs loadData in the background
 * under a lock on the shared listTmp buffer. It then appends its own copy of the page to listData
 * in onPostExecute. The type, refresh and query menu actions reset start, bump loadGeneration and
 * clear listData before starting a new task, while stopping a scroll at the bottom advances start
 * by limit to fetch the next page.
 */
package com.zt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.News;
import com.zt.data.NewsListViewAdapter;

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
 * Registers itself as the list's scroll listener in onCreate, so onScroll and onScrollStateChanged
 * drive paging.
 */
public class NewsActivity extends BaseActivity implements AbsListView.OnScrollListener {

    private SearchView searchViewNews;

    private ListView listNewsView;
    /**
     * Wraps listData directly, so every change to listData must be followed by
     * notifyDataSetChanged on the UI thread.
     */
    private NewsListViewAdapter newsAdapter;

    /**
     * Added as a non-selectable row and kept hidden except while a touch scroll is in progress.
     */
    private View listViewFooter;

    /**
     * Loading dialog shown before each load and dismissed by LoadDataAsyncTask.onPostExecute
     * whether the load succeeded or not.
     */
    private HkDialogLoading alert;

    /**
     * Holds first visible position plus visible count, i.e. one past the last visible row: first 5
     * with 8 visible gives 13.
     */
    private int visibleLastIndex = 0; // 最后的可视项索引
    private int visibleItemCount; // 当前窗口可见项总数

    /**
     * Items shown by the adapter; only appended to or cleared on the UI thread.
     */
    private List listData = new ArrayList();
    /**
     * Holds one page from the latest loadData call. LoadDataAsyncTask copies it into its own page.
     */
    private List listTmp = new ArrayList();

    /**
     * Bumped whenever listData is cleared for a new query, so older loads are not appended.
     */
    private int loadGeneration = 0;

    /**
     * Server offset of the most recently requested page; advanced by limit on each bottom-of-list
     * scroll and reset to 0 by every menu action.
     */
    private int start = 0;
    /**
     * Page size sent to the server and also the step by which start moves forward or back.
     */
    private int limit = 12;

    /**
     * Sent as the docType parameter; the type dialog switches it between "新闻" and "公告", and
     * refresh keeps it.
     */
    private String docType = "新闻";
    /**
     * Sent as the key parameter; refresh and type change reset it to empty, the query dialog sets
     * it from user input.
     */
    private String keyword = "";

    /**
     * 加载数据
     *
     * @param start
     * @param limit
     */
    public void loadData(int start, int limit, String docuType, String keyword) throws Exception {

        // Cleared first so a "failure" reply leaves nothing to append. If parsing throws partway,
        // the items parsed before the error stay here but are not appended.
        listTmp.clear();

        CommonFunction cf = new CommonFunction();

        // Request parameters; start and limit are sent as decimal strings and os is always
        // "android".
        Map<String, String> map = new HashMap<String, String>();
        map.put("start", Integer.valueOf(start).toString());
        map.put("limit", Integer.valueOf(limit).toString());
        map.put("docType", docuType);
        map.put("key", keyword);
        map.put("os", "android");
        // Blocking network call, so loadData must run off the UI thread; a reply of exactly
        // "failure" leaves listTmp empty.
        String newsItemsReturn = cf.sendRequest(LoginData.getServerName()
                        + "/pad.do?method=getNewsAndImage", map,
                LoginData.getLoginSessionId());
        if (!newsItemsReturn.equals("failure")) {
            // The reply must be a JSON array of objects; anything else throws JSONException, which
            // LoadDataAsyncTask treats as a failed page.
            JSONArray jsonArray = new JSONArray(newsItemsReturn);
            for (int i = 0; i < jsonArray.length(); i++) {
                // 解析json数据
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String id = jsonObj.getString("id");
                String title = jsonObj.getString("title");
                String documentType = jsonObj.getString("documentType");
                // reportDate is cast straight to String and must be in yyyy-MM-dd form, otherwise
                // ParseException abandons the rest of the page.
                String dateStr = (String) jsonObj.get("reportDate");
                String imgsrc= jsonObj.getString("imgsrc");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date reportDate = sdf.parse(dateStr);

                News news = new News();
                news.setId(id);
                // sortNum arrives as a string and is parsed to long; a non-numeric value throws
                // NumberFormatException.
                news.setSortNum(Long.parseLong(jsonObj.getString("sortNum")));
                news.setTitle(title);
                news.setImagesrc(imgsrc);
                news.setDocumentType(documentType);
                news.setReportDate(reportDate);
                // Items with a non-empty imgsrc get type 1, items with an empty one get type 0.
                if(!imgsrc.equals("")&&imgsrc!=null){
                    news.setType(1);
                }else{
                    news.setType(0);
                }
                listTmp.add(news);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity);

        // Shown before the first load so the screen signals loading until that task's
        // onPostExecute runs.
        alert = new HkDialogLoading(this);
        alert.show();

        listNewsView = (ListView) findViewById(R.id.listViewNews);

        // 实例化底部布局
        listViewFooter = LayoutInflater.from(this).inflate(R.layout.pull_refresh, null);
        // Passing false for isSelectable keeps the footer row from reaching the item-click
        // listener.
        listNewsView.addFooterView(listViewFooter, null, false);
        listViewFooter.setVisibility(View.GONE);

        newsAdapter = new NewsListViewAdapter(NewsActivity.this, listData);
        listNewsView.setAdapter(newsAdapter);
        listNewsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
                // Position is resolved through the ListView's own adapter, and because the footer
                // is not selectable only News rows arrive here.
                News news = (News) adv.getAdapter().getItem(position);
                String ids = news.getId();
                Intent intent = new Intent();
                intent.putExtra("id", ids);
                // The detail screen reads the id extra to fetch the item's content.
                intent.setClass(NewsActivity.this, NewsDetailsImageActivity.class);
                startActivity(intent);
            }
        });

        // First page: start 0, docType "新闻", empty keyword.
        LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
        loadDataAsyncTask.execute(new String[]{""});

        listNewsView.setOnScrollListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.news_menu, menu);

        // 让菜单项显示图标
        CommonFunction function = new CommonFunction();
        try {
            function.setMenuIconVisible(menu, true);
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
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home behaves like back: the activity is removed from App's stack before
                // finishing.
                App.getInstance().popActivity();
                finish();
                retValue = true;
                break;
            case R.id.menu_news_type:
                AlertDialog.Builder dialogNewsType = new AlertDialog.Builder(this);
                dialogNewsType.setTitle("信息类型选择");
                String[] items = {"集团新闻", "公告公示"};
                // Index 0 is preselected each time, whatever docType is currently set.
                dialogNewsType.setSingleChoiceItems(
                        items,
                        0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choosing a type restarts from the first page and drops any
                                // keyword.
                                start = 0;
                                keyword = "";

                                if (which == 0) {
                                    docType = "新闻";
                                } else if (which == 1) {
                                    docType = "公告";
                                }

                                // Bumping loadGeneration before clearing makes any task still
                                // running for the previous query discard its page instead of
                                // appending stale items.
                                loadGeneration++;
                                listData.clear();
                                newsAdapter.notifyDataSetChanged();
                                alert.show();

                                LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
                                loadDataAsyncTask.execute(new String[]{""});

                                dialog.dismiss();
                            }
                        }
                );

                dialogNewsType.setPositiveButton(
                        "关闭",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });

                dialogNewsType.create().show();
                retValue = true;
                break;
            case R.id.menu_news_refresh:
                // Refresh keeps docType but restarts from the first page with no keyword.
                start = 0;
                keyword = "";

                loadGeneration++;
                listData.clear();
                newsAdapter.notifyDataSetChanged();
                alert.show();

                LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
                loadDataAsyncTask.execute(new String[]{""});

                retValue = true;
                break;
            case R.id.menu_news_query:
                AlertDialog.Builder dialogNewKeyword = new AlertDialog.Builder(this);
                dialogNewKeyword.setTitle("关键字查询");

                final View keywordDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_query_keyword, null);
                dialogNewKeyword.setView(keywordDialogView);

                dialogNewKeyword.setPositiveButton(
                        "确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                EditText keywordEditView = (EditText) keywordDialogView.findViewById(R.id.editTextDialogKeyword);

                                start=0;
                                // Taken exactly as typed, so an empty field sends an empty key.
                                keyword = keywordEditView.getText().toString();

                                loadGeneration++;
                                listData.clear();
                                newsAdapter.notifyDataSetChanged();
                                alert.show();

                                listViewFooter.setVisibility(View.GONE);

                                LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
                                loadDataAsyncTask.execute(new String[]{""});

                                dialog.dismiss();
                            }
                        });
                dialogNewKeyword.setNegativeButton(
                        "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                dialogNewKeyword.create().show();
                retValue = true;
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            App.getInstance().popActivity();
            NewsActivity.this.finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Updated on every scroll callback so onScrollStateChanged can compare the latest bottom
        // edge.
        this.visibleItemCount = visibleItemCount;
        visibleLastIndex = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Count from the ListView's adapter, which includes the footer row: 12 items plus footer
        // gives 13.
        int itemsLastIndex = view.getAdapter().getCount();

        // Loads only when scrolling stops with the last row visible: visibleLastIndex 13 equals
        // count 13, so start goes from 0 to 12 and that page is requested.
        if ((scrollState == SCROLL_STATE_IDLE) && (visibleLastIndex == itemsLastIndex)) {
            start += limit;

            listViewFooter.setVisibility(View.VISIBLE);
            alert.show();

            LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
            loadDataAsyncTask.execute(new String[]{""});

            listViewFooter.setVisibility(View.GONE);
        }
        // Shows the footer while the user drags the list.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            listViewFooter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Captures start, docType and keyword when it is created. Any exception is printed, nothing
     * is appended, and a failed next page is requested again on the next scroll.
     */
    class LoadDataAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * Field initializers run when the task is constructed on the UI thread, so each task keeps
         * the query it was created for even if menu actions change it meanwhile.
         */
        private final int generation = loadGeneration;
        private final int pageStart = start;
        private final String pageType = docType;
        private final String pageKeyword = keyword;
        /**
         * Private copy of the page, so the shared listTmp can be refilled by the next task before
         * this one posts.
         */
        private final List page = new ArrayList();

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // Locking makes the clear, fill and copy of the shared listTmp one step per task,
                // so two tasks cannot interleave and take each other's items; limit is read live,
                // not captured.
                synchronized (listTmp) {
                    loadData(pageStart, limit, pageType, pageKeyword);
                    page.addAll(listTmp);
                }
                return "ok";

            } catch (JSONException e) {
                e.printStackTrace();

            } catch (ParseException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null result tells onPostExecute that this page failed.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Dismissed before any other check, so the dialog closes even for a stale or failed
            // load.
            alert.dismiss();

            // Pages from an older generation are dropped; a menu reset has already cleared
            // listData and restarted paging.
            if (generation == loadGeneration) {
                if (result != null) {
                    listData.addAll(page);
                } else if (pageStart > 0 && start == pageStart) {
                    start -= limit;
                }
            }

            // 告诉适配器数据已更新
            newsAdapter.notifyDataSetChanged();

            super.onPostExecute(result);
        }
    }

}
