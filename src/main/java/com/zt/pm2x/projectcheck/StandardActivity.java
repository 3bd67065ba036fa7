/*
 * Shows the standardization status choices as a single-choice list, marks the status passed in by
 * the caller, and saves the choice to the server. onCreate builds the adapter over the shared data
 * list and calls loadData, which fills data with server names and checks the current one. The save
 * button calls submit directly once cando is true; otherwise loadPermission asks the server first
 * and calls submit only when canDo comes back true. A successful save returns RESULT_OK to the
 * caller and finishes.
 */
package com.zt.pm2x.projectcheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.ChoiceView;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardActivity extends BaseListActivity {

	private String upStandardInfo;
	private String parentId;
	/**
	 * Starts false and is set only by loadPermission, so after one granted check later saves skip
	 * the permission request.
	 */
	private boolean cando;
	private String projectId;
	private HkDialogLoading alert;
	ArrayAdapter adapter;
    ListView listView;
    
    /**
     * Backs the adapter and is filled only by loadData; submit uses the ListView's checked
     * position as an index into this list.
     */
    List<String> data = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("标准化达标情况");
		
		// parentId is sent as "id" when saving, while projectId is used only for the permission
		// check.
		parentId = getIntent().getStringExtra("id");
		projectId = getIntent().getStringExtra("projectId");
		upStandardInfo = getIntent().getStringExtra("upStandardInfo");
		
		alert = new HkDialogLoading(this);
		
		listView = getListView();
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		adapter = new ArrayAdapter<String>(this, R.layout.item_text_choice, data)
        {
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				ChoiceView view = null;
				if (convertView == null) {
					view = new ChoiceView(StandardActivity.this);
				} else {
					view = (ChoiceView) convertView;
				}

				view.setText(getItem(position));

				// Matches by display text, so only the row whose name equals the incoming status
				// is marked, and a null status marks none.
				if ((upStandardInfo != null) && getItem(position).equals(upStandardInfo)) {
					view.setChecked(true);
				}
				
				return view;
			}
        };
        
        setListAdapter(adapter);
        loadData();
	}
	
	void loadData() {
		alert.show();
		
		BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/padPm2X.do?method=getUpStandardInfoTypeX",
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						// 请求成功后更新界面data
						List list = Util.jsonToList(response);
						for (int i=0; i<list.size(); i++) {
							// Only each entry's name is kept, in server order, so a row position
							// is the same as its index in data.
							String name = ((Map)(list.get(i))).get("name").toString();
							data.add(name);
						}
						// The list's own check state is what a save reads, so the current status is
						// checked there too.
						listView.setItemChecked(data.indexOf(upStandardInfo), true);

						adapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
					}
				});
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
	}
	
	private void submit() {
		// In single-choice mode getCheckedItemPosition is -1 when nothing is checked, so a
		// negative value stops the save with a prompt.
		if (listView.getCheckedItemPosition() < 0) {
			Toast.makeText(StandardActivity.this, "请选择达标情况", Toast.LENGTH_SHORT).show();
			return;
		}
		alert.show();
		BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName()
						+ "/padPm2X.do?method=updateUpStandardInfoNormalX", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						alert.dismiss();
						
						// The result carries no extras; the caller only learns that the save
						// succeeded.
						Intent i = new Intent();
						setResult(RESULT_OK, i);
						finish();
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast.makeText(StandardActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();
				
				int pos = listView.getCheckedItemPosition();
				String s = data.get(pos);
				p.put("id", parentId);
				p.put("upStandardInfo", s);
				
				return p;
			}

		};
		VolleySingleton.getInstance(StandardActivity.this).addToRequestQueue(
				stringRequest);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_menu1, menu);
        
        // The save button is the menu item's action view, so its click is handled by a listener on
        // the inner TextView.
        View view=menu.findItem(R.id.menu_save).getActionView();
        TextView btn1=(TextView)view.findViewById(R.id.action_save);  
		btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (cando) {
					submit();
				} else {
					loadPermission();
				}
            }
        });
        return true;
	}
	
	void loadPermission() {
		alert.show();
		BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName()
						+ "/padPm2X.do?method=checkPMProjectCheckListX",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						alert.dismiss();
						Map map = Util.getMapForJson(response);

						// A missing canDo becomes the string "null", which parseBoolean reads as
						// false; only "true" in any letter case grants the save.
						cando = Boolean.parseBoolean(map.get("canDo")+"");
						if (cando) {
							submit();
						} else {
							Toast.makeText(StandardActivity.this, "您没有权限", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed check leaves cando false and shows nothing, so the next tap
						// asks again.
						alert.dismiss();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();
				p.put("projectId", projectId);
				return p;
			}

		};
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
	}
}
