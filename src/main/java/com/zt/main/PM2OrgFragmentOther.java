/*
 * Builds the project-management home screen for an org that the caller chooses. newInstance stores
 * the org name and id as arguments; onCreateView reads them, titles the page and calls init. init
 * fills a grid of seven module tiles, prepares a dialog with two measurement entries, wires five
 * shortcut views and loads a banner into a WebView. A tile tap shows a placeholder notice, opens
 * the measurement dialog, or starts the named activity with the org as extras. The groupCheck
 * shortcut swaps this fragment out for the group fragment.
 */
package com.zt.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zt.R;
import com.zt.base.GridDialogFragment;
import com.zt.data.LoginData;
import com.zt.pm2.knowledgeBase.KnowledgeBaseActivity;
import com.zt.pm2.news.engineeringManagement.NewsTitleListActivity;
import com.zt.pm2x.infonotice.InfoNoticeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PM2OrgFragmentOther extends Fragment implements View.OnClickListener{
    private GridView moduleGrid;
    /**
     * Built once in each init call and reused for every tap on the measure tile; it already holds
     * the org id and the two measurement entries.
     */
    private GridDialogFragment measureGrid;
    private List gridData;
    /**
     * These fields are read from the fragment's arguments, which newInstance fills, so each
     * instance keeps its own org.
     */
    private String mOrgId;
    private String mOrgName;
    WebView webView;
    /**
     * Stores the org in the fragment's arguments, because onCreateView reads them.
     */
    public static PM2OrgFragmentOther newInstance(String orgName,String orgId) {
        PM2OrgFragmentOther fragment = new PM2OrgFragmentOther();
        Bundle args = new Bundle();
        args.putString("orgName", orgName);
        args.putString("orgId", orgId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments both fields stay null, so the title starts with the text null and the
        // launched activities receive null extras.
        if (getArguments() != null) {
            mOrgName = getArguments().getString("orgName");
            mOrgId = getArguments().getString("orgId");
        }
        View view=inflater.inflate(R.layout.fg_pm2_main_org_other,container,false);
        TextView title= (TextView) view.findViewById(R.id.title);
        title.setText(mOrgName+"项目管理2.0");
        init(view);
        return view;
    }
    void init(View view) {
        gridData = getData();
        GridViewAdapter appAdapter = new GridViewAdapter(getActivity(), gridData);
        moduleGrid = (GridView) view.findViewById(R.id.moduleGrid);
        moduleGrid.setAdapter(appAdapter);
        view.findViewById(R.id.knowledgeView).setOnClickListener(this);
        view.findViewById(R.id.noticeView1).setOnClickListener(this);
        view.findViewById(R.id.noticeView2).setOnClickListener(this);
        view.findViewById(R.id.groupCheck).setOnClickListener(this);
        view.findViewById(R.id.project1).setOnClickListener(this);
        // The dialog is given mOrgId, so this step needs onCreateView to have read the arguments
        // first.
        measureGrid = new GridDialogFragment();
        measureGrid.setOrgId(mOrgId);
        measureGrid.setListData(getMeasureData());
        moduleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String activityUrl = ((Map) gridData.get(position)).get("activityUrl").toString();
                Intent intent = null;
                // Entries ending in "no" show a placeholder dialog instead of launching anything;
                // none of the seven current entries ends that way.
                if (activityUrl.endsWith("no")) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage("需求整理中...")
                            .create().show();
                } else if (activityUrl.equals("com.zt.measure")) {
                    measureGrid.show(getFragmentManager(), "measure");
                } else {
                    try {
                        // Every activity launched from a tile gets both the orgId and the orgName
                        // extras.
                        intent = new Intent(getActivity(), Class.forName(activityUrl));
                        intent.putExtra("orgId",mOrgId);
                        intent.putExtra("orgName",mOrgName);
                        Log.e("mOrgId",mOrgId);
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        String url=LoginData.getServerName() + "/Banner/pm2";
        webView = (WebView) view.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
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
    private List<Map> getMeasureData() {
        List<Map> data = new ArrayList<>();
        // The outer level holds a single group; each row gives a title, a class path relative to
        // com.zt. and a drawable id.
        Object[][][] arrs = {{
                {"公司实测", "pm2x.measure.CompanyMeasureListActivity",R.drawable.pm2gp_info},
                {"项目部实测", "pm2x.measure.ProjectMeasureListActivity", R.drawable.pm2gp_check},},

        };
        for (Object[][] arr1 : arrs) {
            for (Object[] arr2 : arr1) {
                String title = arr2[0].toString();
                String url = arr2[1].toString();
                // The drawable id is stored as a boxed Integer in the Object array, so it is
                // turned back into an int through its string form.
                int resource = Integer.parseInt(arr2[2].toString());
                data.add(setData(title, url, resource, "com.zt."));
            }
        }
        return data;
    }

    /**
     * This overload lets the caller choose the package prefix; getMeasureData passes com.zt.
     */
    private Map setData(String title,String activityUrl, int resource,String prefix) {
        Map map=new HashMap();
        map.put("title",title);
        map.put("activityUrl", prefix+activityUrl);
        map.put("resource", resource);
        return map;
    }
    private void initWebViewListener(String url) {
        // Keeps clicked links inside this view and cancels the load when the certificate check
        // fails.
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
        webView.loadUrl(url);
    }

    /**
     * Reached from groupCheck; it swaps this screen for a new PM2GroupFragment in id_content
     * instead of opening a new activity.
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
        // The knowledgeView and noticeView1 entries pass the chosen org id; noticeView2 and
        // project1 start their activities with no extras.
        switch (id) {
            case R.id.knowledgeView:
                intent = new Intent(getActivity(), KnowledgeBaseActivity.class);
                intent.putExtra("orgId",mOrgId);
                startActivity(intent);
                break;
            case R.id.noticeView1:
                intent = new Intent(getActivity(), InfoNoticeActivity.class);
                intent.putExtra("orgId",mOrgId);
                startActivity(intent);
                break;
            case R.id.noticeView2:
                intent = new Intent(getContext(), NewsTitleListActivity.class);
                startActivity(intent);
                break;
            case R.id.project1:
                intent = new Intent(getContext(), TabPMv1Activity.class);
                startActivity(intent);
                break;
            case R.id.groupCheck:
                changeFragment();
                break;
        }
    }

    private List<Map> getData(){
        // Each path includes its sub-package, such as pm2 or pm2x, because setData adds only
        // com.zt.; the plain entry "measure" marks the tile that opens the dialog.
        String[] title = { "基本信息", "工程交底", "工程检查", "实测实量", "标杆验评", "竣工达标", "设备管理"};
        int[] resources = { R.drawable.ic_pm2_basicinfo, R.drawable.ic_pm2_explan, R.drawable.ic_pm2_check,R.drawable.ic_pm2_mesure,R.drawable.ic_pm2_bench,R.drawable.ic_pm2_complete,R.drawable.ic_pm2_equip};
        String[] activity = {"pm2.PMBasicProjectInfo.PMBasicProjectInfoActivity","pm2.disclosure.ProjectActivity", "pm2x.projectcheck.MainActivity","measure","pmstander.ploeassessment.PMPloeAssessmentYear","pm2x.completionUptoStandard.CompletionUptoStandardBaseActivity","pm2x.machineequip.ProjectActivity"};
        List<Map> data = new ArrayList<>();
        for (int i = 0;i<title.length;i++) {
            data.add(setData(title[i],activity[i],resources[i]));
        }
        return data;
    }

    /**
     * Adds the com.zt. prefix; for example, pm2.disclosure.ProjectActivity becomes
     * com.zt.pm2.disclosure.ProjectActivity.
     */
    private Map setData(String title,String activityUrl, int resource) {
        Map map=new HashMap();
        map.put("title",title);
        map.put("activityUrl", "com.zt."+activityUrl);
        map.put("resource", resource);
        return map;
    }
}
