package com.zt.base.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {

	/**
	 * 指定position和convertView, 外加分组parent传入, 
	 * 返回分组对应的视图
	 * set header view 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * 获取指定item对应的分组信息
	 * return 一些唯一编号, 把放入同一分组的编号设置为同一数字即可
	 * @param position
	 * @return
	 */
	long getHeaderId(int position);

}
