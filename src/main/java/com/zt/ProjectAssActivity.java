/*
 * Shows a paged list of News rows fetched from the server for the fixed docType, with refresh,
 * keyword search and load-more on scroll. Each load runs in a LoadDataAsyncTask: loadData fills
 * listTmp with one page on the background thread, the task copies that page, and onPostExecute
 * appends the copy to listData, which is the same list the ListViewAdapter reads. start and
 * keyword are shared fields that the background task reads. Refresh and search reset them, clear
 * listData and bump loadGeneration so that results from tasks created earlier are dropped. Tapping
 * a row opens NewsDetailsActivity with that row's id.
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
import android.view.MenuInflater;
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

public class ProjectAssActivity extends BaseActivity implements AbsListView.OnScrollListener {

	private ListView listNewsView;
	private View listViewFooter; // 底部布局
	private SearchView searchViewNews;
	/**
	 * The same list object is handed to ListViewAdapter in onCreate, so appending to it and
	 * calling notifyDataSetChanged is all the adapter needs to show new rows.
	 */
	private List listData = new ArrayList(); // 全部数据集合
	/**
	 * Holds only the latest page. It is filled and copied on the background thread, and each task
	 * adds its copy to listData on the UI thread.
	 */
	private List listTmp = new ArrayList(); // ajax返回的集合
	private ListViewAdapter newsAdapter; // 适配器
	private int visibleItemCount; // 当前窗口可见项总数
	/**
	 * One past the last visible position, footer included; onScrollStateChanged compares it with
	 * the row count plus one to detect that the list is scrolled to its end.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * Offset of the next page, advanced by limit on each load-more and reset to 0 by refresh and
	 * search; with limit 20 the requests ask for rows from 0, 20, 40 and so on.
	 */
	private int start = 0; // 读取数据起始位置
	private int limit = 20; // 读取数据量的多少
	private String docType = "项目标准化评估"; // 读取类型
	private String keyword = ""; // 关键字
	private HkDialogLoading alert;// 加载过程中的动画实例
	/**
	 * Bumped by refresh and search; each task copies it when constructed and applies its result
	 * only while the value is unchanged.
	 */
	private int loadGeneration = 0;

	/*
	 * LoadDataAsyncTask 与服务器交互 操作数据
	 */
	class LoadDataAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * The field initializer runs in the constructor on the UI thread, so it captures the
		 * generation current when the task is created, not when it finishes.
		 */
		private final int generation = loadGeneration;
		private List page = new ArrayList();

		@Override
		protected String doInBackground(String... arg0) {
			// Every exception is printed and passed on to onPostExecute, which tells the user and
			// still appends this task's copy of listTmp, unless a refresh or search started since.
			synchronized (listTmp) {
			try {
				// 加载数据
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
				// Being in finally, the copy is taken even after a failure, so page holds whatever
				// rows were parsed before the exception; taking it inside the lock keeps another
				// task's clear or add off listTmp while it is copied.
				page = new ArrayList(listTmp);
			}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// A stale task, one built before a later refresh or search, leaves the dialog and the
			// list alone; the newer task dismisses the dialog when it finishes.
			if (generation == loadGeneration) {
			alert.dismiss();
			if ("failure".equals(result)) {
				Toast.makeText(ProjectAssActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
			listData.addAll(page);
			newsAdapter.notifyDataSetChanged();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * 用于页面显示从服务器返回json内容
	 * 
	 * @param start
	 * @param limit
	 * @param docuType
	 * @param keyword
	 * @throws Exception
	 */
	public void loadData(int start, int limit, String docuType, String keyword) throws Exception {
		// Starts from an empty page so listTmp holds only this request's rows; its size is later
		// read by onScrollStateChanged to tell whether a full page came back.
		listTmp.clear();
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		map.put("start", Integer.valueOf(start).toString());
		map.put("limit", Integer.valueOf(limit).toString());
		map.put("docType", docuType);
		map.put("key", keyword);
		map.put("os", "android");
		String newsItemsReturn = "";
		// A reply of exactly "failure" skips parsing and leaves listTmp empty without throwing, so
		// the task appends nothing and shows no toast.
		newsItemsReturn = cf.sendRequest(LoginData.getServerName() + "/pad.do?method=getNews", map,
				LoginData.getLoginSessionId());
		if (!newsItemsReturn.equals("failure")) {

			JSONArray jsonArray = new JSONArray(newsItemsReturn);

			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element must carry id, title, documentType and a reportDate string in
				// yyyy-MM-dd; a missing key throws JSONException and a bad date ParseException,
				// which ends the page at the rows added so far.
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String id = jsonObj.getString("id");
				String title = jsonObj.getString("title");
				String documentType = jsonObj.getString("documentType");
				String dateStr = (String) jsonObj.get("reportDate");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date reportDate = sdf.parse(dateStr);
				News news = new News();
				news.setId(id);
				news.setTitle(title);
				news.setDocumentType(documentType);
				news.setReportDate(reportDate);
				listTmp.add(news);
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
		// The loading dialog is shown before the first request and dismissed by that task's
		// onPostExecute.
		alert.show();
		// 从xml文件获取并注册
		listNewsView = (ListView) findViewById(R.id.listViewNews);
		listViewFooter = LayoutInflater.from(this).inflate(R.layout.pull_refresh, null);
		// The footer is added before setAdapter and kept hidden; it still counts as one extra list
		// position, which is why onScrollStateChanged compares against the row count plus one.
		listNewsView.addFooterView(listViewFooter);
		listViewFooter.setVisibility(View.GONE);
		// 注册点击item触发的事件
		newsAdapter = new ListViewAdapter(this, listData);
		listNewsView.setAdapter(newsAdapter);
		listNewsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
				// 获取点击的item上的textView的id属性对象
				TextView tv = (TextView) view.findViewById(R.id.textViewListItemId);
				// 获取textview对象中的实例id
				String ids = (String) tv.getText();
				Intent intent = new Intent();
				intent.putExtra("id", ids);
				intent.setClass(ProjectAssActivity.this, NewsDetailsActivity.class);
				startActivity(intent);
			}
		});
		// 注册滚动事件
		listNewsView.setOnScrollListener(this);
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute("");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.template_menu, menu);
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
		case R.id.menu_news_refresh:
			// Refresh clears the keyword and the list, then bumps loadGeneration before starting
			// the task, so any load still running is ignored when it finishes.
			start = 0;
			keyword = "";
			listData.clear();
			newsAdapter.notifyDataSetChanged();
			loadGeneration++;
			alert.show();
			LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
			loadDataAsyncTask.execute("");
			break;
		case R.id.menu_news_query:
			AlertDialog.Builder dialogNewKeyword = new AlertDialog.Builder(this);
			dialogNewKeyword.setTitle("关键字查询");
			final View keywordDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_query_keyword, null);
			dialogNewKeyword.setView(keywordDialogView);
			dialogNewKeyword.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, final int which) {
					EditText keywordEditView = (EditText) keywordDialogView.findViewById(R.id.editTextDialogKeyword);
					start = 0;
					// The keyword is taken exactly as typed, untrimmed, and loadData sends it as
					// the key parameter.
					keyword = keywordEditView.getText().toString();
					listData.clear();
					newsAdapter.notifyDataSetChanged();
					loadGeneration++;
					alert.show();
					LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
					loadDataAsyncTask.execute("");
					dialog.dismiss();
				}
			});

			dialogNewKeyword.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialogNewKeyword.create().show();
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
		// Example: with the first visible position at 5 and 16 positions visible this gives 21,
		// which equals 20 rows plus the footer, the at-end case.
		visibleLastIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		int itemsLastIndex = newsAdapter.getCount(); // 数据集总数
		int lastIndex = itemsLastIndex + 1;// 加上底部的loadMoreView项

		// 停止滚动、已到底部且上次返回满数据时加载下一页
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex
				&& listTmp.size() == this.limit && itemsLastIndex >= limit) {
			// Example: with 20 rows shown and a full last page, start moves from 0 to 20 and the
			// task asks for rows 20 to 39.
			start = start + limit;
			listViewFooter.setVisibility(View.VISIBLE);
			alert.show();
			LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
			loadDataAsyncTask.execute("");
			listViewFooter.setVisibility(View.GONE);

		} else {
			listViewFooter.setVisibility(View.GONE);
		}
		// 滚动状态为拖动
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			listViewFooter.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adapts listData to rows whose background layout depends on each row's place in the list; the
	 * hidden id text view in each row is what the item click listener reads.
	 */
	public class ListViewAdapter extends BaseAdapter {

		private Context mContext;
		private List data;

		public ListViewAdapter(Context context) {
			mContext = context;
		}

		public ListViewAdapter(Context context, List items) {
			mContext = context;
			data = items;
		}

		public void addData(News item) {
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

			// 列表展现设计
			View view;
			// With two or more rows the first uses the top layout, the last uses the bottom layout
			// and the rest use the middle one, so 3 rows give top, middle, bottom; a lone row uses
			// the middle layout. Each call inflates a new view rather than using convertView.
			if (data.size() > 1) { // 如果大于1，即list数据大于一行
				if (position == 0) {// 如果是第1行显示方式（即第一个元素）
					view = View.inflate(mContext, R.layout.list_item_top_layout, null);
				} else if (position == data.size() - 1) {// 如果是最后一行（即最后一个元素）
					view = View.inflate(mContext, R.layout.list_item_bottom_layout, null);
				} else {
					view = View.inflate(mContext, R.layout.list_item_middle_layout, null);
				}
			} else {
				view = View.inflate(mContext, R.layout.list_item_middle_layout, null);
			}

			TextView tv = (TextView) view.findViewById(R.id.textViewMainListItem);
			TextView stv = (TextView) view.findViewById(R.id.textViewSubListItem);
			TextView tvid = (TextView) view.findViewById(R.id.textViewListItemId);

			News news = (News) data.get(position);

			tv.setText(news.getTitle());
			tv.setTextSize(18);
			Date tmpDate = news.getReportDate();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Uses the same yyyy-MM-dd pattern that loadData parses, so the shown date matches the
			// server string.
			stv.setText("发布日期:" + sdf.format(tmpDate));
			tvid.setText(news.getId());
			tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			return view;
		}
	}
}
