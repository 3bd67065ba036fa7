package com.zt.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zt.R;
import com.zt.base.tab.SlidingTabLayout;

/**
 * A screen of tabbed pages: the titles from getTabTitles() over a pager whose pages come from
 * getItems(position). Every page is kept alive, so the screen can reach any of them.
 */
public abstract class BaseTabActivity extends BaseFragmentActivity {

	public abstract String[] getTabTitles();

	public abstract Fragment getItems(int position);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_tab_activity);
		final String[] titles = getTabTitles();
		ViewPager pager = (ViewPager) findViewById(R.id.base_pager);
		pager.setOffscreenPageLimit(titles.length);
		// The pages are asked for when the pager is first laid out, after the subclass's onCreate.
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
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
				return getItems(position);
			}
		});
		((SlidingTabLayout) findViewById(R.id.base_tabs)).setViewPager(pager);
	}
}
