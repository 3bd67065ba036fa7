package com.zt.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zt.R;

import java.util.List;
import java.util.Map;

/**
 * Grid of tiles, one a row map: its "resource" drawable over its "title". The item is the map
 * itself, so a tap handler reads its "activityUrl".
 */
public class GridViewAdapter extends BaseAdapter {

	private Context context;
	private List list;

	public GridViewAdapter(Context context, List list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.base_grid_item, parent, false);
		}
		Map map = (Map) list.get(position);
		((ImageView) convertView.findViewById(R.id.base_grid_icon))
				.setImageResource((Integer) map.get("resource"));
		((TextView) convertView.findViewById(R.id.base_grid_title)).setText("" + map.get("title"));
		return convertView;
	}
}
