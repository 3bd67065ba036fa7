/*
 * Shows a paged list of check records for one project, whose id, name and organization come from
 * the intent extras, and lets the user open a record, create one after a permission check, or
 * submit a score. LoadDataAsyncTask runs loadData on a background thread, which fills listTmp
 * under a lock; the task copies that page and appends it to listData on the UI thread, and the
 * adapter reads listData directly. Stopping a scroll at the footer after a full page advances
 * start by limit and starts another load. Refresh resets start, clears listData and bumps
 * loadGeneration so loads already in flight discard their rows. A successful permission check
 * caches canAdd, so later taps on "new" skip the server.
 */
package com.zt.pmstander;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.PMProjectCheck;

import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMprojectCheckListActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	/**
	 * Rows shown on screen; the adapter holds this same list object, so every change here must be
	 * followed by notifyDataSetChanged.
	 */
	private List listData = new ArrayList();
	/**
	 * Holds one page as parsed on the background thread. The task's copy of it is merged into
	 * listData only in onPostExecute, on the UI thread.
	 */
	private List listTmp = new ArrayList();
	/**
	 * Bumped by refresh; each LoadDataAsyncTask captures the value when it is constructed and
	 * compares it in onPostExecute.
	 */
	private int loadGeneration = 0;
	/**
	 * Offset of the next page sent to the server; with limit 20 it goes 0, 20, 40 as the user
	 * scrolls.
	 */
	private int start = 0;
	/**
	 * Page size, also compared with listTmp.size() to tell whether the last page was full and
	 * another may follow.
	 */
	private int limit = 20;
	private ListView mLisView;
	private ListViewAdapter mListViewAdapter;

	/**
	 * Set by onScroll to firstVisibleItem + visibleItemCount, which counts the footer row, so it
	 * equals row count + 1 at the bottom.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	private View listViewFooter;
	private String projectId = "";
	private String projectName = "";
	private String orgId = "";
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Set by checkAdd; once true it stays true for this activity and the menu opens the add screen
	 * directly.
	 */
	private boolean canAdd = false;

	/**
	 * Loading dialog shown at creation and on each later load; only a current-generation task
	 * dismisses it.
	 */
	private HkDialogLoading alert;
	/**
	 * Shared by the permission check and the scoring request; each task dismisses whichever dialog
	 * was assigned last.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_projectcheck_list_activity);

		setProgressBarIndeterminateVisibility(false);

		// Shown before init starts the first load, whose onPostExecute dismisses it.
		alert = new HkDialogLoading(this);
		alert.show();

		init();
	}

	void init() {
		// A missing extra yields null, which string concatenation shows as "null" in the title.
		projectId = getIntent().getStringExtra("id");
		projectName = getIntent().getStringExtra("projectName");
		orgId = getIntent().getStringExtra("orgId");

		setTitle("工程检查【" + projectName + "】");

		mLisView = (ListView) findViewById(R.id.pm_projectcheck_list_listView);
		listViewFooter = LayoutInflater.from(this).inflate(
				R.layout.pull_refresh, null);
		// The footer is added as non-selectable, so clicks on it never reach the item listener; it
		// still counts as one extra row in scroll counts.
		mLisView.addFooterView(listViewFooter, null, false);
		listViewFooter.setVisibility(View.GONE);
		mListViewAdapter = new ListViewAdapter(this, listData);
		mLisView.setAdapter(mListViewAdapter);
		mLisView.setOnScrollListener(this);

		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute("");

		mLisView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adv, View view, int position,
					long id) {
				// With no header views, the clicked position indexes listData directly.
				PMProjectCheck item = (PMProjectCheck) listData.get(position);
				Intent intent = new Intent();
				intent.putExtra("id", item.getId());
				intent.putExtra("projectId", projectId);
				intent.putExtra("projectName", projectName);
				intent.putExtra("orgId", orgId);
				intent.putExtra("title", item.getTitle());
				intent.setClass(PMprojectCheckListActivity.this,
						PMprojectCheckListProblemActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Fetches one page starting at start with limit rows and parses it into listTmp. If the
	 * request throws, strReturn stays empty and new JSONArray("") throws JSONException, leaving
	 * listTmp cleared.
	 */
	public void loadData(int start, int limit) throws JSONException,
			ParseException {
		// Cleared first so listTmp holds only this page, which onScrollStateChanged relies on when
		// comparing its size with limit.
		listTmp.clear();

		String strReturn = "";
		CommonFunction cf = new CommonFunction();

		Map<String, String> map = new HashMap<String, String>();
		map.put("start", ((Integer) start).toString());
		map.put("limit", ((Integer) limit).toString());
		map.put("projectId", projectId);
		map.put("os", "android");
		map.put("orgId", orgId);

		try {
			strReturn = cf.sendRequest(LoginData.getServerName()
					+ "/pad.do?method=getPMProjectCheckList", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The literal reply "failure" leaves listTmp empty, so nothing is appended and paging
		// stops.
		if (!strReturn.equals("failure")) {
			JSONArray jsonArray = new JSONArray(strReturn);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String id = jsonObj.getString("id");
				String title = jsonObj.getString("title");
				String checkName = jsonObj.getString("checkName");
				String alarmLamp = jsonObj.getString("alarmLamp");
				String checkScore = jsonObj.getString("checkScore");
				String isMarkScore = jsonObj.getString("isMarkScore");
				String status = jsonObj.getString("status");

				PMProjectCheck pmProjectCheck = new PMProjectCheck();
				pmProjectCheck.setId(id);
				pmProjectCheck.setTitle(title);
				pmProjectCheck.setCheckName(checkName);
				pmProjectCheck.setAlarmLamp(Integer.parseInt(alarmLamp));
				pmProjectCheck.setCheckScore(Float.parseFloat(checkScore));
				// Boolean.valueOf gives true only for "true" in any letter case; any other text,
				// including an empty string, gives false.
				pmProjectCheck.setIsMarkScore(Boolean.valueOf(isMarkScore));
				pmProjectCheck.setStatus(Integer.parseInt(status));

				listTmp.add(pmProjectCheck);
			}
		}
	}

	class LoadDataAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * Captured on the UI thread when the task is created, so a task built after a refresh
		 * carries the new value.
		 */
		private final int generation = loadGeneration;
		private final List rows = new ArrayList();
		@Override
		protected String doInBackground(String... arg0) {
			// The lock keeps overlapping loads from interleaving their clear and add calls on the
			// shared listTmp.
			synchronized (listTmp) {
				try {
					loadData(start, limit);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Copied inside the lock, so a later load cannot change what this task appends; if
				// parsing stopped midway, the rows parsed before the failure are still copied.
				rows.addAll(listTmp);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so listData changes only here and on refresh. A load started
			// before the latest refresh is dropped.
			if(generation != loadGeneration){
				return;
			}
			listData.addAll(rows);
			mListViewAdapter.notifyDataSetChanged();
			alert.dismiss();
			super.onPostExecute(result);
		}
	}

	/**
	 * Asks the server whether the user may create a check for this project and organization. The
	 * reply "failure" is turned into a JSONException, and an empty reply after a failed request
	 * also throws from new JSONObject(""), so both reach the task as a null result.
	 */
	public boolean checkAdd() throws JSONException, ParseException {
		String strReturn = "";
		CommonFunction cf = new CommonFunction();

		Map<String, String> map = new HashMap<String, String>();
		map.put("projectId", projectId);
		map.put("orgId", orgId);

		try {
			strReturn = cf.sendRequest(LoginData.getServerName()
					+ "/pad.do?method=checkPMProjectCheckList", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!strReturn.equals("failure")) {
			JSONObject json = new JSONObject(strReturn);
			// optString returns an empty string for a missing key, which Boolean.valueOf turns
			// into false.
			canAdd = Boolean.valueOf(json.optString("canAdd"));
		} else {
			throw new JSONException("failure");
		}
		return canAdd;
	}

	/**
	 * Maps three outcomes: null shows a retry toast, true opens the add screen, false shows a
	 * no-permission toast.
	 */
	class CheckAddAsyncTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... arg0) {
			boolean canAdd = false;
			try {
				canAdd = checkAdd();
			} catch (JSONException e) {
				e.printStackTrace();
				// Returning null rather than false keeps a failed check apart from a denied one.
				return null;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return canAdd;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismisses the dialog created in onOptionsItemSelected just before this task was
			// started.
			progressDialog.dismiss();
			if (result == null) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"检查权限失败，请稍后重试", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (result) {
				Intent intent = new Intent();
				intent.putExtra("projectId", projectId);
				intent.putExtra("orgId", orgId);
				intent.putExtra(
						"title",
						projectName + "检查单(" + sdf.format(new Date())
								+ ")");
				intent.setClass(PMprojectCheckListActivity.this,
						PMprojectCheckListAddActivity.class);
				startActivity(intent);
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						"您没有该权限", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends the score for one record. The reply is ignored and exceptions are only printed, so the
	 * caller's dialog closes either way and the list is not reloaded.
	 */
	public void setScore(String id, String score) throws JSONException,
			ParseException {
		CommonFunction cf = new CommonFunction();

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("score", score);

		try {
			cf.sendRequest(LoginData.getServerName()
					+ "/pad.do?method=setCheckScore", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class SetScoreAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... arg0) {
			try {
				// Arguments are passed positionally: the record id first, then the score text.
				setScore(arg0[0], arg0[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
	}

	// 滚动条
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: with 20 rows the footer makes 21 rows, so when scrolling stops with
		// visibleLastIndex 21, listTmp held a full page of 20 and itemsLastIndex is at least 20,
		// the next page is requested from start 20. A last page of 7 rows leaves listTmp.size() at
		// 7 and stops paging.
		int itemsLastIndex = mListViewAdapter.getCount();
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && listTmp.size() == limit
				&& itemsLastIndex >= limit) {
			// Advanced before the task is created, because doInBackground reads start when it
			// runs.
			start = start + limit;
			listViewFooter.setVisibility(View.VISIBLE);
			alert.show();

			LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
			loadDataAsyncTask.execute("");

			// Hidden right after execute returns, since the load runs asynchronously; the alert
			// dialog stays up until onPostExecute.
			listViewFooter.setVisibility(View.GONE);
		} else {
			listViewFooter.setVisibility(View.GONE);
		}
		// The footer is shown while the user is dragging the list.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			listViewFooter.setVisibility(View.VISIBLE);
		}
	}

	// 菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pmstander_projectcheck_list_menu,
				menu);
		// A failure to show menu icons is only printed; the menu is still inflated and returned.
		CommonFunction function = new CommonFunction();
		try {
			function.setMenuIconVisible(menu, true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_pm_projectcheck_list_new:
			// A cached positive check skips the server round trip.
			if (canAdd) {// 已验证
				Intent intent = new Intent();
				intent.putExtra("projectId", projectId);
				intent.putExtra("orgId", orgId);
				intent.putExtra(
						"title",projectName + "检查单(" + sdf.format(new Date()) + ")");
				intent.setClass(PMprojectCheckListActivity.this,
						PMprojectCheckListAddActivity.class);
				startActivity(intent);
			} else {
				progressDialog = ProgressDialog.show(
						PMprojectCheckListActivity.this, "正在检查权限...", "请稍等...",
						true, false);
				CheckAddAsyncTask checkAddAsyncTask = new CheckAddAsyncTask();
				checkAddAsyncTask.execute("");
			}
			return true;
		case R.id.menu_pm_projectcheck_list_refresh:
			// The order matters: start and listData are reset and loadGeneration bumped before the
			// new task is created, so it captures the new value while older tasks drop their rows.
			start = 0;
			listData.clear();
			loadGeneration++;
			mListViewAdapter.notifyDataSetChanged();

			LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
			loadDataAsyncTask.execute("");
			alert.show();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Renders rows from the list passed to its constructor, which here is the activity's listData
	 * itself.
	 */
	public class ListViewAdapter extends BaseAdapter {
		// 填充数据的list
		private List data;

		// 上下文
		private Context mContext;

		public ListViewAdapter(Context context) {
			mContext = context;
		}

		public ListViewAdapter(Context context, List items) {
			mContext = context;
			data = items;
		}

		public void addData(PMProjectCheck item) {
			data.add(item);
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

		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated anew instead of reusing convertView, so the score button's
			// visibility and listener start from the layout's defaults every time.
			View view = View.inflate(mContext,
					R.layout.pmstander_projectcheck_list_item, null);

			TextView tv = (TextView) view
					.findViewById(R.id.textViewMainListItem);
			TextView stv = (TextView) view
					.findViewById(R.id.textViewSubListItem);
			ImageView lightImg = (ImageView) view.findViewById(R.id.light);

			final TextView setScore = (TextView) view
					.findViewById(R.id.setScore);

			final PMProjectCheck item = (PMProjectCheck) data.get(position);

			tv.setText(item.getTitle());

			String checkName = item.getCheckName();

			stv.setText("检查名称:" + checkName + "    得分:"
					+ item.getCheckScore());
			// The score button and its dialog are set up only for records whose isMarkScore flag
			// is true.
			if (item.getIsMarkScore()) {
				setScore.setVisibility(View.VISIBLE);

				setScore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder dialogNewKeyword = new AlertDialog.Builder(
								PMprojectCheckListActivity.this);
						dialogNewKeyword.setTitle("请为【" + item.getTitle()
								+ "】打分");

						LayoutInflater li = LayoutInflater
								.from(PMprojectCheckListActivity.this);
						final View keywordDialogView = li.inflate(
								R.layout.pmstander_projectcheck_setscore, null);
						dialogNewKeyword.setView(keywordDialogView);

						dialogNewKeyword.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										progressDialog = ProgressDialog
												.show(PMprojectCheckListActivity.this,
														"打分中...", "请稍等...", true,
														false);

										EditText score = (EditText) keywordDialogView
												.findViewById(R.id.editTextDialogKeyword);
										SetScoreAsyncTask setScoreAsyncTask = new SetScoreAsyncTask();
										// The entered text is sent as typed, as the second task
										// argument after the record id.
										setScoreAsyncTask.execute(item.getId(),
												score.getText() + "");
										dialog.dismiss();
									}
								});
						dialogNewKeyword.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						dialogNewKeyword.create().show();
					}
				});
			}

			int light = item.getAlarmLamp();
			int prostatus = item.getStatus();
			// Lamp 0 is red and 2 is yellow, each using its _ok icon when status is 1; 3 is green
			// whatever the status; -1 hides the icon; any other value keeps the layout's image.
			switch (light) {
			case 0:// 红灯
				if (prostatus == 1) {
					lightImg.setImageResource(R.drawable.icon_light_red_ok);
				} else {
					lightImg.setImageResource(R.drawable.icon_light_red);
				}
				break;
			case 2:// 黄灯
				if (prostatus == 1) {
					lightImg.setImageResource(R.drawable.icon_light_yellow_ok);
				} else {
					lightImg.setImageResource(R.drawable.icon_light_yellow);
				}
				break;
			case -1:// 无灯
				lightImg.setVisibility(View.INVISIBLE);
				break;
			case 3:// 绿灯
				lightImg.setImageResource(R.drawable.icon_light_green);
				break;
			}
			return view;
		}
	}
}
