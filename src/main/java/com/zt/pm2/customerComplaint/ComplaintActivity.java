/*
 * Hosts a two-page ViewPager under a segment tab bar and keeps the two in step. A page swipe
 * selects the matching tab, and a tab tap moves the pager. Page 0 is GroupComplainFragment and
 * page 1 is an empty Fragment.
 */
package com.zt.pm2.customerComplaint;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zt.R;
import com.zt.base.BaseFragmentActivity;
import com.zt.base.tab.OnTabSelectListener;
import com.zt.base.tab.SegmentTabLayout;

public class ComplaintActivity extends BaseFragmentActivity {

    SegmentTabLayout tabLayout;
    ViewPager vp;
    /**
     * The order must match getItem: index 0 pairs with GroupComplainFragment and index 1 with the
     * empty fragment.
     */
    String[] mTitles = {"集团投诉","区域投诉" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2_customer_complaint);
        init();
    }

    void init(){

        setTitle("客户投诉");//设置标题

        tabLayout = (SegmentTabLayout) findViewById(R.id.tabLayout);
        vp = (ViewPager) findViewById(R.id.vp);
        vp.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tabLayout.setTabData(mTitles);

        // Only onPageSelected acts; it mirrors the pager position onto the tab bar.
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {


            }

        });

        // Mirrors a tapped tab onto the pager; tapping the current tab again does nothing.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                vp.setCurrentItem(position); //选定了那项
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at 2 to match the two titles in mTitles; adding a tab means changing both.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            if(position == 0){
                return new GroupComplainFragment();
            }else if(position == 1){
                return new Fragment();
            }
            // Reached only for positions outside 0–1, which getCount never allows.
            return null;
        }
    }
}
