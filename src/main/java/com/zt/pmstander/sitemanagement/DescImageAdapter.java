package com.zt.pmstander.sitemanagement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.zt.R;
import com.zt.pmstander.projecteval.PullAdapter;

import java.util.List;
import java.util.Map;

/**
 * The photo grid of DescActivity: PullAdapter's grid, where a tap opens the photo through
 * DescActivity.photoClick.
 */
public class DescImageAdapter extends PullAdapter {

	public DescImageAdapter(Context context, List data, RequestQueue requestQueue) {
		super(context, data, requestQueue);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		final String photoUrl = ((Map) getItem(position)).get("photoUrl") + "";
		view.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DescActivity) v.getContext()).photoClick(photoUrl);
			}
		});
		return view;
	}
}
