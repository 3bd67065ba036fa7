/*
 * Shows a paged list of project records fetched as JSON from the server's
 * getCompletionUptoKanBanListX endpoint, one card per record with the project manager, ten
 * per-area pass rates, check totals, score, conclusion and date. loadData posts the request with
 * the current start, limit and optional orgId. Its response handler appends the parsed maps to
 * mList, which is the same list object the adapter reads, and then notifies the adapter. Picking
 * an organization in the popup, or choosing refresh from the menu, resets start to 0, clears mList
 * and reloads. Pull-to-refresh reloads without clearing, so its results are appended after the
 * existing rows.
 */
package com.zt.pm2x.infonotice;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.OnPullToRefreshListener;
import com.zt.base.OrgPopView;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompletionUptoStandardKanBanList extends PullToRefreshListActivity {

	private ListProjectAdapter mAdapter;
	private HkDialogLoading alert;
	/**
	 * Shared with ListProjectAdapter by reference. Each successful response appends to it, so any
	 * path that wants a fresh list must clear it before calling loadData.
	 */
	private List mList = new ArrayList();
	private OrgPopView bottomPopView;
	/**
	 * Organization filter. It stays null until the user picks one, and while it is null the orgId
	 * parameter is left out of the request.
	 */
	private String orgId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_infonotice_branchpredictionrisk_project_list_layout);
		getListView().setOnScrollListener(this);
		getListView().setDividerHeight(0);
		// The loading dialog must exist before the first loadData call below, because loadData
		// shows it.
		alert = new HkDialogLoading(this);
		mAdapter = new ListProjectAdapter(this, mList);
		setListAdapter(mAdapter);
		// The start and limit handed to onRefresh are not used here; loadData reads getStart and
		// getLimit itself when the request parameters are built.
		setOnPullToRefreshListener(new OnPullToRefreshListener() {
			@Override
			public void onRefresh(int start, int limit) {
				loadData();
			}
		});
		loadData();

		bottomPopView = new OrgPopView(this);
		// Each popup item is a map whose orgId value becomes the new filter. The list is emptied
		// and paging reset so the filtered rows replace the old ones instead of following them.
		bottomPopView.setItemsOnClick(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Adapter adapter = parent.getAdapter();
				Map subjectMap = (Map) adapter.getItem(position);
				orgId = subjectMap.get("orgId") + "";
				setStart(0);
				mList.clear();
				loadData();
				bottomPopView.dismiss();
			}
		});

	}

	/**
	 * Shows the loading dialog and queues one POST. The dialog is dismissed on both success and
	 * error, and on error mList is left as it was.
	 */
	void loadData() {
		alert.show();
		String url = LoginData.getServerName()
				+ "/padPm2X.do?method=getCompletionUptoKanBanListX";
		BaseStringRequest myReq = new BaseStringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Appending rather than replacing is what lets successive pages accumulate
						// in the list.
						mList.addAll(Util.jsonToList(response));
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("limit", getLimit() + "");
				map.put("start", getStart() + "");
				if (orgId != null)
					map.put("orgId", orgId);
				return map;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(myReq);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pm2_org_refrsh_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case R.id.menu_org:
			bottomPopView.showAtLocation(getListView(), Gravity.CENTER, 0, 0);
			break;
		// Refresh sets orgId to the empty string rather than null, so an orgId parameter is still
		// put into the request, with an empty value.
		case R.id.refresh_menu:
			orgId = "";
			setStart(0);
			mList.clear();
			loadData();
			break;
		default:
			// Items not handled above go to the superclass, and its return value is passed on.
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	/**
	 * Binds each map in the shared list to a card view, reusing inflated views through a
	 * ViewHolder stored in the view's tag.
	 */
	class ListProjectAdapter extends BaseAdapter {
		private List mList;
		private Context mContext;

		public ListProjectAdapter(Context mContext, List mList) {
			this.mContext = mContext;
			this.mList = mList;
		}

		public int getCount() {
			return mList.size();
		}

		/**
		 * Returns the raw row map; getView casts the result back to Map, so every entry in the
		 * list must be a Map.
		 */
		public Object getItem(int position) {
			Map map = (Map) mList.get(position);
			return map;
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView title;
			TextView fieldLabel0;
			TextView fieldContent0;
			TextView fieldLabel1;
			TextView fieldContent1;
			TextView fieldLabel2;
			TextView fieldContent2;
			TextView fieldLabel3;
			TextView fieldContent3;
			TextView fieldLabel4;
			TextView fieldContent4;
			TextView fieldLabel5;
			TextView fieldContent5;
			TextView fieldLabel6;
			TextView fieldContent6;
			TextView fieldLabel7;
			TextView fieldContent7;
		}

		public View getView(int position, View view, ViewGroup viewGroup) {
			Map item = (Map) getItem(position);
			ViewHolder holder;
			// Only a freshly inflated view looks up its children and hides field 1. Recycled views
			// reuse that holder and keep field 1 hidden from their first use.
			if (null == view) {
				holder = new ViewHolder();
				view = View
						.inflate(
								mContext,
								R.layout.pm2_infonotice_completionuptostandard_project_list_item,
								null);
				holder.title = (TextView) view
						.findViewById(R.id.textViewMainListItem);
				holder.fieldLabel0 = (TextView) view
						.findViewById(R.id.fieldLabel0);
				holder.fieldContent0 = (TextView) view
						.findViewById(R.id.fieldContent0);
				holder.fieldLabel1 = (TextView) view
						.findViewById(R.id.fieldLabel1);
				holder.fieldContent1 = (TextView) view
						.findViewById(R.id.fieldContent1);
				holder.fieldLabel1.setVisibility(View.GONE);
				holder.fieldContent1.setVisibility(View.GONE);
				holder.fieldLabel2 = (TextView) view
						.findViewById(R.id.fieldLabel2);
				holder.fieldContent2 = (TextView) view
						.findViewById(R.id.fieldContent2);
				holder.fieldLabel3 = (TextView) view
						.findViewById(R.id.fieldLabel3);
				holder.fieldContent3 = (TextView) view
						.findViewById(R.id.fieldContent3);
				holder.fieldLabel4 = (TextView) view
						.findViewById(R.id.fieldLabel4);
				holder.fieldContent4 = (TextView) view
						.findViewById(R.id.fieldContent4);
				holder.fieldLabel5 = (TextView) view
						.findViewById(R.id.fieldLabel5);
				holder.fieldContent5 = (TextView) view
						.findViewById(R.id.fieldContent5);
				holder.fieldLabel6 = (TextView) view
						.findViewById(R.id.fieldLabel6);
				holder.fieldContent6 = (TextView) view
						.findViewById(R.id.fieldContent6);
				holder.fieldLabel7 = (TextView) view
						.findViewById(R.id.fieldLabel7);
				holder.fieldContent7 = (TextView) view
						.findViewById(R.id.fieldContent7);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Numbering is 1-based: position 0 is shown as "1、" followed by the projectName value.
			holder.title.setText((position + 1) + "、"
					+ item.get("projectName"));
			holder.fieldLabel0.setText("项目经理");
			// Appending "" turns each value into text, so a missing key is displayed as null.
			holder.fieldContent0.setText(item.get("projectManager") + "");
			holder.fieldLabel2.setText("各部位验评达标率");
			// Builds ten lines, one for each key from successRateOne to successRateTen, each with
			// its own area label and a percent sign after the value.
			holder.fieldContent2.setText("屋面:" + item.get("successRateOne")
					+ "%\n电梯机房:" + item.get("successRateTwo") + "%\n室内工程:"
					+ item.get("successRateThree") + "%\n电梯前室:"
					+ item.get("successRateFour") + "%\n楼梯间:"
					+ item.get("successRateFive") + "%\n外墙:"
					+ item.get("successRateSix") + "%\n室外:"
					+ item.get("successRateSeven") + "%\n车库:"
					+ item.get("successRateEight") + "%\n设备房:"
					+ item.get("successRateNine") + "%\n安装工程:"
					+ item.get("successRateTen") + "%");
			holder.fieldLabel3.setText("验评达标率");
			// Three lines: checkTotalNum, checkScore, and checkPass followed by a percent sign.
			holder.fieldContent3.setText("施工项数:" + item.get("checkTotalNum")
					+ "\n评定分值:" + item.get("checkScore") + "\n达标率:"
					+ item.get("checkPass") + "%");
			holder.fieldLabel4.setText("实测合格率");
			holder.fieldContent4
					.setText(item.get("companyCheckPercentOfPass") + "%");
			holder.fieldLabel5.setText("验评得分");
			holder.fieldContent5.setText(item.get("finalScore") + "");
			holder.fieldLabel6.setText("验评结论");
			holder.fieldContent6.setText(item.get("checkResult") + "");
			holder.fieldLabel7.setText("验评日期");
			holder.fieldContent7.setText(item.get("firstUpToStandardCheckDate")
					+ "");
			return view;
		}
	}
}
