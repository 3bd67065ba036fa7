/*
 * Lists the parts of one project with their evaluation counts and opens the chosen part. onCreate
 * reads the project id, name and company id from the intent. loadData posts the project id, and
 * the returned rows fill listData, which the adapter shows in a two-line item layout. Tapping a
 * row starts EvalListActivity with the same project data plus that row's part. onStop cancels a
 * pending request, and onRestart sends it again while the loading flag is still set.
 */
package com.zt.pmstander.compeval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartListActivity extends BaseListActivity {
	private String projectId;// 项目ID
	private String projectName;// 项目名称
	private String orgId;//区域公司ID
	private HkDialogLoading alert;
	private RequestQueue mRequestQueue;
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private ListAdapter mAdapter;
	/**
	 * True from sending a request until its success or error callback runs; onRestart reads it.
	 */
	private boolean loading;
	
	String[] item = { "屋面", "电梯机房", "室内工程", "电梯前室", "楼梯间", "外墙", "室外",
			"车库", "设备房", "安装工程" };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		projectId = intent.getStringExtra("projectId");
		projectName = intent.getStringExtra("projectName");
		orgId = intent.getStringExtra("orgId");
		setTitle(projectName);

		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);

		// The adapter holds the same listData object, so rows appended in the response show after
		// notifyDataSetChanged without passing the list again.
		mAdapter = new ListAdapter(listData, this);
		setListAdapter(mAdapter);

		loadData();
	}

	void loadData() {
		alert.show();
		loading = true;
		BaseStringRequest request = new BaseStringRequest(
				Method.POST, LoginData.getServerName()
						+ "/pad.do?method=getCompProjectPart",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<Map<String, Object>> resultList = Util
								.jsonToList(response);
						// Appends the response. loadData runs again only when a pending request
						// was cancelled, so the list holds one response.
						listData.addAll(resultList);
						mAdapter.notifyDataSetChanged();
						loading = false;
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// The flag is also cleared on failure, so a restart does not repeat a
						// request that already failed.
						loading = false;
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(),
								"获取数据失败", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {

			/**
			 * 传递会话Id
			 */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", "JSESSIONID="
						+ LoginData.getLoginSessionId());
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// Only the project id is posted; the company id from onCreate is passed on to the
				// next screen.
				params.put("projectId", projectId);
				return params;
			}

		};
		// The activity tag lets onStop cancel only this screen's request.
		request.setTag(this);
		mRequestQueue.add(request);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Joining with an empty string turns a row without a part into the text null, which
		// EvalListActivity then uses in its title and posts as the part.
		String part = listData.get(position).get("part") + "";
		// EvalListActivity reads these four extras by the same keys in its onCreate.
		Intent intent = new Intent(this, EvalListActivity.class);
		intent.putExtra("projectId", projectId);
		intent.putExtra("projectName", projectName);
		intent.putExtra("part", part);
		intent.putExtra("orgId", orgId);
		startActivity(intent);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// A cancelled request runs no callback, so loading stays true for onRestart.
		mRequestQueue.cancelAll(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads only when onStop interrupted a pending load.
		if (loading) {
			loadData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRequestQueue.stop();
	}
	
	class ListAdapter extends BaseAdapter {
		private List data;
		private Context mContext;

		public ListAdapter(List data, Context __context) {
			this.data = data;
			mContext = __context;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast is unchecked because the adapter holds a raw List; each element is one map
			// from the response.
			Map<String, Object> data = (Map<String, Object>) this.data
					.get(position);
			ViewHolder holder;
			// The row layout is inflated and its views looked up only when no recycled view is
			// offered; otherwise the ViewHolder stored in the tag is reused.
			if (convertView == null) {
				convertView = LinearLayout.inflate(mContext,
						R.layout.pmstander_constru_projectlist_item, null);
				holder = new ViewHolder();
				holder.light = (ImageView) convertView.findViewById(R.id.light);
				holder.textViewMainListItem = (TextView) convertView
						.findViewById(R.id.textViewMainListItem);
				holder.textViewSubListItem = (TextView) convertView
						.findViewById(R.id.textViewSubListItem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textViewMainListItem.setText(data.get("part") + "");
			// The four server fields are joined with labels. For example, evalCount 10,
			// completeCount 8, uncompleteCount 2 and result 80% give 考核项目:10 达标项目数:8 未达标项目数:2
			// 达标率:80%.
			holder.textViewSubListItem.setText("考核项目:" + data.get("evalCount")
					+ "   达标项目数:" + data.get("completeCount")+ "   未达标项目数:" + data.get("uncompleteCount")+"   达标率:"
					+ data.get("result"));
			return convertView;
		}
	}

	class ViewHolder {
		ImageView light;// 灯
		TextView textViewMainListItem;// 列表主信息
		TextView textViewSubListItem;// 列表副信息
	}
}
