/*
 * Shows a paged, filterable list of documents fetched from the server. onCreate builds the
 * ListView with a footer and an adapter over listData, then starts LoadDataAsyncTask. The task
 * runs loadData on a background thread to fill listTmp with one page, then appends it to listData
 * on the UI thread. The fields start, limit, docType and keyword are shared: menu choices reset
 * them and clear the list, and stopping with the footer in view advances start by one page before
 * a new task runs. Tapping a row opens FileDetailsActivity with that row's id.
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
import com.zt.data.Files;
import com.zt.data.FilesListViewAdapter;
import com.zt.data.LoginData;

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

public class FileActivity extends BaseActivity implements AbsListView.OnScrollListener
{
	//提示进度对话框
	private HkDialogLoading alert;
	//文件列表容器
	private List listData = new ArrayList();
	//文件列表临时容器
	private List listTmp = new ArrayList();
	//文件列表ListView
	private ListView listFilesView;
	//文件列表ListView适配器
	private FilesListViewAdapter filesListViewAdapter;
	//文件列表索引开始
	private int start = 0;
	//每页个数
	private int limit = 20;
	//查询文件类型（文件/通知/党群文件）
	private String docType = "";
	//查询关键字
	private String keyword = "";
	//列表尾部自定义查看更多View
	private View listViewFooter;
    //可视项目个数
    private int visibleItemCount;
    //列表滑动的时候，可见列表中的最后一项index
    private int visibleLastIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.files_activity);
		
		//创建并显示用户提示进度对话框
		alert = new HkDialogLoading(this);
		// Every load path shows this dialog before starting a task, and onPostExecute dismisses
		// it.
		alert.show();
		
		listFilesView = (ListView) findViewById(R.id.listViewFiles);
		//创建自定义查看更多View
		listViewFooter = LayoutInflater.from(this).inflate(R.layout.pull_refresh, null);
		// The footer is added before setAdapter, which older ListView versions require.
		listFilesView.addFooterView(listViewFooter);
		//设置自定义更多视图缺省状态
        listViewFooter.setVisibility(View.GONE);
		//文件列表适配器
		filesListViewAdapter = new FilesListViewAdapter(this,listData);
		listFilesView.setAdapter(filesListViewAdapter);
		listFilesView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> adv, View view, int position, long id)
			{
				//获得列表项TextView的值
				TextView tv = (TextView)(view.findViewById(R.id.textViewListItemId));
				// A clicked view that lacks this TextView is ignored, so no detail screen is
				// opened for it.
				if (tv == null)
				{
					return;
				}
				// The cast assumes the adapter set the id text as a String.
				String ids = (String)tv.getText();

				Intent intent = new Intent();
				intent.putExtra("id", ids);
				intent.setClass(FileActivity.this, FileDetailsActivity.class);
				startActivity(intent);
			}
		});
		listFilesView.setOnScrollListener(this);
		
		//执行异步线程
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		// The first page uses start 0, limit 20, and an empty type and keyword.
		loadDataAsyncTask.execute("");
	}
	
	/**
	 * 从服务器读取文件列表数据
	 * @param start 文件列表索引开始
	 * @param limit 每页个数
	 * @param docuType 查询文件类型（文件/通知/党群文件）
	 * @param keyword 查询关键字
	 * @throws Exception
	 */
	public void loadData(int start,int limit,String docuType,String keyword) throws Exception
	{
		// Cleared first so listTmp holds only this call's page, even if the request below throws.
		listTmp.clear();
		
		CommonFunction cf = new CommonFunction();
		Map<String,String> map = new HashMap<String,String>();
		// The server pages by offset: for example, the third page is sent as start 40, limit 20.
		map.put("start", Integer.valueOf(start).toString());
		map.put("limit", Integer.valueOf(limit).toString());
		map.put("documentType", docuType);
		map.put("keyword", keyword);
		map.put("orgId", "ZTJS00");
		map.put("os", "android");
		
		//获得文件列表Json格式返回值
		String filesItemsReturn = cf.sendRequest(LoginData.getServerName() + "/pad.do?method=getDocument",map,LoginData.getLoginSessionId());
		
		// A plain "failure" reply adds no rows and throws nothing, so the task returns null and
		// onPostExecute sees an empty listTmp.
		if(!filesItemsReturn.equals("failure"))
		{
			// The reply must be a JSON array of objects with id, title, documentType and
			// reportDate. A missing key throws and stops the loop, and the task then drops the
			// partial page.
			JSONArray jsonArray = new JSONArray(filesItemsReturn);
			
			for(int i=0;i<jsonArray.length();i++)
			{
				JSONObject jsonObj = (JSONObject)jsonArray.get(i);
				String id = jsonObj.getString("id");
				String title = jsonObj.getString("title");
				String documentType = jsonObj.getString("documentType");
				
				//转换JSON时间格式为日期格式
				String dateStr = (String)jsonObj.get("reportDate");
				// parse reads only the leading yyyy-MM-dd part, so a trailing time is ignored. A
				// value that doesn't start with that pattern throws ParseException, which the task
				// catches.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date reportDate = sdf.parse(dateStr);

				Files files = new Files();
				files.setId(id);
				files.setTitle(title);
				files.setDocumentType(documentType);
				files.setReportDate(reportDate);
				
				listTmp.add(files);
			}
		}
		
	}
	
    /**
     * 捕获返回按钮点击事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
        	// Back and the title-bar home icon both call App's popActivity before finishing, and
        	// return true so the key is consumed.
        	App.getInstance().popActivity();
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
	/**
	 * 点击菜单项事件
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			//点击了标题栏中的返回图标，事件为退出当前Activity
			case android.R.id.home:
	        	App.getInstance().popActivity();
	            this.finish();
	            return true;
			//点击了刷新菜单项
			case R.id.menu_file_refresh:
				//重置相关参数
				start = 0;
				docType="";
				keyword="";
				//清空文件列表
				listData.clear();
				filesListViewAdapter.notifyDataSetChanged();
				//显示进度
				alert.show();
				//执行异步查询
				LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
				loadDataAsyncTask.execute("");
				return true;
				
			//点击了关键字查询菜单项
			case R.id.menu_file_query:
				//显示关键字查询对话框
				AlertDialog.Builder dialogFileKeyword = new AlertDialog.Builder(this);
				dialogFileKeyword.setTitle("关键字查询");
				
				//获得关键字对话框View
				LayoutInflater layoutInflaterFileKeyword = LayoutInflater.from(this);
				final View keywordDialogView = layoutInflaterFileKeyword.inflate(R.layout.dialog_query_keyword, null);
				dialogFileKeyword.setView(keywordDialogView);
				dialogFileKeyword.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						//捕获输入的关键字
						EditText keywordEditView = (EditText)keywordDialogView.findViewById(R.id.editTextDialogKeyword);
						
						//重置相关参数
						start = 0;
						docType="";
						// The keyword is read when OK is pressed. The type filter is cleared at
						// the same time.
						keyword=keywordEditView.getText().toString();
						//清空文件列表
						listData.clear();
						filesListViewAdapter.notifyDataSetChanged();
						//显示进度
						alert.show();
						//执行异步查询
						LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
						loadDataAsyncTask.execute("");
					}
				});
				dialogFileKeyword.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				dialogFileKeyword.create().show();
				return true;
			//点击了文件菜单项
			case R.id.menu_file_file:
				//重置相关参数
				start = 0;
				// These type strings are sent unchanged as documentType.
				docType="文件";
				keyword="";
				//清空文件列表
				listData.clear();
				filesListViewAdapter.notifyDataSetChanged();
				//显示进度
				alert.show();
				//执行异步查询
				LoadDataAsyncTask loadDataAsyncTask1 = new LoadDataAsyncTask();
				loadDataAsyncTask1.execute("");
				return true;
			//点击了通知菜单项
			case R.id.menu_file_announce:
				//重置相关参数
				start = 0;
				docType="通知";
				keyword="";
				//清空文件列表
				listData.clear();
				filesListViewAdapter.notifyDataSetChanged();
				//显示进度
				alert.show();
				//执行异步查询
				LoadDataAsyncTask loadDataAsyncTask2 = new LoadDataAsyncTask();
				loadDataAsyncTask2.execute("");
				return true;
			//点击了党群文件菜单项
			case R.id.menu_file_party:
				//重置相关参数
				start = 0;
				docType="党群文件";
				keyword="";
				//清空文件列表
				listData.clear();
				filesListViewAdapter.notifyDataSetChanged();
				//显示进度
				alert.show();
				//执行异步查询
				LoadDataAsyncTask loadDataAsyncTask3 = new LoadDataAsyncTask();
				loadDataAsyncTask3.execute("");
				return true;
			default:
				// Unhandled items go to the base class.
				return super.onOptionsItemSelected(item);
		}
	}
	
    /**
     * 从服务器异步读取文件列表数据
     */
	class LoadDataAsyncTask extends AsyncTask<String ,Integer,String>
	{
		/**
		 * loadData reads start, limit, docType and keyword when the task runs. Every exception is
		 * logged and reported as "failure", so onPostExecute drops listTmp, moves start back one
		 * page and tells the user.
		 */
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				loadData(start,limit,docType,keyword);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				return "failure";
			}
			catch (ParseException e)
			{
				e.printStackTrace();
				return "failure";
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return "failure";
			}
			// Null means success. Any other result is treated as a failure in onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			//取消进度对话框
			alert.dismiss();
			if (result != null)
			{
				// Clearing here means a page that was only partly parsed is never appended.
				listTmp.clear();
				// This undoes the page advance made in onScrollStateChanged. For example, a failed
				// load at start 40 moves back to 20, so the next bottom scroll asks for 40 again.
				// max keeps the first page at 0.
				start = Math.max(0, start - limit);
				Toast.makeText(FileActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
			else if (listTmp.isEmpty())
			{
				// A "failure" reply brings no rows; the next scroll asks for the page again.
				start = Math.max(0, start - limit);
			}
			//将临时容器中的数据添加到原容器中
			listData.addAll(listTmp);
			//通知适配器数据发生了改变
			filesListViewAdapter.notifyDataSetChanged();
			// listData now holds every page loaded so far under the current filter.
			super.onPostExecute(result);
		}
	}

	/**
	 * onScroll 滚动时一直回调，直到停止滚动时才停止回调。 单击时回调一次。 有惯性滑动时，手指离开后会惯性滑动，
	 * 并回调一次，惯性滑动结束后又会回调一次。
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	     this.visibleItemCount = visibleItemCount;
	     // This is one past the last visible position. For example, first 5 and count 16 gives 21.
	     visibleLastIndex = firstVisibleItem + visibleItemCount;
	}
	
	/**
	 * 列表滚动状态改变的回调函数。状态从滑动到停止或者从停止到滑动
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		//获得文件列表适配器中的项目数
        int itemsLastIndex = filesListViewAdapter.getCount();
        //加上列表尾部的查看更多View
        int lastIndex = itemsLastIndex + 1;
        
        // getCount plus 1 counts the footer, so a load starts only when scrolling stops with the
        // footer visible. For example, with 20 rows, visibleLastIndex 21 matches. start is
        // advanced before execute because the task reads the field when it runs.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex)
        {
        	//索引开始后移一页
        	start += limit;
        	//设置自定义更多视图显示
        	listViewFooter.setVisibility(View.VISIBLE);
			//启动读取更多数据进度对话框
			alert.show();
			//加载更多数据
        	LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
        	loadDataAsyncTask.execute("");
        	//设置自定义更多视图隐藏
        	listViewFooter.setVisibility(View.GONE);
        }
        if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
    	{
        	// Starting a drag reveals the footer. It is hidden again only when a load is
        	// triggered.
        	listViewFooter.setVisibility(View.VISIBLE);
    	}

	}
	
	/**
	 * 标题栏菜单初始化
	 */
	public boolean onCreateOptionsMenu (Menu menu) 
	{
		//加载res->menu->files_menu菜单布局
		getMenuInflater().inflate(R.menu.files_menu, menu);   
		//实例化公用函数类
		CommonFunction cf = new CommonFunction();   
		//打开菜单的图标显示
		try
		{
			// Any reflection failure is only logged, and the menu is still shown without icons.
			cf.setMenuIconVisible(menu, true);
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}   
		return super.onCreateOptionsMenu(menu); 
	}
	
}
