/*
 * Shows a paged list of risk records fetched from the server, narrowed by filters for
 * organisation, check type, construction stage, check man, project name and project manager. The
 * filter fields are shared state. Each filter change resets the start offset to 0, clears mList
 * and calls loadData, which POSTs the current filters and appends the parsed rows. The check-type
 * and construction-stage option lists are fetched with blocking calls in onCreate and shown in
 * dropdown popups. Tapping a row opens the detail screen with that row's map.
 */
package com.zt.pm2.riskmanagement;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.OnPullToRefreshListener;
import com.zt.base.OrgPopView;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the base class for the paging offset and size (setStart, getStart, getLimit) and for
 * the pull-to-refresh callback.
 */
public class RiskManagementBaseActivity extends PullToRefreshListActivity {

	/**
	 * Wraps the same list instance as mList, so appending to mList and then calling
	 * notifyDataSetChanged is enough to redraw the rows.
	 */
	private ListProjectAdapter mAdapter;
	/**
	 * Raw list of record maps. It grows across loads and is emptied only where a filter or the
	 * refresh menu resets the query.
	 */
	private List mList = new ArrayList();
	/**
	 * Option rows for the stage popup, each holding keys img, value and name. The first row is
	 * "不限" with an empty value.
	 */
	private List<Map<String, Object>> listStatusLevel = new ArrayList<Map<String, Object>>();// 施工阶段
	private List<Map<String, Object>> listCheckType = new ArrayList<Map<String, Object>>();// 检查类型

	/**
	 * Progress dialog shown when a loadData request starts and dismissed on both success and
	 * error.
	 */
	private HkDialogLoading alert;
	private OrgPopView bottomPopView;
	/**
	 * Check-type dropdown. It is set to null after a selection or a touch dismisses it, so the
	 * next button tap builds a new one.
	 */
	private PopupWindow popupwindow;
	private PopupWindow popupwindowTwo;

	/**
	 * A null filter is left out of the request; an empty string is sent as an empty parameter. At
	 * first all six are null, so only limit and start are posted.
	 */
	private String orgId = null;
	private String checkType = null;	
	private String checkMan = null;	
	private String projectName = null;
	private String projectManager = null;	
	private String constructionStage = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_project_list_layout);
		setTitle("风险管理");
		getListView().setOnScrollListener(this);

		alert = new HkDialogLoading(this); 
		// The adapter must exist before loadData, because the response handler calls
		// mAdapter.notifyDataSetChanged.
		mAdapter = new ListProjectAdapter(this, mList);
		setListAdapter(mAdapter);		

		setOnPullToRefreshListener(new OnPullToRefreshListener() {
			@Override
			public void onRefresh(int start, int limit) {
				// Does not clear mList, so the returned rows are appended. The page requested is
				// whatever start and limit the base class holds when getParams runs.
				loadData();
			}
		});
		// loadData only queues a Volley request and returns. The two option loaders below block
		// until their responses arrive.
		loadData();
		loadCheckTypeData();
		loadStatusLevelData();

		bottomPopView = new OrgPopView(this);
		bottomPopView.setItemsOnClick(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				Map<String, Object> item = (Map<String, Object>) ((Adapter) parent
						.getAdapter()).getItem(position);
				// Java string concatenation turns a missing or null orgId into the text "null",
				// and that text is then sent as the orgId parameter.
				orgId = "" + item.get("orgId");
				
				// Choosing an organisation clears the other five filters to empty strings rather
				// than null, so they are still posted, with empty values.
				checkType = "";	
				checkMan = "";	
				projectName = "";
				projectManager = "";	
				constructionStage  = "";	
				
				// The offset is reset and the list cleared before reloading, so the new
				// organisation's rows replace the old ones instead of being appended to them.
				setStart(0);
				mList.clear();
				loadData();
				bottomPopView.dismiss();
			}
		});

		init();
	}

	@SuppressLint("InflateParams")
	private void init() {
		ImageButton btn_org = (ImageButton) findViewById(R.id.btn_org);
		ImageButton btn_projectmanager = (ImageButton) findViewById(R.id.btn_projectmanager);
		ImageButton btn_projectname = (ImageButton) findViewById(R.id.btn_projectname);
		ImageButton btn_type = (ImageButton) findViewById(R.id.btn_type);
		ImageButton btn_phase = (ImageButton) findViewById(R.id.btn_phase);

		btn_org.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示组织选择面板
				bottomPopView.showAtLocation(getListView(),Gravity.CENTER, 0, 0);
			}
		});
		
		// 监听页面上项目经理侧略按钮
		btn_projectmanager.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Both fields are cleared as soon as the dialog opens, so a cancelled dialog still
				// drops the previous manager and check-man filters for the next load.
				checkMan = "";
				projectManager = "";
				// 定义对话框
				AlertDialog.Builder builderDialog = new AlertDialog.Builder(
						RiskManagementBaseActivity.this);
				// 设置对话框标题
				builderDialog.setTitle("按项目经理或检查人:");
				// 设置对话框图标
				builderDialog.setIcon(android.R.drawable.ic_dialog_info);

				// 通过LayoutInflater加载xml布局
				LayoutInflater inflater = LayoutInflater
						.from(RiskManagementBaseActivity.this);
				// 获取布局
				View dialogView = inflater.inflate(
						R.layout.pm2_risk_management_dialog, null);
				// 设置被用在对话框中的布局
				builderDialog.setView(dialogView);

				final EditText projectNameEdit = (EditText) dialogView
						.findViewById(R.id.projectNameEdit);
				final EditText projectManagerEdit = (EditText) dialogView
						.findViewById(R.id.projectManagerEdit);
				final EditText checkManEdit = (EditText) dialogView
						.findViewById(R.id.checkManEdit);
				TextView textView1 = (TextView) dialogView
						.findViewById(R.id.textView1);
				// The shared dialog layout holds three inputs. This hides the project-name input
				// and its label so only the manager and check-man inputs show.
				projectNameEdit.setVisibility(View.GONE);
				textView1.setVisibility(View.GONE);
				// 添加确认按钮
				builderDialog.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 获取这两个编辑框输入的内容
								projectManager = projectManagerEdit.getText()
										.toString();
								checkMan = checkManEdit.getText().toString();
								// getText().toString() never yields null, so only emptiness
								// matters here. If both inputs are empty there is no reload, but
								// the fields stay as empty strings.
								if ((projectManager != null && !"".equals(projectManager))
										|| (checkMan != null && !"".equals(checkMan))) {
									// 执行操作
									setStart(0);
									mList.clear();
									loadData();
								}
								dialog.dismiss();
							}
						});

				// 添加取消按钮
				builderDialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 关闭对话框
								dialog.dismiss();
							}
						});

				builderDialog.create().show();
			}
		});	
		
		// 监听页面上项目名称侧略按钮
		btn_projectname.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Cleared on open, so cancelling removes the project-name filter from the next
				// load.
				projectName = "";
				// 定义对话框
				AlertDialog.Builder builderDialog = new AlertDialog.Builder(
						RiskManagementBaseActivity.this);
				// 设置对话框标题
				builderDialog.setTitle("请输入项目名称:");
				// 设置对话框图标
				builderDialog.setIcon(android.R.drawable.ic_dialog_info);

				// 通过LayoutInflater加载xml布局
				LayoutInflater inflater = LayoutInflater.from(RiskManagementBaseActivity.this);
				// 获取布局
				View dialogView = inflater.inflate(
						R.layout.pm2_risk_management_dialog, null);
				// 设置被用在对话框中的布局
				builderDialog.setView(dialogView);

				final EditText projectNameEdit = (EditText) dialogView
						.findViewById(R.id.projectNameEdit);
				final EditText projectManagerEdit = (EditText) dialogView
						.findViewById(R.id.projectManagerEdit);
				final EditText checkManEdit = (EditText) dialogView
						.findViewById(R.id.checkManEdit);
				TextView textView2 = (TextView) dialogView
						.findViewById(R.id.textView2);
				TextView textView3 = (TextView) dialogView
						.findViewById(R.id.textView3);
				// Hides the manager and check-man inputs and their labels, leaving only the
				// project-name input of the shared layout.
				projectManagerEdit.setVisibility(View.GONE);
				checkManEdit.setVisibility(View.GONE);
				textView2.setVisibility(View.GONE);
				textView3.setVisibility(View.GONE);
				// 添加确认按钮
				builderDialog.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 获取编辑框输入的内容
								projectName = projectNameEdit.getText()
										.toString();
								// An empty name dismisses the dialog without reloading.
								if (projectName != null && !"".equals(projectName)) {
									// 执行操作
									setStart(0);
									mList.clear();
									loadData();
								}
								dialog.dismiss();
							}
						});

				// 添加取消按钮
				builderDialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 关闭对话框
								dialog.dismiss();
							}
						});

				builderDialog.create().show();
			}
		});

		// 监听页面上检查类型侧略按钮
		btn_type.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Acts as a toggle: a tap while the popup is showing just closes it.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				} else {
					// The popup is rebuilt on every opening from the current contents of
					// listCheckType. If the loader failed, the list is empty.
					LinearLayout customView = new LinearLayout(RiskManagementBaseActivity.this);
					customView.setOrientation(LinearLayout.VERTICAL);
					customView.setBackground(getResources().getDrawable(R.drawable.ic_pm2_title_function_bg));

					ListView listView = new ListView(RiskManagementBaseActivity.this);
					// Binds each row's img, value and name keys to the icon, the value text and
					// the visible label.
					SimpleAdapter adapter = new SimpleAdapter(
							RiskManagementBaseActivity.this,
							listCheckType,
							R.layout.pm2_menu_list_layout,
							new String[] { "img", "value", "name" },
							new int[] { R.id.imgIcon, R.id.itemValue,
									R.id.itemName });
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adv, View view, int position, long ids) {
						    // 从视图中找到该项中的TEXT中的值
							TextView tvValue = (TextView) view.findViewById(R.id.itemValue);
							// The value is read back from the row's itemValue view. Picking "不限"
							// gives "", so checkType is then posted as an empty parameter.
							String val = tvValue.getText().toString();
							checkType = val;
							
							// 执行相关操作
							setStart(0);
							mList.clear();
							loadData();

							// Sets a StrictMode policy for the current thread that detects network
							// access and logs violations.
							StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build());

							// The popup is nulled after dismissal, so the next tap goes to the
							// build branch.
							if (popupwindow != null
									&& popupwindow.isShowing()) {
								popupwindow.dismiss();
								popupwindow = null;
							}
						}
					});

					customView.addView(listView);
					// A focusable popup the width of the screen and as tall as its list.
					popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
					popupwindow.setAnimationStyle(R.style.AnimationFade);
					// A touch anywhere on the container closes the popup. Returning false leaves
					// the event unconsumed, so a tap on a list row still reaches onItemClick.
					customView.setOnTouchListener(new View.OnTouchListener() {
						@SuppressLint("ClickableViewAccessibility")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (popupwindow != null && popupwindow.isShowing()) {
								popupwindow.dismiss();
								popupwindow = null;
							}
							return false;
						}
					});
					
					// Dropped below the filter button bar.
					popupwindow.showAsDropDown(findViewById(R.id.horizontal_linearLayout));					
				}
			}
		});

		// 监听页面上施工阶段侧略按钮
		btn_phase.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Same toggle-and-rebuild flow as the check-type popup, but it reads
				// listStatusLevel and sets constructionStage.
				if (popupwindowTwo != null && popupwindowTwo.isShowing()) {
					popupwindowTwo.dismiss();
				} else {
					LinearLayout customView = new LinearLayout(RiskManagementBaseActivity.this);
					customView.setOrientation(LinearLayout.VERTICAL);
					customView.setBackground(getResources().getDrawable(R.drawable.ic_pm2_title_function_bg));

					ListView listView = new ListView(RiskManagementBaseActivity.this);
					SimpleAdapter adapter = new SimpleAdapter(RiskManagementBaseActivity.this,listStatusLevel,
							R.layout.pm2_menu_list_layout,
							new String[] { "img", "value", "name" },
							new int[] { R.id.imgIcon, R.id.itemValue,
									R.id.itemName });
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adv, View view, int position, long ids) {
						    // 从视图中找到该项中的TEXT中的值
							TextView tvValue = (TextView) view.findViewById(R.id.itemValue);
							String val = tvValue.getText().toString();
							// Picking "不限" sets the stage filter to "", which is posted as an
							// empty value.
							constructionStage = val;
							
							// 执行相关操作
							setStart(0);
							mList.clear();
							loadData();

							StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build());

							if (popupwindowTwo != null
									&& popupwindowTwo.isShowing()) {
								popupwindowTwo.dismiss();
								popupwindowTwo = null;
							}
						}
					});

					customView.addView(listView);
					popupwindowTwo = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);

					popupwindowTwo.setAnimationStyle(R.style.AnimationFade);
					customView.setOnTouchListener(new View.OnTouchListener() {
						@SuppressLint("ClickableViewAccessibility")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (popupwindowTwo != null && popupwindowTwo.isShowing()) {
								popupwindowTwo.dismiss();
								popupwindowTwo = null;
							}
							return false;
						}
					});
					popupwindowTwo.showAsDropDown(findViewById(R.id.horizontal_linearLayout));
				}
			}
		});
	}

	/**
	 * POSTs the current filters and paging values. On success the parsed rows are appended to
	 * mList. On error the dialog closes and the list is left as it was.
	 */
	void loadData() {
	    alert.show(); // 在开始获取数据之前，显示进度框
	    BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
	    		LoginData.getServerName() + "/padPm.do?method=getLargerHidDanger",
	            new Response.Listener<String>() {
	                @Override
	                public void onResponse(String response) {
	                    // Appends the parsed rows rather than replacing the list. Callers that
	                    // want a fresh result clear mList first.
	                    mList.addAll(Util.jsonToList(response));
	                    mAdapter.notifyDataSetChanged();
	                    alert.dismiss(); // 获取数据结束，隐藏进度框
	                }
	            },
	            new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                    alert.dismiss(); // 获取数据结束，隐藏进度框
	                }
	            }) {
	        @Override
	        protected Map<String, String> getParams() throws AuthFailureError {
	            Map<String, String> map = new HashMap<String, String>();
	            map.put("limit", getLimit() + "");
	            map.put("start", getStart() + "");
                // Each filter is added only when non-null, so the empty strings set by resets are
                // still posted.
                if (null != orgId) {
                    map.put("orgId", orgId);
                }	            
                if (null != checkType) {
                    map.put("checkType", checkType);
                }
                if (null != constructionStage) {
                    map.put("constructionStage", constructionStage);
                }
                if (null != checkMan) {
                    map.put("checkMan", checkMan);
                }
                if (null != projectName) {
                    map.put("projectName", projectName);
                } 
                if (null != projectManager) {
                    map.put("projectManager", projectManager);
                } 
				return map;
			}
		};
	    // Queues the request and returns at once; the listeners run later.
	    VolleySingleton.getInstance(this).addToRequestQueue(request);		
	}

	/**
	 * Fills listStatusLevel with blocking calls. For example, a response of
	 * [{"name":"A"},{"name":"B"}] yields three rows: "不限" with an empty value, then A and B, each
	 * using the name as both value and label.
	 */
	void loadStatusLevelData() {
		listStatusLevel.clear();
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		try {
			String statusLevelReturn = cf.sendRequest(LoginData.getServerName() + "/padPm.do?method=getConstructionStageList", map, LoginData.getLoginSessionId());
			// The literal "failure" leaves the list empty. A null result throws on equals, and the
			// outer catch swallows that exception.
			if (!statusLevelReturn.equals("failure")) {
				JSONArray jsonArray;
				try {
					// The "不限" row is added only after the text parses as a JSON array, so
					// unparsable text leaves the list empty.
					jsonArray = new JSONArray(statusLevelReturn);
					Map<String, Object> item1 = new HashMap<String, Object>();
					item1.put("img", R.drawable.ic_pm2_menu_img_icon);
					item1.put("value", "");
					item1.put("name", "不限");
					listStatusLevel.add(item1);
					for (int i = 0; i < jsonArray.length(); i++) {
						// A non-object element throws ClassCastException, which is caught by the
						// outer catch. Rows added before it are kept.
						JSONObject jsonObj = (JSONObject) jsonArray.get(i);
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("img", R.drawable.ic_pm2_menu_img_icon);
						// A missing "name" throws JSONException partway through the loop, leaving
						// the rows added so far.
						item.put("value", jsonObj.getString("name"));
						item.put("name", jsonObj.getString("name"));
						listStatusLevel.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as loadStatusLevelData, but it uses the check-type endpoint and fills
	 * listCheckType.
	 */
	void loadCheckTypeData() {
		listCheckType.clear();
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		try {
			String statusLevelReturn = cf.sendRequest(LoginData.getServerName() + "/padPm.do?method=getCheckTypeForLargerHidDanger", map, LoginData.getLoginSessionId());
			if (!statusLevelReturn.equals("failure")) {
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(statusLevelReturn);
					Map<String, Object> item1 = new HashMap<String, Object>();
					item1.put("img", R.drawable.ic_pm2_menu_img_icon);
					item1.put("value", "");
					item1.put("name", "不限");
					listCheckType.add(item1);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = (JSONObject) jsonArray.get(i);
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("img", R.drawable.ic_pm2_menu_img_icon);
						item.put("value", jsonObj.getString("name"));
						item.put("name", jsonObj.getString("name"));
						listCheckType.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders each record map as a numbered title plus an HTML summary.
	 */
	class ListProjectAdapter extends BaseAdapter {
		private List mList;
		private Context mContext;

		public ListProjectAdapter(Context context, List list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are assumed to be maps; anything else fails this cast.
			final Map map = (Map) mList.get(position);
			return map;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map item = (Map) getItem(position);
			ViewHolder viewHolder;
			// Inflates the row layout only when there is no recycled view, and keeps the looked-up
			// TextViews in a tag for reuse.
			if (convertView == null) {
				convertView = View
						.inflate(
								mContext,
								R.layout.pm2_branchpredictionrisk_classifyquery_projectlist_item,
								null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.textViewMainListItem);
				viewHolder.subTitle = (TextView) convertView
						.findViewById(R.id.textViewNoteItem);
				// Lets the multi-line HTML summary wrap over several lines instead of being cut to
				// one.
				viewHolder.subTitle.setSingleLine(false);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Only "0", "1" and "2" map to audit labels. Any other value, including the "null"
			// text for a missing key, shows "--".
			String auditStatus = "" + item.get("auditStatus");
			if("0".equals(auditStatus)){
				auditStatus= "待审核";
			}else if("1".equals(auditStatus)){
				auditStatus= "部门主管审核通过";
			}else if("2".equals(auditStatus)){
				auditStatus= "分管领导审核通过";
			}else{
				auditStatus= "--";
			}
			
			// The int addition happens before the string concatenation, so position 0 shows "1、"
			// followed by the project name.
			viewHolder.title.setText(position + 1 + "、" + item.get("projectName"));
			// Missing keys print as "null" in the summary. Html.fromHtml renders the bold labels
			// and line breaks.
			String str = " 　<B>组织</B>:" + item.get("orgName") + " 　　<B>项目经理</B>:"
					+ item.get("projectManager") + "<br><B>状态</B>:"+auditStatus+"<br><B>检查日期</B>:" + item.get("checkDate")
					+ "<br>";
			viewHolder.subTitle.setText(Html.fromHtml(str));

			return convertView;
		}

		final class ViewHolder {
			TextView title;
			TextView subTitle;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Reads the same list the adapter shows, so the position maps directly onto the clicked
		// record.
		Map map = (Map) mList.get(position);

	    // 打开风险详情页面
		Intent intent = new Intent(RiskManagementBaseActivity.this, RiskDetailActivity.class);		
	    // The raw map is wrapped in SerializableMap so it can travel in the Intent under the key
	    // "map".
	    SerializableMap myMap=new SerializableMap();  
	    myMap.setMap(map);  
	    Bundle bundle=new Bundle();   
	    bundle.putSerializable("map", myMap);  
	    intent.putExtras(bundle);
	    startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pm2_addrefrsh_menu, menu);
        // The menu layout includes a help item that this screen hides.
        menu.findItem(R.id.tophelp_menu).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 点击添加按钮转到风险初始化页面
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.add_menu:
			Intent intent = new Intent(this,
					RiskInitializeActivity.class);
			startActivity(intent);
			break;
		// Resets every filter to "" (including orgId, which the organisation picker never clears),
		// then reloads from offset 0 into an emptied list.
		case R.id.refresh_menu:
			orgId = "";
			checkType = "";	
			checkMan = "";	
			projectName = "";
			projectManager = "";	
			constructionStage  = "";	
			setStart(0);
			mList.clear();
			loadData();
			break;
		default:
			// Menu items not handled here are passed to the superclass.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

}
