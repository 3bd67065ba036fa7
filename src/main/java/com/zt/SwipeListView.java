package com.zt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows slide left to show a right-hand part (a delete button) beyond the row's
 * right edge. Each row lays out its left part across the full width and its right part,
 * rightViewWidth wide, after it; a swipe scrolls the row by up to that width.
 */
public class SwipeListView extends ListView {

	private int rightViewWidth;
	private int touchSlop;
	private float downX;
	private float downY;
	private boolean swiping;
	/** The row under the finger. */
	private View touchView;
	/** The row whose right part is shown. */
	private View shownView;

	public SwipeListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRightViewWidth(int rightViewWidth) {
		this.rightViewWidth = rightViewWidth;
	}

	/**
	 * Slides the row back so its right part is hidden.
	 */
	public void hiddenRight(View view) {
		view.scrollTo(0, 0);
		if (view == shownView) {
			shownView = null;
		}
	}

	private void showRight(View view) {
		view.scrollTo(rightViewWidth, 0);
		shownView = view;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			int position = pointToPosition((int) downX, (int) downY);
			touchView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			if (shownView != null && shownView != touchView) {
				hiddenRight(shownView);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (startSwipe(ev)) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swiping && ev.getAction() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			// The list's own press and scroll end here; the row follows the finger.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		int start = touchView == shownView ? rightViewWidth : 0;
		int x = Math.max(0, Math.min(rightViewWidth, start - (int) (ev.getX() - downX)));
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			touchView.scrollTo(x, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			if (x > rightViewWidth / 2) {
				showRight(touchView);
			} else {
				hiddenRight(touchView);
			}
			break;
		}
		return true;
	}

	/**
	 * True once the finger has moved sideways more than up or down, over a row.
	 */
	private boolean startSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		if (touchView != null && rightViewWidth > 0 && dx > touchSlop && dx > dy) {
			swiping = true;
		}
		return swiping;
	}
}
