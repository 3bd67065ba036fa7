/*
 * A search screen that shows one of two lists, chosen by loadFlg. In mode 0 it shows local search
 * history read from the records table of a SQLite helper. In mode 1 it shows project rows fetched
 * page by page with a Volley POST. Typing reloads the history filtered by the typed text.
 * Searching (button, IME search action or Enter) switches to mode 1, stores the trimmed text in
 * queryName, clears listData, requests the first page and saves the term to history if it is new.
 * The one adapter reads loadFlg on every call, so loadFlg must be set before notifyDataSetChanged
 * runs.
 */
package com.zt.pm2.projectmanagerPerformanceArchives;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;
import com.zt.pm2.knowledgeGroupBase.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPerformanceActivity extends PullToRefreshListActivity implements View.OnLayoutChangeListener{

	private ProjectListAdapter mAdapter;
	private RequestQueue mRequestQueue;
	private HkDialogLoading alert;
	private EditText mEditText;
	private Button bt_search, bt_clear;
	private int screenHeight = 0;// 屏幕高度
	/**
	 * Set in onCreate to a third of the screen height; onLayoutChange is the only other place that
	 * reads it.
	 */
	private int keyHeight = 0; // 软件盘弹起后所占高度阀值
	private View activityRootView;
	/**
	 * 0 shows listDataForSearch (history) and 1 shows listData (server results). It is also
	 * returned as the adapter's view type, so it must stay 0 or 1 to fit getViewTypeCount of 2.
	 */
	private int loadFlg = 0;
	/**
	 * Server results; each response appends to it, and it is cleared only when a new search
	 * starts.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private String queryName = "";
	/**
	 * History rows framed by sentinel maps whose name is "first" and "last", or empty when no
	 * history row matches.
	 */
	private List<Map<String, Object>> listDataForSearch = new ArrayList<Map<String, Object>>();
	private RecordSQLiteOpenHelper helper = new RecordSQLiteOpenHelper(this);
	/**
	 * Each write method opens this and closes it again, so it is never held open between calls.
	 */
	private SQLiteDatabase db;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.define_pub_searchview);
		activityRootView = findViewById(R.id.root_layout);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenHeight = size.y;
		// For example, a 1920-pixel-high screen gives a keyHeight of 640.
		keyHeight = screenHeight / 3;

		listview = getListView();
		listview.setOnScrollListener(this);
		
		this.initView();
		
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		mAdapter = new ProjectListAdapter(this);
		setListAdapter(mAdapter);
		
		setOnPullToRefreshListener(new OnPullToRefreshListener() {
			@Override
			public void onRefresh(int start, int limit) {
				// Refresh fetches another server page using the base class's start and limit, and
				// only after a search has set mode 1 and a non-empty queryName; in history mode it
				// does nothing.
				if(loadFlg == 1 && queryName != null && !"".equals(queryName)){
					loadData(1);
				}
			}
		});
		// The search box is empty at this point, so the LIKE filter in loadData(0) matches every
		// history row.
		loadFlg = 0;
		setStart(0);
		loadData(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityRootView.addOnLayoutChangeListener(this);
	}

	private void initView() {
		mEditText = (EditText) findViewById(R.id.et_search);
		bt_search = (Button) findViewById(R.id.bt_search);
		bt_clear = (Button) findViewById(R.id.bt_clear);
		bt_clear.setVisibility(View.GONE);
		bt_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditText.setText("");
			}
		});
		mEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();

		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is shown only while the box holds text.
				if (s.length() == 0) {
					bt_clear.setVisibility(View.GONE);
				}else{
					bt_clear.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The text is checked again after trimming, so whitespace-only text hides the
				// clear button even though onTextChanged showed it. Every edit, including the
				// setText calls from the refresh menu and from history clicks, drops back to
				// history mode and reloads history.
				String tempName = mEditText.getText().toString().trim();
				if (tempName.isEmpty()) {
					bt_clear.setVisibility(View.GONE);
				}else{
					bt_clear.setVisibility(View.VISIBLE);
				}
				loadFlg = 0;
				setStart(0);
				loadData(0);
			}
		});
		
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Soft keyboard search key; this branch and the Enter branch below follow the same
				// steps as the search button.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(MainPerformanceActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
						// 提示弹框
						AlertDialog dlogUpdate = new AlertDialog(MainPerformanceActivity.this);
						dlogUpdate.builder().setTitle("提示").setMsg("请输入您要搜索的内容").setPositiveButton("确认", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Confirming the empty-input prompt stays in history mode.
								loadFlg = 0;
								mAdapter.notifyDataSetChanged();
							}
						}).show();
					} else {
						loadFlg = 1;
						queryName = mEditText.getText().toString().trim();
						// Responses append to listData, so it is cleared and start reset to 0
						// before the first page is requested.
						listData.clear();
						mAdapter.notifyDataSetChanged();
						setStart(0);
						loadData(1);
						//插入
						boolean hasData = hasData(queryName);
						if(!hasData){
							insertData(mEditText.getText().toString().trim());
						}
					}
					return true;
				} else if (actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(MainPerformanceActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

					if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
						// 提示弹框
						AlertDialog dlogUpdate = new AlertDialog(MainPerformanceActivity.this);
						dlogUpdate.builder().setTitle("提示").setMsg("请输入您要搜索的内容").setPositiveButton("确认", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadFlg = 0;
								mAdapter.notifyDataSetChanged();
							}
						}).show();
					} else {
						loadFlg = 1;
						queryName = mEditText.getText().toString().trim();
						listData.clear();
						mAdapter.notifyDataSetChanged();
						setStart(0);
						loadData(1);
						//插入
						boolean hasData = hasData(queryName);
						if(!hasData){
							insertData(mEditText.getText().toString().trim());
						}
					}
					// Returning true consumes the action, so no default editor handling follows.
					return true;
				}
				// Any other action is left to the default handling.
				return false;
			}
		});

		bt_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
					// 提示弹框
					AlertDialog dlogUpdate = new AlertDialog(MainPerformanceActivity.this);
					dlogUpdate.builder().setTitle("提示").setMsg("请输入您要搜索的内容").setPositiveButton("确认", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadFlg = 0;
							mAdapter.notifyDataSetChanged();
						}
					}).show();
				} else {
					loadFlg = 1;
					queryName = mEditText.getText().toString().trim();
					listData.clear();
					mAdapter.notifyDataSetChanged();
					setStart(0);
					loadData(1);
					//插入
					boolean hasData = hasData(queryName);
					if(!hasData){
						insertData(mEditText.getText().toString().trim());
					}
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.refrsh_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Clearing the text fires afterTextChanged, which returns to history mode. The empty
			// queryName stops pull-to-refresh from fetching.
			mEditText.setText("");
			queryName = "";
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mRequestQueue != null){
			// Drops pending requests tagged with this activity, so no response callback updates
			// the list after the screen stops.
			mRequestQueue.cancelAll(this);
		}
	}

	/**
	 * flg 0 rebuilds the history list from SQLite and trims old history; flg 1 sends one paged
	 * server request whose rows are appended to listData.
	 */
	private void loadData(int flg) {
		switch (flg) {
		case 0:
			listDataForSearch.clear();
			String searchName = mEditText.getText().toString().trim();
			// Matches names containing the typed text anywhere, newest first by id.
			Cursor cursor = helper.getReadableDatabase().rawQuery("select id as _id,name from records where name like ? order by id desc ", new String[] { "%" + searchName + "%" });
			Map<String, Object> firstMap = new HashMap<String, Object>();
			firstMap.put("name", "first");
			listDataForSearch.add(firstMap);
			boolean cursorEmpty = true;
			List<Integer> delRecords = new ArrayList<Integer>();
			// At most six matches are shown. For example, with 9 matches the rows at positions 1
			// to 6 are added, and the ids of rows 7 to 9 are collected and deleted below. Only
			// matching rows are pruned, so unmatched old rows stay.
			if (cursor.getCount() > 6) {
				int cursorNum = 1;
				while (cursor.moveToNext()) {
					if (cursorNum <= 6) {
						Map<String, Object> valueMap = new HashMap<String, Object>();
						int nameColumnIndex = cursor.getColumnIndex("name");
						String strValue = cursor.getString(nameColumnIndex);
						valueMap.put("name", strValue);
						listDataForSearch.add(valueMap);
					} else {
						// Column 0 is id, aliased to _id in the query.
						int idValue = cursor.getInt(0);
						delRecords.add(idValue);
					}
					cursorEmpty = false;
					cursorNum++;
				}
			} else {
				while (cursor.moveToNext()) {
					Map<String, Object> valueMap = new HashMap<String, Object>();
					int nameColumnIndex = cursor.getColumnIndex("name");
					String strValue = cursor.getString(nameColumnIndex);
					valueMap.put("name", strValue);
					listDataForSearch.add(valueMap);
					cursorEmpty = false;
				}
			}
			cursor.close();
			// 删除不显示的数据
			if (delRecords != null && delRecords.size() > 0) {
				// The deletes run after the read cursor is closed.
				db = helper.getWritableDatabase();
				for (Integer id : delRecords) {
					db.execSQL("delete from records where id = " + id);
				}
				db.close();
			}
			
			Map<String, Object> lastMap = new HashMap<String, Object>();
			lastMap.put("name", "last");
			listDataForSearch.add(lastMap);
			
			// With no matches both sentinels are dropped, so the list shows nothing rather than
			// just a header and footer.
			if (cursorEmpty) {
				listDataForSearch.clear();
			}
			mAdapter.notifyDataSetChanged();
			break;
		case 1:
			// Both the success and error callbacks dismiss this dialog.
			alert.show();
			BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=getProjectManagerPerformanceArchivesList", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Each page is parsed by Util.jsonToList and appended, which is what builds up
					// results across pull-to-refresh pages.
					List<Map<String, Object>> list  = Util.jsonToList(response);
					listData.addAll(list);
					mAdapter.notifyDataSetChanged();
					alert.dismiss();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					alert.dismiss();
					Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					// Sends the logged-in session id as a cookie with each request.
					headers.put("Cookie", "JSESSIONID="+LoginData.getLoginSessionId());
					return headers;
				}

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					// start and limit are read when Volley builds the body, after setStart(0) has
					// run for a new search.
					params.put("start", String.valueOf(getStart()));
					params.put("limit", String.valueOf(getLimit()));
					params.put("queryName", queryName);
					return params;
				}
			};
			mRequestQueue.add(stringRequest);
			break;
		}
	}

	class ProjectListAdapter extends BaseAdapter{

		private Context mContext;//上下文

		public ProjectListAdapter(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			// Both list methods pick their backing list by the current loadFlg, so changing
			// loadFlg without notifyDataSetChanged leaves the ListView's count out of step.
			return loadFlg == 1 ? listData.size() : listDataForSearch.size(); 
		}

		@Override
		public Object getItem(int position) {
			return loadFlg == 1 ? listData.get(position) : listDataForSearch.get(position); 
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Every row shares the type of the current mode, so a recycled view always comes from
			// the same mode.
			return loadFlg;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View returnView = null;
			@SuppressWarnings("unchecked")
			Map<String, Object> itemViewData = (Map<String, Object>) getItem(position);
			switch (getItemViewType(position)) {
			// History rows use three different layouts under one view type, so convertView is
			// ignored here and a fresh view is inflated each time.
			case 0:
				if ("first".equals("" + itemViewData.get("name"))) {
					returnView = View.inflate(mContext, R.layout.search_list_item_first, null);
					TextView tv_tip = (TextView) returnView.findViewById(R.id.tv_tip);
					// The header reads "search history" for an empty box and "search results"
					// while filtering.
					if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
						tv_tip.setText("搜索历史");
					} else {
						tv_tip.setText("搜索结果");
					}
				} else if ("last".equals("" + itemViewData.get("name"))) {
					returnView = View.inflate(mContext, R.layout.search_list_item_last, null);
					TextView tv_clear = (TextView) returnView.findViewById(R.id.tv_clear);
					tv_clear.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The footer's clear link wipes all history.
							deleteData();
						}
					});
				} else {
					returnView = View.inflate(mContext, R.layout.popup_list_item, null);
					ViewHolder viewHolder = new ViewHolder();
					viewHolder.contentItem = (TextView) returnView.findViewById(R.id.fieldLabel);
					viewHolder.contentItem.setText("" + itemViewData.get("name"));
				}
				break;
			case 1:
				ViewHolder viewHolder = null;
				// In results mode one layout is reused, with its holder stored under the
				// search_tag_second tag.
				if (convertView == null) {
					convertView = View.inflate(mContext, R.layout.define_search_list_item, null);
					viewHolder = new ViewHolder();
					viewHolder.contentItem = (TextView) convertView.findViewById(R.id.textViewNoteItem);
					convertView.setTag(R.id.search_tag_second, viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag(R.id.search_tag_second);
				}
				// Numbered from 1: position 0 shows "1、" followed by projectName.
				viewHolder.contentItem.setText((position + 1)+ "、" + itemViewData.get("projectName"));
				returnView = convertView;
				break;
			}
			 return returnView;
		}

		class ViewHolder {
			TextView contentItem;//显示数据的信息
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (loadFlg == 1) {
			// The clicked server row is wrapped in a SerializableMap and passed under the key
			// "recordMap".
			Map<String, Object> item = listData.get(position);
			Intent intent = new Intent(MainPerformanceActivity.this, ProjectListingSingleDetailActivity.class);
			SerializableMap theMap = new SerializableMap();
			theMap.setMap(item);
			Bundle bundle = new Bundle();
			bundle.putSerializable("recordMap", theMap);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			Map<String, Object> item = listDataForSearch.get(position);
			// Clicks on the header and footer sentinels are ignored.
			if (!"first".equals("" + item.get("name")) && !"last".equals("" + item.get("name"))) {
				loadFlg = 1;
				queryName = "" + item.get("name");
				// setText fires afterTextChanged, which sets loadFlg back to 0 and reloads
				// history. performClick then runs the search path, which sets loadFlg to 1 again,
				// so the assignment above is overwritten.
				mEditText.setText(queryName);
				bt_search.performClick();
			}
		}
	}

	private void insertData(String tempName) {
		db = helper.getWritableDatabase();
		// The name is bound as a parameter rather than joined into the SQL.
		db.execSQL("insert into records(name) values(?)", new Object[] { tempName });
		db.close();
	}
	
	private boolean hasData(String tempName) {
		// The match is exact and case as stored, unlike the LIKE filter used for display.
		Cursor cursor = helper.getReadableDatabase().rawQuery("select id as _id,name from records where name =?", new String[] { tempName });
		boolean hasCheck = false;
		if (cursor.moveToNext()) {
			hasCheck = true;
		}
		cursor.close();
		return hasCheck;
	}
	
	private void deleteData() {
		db = helper.getWritableDatabase();
		// Removes every history row; the reload that follows finds no rows, so the history list
		// becomes empty.
		db.execSQL("delete from records");
		db.close();
		loadFlg = 0;
		setStart(0);
		loadData(0);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if ((oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight))|| oldBottom == 0 || (bottom != 0)) {
		}
	}
}
