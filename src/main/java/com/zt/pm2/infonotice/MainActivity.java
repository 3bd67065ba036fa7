/*
 * Shows the project data center's menu as a list and opens the chosen screen. Each row of `data`
 * is either a spacer (`null`) or an entry of title, activity class name and icon. `MyAdapter`
 * draws the rows straight from that array. `onListItemClick` looks up the same row by position,
 * loads the named class by reflection and starts it with the title as the `"title"` extra.
 */
package com.zt.pm2.infonotice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.Util;

 public class MainActivity extends BaseListActivity {
	
	private LayoutInflater inflater;
	/**
	 * Column 0 is the visible title and also the `"title"` extra, column 1 must be a fully
	 * qualified Activity class name, and column 2 an `Integer` drawable id; `getView` casts by
	 * these positions. A `null` row is a spacer: it shows the placeholder layout and does nothing
	 * when tapped.
	 */
	Object[][] data = new Object[][]{
			{"劳务班组履约评价",  "com.zt.pm2.infonotice.TeamPerformanceActivity" , R.drawable.icon_pm2_groupeval},
			{"工作进程",          "com.zt.pm2.infonotice.WorkProcessActivity" ,R.drawable.icon_pm2_workprocess},
			null,
			{"实测项次",          "com.zt.pm2.infonotice.MeasureSummaryActivity" ,R.drawable.icon_pm2_pmmeasure},
			{"实测项目",          "com.zt.pm2.infonotice.MeasureRankActivity" ,R.drawable.icon_pm2_pmmeasure},
			null,
			{"竣工达标验评",           "com.zt.pm2.infonotice.CompletionUptoStandardKanBanGridList" ,R.drawable.icon_pm2_finishpm},
			{"标杆工程创建",         		       "com.zt.pm2.infonotice.BenchMarkingActivity"       ,R.drawable.icon_pm2_verygood},
			{"工程管理大检查",     "com.zt.pm2.infonotice.BigCheckActivity" ,R.drawable.icon_pm2_pmcheck},
			{"项目风险管理",          "com.zt.pm2.riskmanagement.RiskManagementBaseActivity" ,R.drawable.icon_pm2_riskmgt},
			null,
			{"项目经理经验教训总结累计",		"com.zt.pm2.infonotice.ManagerLessonKanBanGridList" ,R.drawable.icon_pm2_personal},
			{"个人经验教训总结累计",		     "com.zt.pm2.infonotice.PersonLessonKanBanGridList"   ,R.drawable.icon_pm2_personal},
			null,
			{"预验评价",    "com.zt.pm2.infonotice.BranchPredictionriskKanBanGridList" ,R.drawable.icon_pm2_preeval},
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("工程数据中心");
		inflater = getLayoutInflater();
		
		// With padding clipping turned off, the 20dp top and bottom padding is an inset only at
		// the ends of the list; rows still scroll through the padded area instead of being cut off
		// at its edge.
		getListView().setClipToPadding(false);
		int padding = (int) Util.convertDpToPixel(20, this);
		getListView().setPadding(0, padding, 0, padding);
		MyAdapter adapter = new MyAdapter();
		setListAdapter(adapter);
	}
	

	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// spacer rows have no target
		if (data[position] == null) {
			return;
		}
		try {
			Class mClass;
			// The target class comes from a string, so a misspelled or renamed entry fails only
			// when tapped. It then surfaces as `ClassNotFoundException` and is printed, and no
			// screen opens.
			mClass = Class.forName(data[position][1].toString());
			Intent intent  = new Intent(MainActivity.this, mClass);
			intent.putExtra("title", data[position][0].toString());
			startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}



	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View convertView1;
			// `convertView` is never reused and each call inflates a fresh layout. Spacer and
			// entry rows use different layouts, so a recycled view of the wrong kind can never be
			// handed back here.
			if(data[position] == null){
				convertView1 = inflater.inflate(R.layout.item_spaceholder, null);
			}else{
				convertView1 = inflater.inflate(R.layout.item_pm2_info_main, null);
				ImageView image = (ImageView) convertView1.findViewById(R.id.image);
				TextView title  = (TextView) convertView1.findViewById(R.id.title);
				
				int imageId = (Integer)data[position][2];
				image.setImageResource(imageId);
				String text = (String)data[position][0];
				title.setText(text);
				
			}
			return convertView1;
		}
		
	}
	
}
