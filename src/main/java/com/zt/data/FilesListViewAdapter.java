/*
 * Shows Files items in a list, each row picking a top, middle or bottom layout by its place. Items
 * sit in a raw List and are cast to Files in getView, so any other type passed in through the
 * first constructor fails there with a ClassCastException. addData appends without calling
 * notifyDataSetChanged, so the list view only sees new items after the caller triggers that.
 */
package com.zt.data;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zt.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FilesListViewAdapter extends BaseAdapter {

	private List data;
	private Context mContext;

	public FilesListViewAdapter(Context context, List items) {
		mContext = context;
		data = items;
	}

	/**
	 * This constructor starts with an empty data list.
	 */
	public FilesListViewAdapter(Context context) {
		mContext = context;
		data = new ArrayList();
	}

	public void addData(Files files) {
		data.add(files);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
	        return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Example: with 3 items, positions 0, 1, 2 get top, middle, bottom; with 2 items, top and
		// bottom; a single item gets middle.
		if (data.size() > 1) {
			if (position == 0) {
				view = View.inflate(mContext, R.layout.list_item_top_layout, null);
			} else {
				if (position == data.size() - 1) {
					view = View.inflate(mContext, R.layout.list_item_bottom_layout, null);
				} else {
					view = View.inflate(mContext, R.layout.list_item_middle_layout, null);
				}
			}
		} else {
			view = View.inflate(mContext, R.layout.list_item_middle_layout, null);
		}

		TextView tv = (TextView) view.findViewById(R.id.textViewMainListItem);
		TextView stv = (TextView) view.findViewById(R.id.textViewSubListItem);
		TextView tvid = (TextView) view.findViewById(R.id.textViewListItemId);
		Files files = (Files) data.get(position);
		tv.setText(files.getTitle());
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(18);
		tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		Date tmpDate = files.getReportDate();
		String documentType = files.getDocumentType();
		// The subtitle joins the document type with the report date formatted as yyyy-MM-dd.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		stv.setText("类型:" + documentType + "    发布日期:" + sdf.format(tmpDate));
		tvid.setText(files.getId());
		return view;
	}

}
