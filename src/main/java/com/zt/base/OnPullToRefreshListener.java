package com.zt.base;

/**
 * Told by a pull-to-refresh list when the user has scrolled to its end and the next page is
 * wanted: start is that page's first row, limit the page size.
 */
public interface OnPullToRefreshListener {
	void onRefresh(int start, int limit);
}
