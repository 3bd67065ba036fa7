/*
 * Shows the training records of one project, whose id and name come from the launching intent
 * (ProjectListActivity sends them). onCreate posts a single request with that projectId, and the
 * rows in the response are appended to listData, which the adapter reads directly. Requests are
 * tagged with the activity, so onStop cancels a pending one, and mLoading lets onRestart send it
 * again. Each row shows a status light chosen from its lightStytle code, the year and month of
 * thisTrainingDate, and a multi-line summary.
 */
package com.zt.pmstander.techtraining;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.LoginData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrainingListActivity extends BaseActivity {
	private RequestQueue mRequestQueue;
	private HkDialogLoading alert;
	private ListView listView;
	private ListAdapter mAdapter;
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private String projectId;
	private String projectName;
	/**
	 * True while the list request is pending, so onRestart resends only a load that onStop
	 * cancelled.
	 */
	private boolean mLoading;
	/**
	 * sdf2 parses the server's date text and sdf1 re-formats it as year and month; both are used
	 * only from getView on the UI thread.
	 */
	private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月");
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.training_list);
		listView=(ListView)findViewById(R.id.mlist);
		init();
	}
	
	/**
	 * The extras are read before loadData, because getParams reads projectId when the request is
	 * sent.
	 */
	void init() {
		mRequestQueue = Volley.newRequestQueue(this);
		alert = new HkDialogLoading(this);
		Intent intent = getIntent();
		projectId = intent.getStringExtra("projectId");
		projectName = intent.getStringExtra("projectName");
		setTitle(projectName);
		mAdapter = new ListAdapter(listData, this);
		listView.setAdapter(mAdapter);
		loadData();
	}
	
	void loadData() {
		// Set before the request and cleared only in its two listeners; Volley calls neither for a
		// cancelled request, so the flag stays true after onStop cancels one.
		mLoading = true;
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/pad.do?method=getTechTrainByProjectId",
				new Listener<String>() {
					public void onResponse(String response) {
						List<Map<String, Object>> list = Util.jsonToList(response);
						listData.addAll(list);
						// Rows are appended. loadData runs again only for a load cancelled in onStop.
						mAdapter.notifyDataSetChanged();
						mLoading = false;
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoading = false;
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId());
				return map;
			}

			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("projectId", projectId);
				return map;
			}
		};
		// The tag is what lets cancelAll(this) in onStop find this request.
		request.setTag(this);
		mRequestQueue.add(request);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A load cancelled in onStop is started again when the activity returns.
		if (mLoading) {
			loadData();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels the tagged request if it is still pending, leaving mLoading true for onRestart.
		mRequestQueue.cancelAll(this);
	}
	
	// Maps the light style code "a".."f" to its icon; "f" hides the light
	void changeLight(ImageView lightImg, String lightInt) {
		// lightInt is never null here because the caller appends "". A code outside "a" to "f",
		// including "null", hides the light.
		if(lightInt.equals("a")) {
			lightImg.setVisibility(View.VISIBLE);
			lightImg.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_light_green));
		}
		else if(lightInt.equals("b")) {
			lightImg.setVisibility(View.VISIBLE);
			lightImg.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_light_yellow));
		}
		else if(lightInt.equals("c")) {
			lightImg.setVisibility(View.VISIBLE);
			lightImg.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_light_yellow_ok));
		}
		else if(lightInt.equals("d")) {
			lightImg.setVisibility(View.VISIBLE);
			lightImg.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_light_red));
		}
		else if(lightInt.equals("e")) {
			lightImg.setVisibility(View.VISIBLE);
			lightImg.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_light_red_ok));
		}
		else if(lightInt.equals("f")) {
			// GONE, unlike INVISIBLE, frees the icon's space in the row.
			lightImg.setVisibility(View.GONE);
		}
		else {
			lightImg.setVisibility(View.GONE);
		}
	}

	private class ViewHolder {
		ImageView light;
		TextView textViewMainListItem;
		TextView textViewSubListItem;
	}

	private class ListAdapter extends BaseAdapter {
		private List data;
		private Context mContext;

		public ListAdapter(List data, Context mContext) {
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

		@SuppressWarnings("unchecked")
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> item = (Map<String, Object>) data.get(position);
			// The key is used as spelled; a missing value becomes "null", which changeLight hides.
			String light = item.get("lightStytle")+"";
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.training_list_item, null);

				viewHolder = new ViewHolder();
				viewHolder.light = (ImageView) convertView
						.findViewById(R.id.light);
				viewHolder.textViewMainListItem = (TextView) convertView
						.findViewById(R.id.textViewMainListItem);
				viewHolder.textViewSubListItem = (TextView) convertView
						.findViewById(R.id.textViewSubListItem);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Called on every bind, so a recycled row never keeps the light of the row it showed
			// before.
			changeLight(viewHolder.light, light);
			Date thisTrainingDate;
			try {
				// If the date does not parse, the exception is logged and the main text is cleared.
				thisTrainingDate = sdf2.parse(item.get("thisTrainingDate")+"");
				viewHolder.textViewMainListItem.setText(sdf1.format(thisTrainingDate));
			} catch (ParseException e) {
				e.printStackTrace();
				viewHolder.textViewMainListItem.setText("");
			}
			
			// Values are shown as the server sent them, and a missing one prints as "null"; only
			// the main line re-formats the date.
			viewHolder.textViewSubListItem.setText("本月培训类型:" + item.get("thisTrainingType") + "   " + 
					"本月培训日期:" + item.get("thisTrainingDate") + "   " + "\n" +
					"本月培训名称:" + item.get("thisTrainingName") + " " + "\n" +
					"下月培训类型:"+ item.get("nextTrainingType") + "   " +
					"下月培训日期:"+ item.get("nextTrainingDate") + "   " + "\n" +
					"下月培训名称:" + item.get("nextTrainingName") + "   " + "\n" + 
					"填报人:" +  item.get("createFillMan") + "   " +
					"填报日期:" +  item.get("createFillDate")
					);
			return convertView;
		}
	}
}
