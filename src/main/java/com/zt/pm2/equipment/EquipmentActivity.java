/*
 * Shows the equipment list under one parent record passed in as a serialized map, together with
 * that record's briefing dates and people. init reads the map, wires the list to an adapter that
 * shares the listData field, fills the four text views, then calls loadData, which posts parentId
 * to the server and appends the returned rows. Tapping a row opens the detail screen with that
 * row's id. The two manager buttons open ManagerExplanActivity with parentId and a type of 0 or 1.
 */
package com.zt.pm2.equipment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EquipmentActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private HkDialogLoading alert;
	
	private ListView equipments;
	private TextView planExplan,planExplan1,managerExplan,managerExplan1;
	
	private String parentId;
	private EquipmentAdapter mAdapter;
	/**
	 * Shared by reference with mAdapter, so rows added here show after notifyDataSetChanged
	 * without handing a new list to the adapter.
	 */
	private List listData = new ArrayList();
	
	private Map parentItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_equip);
		
		
		init();
	}
	
	private void init(){
		// Requires the launching intent to carry extras with a SerializableMap under "map";
		// without extras getExtras() returns null and this line throws.
		SerializableMap serializableMap = (SerializableMap)getIntent().getExtras().get("map");
		parentItem = serializableMap.getMap();
		// String concatenation turns a missing id into the text "null", which is then sent as
		// parentId.
		parentId = parentItem.get("id")+"";
		
		alert = new HkDialogLoading(this);
		
		equipments = (ListView)findViewById(R.id.equipments);
		planExplan = (TextView)findViewById(R.id.planExplan);
		planExplan1 = (TextView)findViewById(R.id.planExplan1);
		managerExplan = (TextView)findViewById(R.id.managerExplan);
		managerExplan1 = (TextView)findViewById(R.id.managerExplan1);
		
		mAdapter = new EquipmentAdapter(EquipmentActivity.this,listData);
		equipments.setAdapter(mAdapter);
		equipments.setOnItemClickListener(this);
		
		planExplan.setText("交底日期:"+parentItem.get("planExplanationDate"));
		planExplan1.setText("交底日期:"+parentItem.get("planExplanationDate1"));
		managerExplan.setText("交底日期:"+parentItem.get("equipExplanationDate")+"\n交底人:"+parentItem.get("equipExplanationMan"));
		managerExplan1.setText("交底日期:"+parentItem.get("equipExplanationDate1")+"\n交底人:"+parentItem.get("equipExplanationMan1"));
		
		loadData();
	}
	
	void loadData(){
		alert.show();
		BaseStringRequest request = new BaseStringRequest(
				Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getEquipments",
				new Response.Listener<String>() {
 
					@Override
					public void onResponse(String response) {
						// Appends rather than replaces, so each completed call adds its rows after
						// the existing ones; the list is filled once, from init.
						listData.addAll(Util.jsonToList(response));
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the list stays as it was, with no message shown.
						alert.dismiss();
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> map = new HashMap<String, String>();
				map.put("parentId", parentId);
				return map;
			};
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
	
	public void onClick(View v){
		switch(v.getId()){
		// Button ids map to the type extra: managerExplanBtn gives 0 and managerExplanBtn1 gives
		// 1.
		case R.id.managerExplanBtn:
			managerExplan(0);
			break;
		case R.id.managerExplanBtn1:
			managerExplan(1);
			break;
		}
	}
	
	private void managerExplan(int type){
		Intent intent = new Intent(this,ManagerExplanActivity.class);
		intent.putExtra("parentId", parentId);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes listData directly because the adapter is backed by the same list in
		// the same order.
		Map map = (Map)listData.get(position);
		
		Intent intent = new Intent(this,EquipmentDetailActivity.class);
		intent.putExtra("id", map.get("id")+"");
		startActivity(intent);
	}

	private class EquipmentAdapter extends BaseAdapter{

		private Context mContext;
		private List mList;
		
		public EquipmentAdapter(Context mContext,List mList){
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
			// Row ids are just positions, matching the lookup by index in onItemClick.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map item = (Map)getItem(position);
			// A new row view is inflated on every call and convertView is not reused, so no
			// styling from an earlier row, such as the purple background, can carry over.
			View view = View.inflate(mContext, R.layout.item_pm2_equipment, null);
			TextView num = (TextView)view.findViewById(R.id.num);
			TextView type = (TextView)view.findViewById(R.id.type);
			
			// Numbering starts at one: position 0 with num A3 reads "1、现场编号:A3".
			num.setText((position+1)+"、现场编号:"+item.get("num"));
			type.setText(item.get("type")+"");
			
			if("塔吊".equals(item.get("type")+"")){
				type.setBackgroundColor(getResources().getColor(R.color.purple));
			}
			
			return view;
		}
		
	}
	
}
