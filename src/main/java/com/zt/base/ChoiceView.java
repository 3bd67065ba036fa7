package com.zt.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.widget.CheckedTextView;

/**
 * A row of a single-choice list: its text with a radio mark, checked as the list's choice is.
 */
public class ChoiceView extends CheckedTextView {

	public ChoiceView(Context context) {
		super(context);
		TypedArray a = context.obtainStyledAttributes(
				new int[] { android.R.attr.listChoiceIndicatorSingle });
		setCheckMarkDrawable(a.getDrawable(0));
		a.recycle();
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(24, 24, 24, 24);
	}
}
