package com.zt.base.tab;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zt.R;

/**
 * A row of equal segments, one a title, with the current one filled. A tap on a segment selects
 * it and tells the OnTabSelectListener (onTabReselect for the current one); setCurrentTab only
 * moves the highlight, so a pager that follows the tabs can call it back without a loop.
 */
public class SegmentTabLayout extends LinearLayout {

	private int currentTab;
	private OnTabSelectListener listener;

	public SegmentTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setTabData(String[] titles) {
		removeAllViews();
		for (int i = 0; i < titles.length; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(titles[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 16, 0, 16);
			final int position = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position == currentTab) {
						if (listener != null) {
							listener.onTabReselect(position);
						}
					} else {
						setCurrentTab(position);
						if (listener != null) {
							listener.onTabSelect(position);
						}
					}
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		setCurrentTab(currentTab < titles.length ? currentTab : 0);
	}

	public void setCurrentTab(int position) {
		currentTab = position;
		int blue = getResources().getColor(R.color.deepblue);
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setBackgroundColor(i == position ? blue : Color.WHITE);
			tab.setTextColor(i == position ? Color.WHITE : blue);
		}
	}

	public void setOnTabSelectListener(OnTabSelectListener listener) {
		this.listener = listener;
	}
}
