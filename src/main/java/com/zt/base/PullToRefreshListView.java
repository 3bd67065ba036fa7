package com.zt.base;

import android.content.Context;
import android.widget.ListView;

/**
 * A list made in code that keeps the paging state its screen sends with a request: the first
 * page, start 0, of limit rows.
 */
public class PullToRefreshListView extends ListView {

	private int start = 0;
	private int limit = 20;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public int getStart() {
		return start;
	}

	public int getLimit() {
		return limit;
	}
}
