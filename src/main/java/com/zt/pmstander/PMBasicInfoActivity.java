/*
 * Shows a fixed menu of three project information sections and opens the matching detail screen on
 * tap. init reads the project id and name from the intent, titles the screen with the name, and
 * builds PMAdapter over the three labels. Each tap forwards the same id and name extras to the
 * chosen activity.
 */
package com.zt.pmstander;

import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

public class PMBasicInfoActivity extends BaseActivity{
	private PMAdapter mAdapter;
	private ListView mListView;
	/**
	 * The "" defaults are replaced in init by intent extras, which are null when the caller did
	 * not set them.
	 */
	private String projectId="";
	private String projectName="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_basicinfo_activity);
		setProgressBarIndeterminateVisibility(false);
		init();
	}
	
	void init() {
		projectId	= this.getIntent().getStringExtra("id");
		projectName	= this.getIntent().getStringExtra("projectName");		
		
		// Concatenating "" turns a null name into the text "null" instead of passing null to
		// setTitle.
		setTitle(projectName+"");
		
		List pmItemList = new ArrayList();
		pmItemList.add("项目概况");
		pmItemList.add("管理团队");
		pmItemList.add("劳务管理");
		
		mAdapter = new PMAdapter(this, pmItemList);
		mListView = (ListView)this.findViewById(R.id.mlist);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adv, View view, int position, long id) {          
                Intent intent=new Intent();
                intent.putExtra("id", projectId);
                intent.putExtra("projectName", projectName);
                // Positions follow the order the labels were added in init; a new label needs its
                // own case, or tapping it does nothing.
                switch(position){
                    case 0:
                    	//项目概况
                        intent.setClass(PMBasicInfoActivity.this, PMBasicInfoProjectActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                    	//管理团队  
                        intent.setClass(PMBasicInfoActivity.this, PMBasicInfoManageTeamActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                    	// 劳务管理  
                        intent.setClass(PMBasicInfoActivity.this, PMBasicInfoLaborManageActivity.class);
                        startActivity(intent);
                        break;
                }
                
            }
        });
	}
	

	/**
	 * Serves the label list as rows, and each item id is its position.
	 */
	class PMAdapter extends BaseAdapter {

		private Context mContext;
		private List listData;

		public PMAdapter(Context context, List list) {
			this.mContext = context;
			listData = list;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listData.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			// A new row is inflated on every call and the recycled view is not reused.
			View view = View.inflate(mContext, R.layout.list_item_middle_margin_layout, null);
			TextView tv = (TextView) view.findViewById(R.id.textViewMainListItem);
			ImageView iv = (ImageView)view.findViewById(R.id.imageView);
			// Every row gets the same icon; only the text differs.
			iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_pm_basicinfo));
			tv.setText((String)listData.get(position));
			return view;
		}

	}
	
}
