/*
 * Lists the items of one document type fetched from the server and opens a detail screen for the
 * one tapped. onCreate shows a loading dialog, binds ListViewAdapter to listData and starts
 * LoadDataAsyncTask. The task runs loadData off the UI thread, then dismisses the dialog, appends
 * the result to listData and refreshes the adapter. A row tap sends that row's id to
 * NewsDetailsActivity. Back and the action-bar home button both remove the screen from App's
 * record and finish it.
 */
package com.zt.transfUupgrading;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.App;
import com.zt.HkDialogLoading;
import com.zt.NewsDetailsActivity;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.News;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 转型升级：文档类型“转型升级”的信息列表，点击进入信息详情，与一把手学习、述职报告同一接口。
 */
public class TransfUpgradingActivity extends BaseActivity {

	/**
	 * Read by the adapter and the click listener; in the shown code it is changed only in
	 * onPostExecute, on the UI thread.
	 */
	private List<News> listData = new ArrayList<News>();
	private ListViewAdapter newsAdapter;
	private HkDialogLoading alert;
	/**
	 * Shared by loadData, which parses each reportDate with this pattern, and getView, which
	 * formats it back with the same pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity);
		setTitle("转型升级");
		// Shown before the request starts; onPostExecute dismisses it whether the load succeeded
		// or failed.
		alert = new HkDialogLoading(this);
		alert.show();
		ListView listNewsView = (ListView) findViewById(R.id.listViewNews);
		newsAdapter = new ListViewAdapter();
		listNewsView.setAdapter(newsAdapter);
		listNewsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
				Intent intent = new Intent(TransfUpgradingActivity.this, NewsDetailsActivity.class);
				// The adapter maps position straight to the listData index with no header rows, so
				// the tapped position picks the matching News.
				intent.putExtra("id", listData.get(position).getId());
				startActivity(intent);
			}
		});
		// doInBackground ignores its argument.
		new LoadDataAsyncTask().execute("");
	}

	/**
	 * Returns an empty list when sendRequest answers "failure". It throws if the answer is not a
	 * JSON array, a field is missing or a date does not match the pattern.
	 */
	public List<News> loadData() throws Exception {
		List<News> list = new ArrayList<News>();
		Map<String, String> map = new HashMap<String, String>();
		// Asks only for the first page, the entries from 0 up to 20; nothing in this class
		// requests later ones.
		map.put("start", "0");
		map.put("limit", "20");
		map.put("docType", "转型升级");
		map.put("key", "");
		map.put("os", "android");
		String newsItemsReturn = new CommonFunction().sendRequest(LoginData.getServerName()
				+ "/pad.do?method=getNews", map, LoginData.getLoginSessionId());
		if (!newsItemsReturn.equals("failure")) {
			JSONArray jsonArray = new JSONArray(newsItemsReturn);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				News news = new News();
				news.setId(jsonObj.getString("id"));
				news.setTitle(jsonObj.getString("title"));
				// One bad date throws ParseException and discards every item already parsed,
				// because the exception leaves the loop.
				news.setReportDate(sdf.parse(jsonObj.getString("reportDate")));
				list.add(news);
			}
		}
		return list;
	}

	class LoadDataAsyncTask extends AsyncTask<String, Integer, List<News>> {
		@Override
		protected List<News> doInBackground(String... params) {
			try {
				// Any exception becomes null, which lets onPostExecute tell a failed load (toast)
				// from an empty one (an empty list, no toast).
				return loadData();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<News> result) {
			// Dismissed before the null check, so the spinner goes away on both paths.
			alert.dismiss();
			if (result != null) {
				listData.addAll(result);
			} else {
				Toast.makeText(TransfUpgradingActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
			// Also runs on failure; the list then stays as it was.
			newsAdapter.notifyDataSetChanged();
		}
	}

	class ListViewAdapter extends BaseAdapter {
		public int getCount() {
			return listData.size();
		}

		public Object getItem(int position) {
			return listData.get(position);
		}

		public long getItemId(int position) {
			// The id is the row position, not the News id; the click listener reads the News id
			// from listData instead.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(TransfUpgradingActivity.this, R.layout.list_item_middle_layout, null);
			News news = listData.get(position);
			((TextView) view.findViewById(R.id.textViewMainListItem)).setText(news.getTitle());
			((TextView) view.findViewById(R.id.textViewSubListItem)).setText("发布日期:" + sdf.format(news.getReportDate()));
			((TextView) view.findViewById(R.id.textViewListItemId)).setText(news.getId());
			return view;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// popActivity drops this screen from App's record before finish, and returning true stops
		// the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			App.getInstance().popActivity();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled the same way as the back key.
		if (item.getItemId() == android.R.id.home) {
			App.getInstance().popActivity();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
