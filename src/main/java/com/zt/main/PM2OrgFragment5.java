/*
 * Builds a project-management home screen for one fixed org. onCreateView inflates the layout and
 * hands it to init, which starts a to-do count request, fills a grid of sixteen module tiles and
 * wires four shortcut views to their activities. It also loads a banner page into a WebView. The
 * grid adapter and the item click listener share gridData, and a tap's position indexes straight
 * into that list. The count reply arrives asynchronously and draws a badge only while the fragment
 * still has an activity.
 */
package com.zt.main;

import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.readystatesoftware.viewbadger.BadgeView;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.pm2.TodoInfo.TodoInfoBaseActivity;
import com.zt.pm2.infonotice.InfoNoticeActivity;
import com.zt.pm2.knowledgeBase.KnowledgeBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PM2OrgFragment5 extends Fragment implements View.OnClickListener {
    private GridView moduleGrid;
    /**
     * One Map per tile, built by getData; the adapter and the click listener both read it by
     * position, so its order must match the grid.
     */
    private List gridData;
    WebView webView;
    /**
     * Takes no arguments, so every instance shows the same screen; the org id used in onClick is
     * written into the code rather than passed in.
     */
    public static PM2OrgFragment5 newInstance() {
        PM2OrgFragment5 fragment = new PM2OrgFragment5();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fg_pm2_main_temp,container,false);
        init(view);
        return view;
    }

    void init(View view) {
        loadTodoInfoCountData(view.findViewById(R.id.todo));
        gridData = getData();
        GridViewAdapter appAdapter = new GridViewAdapter(getActivity(), gridData);
        moduleGrid = (GridView) view.findViewById(R.id.moduleGrid);
        moduleGrid.setAdapter(appAdapter);
        view.findViewById(R.id.knowledgeView).setOnClickListener(this);
        view.findViewById(R.id.noticeView1).setOnClickListener(this);
        view.findViewById(R.id.noticeView2).setOnClickListener(this);
        view.findViewById(R.id.todo).setOnClickListener(this);
        moduleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the fully qualified class name stored by setData; for example, position 0
                // gives com.zt.pm2.PMBasicProjectInfo.PMBasicProjectInfoActivity.
                String activityUrl = ((Map) gridData.get(position)).get("activityUrl").toString();
                Intent intent = null;
                try {
                    // The class is resolved by name at run time, so a name in getData that matches
                    // no class only prints a stack trace and the tap opens nothing.
                    intent = new Intent(getActivity(), Class.forName(activityUrl));
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // The banner address is built from the server name held in LoginData when init runs.
        String url=LoginData.getServerName() + "/Banner/pm2";
        webView = (WebView) view.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // With LOAD_NO_CACHE, each load ignores cached copies and fetches the page from the
        // network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        //设置渲染的优先级
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLoadsImagesAutomatically(true);
        //缩放功能，页面可以缩放。
        settings.setSupportZoom(true);
        //将图片的缩放页面增大
        settings.setUseWideViewPort(true);
        //支持缩放
        settings.setBuiltInZoomControls(true);
        //自适应屏幕
        settings.setLoadWithOverviewMode(true);
        webView.requestFocus();
        initWebViewListener(url);
    }
    private void initWebViewListener(String url) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书无效时不加载
                handler.cancel();
            }
        });
        // The client is set before this first load so that the first page already follows its link
        // and certificate rules.
        webView.loadUrl(url);
    }

    /**
     * Replaces the fragment in id_content with a new PM2GroupFragment in one committed
     * transaction.
     */
    private void changeFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = PM2GroupFragment.newInstance();
        transaction.replace(R.id.id_content, fragment);
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent;
        switch (id) {
            case R.id.knowledgeView:
                intent = new Intent(getActivity(), KnowledgeBaseActivity.class);
                intent.putExtra("orgId","ZTJS05");
                startActivity(intent);
                break;
            case R.id.noticeView1:
                intent = new Intent(getActivity(), InfoNoticeActivity.class);
                intent.putExtra("orgId","ZTJS05");
                startActivity(intent);
                break;
            case R.id.noticeView2:
                intent = new Intent(getActivity(), com.zt.pm2.infonotice.MainActivity.class);
                startActivity(intent);
                break;
            case R.id.todo:
                intent = new Intent(getActivity(), TodoInfoBaseActivity.class);
                startActivity(intent);
                break;
        }
    }

    private List<Map> getData(){
        // The three arrays are paired by index, so they must keep the same length and order; the
        // loop runs to title.length, and a shorter resources or activity array would throw.
        String[] title = { "基本信息", "平面策划", "图纸审查", "工程交底","实测实量","分部预验","安全评价","标杆验评","竣工达标","文明工地","设备管理","危险分部","风险管理","工程检查","管理纪要","项目绩效"};
        int[] resources = { R.drawable.ic_pm2_basicinfo, R.drawable.ic_pm2_floorplan, R.drawable.ic_pm2_draw, R.drawable.ic_pm2_explan,R.drawable.ic_pm2_mesure,R.drawable.ic_pm2_part,R.drawable.icon_pm2_security,R.drawable.ic_pm2_bench,R.drawable.ic_pm2_complete,R.drawable.ic_pm2_civil,R.drawable.ic_pm2_equip,R.drawable.ic_pm2_itemize,R.drawable.ic_pm2_danger,R.drawable.ic_pm2_check,R.drawable.ic_pm2_summary,R.drawable.ic_pm2_experience};
        String[] activity = {"PMBasicProjectInfo.PMBasicProjectInfoActivity","PlaneLayoutMgr.PlaneLayoutMgrBaseActivity","drawingreview.ProjectActivity", "disclosure.ProjectActivity","measure.MainListActivity","branchPredictionrisk.BranchPredictionriskBaseActivity","safetyEvaluation.MainSafetyEvaluationActivity","benchmarking.ProjectActivity","completionUptoStandard.CompletionUptoStandardBaseActivity","civilizedsite.ProjectActivity","equipment.ProjectActivity","dangerDivision.DangerDivisionBaseActivity","riskmanagement.RiskManagementBaseActivity","projectcheck.MainActivity","ProjectMgrSum.ProjectMgrSumBaseActivity","performance.ProjectActivity"};
        List<Map> data = new ArrayList<>();
        for (int i = 0;i<title.length;i++) {
            data.add(setData(title[i],activity[i],resources[i]));
        }
        return data;
    }

    /**
     * Adds the com.zt.pm2. prefix to the short path; for example, measure.MainListActivity becomes
     * com.zt.pm2.measure.MainListActivity, which the click listener later loads.
     */
    private Map setData(String title,String activityUrl, int resource) {
        Map map=new HashMap();
        map.put("title",title);
        map.put("activityUrl", "com.zt.pm2."+activityUrl);
        map.put("resource", resource);
        return map;
    }

    /**
     * Posts to getTotalTodoInfo, and on reply puts the returned count as a red badge on the given
     * view.
     */
    void loadTodoInfoCountData(final View view) {
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST,LoginData.getServerName() + "/padPm.do?method=getTotalTodoInfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Map map = Util.getMapForJson(response);
                        // A missing infoCount becomes an empty string; a value such as 3 becomes
                        // "3" through string concatenation.
                        final String infoCount = map.get("infoCount") == null ? "" : map.get("infoCount") + "";
                        // getActivity is checked because the fragment may be detached by the time
                        // the reply arrives; an empty or "0" count draws no badge.
                        if (getActivity() != null && !"".equals(infoCount) && infoCount != null && !"0".equals(infoCount)) {
                            BadgeView badgeView = new BadgeView(getActivity(), view);
                            badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                            badgeView.setText(infoCount);
                            badgeView.setTextColor(Color.WHITE);
                            badgeView.setBadgeBackgroundColor(Color.RED);
                            badgeView.setTextSize(8);
                            badgeView.show();
                        }
                    }
                }, null);
        // This line only queues the request; the listener above runs when Volley delivers the
        // reply.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }
}
