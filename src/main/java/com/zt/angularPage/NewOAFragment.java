/*
 * Shows the app's web office page inside a WebView and turns alert() messages from that page into
 * native actions. onCreateView reads the base URL from App, sets up the WebView, lays a loading
 * view over it, copies OkHttp cookies for that URL into the WebView cookie store, and loads the
 * page only when that store then holds cookies for it. Alerts from the page's own origin act as
 * commands: clearing the cache, leaving the app, copying text, dialing, opening an office
 * document, taking or picking a photo, and, for a set of route names, asking the server for a
 * session id before starting a matching activity. The photo path runs camera or album, then crop,
 * then a multipart upload whose outcome comes back through a Handler that shows a toast and asks
 * the page to refresh. callGoBack and callProcessPhotoRefresh run the page's JavaScript, and the
 * back answer arrives either as a callback value or as a further alert.
 */
package com.zt.angularPage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.zt.App;
import com.zt.ProcessInfoActivity;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.helper.OfficeDocumentOpen;
import com.zt.main.MainActivity;
import com.zt.marketinfo.MarketInfoActivity;
import com.zt.pm2.PM5JActivity;
import com.zt.pm2.PMBasicProjectInfo.PMBasicProjectInfoActivity;
import com.zt.pm2.completionUptoStandard.groupStatistical.CompletionProjectListingMainActivity;
import com.zt.pm2.completionUptoStandard.groupStatistical.StatisticalEachPartSuccessRateMainActivity;
import com.zt.pm2.completionUptoStandard.groupStatistical.StatisticalProjectPassRateMainActivity;
import com.zt.pm2.datacenter.AreaCheckActivity;
import com.zt.pm2.datacenter.BenchmarkingActivity;
import com.zt.pm2.datacenter.EquipActivity;
import com.zt.pm2.datacenter.GroupCheckActivity;
import com.zt.pm2.datacenter.MeasureActivity;
import com.zt.pm2.disclosure.ProjectActivity;
import com.zt.pm2.group.bigCustomer.BigCustomerDeliveryMainActivity;
import com.zt.pm2.group.bigCustomer.BigCustomerFlyToCheckMainActivity;
import com.zt.pm2.groupPMProjectDangerPartial.PMProjectGroupBaseActivity;
import com.zt.pm2.groupbenchmarking.GroupBenchmarkNewActivity;
import com.zt.pm2x.measure.CompanyMeasureListActivity;
import com.zt.pm2x.measure.ProjectMeasureListActivity;
import com.zt.pmstander.groupcheck.GroupCheckListActivity;
import com.zt.reportManage.ReportManageJqueryMobileActivity;
import com.zt.subSupply.SubSupplyMainActivity;
import com.zt.transfUupgrading.TransfUpgradingActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新加载页面
 */

@SuppressLint({"InflateParams", "SetJavaScriptEnabled", "HandlerLeak", "SdCardPath"})
public class NewOAFragment extends H5BaseFragment {
    // Full-size overlay inflated by showEmptyPage and added inside the WebView. onProgressChanged
    // hides it once progress reaches 80, so it must exist before the first load starts.
    private View mLoadingView;
    // Bar from the fragment layout. It is made visible just before the first load and hidden
    // together with the overlay at 80 percent progress.
    private ProgressBar mProgressBar;
    // The fragment's only WebView. It is set in initWebView, so it stays null until onCreateView
    // has run, which matters for getFragmentWebView, callGoBack and callProcessPhotoRefresh.
    private WebView mWebView;
    // Only ever changes from true to false, at the first progress value of 80 or more. Every later
    // page load in the same WebView therefore runs without the bar appearing again.
    private Boolean showProgressBar = true;
    // Inflated layout. initWebView looks up the WebView inside it, so it has to be set first.
    View rootView = null;
    // Holds the result of initCookie from the last onCreateView. The page is requested only when
    // it is true.
    private boolean isCookieSyncSuccess = false;
    // Filled by casting getActivity(), so this fragment must be hosted by MainActivity or
    // onCreateView throws a ClassCastException. It is used for exitSystemForApp and for the
    // clipboard service.
    private MainActivity parentActivi;
    // Base URL read from App in onCreateView. It picks the page route, and isAppOrigin compares
    // alert sources against it.
    private String baseUrl = "";


    // 定义Fragment实例化方法
    public static NewOAFragment newInstance() {
        // Builds a fragment with no argument bundle. All setup comes later in onCreateView, from
        // App and from the host activity.
        NewOAFragment fragment = new NewOAFragment();
        return fragment;
    }

    // Id taken from the last takephoto alert and sent as the parentId form field with the upload.
    // The upload reads whatever value is here when the cropped image comes back, so a newer
    // takephoto alert replaces an older id.
    private String parentId;

    // The order of setup matters. The WebView is configured, the loading overlay is added, the
    // cookies are copied, and only then is the page requested. This way progress callbacks always
    // find mLoadingView set, and the first request already carries the copied cookies.
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's layout_ attributes are not applied at
        // inflation time.
        rootView = inflater.inflate(R.layout.fragment_oanewpage, null);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBarOANew);
        // Stored before the WebView is set up, because alert handling and callGoBack call back
        // into it.
        parentActivi = (MainActivity) getActivity();
        App application = (App) getActivity().getApplication();
        // Read before initWebView, so that isAppOrigin and the route choice below see the real
        // base URL and not the empty default.
        baseUrl = application.getBaseUrl();

        // Must run before showEmptyPage, which adds the overlay into mWebView and would fail on a
        // null field.
        initWebView();
        // Runs before any loadUrl, so the overlay is in place and mLoadingView is non-null when
        // the first onProgressChanged call hides it.
        showEmptyPage();

        // Copies the HTTP client's cookies for the base URL into the WebView. If none end up
        // there, the page is never requested and the overlay stays on screen.
        isCookieSyncSuccess = initCookie();
        if (isCookieSyncSuccess) {
            // The bar is shown only when the page is about to load. onProgressChanged later
            // updates it and hides it.
            mProgressBar.setVisibility(View.VISIBLE);
            // 加载页面
            if (baseUrl.contains("acmebuild")) {
                // Only the path prefix differs. A base URL containing the marker text tested above
                // gets the Pad prefix, any other gets PadIP, and both end in the same hash route.
                mWebView.loadUrl(baseUrl + "/Pad/#/oa2021");
            } else {
                mWebView.loadUrl(baseUrl + "/PadIP/#/oa2021");
            }

        }

        // Returned whether or not the page was loaded.
        return rootView;
    }

    // 同步一下cookie
    private boolean initCookie() {
        // Reads the base URL from App again instead of using the baseUrl field, so this method
        // does not depend on onCreateView having set that field first.
        App application = (App) getActivity().getApplication();
        String strUrl = application.getBaseUrl();
        // Client from OKHttp3Helper. Its cookie jar is the source of the cookies copied into the
        // WebView.
        OkHttpClient client = OKHttp3Helper.getOKHttp3Client();
        CookieJar cookieJar = client.cookieJar();
        // Parsed into OkHttp's URL type because the cookie jar matches cookies against it.
        HttpUrl url = HttpUrl.parse(strUrl);
        // Asks the jar for the cookies it would attach to a request for the base URL. Only cookies
        // whose domain and path fit that URL are copied.
        List<Cookie> cookieList = cookieJar.loadForRequest(url);

        // Each cookie is set on its own, in its toString form.
        CookieManager cookieManager = CookieManager.getInstance();
        for (Cookie cookie : cookieList) {
            // toString gives a header-style line with name, value and attributes, which
            // CookieManager.setCookie parses and stores for the given URL.
            cookieManager.setCookie(strUrl, cookie.toString());
        }
        // getCookie returns the name=value pairs the WebView would send to that URL, or null when
        // there are none.
        String cookiesStr = cookieManager.getCookie(strUrl);

        // True when any cookie is present for the URL, including ones the WebView already had. For
        // example, an empty jar still yields true if an earlier session left a cookie in the
        // store. TextUtils.isEmpty covers both null and "".
        return !TextUtils.isEmpty(cookiesStr);
    }

    // Configures the WebView and installs its two clients. The WebChromeClient is where the page's
    // alerts become native actions, so most of this fragment's behaviour lives in its onJsAlert.
    private void initWebView() {
        mWebView = (WebView) rootView.findViewById(R.id.webViewOANew);

        WebSettings webSettings = mWebView.getSettings();
        // Every load skips the HTTP cache, so changes on the server show up without any clearing.
        // The clearCache alert below still clears what the WebView has kept.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Needed for the page itself and for every path back into it: alerts, evaluateJavascript
        // and javascript: URLs all depend on it.
        webSettings.setJavaScriptEnabled(true);
        // Lets page script open windows through window.open without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLoadsImagesAutomatically(true);
        // Pinch zoom is on through built-in zoom, while setDisplayZoomControls(false) below hides
        // the on-screen zoom buttons.
        webSettings.setSupportZoom(true);
        // Makes the WebView honour the page's viewport meta tag instead of laying the page out at
        // a fixed narrow width.
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.requestFocus();
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        // 重写，使得点击网页的连接，仍然在本应用中打开，而不会打开系统默认浏览器（重要）
        mWebView.setWebViewClient(new WebViewClient() {
            // Every link, whatever its scheme or host, is loaded into this same WebView. Returning
            // true tells the WebView not to handle the original navigation itself, so the load
            // happens once, through loadUrl.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // 处理alert 和 confirm 事件及加载进度事件
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The cut-off is 80, not 100, so the overlay and bar go as soon as most of the
                // page is in. For example, callbacks of 10, 45 and 85 show the bar at 10 and 45,
                // then hide both views at 85. A later load that starts at 10 changes nothing,
                // because showProgressBar is false by then.
                if (newProgress >= 80) {
                    mProgressBar.setVisibility(View.GONE);
                    // The overlay is hidden, not removed, so it stays a child of the WebView.
                    mLoadingView.setVisibility(View.GONE);
                    showProgressBar = false;
                } else if (showProgressBar) {
                    // Reached only below 80 and only before the first cut-off. The bar's value
                    // follows the WebView's 0 to 100 progress.
                    mProgressBar.setProgress(newProgress);
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            // alert() is how the page talks to the app. The message text is parsed as a command,
            // and no native dialog ever appears, since this method returns true on every path.
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Confirming first releases the script waiting on alert(), so the page does not
                // stay blocked whichever branch follows or returns.
                result.confirm();
                // 只处理本应用服务器页面发出的消息
                if (!isAppOrigin(url)) {
                    // Alerts from another origin are confirmed and then dropped without any
                    // action.
                    return true;
                }
                // Exact match with case ignored. "CLEARCACHE" works, but "clearCache!x" does not
                // reach this branch.
                if (message.equalsIgnoreCase("clearCache")) {
                    // Passing true also removes cached files on disk, not only the in-memory
                    // cache.
                    mWebView.clearCache(true);
                }
                // The page answers a back request with a message containing "callGoBack-" plus a
                // result. Anything other than "callGoBack-true", for example "callGoBack-false",
                // makes the host activity exit. This is how the answer arrives on the older path
                // of callGoBack, which wraps the call in alert().
                if (message.contains("callGoBack-")) {
                    if (!message.contains("callGoBack-true")) {
                        Log.e(">>>>>>>>>>>>>>>>>>>1", "提示退出");

                        // Processing of the message goes on after this call, because nothing here
                        // returns.
                        parentActivi.exitSystemForApp();
                    }
                }
                // Commands take the form "name!arg" or "x!route[!orgId!orgName]". Messages without
                // "!" skip this block, but the takephoto check below still runs. The checks are
                // not chained with else, so one message is tested against every branch, and only
                // ClipboardContent and openOffice return early.
                if (message.contains("!")) {
                    // For example, "x!report" gives ["x", "report"] and "x!areaDisclosure!12!East"
                    // gives four fields. Route commands are matched on the second field; the
                    // ClipboardContent, callPhone and openOffice commands are matched on the
                    // first.
                    String[] msg = message.split("!");
                    // 没有参数的消息不处理
                    if (msg.length < 2) {
                        // String.split drops trailing empty fields, so "ClipboardContent!" splits
                        // into one field and ends here. Such a message also never reaches the
                        // takephoto check.
                        return true;
                    }

                    // Matched on the second field whatever the first one is. For example,
                    // "ClipboardContent!historyProcess" opens this screen and then also copies
                    // "historyProcess".
                    if (msg[1].equals("historyProcess")) {
                        Intent intent = new Intent(getContext(), ProcessInfoActivity.class);
                        startActivity(intent);
                    }
                    //外协服务订单
                    if (msg[1].equals("subsupply")) {
                        // Opens its screen directly, with no session request first, unlike the
                        // login-backed routes further down.
                        Intent intent = new Intent(getContext(), SubSupplyMainActivity.class);
                        startActivity(intent);
                    }
                    // The clipboard command carries its text in the second field, so text
                    // containing "!" is cut at the first one: "ClipboardContent!a!b" copies only
                    // "a".
                    if (msg[0].equals("ClipboardContent")) {
                        // The copied text goes to the log in full.
                        Log.i("ClipboardContent", msg[1]);
                        ClipboardManager cm = (ClipboardManager) parentActivi.getSystemService(Context.CLIPBOARD_SERVICE);
                        //创建ClipData对象
                        ClipData mClipData = ClipData.newPlainText("Label", "" + msg[1]);
                        //添加ClipData对象到剪切板中
                        cm.setPrimaryClip(mClipData);
                        // Returning here stops every later check for the clipboard command,
                        // including the callPhone command on the first field and takephoto.
                        return true;
                    }

                    //拨打电话功能
                    if (msg[0].equals("callPhone")) {
                        //处理得到的数据
                        String tel = msg[1];
                        //创建打开拨号面板的Intent
                        Intent intentPhone = new Intent(
                                Intent.ACTION_DIAL,
                                Uri.parse("tel:" + tel));
                        //启动Intent
                        startActivity(intentPhone);
                    }

                    //预览wps文档功能
                    if (msg[0].equals("openOffice")) {
                        // The file URL is the second field. A URL that itself contains "!" has
                        // already been cut at that point by the split above. The callPhone command
                        // just before this one opens the dialer with its number filled in, through
                        // ACTION_DIAL, without placing the call.
                        String fileUrl = msg[1];
                        // The two indexes split the last path segment into a name and a type.
                        int lastDotIndex = fileUrl.lastIndexOf(".");
                        int lastSlashIndex = fileUrl.lastIndexOf("/");
                        int len = fileUrl.length();
                        // If the last dot comes before the last slash, or there is no dot at all,
                        // the last segment has no extension. Such a URL gets the same toast as a
                        // missing viewer app, and nothing is downloaded.
                        if (lastDotIndex <= lastSlashIndex) {
                            Toast.makeText(getContext(), "无法打开该文档，请安装WPS软件", Toast.LENGTH_LONG).show();
                            return true;
                        }
                        // For example, with "/files/ab12.docx" the last slash is at 6, the last
                        // dot at 11 and the length is 16. docType is then substring(12, 16) =
                        // "docx" and fileId is substring(7, 11) = "ab12".
                        String docType = fileUrl.substring(lastDotIndex + 1, len);
                        // fileId is the segment name without its extension.
                        String fileId = fileUrl.substring(lastSlashIndex + 1, lastDotIndex);
                        Log.i("type doc", fileUrl);
                        // The two parts go only to the log and to OfficeDocumentOpen. The full URL
                        // is what gets downloaded.
                        Log.i("type", fileId + "." + docType);


                        // If the intent is null, or no app can handle it, the user sees a toast.
                        Intent attachmentIntent = OfficeDocumentOpen.getFileIntentForHtml5(fileId, docType);
                        // A null result means OfficeDocumentOpen built no intent for this type.
                        if (attachmentIntent != null) {
                            // Checked before any download, so nothing is fetched when no installed
                            // app can take the intent.
                            if (OfficeDocumentOpen.isIntentAvailable(getContext(), attachmentIntent)) {
                                // The document is downloaded off the UI thread and opened once the
                                // download finishes.
                                startOfficeDownload(fileUrl, attachmentIntent, handler_office);
                            } else {
                                Toast.makeText(getContext(), "无法打开该文档，请安装WPS软件", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getContext(), "无法打开该文档，请安装WPS软件", Toast.LENGTH_LONG).show();
                        }
                        // Returns after every branch above, so the openOffice command never
                        // reaches the route or takephoto checks.
                        return true;
                    }


                    // The login-backed routes start here. Each one POSTs a login request for the
                    // current user and opens its screen only after the reply carries a session id.
                    // For example, "x!transformation" ends in TransfUpgradingActivity. The alert
                    // handler returns at once, and the screen opens later, when the response
                    // arrives.
                    if (msg[1].equals("transformation")) {

                        // The user id travels in the query string, and the server name comes from
                        // LoginData, not from App's base URL. The error listener is null, so in
                        // this fragment a failed request opens no screen.
                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        // Runs when the response arrives. It goes through two
                                        // checked steps, parsing and then the key lookup. Either
                                        // one ends the method on failure, so no screen opens
                                        // without a new session id being stored.
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            // A body that is not a JSON object, for example plain
                                            // text or an array, throws here and ends the method.
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // Returning here leaves the session id already in
                                            // LoginData unchanged.
                                            return;
                                        }
                                        try {
                                            // A response without a "sessionId" key stores
                                            // nothing and opens nothing.
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        // Stored before the activity starts, so the session id is
                                        // already in LoginData when the new screen is created.
                                        LoginData.setLoginSessionId(sessionId);
                                        Intent intent = new Intent(getContext(), TransfUpgradingActivity.class);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        // Queued on the shared Volley queue. The alert handler does not wait for
                        // it, and every such alert sends its own request.
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);

                    }

                    // Same login-then-open sequence as transformation, triggered by
                    // "x!marketinfo"; only the target screen differs.
                    if (msg[1].equals("marketinfo")) {

                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            // getString returns a non-string value as text, so a
                                            // numeric sessionId of 42 is stored as "42". A missing
                                            // key throws and ends the method.
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        LoginData.setLoginSessionId(sessionId);
                                        Intent intent = new Intent(getContext(), MarketInfoActivity.class);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        // As with the other routes, the screen opens only after this request
                        // completes.
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);

                    } //end mrketinfo

                    // Same sequence, triggered by "x!report". It needs only the route name.
                    if (msg[1].equals("report")) {

                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        LoginData.setLoginSessionId(sessionId);
                                        Intent intent = new Intent(getContext(), ReportManageJqueryMobileActivity.class);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);

                    }
                    //end report

                    if(msg.length>1) {


                    // Opens the same screen as the areaProjectInfo route below. Both need only the
                    // route name, for example "x!GroupProjectInfo".
                    if (msg[1].equals("GroupProjectInfo")) {

                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        LoginData.setLoginSessionId(sessionId);
                                        Intent intent = new Intent(getContext(), PMBasicProjectInfoActivity.class);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        // Each branch builds and queues its own request, so a message that matched
                        // two route names would send two.
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                    }//end GroupProjectInfo
                    // Triggered by "x!GroupCheck". Like the other group routes, it passes no
                    // extras to its screen.
                    if (msg[1].equals("GroupCheck")) {

                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        LoginData.setLoginSessionId(sessionId);
                                        Intent intent = new Intent(getContext(), GroupCheckListActivity.class);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                    }//end GroupCheck
                    // Triggered by "x!GroupBenchmark", with the same login step before the screen
                    // opens.
                    if (msg[1].equals("GroupBenchmark")) {

                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        LoginData.setLoginSessionId(sessionId);
                                        Intent intent = new Intent(getContext(), GroupBenchmarkNewActivity.class);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                    }//end GroupBenchmark

                    // This route and the next serve the two big-customer screens. Both take only
                    // the route name.
                    if (msg[1].equals("BigCustomerFlyToCheck")) {

                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        LoginData.setLoginSessionId(sessionId);
                                        Intent intent = new Intent(getContext(), BigCustomerFlyToCheckMainActivity.class);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                    }//end BigCustomerFlyToCheck
                    // Triggered by "x!BigCustomerDelivery".
                    if (msg[1].equals("BigCustomerDelivery")) {

                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        LoginData.setLoginSessionId(sessionId);
                                        Intent intent = new Intent(getContext(), BigCustomerDeliveryMainActivity.class);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                    }//end BigCustomerDelivery


                    // Triggered by "x!PM5J". The route name is matched exactly, with case.
                    if (msg[1].equals("PM5J")) {

                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        LoginData.setLoginSessionId(sessionId);
                                        Intent intent = new Intent(getContext(), PM5JActivity.class);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                    }//end PM5J


                    // Despite the area prefix, this route passes no orgId or orgName, unlike the
                    // area routes after it, and opens the same screen as GroupProjectInfo.
                    if (msg[1].equals("areaProjectInfo")) {

                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        LoginData.setLoginSessionId(sessionId);
                                        Intent intent = new Intent(getContext(), PMBasicProjectInfoActivity.class);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                    }//end areaProjectInfo


                    // This route and the next four read two more fields, so the alert has to look
                    // like "x!areaProjectcheck!12!East". Those fields are read only when the login
                    // reply arrives, from the array captured by the listener.
                    if (msg[1].equals("areaProjectcheck")) {

                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        LoginData.setLoginSessionId(sessionId);
                                        Intent intent = new Intent(getContext(), com.zt.pm2x.projectcheck.MainActivity.class);
                                        // msg[2] becomes the orgId extra and msg[3] the orgName
                                        // extra, both as strings; with the example above they are
                                        // "12" and "East".
                                        intent.putExtra("orgId",msg[2]);
                                        intent.putExtra("orgName", msg[3]);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                    }//end areaProjectcheck


                    // Triggered by "x!areaDisclosure!orgId!orgName". It opens the imported
                    // disclosure ProjectActivity.
                    if (msg[1].equals("areaDisclosure")) {

                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        LoginData.setLoginSessionId(sessionId);
                                        Intent intent = new Intent(getContext(), ProjectActivity.class);
                                        intent.putExtra("orgId",msg[2]);
                                        intent.putExtra("orgName", msg[3]);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                    }//end areaDisclosure


                    // Opens a ProjectActivity from another package, written with its full name
                    // because the imported ProjectActivity is a different class.
                    if (msg[1].equals("areaMachineequip")) {

                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        LoginData.setLoginSessionId(sessionId);
                                        // The class is written out in full here; the simple name
                                        // ProjectActivity refers to the imported disclosure
                                        // screen.
                                        Intent intent = new Intent(getContext(), com.zt.pm2x.machineequip.ProjectActivity.class);
                                        intent.putExtra("orgId",msg[2]);
                                        intent.putExtra("orgName", msg[3]);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                    }//end areaMachienequip



                    // Triggered by "x!CompanyMeasured!orgId!orgName". The route name ends in
                    // "Measured", while the screen is the company measure list.
                    if (msg[1].equals("CompanyMeasured")) {

                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        LoginData.setLoginSessionId(sessionId);
                                        Intent intent = new Intent(getContext(), CompanyMeasureListActivity.class);
                                        intent.putExtra("orgId",msg[2]);
                                        intent.putExtra("orgName", msg[3]);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                    }//end CompanyMeasure

                    // Same four-field form as CompanyMeasured; the two org fields go to the
                    // project measure list.
                    if (msg[1].equals("ProjectDepartmentMeasured")) {

                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        LoginData.setLoginSessionId(sessionId);
                                        Intent intent = new Intent(getContext(), ProjectMeasureListActivity.class);
                                        intent.putExtra("orgId",msg[2]);
                                        intent.putExtra("orgName", msg[3]);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                    }//end ProjectDepartmentMeasure



                    // The routes ending in DC each open a screen from the data-centre packages.
                    // Like the plain group routes, they send no org fields.
                    if (msg[1].equals("PMProjectGroupBaseActivityDC")) {

                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        LoginData.setLoginSessionId(sessionId);
                                        Intent intent = new Intent(getContext(), PMProjectGroupBaseActivity.class);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                    }//end dataCenter GroupProjectBase



                    // Triggered by "x!GroupCheckActivityDC". It is distinct from the GroupCheck
                    // route above, which opens GroupCheckListActivity.
                    if (msg[1].equals("GroupCheckActivityDC")) {

                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        LoginData.setLoginSessionId(sessionId);
                                        Intent intent = new Intent(getContext(), GroupCheckActivity.class);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                    }//end dataCenter GroupCheck


                    // Triggered by "x!AreaCheckActivityDC". It takes no org fields, unlike the
                    // area routes earlier.
                    if (msg[1].equals("AreaCheckActivityDC")) {

                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        LoginData.setLoginSessionId(sessionId);
                                        Intent intent = new Intent(getContext(), AreaCheckActivity.class);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                    }//end dataCenter AreaCheck



                    // Triggered by "x!BenchmarkingActivityDC". It is separate from GroupBenchmark,
                    // which opens GroupBenchmarkNewActivity.
                    if (msg[1].equals("BenchmarkingActivityDC")) {

                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        LoginData.setLoginSessionId(sessionId);
                                        Intent intent = new Intent(getContext(), BenchmarkingActivity.class);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                    }//end dataCenter Benchmarking



                    // Triggered by "x!MeasureActivityDC". It opens the data-centre
                    // MeasureActivity, not the measure list screens used by the measured routes.
                    if (msg[1].equals("MeasureActivityDC")) {

                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        LoginData.setLoginSessionId(sessionId);
                                        Intent intent = new Intent(getContext(), MeasureActivity.class);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                    }//end dataCenter Measure


                    // Triggered by "x!EquipActivityDC".
                    if (msg[1].equals("EquipActivityDC")) {

                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        LoginData.setLoginSessionId(sessionId);
                                        Intent intent = new Intent(getContext(), EquipActivity.class);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                    }//end dataCenter Equip



                    // The three completion routes open the completion statistics screens. This one
                    // opens the project listing.
                    if (msg[1].equals("CompletionProjectListingMainActivityDC")) {

                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        LoginData.setLoginSessionId(sessionId);
                                        Intent intent = new Intent(getContext(), CompletionProjectListingMainActivity.class);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                    }
                    // Triggered by "x!CompletionPassRate" and opens the project pass-rate
                    // statistics screen.
                    if (msg[1].equals("CompletionPassRate")) {

                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        LoginData.setLoginSessionId(sessionId);
                                        Intent intent = new Intent(getContext(), StatisticalProjectPassRateMainActivity.class);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                    }
                    // Triggered by "x!CompletionPartsReachRate" and opens the per-part
                    // success-rate statistics screen.
                    if (msg[1].equals("CompletionPartsReachRate")) {

                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        LoginData.setLoginSessionId(sessionId);
                                        Intent intent = new Intent(getContext(), StatisticalEachPartSuccessRateMainActivity.class);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                    }

                    // Last route, triggered by "x!KnowledgebasemenuPage". Like the others, it
                    // stores the session id before the screen starts.
                    if (msg[1].equals("KnowledgebasemenuPage")) {

                        BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST, LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
                                new Response.Listener<String>() {
                                    // 成功监听器
                                    @Override
                                    public void onResponse(String response) { // 参数就是返回的字符串
                                        JSONObject jsonObj = null;
                                        String sessionId = "";
                                        try {
                                            jsonObj = new JSONObject(response);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            sessionId = jsonObj.getString("sessionId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        LoginData.setLoginSessionId(sessionId);
                                        Intent intent = new Intent(getContext(), KnowledgeContainActivity.class);
                                        startActivity(intent);
                                    }
                                },
                                null);
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                    }
                    }
                }

                // Runs for any message that got this far and matches "takephoto" anywhere in the
                // text.
                if (message.contains("takephoto")) {
                    String[] temp = message.split("!");
                    // The second field is the id the upload will send. For example, "takephoto!17"
                    // stores "17".
                    parentId = temp[1];
                    // The dialog offers three buttons: cancel, camera and album. The camera and
                    // album buttons start activities whose results come back to onActivityResult.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("选择图片获取方式");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    // 取消
                    builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                        // The empty handler still lets the button close the dialog, so cancel just
                        // dismisses it.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // 拍照
                    builder.setNegativeButton("拍照", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Asks for a camera app to take a picture.
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The full image is written to this file under the external storage
                            // root instead of coming back as a thumbnail in the result.
                            // onActivityResult reads the same path.
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), imgName)));
                            // CAMERA_RESULT_CODE routes the result to the branch in
                            // onActivityResult that passes the file to cropPic.
                            startActivityForResult(cameraIntent, CAMERA_RESULT_CODE);
                        }
                    });
                    // 相册
                    builder.setNeutralButton("相册", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Picks from the media store image collection and accepts any image
                            // type.
                            Intent albumIntent = new Intent(Intent.ACTION_PICK);
                            albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            // The picked item comes back as the result data and goes straight to
                            // cropPic.
                            startActivityForResult(albumIntent, ALBUM_RESULT_CODE);
                        }
                    });
                    // The dialog is shown while the alert has already been confirmed, so the page
                    // keeps running during the choice.
                    builder.create().show();
                }

                // Every path ends in true, so the WebView never shows its own alert dialog.
                return true;
            }
        });
    }

    // Puts a loading overlay inside the WebView so the page area is covered until
    // onProgressChanged reports 80.
    private void showEmptyPage() {
        // Inflated once and kept, so later calls reuse the same view.
        if (mLoadingView == null) {
            mLoadingView = View.inflate(getContext(), R.layout.loading_page, null);
        }
        // MATCH_PARENT in both directions makes the overlay fill the WebView.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Index 0 puts it first among the WebView's children.
        mWebView.addView(mLoadingView, 0, layoutParams);
    }

    // Compares the scheme, host and port of an alert's source page with baseUrl. The path is
    // ignored, so every page on the base host counts as app origin.
    private boolean isAppOrigin(String url) {
        // A null page URL or a null base counts as foreign.
        if (url == null || baseUrl == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        // Host and scheme are compared without case, the port exactly. getPort gives -1 when no
        // port is written, so a base with no port and a page URL with an explicit :443 do not
        // match, even though they reach the same server.
        return base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
                && base.getPort() == page.getPort();
    }


    /** 图库CODE */
    private int CAMERA_RESULT_CODE = 100;      //相机返回码
    // Request codes tie each startActivityForResult call to its branch in onActivityResult. Camera
    // is 100, album 101 and crop 102, and they must stay distinct for the branches to work.
    private int ALBUM_RESULT_CODE = 101;    //相册返回码
    private int CROP_RESULT_CODE = 102;     //裁剪返回码
    // Name of the camera's output file under the external storage root.
    private String imgName = "temp.jpg";    //图片文件名
    // Crop output location. Its path part is also the file the upload reads.
    private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";//temp file
    // Parsed once from the constant. cropPic passes it as EXTRA_OUTPUT, and saveImgFromCameraAlbum
    // reads its path.
    Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);//The Uri to store the big bitmap

    // Receives the results for the three request codes started in this fragment. Camera and album
    // results go to cropPic, and the crop result goes to the upload. The codes differ, so at most
    // one branch runs per call.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture stops here. Both branches below build the same file.
        if (requestCode == this.CAMERA_RESULT_CODE && resultCode == android.app.Activity.RESULT_OK) {
            // The camera was given this path as EXTRA_OUTPUT, so the full image is read from the
            // file and not from data, which can be null here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                File tempFile = new File(Environment.getExternalStorageDirectory().getPath() + "/"+imgName);
                cropPic(Uri.fromFile(tempFile));
            } else {
                File tempFile = new File(Environment.getExternalStorageDirectory(), imgName);
                cropPic(Uri.fromFile(tempFile));
            }
        }

        // Only data is checked here, not resultCode. The picked image arrives as data.getData(),
        // for example a content URI from the media store.
        if (requestCode == this.ALBUM_RESULT_CODE && data != null) {
            cropPic(data.getData());
        }

        // There is no resultCode check here either. saveImgFromCameraAlbum returns at once on null
        // data; otherwise it uploads whatever file is at imageUri.
        if (requestCode == this.CROP_RESULT_CODE) {
            saveImgFromCameraAlbum(data);
        }
    }

    /**
     * @param data 打开相册调用的裁剪功能
     */
    private void cropPic(Uri data) {
        // A null URI, for example an album result without data, starts no crop.
        if(data!=null){
            // The crop action is handled by whichever installed app answers it. Its result comes
            // back with CROP_RESULT_CODE.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(data, "image/*");
            intent.putExtra("crop", "true");
            if (Build.VERSION.SDK_INT >= 23) {
                // Lets the crop app read the source URI, which may be a content URI this app holds
                // only a grant for.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // With return-data false, the crop app writes the image to EXTRA_OUTPUT instead of
            // returning a bitmap inside the result intent.
            intent.putExtra("return-data", false);  //设置为不返回数据
            // Always the fixed imageUri, so each crop overwrites the previous one and the upload
            // reads from the same place.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection
            // Its result comes back to onActivityResult, which passes the result data to
            // saveImgFromCameraAlbum.
            startActivityForResult(intent, CROP_RESULT_CODE);
        }

    }

    /**
     * @param data 直接截图，获取图片文件或流
     */
    void saveImgFromCameraAlbum(Intent data) {


        // Uploads the cropped file at imageUri to the server's setProcessPhoto endpoint together
        // with parentId, then reports the outcome through handler. With null data nothing is sent
        // and no toast appears.
        if (data != null) {
            data.getExtras();

            //接口定义
            //请求数据类型：multipart/form-data
            //【POST】setProcessPhoto接口
            App application = (App) getActivity().getApplication();
            // Built from App's base URL, so the photo goes to the same server as the page.
            String url = application.getBaseUrl() + "/pad.do?method=setProcessPhoto";

            //创建File对象，用于存储裁剪后的图片，避免更改原图
            File file = new File(imageUri.getPath());
            // If the crop app wrote nothing, the method ends silently with no toast.
            if (file.exists()) {


                // Sent as raw bytes. The server sees the file's own name, temp.jpg, since every
                // upload comes from the same path.
                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                // A form with two parts, "file" and "parentId". The id comes from the latest
                // takephoto alert.
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.getName(), fileBody) // 文件
                        .addFormDataPart("parentId", parentId) // ID串
                        .build();

                // Uses the client field, obtained from OKHttp3Helper like the client in
                // initCookie.
                Request request = new Request.Builder().url(url).post(requestBody).build();
                // The call is asynchronous. A failed call or a non-2xx reply is reported as a failure.
                client.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        // Handler messages can be sent from any thread. Code 4 leads to the
                        // failure toast.
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call arg0, okhttp3.Response arg1) throws IOException {
                        // A 200 reply gives 3, while a 404 or 500 gives 4. The body is never read.
                        final int what = arg1.isSuccessful() ? 3 : 4;
                        // Closing releases the connection. It happens on every reply, since the
                        // body is not consumed.
                        arg1.close();
                        // The OkHttp callback does not run on the UI thread. The handler delivers
                        // the message on the thread it was created on, where the toast and the
                        // WebView call then run.
                        new Thread() {
                            @Override
                            public void run() {
                                // what was copied into a final local above so this thread can read
                                // it. The bundle stays empty.
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                msg.what = what;
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }
                        }.start();
                    }
                });
            }
        }
    }

    // Field initializers run when the fragment is constructed, before onCreateView, so client and
    // handler already exist when any upload starts.
    private OkHttpClient client = OKHttp3Helper.getOKHttp3Client();
    // Handler() binds to the Looper of the thread that constructs the fragment, and handleMessage
    // runs there.
    private MainActivityHandler handler = new MainActivityHandler();

    // Receives the upload outcome codes sent from saveImgFromCameraAlbum and shows a toast for
    // each. Only code 3 also calls back into the page.
    @SuppressLint("HandlerLeak")
    private class MainActivityHandler extends Handler {

        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            // Codes other than 3 and 4 fall through the switch with no effect.
            super.handleMessage(msg);

            // 3 marks a finished upload, 4 a failed one.
            switch (msg.what) {
                // After a successful upload, the page's callProcessPhotoRefresh function is also
                // run.
                case 3:
                    Toast.makeText(getActivity(), "图片上传成功，请刷新", Toast.LENGTH_LONG).show();
                    callProcessPhotoRefresh();
                    break;
                case 4:
                    Toast.makeText(getActivity(), "图片上传失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    // Asks the page whether it handled a back step itself. An answer without "callGoBack-true"
    // makes the host activity exit, either here or in onJsAlert.
    @Override
    @SuppressLint("NewApi")
    public void callGoBack(){
        // Below API 18, evaluateJavascript is not used. Instead the page function's result is
        // wrapped in alert() so that it comes back through onJsAlert.
        if(Build.VERSION.SDK_INT < 18) {
            Log.e(">>>>go < 18", "javascript:callGoBack()");
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // The result goes through onJsAlert's origin check and its callGoBack- branch.
                    // For example, an answer of "callGoBack-false" becomes the alert text and the
                    // app exits there.
                    mWebView.loadUrl("javascript:alert(callGoBack())");
                    Log.e(">>>>>>>>>>>>>>>>>>>", "javascript:callGoBack()");
                }
            });
        } else {
            Log.e(">>>>go >= 18", "javascript:callGoBack()");
            // The callback gets the result JSON-encoded, so a string answer arrives with quotes
            // around it. contains() still finds the marker inside the quotes.
            mWebView.evaluateJavascript("javascript:callGoBack()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.e(">>>>>>>>>>>>>>>>>>>", "javascript:callGoBack():value:" + value);
                    // A page function that returns nothing yields "null", which has no marker, so
                    // the app exits.
                    if (!value.contains("callGoBack-true")) {
                        Log.e(">>>>>>>>>>>>>>>>>>>2", "提示退出");
                        parentActivi.exitSystemForApp();
                    }
                }
            });
        }
    }

    // Runs the page's refresh function after an upload. It uses the same version split as
    // callGoBack, but the result is only logged and not wrapped in alert().
    @SuppressLint("NewApi")
    private void callProcessPhotoRefresh() {
        if(Build.VERSION.SDK_INT < 18) {
            Log.e(">>>>go < 18", "javascript:callProcessPhotoRefresh()");
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // A javascript: URL runs the function in the current page without navigating
                    // away.
                    mWebView.loadUrl("javascript:callProcessPhotoRefresh()");
                    Log.e(">>>>>>>>>>>>>>>>>>>", "javascript:callProcessPhotoRefresh()");
                }
            });
        } else {
            Log.e(">>>>go >= 18", "javascript:callProcessPhotoRefresh()");
            mWebView.evaluateJavascript("javascript:callProcessPhotoRefresh()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // The returned value is only logged and changes nothing.
                    Log.e(">>>>>>>>>>>>>>>>>>>", "javascript:callProcessPhotoRefresh():value:" + value);
                }
            });
        }

    }

    // Gives the base class access to this WebView. It returns null before onCreateView.
    @Override
    public WebView getFragmentWebView(){
        return mWebView;
    }

    // Runs after a download finishes. The "value" extra is only logged, and it opens the intent
    // carried in the message.
    private Handler handler_office = new Handler(){
        // msg.obj must be the Intent to start. getData() creates an empty Bundle when none was
        // set, so a missing "value" is logged as null instead of failing.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String val = msg.getData().getString("value");
            Log.i("mylog", "请求结果为-->" + val);
            // 下载完成后打开文档
            try {
                // An obj that is not an Intent, a missing activity, or no app able to take the
                // intent all end in the catch, which shows the install toast.
                getActivity().startActivity((Intent) msg.obj);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "无法打开该文档，请安装WPS软件", Toast.LENGTH_LONG).show();
            }
        };
    };
}
