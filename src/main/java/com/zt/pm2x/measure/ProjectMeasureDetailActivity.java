/*
 * Hosts four swipeable tabs for one building of one project, giving each tab a
 * ProjectMeasureFragment built from the projectId and buildingName in the intent. SlidingTabLayout
 * is bound after the pager has its adapter, so it can read the page titles.
 */
package com.zt.pm2x.measure;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zt.R;
import com.zt.base.BaseFragmentActivity;
import com.zt.base.tab.SlidingTabLayout;

public class ProjectMeasureDetailActivity extends BaseFragmentActivity {

    String projectId;

    SlidingTabLayout tab;
    ViewPager viewPager;
    String buildingName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2x_company_measure_detail);

        projectId = getIntent().getStringExtra("projectId");
        buildingName = getIntent().getStringExtra("buildingName");

        tab = (SlidingTabLayout) findViewById(R.id.tab);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tab.setViewPager(viewPager);
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Tab order fixes the measureType each fragment requests: concrete is 1, masonry 2,
         * plaster 3 and sense 4.
         */
        String[] titles = new String[]{"混凝土", "砌体", "抹灰", "观感"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // position is zero-based, so adding one gives measureType values 1 to 4.
            return ProjectMeasureFragment.newInstant(projectId,buildingName, position + 1);
        }
    }
}
