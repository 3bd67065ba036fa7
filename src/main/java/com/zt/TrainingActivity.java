/*
 * Shows a paged list of items from the server's getNews method for one fixed docType, optionally
 * filtered by a keyword, and opens NewsDetailsActivity for a tapped row. Each load runs a
 * LoadDataAsyncTask: loadData fills listTmp on a background thread, the task copies that result,
 * and onPostExecute appends the copy to listData, which the ListViewAdapter reads directly.
 * Refresh and keyword search reset start to 0, clear listData and bump loadGeneration so that
 * results of older tasks are dropped. Stopping a scroll with the footer in view after a full page
 * advances start by limit and loads the next page.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class TrainingActivity extends BaseActivity implements OnScrollListener {
	/**
	 * Loading dialog shown before every load is started; only a task whose generation still
	 * matches dismisses it.
	 */
	private HkDialogLoading alert;
	
	private ListView listNewsView;
	private View listViewFooter;
	private ListViewAdapter newsAdapter;
	/**
	 * One past the index of the last visible row, footer included; kept by onScroll and compared
	 * in onScrollStateChanged with the item count plus one.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	/**
	 * Rows on screen; the adapter holds this same list, so clearing or appending here followed by
	 * notifyDataSetChanged is how the view changes.
	 */
	private List listData = new ArrayList();
	/**
	 * Result of the latest loadData call and also the lock that serialises tasks; a size equal to
	 * limit is taken as the sign that another page may exist.
	 */
	private List listTmp = new ArrayList();
	
	private SearchView searchViewNews;
	
	/**
	 * Offset of the next page requested: reset to 0 by refresh and search, raised by limit on each
	 * load-more.
	 */
	private int start = 0;
	private int limit = 20;
	/**
	 * Sent as docType on every request; refresh and search set it back to this same value.
	 */
	private String docType = "一把手学习";
	private String keyword = "";
	/**
	 * Bumped by refresh and search; each LoadDataAsyncTask captures it when created and appends
	 * its page only if it is unchanged when the task finishes.
	 */
	private int loadGeneration = 0;
	
	/**
	 * Runs on the task's background thread: clears listTmp, posts start, limit, docType, key and
	 * os to getNews with the login session id, and turns each JSON object into a News appended to
	 * listTmp. A JSON, cast or date error propagates, leaving the rows parsed so far in listTmp.
	 */
	public void loadData(int start,int limit,String docuType, String keyword) throws Exception{
		listTmp.clear();
    	CommonFunction cf = new CommonFunction();
    	Map<String,String> map = new HashMap<String,String>();
    	map.put("start", Integer.valueOf(start).toString());
    	map.put("limit",Integer.valueOf(limit).toString());
    	map.put("docType", docuType);
    	map.put("key", keyword);
    	map.put("os", "android");
    	
		String newsItemsReturn = cf.sendRequest(LoginData.getServerName()+"/pad.do?method=getNews",
			    				map,LoginData.getLoginSessionId());
		// The literal reply "failure" leaves listTmp empty, so nothing is appended and load-more
		// stops because its size is below limit.
		if(!newsItemsReturn.equals("failure")){
			JSONArray jsonArray = new JSONArray(newsItemsReturn);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String id = jsonObj.getString("id");
				String title = jsonObj.getString("title");
				String documentType = jsonObj.getString("documentType");
				// getString throws JSONException when a key is missing, which stops parsing of the
				// rest of the page.
				String dateStr = jsonObj.getString("reportDate");
				String unit = jsonObj.getString("unit");
				String author = jsonObj.getString("author");				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// reportDate must begin with a yyyy-MM-dd date, otherwise ParseException stops the
				// loop.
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
		// Shown before the first load; the task started below dismisses it.
		alert = new HkDialogLoading(TrainingActivity.this);
		alert.show();
		
		this.listNewsView = (ListView)findViewById(R.id.listViewNews);
		// Footer row from pull_refresh; because it is a list footer, the list has one more row
		// than the adapter has items.
		listViewFooter = LayoutInflater.from(this).inflate(R.layout.pull_refresh, null);
		this.listNewsView.addFooterView(listViewFooter);
		listViewFooter.setVisibility(View.GONE);
		// The adapter gets listData itself, so later changes to listData are what it displays.
		this.newsAdapter = new ListViewAdapter(TrainingActivity.this,listData);
		this.listNewsView.setAdapter(newsAdapter);
		//增加行点击事件 
		this.listNewsView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
				// The item id is read back from the row's id text view that getView filled in, and
				// passed on as the "id" extra.
				TextView tv = (TextView)view.findViewById(R.id.textViewListItemId);
				String ids = (String)tv.getText();
				
				Intent intent = new Intent();
				intent.putExtra("id", ids);
				intent.setClass(TrainingActivity.this, NewsDetailsActivity.class);
				TrainingActivity.this.startActivity(intent);
			}
		});
		//增加滚动时事件
		this.listNewsView.setOnScrollListener(this);
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();    	
    	// First load uses start 0 and the empty keyword.
    	loadDataAsyncTask.execute("");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.template_menu, menu);
		CommonFunction function = new CommonFunction();
		try {
			// Reflection failures are only printed; the menu is still shown.
			function.setMenuIconVisible(menu,true);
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
		boolean ret = true;
		switch (item.getItemId()){
		case android.R.id.home:
			//返回
			App.getInstance().popActivity();
			TrainingActivity.this.finish();
			break;
		case R.id.menu_news_refresh:
			// 刷新列表
			this.start=0; 
			this.docType="一把手学习";
			this.keyword="";
			this.listData.clear();
			this.newsAdapter.notifyDataSetChanged();
			// Makes any task still running drop its page instead of appending it after the fresh
			// list.
			this.loadGeneration++;
			alert.show();
	        LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();    	
	    	loadDataAsyncTask.execute("");
			break;
		case R.id.menu_news_query:
			//打开对话框
            AlertDialog.Builder dialogNewKeyword = new AlertDialog.Builder(TrainingActivity.this);
            dialogNewKeyword.setTitle("关键字查询");
            
			 //获取自定义对话框view
            final View keywordDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_query_keyword, null);
                 
            //装载自定义窗体
            dialogNewKeyword.setView(keywordDialogView);
                 
            //确定按钮的点击处理
            dialogNewKeyword.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	EditText keywordEditView = (EditText)keywordDialogView.findViewById(R.id.editTextDialogKeyword);
                	TrainingActivity.this.start=0; 
                	TrainingActivity.this.docType="一把手学习";
        			// Whatever was typed, empty included, becomes the key, and the list restarts
        			// from offset 0 as in refresh.
        			TrainingActivity.this.keyword=keywordEditView.getText().toString();
        			TrainingActivity.this.listData.clear();
        			TrainingActivity.this.newsAdapter.notifyDataSetChanged();
        			TrainingActivity.this.loadGeneration++;
        			alert.show();
                	LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();    	
                	loadDataAsyncTask.execute("");
                	dialog.dismiss();
                }
            });
             
            //取消按钮的处理，点击取消后关闭对话框
            dialogNewKeyword.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	dialog.dismiss();
                }
            });
            dialogNewKeyword.create().show();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed (returns true) after popping and finishing; other keys go to the base
		// class.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//返回
			App.getInstance().popActivity();
			TrainingActivity.this.finish();
			ret = true;
		}else{
			ret = super.onKeyDown(keyCode, event);			
		}
		return ret;
	}
	//下面的代码是为滚动读取的
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Example: first visible row 12 with 9 visible rows gives 21.
		visibleLastIndex = firstVisibleItem + visibleItemCount;				
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		int itemsLastIndex = newsAdapter.getCount(); //数据集的项数
		// With 20 items plus the footer the list has 21 rows, so lastIndex is 21.
		int lastIndex = itemsLastIndex + 1;             //加上底部的loadMoreView项
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE 
				&& visibleLastIndex == lastIndex&&listTmp.size()==this.limit && itemsLastIndex>=this.limit){
			this.start+=this.limit;
			//加载更多功能的代码    
			listViewFooter.setVisibility(View.VISIBLE);
			alert.show();
			LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();    	
			loadDataAsyncTask.execute("");      
			listViewFooter.setVisibility(View.GONE);
		}else{
			listViewFooter.setVisibility(View.GONE);
		}
		// The footer shows while the finger drags the list and is hidden again at the next state
		// change of any other kind.
		if(scrollState==OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
			listViewFooter.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Draws the rows of listData; each getView call inflates a fresh row layout and does not reuse
	 * convertView.
	 */
	public class ListViewAdapter extends BaseAdapter{
		private Context mContext;
		private List data;
		
		public ListViewAdapter(Context context){
			mContext = context;
		}
		
		public ListViewAdapter(Context context,List items){
			mContext = context;
			data = items;
		}
		
		public void addData(News item){
			data.add(item);
			
		}
		
		@Override
		public int getCount(){
			return data.size();
		}
		
		@Override
		public Object getItem(int position){
			return data.get(position);
		}
		
		@Override
		public long getItemId(int position){
			// Row id is simply the position.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent){
			View view = null;
			// Layout depends on position: with 3 items, row 0 gets the top layout, row 1 the
			// middle one and row 2 the bottom one; a single item gets the middle layout.
			if(data.size()>1){
				if(position ==0){
					view = View.inflate(mContext, R.layout.list_item_top_layout, null);
				}else if(position ==data.size() - 1){
					view = View.inflate(mContext, R.layout.list_item_bottom_layout, null);
				}else{
					view = View.inflate(mContext, R.layout.list_item_middle_layout, null);
				}
			}else{
				view = View.inflate(mContext, R.layout.list_item_middle_layout, null);
			}
			
			TextView tv = (TextView)view.findViewById(R.id.textViewMainListItem);
			TextView stv = (TextView)view.findViewById(R.id.textViewSubListItem);
			TextView tvid = (TextView)view.findViewById(R.id.textViewListItemId);
		
			News news = (News)data.get(position);
			tv.setText(news.getTitle());
			tv.setTextSize(18);
			Date tmpDate = news.getReportDate();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Second line shows author, unit and the report date formatted back as yyyy-MM-dd.
			stv.setText("姓名:"+news.getAuthor()+"      单位:"+news.getUnit()+"      发布日期:"+sdf.format(tmpDate));
			// Written into the row so the click listener can read the id back.
			tvid.setText(news.getId());
			tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			
			return view;
		}
		
	}
	
	
	
	class LoadDataAsyncTask extends AsyncTask <String, Integer, String>{
		/**
		 * Captured on the UI thread when the task object is created, before execute.
		 */
		private final int generation = loadGeneration;
		private List page = new ArrayList();
    	@Override
        protected String doInBackground(String... arg0) {
            // Errors are logged and passed on. onPostExecute tells the user and still appends this
            // task's copy of listTmp, unless a refresh or search started since.
            synchronized (listTmp) {
            // Holding the listTmp lock makes overlapping tasks run loadData one at a time, so each
            // copies its own result before the next one clears listTmp.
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
            // Runs on success and on failure alike, so rows parsed before an error are still
            // appended.
            page = new ArrayList(listTmp);
    		}
            }
            // A null result means success; only "failure" makes onPostExecute show the toast.
            return null;
        }
    	/**
         * 在主线程执行，关闭加载框并把新加载的数据加入列表
         */
    	@Override
    	protected void onPostExecute(String result) {
    		// A stale task leaves the dialog and the list untouched; the newer task dismisses the
    		// dialog and fills the list.
    		if (generation == loadGeneration) {
    		alert.dismiss();
    		if ("failure".equals(result)) {
    			Toast.makeText(TrainingActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
    		}
    		// Appends, so load-more pages follow earlier ones; refresh and search clear listData
    		// first.
    		listData.addAll(page);
    		newsAdapter.notifyDataSetChanged();
    		}
    		super.onPostExecute(result);
        }
    }
}
