/*
 * Shows every field of one management-team member as title/content rows. init unpacks the member
 * map passed under "map" by the team list screen. generateList turns ten of its values into
 * labelled rows in a fixed order. The adapter is bound only afterwards, so the list is already
 * full when the ListView first draws and needs no notify.
 */
package com.zt.pmstander;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PMBasicInfoManageTeamSubActivity extends BaseActivity {
	private Map item;
	private String projectName = "";
	private ListView mListView;
	private ListViewAdapter mListViewAdapter;
	private List mList = new ArrayList();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_basicinfo_project_activity);
		this.setProgressBarIndeterminateVisibility(false);
		init();
	}
	
	void init() {
		SerializableMap serializableMap = (SerializableMap) getIntent().getSerializableExtra("map");	
		// Every key read below must be present, since toString on a missing value throws
		// NullPointerException; the team list screen puts all of them into each member map.
		item = serializableMap.getMap();
		generateList();
		projectName = item.get("projectName").toString();
		setTitle(projectName);
		mListView = (ListView) findViewById(R.id.mlist);
		mListViewAdapter = new ListViewAdapter(PMBasicInfoManageTeamSubActivity.this,mList);
		mListView.setAdapter(mListViewAdapter);		
	}	
	
	/**
	 * Only the exact strings "false" and "true" become "否" and "是"; any other text, including "",
	 * passes through unchanged. For example, generateMap("状态", "true") yields title 状态 with
	 * content 是.
	 */
	Map generateMap(String title,String content) {
		if (content.equals("false")) {
			content="否";
		} else if(content.equals("true")){
			content="是";
		}
		Map map=new HashMap();
		map.put("title", title);
		map.put("content", content);
		return map;
	}
	 
	/**
	 * Row order here is the order shown on screen; the 所属项目 row comes from the projectName the
	 * list screen added, not from the member record.
	 */
	void generateList() {
		mList.add(generateMap("姓名",item.get("name").toString()));
		mList.add(generateMap("所属项目",item.get("projectName").toString()));
		mList.add(generateMap("身份证号",item.get("identityNumber").toString()));
		mList.add(generateMap("岗位名称",item.get("job").toString()));
		mList.add(generateMap("联系方式",item.get("telphone").toString()));
		mList.add(generateMap("籍贯",item.get("nativePlace").toString()));
		mList.add(generateMap("性别",item.get("sex").toString()));
		mList.add(generateMap("学历",item.get("education").toString()));
		mList.add(generateMap("聘用关系",item.get("hireType").toString()));
		mList.add(generateMap("状态",item.get("status").toString()));
	}
	
	public class ListViewAdapter extends BaseAdapter {
		private List data;
		private Context mContext;

		public ListViewAdapter(Context context) {
		    mContext = context;
		}

		public ListViewAdapter(Context context, List items) {
			mContext = context;
			data = items;
		}

		public void addData(Map item) {
			data.add(item);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call without reusing convertView.
			View view = View.inflate(mContext,R.layout.pmstander_basicinfo_item, null);
			TextView text1 = (TextView) view.findViewById(R.id.title);
			TextView text2 = (TextView) view.findViewById(R.id.content);
			Map item = (Map)data.get(position);
			text1.setText(item.get("title").toString());
			text2.setText(item.get("content").toString()); 
			return view;
		}

	}
}
