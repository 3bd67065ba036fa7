/*
 * Loads a phase-by-phase evaluation summary for one parentId from the server and shows it in a
 * sticky-header list split into two groups. newInstance stores the id in the arguments,
 * onCreateView reads it back and sets up the list, and onActivityCreated creates the loading
 * dialog and adapter before the first loadData. loadData posts the id, and changeList merges the
 * two arrays of the JSON reply into one list tagged with group 1 or 2. The adapter renders both
 * rows and headers from that same listData, which is refilled in place on every load, including
 * each time the page becomes visible.
 */
package com.zt.pm2.benchmarking;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.base.stickylistheaders.StickyListHeadersAdapter;
import com.zt.base.stickylistheaders.StickyListHeadersListView;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvalSumFragment extends Fragment {

	/**
	 * The parent id travels in the argument bundle so onCreateView can read it back under the same
	 * "parentId" key.
	 */
	public static EvalSumFragment newInstance(String parentId) {
		EvalSumFragment f = new EvalSumFragment();
		Bundle args = new Bundle();
		args.putString("parentId", parentId);
		f.setArguments(args);
		return f;
	}

	/**
	 * The adapter holds this same list object, so loads must clear and refill it in place rather
	 * than replace it, or notifyDataSetChanged would redraw stale data.
	 */
	private List listData = new ArrayList();
	private MyListAdapter adapter;
	private StickyListHeadersListView listView;
	private HkDialogLoading alert;
	private String parentId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentId = getArguments().getString("parentId");
		View v = inflater.inflate(R.layout.fragment_pm2_ben_force_eval,
				container, false);
		listView = (StickyListHeadersListView) v.findViewById(R.id.listView);
		listView.setDividerHeight(0);
		// A placeholder footer is added after the rows; it is inflated with no parent because the
		// list view attaches it itself.
		View footerView = inflater.inflate(R.layout.item_spaceholder, null,
				false);
		listView.addFooterView(footerView);
		listView.setSelector(R.color.transparent);
		return v;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		alert = new HkDialogLoading(getActivity());

		// Created here rather than in onCreateView because the loading dialog needs the activity;
		// loadData relies on both alert and adapter being set.
		adapter = new MyListAdapter(getActivity(), listData);
		listView.setAdapter(adapter);
		loadData();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// The summary is fetched again every time the page becomes visible, in addition to the
		// load in onActivityCreated.
		if (isVisibleToUser) {

			loadData();
		}
	}

	/**
	 * 从服务器读取阶段性评价汇总
	 */
	void loadData() {
		alert.show();
		BaseStringRequest req = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName()
						+ "/padPm.do?method=getBenchmarkingEvalSum",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						// Clearing first makes a reload replace the previous rows instead of
						// appending to them.
						listData.clear();
						Log.e("devuser", response);
						listData.addAll(changeList(response));
						adapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						alert.dismiss();
						// A response can arrive after the fragment has left its activity;
						// getActivity is then null and the toast is skipped, though the dialog is
						// still dismissed.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "数据加载失败！",
									Toast.LENGTH_LONG).show();
						}
					}
				}) {

			// The parent id is sent as a POST form parameter.
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("parentId", parentId);
				return map;
			};

		};
		VolleySingleton.getInstance(getActivity()).addToRequestQueue(req);
	}

	/**
	 * Expects a JSON object holding two arrays, "listForce" and "listKey". Each entry gets a
	 * "group" of 1 or 2, and the second array is appended after the first, so all group 1 rows
	 * come before all group 2 rows. Sticky headers need rows with the same header id to be
	 * adjacent. For example, 3 force entries and 2 key entries give positions 0 to 2 in group 1
	 * and 3 to 4 in group 2.
	 */
	private List changeList(String result) {

		Map map = Util.getMapForJson(result);
		List listForce = Util.jsonToList(map.get("listForce").toString());
		List<Map<String, Object>> listKey = Util.jsonToList(map.get("listKey").toString());
		for (int i = 0; i < listForce.size(); i++) {
			Map item = (Map) listForce.get(i);
			item.put("group", 1);
		}
		for (int i = 0; i < listKey.size(); i++) {
			Map item = (Map) listKey.get(i);
			item.put("group", 2);
		}
		listForce.addAll(listKey);
		return listForce;
	}

	private class MyListAdapter extends BaseAdapter implements
			StickyListHeadersAdapter {

		private Context mContex;
		private List mList;

		public MyListAdapter(Context context, List list) {
			mContex = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final Map item = (Map) getItem(position);
			if (convertView == null) {
				convertView = View.inflate(mContex,
						R.layout.item_pm2_ben_eval_sum, null);
				holder = new ViewHolder();
				holder.phase = (TextView) convertView.findViewById(R.id.phase);
				holder.evalResult = (TextView) convertView
						.findViewById(R.id.evalResult);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// Concatenating with "" turns the Integer tag into text so it can be compared with
			// "1". Group 1 shows counts of compliant items, while any other group shows scores,
			// evaluator and date for both the self and company evaluations.
			String group = ""+item.get("group");
			if ("1".equals(group)) {

				holder.phase.setText("验评阶段:" + item.get("phase"));
				holder.evalResult.setText("项目部自评:【实际符合项:"+item.get("scoreRealSelf")+"项】\n公司评价:【实际符合项:"+item.get("scoreRealCom")+"项】");
			} else {
				holder.phase.setText("验评阶段:" + item.get("phase"));
				holder.evalResult.setText("项目部自评:【得分:"+item.get("scoreRealSelf")+"分,验评人:"+item.get("evalManSelf")+",日期:"+item.get("evalDateSelf")+"】\n公司评价:【得分:"+item.get("scoreRealCom")+"分,验评人:"+item.get("evalManCom")+",日期:"+item.get("evalDateCom")+"】");
			}

			return convertView;
		}

		class ViewHolder {
			TextView phase;
			TextView evalResult;
		}

		@Override
		public View getHeaderView(int position, View convertView,
								  ViewGroup parent) {
			HeaderViewHolder holder;
			final Map item = (Map) this.getItem(position);
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = View.inflate(mContex, R.layout.z_item_header, null);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else
				holder = (HeaderViewHolder) convertView.getTag();
			String group = ""+item.get("group");

			// The header title depends only on the group, so it is the same for every row sharing
			// a header id.
			String title = "1".equals(group)?"强制性指标阶段性评价汇总":"关键性指标阶段性评价汇总";

			holder.text.setText(title);

			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			final Map item = (Map) this.getItem(position);
			long group = Long.parseLong(item.get("group").toString());
			return group;
		}

	}

	private class HeaderViewHolder {
		TextView text;
	}
}
