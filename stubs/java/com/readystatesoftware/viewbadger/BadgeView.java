/*
 * Small working replacement for the BadgeView library, which no registry here serves: a text
 * badge laid over the top corner of a target view. Only the members the app calls.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;

	private final GradientDrawable background = new GradientDrawable();

	/**
	 * Puts the badge, hidden, over the target: the target is wrapped in a frame that holds both,
	 * or, where its parent is a list, the badge goes into the target itself.
	 */
	public BadgeView(Context context, View target) {
		super(context);
		setVisibility(View.GONE);
		background.setCornerRadius(20);
		background.setColor(0xFFFF0000);
		setBackgroundDrawable(background);
		setPadding(8, 0, 8, 0);
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent != null && !(parent instanceof AdapterView)) {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout frame = new FrameLayout(context);
			parent.addView(frame, index, params);
			frame.addView(target);
			frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		} else if (target instanceof ViewGroup) {
			((ViewGroup) target).addView(this);
		}
	}

	public void setBadgePosition(int position) {
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) getLayoutParams()).gravity = Gravity.TOP
					| (position == POSITION_TOP_LEFT ? Gravity.LEFT : Gravity.RIGHT);
		}
	}

	public void setBadgeBackgroundColor(int color) {
		background.setColor(color);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
