/*
 * Shows one labor team's details as title and content rows. init reads the team map that the list
 * screen sent under "map", then generateList turns eleven fixed fields into rows through
 * generateMap, and the adapter displays them in that order. The screen title is the team's project
 * name.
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

public class PMBasicInfoLaborManageSubActivity extends BaseActivity{
	private ListView mListView;
	private ListViewAdapter mListViewAdapter;
	private String projectName="";
	private List   mList=new ArrayList();
	private Map item;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_basicinfo_project_activity);
		setProgressBarIndeterminateVisibility(false);
		
		init();
	}
	
	void init() {
    	SerializableMap serializableMap=(SerializableMap)getIntent().getSerializableExtra("map");
    	// item must be set before generateList runs, because generateList reads every field from
    	// it.
    	item=serializableMap.getMap();

        generateList();
		
		// Each key read here and in generateList must be present, since calling toString on a
		// missing value throws NullPointerException.
		projectName	= item.get("projectName").toString();		
		
		setTitle(projectName);
		
		mListView = (ListView)this.findViewById(R.id.mlist);
		
		mListViewAdapter = new ListViewAdapter(this,mList);
		mListView.setAdapter(mListViewAdapter);
	}
	
	Map generateMap(String title, String content) {
		Map map = new HashMap();
		
		// Only the exact strings "false" and "true" become 否 and 是; the match is case-sensitive,
		// so "TRUE" is shown unchanged.
		if (content.equals("false")) {
			content = "否";
		} else if (content.equals("true")) {
			content = "是";
		}
		
		map.put("title", title);
		map.put("content", content);
		
		return map;
	}
	
	void generateList() {
		// Row order on screen is the order of these calls, and the keys match those set by the
		// labor list's loadData.
		mList.add(generateMap("班组名称", item.get("teamName").toString()));
		mList.add(generateMap("所属项目", item.get("projectName").toString()));
		mList.add(generateMap("班组长", item.get("teamLeader").toString()));
		mList.add(generateMap("身份证号", item.get("identityNumber").toString()));
		mList.add(generateMap("联系方式", item.get("telphone").toString()));
		mList.add(generateMap("籍贯", item.get("nativePlace").toString()));
		mList.add(generateMap("班组人数", item.get("teamNum").toString()));
		mList.add(generateMap("现场负责人", item.get("dutyMan").toString()));
		mList.add(generateMap("承包范围", item.get("workScope").toString()));
		mList.add(generateMap("履约情况", item.get("contractExecute").toString()));
		mList.add(generateMap("班组评价", item.get("teamEvaluate").toString()));
	}
	
	/**
	 * Reads the "title" and "content" keys that generateMap puts in every row.
	 */
	public class ListViewAdapter extends BaseAdapter {
    	private Context mContext;
    	private List data;
    	
    	public ListViewAdapter(Context context){
    		mContext=context;
    	}
    	
    	public ListViewAdapter(Context context,List items){
    		mContext=context;
    		data=items;
    	}
    	
    	public void addData(Map item){
    		data.add(item);
    	}
    	
        @Override
        public int getCount() {
            return (data.size());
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
        	// A new row is inflated on every call and the recycled view is not reused.
        	View view = View.inflate(mContext, R.layout.pmstander_basicinfo_item, null);
        	
            TextView text1 = (TextView)view.findViewById(R.id.title);
            TextView text2 = (TextView)view.findViewById(R.id.content);
            
            Map item = (Map) data.get(position);
            
            text1.setText(item.get("title").toString());
            text2.setText(item.get("content").toString());
            
            return view;
        }
    }
}
