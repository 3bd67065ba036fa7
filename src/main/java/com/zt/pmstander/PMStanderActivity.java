/*
 * Lists a project's five modules, opens the matching screen on tap and shows status lights for the
 * first two rows. init reads the PMProject from the "pmProject" intent extra, which must be
 * present, because its id, name and org id are used at once and are passed to every screen it
 * opens. The item order built in init, the switch in onItemClick and the switch in getView all
 * index by the same position, so they must change together.
 */
package com.zt.pmstander;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.PMProject;
import com.zt.pmstander.machineequip.MachineList;
import com.zt.pmstander.sitemanagement.PhotoTypeList;

import java.util.ArrayList;
import java.util.List;

public class PMStanderActivity extends BaseActivity {

	
	private ListView mListView;
	private PMAdapter mAdapter;
	private PMProject pm;
	private String projectId="";//工程id
	private String projectName="";//工程的名字
	private String orgId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_main_activity);
		// Hides the title-bar spinner.
		setProgressBarIndeterminateVisibility(false);
		init();
		
	}
	
	void init() {
		pm=(PMProject) getIntent().getSerializableExtra("pmProject");
		projectId=pm.getId();
		projectName=pm.getProjectName();
		orgId=pm.getOrgId();
		// Concatenating with "" turns a null name into the text "null" instead of failing.
		setTitle(projectName + "");

		List<String> pmItemList = new ArrayList<String>();
		
		pmItemList.add("工程检查");	
		pmItemList.add("实测实量");
		pmItemList.add("大型机械管控");	
		pmItemList.add("基本信息");
		
		pmItemList.add("场内管理");
		mAdapter = new PMAdapter(this, pmItemList);
		mListView = (ListView) findViewById(R.id.mlist);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The project id is sent under the key "id", not "projectId", so target screens
				// must read that key.
				intent.putExtra("id", projectId);
				intent.putExtra("projectName", projectName);
				intent.putExtra("orgId", orgId);
				switch (position) {
				case 0:    //工程检查
					intent.setClass(PMStanderActivity.this,PMprojectCheckListActivity.class);
					startActivity(intent);
					break;
				case 1:  //实测实量
					intent.setClass(PMStanderActivity.this,
							PMactualMeasureActivity.class);
					startActivity(intent);
					break;
					
				case 2:   //大型机械管控
					intent.setClass(PMStanderActivity.this,
							MachineList.class);
					startActivity(intent);
					break;
				case 3:  //基本信息
					intent.setClass(PMStanderActivity.this,PMBasicInfoActivity.class);
					startActivity(intent);
					break;
				case 4:  //场内管理
					intent.setClass(PMStanderActivity.this,PhotoTypeList.class);
					startActivity(intent);
					break;
				}
			}
		});

	}

	class PMAdapter extends BaseAdapter {
		private Context mContext;
		private List listData;

		public PMAdapter(Context mContext, List listData) {
			this.mContext = mContext;
			this.listData = listData;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so nothing from an earlier row carries over.
			View v = View.inflate(mContext,
					R.layout.list_item_middle_margin_layout, null);
			TextView tv = (TextView) v
					.findViewById(R.id.textViewMainListItem);
			ImageView iv = (ImageView) v.findViewById(R.id.imageView);
			ImageView light=(ImageView) v.findViewById(R.id.light);
			tv.setText((String) listData.get(position));
			switch (position) {
			
			
			
		case 0:		
					iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_pmstander_projectcheck));
					 // The project's check status string picks the light, as traced in getLight.
					 light.setImageDrawable(getLight(pm.getProjectCheckLight()));
					break;
	case 1:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_actualmeasure));
					 light.setImageDrawable(getLight(pm.getActualMeasureLight()));
					break;
// Rows 2 to 4 set no light, so their light view keeps whatever the layout defines.
case 2:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_pm_machineequip));
					
					break;
case 3:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_pm_basicinfo));
					break;
case 4:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_pm_sitement));
					break;
							

			}

			return v;
		}

	}

	
	
	
	/**
	 * Parses the status as an int, so text that is not a number throws NumberFormatException. "0"
	 * gives red, "2" gives yellow and "3" gives green. Any other number, such as "1", returns
	 * null, which clears the light image.
	 */
	Drawable getLight(String light) {
		Drawable d = null;
		int i = Integer.parseInt(light);
		switch (i) {
		case 0:
			d = this.getResources().getDrawable(R.drawable.icon_light_red);
			break;
		case 2:
			d = this.getResources().getDrawable(R.drawable.icon_light_yellow);
			break;
		case 3:
			d = this.getResources().getDrawable(R.drawable.icon_light_green);
			break;
		}
		return d;
	}

}
