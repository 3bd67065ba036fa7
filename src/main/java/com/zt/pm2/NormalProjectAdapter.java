package com.zt.pm2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zt.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of a project list, one a row map: its projectName over its orgName. The adapter holds the
 * screen's own list, so the screen changes that list and calls notifyDataSetChanged.
 */
public class NormalProjectAdapter extends BaseAdapter {

	private Context context;
	private List list;

	public NormalProjectAdapter(Context context, List list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.base_project_item, parent, false);
		}
		Map map = (Map) list.get(position);
		((TextView) convertView.findViewById(R.id.base_project_name)).setText(text(map.get("projectName")));
		((TextView) convertView.findViewById(R.id.base_project_org)).setText(text(map.get("orgName")));
		return convertView;
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}
}
