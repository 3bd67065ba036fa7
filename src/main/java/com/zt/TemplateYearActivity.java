/*
 * Lists years fetched from the server and opens the per-year screen for the year tapped, choosing
 * the target activity from the title passed in the intent. init builds the Volley queue and
 * adapter, then loadData posts the request. Its listener turns each JSON record into a row map and
 * appends it to listData, which the SimpleAdapter shows. Requests are tagged with the activity so
 * onStop can cancel them, and onRestart reloads when nothing arrived.
 */
package com.zt;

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
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 年份列表，按标题进入对应年份的页面
 */
public class TemplateYearActivity extends BaseActivity {

	private RequestQueue mRequestQueue;
	ListView listView;
	private HkDialogLoading alert;
	SimpleAdapter mAdapter;
	List listData = new ArrayList();
	private String title ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_listview);

		init();
	}

	/**
	 * init
	 */
	void init() {
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		title=this.getIntent().getStringExtra("title");
		setTitle(title);
		listView = (ListView) findViewById(R.id.mlist);
		// Binds each row map's "yearInfo" to the text view and "img", a drawable id, to the image
		// view.
		mAdapter=new SimpleAdapter(this, listData,
				R.layout.list_item_middle_margin_layout, new String[] { "yearInfo","img" }, new int[] {
				R.id.textViewMainListItem,R.id.imageView });
		listView.setAdapter(mAdapter);

		// 设置listView点击时的响应事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
				// The row map is the server record itself, so its "year" key is the value passed
				// on.
				Map<String,Object> item= (Map<String, Object>) listData.get(position);
				String year=item.get("year")+"";
				Intent intent = new Intent();
				// The two kinds of title choose the target activity; 更多 names the first
				// 基层工作评估指导. The year is passed as a string, and a missing year becomes "null".
				if (title.startsWith("基层工作")) {
					intent.setClass(TemplateYearActivity.this, BaseUnitGuidActivity.class);
				} else if (title.equals("高温慰问")) {
					intent.setClass(TemplateYearActivity.this, TemplateActivity.class);
				}
				intent.putExtra("year",year);
				startActivity(intent);
			}
		});

		loadData();

	}

	/**
	 * load data
	 */
	void loadData() {
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/pad.do?method=getYearList",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// With year 2015 and title 高温慰问, a row reads 2015年高温慰问. Every row gets the
						// same date drawable.
						List<Map<String, Object>> list = Util.jsonToList(response);
						for (int i = 0; i < list.size(); i++) {
							Map map = list.get(i);
							map.put("yearInfo",(map.get("year") + "年"+title));
							map.put("img",R.drawable.date);
							// Rows are appended without clearing, and reloads happen only when the
							// list is empty, so rows are not duplicated.
							listData.add(map);
						}
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				alert.dismiss();
				Toast toast = Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				// The only form parameter is a fixed startYear.
				map.put("startYear", "2014");
				return map;
			}
		};

		// The tag lets cancelAll(this) in onStop drop only this activity's requests.
		request.setTag(this);
		mRequestQueue.add(request);
	}

	/**
	 * On restart
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		// Requests cancelled in onStop are sent again when nothing was loaded.
		if (listData.isEmpty()) {
			loadData();
		}
	}

	/**
	 * On stop
	 */
	@Override
	public void onStop() {
		super.onStop();
		// A cancelled request calls neither listener, so listData can stay empty, which onRestart
		// checks.
		mRequestQueue.cancelAll(this);
	}

	/**
	 * On destroy
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mRequestQueue.stop();
	}

}
