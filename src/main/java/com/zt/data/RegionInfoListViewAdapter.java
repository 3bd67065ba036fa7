/*
 * Builds list rows for RegionInfo records, picking a top, middle or bottom row layout by position
 * and filling each row with the title, formatted report date and id. Elements come from a caller's
 * list or are appended with addData.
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

public class RegionInfoListViewAdapter extends BaseAdapter {

	/**
	 * Raw list, shared with the caller when passed in; getView casts each element to RegionInfo,
	 * so any other type there throws ClassCastException.
	 */
	private List data;
	private Context mContext;

	public RegionInfoListViewAdapter(Context c,List items) {
		this.data =items;
		this.mContext =c;
	}
	public void addData(RegionInfo regionInfo){
		data.add(regionInfo);
	}

	public RegionInfoListViewAdapter(Context c) {

		data = new ArrayList();
		mContext = c;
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

		// Top, middle or bottom row layout depending on position in the list
		View view;
		// With three items, position 0 gets the top layout, 2 the bottom and 1 the middle; a
		// single item always gets the middle one.
		if(data.size() > 1){
			if (position == 0) {
				view=View.inflate(mContext, R.layout.list_item_top_layout, null);
			} else if (position == data.size() - 1) {
				view=View.inflate(mContext, R.layout.list_item_bottom_layout, null);
			} else {
				view=View.inflate(mContext, R.layout.list_item_middle_layout, null);
			}
		}else{
			view=View.inflate(mContext, R.layout.list_item_middle_layout, null);
		}

		TextView tv=(TextView) view.findViewById(R.id.textViewMainListItem);
		TextView stv=(TextView) view.findViewById(R.id.textViewSubListItem);
		TextView tvid=(TextView) view.findViewById(R.id.textViewListItemId);

		RegionInfo regionInfo= (RegionInfo) data.get(position);
		tv.setText(regionInfo.getTitle());
		tv.setTextSize(18);
		Date tmpDate = regionInfo.getReportDate();

		// The sub text is the fixed label followed by the date in yyyy-MM-dd form, without the
		// time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		stv.setText("发布日期:"+sdf.format(tmpDate));
        tvid.setText(regionInfo.getId());
        tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		return view;
	}

}
