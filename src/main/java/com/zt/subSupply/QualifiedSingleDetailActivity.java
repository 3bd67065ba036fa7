/*
 * Shows one supplier record, passed in by the caller, as a single-row list whose row lists
 * thirteen labelled fields. onCreate titles the screen from the "inFlg" extra, unpacks the record
 * from a SerializableMap extra and hands it to loadData. loadData puts it into the list that the
 * activity and ListQualifiedAdapter share, then refreshes the adapter. The adapter reuses row
 * views through a ViewHolder and fills every label and value each time a row is bound. The options
 * menu is inflated with both of its items hidden, and those items are consumed if ever selected.
 */
package com.zt.subSupply;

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

public class QualifiedSingleDetailActivity extends PullToRefreshListActivity{
	/**
	 * The same list object is passed to the adapter, so loadData changes what the adapter shows
	 * without handing it a new list.
	 */
	private List mList = new ArrayList();
	/**
	 * Holds the map unpacked from the "recordMap" extra in onCreate.
	 */
	private Map record;
	private ListQualifiedAdapter mAdapter;
	
	/**
	 * Adapter over a list of Map records, one row per map.
	 */
	private class ListQualifiedAdapter extends BaseAdapter {
		private Context mContext;
		private List mList;
		
		
		public ListQualifiedAdapter(Context context, List list) {
			mContext = context;
			mList=list;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			Map record = (Map)mList.get(position);
			return record;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row is inflated only when no recycled view is offered. Its ViewHolder then caches
		 * all 27 TextViews (title plus 13 label/value pairs), so recycled rows skip the
		 * findViewById lookups.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Map record = (Map) getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.subsupply_db_detail_qualified, null);
				
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.textViewMainListItem);
				holder.fieldLabel0 = (TextView) convertView.findViewById(R.id.fieldLabel0);
				holder.fieldContent0 = (TextView) convertView.findViewById(R.id.fieldContent0);
				holder.fieldLabel1 = (TextView) convertView.findViewById(R.id.fieldLabel1);
				holder.fieldContent1 = (TextView) convertView.findViewById(R.id.fieldContent1);
				holder.fieldLabel2 = (TextView) convertView.findViewById(R.id.fieldLabel2);
				holder.fieldContent2 = (TextView) convertView.findViewById(R.id.fieldContent2);
				holder.fieldLabel3 = (TextView) convertView.findViewById(R.id.fieldLabel3);
				holder.fieldContent3 = (TextView) convertView.findViewById(R.id.fieldContent3);
				holder.fieldLabel4 = (TextView) convertView.findViewById(R.id.fieldLabel4);
				holder.fieldContent4 = (TextView) convertView.findViewById(R.id.fieldContent4);
				holder.fieldLabel5 = (TextView) convertView.findViewById(R.id.fieldLabel5);
				holder.fieldContent5 = (TextView) convertView.findViewById(R.id.fieldContent5);
				holder.fieldLabel6 = (TextView) convertView.findViewById(R.id.fieldLabel6);
				holder.fieldContent6 = (TextView) convertView.findViewById(R.id.fieldContent6);
				
				holder.fieldLabel7 = (TextView) convertView.findViewById(R.id.fieldLabel7);
				holder.fieldContent7 = (TextView) convertView.findViewById(R.id.fieldContent7);
				holder.fieldLabel8 = (TextView) convertView.findViewById(R.id.fieldLabel8);
				holder.fieldContent8 = (TextView) convertView.findViewById(R.id.fieldContent8);
				holder.fieldLabel9 = (TextView) convertView.findViewById(R.id.fieldLabel9);
				holder.fieldContent9 = (TextView) convertView.findViewById(R.id.fieldContent9);
				holder.fieldLabel10 = (TextView) convertView.findViewById(R.id.fieldLabel10);
				holder.fieldContent10 = (TextView) convertView.findViewById(R.id.fieldContent10);
				holder.fieldLabel11 = (TextView) convertView.findViewById(R.id.fieldLabel11);
				holder.fieldContent11 = (TextView) convertView.findViewById(R.id.fieldContent11);
				holder.fieldLabel12 = (TextView) convertView.findViewById(R.id.fieldLabel12);
				holder.fieldContent12 = (TextView) convertView.findViewById(R.id.fieldContent12);
				// Storing the holder as the tag is what lets the else branch recover it from a
				// recycled view.
				convertView.setTag(holder);
			} else {
				
				holder = (ViewHolder) convertView.getTag();
			}
			// Labels and values are all set again on every bind, because a recycled row may still
			// show an earlier record. When record.get returns null, string concatenation turns it
			// into the text "null". For example, a record without "tel" shows "null" under 电话.
			holder.title.setText("供应商/分包商名称:"+record.get("supplierName"));
			
			holder.fieldLabel0.setText("法人代表");
			holder.fieldContent0.setText(record.get("legalPerson")+"");
			
			holder.fieldLabel1.setText("身份证信息");
			holder.fieldContent1.setText(record.get("idcard")+"");
			
			holder.fieldLabel2.setText("主营范围（含资质）");
			holder.fieldContent2.setText(record.get("businessScop")+"");
			
			holder.fieldLabel3.setText("联系人");
			holder.fieldContent3.setText(record.get("contactMan")+"");
			
			holder.fieldLabel4.setText("电话");
			holder.fieldContent4.setText(record.get("tel")+"");
			
			holder.fieldLabel5.setText("单位地址（或分包班组来源地）");
			holder.fieldContent5.setText(record.get("address")+"");
			
			holder.fieldLabel6.setText("纳税主体资格");
			holder.fieldContent6.setText(record.get("ratepayingType")+"");
			
			holder.fieldLabel7.setText("供货区域");
			holder.fieldContent7.setText(record.get("supplyArea")+"");
			
			holder.fieldLabel8.setText("供应能力");
			holder.fieldContent8.setText(record.get("supplyAbility")+"");
			
			holder.fieldLabel9.setText("目前合作单位");
			holder.fieldContent9.setText(record.get("cooperationUnit")+"");
			
			holder.fieldLabel10.setText("备注");
			holder.fieldContent10.setText(record.get("remarks")+"");
			
			holder.fieldLabel11.setText("发布人");
			holder.fieldContent11.setText(record.get("reportMan")+"");
			
			holder.fieldLabel12.setText("发布日期");
			holder.fieldContent12.setText(record.get("reportDate")+"");
			
			return convertView;
			
		}
		/**
		 * One field per TextView in the row layout, filled once when the row is inflated.
		 */
		class ViewHolder {
			TextView title
					,fieldLabel0,fieldContent0
					,fieldLabel1,fieldContent1
					,fieldLabel2,fieldContent2
					,fieldLabel3,fieldContent3
					,fieldLabel4,fieldContent4
					,fieldLabel5,fieldContent5
					,fieldLabel6,fieldContent6
					,fieldLabel7,fieldContent7
					,fieldLabel8,fieldContent8
					,fieldLabel9,fieldContent9
					,fieldLabel10,fieldContent10
					,fieldLabel11,fieldContent11
					,fieldLabel12,fieldContent12;
		}

	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_infonotice_branchpredictionrisk_project_list_layout);
		Intent intent = getIntent();
		this.getListView().setOnScrollListener(this);
		this.getListView().setDividerHeight(0);
		mAdapter = new ListQualifiedAdapter(this, mList);
		this.setListAdapter(mAdapter);
		String inFlg = intent.getStringExtra("inFlg");
		// Only "1" and "2" set a title. Any other value, or no inFlg at all, leaves the title that
		// the activity already has.
		if("1".equals(inFlg)){
			setTitle("优秀分供方");
		}else if("2".equals(inFlg)){
			setTitle("合格分供方");
		}
		// The caller must put a SerializableMap under "recordMap". If the Intent has no extras or
		// lacks that key, a NullPointerException is thrown here or on getMap, and a value of
		// another type causes a ClassCastException.
		SerializableMap recordMap = (SerializableMap) intent.getExtras().get("recordMap");
		record = recordMap.getMap();
		loadData(record);
	}
	
	/**
	 * Clearing first means repeated calls never pile up rows. After any call the list holds
	 * exactly one entry, so getCount returns 1.
	 */
	void loadData(Map record) {
		// 刷新清空原有内容
		mList.clear();
		
		List tempList = new ArrayList();
		tempList.add(record);
		
		mList.addAll(tempList);		
		// Without this call the ListView would not redraw to show the newly added record.
		mAdapter.notifyDataSetChanged();		

	}

	/**
	 * Tapping the single row does nothing.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
	}
	// 菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.pm2_org_refrsh_menu, menu);
		// Both menu items are hidden, so the inflated menu shows neither of them.
		menu.findItem(R.id.refresh_menu).setVisible(false);
		menu.findItem(R.id.menu_org).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Both ids fall through to break and return true, which marks the selection as handled.
		// Any other item goes to the superclass.
		case R.id.menu_org:
		case R.id.refresh_menu:
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;

	}
	
}
