/*
 * Lists evaluation years fetched from the server, and tapping a row opens ProjectListActivity for
 * that year. loadData posts a fixed start year and adds two display keys, yearInfo and img, to
 * each returned map before appending it to listData. listData is the same list instance the
 * SimpleAdapter reads, so the rows appear after notifyDataSetChanged. The click handler reads the
 * "year" entry of the row at the tapped position.
 */
package com.zt.pmstander.projecteval;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YearActivity extends BaseActivity {

	ListView listView;
	SimpleAdapter mAdapter;
	/**
	 * Created at the field so the SimpleAdapter built in init holds the same list the response
	 * later fills.
	 */
	List listData = new ArrayList();
	private HkDialogLoading alert;
	private RequestQueue mRequestQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_listview);
		init();
	}
	void init(){
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		
		listView = (ListView) findViewById(R.id.mlist);
		// Each row's yearInfo fills the text view and its img drawable id fills the image view.
		mAdapter = new SimpleAdapter(this, listData, R.layout.list_item_middle_margin_layout,
				new String[] { "yearInfo", "img" }, new int[] { R.id.textViewMainListItem, R.id.imageView });
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adv, View v, int pos, long id) {
				// pos indexes listData directly, and concatenating with "" turns a missing year
				// into the text "null".
				Map map = (Map) listData.get(pos);
				String year=""+map.get("year");
				
				Intent intent = new Intent(YearActivity.this,ProjectListActivity.class);
				intent.putExtra("year", year);
				startActivity(intent);
			}
		});
        
        loadData();
	}
	
	/**
	 * Shows the loading dialog, posts the start year and dismisses the dialog on both success and
	 * failure.
	 */
	void loadData(){
		alert.show();
		BaseStringRequest strReq = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/pad.do?method=getYearList",
				new Response.Listener<String>() {
					public void onResponse(String response) {
						List result = Util.jsonToList(response);
						for(int i=0;i<result.size();i++){
							Map map = (Map) result.get(i);
							// The label is the year followed by a fixed suffix, so a map whose
							// year is 2016 gets a yearInfo that starts with "2016".
							map.put("yearInfo", map.get("year") + "年项目评价");
							map.put("img", R.drawable.date);
							listData.add(map);
						}
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, 
				new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(),
								"网络错误", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Every request sends the same startYear of "2015".
				params.put("startYear", "2015");
				return params;
			}
		};
		mRequestQueue.add(strReq);
	}
	@Override
	public void onStop() {
	    super.onStop();
	    mRequestQueue.cancelAll(this);
	} 

	@Override
	protected void onDestroy() {
	    // The queue is stopped before super.onDestroy; onStop has already cancelled tagged
	    // requests.
	    mRequestQueue.stop();
	    super.onDestroy();
	}
}
