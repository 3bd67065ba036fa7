package com.zt.base;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView as tall as it is wide.
 */
public class SquareNetWorkImageView extends NetworkImageView {

	public SquareNetWorkImageView(Context context) {
		super(context);
	}

	public SquareNetWorkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareNetWorkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
