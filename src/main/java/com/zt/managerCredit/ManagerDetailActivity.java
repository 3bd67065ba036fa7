/*
 * Shows the score detail for one project manager and year as a sectioned list. onCreate reads the
 * two intent extras, then loadData posts them to the getYearScoreDetail method. On success it
 * passes the response to Util.createGroupList keyed on "header" and binds the resulting list of
 * maps to a new MyAdapter. In that list, a map with a non-null "group" value is a header row and
 * any other map is an item row showing its "name". The loading dialog opens for the request and
 * closes on both success and error.
 */
package com.zt.managerCredit;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class ManagerDetailActivity extends BaseListActivity {
	private HkDialogLoading alert;
	private String projectManager;
	private String year;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alert = new HkDialogLoading(this);
		projectManager = getIntent().getStringExtra("projectManager");
		year = getIntent().getStringExtra("year");
		
		// Both extras must be read before this call, since getParams reads the year and
		// projectManager fields when Volley builds the request body.
		loadData();
	}
	void loadData(){
		alert.show();
		BaseStringRequest sRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()
				+ "/pad.do?"+"method=getYearScoreDetail",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						
						List list = Util.createGroupList(response, "header");
						MyAdapter adapter = new MyAdapter(ManagerDetailActivity.this, list);
						// A new adapter replaces the previous one on each load, so repeated loads
						// never append rows.
						setListAdapter(adapter);
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
						// On error the current list stays as it was; only the dialog is closed.
						alert.dismiss();
					}
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("year", year);
				map.put("projectManager", projectManager);
				return map;
			}
		};
		
		VolleySingleton.getInstance(this).addToRequestQueue(sRequest);	
	}
	class ViewHolder{
		TextView title;
	}
	class HeaderHolder{
		TextView title;
	}
	/**
	 * Row type 0 is a header bound from "group", and type 1 is an item bound from "name".
	 */
	private class MyAdapter extends BaseAdapter{
		private Context mContext;
		private List mList;

		public MyAdapter(Context context, List list){
			mContext = context;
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
			return position;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public int getViewTypeCount() {
			// This count must match the two values getItemViewType returns, 0 and 1. ListView then
			// recycles rows per type, so getView can cast each recycled tag to the holder of that
			// type.
			return 2;
		}
		@SuppressWarnings({ "rawtypes" })
		@Override
		public int getItemViewType(int position) {
			int type = 0;
			Map map = (Map)getItem(position);
			// A row is a header exactly when its "group" value is non-null. For example, a map
			// holding only group gives 0, and one holding only name gives 1.
			if(map.get("group")==null){
				type = 1;
			}
			return type;
		}
		@SuppressWarnings({ "rawtypes" })
		@Override
		public boolean isEnabled(int position) {
			Map map = (Map)getItem(position);
			// Headers are never clickable or selectable; only item rows are enabled.
			if(map.get("group")==null){
				return true;
			}
			return false;
		}
		@SuppressWarnings("rawtypes")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map map = (Map)getItem(position);
			int type = getItemViewType(position);
			switch (type) {
			case 0:
				HeaderHolder headerHolder;
				if(convertView == null){
					convertView = View.inflate(mContext, R.layout.z_base_header1, null);
					headerHolder = new HeaderHolder();
					headerHolder.title = (TextView)convertView.findViewById(R.id.title);
					convertView.setTag(headerHolder);
				}else{
					headerHolder = (HeaderHolder)convertView.getTag();
				}
				// Concatenating with "" turns the value into text; it is non-null here because
				// this type is only chosen when "group" exists.
				headerHolder.title.setText(""+map.get("group"));
				break;
			case 1:
				ViewHolder viewHolder;
				if(convertView==null){
					convertView = View.inflate(mContext, R.layout.z_textview_white, null);
					viewHolder = new ViewHolder();
					viewHolder.title = (TextView)convertView.findViewById(R.id.textView);
					convertView.setTag(viewHolder);
				}else{
					viewHolder = (ViewHolder)convertView.getTag();
				}
				// A row without a "name" value shows the text null.
				viewHolder.title.setText(""+map.get("name"));
				break;
			default:
				break;
			}
			
		
			return convertView;
		}
		
		
	}
}
