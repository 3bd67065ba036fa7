/*
 * Regional inspection summary screen: a pager with one AreaCheckComFragment page, a matching
 * segment tab bar, and two dropdowns, one for year and one for check name. Once the pager has laid
 * out, the screen requests the year list and the check-name list. Each response sets a label,
 * passes the first value to the fragment and builds a popup list for picking another value. The
 * fragment loads only when it holds both values, so the two responses may arrive in either order.
 * The tab bar and the pager follow each other through their listeners.
 */
package com.zt.pm2.datacenter;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.zt.R;
import com.zt.base.BaseFragmentActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.base.tab.OnTabSelectListener;
import com.zt.base.tab.SegmentTabLayout;
import com.zt.data.LoginData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaCheckActivity extends BaseFragmentActivity {
    SegmentTabLayout tabLayout;
    ViewPager vp;
    private View query_container;
    private TextView tv_year, tv_checkName;
    private PopupWindow yearPop, checkNamePop;
    /**
     * Reassigned by MyPagerAdapter whenever the page is created or reattached; the response and
     * popup callbacks call setYear and setCheckName through this field.
     */
    AreaCheckComFragment areaCheckComFragment;

    /**
     * One title gives the tab bar one tab, and MyPagerAdapter.getCount follows this array's
     * length, so the pager also has one page.
     */
    String[] mTitles = {"综合评价"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2_datacenter_areacheck);
        init();
    }

    void init() {
        setTitle("区域大检查");
        tabLayout = (SegmentTabLayout) findViewById(R.id.tabLayout);
        vp = (ViewPager) findViewById(R.id.vp);
        query_container = findViewById(R.id.query_container);
        tv_year = (TextView) findViewById(R.id.tv_year);
        tv_checkName = (TextView) findViewById(R.id.tv_checkName);
        // The adapter is set before the posted runnable runs, so the page, and with it this field,
        // exists by the time the requests are sent.
        vp.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // The answers go to the pager's page, which is made at the pager's first layout: the
        // requests go out once the pager is attached, after that layout.
        vp.post(new Runnable() {
            @Override
            public void run() {
                loadYear();
                loadCheckName();
            }
        });
        // The tab labels come from mTitles; getPageTitle returns null, so the pager supplies none.
        tabLayout.setTabData(mTitles);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe in the pager moves the highlighted tab to match.
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // A tap on a tab moves the pager to the matching page.
                vp.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    /**
     * yearPop stays null until loadYear's response arrives, so a tap before then does nothing.
     */
    public void onYearClick(View v) {
        if (yearPop != null) {
            yearPop.showAsDropDown(v);
        }
    }

    /**
     * The same guard applies here: before loadCheckName answers, checkNamePop is null and a tap is
     * ignored.
     */
    public void onCheckNameClick(View v) {
        if (checkNamePop != null) {
            checkNamePop.showAsDropDown(v);
        }
    }

    /**
     * Fetches the years and builds the year popup from the response; a second call would replace
     * the earlier popup. No error listener is given, so a failure leaves the label unchanged and
     * the popup null.
     */
    private void loadYear() {
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
                LoginData.getServerName() + "/padPm.do?method=getYearList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Each row's "year" value, turned into a string, becomes one entry, at the
                        // same index as its row.
                        List yearListTmp = Util.jsonToList(response);
                        int size = yearListTmp.size();
                        final String[] yearList = new String[size];
                        for (int i = 0; i < size; i++) {
                            yearList[i] = ((Map) yearListTmp.get(i)).get("year").toString();
                        }
                        // The first year, in the "desc" order requested below, is preselected and
                        // passed to the fragment. An empty list leaves both the label and the
                        // fragment unchanged.
                        if (size > 0) {
                            tv_year.setText(yearList[0]);
                            //设置年份
                            areaCheckComFragment.setYear(yearList[0]);
                        }

                        // The same array backs the adapter and the click handler, so a clicked
                        // position indexes the exact string shown in that row.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AreaCheckActivity.this, android.R.layout.simple_list_item_1, yearList);
                        View view = View.inflate(AreaCheckActivity.this, R.layout.listview_pop, null);
                        ListView listView = (ListView) view.findViewById(R.id.lv_pop);
                        listView.setAdapter(adapter);
                        listView.setFocusable(true);
                        // The root view fills the popup, so a tap anywhere outside the list closes
                        // it without changing the year.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                yearPop.dismiss();
                            }
                        });
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The label is updated first and the popup closed, then the
                                // fragment receives the year; that call reloads only if a check
                                // name is already set.
                                tv_year.setText(yearList[position]);
                                yearPop.dismiss();
                                //设置年份
                                areaCheckComFragment.setYear(yearList[position]);
                            }
                        });
                        // The popup is built only after its list and handlers exist. Its handlers
                        // read yearPop at click time, when it is already assigned. It fills the
                        // screen and takes focus.
                        yearPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                        yearPop.setAnimationStyle(R.style.popupAnimal);
                        yearPop.setFocusable(true);
                        yearPop.setBackgroundDrawable(new ColorDrawable(0x50000000));
                    }
                }, null
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("sort", "desc");
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Works like loadYear, but for the "checkName" key from its own endpoint, and overrides no
     * getParams, so the "sort" parameter is not sent.
     */
    private void loadCheckName() {
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
                LoginData.getServerName() + "/padPm.do?method=getCheckNameListForSum",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List checkNameListTmp = Util.jsonToList(response);
                        int size = checkNameListTmp.size();
                        final String[] checkNameList = new String[size];
                        for (int i = 0; i < size; i++) {
                            checkNameList[i] = ((Map) checkNameListTmp.get(i)).get("checkName").toString();
                        }
                        // As with years, an empty list leaves the label and the fragment
                        // unchanged, but an empty popup is still built and can be opened.
                        if (size > 0) {
                            tv_checkName.setText(checkNameList[0]);
                            //设置检查名称
                            areaCheckComFragment.setCheckName(checkNameList[0]);
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AreaCheckActivity.this, android.R.layout.simple_list_item_1, checkNameList);
                        View view = View.inflate(AreaCheckActivity.this, R.layout.listview_pop, null);
                        ListView listView = (ListView) view.findViewById(R.id.lv_pop);
                        listView.setAdapter(adapter);
                        listView.setFocusable(true);
                        // A tap on the dimmed area around the list closes the popup and keeps the
                        // current check name.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkNamePop.dismiss();
                            }
                        });
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The fragment gets the new name after the popup closes; it
                                // reloads only if a year is already set.
                                tv_checkName.setText(checkNameList[position]);
                                checkNamePop.dismiss();
                                //设置检查名称
                                areaCheckComFragment.setCheckName(checkNameList[position]);
                            }
                        });
                        // A full-screen, focusable popup, built the same way as the year popup.
                        checkNamePop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                        checkNamePop.setAnimationStyle(R.style.popupAnimal);
                        checkNamePop.setFocusable(true);
                        checkNamePop.setBackgroundDrawable(new ColorDrawable(0x50000000));
                    }
                }, null
        );
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Supplies the single page. FragmentPagerAdapter keeps its fragments in the FragmentManager,
     * so getItem runs only when no fragment exists yet for that position.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Page count follows mTitles, so it stays equal to the number of tabs.
            return mTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            // instantiateItem sets the field, for a new page and for one the FragmentManager
            // restored. The dropdown callbacks call setYear and setCheckName on that instance.
            areaCheckComFragment = new AreaCheckComFragment();
            return areaCheckComFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // The cast holds because getItem only ever creates AreaCheckComFragment, and there is
            // a single page.
            areaCheckComFragment = (AreaCheckComFragment) item;
            return item;
        }
    }
}
