package com.zt.base.tab;

/**
 * Callbacks for choosing a tab and for choosing the current tab again.
 */
public interface OnTabSelectListener {
	/**
	 * 选中某Tab
	 * @param position
	 */
	void onTabSelect(int position);

	/**
	 * 再次选中某Tab
	 * @param position
	 */
	void onTabReselect(int position);
}
