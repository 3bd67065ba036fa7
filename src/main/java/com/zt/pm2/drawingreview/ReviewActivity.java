/*
 * Shows one drawing-review record passed in the "map" extra, along with its sub-item list fetched
 * by "parentId". init binds the views, starts loadData, and then fills the text views from the
 * record's fields under fixed labels. Comma-separated fields pass through splitText so each entry
 * is on its own line. When the getDrawingReviewPart reply arrives, a MyAdapter over the returned
 * rows fills the NoScrollListView, and the scroll view returns to the top.
 */
package com.zt.pm2.drawingreview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.NoScrollListView;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReviewActivity extends BaseActivity {
		/**
		 * Raw map of the record's fields. Each value is shown through string concatenation, so a
		 * missing key appears as the text "null".
		 */
		private  Map item;
		private TextView sumContent,preparePlan,basePlan,mainBodyPlan,decorationPlan,planReviewMan,partReviewMan,
		baseKeyContent,mainBodyKeyContent,decorationKeyContent,dailyKeyContent,otherKeyContent,keyContentReviewMan;
		private NoScrollListView partRevie;
		private ScrollView scrollView;
		/**
		 * Read from the intent and sent as the only request parameter in loadData.
		 */
		private String parentId;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_drawing_review);
		init();
	}
	
	private void init(){
		Bundle bundle=getIntent().getExtras();
		parentId=getIntent().getStringExtra("parentId");
		SerializableMap serializableMap=(SerializableMap) bundle.get("map");
		item=serializableMap.getMap();
		 scrollView=(ScrollView) findViewById(R.id.scrollView);
		 sumContent=(TextView) findViewById(R.id.sumContent);
		 preparePlan=(TextView) findViewById(R.id.preparePlan);
		 basePlan=(TextView) findViewById(R.id.basePlan);
		 mainBodyPlan=(TextView) findViewById(R.id.mainBodyPlan);
		 decorationPlan=(TextView) findViewById(R.id.decorationPlan);
		 planReviewMan=(TextView) findViewById(R.id.planReviewMan);
		 partReviewMan=(TextView) findViewById(R.id.partReviewMan);
		 baseKeyContent=(TextView) findViewById(R.id.baseKeyContent);
		 mainBodyKeyContent=(TextView) findViewById(R.id.mainBodyKeyContent);
		 decorationKeyContent=(TextView) findViewById(R.id.decorationKeyContent);
		 dailyKeyContent=(TextView) findViewById(R.id.dailyKeyContent);
		 otherKeyContent=(TextView) findViewById(R.id.otherKeyContent);
		 keyContentReviewMan=(TextView) findViewById(R.id.keyContentReviewMan);
		 partRevie=(NoScrollListView) findViewById(R.id.partRevie);
		 // The request is asynchronous, so the text views below are filled first and the list
		 // appears when the reply arrives.
		 loadData();
		 sumContent.setText(item.get("sumContent")+"");
		 preparePlan.setText("施工方案：前期准备阶段方案\n方案清单：\n"+splitText(item.get("preparePlan")+""));
		 basePlan.setText("施工方案：基础阶段方案\n方案清单：\n"+splitText(item.get("basePlan")+""));
		 mainBodyPlan.setText("施工方案：主体阶段方案\n方案清单：\n"+splitText(item.get("mainBodyPlan")+""));
		 decorationPlan.setText("施工方案：装饰阶段方案\n方案清单：\n"+splitText(item.get("decorationPlan")+""));
		 planReviewMan.setText("图审负责人:"+item.get("planReviewMan")+"  图审日期:"+item.get("planReviewDate"));
		 partReviewMan.setText("图审负责人:"+item.get("partReviewMan")+"  图审日期:"+item.get("partReviewDate"));
		 baseKeyContent.setText("施工方案：基础阶段\n审查意见：\n"+splitText(item.get("baseKeyContent")+""));
		 mainBodyKeyContent.setText("施工方案：主体阶段\n审查意见：\n"+splitText(item.get("mainBodyKeyContent")+""));
		 decorationKeyContent.setText("施工方案：装饰阶段\n审查意见：\n"+splitText(item.get("decorationKeyContent")+""));
		 dailyKeyContent.setText("施工方案：日常技术管理\n审查意见：\n"+splitText(item.get("dailyKeyContent")+""));
		 otherKeyContent.setText("施工方案：其他\n审查意见：\n"+splitText(item.get("otherKeyContent")+""));
		 keyContentReviewMan.setText("图审负责人:"+item.get("keyContentReviewMan")+"  图审日期:"+item.get("keyContentReviewDate"));
	}
	
	void loadData(){
		BaseStringRequest request=new BaseStringRequest(Method.POST,LoginData.getServerName()+"/padPm.do?method=getDrawingReviewPart",
				new Listener<String>(){
					@Override
					public void onResponse(String response) {
						// A new adapter is created over the parsed rows for each reply.
						MyAdapter myAdapter = new MyAdapter(ReviewActivity.this, Util.jsonToList(response));
						partRevie.setAdapter(myAdapter);
						// Resets the scroll position to the top once the sub-item list has been
						// filled.
						scrollView.scrollTo(0,0);
					}
		},null
		        ){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map=new HashMap<String, String>();
					map.put("parentId", parentId);
					return map;
				};
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
	
	// Puts each comma-separated entry on its own line
	private String splitText(String content){
		// For example, "a,b,c" yields "a\nb\nc". String.split drops trailing empty strings, so
		// "a,b," gives only "a" and "b", and an empty field stays empty.
		String[] texts=content.split(",");
		StringBuilder builder=new StringBuilder();
		for(int i=0;i<texts.length;i++){
			builder.append(texts[i]);
			// A newline is added only between entries, so the result has no trailing line break.
			if(i<texts.length-1)  
				builder.append("\n");
		}
		return builder.toString();
	}
	
	/**
	 * Read-only adapter over the reply's list of maps; the item id is simply the position.
	 */
	private class MyAdapter extends BaseAdapter{

		private Context mContext;
		private List mList;
		public  MyAdapter(Context mContext,List mList) {
			this.mContext=mContext;
			this.mList=mList;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map map=(Map) getItem(position);
			// A new TextView is inflated on every call; convertView is not reused.
			TextView textView=(TextView) View.inflate(mContext, R.layout.z_item_textview, null);
			// Each row joins the part name, the base parameters split one per line, and the
			// planned date into one text block.
			textView.setText("分部分项工程名称:"+map.get("partProjectName")+"\n基本特征参数:\n"+
			splitText(map.get("baseParams")+"")+"\n计划实施时间:"+map.get("planDate"));
			return textView;
		}
		
	}
	
	
}
