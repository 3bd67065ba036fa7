/*
 * Shows a team's project self-test details as one list row built from the string extras of the
 * launching Intent. init stores every extra in a single map inside listData and sets ListAdapter,
 * whose getView turns that map into twelve numbered lines, with the project-score keys used for
 * lines ten to twelve. A Volley queue is created in init, has the requests tagged with this
 * activity cancelled in onStop, and is stopped in onDestroy.
 */
package com.zt.pmstander.measuredteamrank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TwoDetailedInforActivity extends BaseActivity {

	private HkDialogLoading alert;

	/**
	 * Built in init; onStop and onDestroy dereference it, so they rely on onCreate having called
	 * init first.
	 */
	private RequestQueue mRequestQueue;
	
	/**
	 * listview的适配器
	 */
	private ListAdapter mAdapter;

	/**
	 * 列表
	 */
	private ListView listView;

	/**
	 * listview数据源
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_measuredteamrank_detail);

		// This must be found before init runs, because init calls setAdapter on it.
		listView = (ListView) findViewById(R.id.detaillist);
		
		init();
	}

	void init() {
		mRequestQueue = Volley.newRequestQueue(TwoDetailedInforActivity.this);
		alert = new HkDialogLoading(TwoDetailedInforActivity.this);
		Intent intent=getIntent();
		// A missing teamLeader extra comes back as null from getStringExtra, and string
		// concatenation turns it into the text null at the start of the title.
		setTitle(intent.getStringExtra("teamLeader")+"班组项目自测");
		// Each value is stored under the same name as its extra, and getView looks values up by
		// these literal keys, so both places must change together.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orgName", intent.getStringExtra("orgName"));
		map.put("projectName", intent.getStringExtra("projectName"));
		map.put("laborManageName", intent.getStringExtra("laborManageName"));
		map.put("checkItem", intent.getStringExtra("checkItem"));
		map.put("teamLeader", intent.getStringExtra("teamLeader"));
		map.put("identityNumber", intent.getStringExtra("identityNumber"));
		map.put("telphone", intent.getStringExtra("telphone"));
		map.put("dutyMan", intent.getStringExtra("dutyMan"));
		map.put("workScope", intent.getStringExtra("workScope"));
		map.put("actualScoreCompany", intent.getStringExtra("actualScoreCompany"));
		map.put("senseScoreCompany", intent.getStringExtra("senseScoreCompany"));
		map.put("countCompany", intent.getStringExtra("countCompany"));
		map.put("actualScoreProject", intent.getStringExtra("actualScoreProject"));
		map.put("senseScoreProject", intent.getStringExtra("senseScoreProject"));
		map.put("countProject", intent.getStringExtra("countProject"));
		listData.add(map);
		// The adapter shares this listData reference rather than receiving a separate list.
		mAdapter = new ListAdapter(this.listData,
				TwoDetailedInforActivity.this);
		listView.setAdapter(mAdapter);
	}
	
	/**
	 * 列表适配器
	 */
	private class ListAdapter extends BaseAdapter {
		
		private List data;
		private Context mContext;
		
		public ListAdapter(List data, Context mContext){
			this.data = data;
			this.mContext = mContext;
		}
		
		public int getCount() {
			 return data.size();
		}
		
		public Object getItem(int position) {
			return data.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * A null convertView means a fresh row, so the layout is inflated and its TextView is
		 * cached in a ViewHolder set as the tag. A recycled row gets its holder back from that
		 * tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> map = (Map<String, Object>) data.get(position);	
			final ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.pmstander_measuredteamrank_detailitemgoin, null);
				holder = new ViewHolder();
				holder.textViewSubListItem = (TextView)convertView.findViewById(R.id.textViewSubListItem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();  //如果使用的已使用过的View，则获取已经设置好值的holder，有利于性能提升。
			}
			
			// Lines ten to twelve read the project keys (actualScoreProject, senseScoreProject,
			// countProject); any extra that was absent prints as null.
			holder.textViewSubListItem.setText(
					"1、\t区域公司:\t\t" + map.get("orgName") + "\n" +
					"2、\t项目名称:\t\t" + map.get("projectName")+ "\n" +
					"3、\t班组名称:\t\t" + map.get("laborManageName")+ "\n" +
					"4、\t检查项目:\t\t" + map.get("checkItem")+ "\n" +
					"5、\t班组长:\t\t" + map.get("teamLeader")+ "\n" +
					"6、\t身份证号码:\t\t" + map.get("identityNumber")+ "\n" +
					"7、\t联系方式:\t\t" + map.get("telphone")+ "\n" +
					"8、\t现场负责:\t\t" + map.get("dutyMan")+ "\n" +
					"9、\t承包范围:\t\t" + map.get("workScope")+ "\n" +
					"10、\t项目自测实测平均分: "+map.get("actualScoreProject")+"\t(不含观感)\n" +
					"11、\t项目自测综合平均分: "+map.get("senseScoreProject")+"\t(包含观感)\n" +
					"12、\t项目自测次数:\t\t"+map.get("countProject"));
			return convertView;
		}
	}
	
	private class ViewHolder {
		TextView textViewSubListItem;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Only requests tagged with this activity are cancelled here; the queue is not stopped
		// until onDestroy.
		mRequestQueue.cancelAll(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatcher threads created for this activity.
		mRequestQueue.stop();
	}
}
