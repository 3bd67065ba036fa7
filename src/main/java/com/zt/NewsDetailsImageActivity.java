/*
 * Shows one news item's HTML content in a WebView and lets the reader tap an image to open
 * ImagePagerActivity on the item's full image list. loadNewsDetail, run by LoadDataAsyncTask in
 * the background, fills imageUrls from the reply's imageSrcList along with the title and content.
 * After a load returns a News, onPostExecute renders the content and attaches touchlistener, which
 * turns a short tap on an image into the pager intent and uses getUrlPosition to choose the
 * starting image. The font menu item steps the text size through resizeFont.
 */
package com.zt;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDetailsImageActivity extends BaseActivity {

    private WebView mWebView;
    private HkDialogLoading alert;
    private List listData = new ArrayList();
    private List listTmp = new ArrayList();
    /**
     * Filled by loadNewsDetail on a background thread and read by touchlistener on the UI thread;
     * stays null until a reply other than "failure" is parsed.
     */
    private String[] imageUrls;

    WebSettings settings;
    /**
     * Text size step from 1 (SMALLEST) to 5 (LARGEST), initialised from the WebView's current size
     * in onCreate.
     */
    int fontSize = 1;
    /**
     * Direction flag for resizeFont, flipped when fontSize reaches 1 or 5.
     */
    boolean add = true;

    /**
     * Blocking request run from doInBackground; besides title and content it requires an
     * imageSrcList array in the reply, or JSONException is thrown.
     */
    public News loadNewsDetail(String infoId) throws Exception {

        CommonFunction cf = new CommonFunction();
        News news = new News();
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", infoId);
        String newsItemsReturn = cf.sendRequest(LoginData.getServerName()
                        + "/pad.do?method=getNewsContentAndImageById", map,
                LoginData.getLoginSessionId());
        if (!newsItemsReturn.endsWith("failure")) {
            JSONObject jsonObj = new JSONObject(newsItemsReturn);
            String content = jsonObj.getString("content");
            String title = jsonObj.getString("title");

            // URLs are copied in reply order, so the image_index sent to the pager refers to this
            // order.
            JSONArray imageSrcList = jsonObj.getJSONArray("imageSrcList");
            imageUrls = new String[imageSrcList.length()];
            for (int i = 0; i < imageSrcList.length(); i++) {
                imageUrls[i] = imageSrcList.getString(i);
            }

            news.setTitle(title);
            news.setContent(content);
        }
        return news;
    }

    /**
     * 判断图片url处于第几个
     *
     * @param currenUrl
     *            图片url
     * @param imageUrls
     *            图片数组
     * @return 图片所在位置，未找到时为0
     */
    int getUrlPosition(String currenUrl, String[] imageUrls) {
        int position = 0;
        for (int i = 0; i < imageUrls.length; i++) {
            // Compares exactly and stops at the first match: a URL equal to the third entry
            // returns 2, while no match also returns 0 and opens the first image.
            if (currenUrl.equals(imageUrls[i])) {
                position = i;
                break;
            }
        }

        return position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_webview);
        String infoId = getIntent().getStringExtra("id");

        mWebView = (WebView) findViewById(R.id.webViewDetails);
        alert = new HkDialogLoading(this);
        alert.show();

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
     * Same bounce as the fontsize menu expects: from 4 going up the steps are 5, 4, 3, 2, 1, 2.
     */
    void resizeFont() {
        if (add)
            fontSize++;
        else
            fontSize--;

        if (fontSize == 5) {
            add = false;
        }
        if (fontSize == 1) {
            add = true;
        }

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
            // Dismissed first so the loading dialog closes even when the load failed.
            alert.dismiss();
            if (result == null) {
                return;
            }

            // With a null base URL, relative URLs in the content have no server base to resolve
            // against.
            mWebView.loadDataWithBaseURL(null, result.getContent(), "text/html", "UTF-8", null);
            // 通过触摸事件处理图片点击
            mWebView.setOnTouchListener(touchlistener);

            setTitle(result.getTitle());

            super.onPostExecute(result);
        }
    }

    /**
     * Attached only after a load returns a News, and always returns false so the WebView still
     * receives every event for scrolling, zooming and links.
     */
    private View.OnTouchListener touchlistener = new View.OnTouchListener() {

        // Down position kept from ACTION_DOWN to ACTION_UP of one gesture; the int cast drops
        // fractional pixels.
        float x = 0, y = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:

                    // Counts as a tap when both axes moved under 50 pixels.
                    if (Math.abs(x - event.getRawX()) < 50
                            && Math.abs(y - event.getRawY()) < 50) {
                        // Describes what the WebView last registered under the touch; a null
                        // result ends handling of this tap.
                        WebView.HitTestResult result = ((WebView) v)
                                .getHitTestResult();
                        if (null == result)
                            break;
                        int type = result.getType();
                        // Plain images, images inside links and linked image sources all count as
                        // image taps; other hit types are ignored.
                        if (type == WebView.HitTestResult.IMAGE_TYPE
                                || type == WebView.HitTestResult.IMAGE_ANCHOR_TYPE
                                || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                            // 获取被点击图片的url
                            String currenUrl = result.getExtra().toString();
                            // The "newsImgSuo" segment becomes "newsImg", and this rewritten URL
                            // is what getUrlPosition looks for in imageUrls.
                            currenUrl = currenUrl.replace("newsImgSuo", "newsImg");
                            // The pager receives the whole URL array plus the start index, so it
                            // can page through every image of the item.
                            Intent intent = new Intent(NewsDetailsImageActivity.this, ImagePagerActivity.class);
                            intent.putExtra("images", imageUrls);
                            // 图片所在的位置
                            intent.putExtra("image_index", getUrlPosition(currenUrl, imageUrls));
                            startActivity(intent);
                        }
                    }
                    break;
            }
            // Not consuming the event leaves the WebView's own touch handling in effect for taps
            // too.
            return false;
        }
    };

}
