/*
 * Shows the install audit of one equipment record passed as a SerializableMap under "map": a
 * summary text, two server images, and a list of audit items fetched by the record id. init fills
 * the text and images from the map at once, then loadData posts the record id and appends the
 * returned items. Each item shows its content and a checked radio button. Tapping the first image
 * opens it full screen in PhotoCheckActivity.
 */
package com.zt.pm2.equipment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.PhotoCheckActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstallActivity extends BaseActivity {
	
	private HkDialogLoading alert;
	
	/**
	 * The same map the detail screen held when its install button was pressed; it is only read
	 * here.
	 */
	private Map item;
	private TextView textView;
	private NetworkImageView image,image1;
	private ListView listView;
	private List listData = new ArrayList();
	private MyAdapter myAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_equip_install);
		
		init();
	}
	
	private void init(){
		// Needs extras with a SerializableMap under "map", as install() in EquipmentDetailActivity
		// provides; otherwise this throws.
		SerializableMap serializableMap = (SerializableMap)getIntent().getExtras().get("map");
		item = serializableMap.getMap();
		alert = new HkDialogLoading(this);
		textView = (TextView)findViewById(R.id.textView);
		listView = (ListView)findViewById(R.id.listView);
		image = (NetworkImageView)findViewById(R.id.image);
		image1 = (NetworkImageView)findViewById(R.id.image1);
		
		myAdapter = new MyAdapter(InstallActivity.this,listData);
		listView.setAdapter(myAdapter);
		
		// Compared as text, as the detail screen does, so a number 1 or the string "1" both show
		// the lag note.
		String installLag = "1".equals(item.get("installLag")+"") ? "\n滞后":"";
		textView.setText("审核日期:"+item.get("installAuditDate")+"\n审核人:"+item.get("installAuditMan")
				+"\n审核结论:"+item.get("installAuditResult")+installLag);
		// Stored values are paths appended to the server name, e.g. a path /a.jpg becomes the
		// server name followed by /a.jpg, which the shared image loader fetches.
		image.setImageUrl(LoginData.getServerName() + item.get("installSecurityProtocols"),
				VolleySingleton.getInstance(this).getImageLoader());
		image1.setImageUrl(LoginData.getServerName() + item.get("reportPhoto"),
				VolleySingleton.getInstance(this).getImageLoader());
		
		loadData();
	}
	
	void loadData(){
		alert.show();
		BaseStringRequest request = new BaseStringRequest(
				Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getInstallAudit",
				new Response.Listener<String>() {
 
					@Override
					public void onResponse(String response) {
						// Appends to the list shared with myAdapter; it is loaded once, from init.
						listData.addAll(Util.jsonToList(response));
						myAdapter.notifyDataSetChanged();
						
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						// Unlike the list screen, a failed load here is reported with a toast, and
						// the list stays empty.
						Toast.makeText(InstallActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> map = new HashMap<String, String>();
				// The same record id the detail screen used, sent as parentId to fetch its audit
				// items.
				map.put("parentId", item.get("id")+"");
				return map;
			};
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
	
	public void onClick(View v){
		switch(v.getId()){
		// Only the first image responds; image1 has no case here.
		case R.id.image:
			showPicture();
			break;
		}
	}
	
	private void showPicture(){
		Intent intent = new Intent(this,PhotoCheckActivity.class);
		// Passes the relative path with isNetworkImage set, rather than the full URL built for the
		// view.
		intent.putExtra("photoPath", item.get("installSecurityProtocols")+"");
		intent.putExtra("isNetworkImage", true);
		startActivity(intent);
	}
	
	private class MyAdapter extends BaseAdapter{

		private Context mContext;
		private List mList;
		
		public MyAdapter(Context mContext,List mList){
			this.mContext = mContext;
			this.mList = mList;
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
			Map item = (Map)getItem(position);
			// A fresh row view per call, so a radio button checked for an earlier row never shows
			// on another.
			View view = View.inflate(mContext, R.layout.item_pm2_equip_audit, null);
			TextView content = (TextView)view.findViewById(R.id.content);
			RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.radioGroup);
			
			// Numbered from one: position 2 with content X reads "3、X".
			content.setText((position+1)+"、"+item.get("content"));
			// A result of "0" checks result2 and "1" checks result1; any other value, including a
			// missing key read as "null", checks nothing.
			if("0".equals(item.get("result")+"")){
				radioGroup.check(R.id.result2);
			}else if("1".equals(item.get("result")+"")){
				radioGroup.check(R.id.result1);
			}
			
			return view;
		}
		
	}
	
}
