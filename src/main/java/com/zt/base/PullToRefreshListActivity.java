package com.zt.base;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

/**
 * A paged list screen. The screen makes itself its list's scroll listener and sends getStart()
 * and getLimit() with each request, appending what comes back. When the list comes to rest with
 * its last row in view and the last page came back full, start moves on by limit and the
 * listener is asked for that page.
 */
public class PullToRefreshListActivity extends BaseListActivity implements OnScrollListener {

	protected ListView listview;
	protected int start = 0;
	protected int limit = 20;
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

	public void setLimit(int limit) {
		this.limit = limit;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onPullToRefreshListener != null && atEndOfFullPage(view, scrollState, start, limit)) {
			start += limit;
			onPullToRefreshListener.onRefresh(start, limit);
		}
	}

	/**
	 * Whether the list came to rest on its last row with the last page full. Fewer rows than
	 * start + limit means the last page was short: there is no next page.
	 */
	static boolean atEndOfFullPage(AbsListView view, int scrollState, int start, int limit) {
		int count = view.getCount();
		return scrollState == SCROLL_STATE_IDLE && count > 0 && view.getLastVisiblePosition() == count - 1
				&& count >= start + limit;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
