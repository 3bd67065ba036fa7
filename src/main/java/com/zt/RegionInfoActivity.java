/*
 * Shows a paged list of RegionInfo items from the server, optionally filtered by an orgId from the
 * launching intent or by a keyword, with refresh, search and load-more when scrolled to the end.
 * LoadDataAsyncTask runs loadData on a background thread to fill listTmp with one page and copies
 * it; onPostExecute then appends the copy to listData, which RegionInfoListViewAdapter displays.
 * start, keyword and orgId are shared fields that the background task reads. Refresh and search
 * reset them, clear the list and bump loadGeneration so older tasks' results are discarded.
 * Tapping a row opens RegionInfoDetailsActivity with the row's id and title.
 */
package com.zt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.RegionInfo;
import com.zt.data.RegionInfoListViewAdapter;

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

/**
 * 地方信息动态列表页面
 * 
 */
public class RegionInfoActivity extends BaseActivity implements AbsListView.OnScrollListener {
	public static final int REQUEST_CODE = 1; // 请求码
	private ListView listRegionInfoView;
	private View listViewFooter; // 底部布局
	private List listData = new ArrayList(); // 全部数据集合
	private List listTmp = new ArrayList(); // ajax返回的集合
	private RegionInfoListViewAdapter regionInfoAdapter; // 适配器
	private int visibleItemCount; // 当前窗口可见项总数
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int start = 0; // 读取数据起始位置
	private int limit = 20; // 读取数据量的多少
	/**
	 * null means no keyword parameter is sent; refresh sets it back to null.
	 */
	private String keyword = null; // 关键字
	private HkDialogLoading alert;// 加载过程中的动画实例
	/**
	 * Read from the launching intent's "orgId" extra in onCreate; null omits the filter. Refresh
	 * and search both clear it, so their loads are unfiltered.
	 */
	private String orgId = null; // 机构筛选条件
	/**
	 * Bumped by refresh and search; a task applies its result only if this still equals the value
	 * it captured when constructed.
	 */
	private int loadGeneration = 0;

	/*
	 * LoadDataAsyncTask 与服务器交互 操作数据
	 */
	class LoadDataAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * Set when parsing fails; onPostExecute then discards this page and rolls start back.
		 */
		private boolean failed = false;
		/**
		 * Captured in the constructor on the UI thread, so it records the generation current when
		 * the task was created.
		 */
		private final int generation = loadGeneration;
		private List page = new ArrayList();

		@Override
		protected String doInBackground(String... arg0) {
			synchronized (listTmp) {
			try {
				// 加载数据
				loadData(start, limit, keyword);
			} catch (JSONException e) {
				e.printStackTrace();
				failed = true;
			} catch (ParseException e) {
				e.printStackTrace();
				failed = true;
			}
			// The copy is taken after the try, so a parse failure still copies the rows parsed so
			// far; onPostExecute throws them away when failed is set.
			page = new ArrayList(listTmp);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (generation == loadGeneration) {
			alert.dismiss();
			if (failed) {
				page.clear();
				// Steps back one page so the next load-more requests the same offset again: a
				// failure at start 40 leaves start at 20, and the next scroll asks for 40 again.
				// At start 0 there is nothing to undo.
				if (start >= limit) {
					start = start - limit;
				}
				Toast.makeText(RegionInfoActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			} else if (page.isEmpty() && start >= limit) {
				// A "failure" reply brings no rows; the next scroll asks for the page again.
				start = start - limit;
			}
			listData.addAll(page);
			regionInfoAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 加载列表数据
	 * 
	 * @param start
	 * @param limit
	 * @param keyword
	 * @throws JSONException
	 * @throws ParseException
	 */
	public void loadData(int start, int limit, String keyword) throws JSONException, ParseException {
		listTmp.clear();
		String regionInfoItemsReturn = "";
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		map.put("start", Integer.valueOf(start).toString()); // 起始行号
		map.put("limit", Integer.valueOf(limit).toString()); // 每页返回数量
		map.put("os", "android");// 平台android
		// Both filters are sent only when set; a keyword left empty in the search dialog is still
		// sent, as an empty string.
		if (keyword != null) {
			map.put("keyword", keyword);// 关键字
		}
		if (orgId != null) {
			map.put("orgId", orgId);// 机构条件
		}

		// A failed request is printed and leaves the reply as "". JSONArray rejects that with a
		// JSONException, which onPostExecute reports as a failed load.
		try {
			regionInfoItemsReturn = cf.sendRequest(LoginData.getServerName() + "/pad.do?method=getRegionInfo", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A "failure" reply gives an empty page without any exception, and onPostExecute handles
		// it as an empty result.
		if (!regionInfoItemsReturn.equals("failure")) {

			JSONArray jsonArray = new JSONArray(regionInfoItemsReturn);

			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element needs id, title and a reportDate string in yyyy-MM-dd; a missing
				// key or a bad date throws and marks the load as failed.
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String id = jsonObj.getString("id");
				String title = jsonObj.getString("title");
				String dateStr = (String) jsonObj.get("reportDate");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date reportDate = sdf.parse(dateStr);
				RegionInfo regionInfo = new RegionInfo();
				regionInfo.setId(id);
				regionInfo.setTitle(title);
				regionInfo.setReportDate(reportDate);
				listTmp.add(regionInfo);
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity); // 考虑重用
		// 显示动画
		alert = new HkDialogLoading(this);
		alert.show();
		// 从xml文件获取并注册
		listRegionInfoView = (ListView) findViewById(R.id.listViewNews);

		// 添加FooterView
		listViewFooter = LayoutInflater.from(this).inflate(R.layout.pull_refresh, null);
		// Added as not selectable, so taps on the footer don't reach the item click listener; it
		// still counts as one list position, hence the count plus one in onScrollStateChanged.
		listRegionInfoView.addFooterView(listViewFooter, null, false);
		listViewFooter.setVisibility(View.GONE);
		// 注册点击item触发的事件
		regionInfoAdapter = new RegionInfoListViewAdapter(this, listData);
		listRegionInfoView.setAdapter(regionInfoAdapter);
		listRegionInfoView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
				// 获取点击的item上的textView的id属性对象
				TextView tv = (TextView) view.findViewById(R.id.textViewListItemId);
				// Both the id and the title are read from the row's text views and passed on as
				// extras.
				TextView titleTV = (TextView) view.findViewById(R.id.textViewMainListItem);
				// 获取textview对象中的实例id
				String ids = (String) tv.getText();
				Intent intent = new Intent();
				intent.putExtra("id", ids);
				intent.putExtra("title", titleTV.getText().toString());
				intent.setClass(RegionInfoActivity.this, RegionInfoDetailsActivity.class);
				startActivity(intent);
			}
		});
		// Assigned before the first task is executed, so that task's loadData already sends the
		// filter.
		orgId = getIntent().getStringExtra("orgId"); // 获得筛选的机构Id
		// 注册滚动事件
		listRegionInfoView.setOnScrollListener(this);
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute("");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.regioninfo_menu, menu);
		CommonFunction function = new CommonFunction();
		try {
			// Any reflection failure from setMenuIconVisible is only printed; the inflated menu is
			// still returned.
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
		// 单击返回主页
		case android.R.id.home:
			App.getInstance().popActivity();
			finish();
			break;
		case R.id.menu_regionInfo_refresh:
			start = 0;
			keyword = null;
			// Refresh drops every filter and bumps loadGeneration before starting the new task, so
			// a load still in flight is ignored when it finishes.
			orgId = null;
			listData.clear();
			regionInfoAdapter.notifyDataSetChanged();
			loadGeneration++;
			alert.show();
			LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
			loadDataAsyncTask.execute("");
			break;
		case R.id.menu_regionInfo_org:
			Intent intent = new Intent();
			// Opens the organisation screen as a plain activity; this screen reads orgId only from
			// its own launching intent.
			intent.setClass(this, RegionInfoBlockOrgActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_regionInfo_query:
			AlertDialog.Builder dialogFileKeyword = new AlertDialog.Builder(this);
			dialogFileKeyword.setTitle("关键字查询");
			final View keywordDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_query_keyword, null);
			dialogFileKeyword.setView(keywordDialogView);
			dialogFileKeyword.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, final int which) {
					EditText keywordEditView = (EditText) keywordDialogView.findViewById(R.id.editTextDialogKeyword);
					start = 0;
					orgId = null;
					// The keyword is trimmed, and a search also clears the organisation filter.
					keyword = keywordEditView.getText().toString().trim();
					listData.clear();
					regionInfoAdapter.notifyDataSetChanged();
					loadGeneration++;
					alert.show();
					LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
					loadDataAsyncTask.execute("");
				}
			});

			dialogFileKeyword.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialogFileKeyword.create().show();

			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回键时关闭当前页面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			App.getInstance().popActivity();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Example: with the first visible position at 15 and 6 positions visible this gives 21,
		// matching 20 rows plus the footer.
		visibleLastIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		int itemsLastIndex = regionInfoAdapter.getCount(); // 数据集总数
		int lastIndex = itemsLastIndex + 1;// 加上底部的loadMoreView项

		// 滚动状态为闲置（停止滚动）且已到底部时加载下一页
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
			// There is no full-page check, so every idle stop at the end requests another page.
			// With 35 rows on the server, pages at 0 and 20 bring 20 and 15 rows; the next stop at
			// the end asks for 40, gets nothing, and onPostExecute returns start to 20.
			start = start + limit;
			listViewFooter.setVisibility(View.VISIBLE);
			alert.show();
			LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
			loadDataAsyncTask.execute("");
			listViewFooter.setVisibility(View.GONE);
		}
		// 滚动状态为拖动
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			listViewFooter.setVisibility(View.VISIBLE);
		}
	}
}
