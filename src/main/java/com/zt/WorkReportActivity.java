/*
 * Shows a paged list of reports of one fixed document type, fetched as JSON from the server, and
 * opens a detail screen for the tapped entry. Each load runs in a LoadDataAsyncTask. On a
 * background thread it calls loadData, which fills listTmp with one page. The task copies that
 * page and, on the UI thread, appends it to listData, the list the adapter displays. Refresh and
 * keyword search reset the offset, clear listData and bump loadGeneration, so older tasks still
 * running drop their results. Scrolling to the bottom after a full page moves the offset forward
 * by limit and loads the next page.
 */
package com.zt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.News;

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
 * 述职报告列表
 */
public class WorkReportActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private ListView listNewsView;
	private View listViewFooter;
	/**
	 * The adapter receives this same list object, so clearing or appending here changes what the
	 * ListView shows once notifyDataSetChanged is called.
	 */
	private List listData = new ArrayList();
	/**
	 * Holds only the page most recently fetched by loadData; onScrollStateChanged treats a size
	 * equal to limit as a sign that another page may exist.
	 */
	private List listTmp = new ArrayList();
	private SearchView searchViewNews;
	private ListViewAdapter newsAdapter;// 自定义adpter，继承自baseAdapter
	/**
	 * Offset sent to the server; reset to 0 by refresh and search, and raised by limit for each
	 * further page, e.g. 0, 20, 40.
	 */
	private int start = 0;
	private int limit = 20;
	private String docType = "述职报告";
	private String keyword = "";
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount;
	private HkDialogLoading alert;
	/**
	 * Raised whenever the list is reset; each task keeps the value it saw at creation and ignores
	 * its result if this has changed since.
	 */
	private int loadGeneration = 0;

	/**
	 * Runs on the background thread and reads start, limit and keyword as passed in. The reply
	 * "failure" leaves listTmp empty. A missing JSON key or a bad date throws out of the loop,
	 * leaving in listTmp only the items parsed before it.
	 */
	public void loadData(int start, int limit, String docuType, String keyword)
			throws Exception {
		listTmp.clear();
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		map.put("start", ((Integer) start).toString());
		map.put("limit", ((Integer) limit).toString());
		map.put("docType", docuType);
		map.put("key", keyword);
		map.put("os", "android");
		String newsItemsReturn = cf.sendRequest(LoginData.getServerName()
				+ "/pad.do?method=getNews", map, LoginData.getLoginSessionId());
		if (!newsItemsReturn.equals("failure")) {
			JSONArray jsonArray = new JSONArray(newsItemsReturn);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);

				String id = jsonObj.getString("id");
				String title = jsonObj.getString("title");
				String documentType = jsonObj.getString("documentType");
				String dateStr = jsonObj.getString("reportDate");
				String unit = jsonObj.getString("unit");
				String author = jsonObj.getString("author");

				// The reportDate text must be in yyyy-MM-dd form, or parse throws ParseException
				// and the rest of the page is skipped.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date reportDate = sdf.parse(dateStr);

				News news = new News();
				news.setId(id);
				news.setTitle(title);
				news.setDocumentType(documentType);
				news.setReportDate(reportDate);
				news.setAuthor(author);
				news.setUnit(unit);

				listTmp.add(news);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.news_activity);

		// 加载对话框
		alert = new HkDialogLoading(this);
		alert.show();

		listNewsView = (ListView) findViewById(R.id.listViewNews);
		// The footer counts as one extra row in the ListView, which is why onScrollStateChanged
		// adds 1 to the adapter count.
		listViewFooter = LayoutInflater.from(this).inflate(
				R.layout.pull_refresh, null);
		listNewsView.addFooterView(listViewFooter);
		listViewFooter.setVisibility(View.GONE);

		newsAdapter = new ListViewAdapter(this, listData);
		listNewsView.setAdapter(newsAdapter);
		listNewsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("static-access")
			@Override
			public void onItemClick(AdapterView<?> adv, View view, int position,
					long id) {
				// The report id is taken from the hidden text view that getView fills, not from
				// the adapter position.
				TextView tv = (TextView) view
						.findViewById(R.id.textViewListItemId);
				String ids = (String) tv.getText();
				// 设置Intent 传递Id参数
				Intent intent = new Intent();
				intent.putExtra("id", ids);
				// 设置目标activity
				intent.setClass(WorkReportActivity.this,
						NewsDetailsActivity.class);
				startActivity(intent);
			}
		});
		listNewsView.setOnScrollListener(this);
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		// Loads the first page; the loading dialog shown above is dismissed in onPostExecute of
		// this task.
		loadDataAsyncTask.execute("");
	}

	public class ListViewAdapter extends BaseAdapter { // 自定义的adapter

		private List data;
		private Context mContext;

		public ListViewAdapter(Context context) {
			mContext = context;
		}

		public ListViewAdapter(Context context, List items) {
			mContext = context;
			data = items;
		}

		public void addData(News item) {
			// Appends to the list passed in the constructor, which here is the activity's
			// listData.
			data.add(item);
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
			// The id is just the row position, not the report id.
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row view is inflated on every call; convertView is not reused.
			View view = View.inflate(mContext, R.layout.list_item_middle_layout,
					null);
			TextView tv = (TextView) view.findViewById(R.id.textViewMainListItem);
			TextView stv = (TextView) view.findViewById(R.id.textViewSubListItem);
			TextView tvid = (TextView) view.findViewById(R.id.textViewListItemId);
			News news = (News) data.get(position);
			tv.setText(news.getTitle());
			tv.setTextSize(18);
			Date tmpDate = news.getReportDate();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			stv.setText("姓名:" + news.getAuthor() + "      发布日期:"
					+ sdf.format(tmpDate));
			tvid.setText(news.getId());

			// 一行显示不完后...点点点 TruncateAt.START 开头省略 TruncateAt.END 结尾省略
			// TruncateAt.MIDDLE 中间省略 TruncateAt.MARQUEE 循环播放
			tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			return view;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.template_menu, menu);
		// Reflection errors from showing menu icons are only printed; the menu is still created.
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
		boolean result = true;
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// 将本Activity从Activity栈中移除
			App.getInstance().popActivity();
			finish();
			break;
		case R.id.menu_news_refresh:
			// Refresh drops the search keyword and reloads from the first page; raising
			// loadGeneration makes any earlier task's late page be discarded instead of appended.
			start = 0;
			keyword = "";
			listData.clear();
			newsAdapter.notifyDataSetChanged();
			loadGeneration++;

			// 加载对话框
			alert.show();
			LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
			loadDataAsyncTask.execute("");

			break;
		case R.id.menu_news_query:
			AlertDialog.Builder dialogNewKeyword = new AlertDialog.Builder(this);
			dialogNewKeyword.setTitle("关键字查询");
			final View keywordDialogView = LayoutInflater.from(this).inflate(
					R.layout.dialog_query_keyword, null);
			dialogNewKeyword.setView(keywordDialogView);
			dialogNewKeyword.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							EditText keywordEditView = (EditText) keywordDialogView
									.findViewById(R.id.editTextDialogKeyword);
							// Same reset as refresh, but the new keyword comes from the dialog's
							// text field and is sent as the "key" parameter.
							start = 0;
							keyword = keywordEditView.getText().toString();
							listData.clear();
							newsAdapter.notifyDataSetChanged();
							loadGeneration++;

							// 加载对话框
							alert.show();
							LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
							loadDataAsyncTask.execute("");

							dialog.dismiss();
						}

					});
			dialogNewKeyword.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}

					});
			dialogNewKeyword.create().show();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;
		// 判断用户是否点击了“返回键”
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 将本Activity从Activity栈中移除
			App.getInstance().popActivity();
			finish();// 使用finish方法结束该Activity
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);

		}
		return result;
	}

	class LoadDataAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * Set when the task object is built on the UI thread, before doInBackground runs.
		 */
		private final int generation = loadGeneration;
		private List page = new ArrayList();

		@Override
		protected String doInBackground(String... params) {

			// 需要Try/catch处理异常
			synchronized (listTmp) {
			try {
				loadData(start, limit, docType, keyword);
			} catch (JSONException e) {
				e.printStackTrace();
				return "failure";
			} catch (ParseException e) {
				e.printStackTrace();
				return "failure";
			} catch (Exception e) {
				e.printStackTrace();
				return "failure";
			} finally {
				// The copy is made even after an exception, so a partly parsed page is still
				// appended along with the failure toast.
				page = new ArrayList(listTmp);
			}
			}
			// null means success; "failure" is returned for any exception.
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			// 这是在doInBackground完成之后才执行的代码
			// 解析完成后，更新新闻列表
			if (generation == loadGeneration) {
			// 使等待对话框失效
			alert.dismiss();
			if ("failure".equals(result)) {
				Toast.makeText(WorkReportActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
			// Only a task from the current generation dismisses the dialog and appends; a stale
			// task does nothing here.
			listData.addAll(page);
			// 通知消息列表项已经增加
			newsAdapter.notifyDataSetChanged();
			}

			super.onPostExecute(result);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// One past the index of the last visible row, e.g. first row 12 with 9 visible gives 21.
		visibleLastIndex = firstVisibleItem + visibleItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动到新闻消息的底部且listTmp的大小等于每次显示的数量limit时，且数据总量大于每次显示的数量limit

		int itemsLastIndex = newsAdapter.getCount(); // 数据集最后一项的索引
		// With 20 items plus the footer, the list is at its end when visibleLastIndex is 21; a
		// full page (listTmp size 20) and at least 20 items are also required before loading more.
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreLayout
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && listTmp.size() == limit
				&& itemsLastIndex >= limit) {
			start = start + limit;
			listViewFooter.setVisibility(View.VISIBLE);
			// 加载对话框
			alert.show();
			LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
			loadDataAsyncTask.execute("");
			// execute returns at once, so the footer is hidden again right away rather than when
			// the page arrives.
			listViewFooter.setVisibility(View.GONE);
		} else {
			listViewFooter.setVisibility(View.GONE);
		}
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			// The footer becomes visible as soon as the user starts dragging the list.
			listViewFooter.setVisibility(View.VISIBLE);
		}
	}
}
