/*
 * Hosts three ranking pages in a ViewPager, with three text tabs kept in step with it. Page
 * position p gets BigCheckFragment.newInstance(p + 1), so the fragments receive 1, 2 and 3. A tab
 * click moves the pager and recolours the tabs. Swiping reaches the same select method through
 * onPageSelected.
 */
package com.zt.pm2.infonotice;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zt.R;
import com.zt.base.BaseFragmentActivity;

/**
 * 工程管理大检查: the three big-check rankings (排名, 阶段考核排名, 岗位责任人排名), one
 * BigCheckFragment each, switched by the tabs above the pager.
 */
public class BigCheckActivity extends BaseFragmentActivity {

	private ViewPager viewPager;
	private TextView[] textViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_info_bigcheck);
		setTitle(getIntent().getStringExtra("title"));
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		textViews = new TextView[] { (TextView) findViewById(R.id.button1), (TextView) findViewById(R.id.button2),
				(TextView) findViewById(R.id.button3) };
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return BigCheckFragment.newInstance(position + 1);
			}

			@Override
			public int getCount() {
				return 3;
			}
		});
		// With three pages, a limit of 2 keeps all three attached whichever page is shown.
		viewPager.setOffscreenPageLimit(2);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		for (int i = 0; i < textViews.length; i++) {
			final int index = i;
			textViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
					// onPageSelected also calls select when the page actually changes; this direct
					// call covers tapping the tab of the page already shown.
					select(index);
				}
			});
		}
	}

	/**
	 * Colours the tab at position deep blue and the others black; position must be 0 to 2 to match
	 * a tab.
	 */
	private void select(int position) {
		ColorStateList csl_black = getResources().getColorStateList(R.color.black);
		ColorStateList csl_blue = getResources().getColorStateList(R.color.deepblue);
		for (int j = 0; j < textViews.length; j++) {
			textViews[j].setTextColor(j == position ? csl_blue : csl_black);
		}
	}
}
