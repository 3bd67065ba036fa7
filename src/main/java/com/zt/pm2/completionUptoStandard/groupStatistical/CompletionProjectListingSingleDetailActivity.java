/*
 * Displays the fields of a single project record passed in the Intent extras under "recordMap" as
 * a SerializableMap. onCreate unwraps the map and loadData puts it into a one-item list that
 * ListProjectAdapter renders as a title plus label and value pairs. No network request is made,
 * and onCreateOptionsMenu hides both menu items.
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

/*
 * 竣工达标查询--大类指标--统计明细--项目信息
 */
public class CompletionProjectListingSingleDetailActivity extends PullToRefreshListActivity {

	private ListProjectAdapter mAdapter;
	/**
	 * Shared by reference with the adapter; after loadData it holds exactly one map.
	 */
	private List mList = new ArrayList();
	/**
	 * The map unwrapped from the Intent; it stays in this field for the life of the activity.
	 */
	private Map record;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm2_infonotice_branchpredictionrisk_project_list_layout);
        
        Intent intent = this.getIntent();
        // Registers the activity itself as the list's scroll listener, as the other list screens
        // do.
        getListView().setOnScrollListener(this);

        // A divider height of 0 removes the lines between rows.
        getListView().setDividerHeight(0);//隐藏横线
        
        mAdapter = new ListProjectAdapter(this, mList);
        setListAdapter(mAdapter);
        // Requires extras containing a SerializableMap under "recordMap"; without extras,
        // getExtras() returns null and this line throws.
        SerializableMap serializableMap = (SerializableMap) intent.getExtras().get("recordMap");
    	record=serializableMap.getMap();
    	// The record is shown right away, with no loading dialog or request.
    	loadData(record);
	}
	
	/**
	 * 数据项目信息
	 * @param map
	 */
    void loadData(Map<String, Object> map)
    {
    	// Clearing first keeps the list at one row even if loadData is called again.
    	mList.clear();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);
        mList.addAll(list);
        // Tells the ListView to call getView again for the single row.
        mAdapter.notifyDataSetChanged();
    }
	
	//********************* 点击ListView Item事件 ********************
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		
	}
	
	//定义菜单
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both items are hidden, so neither menu_org nor refresh_menu appears.
		getMenuInflater().inflate(R.menu.pm2_org_refrsh_menu, menu);
		MenuItem itemMenuQuery = menu.findItem(R.id.refresh_menu);
		itemMenuQuery.setVisible(false);
		MenuItem itemMenuOrg = menu.findItem(R.id.menu_org);
		itemMenuOrg.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	//菜单响应事件
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.menu_org:
			
				break;
			case R.id.refresh_menu:
				
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	//********************* 定义项目信息Adapter类 **********************
	private class ListProjectAdapter extends BaseAdapter{
		
		private List mList;
		private Context mContext;
		
		public ListProjectAdapter(Context cxt, List aList) {
			super();
			mContext = cxt;
			mList = aList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Each element is a Map, the record placed there by loadData.
			Map map = (Map) mList.get(position);
			return map;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map item =(Map) this.getItem(position);
			
			ViewHolder viewHolder = null;
			// Inflates the row and looks up its views only once; a reused row gets its holder back
			// from the tag.
			if (convertView == null) {
				// 获得View
				convertView = View.inflate(mContext,R.layout.pm2_statistical_detail_projectlisting, null);
				//获得控件
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.textViewMainListItem);
				viewHolder.fieldLabel0 = (TextView) convertView.findViewById(R.id.fieldLabel0);
				viewHolder.fieldContent0 = (TextView) convertView.findViewById(R.id.fieldContent0);
				viewHolder.fieldLabel1 = (TextView) convertView.findViewById(R.id.fieldLabel1);
				viewHolder.fieldContent1 = (TextView) convertView.findViewById(R.id.fieldContent1);
				viewHolder.fieldLabel2 = (TextView) convertView.findViewById(R.id.fieldLabel2);
				viewHolder.fieldContent2 = (TextView) convertView.findViewById(R.id.fieldContent2);
				viewHolder.fieldLabel3 = (TextView) convertView.findViewById(R.id.fieldLabel3);
				viewHolder.fieldContent3 = (TextView) convertView.findViewById(R.id.fieldContent3);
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
				viewHolder.fieldLabel9 = (TextView) convertView.findViewById(R.id.fieldLabel9);
				viewHolder.fieldContent9 = (TextView) convertView.findViewById(R.id.fieldContent9);	
				viewHolder.fieldLabel10 = (TextView) convertView.findViewById(R.id.fieldLabel10);
				viewHolder.fieldContent10 = (TextView) convertView.findViewById(R.id.fieldContent10);	
				viewHolder.fieldLabel12 = (TextView) convertView.findViewById(R.id.fieldLabel12);		
				viewHolder.fieldContent12 = (TextView) convertView.findViewById(R.id.fieldContent12);	
				convertView.setTag(viewHolder); //保存
			} else {
				viewHolder = (ViewHolder) convertView.getTag();  //加载
			}

			//设置Item
			viewHolder.title.setText("工程名称:" + item.get("projectName")); //工程名称
			
			//设置各字段标签与内容
			viewHolder.fieldLabel0.setText("单位");
			// Appending "" turns a missing key into the text "null" rather than throwing.
			viewHolder.fieldContent0.setText(item.get("orgName")+"");
			viewHolder.fieldLabel1.setText("分公司");
			viewHolder.fieldContent1.setText(item.get("areaUnit")+"");
			viewHolder.fieldLabel2.setText("工程地点");
			viewHolder.fieldContent2.setText(item.get("projectLocation")+"");
			viewHolder.fieldLabel3.setText("建设单位");
			viewHolder.fieldContent3.setText(item.get("buildUnit")+"");
			viewHolder.fieldLabel4.setText("项目经理");
			viewHolder.fieldContent4.setText(item.get("projectManager")+"");
			viewHolder.fieldLabel5.setText("结构类型/层数");
			// Each ";" becomes a line break, so "Frame;6" shows as "Frame" and "6" on two lines;
			// ";" has no special meaning in the replaceAll pattern.
			String temp1=item.get("typeGround")+"";
			temp1=temp1.replaceAll(";", "\n");
			viewHolder.fieldContent5.setText(temp1);
			viewHolder.fieldLabel6.setText("建筑面积(㎡)");
			viewHolder.fieldContent6.setText(item.get("constructionArea")+"");
			viewHolder.fieldLabel7.setText("合同造价(万元)");
			viewHolder.fieldContent7.setText(item.get("contractPrice")+"");
			viewHolder.fieldLabel8.setText("项目类别");
			viewHolder.fieldContent8.setText(item.get("projectType")+"");
			viewHolder.fieldLabel9.setText("开工时间");
			viewHolder.fieldContent9.setText(item.get("actualStartDate")+"");
			viewHolder.fieldLabel10.setText("竣工时间");
			viewHolder.fieldContent10.setText(item.get("actualEndDate")+"");
			viewHolder.fieldLabel12.setText("工程荣誉");
			// Commas become line breaks, so a value such as "A,B" shows each honour on its own
			// line.
			String temp2=item.get("honorNameList")+"";
			temp2=temp2.replaceAll(",", "\n");
			viewHolder.fieldContent12.setText(temp2);
			
			return convertView;

		} 
		
		// ******************** 定义ViewHolder类 ****************
		class ViewHolder {
			/**
			 * Holds the title and the label and content views of one inflated row.
			 */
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
			TextView fieldLabel10;
			TextView fieldContent10;
			TextView fieldLabel8;
			TextView fieldContent8;
			TextView fieldLabel9;
			TextView fieldContent9;
			TextView fieldLabel12;
			TextView fieldContent12;
		}
	}

}
