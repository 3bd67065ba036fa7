/*
 * Shows a paged, tabbed list of market information items and opens MarketInfoDetailsActivity with
 * the tapped item's id. Each page is fetched by LoadDataAsyncTask. Its background step calls
 * loadData, which sends a synchronous request through CommonFunction and parses the JSON into
 * listTmp. onPostExecute then appends that page to listData, which backs MarketInfoAdapter. Four
 * tab buttons set docType and restart paging at zero, and scrolling to the footer after a full
 * page advances start by limit and loads the next page; start, limit, docType, keyword, listTmp
 * and tabRound are shared between the main thread and the tasks.
 */
package com.zt.marketinfo;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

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

public class MarketInfoActivity extends BaseActivity implements
		OnScrollListener {

	private ListView listNewsView;
	private View listViewFooter;
	private HkDialogLoading alert;
	private MarketInfoAdapter newsAdapter;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	private TextView btn1;
	private TextView btn2;
	private TextView btn3;
	private TextView btn4;
	private List listBtn = new ArrayList();
	private List listData = new ArrayList();
	private List listTmp = new ArrayList();
	/** Counts tab switches, so a page that a task began before the switch is not shown. */
	private int tabRound = 0;
	/**
	 * Offset of the next page; it is reset to 0 on a tab switch and grows by limit on each scroll
	 * load.
	 */
	private int start = 0;
	/**
	 * Page size, and also the test in onScrollStateChanged for whether another page may exist.
	 */
	private int limit = 20;
	/**
	 * Starts at "1" to match the first tab. onClick sets it to "1" through "4", and the value
	 * minus one indexes listBtn.
	 */
	private String docType = "1";
	private String keyword = "";

	/**
	 * Runs on the background thread and fills a new listTmp, so the page that the main thread is
	 * still copying is left alone. Views and listData are updated later on the main thread.
	 */
	public void loadData(int start, int limit, String docuType, String keyword)
			throws Exception {
		listTmp = new ArrayList();
		CommonFunction commonFunction = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();

		map.put("start", Integer.valueOf(start).toString());
		map.put("limit", Integer.valueOf(limit).toString());
		map.put("docType", docuType);
		map.put("key", keyword);
		map.put("os", "android");
		String newsItemsReturn = commonFunction.sendRequest(LoginData.getServerName() + "/pad.do?"
				+ "method=getMarketInfo", map, LoginData.getLoginSessionId());
		// The text "failure" means no data and leaves listTmp empty; any other text must parse as
		// a JSON array.
		if (!newsItemsReturn.equals("failure")) {
			JSONArray itemArray = new JSONArray(newsItemsReturn);
			for (int i = 0; i < itemArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) itemArray.get(i);
				// getString throws when a key is missing, which ends the loop. Items added before
				// that stay in listTmp for the task to show.
				String id = jsonObj.getString("id");
				String title = jsonObj.getString("title");
				String documentType = jsonObj.getString("documentType");
				String customer = jsonObj.getString("customer");

				String dateStr = ((String) jsonObj.get("reportDate"));
				String imgsrc = jsonObj.getString("imgsrc");
				SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
				// reportDate is stored as a parsed Date, unlike the other string values. A date
				// not in yyyy-MM-dd form throws ParseException and stops the page the same way.
				Date reportDate = ft.parse(dateStr);

				Map item = new HashMap();
				item.put("id", id);
				item.put("imgsrc", imgsrc);
				item.put("title", title);
				item.put("documentType", documentType);
				item.put("customer", customer);
				item.put("reportDate", reportDate);
				if (!imgsrc.equals("") && imgsrc != null) {
					// type is 1 for items with a non-empty imgsrc and 0 otherwise.
					item.put("type", 1);
				} else {
					item.put("type", 0);
				}
				listTmp.add(item);
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marketinfo_activity);
		alert = new HkDialogLoading(this);
		alert.show();
		// The task starts before the views below are looked up. This works because onPostExecute
		// runs on the main thread, so it cannot run until onCreate returns and newsAdapter and
		// listViewFooter are set.
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute("");
		listNewsView = (ListView) findViewById(R.id.listViewNews);
		btn1 = (TextView) findViewById(R.id.marketinfo_btn1);
		btn2 = (TextView) findViewById(R.id.marketinfo_btn2);
		btn3 = (TextView) findViewById(R.id.marketinfo_btn3);
		btn4 = (TextView) findViewById(R.id.marketinfo_btn4);
		listBtn.add(btn1);
		listBtn.add(btn2);
		listBtn.add(btn3);
		listBtn.add(btn4);
		listViewFooter = LayoutInflater.from(this).inflate(
				R.layout.pull_refresh, null);
		// The footer is added as not selectable and sits after the adapter's rows, taking one
		// extra list position.
		listNewsView.addFooterView(listViewFooter, null, false);
		listViewFooter.setVisibility(View.GONE);

		newsAdapter = new MarketInfoAdapter(this, listData);
		listNewsView.setAdapter(newsAdapter);
		listNewsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> adv, View v, int position,
					long id) {
				// Every item map carries an "id" string from loadData, which the detail screen
				// receives as the extra "id".
				Map<String, String> map = (Map<String, String>) ((Adapter) adv
						.getAdapter()).getItem(position);
				String ids = map.get("id");

				Intent intent = new Intent();
				intent.putExtra("id", ids);
				intent.setClass(MarketInfoActivity.this,
						MarketInfoDetailsActivity.class);

				startActivity(intent);
			}
		});

		listNewsView.setOnScrollListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.marketinfo_btn1:
			docType = "1";
			break;
		case R.id.marketinfo_btn2:
			docType = "2";
			break;
		case R.id.marketinfo_btn3:
			docType = "3";
			break;
		case R.id.marketinfo_btn4:
			docType = "4";
			break;
		default:
			break;
		}

		// All four buttons are reset, then only the chosen one is highlighted. For example,
		// docType "3" gives index 2, which is btn3.
		for (int i = 0; i < listBtn.size(); i++) {
			TextView btn = (TextView) listBtn.get(i);
			btn.setBackgroundResource(R.drawable.x_button_normal);
			btn.setTextColor(Color.parseColor("#33B5E5"));
		}
		int docTypeInt = Integer.parseInt(docType) - 1;
		TextView btn = (TextView) listBtn.get(docTypeInt);
		btn.setBackgroundResource(R.drawable.x_button_select);
		btn.setTextColor(Color.parseColor("#FFFFFF"));

		// Paging restarts at zero, and tabRound is bumped before the list is cleared. Any task
		// still running for the old tab then drops its page in onPostExecute.
		start = 0;
		tabRound++;
		listData.clear();
		newsAdapter.notifyDataSetChanged();
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute("");

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount; // 獲得最後可見項的索引

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// For example, with 20 rows loaded the footer is at position 20, so lastIndex is 21. A
		// first visible item of 12 with 9 items visible gives visibleLastIndex 21. A load starts
		// only if the last page, still held in listTmp, had exactly limit items.
		int itemsLastIndex = newsAdapter.getCount(); // 數據集最後一項的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部pull項後的一項，即整個listview的最後一項

		// 滾動到最後一項，數據應該有20條，如果沒有20條，則停止請求
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && listTmp.size() == limit
				&& itemsLastIndex >= limit) {
			// 滾動到最後一項並且數據總量為limit
			start = start + limit;
			listViewFooter.setVisibility(View.VISIBLE);
			alert.show();
			LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
			loadDataAsyncTask.execute("");
		}
		// The footer shows only while the user drags the list and is hidden in every other scroll
		// state.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			listViewFooter.setVisibility(View.VISIBLE);
		} else {
			listViewFooter.setVisibility(View.GONE);
		}
	}

	class LoadDataAsyncTask extends AsyncTask<String, Integer, List> {
		/**
		 * Taken from tabRound when the task is created on the main thread, so it records the tab
		 * the page was requested for.
		 */
		private final int round = tabRound;
		// 實現耗時操作
		@Override
		protected List doInBackground(String... params) {
			try {
				// start, limit, docType and keyword are read from the activity's fields when this
				// runs, not when the task was created.
				loadData(start, limit, docType, keyword);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns whatever listTmp holds after loadData, which is a partly filled or empty
			// list when loadData threw.
			return listTmp;
		}

		@Override
		protected void onPostExecute(List result) {
			// The dialog closes before the round check, so a dropped page still ends the loading
			// state.
			alert.dismiss();
			// A page of the tab shown before the last switch is dropped.
			if (round != tabRound) {
				return;
			}
			// This task's page is copied into the adapter's list here on the main thread.
			listData.addAll(result);
			newsAdapter.notifyDataSetChanged();
			listViewFooter.setVisibility(View.GONE);

			super.onPostExecute(result);
		}
	}

}
