/*
 * Fetches the type 1 equipment maintenance records, those carrying a fault description, for the
 * hosting MaintenanceActivity's parentId. It lists them with text and two photos per row. When the
 * activity is created, a loading dialog is shown and a POST is queued on the shared Volley queue.
 * The reply, converted to a list of maps, is wrapped in a new adapter. Tapping either photo opens
 * its path in PhotoCheckActivity.
 */
package com.zt.pm2x.machineequip;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.PhotoCheckActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaintenanceFragment2 extends ListFragment {

	private MaintenanceActivity activity;
	private HkDialogLoading alert;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a MaintenanceActivity, since parentId and the image loader come from
		// it.
		activity = (MaintenanceActivity) getActivity();
		alert = new HkDialogLoading(getContext());
		loadData();
	}

	void loadData() {
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName()
						+ "/padPm2X.do?method=getEquipmentMaintenance",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						// The adapter is rebuilt from each successful reply, so earlier rows are
						// discarded rather than merged.
						setListAdapter(new MyAdapter(Util.jsonToList(s)));
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Errors only close the dialog; no message is shown and the current list
						// stays.
						alert.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("parentId", activity.parentId);
				map.put("type", "1");
				return map;
			}
		};
		VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
	}

	private class ViewHolder {
		TextView text;
		NetworkImageView image1, image2;
	}

	private class MyAdapter extends BaseAdapter {

		private List mList;

		public MyAdapter(List list) {
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int i) {
			return mList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Views are reused through the tagged ViewHolder, so every row must reset its text,
			// images and listeners; the listeners capture this position's map, which a reused row
			// would otherwise not update.
			final Map item = (Map) getItem(i);
			ViewHolder viewHolder;
			if (view == null) {
				view = View.inflate(getContext(),
						R.layout.item_pm2_maintenance, null);
				viewHolder = new ViewHolder();
				viewHolder.text = (TextView) view.findViewById(R.id.text);
				viewHolder.image1 = (NetworkImageView) view
						.findViewById(R.id.image1);
				viewHolder.image2 = (NetworkImageView) view
						.findViewById(R.id.image2);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// Shows maintainMan, maintainDate and fault on separate lines; any absent key appears
			// as null.
			viewHolder.text.setText("记录人:" + item.get("maintainMan") + "\n"
					+ "记录时间:" + item.get("maintainDate") + "\n" + "故障:"
					+ item.get("fault"));
			// Setting the placeholder first keeps it visible until the network image arrives.
			viewHolder.image1.setDefaultImageResId(R.drawable.ic_empty);
			viewHolder.image2.setDefaultImageResId(R.drawable.ic_empty);
			// Each image URL is the server name followed by the record's path value, for example
			// the server name plus the maintainRecord string.
			viewHolder.image1.setImageUrl(LoginData.getServerName()
					+ item.get("maintainRecord"), activity.getImageLoader());
			viewHolder.image2.setImageUrl(LoginData.getServerName()
					+ item.get("maintainPartPhoto"), activity.getImageLoader());
			viewHolder.image1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getContext(),
							PhotoCheckActivity.class);
					// The viewer receives the bare path without the server prefix, flagged with
					// isNetworkImage true.
					intent.putExtra("photoPath",
							"" + item.get("maintainRecord"));
					intent.putExtra("isNetworkImage", true);
					startActivity(intent);
				}
			});
			viewHolder.image2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getContext(),
							PhotoCheckActivity.class);
					intent.putExtra("photoPath",
							"" + item.get("maintainPartPhoto"));
					intent.putExtra("isNetworkImage", true);
					startActivity(intent);
				}
			});
			return view;
		}
	}
}
