/*
 * Shows the HTML content and title of one news item in a WebView; the item's id arrives in the
 * "id" intent extra. onCreate configures the WebView, maps its current text size to fontSize 1 to
 * 5, and starts LoadDataAsyncTask, which fetches the item with loadNewsDetail in the background
 * and renders it in onPostExecute. The font menu item steps the text size through resizeFont. The
 * destroyed flag set in onDestroy keeps a late load from touching the dialog or views.
 */
package com.zt;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.News;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewsDetailsActivity extends BaseActivity {

    private WebView mWebView;
    private HkDialogLoading alert;
    /**
     * Written in onDestroy and read in onPostExecute, both of which run on the UI thread.
     */
    private boolean destroyed = false;
    private List listData = new ArrayList();
    private List listTmp = new ArrayList();
    private String[] imageUrls;

    WebSettings settings;
    /**
     * Text size step from 1 (SMALLEST) to 5 (LARGEST); stays 1 if the WebView's starting size
     * matches none of the five.
     */
    int fontSize = 1;
    /**
     * Direction of the next resizeFont step: true grows, false shrinks.
     */
    boolean add = true;

    /**
     * Blocking request run from doInBackground. A "failure" reply returns a News with no title or
     * content set rather than null; malformed JSON or a missing content or title key throws
     * instead.
     */
    public News loadNewsDetail(String infoId) throws Exception {

        CommonFunction cf = new CommonFunction();
        News news = new News();
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", infoId);
        String newsItemsReturn = cf.sendRequest(LoginData.getServerName()
                        + "/pad.do?method=getNewsContentById", map,
                LoginData.getLoginSessionId());
        if (!newsItemsReturn.endsWith("failure")) {
            JSONObject jsonObj = new JSONObject(newsItemsReturn);
            String content = jsonObj.getString("content");
            String title = jsonObj.getString("title");

            news.setTitle(title);
            news.setContent(content);
        }
        return news;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_webview);
        String infoId = getIntent().getStringExtra("id");

        mWebView = (WebView) findViewById(R.id.webViewDetails);
        alert = new HkDialogLoading(this);
        alert.show();

        // Kept in a field because resizeFont changes the text size after onCreate.
        settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);// 启用JavaScript
        settings.setNeedInitialFocus(false);// 不需要获取页面焦点
        settings.setSupportZoom(true);// 支持缩放

        // 根据当前字体大小初始化 fontSize
        if (settings.getTextSize() == WebSettings.TextSize.SMALLEST) {
            fontSize = 1;
        } else if (settings.getTextSize() == WebSettings.TextSize.SMALLER) {
            fontSize = 2;
        } else if (settings.getTextSize() == WebSettings.TextSize.NORMAL) {
            fontSize = 3;
        } else if (settings.getTextSize() == WebSettings.TextSize.LARGER) {
            fontSize = 4;
        } else if (settings.getTextSize() == WebSettings.TextSize.LARGEST) {
            fontSize = 5;
        }

        // The id is passed as the task's single parameter and read as params[0].
        LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
        loadDataAsyncTask.execute(new String[]{infoId});
    }

    @Override
    protected void onDestroy() {
        // Set before the dialog is dismissed, so a task finishing afterwards returns at once and
        // does not touch the dialog or WebView.
        destroyed = true;
        alert.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.font_menu, menu);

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
            case R.id.fontsize:
                resizeFont();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    /**
     * Bounces between 1 and 5: from 3 with add true the steps are 4, 5, then 4, 3, 2, 1, then 2
     * again; each end value is applied once before the direction flips.
     */
    void resizeFont() {
        if (add) {
            fontSize++;
        } else {
            fontSize--;
        }

        if (fontSize == 5) {
            add = false;
        }
        if (fontSize == 1) {
            add = true;
        }

        // Values outside 1 to 5 never occur after a step, since the direction flips at each end.
        switch (fontSize) {
            case 1:
                settings.setTextSize(WebSettings.TextSize.SMALLEST);
                break;
            case 2:
                settings.setTextSize(WebSettings.TextSize.SMALLER);
                break;
            case 3:
                settings.setTextSize(WebSettings.TextSize.NORMAL);
                break;
            case 4:
                settings.setTextSize(WebSettings.TextSize.LARGER);
                break;
            case 5:
                settings.setTextSize(WebSettings.TextSize.LARGEST);
                break;
        }
    }

    class LoadDataAsyncTask extends AsyncTask<String, Integer, News> {

        @Override
        protected News doInBackground(String... params) {

            // Stays null only when loadNewsDetail throws.
            News news = null;

            try {
                news = loadNewsDetail(params[0]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return news;
        }

        @Override
        protected void onPostExecute(News result) {
            // After onDestroy nothing is touched, including the dialog, which onDestroy already
            // dismissed.
            if (destroyed) {
                return;
            }
            alert.dismiss();
            if (result == null) {
                return;
            }

            // With a null base URL, relative URLs in the content have no server base to resolve
            // against.
            mWebView.loadDataWithBaseURL(null, result.getContent(), "text/html", "UTF-8", null);

            setTitle(result.getTitle());

            super.onPostExecute(result);
        }
    }
}
