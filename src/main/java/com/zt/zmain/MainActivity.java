/*
 * Shows three fragments in a ViewPager at positions 0, 1 and 2 (HomeFragment, Pm2Fragment,
 * Pm1Fragment), with three tab views: home, pm2 and pm1. A tab tap only moves the pager. The
 * page-change listener then paints every tab black and tints the selected one deep blue, so swipes
 * and taps update the highlight the same way. Tab index, adapter position and the switch cases
 * must stay aligned.
 */
package com.zt.zmain;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zt.R;

public class MainActivity extends FragmentActivity {
	private ViewPager viewPager;
	private LinearLayout home, pm2, pm1;
	private int currentIndex;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mian_z);
		init();

	}

	private void init() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
		// The pager keeps two pages on each side of the current one. With three pages, all
		// fragments stay alive, so their banners and grids are not rebuilt when jumping between
		// the first and last tab.
		viewPager.setOffscreenPageLimit(2);

		home = (LinearLayout) findViewById(R.id.home);
		pm2 = (LinearLayout) findViewById(R.id.pm2);
		pm1 = (LinearLayout) findViewById(R.id.pm1);

		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The highlight is not changed here. It changes in onPageSelected, which the pager
				// calls only when the page actually changes, so tapping the current tab does
				// nothing visible.
				currentIndex = 0;
				viewPager.setCurrentItem(currentIndex);
			}
		});

		pm2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				currentIndex = 1;
				viewPager.setCurrentItem(currentIndex);
			}
		});

		pm1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				currentIndex = 2;
				viewPager.setCurrentItem(currentIndex);
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int arg0) {
				// Resetting first leaves exactly one tinted tab. For example, moving from page 0
				// to page 2 turns home black and then pm1 deep blue.
				resetTabBtn();
				int color = getResources().getColor(R.color.deepblue);
				switch (arg0) {
				case 0:
					((ImageView) home.findViewById(R.id.ig_home))
							.setColorFilter(color);
					((TextView) home.findViewById(R.id.tx_home))
							.setTextColor(color);
					break;
				case 1:
					((ImageView) pm2.findViewById(R.id.ig_pm2))
							.setColorFilter(color);
					((TextView) pm2.findViewById(R.id.tx_pm2))
							.setTextColor(color);
					break;
				case 2:
					((ImageView) pm1.findViewById(R.id.ig_pm1))
							.setColorFilter(color);
					((TextView) pm1.findViewById(R.id.tx_pm1))
							.setTextColor(color);
					break;
				default:
					break;
				}
				// Updated here too, so currentIndex follows swipes as well as taps.
				currentIndex = arg0;
			}

			public void onPageScrolled(int arg0, float arg1,
					int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	/**
	 * Paints the icon and label of all three tabs black. It looks up each child by id inside its
	 * tab container.
	 */
	private void resetTabBtn() {
		int color = getResources().getColor(R.color.black);
		((ImageView) home.findViewById(R.id.ig_home)).setColorFilter(color);
		((TextView) home.findViewById(R.id.tx_home)).setTextColor(color);

		((ImageView) pm2.findViewById(R.id.ig_pm2)).setColorFilter(color);
		((TextView) pm2.findViewById(R.id.tx_pm2)).setTextColor(color);

		((ImageView) pm1.findViewById(R.id.ig_pm1)).setColorFilter(color);
		((TextView) pm1.findViewById(R.id.tx_pm1)).setTextColor(color);
	}

	private class MyFragmentAdapter extends FragmentPagerAdapter {

		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions outside 0–2 would return null. getCount returning 3 keeps the pager from
			// asking for them.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = HomeFragment.newInstance();
				break;
			case 1:
				fragment = Pm2Fragment.newInstance();
				break;
			case 2:
				fragment = Pm1Fragment.newInstance();
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Must equal the number of switch cases in getItem and the number of tab views.
			return 3;
		}

	}

}
