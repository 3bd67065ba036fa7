package com.zt.pmstander.sitemanagement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.zt.R;

import java.util.List;
import java.util.Map;

/**
 * The rows of PhotoTypeList: one category (type) of site records a row.
 */
public class PhotoTypeAdapter extends BaseAdapter {
	private Context mContext;
	private List data;

	public PhotoTypeAdapter(Context context, List data, RequestQueue requestQueue) {
		this.mContext = context;
		this.data = data;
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
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.z_base_item3, null);
		}
		Map item = (Map) data.get(position);
		((TextView) convertView.findViewById(R.id.fieldLabel)).setText(item.get("type") + "");
		return convertView;
	}
}
