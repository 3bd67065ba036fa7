/*
 * Shows one record, handed over in the "recordMap" intent extra as a SerializableMap, as the
 * single row of a pull-to-refresh list. onCreate builds the adapter over the shared mList, then
 * loadData puts the record into that list and notifies the adapter, so the adapter must exist
 * before loading. The inner adapter draws that row as seventeen label/value pairs, reading fixed
 * keys from the record map and keeping the row's TextViews in a ViewHolder tag.
 */
package com.zt.pm2.projectmanagerPerformanceArchives;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zt.R;
import com.zt.base.PullToRefreshListActivity;
import com.zt.data.SerializableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProjectListingSingleDetailActivity extends PullToRefreshListActivity {

	/**
	 * Built in onCreate before loadData runs, because loadData calls notifyDataSetChanged on it.
	 */
	private MyListProjectAdapter mAdapter;
	/**
	 * The same list object is handed to the adapter, so what loadData puts here is exactly what
	 * the adapter counts and draws.
	 */
	private List mList = new ArrayList();
	private Map record;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_infonotice_branchpredictionrisk_project_list_layout);
		Intent intent = getIntent();

		// Passing this compiles only because the base list activity supplies the scroll-listener
		// interface, so list scroll events go to that inherited handling.
		getListView().setOnScrollListener(this);
		getListView().setDividerHeight(0);
		mAdapter = new MyListProjectAdapter(this, mList);
		setListAdapter(mAdapter);

		// The launching intent must carry a SerializableMap under "recordMap"; its inner map
		// becomes the one record shown.
		SerializableMap myMap = (SerializableMap) intent.getExtras().get(
				"recordMap");
		this.record = myMap.getMap();
		loadData(record);
	}

	/**
	 * Replaces the list contents with exactly one entry, the given record, so calling it again
	 * never duplicates rows and getCount then returns 1.
	 */
	void loadData(Map<String, Object> record) {

		mList.clear();
		List<Map<String, Object>> objList = new ArrayList<Map<String, Object>>();
		objList.add(record);
		mList.addAll(objList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads from the list it is given rather than a copy, so after notifyDataSetChanged it
	 * reflects the activity's mList.
	 */
	private class MyListProjectAdapter extends BaseAdapter {

		private List mList;
		private Context mContext;

		public MyListProjectAdapter(Context context, List list) {
			this.mContext = context;
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			Map item = (Map) mList.get(position);
			return item;
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so with the single record the only id is 0.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map item = (Map) getItem(position);
			ViewHolder holder;
			// A new row is inflated and its 34 TextViews looked up only when no recycled view is
			// offered; the holder is stored as the view's tag so later calls skip findViewById.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.definesearch_detail_projectlisting, null);
				holder = new ViewHolder();
				holder.fieldLabel0 = (TextView) convertView
						.findViewById(R.id.fieldLabel0);
				holder.fieldContent0 = (TextView) convertView
						.findViewById(R.id.fieldContent0);
				holder.fieldLabel1 = (TextView) convertView
						.findViewById(R.id.fieldLabel1);
				holder.fieldContent1 = (TextView) convertView
						.findViewById(R.id.fieldContent1);
				holder.fieldLabel2 = (TextView) convertView
						.findViewById(R.id.fieldLabel2);
				holder.fieldContent2 = (TextView) convertView
						.findViewById(R.id.fieldContent2);
				holder.fieldLabel3 = (TextView) convertView
						.findViewById(R.id.fieldLabel3);
				holder.fieldContent3 = (TextView) convertView
						.findViewById(R.id.fieldContent3);
				holder.fieldLabel4 = (TextView) convertView
						.findViewById(R.id.fieldLabel4);
				holder.fieldContent4 = (TextView) convertView
						.findViewById(R.id.fieldContent4);
				holder.fieldLabel5 = (TextView) convertView
						.findViewById(R.id.fieldLabel5);
				holder.fieldContent5 = (TextView) convertView
						.findViewById(R.id.fieldContent5);
				holder.fieldLabel6 = (TextView) convertView
						.findViewById(R.id.fieldLabel6);
				holder.fieldContent6 = (TextView) convertView
						.findViewById(R.id.fieldContent6);
				holder.fieldLabel7 = (TextView) convertView
						.findViewById(R.id.fieldLabel7);
				holder.fieldContent7 = (TextView) convertView
						.findViewById(R.id.fieldContent7);
				holder.fieldLabel8 = (TextView) convertView
						.findViewById(R.id.fieldLabel8);
				holder.fieldContent8 = (TextView) convertView
						.findViewById(R.id.fieldContent8);
				holder.fieldLabel9 = (TextView) convertView
						.findViewById(R.id.fieldLabel9);
				holder.fieldContent9 = (TextView) convertView
						.findViewById(R.id.fieldContent9);
				holder.fieldLabel10 = (TextView) convertView
						.findViewById(R.id.fieldLabel10);
				holder.fieldContent10 = (TextView) convertView
						.findViewById(R.id.fieldContent10);
				holder.fieldLabel11 = (TextView) convertView
						.findViewById(R.id.fieldLabel11);
				holder.fieldContent11 = (TextView) convertView
						.findViewById(R.id.fieldContent11);
				holder.fieldLabel12 = (TextView) convertView
						.findViewById(R.id.fieldLabel12);
				holder.fieldContent12 = (TextView) convertView
						.findViewById(R.id.fieldContent12);
				holder.fieldLabel13 = (TextView) convertView
						.findViewById(R.id.fieldLabel13);
				holder.fieldContent13 = (TextView) convertView
						.findViewById(R.id.fieldContent13);
				holder.fieldLabel14 = (TextView) convertView
						.findViewById(R.id.fieldLabel14);
				holder.fieldContent14 = (TextView) convertView
						.findViewById(R.id.fieldContent14);
				holder.fieldLabel15 = (TextView) convertView
						.findViewById(R.id.fieldLabel15);
				holder.fieldContent15 = (TextView) convertView
						.findViewById(R.id.fieldContent15);
				holder.fieldLabel16 = (TextView) convertView
						.findViewById(R.id.fieldLabel16);
				holder.fieldContent16 = (TextView) convertView
						.findViewById(R.id.fieldContent16);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Labels are fixed text; values are concatenated with "", so a missing or null key
			// shows the text "null" instead of failing.
			holder.fieldLabel0.setText("项目经理");
			holder.fieldContent0.setText(item.get("projectmanager") + "");

			holder.fieldLabel1.setText("序号");
			holder.fieldContent1.setText(item.get("pno") + "");

			holder.fieldLabel2.setText("项目名称");
			holder.fieldContent2.setText(item.get("projectName") + "");

			holder.fieldLabel3.setText("区域/分公司");
			holder.fieldContent3.setText(item.get("areaUnit") + "");

			holder.fieldLabel4.setText("合同造价（万元）");
			holder.fieldContent4.setText(item.get("contractPrice") + "");

			holder.fieldLabel5.setText("建筑面积（㎡）");
			holder.fieldContent5.setText(item.get("constructionArea") + "");

			holder.fieldLabel6.setText("实际开工日期");
			holder.fieldContent6.setText(item.get("actualStartDate") + "");

			holder.fieldLabel7.setText("实际竣工日期");
			holder.fieldContent7.setText(item.get("actualEndDate") + "");

			holder.fieldLabel8.setText("是否大客户");
			holder.fieldContent8.setText(item.get("showIsBigCustomProject")
					+ "");

			holder.fieldLabel9.setText("形象进度");
			holder.fieldContent9.setText(item.get("showStatusLevel") + "");

			holder.fieldLabel10.setText("大客户评估");
			// Two map values are joined into one HTML string and rendered with bold headings and
			// line breaks, e.g. fly content "A" and delivery content "B" display as a bold
			// heading, A, a second bold heading, then B, each on its own line.
			holder.fieldContent10.setText(Html
					.fromHtml("<b>飞检评估</b>："
							+ "<br>"
							+ item.get("bigCustomerFlyContent")
							+ "<br>"
							+ "<b>交付评估</b>："
							+ "<br>"
							+ item.get("bigCustomerDeliveryContent")));

			holder.fieldLabel11.setText("集团大检查");
			// This and the next two content fields pass through Html.fromHtml, so markup stored in
			// the record text is rendered rather than shown literally.
			holder.fieldContent11.setText(Html.fromHtml(""
					+ item.get("groupCheckContent")));

			holder.fieldLabel12.setText("区域大检查");
			holder.fieldContent12.setText(Html.fromHtml(""
					+ item.get("areaCheckContent")));

			holder.fieldLabel13.setText("工程荣誉");
			holder.fieldContent13.setText(Html.fromHtml(""
					+ item.get("engineeringHonorContent")));

			holder.fieldLabel14.setText("投诉");
			holder.fieldContent14.setText(item.get("complaintsNum") + "");
			
			holder.fieldLabel15.setText("综合评价");
			holder.fieldContent15.setText(item.get("benchmarkingGroupState") + "");
			
			holder.fieldLabel16.setText("奖罚");
			// Reward and punishment totals are shown on two lines with a yuan suffix; rewardsTotal
			// 500 and punishmentTotal 200 render as a reward line ending 500元 and a punishment
			// line ending 200元.
			holder.fieldContent16.setText(Html.fromHtml("奖励："
					+ item.get("rewardsTotal") + "元<br>" + "处罚：" + item.get("punishmentTotal") + "元"));

			return convertView;
		}

		/**
		 * Caches the label and content TextViews of one inflated row, pairs 0 to 16 matching the
		 * ids fieldLabelN and fieldContentN in the row layout.
		 */
		class ViewHolder {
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
			TextView fieldLabel8;
			TextView fieldContent8;
			TextView fieldLabel9;
			TextView fieldContent9;
			TextView fieldLabel10;
			TextView fieldContent10;
			TextView fieldLabel11;
			TextView fieldContent11;
			TextView fieldLabel12;
			TextView fieldContent12;
			TextView fieldLabel13;
			TextView fieldContent13;
			TextView fieldLabel14;
			TextView fieldContent14;
			TextView fieldLabel15;
			TextView fieldContent15;
			TextView fieldLabel16;
			TextView fieldContent16;
		}
	}
}
