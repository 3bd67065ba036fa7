/*
 * Shows a pageable list of projects fetched from the server and lets the user open a create or
 * view screen for the chosen project. Each load posts the current paging offset, page size,
 * project-name keyword and organisation id, then appends the returned rows to mList, which backs
 * the adapter. The query and refresh menu actions reset the offset and clear the list before
 * loading again, so each search begins from an empty first page. A loading dialog covers each
 * request and is dismissed on both success and failure.
 */
package com.zt.pm2x.measure;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.OnPullToRefreshListener;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.pm2.NormalProjectAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyMeasureListActivity extends PullToRefreshListActivity {

	NormalProjectAdapter adapter;
	/**
	 * Shared between the adapter and the response handler: every successful load appends to this
	 * list rather than replacing it.
	 */
	List mList = new ArrayList();
	/**
	 * Makes onStart load only once, so returning to this screen does not append a duplicate page.
	 */
	private boolean firstLoad = true;
	private HkDialogLoading alert;
	private String[] choiceItems = { "实测添加", "实测信息" };
	/**
	 * Keyword sent with every request; the refresh action resets it to an empty string.
	 */
	String projectName = "";
	/**
	 * Taken from the launching intent and sent unchanged with every list request.
	 */
	String orgId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alert = new HkDialogLoading(this);
		listview = this.getListView();
		listview.setOnScrollListener(this);
		this.orgId=this.getIntent().getStringExtra("orgId");
		 adapter = new NormalProjectAdapter(this,
				mList);
		setListAdapter(adapter);
		// The start and limit passed in are not used here; loadData reads the offset and page size
		// from the base class instead.
		setOnPullToRefreshListener(new OnPullToRefreshListener() {

			@Override
			public void onRefresh(int start, int limit) {
				loadData();
			}

		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (firstLoad) {
			loadData();
			firstLoad = false;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Rows are maps parsed from the server JSON, so the position indexes straight into mList.
		final Map item = (Map) mList.get(position);
		showCheckDialog(item);
	}

	private void showCheckDialog(final Map item) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(choiceItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				// Concatenating with an empty string turns each value into text before it is
				// passed on, including a missing key.
				intent.putExtra("orgId", ""+item.get("orgId"));
				intent.putExtra("projectName", ""+item.get("projectName"));
				intent.putExtra("projectId",""+item.get("projectId"));
				// The first dialog entry opens the create screen; any other choice opens the info
				// screen.
				if(which==0){
					intent.setClass(CompanyMeasureListActivity.this, CreateCompanyMeasureActivity.class);
				}else{
					intent.setClass(CompanyMeasureListActivity.this, ShowCompanyMeasureActivity.class);
				}
				startActivity(intent);

			}
		});

		builder.create().show();
	}

	private void showQueryDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final EditText textView = new EditText(this);
		textView.setHint("请输入项目名称关键字");

		builder.setTitle("查询").setView(textView)
				// Add action buttons
				.setPositiveButton("查询",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								alert.show();
								// The offset is reset and the list cleared before the new keyword
								// is stored, so the results hold only matches for that keyword
								// from the first page.
								setStart(0);
								mList.clear();
								projectName = ""+textView.getText();
								
								loadData();

							}
						}).setNegativeButton("取消", null);
		builder.create().show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.refrsh_query_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		if (item.getItemId() == R.id.menu_query) {
			showQueryDialog();
		} else if (item.getItemId() == R.id.menu_refresh) {
			// Refresh drops any keyword filter and reloads from offset zero.
			projectName ="";
			mList.clear();
			setStart(0);
			loadData();
		}

		return super.onOptionsItemSelected(item);
	}

	public void loadData() {
		alert.show();
		BaseStringRequest myReq = new BaseStringRequest(
				Method.POST,
				LoginData.getServerName() + "/padPm2X.do?method=getProjectNameList",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String res) {
						// The parsed rows are added after whatever is already loaded, so paging
						// builds up the list; a failed request leaves it as it was.
						List<Map<String, Object>> list =Util.jsonToList(res);
						alert.dismiss();
						mList.addAll(list);
						adapter.notifyDataSetChanged();
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast.makeText(CompanyMeasureListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();

				// Paging values are read when Volley builds the request body, so they reflect the
				// base-class state at send time.
				map.put("limit", getLimit() + "");
				map.put("start", getStart() + "");
				map.put("projectName", projectName);
				map.put("orgId", orgId);

				return map;
			}

		};
		VolleySingleton.getInstance(this).addToRequestQueue(myReq);

	}

}
