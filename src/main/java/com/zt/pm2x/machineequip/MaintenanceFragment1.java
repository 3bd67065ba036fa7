/*
 * Fetches the type 0 equipment maintenance records for the hosting MaintenanceActivity's parentId
 * and lists them, each row showing text plus two photos. Loading starts when the activity is
 * created. A loading dialog is shown, a POST goes through the shared Volley queue, and the reply,
 * turned into a list of maps, backs a new adapter. Each row reads its text and image paths from
 * one map, and tapping a photo opens it in PhotoCheckActivity.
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

public class MaintenanceFragment1 extends ListFragment {

	private MaintenanceActivity activity;
	private HkDialogLoading alert;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be a MaintenanceActivity; its parentId and image loader
		// are read later, in getParams and getView.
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
						// A successful reply replaces the whole adapter rather than appending, so
						// the list shows only the latest response.
						setListAdapter(new MyAdapter(Util.jsonToList(s)));
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// On failure only the dialog is closed; the list keeps the adapter it had,
						// which is none on the first load.
						alert.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("parentId", activity.parentId);
				map.put("type", "0");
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
			// Rows are recycled through the ViewHolder kept in the view's tag, so the text, both
			// images and both click listeners are set again for every position; otherwise a reused
			// row would show or open the previous record.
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

			// Three lines built from maintainMan and supervisorMan, maintainDate, and cycle; a
			// missing key prints as the text null.
			viewHolder.text.setText("保养人:" + item.get("maintainMan") + "   "
					+ "监督人:" + item.get("supervisorMan") + "\n" + "日期:"
					+ item.get("maintainDate") + "\n" + "周期:"
					+ item.get("cycle"));
			// The placeholder is set before the URL so it shows while the network image loads.
			viewHolder.image1.setDefaultImageResId(R.drawable.ic_empty);
			viewHolder.image2.setDefaultImageResId(R.drawable.ic_empty);
			viewHolder.image1.setImageUrl(LoginData.getServerName()
					+ item.get("maintainRecord"), activity.getImageLoader());
			viewHolder.image2.setImageUrl(LoginData.getServerName()
					+ item.get("maintainPartPhoto"), activity.getImageLoader());
			viewHolder.image1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getContext(),
							PhotoCheckActivity.class);
					// Only the stored path, without the server name, is passed, together with
					// isNetworkImage set to true.
					intent.putExtra("photoPath", "" + item.get("maintainRecord"));
					intent.putExtra("isNetworkImage", true);
					startActivity(intent);
				}
			});
			viewHolder.image2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getContext(),
							PhotoCheckActivity.class);
					intent.putExtra("photoPath", "" + item.get("maintainPartPhoto"));
					intent.putExtra("isNetworkImage", true);
					startActivity(intent);
				}
			});
			return view;
		}
	}
}
