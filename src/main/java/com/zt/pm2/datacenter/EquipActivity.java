/*
 * Shows equipment statistics on two swipeable pages under shared start and end date filters: tower
 * cranes at position 0 and construction elevators at position 1. A SegmentTabLayout and a
 * ViewPager are kept on the same position by a listener on each. Tapping a date view opens a
 * DatePicker dialog, and confirming it writes the date into that view and passes it to both
 * fragments, which each reload. The pager adapter stores the fragment instances it creates or
 * restores in activity fields so the dialog callback can reach them.
 */
package com.zt.pm2.datacenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zt.R;
import com.zt.base.BaseFragmentActivity;
import com.zt.base.tab.OnTabSelectListener;
import com.zt.base.tab.SegmentTabLayout;

public class EquipActivity extends BaseFragmentActivity {
    SegmentTabLayout tabLayout;
    TextView tv_startDate;
    TextView tv_endDate;
    ViewPager vp;
    /**
     * Tab labels, whose order must match the positions handled in getItem and instantiateItem, and
     * whose count must match the 2 returned by getCount.
     */
    String[] mTitles = {"塔式起重机", "施工升降机"};
    /**
     * Both fields are assigned inside MyPagerAdapter.instantiateItem, and both must be set before a
     * date is confirmed.
     */
    EquipTowerFragment equipTowerFragment;//塔吊
    EquipElevatorFragment equipElevatorFragment;//施工升降机

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2_datacenter_equip);
        init();
    }

    void init() {
        setTitle("机械设备");
        tabLayout = (SegmentTabLayout) findViewById(R.id.tabLayout);
        tv_startDate = (TextView) findViewById(R.id.tv_startDate);
        tv_endDate = (TextView) findViewById(R.id.tv_endDate);
        vp = (ViewPager) findViewById(R.id.vp);
        vp.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tabLayout.setTabData(mTitles);
        // Swipes move the tab highlight, and the tab listener below does the reverse, so either
        // control can drive the other.
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                vp.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }


    public void onStartDateClick(View v) {
        showDateDialog(v, 0);
    }

    public void onEndDateClick(View v) {
        showDateDialog(v, 1);
    }

    /**
     * type 0 updates the start date and 1 the end date, while any other value only changes the
     * text shown. view must be a TextView or the cast throws ClassCastException.
     */
    private void showDateDialog(View view, final int type) {
        final TextView textView = ((TextView) view);
        AlertDialog.Builder dialogNewKeyword = new AlertDialog.Builder(this);
        final DatePicker datePicker = new DatePicker(this);
        // Hides the calendar so only the year, month and day pickers show.
        datePicker.setCalendarViewShown(false);
        dialogNewKeyword.setView(datePicker);
        dialogNewKeyword.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                int y = datePicker.getYear();
                // DatePicker months are zero-based, so index 0 becomes 1. The string has no zero
                // padding, so month 3 and day 5 end in -3-5.
                int m = datePicker.getMonth() + 1;
                int d = datePicker.getDayOfMonth();
                String date = y + "-" + m + "-" + d;
                textView.setText(date);
                // Both fragments get the new date whichever page is visible, so the hidden page is
                // already filtered when the user swipes to it.
                if (type == 0) {
                    equipTowerFragment.setStartDate(date);
                    equipElevatorFragment.setStartDate(date);
                } else if (type == 1) {
                    equipTowerFragment.setEndDate(date);
                    equipElevatorFragment.setEndDate(date);
                }
            }
        }).setNegativeButton("取消", null);
        AlertDialog dialog = dialogNewKeyword.create();
        dialog.show();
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
            // No pager titles are needed because the tab labels come from mTitles through
            // setTabData.
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for
            // the position, so these assignments cover first creation only.
            Fragment fragment = null;
            if (position == 0) {
                equipTowerFragment = new EquipTowerFragment();
                fragment = equipTowerFragment;
            } else if (position == 1) {
                equipElevatorFragment = new EquipElevatorFragment();
                fragment = equipElevatorFragment;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When fragments already exist, for example after the activity is recreated, the
            // FragmentManager hands them back without calling getItem. Reading the result here
            // keeps both fields pointing at the attached instances.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                equipTowerFragment = (EquipTowerFragment) item;
            } else if (position == 1) {
                equipElevatorFragment = (EquipElevatorFragment) item;
            }
            return item;
        }
    }
}
