package com.zt.base.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows are grouped under headers: a StickyListHeadersAdapter's row shows its group's
 * header above it when it is the first of its group (its header id differs from the row
 * before), and the header of the group at the top stays pinned there while the group scrolls.
 * Positions stay the adapter's, so a tap handler indexes the screen's list directly.
 */
public class StickyListHeadersListView extends ListView {

	private StickyListHeadersAdapter headersAdapter;
	private View stickyHeader;

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof StickyListHeadersAdapter) {
			headersAdapter = (StickyListHeadersAdapter) adapter;
			stickyHeader = null;
			adapter = new HeaderRowAdapter();
		}
		super.setAdapter(adapter);
	}

	private boolean startsGroup(int position) {
		return position == 0
				|| headersAdapter.getHeaderId(position) != headersAdapter.getHeaderId(position - 1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (headersAdapter == null || getChildCount() == 0 || first < 0
				|| first >= headersAdapter.getCount()) {
			return;
		}
		stickyHeader = headersAdapter.getHeaderView(first, stickyHeader, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = stickyHeader.getMeasuredHeight();
		stickyHeader.layout(0, 0, width, height);
		// The next group's header pushes the pinned one up as it comes to the top.
		int offset = 0;
		for (int i = 1; i < getChildCount(); i++) {
			int position = first + i;
			if (position < headersAdapter.getCount() && startsGroup(position)) {
				offset = Math.min(0, getChildAt(i).getTop() - height);
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		stickyHeader.draw(canvas);
		canvas.restore();
	}

	/**
	 * Each row is the adapter's header (shown or gone) over the adapter's row view.
	 */
	private class HeaderRowAdapter extends BaseAdapter {

		HeaderRowAdapter() {
			headersAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return headersAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return headersAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return headersAdapter.getItemId(position);
		}

		@Override
		public int getViewTypeCount() {
			return headersAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return headersAdapter.getItemViewType(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return headersAdapter.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			View oldHeader = null;
			View oldItem = null;
			if (row == null) {
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.VERTICAL);
			} else {
				oldHeader = row.getChildAt(0);
				oldItem = row.getChildAt(1);
			}
			View header = headersAdapter.getHeaderView(position, oldHeader, row);
			View item = headersAdapter.getView(position, oldItem, row);
			if (header != oldHeader || item != oldItem) {
				row.removeAllViews();
				row.addView(header);
				row.addView(item);
			}
			header.setVisibility(startsGroup(position) ? View.VISIBLE : View.GONE);
			return row;
		}
	}
}
