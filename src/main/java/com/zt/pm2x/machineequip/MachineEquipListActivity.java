/*
 * Lists the machine equipment of one project and opens the detail screen for a tapped row.
 * onCreate reads the project id and name from the intent and shows the name as the title. loadData
 * posts the project id to the server and turns the JSON array reply into a list of maps, which a
 * new EquipmentAdapter renders. Tapping a row passes that map's id to MachineEquipDetailActivity.
 */
package com.zt.pm2x.machineequip;

import android.content.Intent;
import android.graphics.Color;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备列表
 */
public class MachineEquipListActivity extends BaseListActivity {
	
	private String projectId,projectName;
	private HkDialogLoading alert;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getListView().setBackgroundColor(Color.WHITE);
		alert=new HkDialogLoading(this);
		projectId=getIntent().getStringExtra("projectId");
		projectName=getIntent().getStringExtra("projectName");
		setTitle(projectName);
		loadData();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The adapter item is the raw map for that row, so its id is forwarded as a string; a
		// missing id becomes the text null.
		Map item=(Map) l.getAdapter().getItem(position);
		Intent intent=new Intent(this,MachineEquipDetailActivity.class);
		intent.putExtra("id", item.get("id")+"");
		startActivity(intent);
	}
	
	void loadData() {
		alert.show();
		String url = LoginData.getServerName() + "/padPm2X.do?method=getMahineEquipList";
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				// Each successful reply replaces the whole adapter, so the list shows only the
				// latest result.
				alert.dismiss();
				setListAdapter(new EquipmentAdapter(Util.jsonToList(result)));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On failure the dialog closes and any earlier list stays as it was.
				alert.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params=new HashMap<String,String>();
				// Only the project id is sent; onCreate read it from the intent before calling
				// loadData.
				params.put("projectId", projectId);
				return params;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}

	private class EquipmentAdapter extends BaseAdapter {
		private List mList;
		public EquipmentAdapter(List list) {
			mList = list;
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
			// Row ids are just positions; the click handler reads the map from the adapter, not
			// from this id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map info=(Map) getItem(position);
			// A recycled row is reused, and a new one is inflated only when none is given. All
			// three texts are set below, so no values from the previous row remain.
			if (convertView == null) {
				convertView = View.inflate(MachineEquipListActivity.this, R.layout.item_pm2x_equipment, null);
			}
			TextView num=(TextView) convertView.findViewById(R.id.num);
			TextView type=(TextView) convertView.findViewById(R.id.type);
			TextView positionView=(TextView) convertView.findViewById(R.id.position);
			
			// Numbering is one-based: position 0 shows as 1.
			positionView.setText((position+1)+".");
			num.setText("现场编号:"+info.get("equipNo"));
			type.setText(info.get("type")+"");
			return convertView;
		}
	}
}
