/*
 * Shows a paged, filterable list of group check records loaded from the server, and opens a detail
 * screen or an add screen from it. At startup init calls loadYear. Once the year list arrives, the
 * first year is selected and refresh runs, so the first list request already carries a year. The
 * filter fields are set by the popups, the branch dialog and the search box, and every change
 * calls refresh. refresh clears listData and calls loadData, whose request sends the current
 * filters with start and limit from the base class. Replies are appended to listData, and
 * ListAdapter draws rows from that same list.
 */
package com.zt.pmstander.groupcheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.OnPullToRefreshListener;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupCheckListActivity extends PullToRefreshListActivity {

	// 列表数据
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	// 以布局文件形式实例化一个LayoutInflater
	private LayoutInflater layoutInflater;
	/**
	 * Each popup is built on its first use and then reused, so the item lists and listeners are
	 * created once. yearPop is the exception: it stays null until the year request succeeds.
	 */
	private PopupWindow popLig, popSor, popUps, popCon, popOrg, yearPop;

	private TextView tv_year, tv_org, tv_subOrg, tv_constructionStage, tv_upStandardInfo, tv_sort, tv_light;
	private EditText et_search;

	/**
	 * Loading dialog shown by loadData and dismissed in both the success and the error path.
	 */
	private HkDialogLoading alert;

	/**
	 * Queue created by this activity for list requests only; loadYear sends its request through
	 * VolleySingleton instead, so cancelling this queue does not touch the year request.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * Tag set on every list request so refresh can cancel them all in one call before reloading.
	 */
	private final Object loadTag = new Object();
	private ListAdapter mAdapter;

	private Map<String, String> params = new HashMap<String, String>();

	/**
	 * Filter values sent by loadData. An empty string is the unselected state and is sent as is,
	 * and each popup maps its first "不限" entry back to empty.
	 */
	private String projectOrManagerName = "";
	private String orgId = "";
	private String constructionStage = "";
	private String upStandardInfo = "";
	private String sortType = "";
	/**
	 * Stays empty until a completion choice is made; after that it holds the chosen index, "0" or
	 * "1".
	 */
	private String checkEnd = "";
	/**
	 * Filled from the first entry of the server's year list, and passed on to the detail and add
	 * screens.
	 */
	private String year = "";
	private String subOrg = "";
	/**
	 * Built on first use and kept, so its EditText keeps the last typed text between openings.
	 */
	private AlertDialog subOrgDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pm_groupcheck_list);

		init();
	}

	void init() {
		tv_year = (TextView) findViewById(R.id.tv_year);
		tv_org = (TextView) findViewById(R.id.tv_org);
		tv_subOrg = (TextView) findViewById(R.id.tv_subOrg);
		tv_constructionStage = (TextView) findViewById(R.id.tv_constructionStage);
		tv_upStandardInfo = (TextView) findViewById(R.id.tv_upStandardInfo);
		tv_sort = (TextView) findViewById(R.id.tv_sort);
		tv_light = (TextView) findViewById(R.id.tv_light);
		et_search = (EditText) findViewById(R.id.et_search);

		// The listview field comes from the base class and is set here before the pull-to-refresh
		// listener is attached.
		listview = getListView();
		listview.setOnScrollListener(this);
		listview.setDividerHeight(0);

		layoutInflater = LayoutInflater.from(this);// 获取服务对象

		alert = new HkDialogLoading(this);

		mRequestQueue = Volley.newRequestQueue(this);

		mAdapter = new ListAdapter();
		setListAdapter(mAdapter);

		// The start and limit arguments are not read here; loadData takes paging values from
		// getStart and getLimit when its request body is built.
		setOnPullToRefreshListener(new OnPullToRefreshListener() {

			@Override
			public void onRefresh(int start, int limit) {
				loadData();
			}

		});

		// 年份加载完成后再刷新列表
		loadYear();
	}

	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.tv_year:
			// The year popup exists only after loadYear has succeeded, so a tap before that, or
			// after a failed year request, does nothing.
			if (yearPop != null)
				yearPop.showAsDropDown(view);
			break;

		case R.id.tv_org:
			showOrgPop();
			break;

		case R.id.tv_subOrg:

			showSubOrgDialog();

			break;

		case R.id.tv_search:
			// Concatenating with "" turns the Editable into a String. The search text takes effect
			// only when the search view is tapped, not while typing.
			projectOrManagerName = et_search.getText() + "";
			refresh();
			break;

		case R.id.tv_clear:
			// Clearing empties both the box and the filter, then reloads the list without a name
			// filter.
			et_search.setText("");
			projectOrManagerName = "";
			refresh();
			break;

		case R.id.tv_constructionStage:
			showConPop();
			break;

		case R.id.tv_upStandardInfo:

			showUpsPop();

			break;

		case R.id.tv_sort:

			showSorPop();

			break;

		case R.id.tv_light:

			showLogPop();

			break;

		default:
			break;
		}
	}

	private void showSubOrgDialog() {

		 
			
			// The dialog is created once. Later taps re-show the same instance along with its
			// EditText, so the previous text is still there.
			if (subOrgDialog == null) {
			   AlertDialog.Builder builderDialog = new AlertDialog.Builder(this);
			   builderDialog.setTitle("分公司查询");
			   builderDialog.setIcon(android.R.drawable.ic_dialog_info);
			   final  EditText dialogView = new EditText(this);
			   dialogView.setHint("请输入分公司名称");
			   builderDialog.setView(dialogView);
			   builderDialog.setPositiveButton("确认",new DialogInterface.OnClickListener() {
         
			    @Override
			    public void onClick(DialogInterface dialog, int which) {                             
			       
			    	      // An empty entry sets subOrg to "", which removes the branch filter and
			    	      // clears the label.
			    	      subOrg = dialogView.getText()+"";
			    	      
			    	      tv_subOrg.setText(subOrg);
			    	      
						          // The dialog is dismissed before refresh so the loading dialog
						          // from loadData is not shown behind it.
						          dialog.dismiss();
						          
						          refresh();
			        	                       
			     }});
			   builderDialog.setNegativeButton("取消", null);
			   
			    subOrgDialog =  builderDialog.create();
			}
			subOrgDialog.show();
		 

	}

	private void loadYear() {

		BaseStringRequest request = new BaseStringRequest(Method.POST, LoginData.getServerName() + "/padPm.do?method=getYearList", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				// Each element is expected to carry a "year" key; a missing key makes toString
				// throw inside this callback.
				List<Map<String, Object>> list = Util.jsonToList(response);
				final int length = list.size();
				final String[] recordsValue = new String[length];
				for (int i = 0; i < length; i++) {
					recordsValue[i] = list.get(i).get("year").toString();
				}

				// With an empty year list, year stays "" and refresh still runs, so the list is
				// requested with an empty groupCheckYear.
				if (length > 0) {
					year = recordsValue[0];

					tv_year.setText(recordsValue[0] + "年");
				}

				// Runs before the popup is built, so the list loads even if later setup steps
				// fail.
				refresh();

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(GroupCheckListActivity.this, android.R.layout.simple_list_item_1, recordsValue);
				// 在布局文件中加载一个listview
				View view = View.inflate(GroupCheckListActivity.this, R.layout.listview_pop, null);
				ListView listView = (ListView) view.findViewById(R.id.lv_pop);
				listView.setAdapter(adapter);
				listView.setFocusable(true); // listview获取焦点
				// 为了点击popupwindow窗口外面,关闭窗口。这里应该设置整个view的点击事件
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						yearPop.dismiss();
					}
				});
				// 为listview设置一个监听事件
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// 第三个参数为点击列表的索引
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// arg2 is the tapped row index. It indexes recordsValue directly because
						// the adapter was built from that same array.
						tv_year.setText(recordsValue[arg2] + "年");
						year = recordsValue[arg2];
						yearPop.dismiss(); // listview有被点击了，这个窗口就关闭了
						refresh();
					}
				});
				// listview设置好以后放到popupwindow
				yearPop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
				// 设置popupwindow显示和消失动画
				yearPop.setAnimationStyle(R.style.popupAnimal);
				yearPop.setFocusable(true); // 获取焦点
				// A background drawable is set so the popup has a visible backdrop and can handle
				// touches outside its content.
				yearPop.setBackgroundDrawable(new ColorDrawable(0x50000000));

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Requests the year list in descending order from a fixed start year, which is why
				// index 0 is taken as the default year.
				Map<String, String> map = new HashMap<String, String>();
				map.put("sort", "desc");
				map.put("startYear", "2015");
				return map;
			}
		};
		// Goes through the shared singleton queue, not mRequestQueue, so refresh never cancels it.
		VolleySingleton.getInstance(this).addToRequestQueue(request);

	}

	void showLogPop() {
		if (popLig == null) {
			final String[] result = { "未完成", "已完成" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.z_base_item3, R.id.fieldLabel, result);
			// 在布局文件中加载一个listview
			View view = layoutInflater.inflate(R.layout.listview_pop, null);
			ListView listView = (ListView) view.findViewById(R.id.lv_pop);
			listView.setAdapter(adapter);
			listView.setFocusable(true); // listview获取焦点
			// 为了点击popupwindow窗口外面,关闭窗口。这里应该设置整个view的点击事件
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					popLig.dismiss();
				}
			});
			// 为listview设置一个监听事件
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// 第三个参数为点击列表的索引
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					tv_light.setText(result[arg2]);
					popLig.dismiss(); // listview有被点击了，这个窗口就关闭了
					// The row index itself becomes the filter: "未完成" sends "0" and "已完成" sends
					// "1".
					checkEnd = arg2 + "";
					refresh();
				}
			});
			// listview设置好以后放到popupwindow
			popLig = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			// 设置popupwindow显示和消失动画
			popLig.setAnimationStyle(R.style.popupAnimal);
			popLig.setFocusable(true); // 获取焦点
			popLig.setBackgroundDrawable(new ColorDrawable(0x50000000));
		}
		popLig.showAsDropDown(tv_light);
	}

	void showSorPop() {
		if (popSor == null) {
			final String[] result = { "按时间排序", "按分数排序" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.z_base_item3, R.id.fieldLabel, result);
			// 在布局文件中加载一个listview
			View view = layoutInflater.inflate(R.layout.listview_pop, null);
			ListView listView = (ListView) view.findViewById(R.id.lv_pop);
			listView.setAdapter(adapter);
			listView.setFocusable(true); // listview获取焦点
			// 为了点击popupwindow窗口外面,关闭窗口。这里应该设置整个view的点击事件
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					popSor.dismiss();
				}
			});
			// 为listview设置一个监听事件
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// 第三个参数为点击列表的索引
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					tv_sort.setText(result[arg2]);
					popSor.dismiss(); // listview有被点击了，这个窗口就关闭了
					// Only the second choice sends a value ("1"); choosing time order sends an
					// empty sortType.
					if (arg2 == 1)
						sortType = "1";
					else
						sortType = "";
					refresh();
				}
			});
			// listview设置好以后放到popupwindow
			popSor = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			// 设置popupwindow显示和消失动画
			popSor.setAnimationStyle(R.style.popupAnimal);
			popSor.setFocusable(true); // 获取焦点
			popSor.setBackgroundDrawable(new ColorDrawable(0x50000000));
		}
		popSor.showAsDropDown(tv_sort);
	}

	void showUpsPop() {
		if (popUps == null) {
			final String[] result = { "不限达标", "未达1.0", "标准化1.0", "标准化2.0", "标杆工程", "整改后达1.0", "拉闸工程" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.z_base_item3, R.id.fieldLabel, result);
			// 在布局文件中加载一个listview
			View view = layoutInflater.inflate(R.layout.listview_pop, null);
			ListView listView = (ListView) view.findViewById(R.id.lv_pop);
			listView.setAdapter(adapter);
			listView.setFocusable(true); // listview获取焦点
			// 为了点击popupwindow窗口外面,关闭窗口。这里应该设置整个view的点击事件
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					popUps.dismiss();
				}
			});
			// 为listview设置一个监听事件
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// 第三个参数为点击列表的索引
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					tv_upStandardInfo.setText(result[arg2]);
					popUps.dismiss(); // listview有被点击了，这个窗口就关闭了
					// Index 0 means no filter. Any other choice sends its label text, for example
					// tapping index 2 sends "标准化1.0".
					if (arg2 == 0)
						upStandardInfo = "";
					else
						upStandardInfo = result[arg2];
					refresh();
				}
			});
			// listview设置好以后放到popupwindow
			popUps = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			// 设置popupwindow显示和消失动画
			popUps.setAnimationStyle(R.style.popupAnimal);
			popUps.setFocusable(true); // 获取焦点
			popUps.setBackgroundDrawable(new ColorDrawable(0x50000000));
		}
		popUps.showAsDropDown(tv_upStandardInfo);
	}

	void showConPop() {
		if (popCon == null) {
			final String[] result = { "不限阶段", "基础阶段", "主体阶段", "装饰阶段" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.z_base_item3, R.id.fieldLabel, result);
			// 在布局文件中加载一个listview
			View view = layoutInflater.inflate(R.layout.listview_pop, null);
			ListView listView = (ListView) view.findViewById(R.id.lv_pop);
			listView.setAdapter(adapter);
			listView.setFocusable(true); // listview获取焦点
			// 为了点击popupwindow窗口外面,关闭窗口。这里应该设置整个view的点击事件
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					popCon.dismiss();
				}
			});
			// 为listview设置一个监听事件
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// 第三个参数为点击列表的索引
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					tv_constructionStage.setText(result[arg2]);
					popCon.dismiss(); // listview有被点击了，这个窗口就关闭了
					// Same mapping as the standard filter: index 0 clears constructionStage, and
					// other rows send their label, such as "主体阶段" for index 2.
					if (arg2 == 0)
						constructionStage = "";
					else
						constructionStage = result[arg2];
					refresh();
				}
			});
			// listview设置好以后放到popupwindow
			popCon = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			// 设置popupwindow显示和消失动画
			popCon.setAnimationStyle(R.style.popupAnimal);
			popCon.setFocusable(true); // 获取焦点
			popCon.setBackgroundDrawable(new ColorDrawable(0x50000000));
		}
		popCon.showAsDropDown(tv_constructionStage);
	}

	void showOrgPop() {
		if (popOrg == null) {

			Resources res = getResources();
			// The two resource arrays are paired by position, so orgName must have at least as
			// many entries as orgId or the loop below throws.
			String[] orgNameArray = res.getStringArray(R.array.orgName);
			String[] orgIdArray = res.getStringArray(R.array.orgId);
			final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			{
				// A synthetic first row for "any region" is placed before the resource entries,
				// which shifts every real entry down by one row.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("orgId", "0");
				map.put("orgName", "不限区域");
				list.add(map);
			}
			for (int i = 0; i < orgIdArray.length; i++) {
				Map<String, Object> mapIn = new HashMap<String, Object>();
				mapIn.put("orgId", orgIdArray[i]);
				mapIn.put("orgName", orgNameArray[i]);
				list.add(mapIn);
			}
			SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.z_base_item3, new String[] { "orgName" }, new int[] { R.id.fieldLabel });
			// 在布局文件中加载一个listview
			View view = layoutInflater.inflate(R.layout.listview_pop, null);
			ListView listView = (ListView) view.findViewById(R.id.lv_pop);
			listView.setAdapter(adapter);
			listView.setFocusable(true); // listview获取焦点
			// 为了点击popupwindow窗口外面,关闭窗口。这里应该设置整个view的点击事件
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					popOrg.dismiss();
				}
			});
			// 为listview设置一个监听事件
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// 第三个参数为点击列表的索引
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Because of the extra first row, a tap on row 3 reads orgIdArray[2]. Row 0
					// clears orgId rather than sending its stored "0".
					Map<String, Object> item = list.get(arg2);
					tv_org.setText(item.get("orgName") + "");
					popOrg.dismiss(); // listview有被点击了，这个窗口就关闭了
					if (arg2 == 0)
						orgId = "";
					else
						orgId = item.get("orgId") + "";

					refresh();
				}
			});
			// listview设置好以后放到popupwindow
			popOrg = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			// 设置popupwindow显示和消失动画
			popOrg.setAnimationStyle(R.style.popupAnimal);
			popOrg.setFocusable(true); // 获取焦点
			popOrg.setBackgroundDrawable(new ColorDrawable(0x50000000));
		}
		popOrg.showAsDropDown(tv_org);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position indexes listData directly. The id, projectId and projectName keys must be
		// present, since toString on a missing key throws.
		Map<String, Object> item = listData.get(position);

		String pid = item.get("id").toString();

		String projectId = item.get("projectId").toString();
		String projectName = item.get("projectName").toString();

		Intent intent = new Intent(GroupCheckListActivity.this, GroupCheckSubActivity.class);
		intent.putExtra("id", pid);

		intent.putExtra("projectId", projectId);
		intent.putExtra("projectName", projectName);

		// The currently selected year is forwarded so the detail screen works within the same year
		// as the list.
		intent.putExtra("year", year);

		startActivity(intent);
	}

	void refresh() {
		// Cancelling first stops a request already in flight for the old filters from appending
		// its page into the freshly cleared list.
		mRequestQueue.cancelAll(loadTag);
		listData.clear();
		// The adapter is told about the empty list right away so no stale rows stay on screen
		// while the new page loads.
		mAdapter.notifyDataSetChanged();
		// Resets base-class paging so the next request asks for the first page.
		setStart(0);
		loadData();
	}

	void loadData() {

		alert.show();

		BaseStringRequest request = new BaseStringRequest(Method.POST, LoginData.getServerName() + "/pad.do?method=getGroupCheckList2015", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				List<Map<String, Object>> list = Util.jsonToList(response);
				// Replies are appended, not replaced: refresh empties the list beforehand, and
				// pull-to-refresh paging adds later pages after it.
				listData.addAll(list);
				mAdapter.notifyDataSetChanged();

				alert.dismiss();
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				alert.dismiss();

				Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls getParams when it builds the request body, so the field values read
				// here are those current at send time, not at construction.
				Map<String, String> map = new HashMap<String, String>();
				map.put("orgId", orgId);
				map.put("projectOrManagerName", projectOrManagerName);
				map.put("constructionStage", constructionStage);
				map.put("upStandardInfo", upStandardInfo);
				map.put("sortType", sortType);
				map.put("checkEnd", checkEnd);
				map.put("groupCheckYear", year);
				map.put("areaUnit", subOrg);

				// Paging comes from the base class, for example start 0 and its limit after
				// refresh.
				map.put("limit", getLimit() + "");
				map.put("start", getStart() + "");
				return map;
			}

		};
		// Only requests carrying this tag are cancelled by refresh.
		request.setTag(loadTag);
		mRequestQueue.add(request);
	}

	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() { // 总共多少条记录
			return listData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listData.get(arg0); // 根据指定的位置获得对象
		}

		@Override
		public long getItemId(int arg0) { // 根据指定的位置获得item的id
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) { // 创建每项
			// Reads the row's record before the view is bound; getCount keeps position within
			// listData's size.
			Map<String, Object> item = listData.get(position);

			ViewHolder viewHolder;

			// Recycled rows reuse their ViewHolder from the tag, which avoids repeated
			// findViewById calls on each scroll.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_pm2_groupcheck, null);
				viewHolder = new ViewHolder();

				viewHolder.light = (ImageView) convertView.findViewById(R.id.light);
				viewHolder.textViewMainListItem = (TextView) convertView.findViewById(R.id.textViewMainListItem);
				viewHolder.textViewSubListItem = (TextView) convertView.findViewById(R.id.textViewSubListItem);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.textViewMainListItem.setText(item.get("projectName") + "");

			// Missing keys print as "null" through string concatenation instead of throwing.
			String textViewSubListItem = "所属组织:" + item.get("orgName") + "    " + "分公司:" + item.get("areaUnit") + "\n项目经理:" + item.get("manager") + "    " + "施工阶段:"
					+ item.get("constructionStage") + "\n" + "标准化达标情况:" + item.get("upStandardInfo") + "\n" + "检查日期:" + item.get("checkDate") + "    " + "检查得分:"
					+ Util.formatNum(item.get("checkScore"));

			viewHolder.textViewSubListItem.setText(textViewSubListItem);

			// Both status and alarmLamp must be present and numeric, or parseInt throws while the
			// row is drawn.
			int status = Integer.parseInt(item.get("status").toString());
			
			int light = Integer.parseInt(item.get("alarmLamp").toString());
			
			// 0：红灯  2：黄灯  3：绿灯  -1：不显示
			
			switch (light) {
			
			case -1:
				// GONE removes the lamp from the layout instead of leaving an empty gap.
				viewHolder.light.setVisibility(View.GONE);
				break;

			case 0:

				viewHolder.light.setVisibility(View.VISIBLE);

				// status 1 picks the "_ok" variant of the red and yellow lamps. Green has a single
				// image whatever the status.
				if (status == 1) {
					viewHolder.light.setImageResource(R.drawable.icon_light_red_ok);
				} else {
					viewHolder.light.setImageResource(R.drawable.icon_light_red);
				}

				break;

			case 2:

				viewHolder.light.setVisibility(View.VISIBLE);

				if (status == 1) {
					viewHolder.light.setImageResource(R.drawable.icon_light_yellow_ok);
				} else {
					viewHolder.light.setImageResource(R.drawable.icon_light_yellow);
				}

				break;

			case 3:

				// Visibility is set back to VISIBLE in every shown case because a recycled row may
				// have been hidden by a -1 item.
				viewHolder.light.setVisibility(View.VISIBLE);
				viewHolder.light.setImageResource(R.drawable.icon_light_green);

				break;
			}

			return convertView;
		}

	}

	/**
	 * Caches the three child views of a row layout, and is stored in the row's tag by getView.
	 */
	class ViewHolder {
		ImageView light;
		TextView textViewMainListItem;
		TextView textViewSubListItem;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.refrsh_new_menu, menu);

		final CommonFunction com = new CommonFunction();
		try {
			// Any reflection failure from this call is only printed, and the menu is still
			// inflated and returned.
			com.setMenuIconVisible(menu, true);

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
		// Reloads from the first page with the current filters.
		case R.id.menu_refresh:
			refresh();
			break;

		case R.id.menu_new:
			Intent intent = new Intent(GroupCheckListActivity.this, GroupCheckAddActivity.class);
			intent.putExtra("year", year);
			// Opened for a result so that onActivityResult can reload the list after a successful
			// add.
			startActivityForResult(intent, 0x001);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK triggers a reload, whatever the request code. Other results leave the list
		// as it is.
		if (resultCode == Activity.RESULT_OK) {
			refresh();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		mRequestQueue.cancelAll(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the queue created in init when the activity is torn down. The year request sent
		// through VolleySingleton is not on this queue.
		mRequestQueue.stop();
	}

}
