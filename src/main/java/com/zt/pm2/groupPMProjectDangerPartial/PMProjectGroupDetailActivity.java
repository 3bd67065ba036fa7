/*
 * Shows one organization's project statistics record as a single-row list. onCreate takes a map
 * out of the SerializableMap extra "recordMap", and loadData makes that map the only entry of
 * mList. The activity and DetailListProjectAdapter share mList by reference, so notifying the
 * adapter is enough to redraw. The adapter fills a fixed item layout with labels and with values
 * read from the map: projects under construction, projects per stage and completed projects, with
 * the big-customer ratio shown as a percentage. Eight link icons each open
 * LinkProjectListActivity, passing their own name as openFlg and the row's subOrgId, and are
 * hidden on total rows.
 */
package com.zt.pm2.groupPMProjectDangerPartial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.R;
import com.zt.base.PullToRefreshListActivity;
import com.zt.data.SerializableMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * List screen built on PullToRefreshListActivity that holds a single record map and renders it
 * through the inner adapter; the options menu it inflates has both items hidden.
 */
public class PMProjectGroupDetailActivity extends PullToRefreshListActivity {
	/**
	 * Raw list handed to the adapter as the same object, so clearing or filling it here changes
	 * what the adapter reports from getCount and getItem.
	 */
	private List mList = new ArrayList();
	private DetailListProjectAdapter mAdapter;
	
	/**
	 * Map unwrapped from the incoming SerializableMap; it becomes the only row of the list.
	 */
	private Map record;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_infonotice_branchpredictionrisk_project_list_layout);
	
		Intent intent = getIntent();
		
		// Routes list scroll events to the scroll-listener methods inherited from
		// PullToRefreshListActivity.
		getListView().setOnScrollListener(this);
		getListView().setDividerHeight(0);
    // The adapter must exist before loadData runs, because loadData calls
    // mAdapter.notifyDataSetChanged and would throw on a null adapter.
    mAdapter = new DetailListProjectAdapter(this, mList); 
    setListAdapter(mAdapter);
    
	   // record map类型
		SerializableMap recordMap = (SerializableMap) intent.getExtras().get("recordMap");  
		// The caller must put a SerializableMap under the key "recordMap"; with no extras bundle
		// or no such entry, onCreate fails here or on the line above instead of showing an empty
		// list.
		record = recordMap.getMap();
    
    // 加载数据
    loadData(record);
	}

	/**
	 * @param record
	 */
	void loadData(Map<String, Object> record) {
		// Clearing first means each call leaves exactly one row, the given record, however often
		// loadData is called.
		mList.clear();
	
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		
		// The map itself is added, not a copy, so the adapter reads the same object the caller
		// passed in.
		list.add(record);
		
		mList.addAll(list);
		// Tells the list to ask the adapter again for its count and views; with one record,
		// getCount returns 1.
		mAdapter.notifyDataSetChanged();
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	
	}
	  /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pm2_org_refrsh_menu, menu);
        
        // findItem returns null when the inflated menu has no item with this id, so the menu
        // resource must define both refresh_menu and menu_org.
        MenuItem refrshItem = menu.findItem(R.id.refresh_menu);
        refrshItem.setVisible(false);
        
        MenuItem orgComplyItem = menu.findItem(R.id.menu_org);
        orgComplyItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both hidden items are reported as handled by returning true without doing anything; any
        // other item is passed to the superclass.
        boolean rtn = true;
        switch (item.getItemId()) {
            // 切换组织菜单
            case R.id.menu_org: {
            	break;
            }
            // 刷新菜单
            case R.id.refresh_menu: {
            	break;
            }
            default:
                rtn = super.onOptionsItemSelected(item);
                break;
        }
        
        return rtn;
    }
	
/**
 * Adapter over the shared record list; every row is a Map and is drawn with the
 * pm2_pmproject_groupdetail_list_item layout.
 */
private class DetailListProjectAdapter extends BaseAdapter{
		
        /**
         *@Fields mList 
         *số liệu
         */
        private List mList;

        /**
         *@Fields mContext 
         *bối cảnh
         */
        private Context mContext;
        
        /**
         * Phương thức xây dựng
         * 
         * @param context
         *            bối cảnh
         * @param list
         */
        public DetailListProjectAdapter(Context context,List list){
             // Keeps the caller's list reference rather than copying it, which is what lets
             // loadData refresh the rows.
             this.mContext = context;
             mList = list;
        }
        
        @Override
        public int getCount() {
             // One for the single record placed by loadData, zero before it runs.
             return mList.size();
        }
        
        @Override
        public Object getItem(int position) {
            // Entries are cast to Map; anything else stored in the list would fail here with a
            // ClassCastException.
            return ((Map) mList.get(position));  
        }
        
        @Override
        public long getItemId(int position) {
             // The position doubles as the row id, since the record maps carry no id used by the
             // list.
             return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each value below is read from this map with item.get; a missing key shows up as the
            // text "null" because it is joined to a string.
            final Map item = (Map) getItem(position);
            ViewHolder viewHolder;
            
            if(convertView == null){
                // Inflated without a parent, and only when the list offers no recycled view to
                // reuse.
                convertView = View.inflate(mContext, R.layout.pm2_pmproject_groupdetail_list_item, null);
                
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.textViewMainListItem);
      
                viewHolder.textViewMiddleItem1= (TextView) convertView.findViewById(R.id.textViewMiddleItem1);
                viewHolder.fieldLabel0 = (TextView) convertView.findViewById(R.id.fieldLabel0);
                viewHolder.fieldContent0 = (TextView) convertView.findViewById(R.id.fieldContent0);
                viewHolder.fieldLabel1 = (TextView) convertView.findViewById(R.id.fieldLabel1);
                viewHolder.fieldContent1 = (TextView) convertView.findViewById(R.id.fieldContent1);
                viewHolder.fieldLabel2 = (TextView) convertView.findViewById(R.id.fieldLabel2);
                viewHolder.fieldContent2 = (TextView) convertView.findViewById(R.id.fieldContent2);
                viewHolder.fieldLabel3 = (TextView) convertView.findViewById(R.id.fieldLabel3);
                viewHolder.fieldContent3 = (TextView) convertView.findViewById(R.id.fieldContent3);
                
                viewHolder.textViewMiddleItem2= (TextView) convertView.findViewById(R.id.textViewMiddleItem2);
                viewHolder.fieldLabel4 = (TextView) convertView.findViewById(R.id.fieldLabel4);
                viewHolder.fieldContent4 = (TextView) convertView.findViewById(R.id.fieldContent4);
                viewHolder.fieldLabel5 = (TextView) convertView.findViewById(R.id.fieldLabel5);
                viewHolder.fieldContent5 = (TextView) convertView.findViewById(R.id.fieldContent5);
                viewHolder.fieldLabel6 = (TextView) convertView.findViewById(R.id.fieldLabel6);
                viewHolder.fieldContent6 = (TextView) convertView.findViewById(R.id.fieldContent6);
                viewHolder.fieldLabel7 = (TextView) convertView.findViewById(R.id.fieldLabel7);
                viewHolder.fieldContent7 = (TextView) convertView.findViewById(R.id.fieldContent7);
                viewHolder.fieldLabel8 = (TextView) convertView.findViewById(R.id.fieldLabel8);
                viewHolder.fieldContent8 = (TextView) convertView.findViewById(R.id.fieldContent8);
                
                viewHolder.textViewMiddleItem3= (TextView) convertView.findViewById(R.id.textViewMiddleItem3);
                viewHolder.fieldLabel9 = (TextView) convertView.findViewById(R.id.fieldLabel9);
                viewHolder.fieldContent9 = (TextView) convertView.findViewById(R.id.fieldContent9);
                viewHolder.fieldLabel10 = (TextView) convertView.findViewById(R.id.fieldLabel10);
                viewHolder.fieldContent10 = (TextView) convertView.findViewById(R.id.fieldContent10);

                // tương ứng liên kết
                viewHolder.imgItem0 = (ImageView) convertView.findViewById(R.id.imgItem0);
                viewHolder.imgItem3 = (ImageView) convertView.findViewById(R.id.imgItem3);
                viewHolder.imgItem4 = (ImageView) convertView.findViewById(R.id.imgItem4);
                viewHolder.imgItem5 = (ImageView) convertView.findViewById(R.id.imgItem5);
                viewHolder.imgItem6 = (ImageView) convertView.findViewById(R.id.imgItem6);
                viewHolder.imgItem7 = (ImageView) convertView.findViewById(R.id.imgItem7);
                viewHolder.imgItem8 = (ImageView) convertView.findViewById(R.id.imgItem8);
                viewHolder.imgItem9 = (ImageView) convertView.findViewById(R.id.imgItem9);

                // Caching the looked-up views on the row lets a recycled row skip all the
                // findViewById calls.
                convertView.setTag(viewHolder);
            }else{
                // A recycled row already has its holder from the branch above, so only the texts
                // and listeners are set again below.
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            //box , đặt mỗi item dữ liệu
            viewHolder.title.setText("直属/分公司:" + item.get("subOrgName"));

            // The three section titles and all field labels are fixed text; only the value cells
            // depend on the record, each prefixed with the same indent.
            viewHolder.textViewMiddleItem1.setText("在建项目统计");
            viewHolder.fieldLabel0.setText("总数量");
            viewHolder.fieldContent0.setText(" 　　" + item.get("onlineProjectSum"));
            viewHolder.fieldLabel1.setText("总面积(㎡)");
            viewHolder.fieldContent1.setText(" 　　" + item.get("onlineAreaSum"));
            viewHolder.fieldLabel2.setText("总造价(万元)");
            viewHolder.fieldContent2.setText(" 　　" + item.get("onlineCostSum"));
            viewHolder.fieldLabel3.setText("大客户占比");
            
            // Processing phần trăm tỷ lệ
            Object percentValue = item.get("onlineBigCustomerPercent");
            Double percent = percentValue == null ? null : Double.parseDouble(percentValue + "");
            // percent is null when the key is missing or holds null. Any other stored value must
            // parse as a number. A missing ratio or a ratio of exactly zero leaves the
            // cell empty instead of showing "0.0%".
            if (percent == null || percent == 0) {
            	viewHolder.fieldContent3.setText("");
            } else {
            	// The stored value is a fraction, so 0.5 becomes 50.0 here.
            	percent *= 100;
            	// Rounds half-up to two decimals and turns the result back into a double, so
            	// trailing zeros drop: 50.0 stays 50.0 and is shown as "50.0%".
            	percent = new BigDecimal(percent).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            	viewHolder.fieldContent3.setText(" 　　" + percent + "%");
            }
            
            
            viewHolder.textViewMiddleItem2.setText("各阶段项目统计");
            viewHolder.fieldLabel4.setText("项目前期");
            viewHolder.fieldContent4.setText(" 　　" + item.get("statusLevel1"));
            viewHolder.fieldLabel5.setText("基础阶段");
            viewHolder.fieldContent5.setText(" 　　" + item.get("statusLevel2"));
            viewHolder.fieldLabel6.setText("主体阶段");
            viewHolder.fieldContent6.setText(" 　　" + item.get("statusLevel3"));            
            viewHolder.fieldLabel7.setText("装饰阶段");
            viewHolder.fieldContent7.setText(" 　　" + item.get("statusLevel4"));
            viewHolder.fieldLabel8.setText("竣工收尾");
            viewHolder.fieldContent8.setText(" 　　" + item.get("statusLevel5"));
            
            viewHolder.textViewMiddleItem3.setText("竣工项目统计");
            viewHolder.fieldLabel9.setText("竣工数量");
            viewHolder.fieldContent9.setText(" 　　" + item.get("completeProjectSum"));
            viewHolder.fieldLabel10.setText("竣工面积");
            viewHolder.fieldContent10.setText(" 　　" + item.get("completeProjectAreaSum"));
            
            // Lấy ra ID tổ chức cấp trên của item
            String subOrgIdHigh = item.get("orgId")+ "";
    		
            // Lấy ra ID tổ chức cấp dưới của item
            String subOrgId = item.get("subOrgId")+ "";
            
            
            // Nếu là dòng tổng cộng thì ẩn liên kết
            if ("ZTJS999".equals(subOrgIdHigh) || "ZTJS999Sum".equals(subOrgId) || (subOrgIdHigh + "999Sum").equals(subOrgId)) {
            	// Reached for total rows: orgId equal to "ZTJS999", subOrgId equal to
            	// "ZTJS999Sum", or subOrgId equal to orgId followed by "999Sum" (orgId "A01" with
            	// subOrgId "A01999Sum" matches); a missing orgId compares as the text "null".
            	viewHolder.imgItem0.setVisibility(View.GONE);
            	viewHolder.imgItem3.setVisibility(View.GONE);
            	viewHolder.imgItem4.setVisibility(View.GONE);
            	viewHolder.imgItem5.setVisibility(View.GONE);
            	viewHolder.imgItem6.setVisibility(View.GONE);
            	viewHolder.imgItem7.setVisibility(View.GONE);
            	viewHolder.imgItem8.setVisibility(View.GONE);
            	viewHolder.imgItem9.setVisibility(View.GONE);
            }
            
            // Listeners are set again on every bind, replacing those of a recycled row, so each
            // icon sends the subOrgId of the row now shown.
            viewHolder.imgItem0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Thiết lập action cho cái đường liên kết
					String openFlg = "imgItem0";
					// subOrgId is already a string, so orgId holds the same text; it is captured
					// from the enclosing getView call.
					String orgId = subOrgId+ "";
					// The target screen receives openFlg, the name of the tapped icon, and the
					// row's subOrgId as string extras.
					Intent intent = new Intent(PMProjectGroupDetailActivity.this,com.zt.pm2.groupPMProjectDangerPartial.LinkProjectListActivity.class);	
					intent.putExtra("openFlg", openFlg);
					intent.putExtra("subOrgId", orgId);
					startActivity(intent);
				}
			});
            // Same as imgItem0 except that openFlg is "imgItem3"; the listeners that follow differ
            // only in that flag.
            viewHolder.imgItem3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Thiết lập action cho cái đường liên kết
					String openFlg = "imgItem3";
					String orgId = subOrgId+ "";
					Intent intent = new Intent(PMProjectGroupDetailActivity.this,com.zt.pm2.groupPMProjectDangerPartial.LinkProjectListActivity.class);
					intent.putExtra("openFlg", openFlg);
					intent.putExtra("subOrgId", orgId);
					startActivity(intent);
				}
			});
            
            viewHolder.imgItem4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Thiết lập action cho cái đường liên kết
					String openFlg = "imgItem4";
					String orgId = subOrgId+ "";
					Intent intent = new Intent(PMProjectGroupDetailActivity.this,com.zt.pm2.groupPMProjectDangerPartial.LinkProjectListActivity.class);
					intent.putExtra("openFlg", openFlg);
					intent.putExtra("subOrgId", orgId);
					startActivity(intent);
				}
			});
            viewHolder.imgItem5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Thiết lập action cho cái đường liên kết
					String openFlg = "imgItem5";
					String orgId = subOrgId+ "";
					Intent intent = new Intent(PMProjectGroupDetailActivity.this,com.zt.pm2.groupPMProjectDangerPartial.LinkProjectListActivity.class);
					intent.putExtra("openFlg", openFlg);
					intent.putExtra("subOrgId", orgId);
					startActivity(intent);
				}
			});
            viewHolder.imgItem6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Thiết lập action cho cái đường liên kết
					String openFlg = "imgItem6";
					String orgId = subOrgId+ "";
					Intent intent = new Intent(PMProjectGroupDetailActivity.this,com.zt.pm2.groupPMProjectDangerPartial.LinkProjectListActivity.class);
					intent.putExtra("openFlg", openFlg);
					intent.putExtra("subOrgId", orgId);
					startActivity(intent);
				}
			});
            viewHolder.imgItem7.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Thiết lập action cho cái đường liên kết
					String openFlg = "imgItem7";
					String orgId = subOrgId+ "";
					Intent intent = new Intent(PMProjectGroupDetailActivity.this,com.zt.pm2.groupPMProjectDangerPartial.LinkProjectListActivity.class);
					intent.putExtra("openFlg", openFlg);
					intent.putExtra("subOrgId", orgId);
					startActivity(intent);
				}
			});
            viewHolder.imgItem8.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Thiết lập action cho cái đường liên kết
					String openFlg = "imgItem8";
					String orgId = subOrgId+ "";
					Intent intent = new Intent(PMProjectGroupDetailActivity.this,com.zt.pm2.groupPMProjectDangerPartial.LinkProjectListActivity.class);
					intent.putExtra("openFlg", openFlg);
					intent.putExtra("subOrgId", orgId);
					startActivity(intent);
				}
			});
            viewHolder.imgItem9.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Thiết lập action cho cái đường liên kết
					String openFlg = "imgItem9";
					String orgId = subOrgId+ "";
					Intent intent = new Intent(PMProjectGroupDetailActivity.this,com.zt.pm2.groupPMProjectDangerPartial.LinkProjectListActivity.class);
					intent.putExtra("openFlg", openFlg);
					intent.putExtra("subOrgId", orgId);
					startActivity(intent);
				}
			});
            
            // The row returned is either newly inflated or the recycled convertView, filled in for
            // this position.
            return convertView;
       }
       
       /**
        *Các view của một item trong danh sách
        */ 
       class ViewHolder{
    	   
    	    // Name Des
            TextView title;
            // Content title
            TextView textViewMiddleItem1;
            /**
             * Label and content views come in pairs numbered 0 to 10: pairs 0 to 3 belong to the
             * first section title, 4 to 8 to the second and 9 to 10 to the third.
             */
            TextView fieldLabel0;
            TextView fieldContent0;
            TextView fieldLabel1;
            TextView fieldContent1;
            TextView fieldLabel2;
            TextView fieldContent2;
            TextView fieldLabel3;
            TextView fieldContent3;
            // Content title
            TextView textViewMiddleItem2;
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
            // Content title
            TextView textViewMiddleItem3;
            TextView fieldLabel9;
            TextView fieldContent9;
            TextView fieldLabel10;
            TextView fieldContent10;

            // liên kết
            ImageView imgItem0;
            /**
             * The link icons are numbered 0 and 3 to 9; there are no imgItem1 or imgItem2 views,
             * so the completed-project fields have only the imgItem9 icon.
             */
            ImageView imgItem3;
            ImageView imgItem4;
            ImageView imgItem5;
            ImageView imgItem6;
            ImageView imgItem7;
            ImageView imgItem8;
            ImageView imgItem9;
        }

      
   }
}
