/*
 * Displays one record, received from the launching screen as a map, as a single-row list with
 * seventeen label and value pairs. onCreate sets up the list view and its adapter, unwraps the
 * record from the intent extra and calls loadData, which stores it in the list shared with the
 * adapter and triggers a redraw. Because the adapter keeps a reference to the activity's own list,
 * loadData must run after the adapter exists, and getView reads what loadData stored. getView
 * fills fixed Chinese labels, converts each value to text and adds a percent sign to a non-zero
 * ranking percentage. Both options menu items are hidden after inflation.
 */
package com.zt.pm2.group.bigCustomer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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

public class BigCustomerFlyToCheckDetailActivity extends PullToRefreshListActivity{
	
	/**
	 * Adapter that renders the single record; created in onCreate before loadData, which calls
	 * notifyDataSetChanged on it.
	 */
	private ListProjectAdapter mAdapter;
	/**
	 * The map taken out of the intent extra; it is the record shown in the list.
	 */
	private Map record;
	/**
	 * List shared by reference with the adapter; entries placed here by loadData are the ones
	 * getView binds.
	 */
	private List mList = new ArrayList();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_infonotice_branchpredictionrisk_project_list_layout);
		
		Intent intent=getIntent();
		
		// 设置列表滚动事件
		this.getListView().setOnScrollListener(this);
		// Zero divider height removes the separator line between rows.
		this.getListView().setDividerHeight(0);
		
		// 列表适配器
		mAdapter = new ListProjectAdapter(this, mList);
		// Attaching the adapter first gives the later loadData call an adapter to notify.
		this.setListAdapter(mAdapter);
		
		// Requires the starting intent to hold extras with a SerializableMap under recordMap;
		// neither the cast nor getMap is guarded.
		SerializableMap serializableMap=(SerializableMap)intent.getExtras().get("recordMap");
		record=serializableMap.getMap();
		loadData(record);
	}
	
	/**
     * 数据加载
     */
    void loadData(Map<String, Object> item) {
    	//清理掉旧数据
        mList.clear();
        // Clearing the list and adding a single map leaves exactly one entry, so each call
        // replaces the shown record rather than adding another row.
        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
        mapList.add(item);
        mList.addAll(mapList);
        // Asks the list view to rebuild its rows from getCount and getView.
        mAdapter.notifyDataSetChanged();
    }
	
	/**
     * 列表适配器
     */
    private class ListProjectAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Holds the activity's own list object, handed over in the constructor.
         */
        private List mList;

        public ListProjectAdapter(Context context, List list) {
            this.mContext = context;
            this.mList = list;
        }

        @Override
        public int getCount() {
            // Zero before loadData runs and one after, since only loadData puts entries in the
            // shared list.
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Entries are the maps added by loadData, which is why the Map cast holds.
            return (Map) mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position itself as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Fetched before the branch, because both a new and a reused row are bound to this
            // item below.
            Map item = (Map) this.getItem(position);
            // Without a reusable row, the layout is inflated and its 34 text views are found once
            // and kept in a holder; a reused row gets that holder back from its tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.pm2_bigcustomer_flytocheck_detail_projectlisting, null);
                holder = new ViewHolder();

                holder.fieldLabel0 = (TextView) convertView.findViewById(R.id.fieldLabel0);
                holder.fieldContent0 = (TextView ) convertView.findViewById(R.id.fieldContent0);
                
                holder.fieldLabel1 = (TextView) convertView.findViewById(R.id.fieldLabel1);
                holder.fieldContent1 = (TextView ) convertView.findViewById(R.id.fieldContent1);
                
                holder.fieldLabel2 = (TextView) convertView.findViewById(R.id.fieldLabel2);
                holder.fieldContent2 = (TextView ) convertView.findViewById(R.id.fieldContent2);
                
                holder.fieldLabel3 = (TextView) convertView.findViewById(R.id.fieldLabel3);
                holder.fieldContent3 = (TextView ) convertView.findViewById(R.id.fieldContent3);
                
                holder.fieldLabel4 = (TextView) convertView.findViewById(R.id.fieldLabel4);
                holder.fieldContent4 = (TextView ) convertView.findViewById(R.id.fieldContent4);
                
                holder.fieldLabel5 = (TextView) convertView.findViewById(R.id.fieldLabel5);
                holder.fieldContent5 = (TextView ) convertView.findViewById(R.id.fieldContent5);
                
                holder.fieldLabel6 = (TextView) convertView.findViewById(R.id.fieldLabel6);
                holder.fieldContent6 = (TextView ) convertView.findViewById(R.id.fieldContent6);
                
                holder.fieldLabel7 = (TextView) convertView.findViewById(R.id.fieldLabel7);
                holder.fieldContent7 = (TextView ) convertView.findViewById(R.id.fieldContent7);
                
                holder.fieldLabel8 = (TextView) convertView.findViewById(R.id.fieldLabel8);
                holder.fieldContent8 = (TextView ) convertView.findViewById(R.id.fieldContent8);
                
                holder.fieldLabel9 = (TextView) convertView.findViewById(R.id.fieldLabel9);
                holder.fieldContent9 = (TextView ) convertView.findViewById(R.id.fieldContent9);
                
                holder.fieldLabel10 = (TextView) convertView.findViewById(R.id.fieldLabel10);
                holder.fieldContent10 = (TextView ) convertView.findViewById(R.id.fieldContent10);
                
                holder.fieldLabel11 = (TextView) convertView.findViewById(R.id.fieldLabel11);
                holder.fieldContent11 = (TextView ) convertView.findViewById(R.id.fieldContent11);
                
                holder.fieldLabel12 = (TextView) convertView.findViewById(R.id.fieldLabel12);
                holder.fieldContent12 = (TextView ) convertView.findViewById(R.id.fieldContent12);
                
                holder.fieldLabel13 = (TextView) convertView.findViewById(R.id.fieldLabel13);
                holder.fieldContent13 = (TextView ) convertView.findViewById(R.id.fieldContent13);
                
                holder.fieldLabel14 = (TextView) convertView.findViewById(R.id.fieldLabel14);
                holder.fieldContent14 = (TextView ) convertView.findViewById(R.id.fieldContent14);
                
                holder.fieldLabel15 = (TextView) convertView.findViewById(R.id.fieldLabel15);
                holder.fieldContent15 = (TextView ) convertView.findViewById(R.id.fieldContent15);
                
                holder.fieldLabel16 = (TextView) convertView.findViewById(R.id.fieldLabel16);
                holder.fieldContent16 = (TextView ) convertView.findViewById(R.id.fieldContent16);
                
                // The tag keeps the holder with the view, so reuse avoids repeating the lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
           
           //设置文本
            holder.fieldLabel0.setText("客户名称");
            // The empty-string prefix converts any value to text, so a Double 88.5 shows as
            // "88.5", and a missing key shows as the text null under Java string conversion.
            holder.fieldContent0.setText(""+item.get("parentName"));
            
            holder.fieldLabel1.setText("区域公司");
            holder.fieldContent1.setText(""+item.get("orgName"));
            
            holder.fieldLabel2.setText("分公司");
            holder.fieldContent2.setText(""+item.get("areaUnit"));
            
            holder.fieldLabel3.setText("受检项目名称");
            holder.fieldContent3.setText(""+item.get("projectName"));
            
            holder.fieldLabel4.setText("项目经理");
            holder.fieldContent4.setText(""+item.get("projectManager"));
            
            holder.fieldLabel5.setText("年份");
            holder.fieldContent5.setText(""+item.get("checkYear"));
            
            holder.fieldLabel6.setText("所属区域");
            holder.fieldContent6.setText(""+item.get("belongsToArea"));
            
            holder.fieldLabel7.setText("评估时间");
            // Two fields share this box on separate lines: category A and time B are shown as
            // 类别:A, then 时间:B on the next line.
            holder.fieldContent7.setText("类别:"+item.get("checkPhaseTypeShow")
            		+"\n"+"时间:"+item.get("assessTime"));
            
            holder.fieldLabel8.setText("排名类别");
            holder.fieldContent8.setText(""+item.get("rankedCategory"));
            
            holder.fieldLabel9.setText("综合得分");
            holder.fieldContent9.setText(""+item.get("compositeScores"));
            
            holder.fieldLabel10.setText("参评总数");
            holder.fieldContent10.setText(""+item.get("contestantTotalNumber"));
            
            holder.fieldLabel11.setText("排名");
            holder.fieldContent11.setText(""+item.get("ranking"));
            
            holder.fieldLabel12.setText("排名百分比");
            String rankingPercentage = ""+item.get("rankingPercentage");
            // A percent sign is added only when the text is neither empty nor "0": "30" becomes
            // "30%", while "0" stays "0".
            if(!"".equals(rankingPercentage) && !"0".equals(rankingPercentage)){
            	rankingPercentage =	rankingPercentage +"%"; 	
            }
            holder.fieldContent12.setText(rankingPercentage);
            
            holder.fieldLabel13.setText("评定等级");
            holder.fieldContent13.setText(""+item.get("ratingLevel"));
            
            holder.fieldLabel14.setText("奖励情况");
            holder.fieldContent14.setText(""+item.get("rewardSituationShow"));
            
            holder.fieldLabel15.setText("处罚情况");
            holder.fieldContent15.setText(""+item.get("punishmentShow"));
            
            // Pair 16 carries the remark, so this row layout needs ids up to fieldLabel16 and
            // fieldContent16.
            holder.fieldLabel16.setText("备注");
            holder.fieldContent16.setText(""+item.get("remarkContent"));

            // Labels and values are both set on every bind, so a reused row never keeps text from
            // an earlier bind.
            return convertView;
        }

        /**
         * Keeps the 17 label and value views of one row, numbered to match the fieldLabelN and
         * fieldContentN ids of the row layout, so pairs 0 to 16 line up with the bindings in
         * getView.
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

    /**
     * Empty body, so a tap on the row triggers nothing in this activity.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

    }
    
  //-----------------------------OptionsMenu操作栏----------------------Start--//
    
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Inflates the menu resource that defines the refresh and organisation items.
		inflater.inflate(R.menu.pm2_org_refrsh_menu, menu);
		
		// Hiding both items right after inflation leaves neither of them shown on this screen.
		menu.findItem(R.id.refresh_menu).setVisible(false);
		menu.findItem(R.id.menu_org).setVisible(false);
		
		// Whether the menu is displayed is left to the superclass's return value.
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// Preset to true, so the refresh and organisation ids are reported as handled without
		// doing anything; any other id goes to the superclass, whose result is returned.
		boolean result = true;
		
		switch (item.getItemId()) {
			case R.id.refresh_menu:
				break;
				
			case R.id.menu_org:
				break;

			default:
				result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}

}
