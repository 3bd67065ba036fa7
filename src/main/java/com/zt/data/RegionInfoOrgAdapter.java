package com.zt.data;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows InfoOrgId items, one row each with orgName as the main text and orgId in the id view.
 * Elements added with addData are plain strings and are shown as the main text only.
 */
public class RegionInfoOrgAdapter extends BaseAdapter {

	private List data;
	private Context mContext;

	public RegionInfoOrgAdapter(Context c,List items) {
		this.data =items;
		this.mContext =c;
	}
	public void addData(String strData){
		data.add(strData);
	}

	public RegionInfoOrgAdapter(Context c) {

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
		// The position serves as the id, so ids move when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Top, middle or bottom row layout depending on position in the list
		View view;
		// Same rule as the RegionInfo list: first row top, last bottom, others middle. A list of
		// one gets middle.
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

		Object item = data.get(position);
		if (item instanceof InfoOrgId) {
			InfoOrgId infoOrgId= (InfoOrgId) item;
			tv.setText(infoOrgId.getOrgName());
			tvid.setText(infoOrgId.getOrgId());
		} else {
			tv.setText(String.valueOf(item));
		}
		tv.setTextSize(18);
        tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		return view;
	}

}
