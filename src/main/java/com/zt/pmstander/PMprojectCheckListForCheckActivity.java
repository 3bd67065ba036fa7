/*
 * Shows a paged list of project checks fetched from the server, twenty rows per request, and opens
 * PMprojectCheckListProblemActivity with the id and title of a tapped row. LoadDataAsyncTask runs
 * loadData under loadLock and takes the page it produced. On the UI thread it appends that page to
 * listData, the list the adapter displays. Scrolling onto the footer requests the next page as
 * long as the last page was full. The menu can filter by an organisation from orgIdArray or
 * refresh without a filter. Both menu actions reset start and listData and bump loadGeneration, so
 * results from loads begun earlier are discarded.
 */
package com.zt.pmstander;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 集团管理检查list类
 * 
 */
public class PMprojectCheckListForCheckActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	private ListView mLisView;
	private ListViewAdapter mListViewAdapter;
	/**
	 * listData is the same list the adapter shows. listTmp holds only the most recently appended
	 * page; each load fills its own list in the background and the UI thread appends it.
	 */
	private List listData = new ArrayList();
	private List listTmp = new ArrayList();
	private List loadedPage = new ArrayList();
	/**
	 * Held across loadData and the read of loadedPage, so another task cannot replace one task's
	 * page before that task takes it.
	 */
	private final Object loadLock = new Object();
	/**
	 * Incremented by each reset. Every LoadDataAsyncTask copies this value when it is constructed
	 * and applies its page only if the value is still the same.
	 */
	private int loadGeneration = 0;
	/**
	 * Row offset sent with the next request. It advances by limit for each extra page, for example
	 * 0, 20, 40, and returns to 0 on a reset.
	 */
	private int start = 0;
	private int limit = 20;
	private View listViewFooter;
	/**
	 * This index counts the footer as an item: with 20 rows it reaches 21 once the footer is on
	 * screen.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	private String name = "";
	// 组织ID
	private String orgId = "";
	// 所属组织
	private String projectOrgId;
	private HkDialogLoading alert;
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Parallel to orgIdArray, with fourteen entries each: choosing the name at position i in the
	 * dialog makes the id at position i the projectOrgId.
	 */
	private String[] orgNameArray = new String[] { "示例组织一", "示例组织二", "示例组织三",
			"示例组织四", "示例组织五", "示例组织六", "示例组织七", "示例组织八", "示例组织九", "示例组织十", "东北公司",
			"天津公司", "西南公司", "城规公司" };
	private String[] orgIdArray = new String[] { "ZTJS01", "ZTJS02", "ZTJS03",
			"ZTJS04", "ZTJS05", "ZTJS06", "ZTJS07", "ZTJS08", "ZTJS09", "ZTJS10",
			"ZTJS11", "ZTJS12", "ZTJS13", "ZTJS14" };

	//组织名称选择下标
	private int checkWhich = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_projectcheck_list_activity);
		setProgressBarIndeterminateVisibility(false);
		// Shown before the first request and dismissed in LoadDataAsyncTask.onPostExecute.
		alert = new HkDialogLoading(this);
		alert.show();
		init();
	}

	// 初期化函数
	void init() {
		name = getIntent().getStringExtra("name");
		orgId = getIntent().getStringExtra("orgId");
		mLisView = (ListView) findViewById(R.id.pm_projectcheck_list_listView);
		// 加载列表底部"加载中"view
		listViewFooter = LayoutInflater.from(this).inflate(
				R.layout.pull_refresh, null);
		// The footer is added as not selectable, so tapping it gives no item click and every
		// clicked position indexes listData directly. It still counts as one list item in
		// onScroll.
		mLisView.addFooterView(listViewFooter, null, false);
		listViewFooter.setVisibility(View.GONE);
		// The adapter keeps a reference to listData itself, so appending to listData and calling
		// notifyDataSetChanged is enough to show new rows.
		mListViewAdapter = new ListViewAdapter(this, this.listData);
		setTitle(name);
		// 生成动态数组，加入数据
		mLisView.setAdapter(mListViewAdapter);
		// 添加滚动监听
		mLisView.setOnScrollListener(this);
		// 载入数据
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute(new String[] { "" });
		mLisView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adv, View v, int position,
					long arg3) {
				PMProjectCheck gdp = (PMProjectCheck) listData.get(position);
				Intent intent = new Intent();
				intent.putExtra("id", gdp.getId());
				intent.putExtra("title", gdp.getTitle());
				intent.setClass(PMprojectCheckListForCheckActivity.this, PMprojectCheckListProblemActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 取得消息信息
	 * 
	 * @throws ParseException
	 * @throws JSONException
	 */
	public void loadData(int start, int limit) throws JSONException,
			ParseException {
		// Every load fills a new list. Once appended, its size shows whether a full page came
		// back, which onScrollStateChanged uses to decide on further paging.
		loadedPage = new ArrayList();
		// 通信网络实例
		String strReturn = "";
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		map.put("start", Integer.valueOf(start).toString());
		map.put("limit", Integer.valueOf(limit).toString());
		map.put("os", "android");
		map.put("orgId", orgId);
		// projectOrgId is read while the request is built, so the value set before execute is the
		// one sent.
		map.put("projectOrgId", projectOrgId);
		try {
			// 通信取得的结果
			strReturn = cf.sendRequest(LoginData.getServerName()
					+ "/pad.do?method=getGroupAndAreaPMProjectCheckList", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On "failure", or when the request throws, the new list stays empty. No rows are added and
		// paging stops.
		if (!strReturn.equals("failure")) {
			// A reply that is not a JSON array, or a row missing one of the six keys, throws
			// JSONException out of the loop. Rows added before that stay in loadedPage and are
			// still appended.
			JSONArray jsonArray = new JSONArray(strReturn);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String id = jsonObj.getString("id");
				String title = jsonObj.getString("title");
				String checkName = jsonObj.getString("checkName");
				String alarmLamp = jsonObj.getString("alarmLamp");
				String checkScore = jsonObj.getString("checkScore");
				String orgName = jsonObj.getString("orgName");
				PMProjectCheck pmProjectCheck = new PMProjectCheck();
				pmProjectCheck.setId(id);
				pmProjectCheck.setTitle(title);
				pmProjectCheck.setCheckName(checkName);
				pmProjectCheck.setOrgName(orgName);
				// Score and lamp arrive as strings and are parsed here; the lamp code selects the
				// icon in getView.
				pmProjectCheck.setCheckScore(Float.parseFloat(checkScore));
				pmProjectCheck.setAlarmLamp(Integer.parseInt(alarmLamp));
				loadedPage.add(pmProjectCheck);
			}
		}
	}

	/**
	 * listviewAdapter生成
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

		public void addData(PMProjectCheck item) {
			data.add(item);
		}

		// Defined the number of items passed in
		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row view is inflated on every call, and convertView is not reused.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			view = View.inflate(mContext,
					R.layout.pmstander_projectcheck_list_item, null);
			// 显示标题
			TextView tv = (TextView) view.findViewById(R.id.textViewMainListItem);
			// 显示内容
			TextView stv = (TextView) view.findViewById(R.id.textViewSubListItem);
			// 颜色灯
			ImageView lightImg = (ImageView) view.findViewById(R.id.light);
			PMProjectCheck item = (PMProjectCheck) data.get(position);
			tv.setText(item.getTitle());
			String checkName = item.getCheckName();
			String orgName = item.getOrgName();
			stv.setText("检查名称:" + checkName + "     所属组织:" + orgName + "    得分:"
					+ item.getCheckScore());
			int light = item.getAlarmLamp();
			// Lamp codes: -1 hides the icon, and 0, 2 and 3 pick red, yellow and green. Any other
			// value, such as 1, leaves the image as the layout defines it.
			switch (light) {
			// 不显示灯
			case -1:
				lightImg.setVisibility(View.INVISIBLE);
				break;
			// 红色灯
			case 0:
				lightImg.setImageResource(R.drawable.icon_light_red);
				break;
			// 黄色灯
			case 2:
				lightImg.setImageResource(R.drawable.icon_light_yellow);
				break;
			// 绿色灯
			case 3:
				lightImg.setImageResource(R.drawable.icon_light_green);
				break;
			}
			return view;
		}
	}

	/**
	 * 滚动事件处理
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 保存当前可见项总数
		this.visibleItemCount = visibleItemCount;
		// 最后的可视项索引
		visibleLastIndex = firstVisibleItem + visibleItemCount;
	}

	/**
	 * 滚轮事件
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: after one full page the adapter holds 20 rows, and the footer makes 21 items.
		// If onScroll reports first 12 with 9 visible, visibleLastIndex is 21, equal to lastIndex.
		// With listTmp holding 20 rows, start moves to 20 and the next page is requested. A short
		// last page, for example 7 rows, fails listTmp.size() == limit and ends paging.
		int itemsLastIndex = mListViewAdapter.getCount(); // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && listTmp.size() == limit
				&& itemsLastIndex >= limit) {
			start = start + limit;
			// 显示"加载中"
			listViewFooter.setVisibility(View.VISIBLE);
			alert.show();
			LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
			// execute returns at once, so the footer is hidden again straight after; the loading
			// dialog stays up until the page arrives.
			loadDataAsyncTask.execute(new String[] { "" });
			// 隐藏"加载中"
			listViewFooter.setVisibility(View.GONE);
		} else {
			// 隐藏"加载中"
			listViewFooter.setVisibility(View.GONE);
		}
		// 滚轮开始滚动时，加上"加载中"，显示一些动画，用户等待数据
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			// Shown while a finger drags; the next idle state hides it again in either branch
			// above.
			listViewFooter.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 异步载入数据类
	 * 
	 * 
	 */
	class LoadDataAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * Captured when the task is constructed, so a task must be created after loadGeneration++
		 * for its result to be kept.
		 */
		private final int generation = loadGeneration;
		private List page = new ArrayList();

		@Override
		protected String doInBackground(String... params) {
			synchronized (loadLock) {
				try {
					// start and limit are read when the task runs, not when it was created.
					loadData(start, limit);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Read inside the lock: loadData assigns a new list to loadedPage on each call, so
				// this takes the list that this call built.
				page = loadedPage;
			}
			return null;
		}

		protected void onPostExecute(String result) {
			// A load started before the latest refresh or organisation choice is dropped.
			if (generation != loadGeneration) {
				// The loading dialog stays up here and is left to the task started by the latest
				// reset.
				return;
			}
			alert.dismiss();
			// 载入后更新数据列表
			listTmp = page;
			listData.addAll(listTmp);
			mListViewAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	/**
	 * 生成toolbar菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.pmstander_projectcheck_list_forcheck_menu, menu);
		// A non-empty orgId from the Intent hides the organisation filter item.
		if(orgId!=null&&!orgId.equals("")){
			menu.findItem(R.id.menu_pm_projectcheck_list_query).setVisible(false);;
		}
		CommonFunction function = new CommonFunction();
		try {
			//icon显示文字的转换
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

	/**
	 * 菜单选择事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_pm_projectcheck_list_query:	
			new AlertDialog.Builder(this)
			.setTitle("请选择")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(orgNameArray, checkWhich, 
			    new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	// Order matters here. loadGeneration++ comes before the task is
				    	// constructed, so the task's captured generation matches. projectOrgId is
				    	// set before execute, so the request carries the chosen id.
				    	start = 0;
						listData.clear();
						loadGeneration++;
						mListViewAdapter.notifyDataSetChanged();					
						LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
						projectOrgId = orgIdArray[which];
						loadDataAsyncTask.execute(new String[0]);
						alert.show();
						//对which做操作即可
						checkWhich = which;
				    	dialog.dismiss();
				    }
			    }
			   ).setNegativeButton("取消", null).show();
			break;
		case R.id.menu_pm_projectcheck_list_refresh:
			start = 0;
			listData.clear();
			loadGeneration++;
			// An empty projectOrgId drops the organisation filter, while checkWhich keeps the last
			// choice for the dialog.
			projectOrgId = "";
			mListViewAdapter.notifyDataSetChanged();
			LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
			loadDataAsyncTask.execute(new String[] { "" });
			alert.show();
			// 隐藏"加载中"
			listViewFooter.setVisibility(View.GONE);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
