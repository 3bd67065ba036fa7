/*
 * Shows one success-rate record, passed in the launching Intent under "recordMap", as a single row
 * in the pull-to-refresh list. onCreate unwraps the SerializableMap and hands it to loadData,
 * which puts it into mList. The inner adapter holds that same list instance, so it binds the
 * record into a fixed form of a title plus eleven label/value pairs. The menu is inflated with
 * both of its items hidden, and their handlers do nothing.
 */
package com.zt.pm2.completionUptoStandard.groupStatistical;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.R;
import com.zt.base.PullToRefreshListActivity;
import com.zt.data.SerializableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 达标率详情
 */
public class SuccessRateSingleDetailActivity extends PullToRefreshListActivity {

	/**
	 * Shared by reference with the adapter built in onCreate, so any change here shows in the list
	 * only after notifyDataSetChanged.
	 */
	private java.util.List mList = new ArrayList();
	private ListProjectAdapter mAdapter;
	private Map record;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_infonotice_branchpredictionrisk_project_list_layout);
		final Intent intent = getIntent();
		getListView().setOnScrollListener(this);
		getListView().setDividerHeight(0);
		// The adapter must exist before loadData runs, because loadData calls
		// mAdapter.notifyDataSetChanged and would hit a null adapter otherwise.
		mAdapter = new ListProjectAdapter(this, mList);
		setListAdapter(mAdapter);
		// The launching Intent must carry a SerializableMap under "recordMap"; with no extras
		// getExtras() returns null and onCreate throws.
		SerializableMap myMap=(SerializableMap)intent.getExtras().get("recordMap");//所传map值
		record = myMap.getMap();
		loadData(record);
	}


	/**
	 * 加载数据
	 */
	void loadData(Map<String, Object> item) {
		// Clearing first means a repeat call replaces the row instead of appending, so the list
		// always holds exactly one map afterward.
		mList.clear();
		java.util.List list = new ArrayList<Map<String,Object>>();
		list.add(item);
		mList.addAll(list);
		// Needed because the adapter reads this same list object and does not redraw on its own.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pm2_org_refrsh_menu, menu);
		// Both inflated items are hidden, so this screen adds no visible actions from this menu
		// resource.
		menu.findItem(R.id.refresh_menu).setVisible(false);
		menu.findItem(R.id.menu_org).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Both known ids are consumed (return true) with no action; every other id goes to the
		// superclass.
		switch (item.getItemId()) {
		
		case R.id.menu_org:
			
			break;
		case R.id.refresh_menu:
			
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}


	/**
	 * Turns each Map in the list into one row of the successrate detail layout, reusing recycled
	 * rows through ViewHolder.
	 */
	private class ListProjectAdapter extends BaseAdapter {

		private List mList;
		private Context mContext;

		/**
		 * Holds the 24 TextViews looked up once when a row is inflated, so recycled rows skip
		 * findViewById.
		 */
		class ViewHolder {
			TextView title;
			TextView textViewMiddleItem;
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
		}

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
			Map map = (Map) mList.get(position);

			return map;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map item = (Map) getItem(position);
			ViewHolder holder;
			View view = convertView;
			
			// A new view and holder are built only when there is no recycled view; the holder
			// rides on the view's tag, set below and read back in the else branch.
			if (convertView == null) {
				view = View.inflate(mContext, R.layout.pm2_statistical_detail_successrate, null);
				holder = new ViewHolder();

				holder.title = (TextView) view
						.findViewById(R.id.textViewMainListItem);
				holder.textViewMiddleItem = (TextView) view
						.findViewById(R.id.textViewMiddleItem);
				holder.fieldLabel0 = (TextView) view
						.findViewById(R.id.fieldLabel0);
				holder.fieldContent0 = (TextView) view
						.findViewById(R.id.fieldContent0);
				holder.fieldLabel1 = (TextView) view
						.findViewById(R.id.fieldLabel1);
				holder.fieldContent1 = (TextView) view
						.findViewById(R.id.fieldContent1);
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
				holder.fieldLabel8 = (TextView) view
						.findViewById(R.id.fieldLabel8);
				holder.fieldContent8 = (TextView) view
						.findViewById(R.id.fieldContent8);
				holder.fieldLabel9 = (TextView) view
						.findViewById(R.id.fieldLabel9);
				holder.fieldContent9 = (TextView) view
						.findViewById(R.id.fieldContent9);
				holder.fieldLabel10 = (TextView) view
						.findViewById(R.id.fieldLabel10);
				holder.fieldContent10 = (TextView) view
						.findViewById(R.id.fieldContent10);
				
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// String concatenation turns a missing key into the text "null", so a record without
			// areaUnit takes the else branch and shows "单位:null".
			String areaUnit = "" +item.get("areaUnit");//单位
			// Total rows get a total title. If orgId is "yearTotalRecordFlg" the year is shown,
			// e.g. checkYear Y gives "(Y年)合计:". Otherwise the org name is shown, e.g. "(X)合计:".
			// Any other row shows "单位:" plus its unit.
			if ("合计".equals(areaUnit)) {
				String orgId = "" +item.get("orgId");
				if ("yearTotalRecordFlg".equals(orgId)) {
					holder.title.setText("(" + item.get("checkYear") + "年)合计:");  //年度合计
				}else {
					holder.title.setText("(" + item.get("orgName") + ")合计:");
				}
			}else {
				holder.title.setText("单位:" + item.get("areaUnit"));
			}
			
			// The labels are fixed. Each value comes from the matching "...Show" key and is shown
			// as-is, with "null" for any key the record lacks.
			holder.textViewMiddleItem.setText("各部位达标率数据分析");
			holder.fieldLabel0.setText("屋面");
			holder.fieldContent0.setText("" + item.get("theRoofShow"));
			holder.fieldLabel1.setText("电梯机房");
			holder.fieldContent1.setText("" + item.get("elevatorComputerRoomShow"));
			holder.fieldLabel2.setText("室内工程");
			holder.fieldContent2.setText("" + item.get("indoorEngineeringShow"));
			holder.fieldLabel3.setText("电梯前室");
			holder.fieldContent3.setText("" + item.get("elevatorBeforeRoomShow"));
			holder.fieldLabel4.setText("楼梯间");
			holder.fieldContent4.setText("" + item.get("theStairShow"));
			holder.fieldLabel5.setText("外墙");
			holder.fieldContent5.setText("" + item.get("exteriorWallShow"));
			holder.fieldLabel6.setText("室外");
			holder.fieldContent6.setText("" + item.get("theOutdoorShow"));
			holder.fieldLabel7.setText("车库");
			holder.fieldContent7.setText("" + item.get("theGarageShow"));
			holder.fieldLabel8.setText("设备房");
			holder.fieldContent8.setText("" + item.get("equipmentRoomShow"));
			holder.fieldLabel9.setText("安装工程");
			holder.fieldContent9.setText("" + item.get("installationProjectShow"));
			holder.fieldLabel10.setText("平均达标率");
			holder.fieldContent10.setText("" + item.get("averageSuccessRateShow"));
			
			return view; 
		}
		
	}


}
