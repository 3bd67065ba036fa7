/*
 * Shows a paged list of project cards with completion-acceptance figures: the project manager, the
 * responsibility split, six per-area pass rates, evaluation counts and score, the measured pass
 * rate, the final score, the conclusion and the check date. loadData sends the base class paging
 * values and an optional orgId, then appends the parsed rows to mList, which the adapter renders
 * directly. The organization popup and the refresh menu both reset the start to 0 and clear the
 * list before reloading, because responses are always appended. Every card value is built by
 * string concatenation, so a missing key shows as the text null rather than stopping the list.
 */
package com.zt.pm2.infonotice;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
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

/***
 * 信息看板 - 完工验收达标率 分户验收达标率
 * 
 *
 */
public class CompletionUptoStandardKanBanGridList extends PullToRefreshListActivity {

	private HkDialogLoading alert;
	private ListProjectAdapter mAdapter;
	/**
	 * The same list object is passed to the adapter, so changes here followed by
	 * notifyDataSetChanged update the screen; pages accumulate until a handler clears it.
	 */
	private List mList = new ArrayList();
	private OrgPopView bottomPopView;
	/**
	 * While null the orgId parameter is omitted; the refresh menu sets it to an empty string,
	 * which is still sent.
	 */
	private String orgId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The outer layout is shared with the other board screen; only the row layout inflated in
		// getView differs.
		setContentView(R.layout.pm2_infonotice_branchpredictionrisk_project_list_layout);
		getListView().setOnScrollListener(this);
		getListView().setDividerHeight(0);
		alert = new HkDialogLoading(this);
		mAdapter = new ListProjectAdapter(this, mList);
		setListAdapter(mAdapter);

		// The callback's start and limit are unused, since getParams reads getStart() and
		// getLimit() itself.
		setOnPullToRefreshListener(new OnPullToRefreshListener() {

			@Override
			public void onRefresh(int start, int limit) {
				loadData();
			}
		});
		loadData();
		// 组织选择BottomPopMenu
		bottomPopView = new OrgPopView(this);
		bottomPopView.setItemsOnClick(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Concatenation turns a missing orgId into the text null, so the filter is always
				// set to some string after a pick.
				Map hashMap = (Map) parent.getAdapter().getItem(position);
				orgId = hashMap.get("orgId") + "";
				// Paging is reset and the rows emptied first, otherwise the new organization's
				// first page would be appended after the old rows.
				setStart(0);
				mList.clear();
				mAdapter.notifyDataSetChanged();
				loadData();
				bottomPopView.dismiss();
			}
		});
	}

	void loadData() {
		// Shown here and dismissed in both listeners below, so each request closes it once it
		// finishes.
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=getCompletionUptoStandardKanBanGridList", new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonStr) {
				// New rows are added to the end of the existing list; earlier pages stay visible.
				mList.addAll(Util.jsonToList(jsonStr));
				mAdapter.notifyDataSetChanged();
				alert.dismiss();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request leaves the list untouched and only hides the dialog.
				alert.dismiss();
			}
		}) {
			// limit and start always go in the body; orgId is added only when it is non-null.
			protected java.util.Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("limit", getLimit() + "");
				map.put("start", getStart() + "");
				if (orgId != null) {
					map.put("orgId", orgId);
				}
				return map;
			};
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	}

	/**
	 * Holds the activity's list by reference and turns each row map into an eight-field card.
	 */
	class ListProjectAdapter extends BaseAdapter {

		private Context mContext;
		private List mList;

		public ListProjectAdapter(Context context, List list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return (Map) mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView title;
			TextView fieldLabel0, fieldContent0;
			TextView fieldLabel1, fieldContent1;
			TextView fieldLabel2, fieldContent2;
			TextView fieldLabel3, fieldContent3;
			/**
			 * Eight label and content pairs, matching the field ids in the completion row layout.
			 */
			TextView fieldLabel4, fieldContent4;
			TextView fieldLabel5, fieldContent5;
			TextView fieldLabel6, fieldContent6;
			TextView fieldLabel7, fieldContent7;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Map module = (Map) getItem(position);
			ViewHolder viewHolder;
			// New row views are inflated and their views found once, then cached in the tag so
			// recycled views skip the lookups.
			if (view == null) {
				view = View.inflate(mContext, R.layout.pm2_infonotice_completionuptostandard_project_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) view.findViewById(R.id.textViewMainListItem);

				viewHolder.fieldLabel0 = (TextView) view.findViewById(R.id.fieldLabel0);
				viewHolder.fieldContent0 = (TextView) view.findViewById(R.id.fieldContent0);

				viewHolder.fieldLabel1 = (TextView) view.findViewById(R.id.fieldLabel1);
				viewHolder.fieldContent1 = (TextView) view.findViewById(R.id.fieldContent1);

				viewHolder.fieldLabel2 = (TextView) view.findViewById(R.id.fieldLabel2);
				viewHolder.fieldContent2 = (TextView) view.findViewById(R.id.fieldContent2);

				viewHolder.fieldLabel3 = (TextView) view.findViewById(R.id.fieldLabel3);
				viewHolder.fieldContent3 = (TextView) view.findViewById(R.id.fieldContent3);

				viewHolder.fieldLabel4 = (TextView) view.findViewById(R.id.fieldLabel4);
				viewHolder.fieldContent4 = (TextView) view.findViewById(R.id.fieldContent4);

				viewHolder.fieldLabel5 = (TextView) view.findViewById(R.id.fieldLabel5);
				viewHolder.fieldContent5 = (TextView) view.findViewById(R.id.fieldContent5);

				viewHolder.fieldLabel6 = (TextView) view.findViewById(R.id.fieldLabel6);
				viewHolder.fieldContent6 = (TextView) view.findViewById(R.id.fieldContent6);

				viewHolder.fieldLabel7 = (TextView) view.findViewById(R.id.fieldLabel7);
				viewHolder.fieldContent7 = (TextView) view.findViewById(R.id.fieldContent7);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// position + 1 is added as numbers before the string joins, so the first row is
			// numbered 1.
			viewHolder.title.setText(position + 1 + "、" + module.get("projectName"));
			viewHolder.fieldLabel0.setText("项目经理");
			viewHolder.fieldContent0.setText(module.get("projectManager") + "");

			viewHolder.fieldLabel1.setText("责任分解");
			viewHolder.fieldContent1.setText(module.get("responsibeDecomposition") + "");

			viewHolder.fieldLabel2.setText("各部位验评达标率");
			// Each of the six rates gets a percent sign and its own line, so a value of 95 shows
			// as 95%, and an absent rate shows as null%.
			viewHolder.fieldContent2.setText("屋面、电梯机房:" + module.get("successRateOne") + "%" + "\n" + "户内工程:" + module.get("successRateTwo") + "%" + "\n" + "公用部位:" + module.get("successRateThree") + "%" + "\n" + "外墙、室外工程:" + module.get("successRateFour") + "%" + "\n" + "车库及设备房:" + module.get("successRateFive") + "%" + "\n" + "安装工程:" + module.get("successRateSix") + "%");

			viewHolder.fieldLabel3.setText("验评达标率A（80%）");
			// The item count and score are shown as received, and the pass rate gets a percent
			// sign.
			viewHolder.fieldContent3.setText("施工项数:" + module.get("checkTotalNum") + "\n" + "评定分值:" + module.get("checkScore") + "\n" + "达标率:" + module.get("checkPass") + "%");

			viewHolder.fieldLabel4.setText("实测合格率B(20%)");
			viewHolder.fieldContent4.setText(module.get("companyCheckPercentOfPass") + "%");

			viewHolder.fieldLabel5.setText("验评得分(A*0.8+B*0.2)");
			// The label states a weighting, but the value shown is the server's finalScore;
			// nothing here computes or checks it.
			viewHolder.fieldContent5.setText(module.get("finalScore") + "");

			viewHolder.fieldLabel6.setText("验评结论");
			viewHolder.fieldContent6.setText(module.get("checkResult") + "");

			viewHolder.fieldLabel7.setText("验评日期");
			viewHolder.fieldContent7.setText(module.get("firstUpToStandardCheckDate") + "");
			return view;
		}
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
			// The popup's item listener, set in onCreate, performs the reload after an
			// organization is chosen.
			bottomPopView.showAtLocation(getListView(), Gravity.CENTER, 0, 0);
			break;
		case R.id.refresh_menu:
			// Refresh sets the filter to an empty string, restarts at the first page and empties
			// the list before loading.
			orgId = "";
			setStart(0);
			mList.clear();
			mAdapter.notifyDataSetChanged();
			loadData();
			break;
		default:
			// Unhandled items are passed to the superclass, and its result is returned.
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}
}
