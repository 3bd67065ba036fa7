/*
 * Shows a paged list of news titles fetched by POST from the server, narrowed by an optional
 * keyword and news type. Every load goes through loadData, which sends the current start, limit,
 * keyword and documentType and appends the returned rows to listData, the same list the adapter
 * draws from. Starting a new query therefore clears listData and resets start to 0 before calling
 * loadData, while pull-to-refresh calls it without clearing. Requests are tagged with the activity
 * so onStop can cancel them, and mLoadPending lets onRestart resend one that was cut off.
 */
package com.zt.pm2.news.engineeringManagement;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.OnPullToRefreshListener;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "InflateParams", "NewApi", "RtlHardcoded" })
public class NewsTitleListActivity extends PullToRefreshListActivity {

	// Loading dialog shown for each request and dismissed on response, on error or when the
	// activity stops.
	private HkDialogLoading alert;
	private RequestQueue mRequestQueue;
	private ListAdapter mAdapter;
	// Rows as parsed from the server; the adapter holds this same list, so changes here appear
	// after notifyDataSetChanged.
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	// Entries for the type popup, built once in onCreate from typeArray.
	private List<Map<String, Object>> listType = new ArrayList<Map<String, Object>>();
	private PopupWindow popupwindowType;
	// The position here sets the type code sent to the server: index i maps to value i + 1, so the
	// second entry sends "2".
	private String[] typeArray = { "内部动态", "行业动态", "大客户动态"};
	
	// These filters go into every request as they stand; an empty string is sent when no filter is
	// set.
	private String keyword = "";
	private String documentType = "";
	// Set while a list request is in flight, so one cancelled at stop is sent again on restart.
	private boolean mLoadPending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_todoinfo_classifyquery_projectlist);

		// listview is inherited from the base class, and this activity, through that class, is its
		// scroll listener.
		listview = this.getListView();
		listview.setOnScrollListener(this);
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		mAdapter = new ListAdapter(listData, this);
		setListAdapter(mAdapter);
		// The first page loads at once with both filters empty.
		loadData();
		setOnPullToRefreshListener(new OnPullToRefreshListener() {
			@Override
			public void onRefresh(int start, int limit) {
				// The start and limit arguments are not used; loadData reads the base class values
				// itself, and the rows it gets are appended, not replacing those shown.
				loadData();
			}
		});
		
		for (int i = 0; i < typeArray.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("img", R.drawable.ic_pm2_menu_img_icon);
			map.put("value", i + 1);
			map.put("name", typeArray[i]);
			listType.add(map);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.pm2_typecheck_menu, menu);
		//menu菜单添加图标
		CommonFunction commonFun = new CommonFunction();
		try {
			commonFun.setMenuIconVisible(menu, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_query:
			
			AlertDialog.Builder builderNewKeyword = new AlertDialog.Builder(this);
			builderNewKeyword.setTitle("关键字查询");
			//自定义布局
			final View keywordDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_query_keyword, null);
			builderNewKeyword.setView(keywordDialogView);
			builderNewKeyword.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditText keywordEditView = (EditText) keywordDialogView.findViewById(R.id.editTextDialogKeyword);
					keyword = keywordEditView.getText().toString();
			    	// An empty entry still clears keyword without a reload, so the rows on screen
			    	// keep the old filter while the next page load runs without one.
			    	if(!"".equals(keyword)&&keyword!=null){
			    		listData.clear();
						// With the list cleared, resetting start makes the server return the first
						// page of the new filter.
						setStart(0);
						loadData();
			    	}
					dialog.dismiss();
				}
			});
			builderNewKeyword.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builderNewKeyword.create().show();
			return true;

		case R.id.menu_refresh:
			// Refresh drops both filters and reloads from the first row.
			listData.clear();
			keyword = "";
			documentType = "";
			setStart(0);
			loadData();
			return true;
			
		case R.id.menu_type:
			// Cleared whether the popup opens or closes, with no reload, so the rows shown keep
			// the old type until a new choice or the next page load.
			documentType = "";
			// The same menu item toggles the popup.
			if (popupwindowType != null && popupwindowType.isShowing()) {
				popupwindowType.dismiss();
			} else {
				LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				linearLayout.setBackground(this.getResources().getDrawable(R.drawable.ic_pm2_title_function_bg));
				ListView listView = new ListView(this);
				SimpleAdapter adapter = new SimpleAdapter(this, listType, R.layout.pm2_menu_list_layout, new String[] { "img", "value", "name" },	new int[] { R.id.imgIcon, R.id.itemValue, R.id.itemName });
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> adv, View view, int position, long ids) {
						// The type code is read back from the row's value view, which
						// SimpleAdapter filled from the "value" key; tapping 行业动态, for example,
						// gives "2".
						TextView tvValue = (TextView) view.findViewById(R.id.itemValue);
						String val = tvValue.getText().toString();
						documentType = val;
			    		listData.clear();
						setStart(0);
						loadData();
						// From here on, network calls made on the main thread are logged, not
						// blocked.
						StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build();
						StrictMode.setThreadPolicy(policy);
						if (popupwindowType != null && popupwindowType.isShowing()) {
							popupwindowType.dismiss();
							popupwindowType = null;
						}
					}
				});
				linearLayout.addView(listView);
				// 250 dp wide; focusable so outside taps and Back reach it.
				popupwindowType = new PopupWindow(linearLayout, (int) Util.convertDpToPixel(250f, this), ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popupwindowType.setAnimationStyle(R.style.AnimationFade);
				// Touches that the layout itself receives close the popup; returning false leaves
				// them unconsumed.
				linearLayout.setOnTouchListener(new View.OnTouchListener() {
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (popupwindowType != null && popupwindowType.isShowing()) {
							popupwindowType.dismiss();
							popupwindowType = null;
						}
						return false;
					}
				});
				// Placed at the top right, 10 px from the right edge and 115 px from the top.
				popupwindowType.showAtLocation(linearLayout, Gravity.RIGHT | Gravity.TOP, 10, 115);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Removes every queued or running request tagged at the end of loadData; Volley then calls
		// neither listener, so mLoadPending stays true.
		mRequestQueue.cancelAll(this);
		alert.dismiss();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Only a request cut off by onStop is sent again; start and the filters are unchanged, so
		// it asks for the same page.
		if (mLoadPending) {
			loadData();
		}
	}

	void loadData() {
		// Cleared by either listener, so it is still set only when the request was cancelled.
		mLoadPending = true;
		alert.show();
		BaseStringRequest stringRequest = new BaseStringRequest(
				Request.Method.POST, LoginData.getServerName()
						+ "/padPm.do?method=getNewsTitleList",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						mLoadPending = false;
						// Parsed rows go after the existing ones, so a fresh query needs listData
						// cleared first.
						List list = Util.jsonToList(response);
						listData.addAll(list);
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadPending = false;
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// Sends the login session id as the JSESSIONID cookie so the server sees the
				// logged-in session.
				headers.put("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId());
				return headers;
			}
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Volley calls getParams when it builds the body for sending, so these values are
				// read then, not when the request is created.
				map.put("start", getStart() + "");
				map.put("limit", getLimit() + "");
				map.put("keyword", keyword);
				map.put("documentType", documentType);
				return map;
			}
		};
		// This tag is what the cancelAll call in onStop matches.
		stringRequest.setTag(this);
		mRequestQueue.add(stringRequest);
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Map map = listData.get(position);
		// Concatenation turns a missing id into the text "null", which passes the check below and
		// is sent on.
		String ids = "" + map.get("id");
		if (!"".equals(ids) && ids != null) {
			Intent intent = new Intent(this, NewsTitleDetailsImageActivity.class);
			intent.putExtra("id", ids);
			startActivity(intent);
		}
	}

	// Caches a row's views in the row's tag so recycled rows skip findViewById.
	class ViewHolder {
		TextView textViewMainListItem;
		TextView textViewNoteItem;
		ImageView imgDetailItem;
	}

	// Draws rows straight from the list passed in, here listData, which the activity fills and
	// clears.
	private class ListAdapter extends BaseAdapter {
		private List data;
		private Context mContext;

		public ListAdapter(List data, Context context) {
			this.data = data;
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The position doubles as the row id.
			return arg0;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map item = (Map) data.get(position);
			ViewHolder viewholder;
			// A row is inflated only when no recycled view is offered; its image view is made
			// visible once, here.
			if (convertView == null) {
				convertView = View
						.inflate(mContext, R.layout.pm2_branchpredictionrisk_classifyquery_projectlist_item, null);
				viewholder = new ViewHolder();
				viewholder.textViewMainListItem = (TextView) convertView
						.findViewById(R.id.textViewMainListItem);
				viewholder.textViewNoteItem = (TextView) convertView
						.findViewById(R.id.textViewNoteItem);
				viewholder.imgDetailItem = (ImageView) convertView
						.findViewById(R.id.imgDetailItem);
				viewholder.imgDetailItem.setVisibility(View.VISIBLE);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			// Rows are numbered from 1: position 0 shows "1、标题:" followed by the title.
			viewholder.textViewMainListItem.setText((position + 1) + "、标题:"+ item.get("title"));
			// Labels are bolded through Html.fromHtml; a missing value shows as "null".
			String str = " 　<B>资讯类别</B>:" + item.get("documentType")+ " 　　<B>发布时间</B>:" + item.get("reportDate") + "<br>";
			viewholder.textViewNoteItem.setText(Html.fromHtml(str));

			return convertView;
		}
	}
}
