/*
 * Lists GroupInfo items, picking a top, middle or bottom row layout by position and filling it
 * with title, report date and id. Items live in a raw List and are cast to GroupInfo in getView,
 * so another type fails there. addData appends without calling notifyDataSetChanged, so new rows
 * appear only after the caller triggers a refresh.
 */
package com.zt.data;

import android.content.Context;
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

public class GroupInfoListViewAdapter extends BaseAdapter {

	private List data;
	private Context mContext;

	public GroupInfoListViewAdapter(Context context, List items) {
		data = items;
		mContext = context;
	}

	public void addData(GroupInfo groupInfo) {
		data.add(groupInfo);
	}

	/**
	 * This constructor starts with an empty list.
	 */
	public GroupInfoListViewAdapter(Context context) {
		data = new ArrayList();
		mContext = context;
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
		// With more than one item, position 0 gets the top layout and the last position the bottom
		// one; a single item, like every inner row, gets middle. Example: 4 items give top,
		// middle, middle, bottom.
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
		GroupInfo groupInfo = (GroupInfo) data.get(position);
		tv.setText(groupInfo.getTitle());
		// Unlike FilesListViewAdapter, the text colour is left as the layout sets it and the
		// subtitle shows only the date.
		tv.setTextSize(18);
		Date tmpDate = groupInfo.getReportDate();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		stv.setText("发布日期:" + sdf.format(tmpDate));
		tvid.setText(groupInfo.getId());
		tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		return view;
	}

}
