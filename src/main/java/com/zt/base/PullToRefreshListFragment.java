package com.zt.base;

import android.support.v4.app.ListFragment;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * A paged list page, as PullToRefreshListActivity: the page makes itself its list's scroll
 * listener and sends getStart() and getLimit() with each request; at rest on the last row of a
 * full last page, start moves on by limit and the listener is asked for that page.
 */
public class PullToRefreshListFragment extends ListFragment implements OnScrollListener {

	private int start = 0;
	private int limit = 20;
	private OnPullToRefreshListener onPullToRefreshListener;

	public void setOnPullToRefreshListener(OnPullToRefreshListener listener) {
		onPullToRefreshListener = listener;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLimit() {
		return limit;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onPullToRefreshListener != null
				&& PullToRefreshListActivity.atEndOfFullPage(view, scrollState, start, limit)) {
			start += limit;
			onPullToRefreshListener.onRefresh(start, limit);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
