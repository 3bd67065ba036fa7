/*
 * Hosts two pages, a benchmarking evaluation fragment and a data analysis fragment, in a ViewPager
 * linked both ways to a segment tab bar. After the pager is attached, loadYear fetches the list of
 * years. It makes the first year current, shows it in tv_year and passes it to both fragments
 * through setYear. It then builds a full-screen popup list, and picking a year there updates
 * tv_year and calls setYear on both fragments again. onYearClick shows that popup, but only after
 * the year list has loaded.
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

public class BenchmarkingActivity extends BaseFragmentActivity{

    private SegmentTabLayout tabLayout;
    private ViewPager vp;
    private TextView tv_year;
    private PopupWindow yearPop;
    /**
     * Tab index i is page index i. The two titles match the count of 2 returned by
     * MyPagerAdapter.getCount.
     */
    private String[] mTitles = {"标杆验评", "数据分析"};
    BenchmarkingFragment benchmarkingFragment;
    BenchmarkingAnalyzeFragment benchmarkingAnalyzeFragment;
    /**
     * The year most recently sent to the fragments, which is also the text shown in tv_year.
     */
    private String year="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2_datacenter_bench);
        init();
    }
    private void init() {
        setTitle("标杆验评汇总");
        tv_year = (TextView) findViewById(R.id.tv_year);
        // Both fragments are created here, or taken back from the fragment manager after a
        // recreation, and kept in fields so the year callbacks can call setYear on them directly.
        benchmarkingFragment=(BenchmarkingFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":0");
        if (benchmarkingFragment == null) benchmarkingFragment=new BenchmarkingFragment();
        benchmarkingAnalyzeFragment=(BenchmarkingAnalyzeFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":1");
        if (benchmarkingAnalyzeFragment == null) benchmarkingAnalyzeFragment=new BenchmarkingAnalyzeFragment();
        tabLayout = (SegmentTabLayout) findViewById(R.id.tabLayout);
        vp = (ViewPager) findViewById(R.id.vp);
        // MyPagerAdapter hands out the two fragment fields. The fragment manager asks it for a
        // page only when it holds no fragment for that position.
        vp.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tabLayout.setTabData(mTitles);
        // The page listener and the tab listener mirror each other, so a swipe moves the tab and a
        // tap moves the page.
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                tabLayout.setCurrentTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int i) {
                vp.setCurrentItem(i);
            }

            @Override
            public void onTabReselect(int i) {

            }
        });
        // The year goes to the pages, whose views are made at the pager's first layout: the
        // request goes out once the pager is attached, after that layout.
        vp.post(new Runnable() {
            @Override
            public void run() {
                loadYear();
            }
        });
    }



    /**
     * yearPop stays null until loadYear's response has been handled, so a tap before that does
     * nothing.
     */
    public void onYearClick(View view) {
        if (yearPop != null) {
            yearPop.showAsDropDown(view);
        }
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instances the activity keeps, so the fragments shown are the ones
            // setYear reaches. Any position other than 0 or 1 yields null.
            return position == 0 ? benchmarkingFragment : position == 1 ? benchmarkingAnalyzeFragment : null;
        }
    }

    /**
     * Builds the year popup inside the success callback. yearPop and the list's click handling
     * exist only after one successful response.
     */
    private void loadYear() {
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=getYearList",
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        List<Map<String, Object>> list = Util.jsonToList(response);
                        int len = list.size();
                        final String[] yearList = new String[len];
                        for (int i = 0; i < len; i++) {
                            // toString throws if a row has no "year" entry.
                            yearList[i] = list.get(i).get("year").toString();
                        }
                        // Whatever year the server returns first becomes the default, and both
                        // fragments get it right away.
                        year=yearList[0];
                        tv_year.setText(yearList[0]);
                        benchmarkingFragment.setYear(year);
                        benchmarkingAnalyzeFragment.setYear(year);
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(BenchmarkingActivity.this, android.R.layout.simple_list_item_1, yearList);
                        View contentView = View.inflate(BenchmarkingActivity.this, R.layout.listview_pop, null);
                        final ListView listView = (ListView) contentView.findViewById(R.id.lv_pop);
                        listView.setAdapter(arrayAdapter);
                        listView.setFocusable(true);
                        // A click on the popup's root view outside the list closes the popup and
                        // leaves the year unchanged.
                        contentView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                yearPop.dismiss();
                            }
                        });
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // yearList is the final array captured from this response, so
                                // index i from the list view maps straight to the year text.
                                tv_year.setText(yearList[i]);
                                year=yearList[i];
                                yearPop.dismiss();
                                // Every pick reloads both fragments, including a pick of the year
                                // already shown.
                                benchmarkingFragment.setYear(year);
                                benchmarkingAnalyzeFragment.setYear(year);
                            }
                        });
                        // The popup covers the screen. The final true makes it focusable.
                        yearPop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                        yearPop.setAnimationStyle(R.style.popupAnimal);
                        yearPop.setFocusable(true);
                        yearPop.setBackgroundDrawable(new ColorDrawable(0x50000000));
                    }
                }, null) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("sort", "desc");
                params.put("startYear", "2015");
                return params;
            }
        };
        VolleySingleton.getInstance(BenchmarkingActivity.this).addToRequestQueue(request);
    }
}
