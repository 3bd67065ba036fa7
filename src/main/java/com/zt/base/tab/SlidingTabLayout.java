package com.zt.base.tab;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zt.R;

/**
 * A scrolling strip of the pager's page titles: a tap on a title turns the pager to that page,
 * and the title of the page shown is marked.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private LinearLayout strip;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		strip = new LinearLayout(context);
		addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setViewPager(final ViewPager viewPager) {
		strip.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(32, 20, 32, 20);
			final int position = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		select(viewPager.getCurrentItem());
	}

	private void select(int position) {
		int blue = getResources().getColor(R.color.deepblue);
		for (int i = 0; i < strip.getChildCount(); i++) {
			TextView tab = (TextView) strip.getChildAt(i);
			tab.setTextColor(i == position ? Color.WHITE : blue);
			tab.setBackgroundColor(i == position ? blue : Color.WHITE);
		}
		View tab = strip.getChildAt(position);
		if (tab != null) {
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}
}
