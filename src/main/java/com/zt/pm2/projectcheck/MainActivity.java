/*
 * Hosts three check pages in a ViewPager under a three-segment tab bar and keeps the two in step:
 * swiping selects the matching tab, and tapping a tab moves the pager.
 */
package com.zt.pm2.projectcheck;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zt.R;
import com.zt.base.BaseFragmentActivity;
import com.zt.base.tab.OnTabSelectListener;
import com.zt.base.tab.SegmentTabLayout;

/**
 * 
 *工程检查主页面
 */
public class MainActivity extends BaseFragmentActivity{
    SegmentTabLayout tabLayout_1;
    ViewPager vp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2_check_main);
        setTitle("工程检查");
        // The order must match getItem's positions: index 0 is BigCheckFragment, 1 is
        // NormalCheckFragment and 2 is SumFragment.
        final String[] mTitles = {"大检查", "日常检查", "汇总表"
                };
        tabLayout_1 = (SegmentTabLayout) findViewById(R.id.tl_3);
        vp = (ViewPager) findViewById(R.id.vp);
        vp.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // With three pages, a limit of 2 keeps every page alive once created, so switching tabs
        // does not rebuild their fragments.
        vp.setOffscreenPageLimit(2);
        tabLayout_1.setTabData(mTitles);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Syncs the tab bar when the page changes by swiping.
                tabLayout_1.setCurrentTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout_1.setOnTabSelectListener(new OnTabSelectListener() {

            @Override
            public void onTabSelect(int position) {
                // Syncs the pager when a tab is tapped.
                vp.setCurrentItem(position);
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
            // Must equal the length of mTitles (3), or tabs and pages fall out of step.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are drawn by SegmentTabLayout from mTitles, so the pager supplies none.
            return null;
        }

        @Override
        public Fragment getItem(int position) {
        	// Any position other than 0 or 1 yields SumFragment. FragmentPagerAdapter calls this
        	// only when no fragment for that position exists yet.
        	return position==0?new BigCheckFragment():position==1?new NormalCheckFragment():new SumFragment();
        }

    }

}
