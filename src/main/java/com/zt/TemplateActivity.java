/*
 * Shows a paged list of documents of one fixed type for the year passed in the intent, loading
 * limit records at a time from the server and opening a detail screen when a row is tapped.
 * onCreate, the refresh and search menu items, and scrolling to the footer each start a
 * LoadDataAsyncTask. That task runs loadData in the background to fill listTmp with one page, then
 * appends a copy of it to listData on the UI thread. The fields start, limit, docType and keyword
 * are shared by these paths and are read when the background work runs. loadGeneration lets a
 * refresh or search discard the results of tasks started before it.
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

public class TemplateActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private SearchView searchViewNews; //搜索查询控件
	/**
	 * Set by onScroll to one past the last visible row, with the footer counted as a row.
	 */
	private int visibleLastIndex = 0;   //最后的可视项索引
    private int visibleItemCount;       //当前窗口可见项总数  
    private ListViewAdapter newsAdapter;   //listview的数据适配器
    /**
     * The same list object the adapter reads, so rows appear by appending here and then calling
     * notifyDataSetChanged.
     */
    private List listData = new ArrayList();    //listview界面控件数据集合
    /**
     * Holds only the latest page, because loadData clears it first. Its size tells
     * onScrollStateChanged whether that page was full, and background tasks lock on it.
     */
    private List listTmp = new ArrayList();    //listview界面临时数据集合
    private View listViewFooter;    //listview最后一项视图
    /**
     * Advanced by limit for each further page, so the offsets go 0, 20, 40.
     */
    private int start = 0;   //数据库查询从第start记录开始
    private int limit = 20;   //每次查询记录条数
    private String docType = "高温慰问";  //查询的文档类型
    private String keyword = "";  //查询的关键字类型
    private HkDialogLoading alert;    //加载对话框控件
    private ListView listNewsView;   //listview控件
    private String year;   //年份参数
    /**
     * Incremented by refresh and search. Each LoadDataAsyncTask records the value when it is
     * created, and onPostExecute drops its page if the value has changed since.
     */
    private int loadGeneration = 0;
    
    /*
     * 功        能：加载状态信息，并与服务器交互，加载状态信息
     */
    public void loadData(final int start, final int limit, final String docuType, final String keyword) throws Exception{
    	// Cleared first so that an empty or failed reply leaves none of the previous page behind.
    	listTmp.clear();
    	CommonFunction cf = new CommonFunction();
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("start", Integer.valueOf(start).toString());
        map.put("limit", Integer.valueOf(limit).toString());
        map.put("docType", docuType);
        map.put("key", keyword);
        map.put("os", "android");
        map.put("year",year);
        // A literal "failure" reply returns with listTmp empty, so the task appends nothing and
        // shows no toast, because its result stays null.
        String newsItemsReturn = cf.sendRequest(LoginData.getServerName() + "/pad.do?method=getNews", map, LoginData.getLoginSessionId());
        //获取返回参数失败 则终止加载数据过程
		if (newsItemsReturn.equals("failure"))
			return;
		// Any other reply must be a JSON array. A malformed reply throws JSONException, which the
		// task reports as a failure.
		JSONArray jsonArray = new JSONArray(newsItemsReturn);
		for(int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = (JSONObject) jsonArray.get(i);
            String id = jsonObj.getString("id");
            String title = jsonObj.getString("title");
            String documentType = jsonObj.getString("documentType");
            // reportDate must be a yyyy-MM-dd string. A non-string value or a bad date throws and
            // stops the loop, but rows added before it stay in listTmp and are still shown.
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
    
    /*
     * 功        能：视图控件创建物理视图方法
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity);
		//获取year参数，设置标题名称
		year = getIntent().getStringExtra("year");
		// With year "2015" the title becomes 2015年高温慰问. A missing extra gives "null年高温慰问".
		setTitle(year + "年高温慰问");
		alert = new HkDialogLoading(this);
		// Dismissed by the first task's onPostExecute.
		alert.show();
		//获取视图Listview控件
		listNewsView = (ListView) findViewById(R.id.listViewNews);
        // The footer stays hidden until the user drags the list.
        listViewFooter = LayoutInflater.from(this).inflate(R.layout.pull_refresh, null);
        listNewsView.addFooterView(listViewFooter);
        listViewFooter.setVisibility(View.GONE);
		newsAdapter = new ListViewAdapter(this,listData);
		listNewsView.setAdapter(newsAdapter);
		//listview单击响应事件，获取ListViewId，进入新闻文档明细页面
		listNewsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adv, View view,  int position, long id) {
				// The record id is read from the hidden text view that getView fills, not derived
				// from position.
				TextView tv = (TextView)view.findViewById(R.id.textViewListItemId);
				 final String ids = (String)tv.getText();
				 Intent intent =new Intent();
				 intent.putExtra("id", ids);
				 intent.setClass(TemplateActivity.this, NewsDetailsActivity.class);
				 startActivity(intent);
			}
		});
        listNewsView.setOnScrollListener(this);
        LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
    	// The first page, with start 0 and an empty keyword.
    	loadDataAsyncTask.execute("");
	}
	
    /*
     * 功        能：创建菜单方法
     */
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.template_menu, menu);
    	CommonFunction function = new CommonFunction();
		try {
			// Reflection-related exceptions are only printed, and the menu is still inflated and
			// returned.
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
    
    /*
     * 功        能：点击菜单项后响应方法
     */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
    	switch (item.getItemId()) {
    	case android.R.id.home: //返回图标被单击
    		// The activity is popped from App's stack before finishing. onKeyDown does the same
    		// for the back key.
    		App.getInstance().popActivity();
            finish();
    		break;
    	case R.id.menu_news_refresh: //刷新菜单项被单击
		    // Resets paging and the filter. Incrementing loadGeneration makes any task still
		    // running drop its page, so rows from the old query cannot be mixed in.
		    start=0;
		    docType="高温慰问";
		    keyword="";
		    listData.clear();
		    newsAdapter.notifyDataSetChanged();
		    loadGeneration++;
		    alert.show();
			LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
	    	loadDataAsyncTask.execute("");
	    	break;
    	case R.id.menu_news_query: //查询菜单项被单击
    		AlertDialog.Builder dialogNewKeyword = new AlertDialog.Builder(this);
        	dialogNewKeyword.setTitle("关键字查询");
            final View keywordDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_query_keyword, null);
            dialogNewKeyword.setView(keywordDialogView);
            dialogNewKeyword.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditText keywordEditView = (EditText) keywordDialogView.findViewById(R.id.editTextDialogKeyword);
					start=0;
					docType="高温慰问";
					// The keyword is read only when the dialog is confirmed. Empty text behaves
					// like a refresh.
					keyword=keywordEditView.getText().toString();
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
    		result = super.onOptionsItemSelected(item);
    		break;
    	}
		return result;
    }
	
	/*
     * 功        能：按键响应方法
     */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: //点击下面的返回键
			App.getInstance().popActivity();
	        finish();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	/*
     * 功        能：监听listivew是否滚动到最后
     */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	    this.visibleItemCount = visibleItemCount;
	    // With 20 items plus the footer, showing rows 12 to 20 gives 12 + 9 = 21.
	    visibleLastIndex = firstVisibleItem + visibleItemCount;
	}

	/*
     * 功        能：listivew滚动变化监听，如果滚动到最后进行下一页记录加载
     */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	    // A page is requested only when scrolling stops with the footer in view, the last page was
	    // full and at least one full page is listed. For example, with 20 rows, a last page of 20
	    // records and the footer visible, start goes from 0 to 20. A last page of 7 records stops
	    // further requests.
	    int itemsLastIndex = newsAdapter.getCount(); // 数据集最后一项的索引
	    int lastIndex = itemsLastIndex + 1; // 加上底部的footerView
	    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex 
	    	&& listTmp.size() == limit && itemsLastIndex >= limit) {
	    	   start = start + limit;
	           listViewFooter.setVisibility(View.VISIBLE);
	           alert.show();
	           LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
	           loadDataAsyncTask.execute("");
	    	   // execute returns at once, so the footer is hidden again immediately. The loading
	    	   // dialog marks the pending load.
	    	   listViewFooter.setVisibility(View.GONE);
        } else {
            listViewFooter.setVisibility(View.GONE);
        }
	    if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
	        listViewFooter.setVisibility(View.VISIBLE);
	    }
	}

	class LoadDataAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Captured on the UI thread when the task is constructed, before doInBackground runs.
         */
        private final int generation = loadGeneration;
        /**
         * This task's own copy of the page, taken in finally so it reflects listTmp even after an
         * exception.
         */
        private List page = new ArrayList();
        @Override
        protected String doInBackground(String... params) {
        	// Every failure is printed and passed on to onPostExecute, which tells the user and
        	// still appends this task's copy of listTmp, unless a refresh or search started since.
        	synchronized (listTmp) {
        	try {
        		loadData(start,limit,docType,keyword);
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
				page = new ArrayList(listTmp);
			}
        	}
            // null means success, since onPostExecute only checks for "failure".
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        	// A stale task leaves the dialog alone, and the newer task dismisses it.
        	if (generation == loadGeneration) {
        	alert.dismiss();
        	if ("failure".equals(result)) {
        		Toast.makeText(TemplateActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
        	}
			listData.addAll(page);
       	    newsAdapter.notifyDataSetChanged();
        	}
            super.onPostExecute(result);
        }
    }

	/*
     * 功        能：文档数据的listview控件数据适配器内部类
     */
	public class ListViewAdapter extends BaseAdapter {
		/**
		 * Shares the list passed in. addData appends to it without notifying, so callers must call
		 * notifyDataSetChanged.
		 */
		private List data;
	    private Context mContext;

	    public ListViewAdapter(Context context) {
	        super();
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
	        // The position serves as the id. The record id lives in the hidden text view.
	        return position;
	    }
	 
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	View view;
	    	// Two or more rows use the top, middle and bottom layouts, so three items at positions
	    	// 0, 1 and 2 get top, middle and bottom. A single row uses the middle layout.
	    	if(data.size() > 1){
	    		if (position == 0){
	    			view = View.inflate(mContext, R.layout.list_item_top_layout, null); 
	    		} else if(position == (data.size() - 1)){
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
    		News news = (News)data.get(position);
    		tv.setText(news.getTitle());
    		tv.setTextSize(18);
    		Date tmpDate = news.getReportDate();
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    		stv.setText("发布日期:"+ sdf.format(tmpDate));
    		tvid.setText(news.getId());
    		// valueOf("END") yields TruncateAt.END, so long titles are cut at the end.
    		tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
	        return view;
	    }
	}	
	
}
