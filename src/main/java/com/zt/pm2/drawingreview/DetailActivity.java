/*
 * Shows the stages of one drawing review as a list fetched from the server, then opens a detail
 * screen for the tapped stage. onCreate calls init, which reads projectName and parentId from the
 * launching intent, styles the list and calls loadData. loadData posts parentId to
 * getDrawingDetail and, on success, hands the parsed list to MyAdapter. Row position alone decides
 * both what MyAdapter draws and which screen onListItemClick opens, so the two switches must stay
 * in step.
 */
package com.zt.pm2.drawingreview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailActivity extends BaseListActivity {
	private HkDialogLoading alert;
	/**
	 * Read once in init and reused later, both as the request parameter and as an extra for the
	 * next screen.
	 */
	private String parentId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		alert=new HkDialogLoading(this);
		String projectName=this.getIntent().getStringExtra("projectName");
		parentId=this.getIntent().getStringExtra("parentId");
		this.setTitle(projectName);
		// The transparent selector and zero divider make the rows look like separate cards, and
		// the spacer footer pads the list end. The footer is added before loadData sets any
		// adapter, because older platform versions reject footers added after an adapter.
		getListView().setSelector(android.R.color.transparent);
		getListView().setDividerHeight(0);
		View view=View.inflate(this, R.layout.item_spaceholder, null);
		getListView().addFooterView(view);
		loadData();
	}
	void loadData(){
		alert.show();
		BaseStringRequest loginReq = new BaseStringRequest(Request.Method.POST,LoginData.getServerName()+ "/padPm.do?method=getDrawingDetail",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) { 
						// Each successful response builds a fresh adapter from the parsed JSON
						// list, replacing any earlier one.
						MyAdapter myAdapter = new MyAdapter(DetailActivity.this,Util.jsonToList(response));
						setListAdapter(myAdapter);
						alert.dismiss();  
					} 
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {  
						// On failure only the loading dialog closes, and the list keeps whatever
						// it showed before.
						alert.dismiss();
					}
				})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError { 
				Map<String, String> map=new HashMap<String, String>();
				map.put("parentId", parentId);
				return map;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(loginReq);
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Map item=(Map)l.getAdapter().getItem(position);
		Intent intent=new Intent();
		// Maps each row to a screen: 0 opens the info view, 1 the review, 2 the engineer approval
		// and 4 the briefing. Row 3, the planned date, has no screen of its own.
		switch (position) {
		case 0:intent.setClass(this, InfoActivity.class);break;
		case 1:intent.setClass(this, ReviewActivity.class);break;
		case 2:intent.setClass(this, EngineerActivity.class);break;
		case 3:return;
		case 4:intent.setClass(this, ExplanActivity.class);break;
		default:
			// footer spacer or any row without a target screen
			return;
		}
		// The raw Map is wrapped in SerializableMap so it can travel through the Bundle; every
		// target screen reads it back under the key "map".
		SerializableMap myMap=new SerializableMap();
		myMap.setMap(item);
		Bundle bundle=new Bundle();
		bundle.putSerializable("map", myMap);
		intent.putExtras(bundle);
		intent.putExtra("parentId", parentId);
		this.startActivity(intent);
	}
	/**
	 * Each list element is a Map holding one stage's fields, and the row position picks which keys
	 * are read and how they are labelled.
	 */
	private static class MyAdapter extends BaseAdapter{
		private Context mContext;
		private List mList;
		 
		
		public  MyAdapter(Context context,List list){
			this.mContext=context;
			this.mList=list;
		}
		public int getCount() {
			return mList.size();
		}
		public Object getItem(int position) {
			return mList.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			Map item=(Map)getItem(position);
			ViewHolder viewHolder;
			// Inflates and looks up the two TextViews only for a new row. Recycled rows reuse the
			// holder stored in their tag.
			if(convertView==null){
				convertView=View.inflate(mContext, R.layout.item_pm2_detail, null);
				viewHolder=new ViewHolder();
				viewHolder.title=(TextView)convertView.findViewById(R.id.title);
				viewHolder.subTitle=(TextView)convertView.findViewById(R.id.subTitle);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			switch (position) {
			// Builds the subtitle by string concatenation, so a missing key prints "null". For
			// example, buildingDraw=3, constructionDraw=2 and installDraw=1 give three lines
			// ending in 3册, 2册 and 1册, followed by the reporter and the date.
			case 0:viewHolder.title.setText("图纸信息登记");
				   viewHolder.subTitle.setText("建筑施工图"+item.get("buildingDraw")+"册\n结构施工图"+item.get("constructionDraw")
						   +"册\n安装施工图"+item.get("installDraw")+"册\n"+item.get("reportMan")+"   "+item.get("reportDate"));
				break;
			case 1:viewHolder.title.setText("图纸审查");
			   	   viewHolder.subTitle.setText(item.get("planReviewMan")+"  "+item.get("planReviewDate")+"\n"
			   			   +item.get("partReviewMan")+"  "+item.get("partReviewDate")+"\n"+
				   		  	item.get("keyContentReviewMan")+"  "+item.get("keyContentReviewDate"));
				break;
			case 2:viewHolder.title.setText("总工程师审批");
				   viewHolder.subTitle.setText(item.get("engineerResult")+"\n"+
						   	item.get("engineerDate")+"\n"+item.get("engineer"));
				break;
			case 3:viewHolder.title.setText("图纸审查交底计划日期");
				   // The leading "" turns the Object from the map into a String for setText.
				   viewHolder.subTitle.setText(""+item.get("explanationPlanDate"));
				break;
			case 4:viewHolder.title.setText("图纸审查交底"); 
				   viewHolder.subTitle.setText("交底日期:"+item.get("explanationDate")+"\n"+
						   "交底人:"+item.get("explanationMan")+"\n"+
						   "交底综合评价:"+item.get("explanationResult")); 
				break;
			default:
				break;
			}
			return convertView;
		}
		
		/**
		 * Caches the two looked-up TextViews per inflated row, so findViewById runs only once per
		 * row view.
		 */
		class ViewHolder{
			TextView title,subTitle;
		}
	}
}
