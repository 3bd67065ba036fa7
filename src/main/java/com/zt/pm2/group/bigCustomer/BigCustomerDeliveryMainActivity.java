/*
 * Shows a pageable list of big-customer delivery records and lets the user narrow it with eight
 * filters held in activity fields: area company, customer, branch area, ranking type, year,
 * project name, project manager and branch unit. Each title-bar button opens a picker, popup or
 * dialog that sets its filter, clears the shared row list, resets the start offset to 0 and calls
 * loadData. loadData posts the current filters through Volley and appends the returned rows for
 * the adapter to render. The customer, area and ranking-type choices are filled from the server by
 * three loaders; choosing a customer reloads the last two for that customer. Tapping a row opens
 * the detail screen with that row's map.
 */
package com.zt.pm2.group.bigCustomer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大客户数据交付列表
 */
public class BigCustomerDeliveryMainActivity extends PullToRefreshListActivity {
	
	/**
	 * Row maps from the server. The adapter is given this same list object, so clear() and
	 * addAll() here are what the list view shows after notifyDataSetChanged.
	 */
	private List mList = new ArrayList();
	private DeliveryListProjectAdapter mAdapter;
	private HkDialogLoading alert;
	
	/**
	 * Each of the three popups is built fresh whenever it opens, so it shows the current contents
	 * of its backing list; after a pick or a touch on the popup the field is reset to null.
	 */
	private PopupWindow popupwindowBigCustomer;
	private PopupWindow popupwindowArea;
	private PopupWindow popupwindowType;
	private OrgPopView bottomPopView;
	/**
	 * Filled by loadBigCustomerData, loadAreaData and loadRankedTypeData. When a load succeeds,
	 * the first entry is a "不限" item whose value is "", so picking it sends an empty filter.
	 */
	private List<Map<String, Object>> listBigCustomer = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listArea = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listRankedType = new ArrayList<Map<String, Object>>();
	
	private AlertDialog.Builder dialogYearQuery = null;      //按年查询对话框
	private DatePickerDialog dateDialog = null;  //年份选择框
	
	/**
	 * A null filter is left out of the request; an empty string is still sent as an empty
	 * parameter. The org pick and the refresh menu set filters to "", never back to null.
	 */
	private String orgId = null;               //区域公司
	private String customerId = null;          //大客户名称
	private String belongsToAreaQuery = null;  //所属区域（分公司）
	private String rankedCategoryQuery =  null;//排名类型
	
	private String projectName = null;         //项目名称：查询时输入
	private String projectManager = null;      //项目经理：查询时输入
	private String yearQuery = null;           //年份：输入格式为YYYY
	private String areaUnit = null;            //分公司：查询时输入
	
	/**
	 * 当前执行标记
	 * 用于标记用户选择的按钮，设置更改为绿色，其余按钮清除颜色
	 */
	private View oldTitleBtnv = null;  
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout has to be set before init0, because init looks up the title buttons by id in
		// it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_big_customer_project_list_layout);
		init0();
	}
	
	/**
	 * The adapter must be installed before the first loadData, because loadData calls
	 * mAdapter.notifyDataSetChanged right away. The three option loaders run in sequence here,
	 * before the org popup and the title buttons are wired.
	 */
	void init0() {
		// 开启滚动条监听
		getListView().setOnScrollListener(this);
		alert = new HkDialogLoading(this);
		
		mAdapter = new DeliveryListProjectAdapter(this, mList);
		setListAdapter(mAdapter);
			
		setOnPullToRefreshListener(new OnPullToRefreshListener() {
					@Override
					public void onRefresh(int start, int limit) {
						// Pull-to-refresh does not clear mList, so the rows returned for the base
						// class's current start and limit are appended to those already shown.
						loadData();
					}
		});
			
		loadData();
		loadBigCustomerData();
		loadAreaData();
		loadRankedTypeData();
		
		bottomPopView = new OrgPopView(this);
		bottomPopView.setItemsOnClick(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 取点击的数据
				Map item = (Map) parent.getAdapter().getItem(position);
				
				// The org id is turned into a string with + "", so a numeric id such as 12 is sent
				// as "12".
				orgId = item.get("orgId") + "";
				
				// Picking an org resets every other filter to "". The next request then carries
				// only orgId with a value, and the other seven keys are sent empty.
				customerId = "";
				belongsToAreaQuery = "";
				rankedCategoryQuery = "";
				projectName = "";
				projectManager = "";
				yearQuery = "";
				areaUnit = "";
				
				setStart(0);
				mList.clear();
				loadData();
				bottomPopView.dismiss();
			}
		});
		
		init();
	}
	
	/**
	 * Wires the six title buttons. Every handler first moves the green highlight to the tapped
	 * button, then opens that button's picker.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void init() {
		ImageButton btn_org = (ImageButton) findViewById(R.id.btn_org);//组织区域
		ImageButton btn_customertname = (ImageButton) findViewById(R.id.btn_customertname);
		ImageButton btn_area = (ImageButton) findViewById(R.id.btn_area);
		ImageButton btn_type = (ImageButton) findViewById(R.id.btn_type);
		ImageButton btn_yearquery = (ImageButton) findViewById(R.id.btn_yearquery);
		ImageButton btn_otherquery = (ImageButton) findViewById(R.id.btn_otherquery);
		
		btn_org.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On the first tap there is no earlier button to clear. After that, the previous
				// button goes white and the tapped one green, so only one button is highlighted at
				// a time.
				if (oldTitleBtnv == null) { 
					v.setBackgroundColor(Color.GREEN);
					oldTitleBtnv = v;
				} else {  
					oldTitleBtnv.setBackgroundColor(Color.WHITE);
					v.setBackgroundColor(Color.GREEN);
					oldTitleBtnv = v;
				}
				bottomPopView.showAtLocation(getListView(), Gravity.CENTER, 0, 0);
			}
		});
		btn_customertname.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (oldTitleBtnv == null) { 
					v.setBackgroundColor(Color.GREEN);
					oldTitleBtnv = v;
				} else {  
					oldTitleBtnv.setBackgroundColor(Color.WHITE);
					v.setBackgroundColor(Color.GREEN);
					oldTitleBtnv = v;
				}
				// A tap while the popup is showing only closes it. The field keeps the dismissed
				// window, and because isShowing is then false, the next tap rebuilds the popup.
				if (popupwindowBigCustomer != null && popupwindowBigCustomer.isShowing()) {
					popupwindowBigCustomer.dismiss();
				} else {
					LinearLayout customView = new LinearLayout(BigCustomerDeliveryMainActivity.this);
					customView.setOrientation(LinearLayout.VERTICAL);
					customView.setBackground(getResources().getDrawable(R.drawable.ic_pm2_title_function_bg));
					
					ListView listView = new ListView(BigCustomerDeliveryMainActivity.this);
					SimpleAdapter adapter = new SimpleAdapter(BigCustomerDeliveryMainActivity.this, 
							listBigCustomer, 
							R.layout.pm2_menu_list_layout, 
							new String[] { "img", "value", "name" }, 
							new int[] { R.id.imgIcon, R.id.itemValue, R.id.itemName });
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adv, View view, int position, long ids) {
							// The filter value is read back from the row's itemValue text view,
							// which the adapter fills from the entry's "value" key. For a customer
							// this is the server "id", not the displayed name.
							TextView tvValue = (TextView) view.findViewById(R.id.itemValue);
							String val = tvValue.getText().toString();
							customerId = val;
							
							// Area and ranking-type options depend on the customer, so both are
							// reloaded with the new customerId. The branch area and ranking
							// filters already chosen are not cleared here.
							setStart(0);
							mList.clear();
							loadData();
							loadAreaData();
							loadRankedTypeData();
							
							// Installs a policy on the UI thread that detects network calls and
							// only logs them. It replaces whatever thread policy was set before
							// and affects every later call on that thread.
							StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build();
							StrictMode.setThreadPolicy(policy);  
							
							if (popupwindowBigCustomer != null && popupwindowBigCustomer.isShowing()) {
								popupwindowBigCustomer.dismiss();
								popupwindowBigCustomer = null;
							}
						}
					});
					customView.addView(listView);
					
					popupwindowBigCustomer = new PopupWindow(
					        customView,
					        (int) Util.convertDpToPixel(250, BigCustomerDeliveryMainActivity.this),
					        ViewGroup.LayoutParams.WRAP_CONTENT,
					        true
					);
					popupwindowBigCustomer.setAnimationStyle(R.style.AnimationFade);
					// Any touch inside the popup content closes it and drops the reference.
					// Returning false leaves the event unconsumed, so the list can still handle
					// the tap on a row.
					customView.setOnTouchListener(new View.OnTouchListener() {
						@SuppressLint("ClickableViewAccessibility")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (popupwindowBigCustomer != null && popupwindowBigCustomer.isShowing()) {
								popupwindowBigCustomer.dismiss();
								popupwindowBigCustomer = null;
							}
							return false;
						}
					});
					WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		            @SuppressWarnings("deprecation")
                    int xpos = manager.getDefaultDisplay().getWidth() / 2 - popupwindowBigCustomer.getWidth() / 2;
					popupwindowBigCustomer.showAsDropDown(findViewById(R.id.titleBtnHorizontalScrollView), xpos, 0);
				}
			}
		});
		
		btn_area.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (oldTitleBtnv == null) { 
					v.setBackgroundColor(Color.GREEN);
					oldTitleBtnv = v;
				} else {  
					oldTitleBtnv.setBackgroundColor(Color.WHITE);
					v.setBackgroundColor(Color.GREEN);
					oldTitleBtnv = v;
				}
				if (popupwindowArea != null && popupwindowArea.isShowing()) {
					popupwindowArea.dismiss();
				} else {
					LinearLayout customView = new LinearLayout(BigCustomerDeliveryMainActivity.this);
					customView.setOrientation(LinearLayout.VERTICAL);
					customView.setBackground(getResources().getDrawable(R.drawable.ic_pm2_title_function_bg));
					
					ListView listView = new ListView(BigCustomerDeliveryMainActivity.this);
					SimpleAdapter adapter = new SimpleAdapter(BigCustomerDeliveryMainActivity.this, 
							listArea, 
							R.layout.pm2_menu_list_layout, 
							new String[] { "img", "value", "name" }, 
							new int[] { R.id.imgIcon, R.id.itemValue, R.id.itemName });
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adv, View view, int position, long ids) {
							TextView tvValue = (TextView) view.findViewById(R.id.itemValue);
							String val = tvValue.getText().toString();
							// The branch area filter takes the configProperties text of the chosen
							// row; "不限" gives "". Unlike the customer pick, no other option list
							// is reloaded.
							belongsToAreaQuery = val;
							
							setStart(0);
							mList.clear();
							loadData();
							
							StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build();
							StrictMode.setThreadPolicy(policy);  
							
							if (popupwindowArea != null && popupwindowArea.isShowing()) {
								popupwindowArea.dismiss();
								popupwindowArea = null;
							}
						}
					});                                                                                                    
					customView.addView(listView);
					
					// This popup is 150 dp wide, narrower than the 250 dp customer and
					// ranking-type popups, so its xpos centering offset comes out larger.
					popupwindowArea = new PopupWindow(
					        customView,
					        (int) Util.convertDpToPixel(150, BigCustomerDeliveryMainActivity.this),
					        ViewGroup.LayoutParams.WRAP_CONTENT,
					        true
					);
					popupwindowArea.setAnimationStyle(R.style.AnimationFade);
					customView.setOnTouchListener(new View.OnTouchListener() {
						@SuppressLint("ClickableViewAccessibility")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (popupwindowArea != null && popupwindowArea.isShowing()) {
								popupwindowArea.dismiss();
								popupwindowArea = null;
							}
							return false;
						}
					});
					WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		            @SuppressWarnings("deprecation")
                    int xpos = manager.getDefaultDisplay().getWidth() / 2 - popupwindowArea.getWidth() / 2;
					popupwindowArea.showAsDropDown(findViewById(R.id.titleBtnHorizontalScrollView), xpos, 0);
				}
			}
		});
		btn_type.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (oldTitleBtnv == null) { 
					v.setBackgroundColor(Color.GREEN);
					oldTitleBtnv = v;
				} else {  
					oldTitleBtnv.setBackgroundColor(Color.WHITE);
					v.setBackgroundColor(Color.GREEN);
					oldTitleBtnv = v;
				}
				if (popupwindowType != null && popupwindowType.isShowing()) {
					popupwindowType.dismiss();
				} else {
					LinearLayout customView = new LinearLayout(BigCustomerDeliveryMainActivity.this);
					customView.setOrientation(LinearLayout.VERTICAL);
					customView.setBackground(getResources().getDrawable(R.drawable.ic_pm2_title_function_bg));
					
					ListView listView = new ListView(BigCustomerDeliveryMainActivity.this);
					SimpleAdapter adapter = new SimpleAdapter(BigCustomerDeliveryMainActivity.this, 
							listRankedType, 
							R.layout.pm2_menu_list_layout, 
							new String[] { "img", "value", "name" }, 
							new int[] { R.id.imgIcon, R.id.itemValue, R.id.itemName });
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adv, View view, int position, long ids) {
							TextView tvValue = (TextView) view.findViewById(R.id.itemValue);
							String val = tvValue.getText().toString();
							// The ranking-type filter is the chosen row's configProperties text
							// and is sent as rankedCategoryQuery.
							rankedCategoryQuery = val;
							
							setStart(0);
							mList.clear();
							loadData();
							
							StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build();
							StrictMode.setThreadPolicy(policy);  
							
							if (popupwindowType != null && popupwindowType.isShowing()) {
								popupwindowType.dismiss();
								popupwindowType = null;
							}
						}
					});
					customView.addView(listView);
					
					popupwindowType = new PopupWindow(
					        customView,
					        (int) Util.convertDpToPixel(250, BigCustomerDeliveryMainActivity.this),
					        ViewGroup.LayoutParams.WRAP_CONTENT,
					        true
					);
					popupwindowType.setAnimationStyle(R.style.AnimationFade);
					customView.setOnTouchListener(new View.OnTouchListener() {
						@SuppressLint("ClickableViewAccessibility")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (popupwindowType != null && popupwindowType.isShowing()) {
								popupwindowType.dismiss();
								popupwindowType = null;
							}
							return false;
						}
					});
					WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		            @SuppressWarnings("deprecation")
                    int xpos = manager.getDefaultDisplay().getWidth() / 2 - popupwindowType.getWidth() / 2;
					popupwindowType.showAsDropDown(findViewById(R.id.titleBtnHorizontalScrollView), xpos, 0);
				}
			}
		});
		btn_yearquery.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				if (oldTitleBtnv == null) { 
					v.setBackgroundColor(Color.GREEN);
					oldTitleBtnv = v;
				} else {  
					oldTitleBtnv.setBackgroundColor(Color.WHITE);
					v.setBackgroundColor(Color.GREEN);
					oldTitleBtnv = v;
				}
				// A new builder and dialog view are created on each tap, so the year field always
				// starts empty, not with the previous query.
				dialogYearQuery = new AlertDialog.Builder(BigCustomerDeliveryMainActivity.this);
				dialogYearQuery.setTitle("按年份查询");
				final View keywordDialogView = LayoutInflater.from(BigCustomerDeliveryMainActivity.this).inflate(R.layout.pm2_statistical_query_dialog, null);
				dialogYearQuery.setView(keywordDialogView);
				final EditText editTextYear = (EditText) keywordDialogView.findViewById(R.id.editTextYear);
				Button btnChoose = (Button) keywordDialogView.findViewById(R.id.btnChoose);
				btnChoose.setOnClickListener(new View.OnClickListener() {
					
					@SuppressWarnings("deprecation")
                    @Override
					public void onClick(View v) {
						Calendar cal = Calendar.getInstance();

						// The picker opens on today's date. Only the year is used: onDateSet
						// writes the year number into the text field and discards month and day.
						dateDialog = new MyDatePickerDialog(
								BigCustomerDeliveryMainActivity.this, 
								new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
										editTextYear.setText(new StringBuilder().append(year).toString());
										dateDialog.dismiss();
										dateDialog = null;	
									}
								},                                                                              
								cal.get(Calendar.YEAR),     // 传入年份                                                                                                                                                                                         
								cal.get(Calendar.MONTH),    // 传入月份                                                    
								cal.get(Calendar.DAY_OF_MONTH)// 传入天数                            
								); 
						dateDialog.setTitle("请选择年份:");
						dateDialog.show();
						
						// Finds the DatePicker inside the shown dialog's decor view. If one is
						// found, the calendar pane is turned off and the month and day columns are
						// hidden, leaving a year-only spinner.
						DatePicker dp = findDatePicker((ViewGroup)dateDialog.getWindow().getDecorView());  
						if (dp != null) {  
						    dp.setCalendarViewShown(false);  
						    ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(1)  
						            .setVisibility(View.GONE); //月  
						    ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2)  
						            .setVisibility(View.GONE); //日  
						}
					 }
				});
				
				dialogYearQuery.setPositiveButton("确定",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only a non-empty year triggers a new query. An empty field closes the
						// dialog and leaves yearQuery and the list as they were.
						if (!"".equals(editTextYear.getText().toString()) && editTextYear.getText().toString() != null) {
							yearQuery = editTextYear.getText().toString();
							
							setStart(0);
							mList.clear();
							loadData();
						}
						dialog.dismiss(); 
						dialogYearQuery = null;						
					}
				});
					
				dialogYearQuery.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss(); 
						dialogYearQuery = null;				
					}
				});
						
				dialogYearQuery.create();
				// With cancelable false, back and outside touches do not close the dialog; only
				// the two buttons do. show() on the builder builds the dialog with this setting.
				dialogYearQuery.setCancelable(false);
				dialogYearQuery.show();
			}
		});
		btn_otherquery.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (oldTitleBtnv == null) { 
					v.setBackgroundColor(Color.GREEN);
					oldTitleBtnv = v;
				} else {  
					oldTitleBtnv.setBackgroundColor(Color.WHITE);
					v.setBackgroundColor(Color.GREEN);
					oldTitleBtnv = v;
				}
				
				// These three filters are cleared before the dialog opens. Cancelling therefore
				// still leaves them as "" for the next load rather than restoring the earlier
				// values.
				projectName = "";
				projectManager = "";
				areaUnit = "";
				
				AlertDialog.Builder builderDialog = new AlertDialog.Builder(BigCustomerDeliveryMainActivity.this);
				builderDialog.setTitle("其他相关查询:");
				builderDialog.setIcon(android.R.drawable.ic_dialog_info);
				
				View dialogView = LayoutInflater.from(BigCustomerDeliveryMainActivity.this).inflate(R.layout.pm2_bigcustomer_query_dialog, null);
				builderDialog.setView(dialogView);
				
				final EditText projectNameEdit = (EditText) dialogView.findViewById(R.id.projectNameEdit);
				final EditText projectManagerEdit = (EditText) dialogView.findViewById(R.id.projectManagerEdit);
				final EditText areaUnitEdit = (EditText) dialogView.findViewById(R.id.areaUnitEdit);
				
				builderDialog.setPositiveButton("确认",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						projectName = projectNameEdit.getText().toString();
						projectManager = projectManagerEdit.getText().toString();
						areaUnit = areaUnitEdit.getText().toString();
						
						// The list is reloaded only if at least one of the three fields has text.
						// If all are blank, the dialog just closes and the current rows stay.
						if ((projectName != null && !"".equals(projectName)) ||
								(projectManager != null && !"".equals(projectManager)) ||
								(areaUnit != null && !"".equals(areaUnit))) {
							setStart(0);
							mList.clear();
							loadData();
						}
						dialog.dismiss(); 
					}
				});
				builderDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss(); 
					}
				});
				builderDialog.create().show();
			}
		});
	}
	/**
	 * <br>Function: 递归查找选择器控件
	 * @param group
	 * @return
	 */
	private DatePicker findDatePicker(ViewGroup group) {  
	    // Depth-first search. It returns the first DatePicker met in child order, descending into
	    // each nested ViewGroup before moving to the next sibling, and returns null for a null
	    // group or when none exists.
	    if (group != null) {  
	        for (int i = 0, j = group.getChildCount(); i < j; i++) {  
	            View child = group.getChildAt(i);  
	            if (child instanceof DatePicker) {  
	                return (DatePicker) child;  
	            } else if (child instanceof ViewGroup) {  
	                DatePicker result = findDatePicker((ViewGroup) child);  
	                if (result != null) {  
	                    return result;  
	                }  
	            }  
	        }  
	    }
	    return null;  
    }  

	/**
	 * 自定义日期选择框
	 */
	private class MyDatePickerDialog extends DatePickerDialog {

		/**
		 * Passes its arguments straight to DatePickerDialog. The outer dateDialog field holds this
		 * instance while it is on screen.
		 */
		public MyDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}
		/**
		 * 绑定事件
		 * @param view
		 * @param year
		 * @param month
		 * @param day
		 */
		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			// After the superclass handles the change, the fixed year prompt is set again, so the
			// heading does not change as the spinner moves. This goes through the outer dateDialog
			// field, not this.
			super.onDateChanged(view, year, month, day);
			dateDialog.setTitle("请选择年份:");
		}
	}

	
	/**
	 * Never clears rows itself. Callers that start a new query clear mList and call setStart(0)
	 * first, and the early notifyDataSetChanged lets an emptied list show before the response
	 * arrives.
	 */
	void loadData() {
		mAdapter.notifyDataSetChanged();
		alert.show();
		
		// Volley delivers both callbacks on the main thread, so touching mList and the adapter
		// there needs no extra locking. The loading dialog is closed on success and on error.
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getDeliveryGridList",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The parsed rows are appended, so successive pages with growing start
						// offsets add up in one list.
						mList.addAll(Util.jsonToList(response));
						mAdapter.notifyDataSetChanged();
						
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure, the list keeps whatever it held before the request, which is
						// empty when the caller had just cleared it.
						alert.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Paging values come from the pull-to-refresh base class. A new query sends
				// start=0 because every filter handler calls setStart(0) first.
				map.put("limit", getLimit() + "");
				map.put("start", getStart() + "");
				//获取查询项
				if(orgId != null){      
					map.put("orgId",orgId);
				}
				if(customerId != null){
					map.put("customerId",customerId);
				}
				if(belongsToAreaQuery != null){
					map.put("belongsToAreaQuery",belongsToAreaQuery);
				}
				if(rankedCategoryQuery != null){
					map.put("rankedCategoryQuery",rankedCategoryQuery);
				}
				if(projectName != null){
					map.put("projectName",projectName);
				}
				if(projectManager != null){
					map.put("projectManager",projectManager);
				}
				if(yearQuery != null){
					map.put("yearQuery",yearQuery);
				}
				if(areaUnit != null){
					map.put("areaUnit",areaUnit);
				}
				return map;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
	/**
	 * 加载大客户名称下拉框内容，即大客户列表
	 */
	void loadBigCustomerData() {
		// The list is cleared before loading, so repeated calls never duplicate entries. If the
		// request or parsing fails early, the list stays empty, without even the "不限" item.
		listBigCustomer.clear();
		
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		
		try {
			// The request returns its result as a string. The literal "failure" means no entries
			// are added; any other text is parsed as a JSON array.
			String statusLevelReturn = cf.sendRequest(LoginData.getServerName() + "/padPm.do?method=getCustomer", map,
					LoginData.getLoginSessionId());

			if (!statusLevelReturn.equals("failure")) {
				try {
					JSONArray jsonArray = new JSONArray(statusLevelReturn);
					// The "不限" item with value "" goes first, so choosing it sends an empty
					// customerId.
					Map<String, Object> item1 = new HashMap<String, Object>();
					item1.put("img", R.drawable.ic_pm2_menu_img_icon);
					item1.put("value", "");
					item1.put("name", "不限");
					listBigCustomer.add(item1);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = (JSONObject) jsonArray.get(i);
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("img", R.drawable.ic_pm2_menu_img_icon);
						item.put("value", jsonObj.getString("id"));
						item.put("name", jsonObj.getString("name"));
						listBigCustomer.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(this, "大客户列表加载失败", Toast.LENGTH_SHORT).show();
				}     
			}  
		} catch (Exception e) {  
			e.printStackTrace();           
			Toast.makeText(this, "大客户列表加载失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 加载所属区域(分公司)组合查询
	 */
	void loadAreaData() {
		listArea.clear();
		
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		// The customerId goes in as optionTypesId, so the branch areas listed belong to the chosen
		// customer. Choosing a customer calls this again for that reason.
		map.put("optionTypesId", customerId);
		try {
			String statusLevelReturn = cf.sendRequest(LoginData.getServerName() + "/padPm.do?method=getAreaCombStore", map,
					LoginData.getLoginSessionId());

			if (!statusLevelReturn.equals("failure")) {
				try {
					JSONArray jsonArray = new JSONArray(statusLevelReturn);
					Map<String, Object> item1 = new HashMap<String, Object>();
					item1.put("img", R.drawable.ic_pm2_menu_img_icon);
					item1.put("value", "");
					item1.put("name", "不限");
					listArea.add(item1);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = (JSONObject) jsonArray.get(i);
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("img", R.drawable.ic_pm2_menu_img_icon);
						// Value and name are both configProperties, so the filter sent is exactly
						// the text shown in the popup row.
						item.put("value", jsonObj.getString("configProperties"));
						item.put("name", jsonObj.getString("configProperties"));
						listArea.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(this, "所属区域加载失败", Toast.LENGTH_SHORT).show();
				}     
			}  
		} catch (Exception e) {  
			e.printStackTrace();           
			Toast.makeText(this, "所属区域加载失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 加载排名类型组合查询
	 */
	void loadRankedTypeData() {
		listRankedType.clear();
		
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		// Ranking types are scoped to the chosen customer the same way as areas, through
		// optionTypesId.
		map.put("optionTypesId", customerId);
		try {
			String statusLevelReturn = cf.sendRequest(LoginData.getServerName() + "/padPm.do?method=getRankedCombStore", map,
					LoginData.getLoginSessionId());

			if (!statusLevelReturn.equals("failure")) {
				try {
					JSONArray jsonArray = new JSONArray(statusLevelReturn);
					Map<String, Object> item1 = new HashMap<String, Object>();
					item1.put("img", R.drawable.ic_pm2_menu_img_icon);
					item1.put("value", "");
					item1.put("name", "不限");
					listRankedType.add(item1);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = (JSONObject) jsonArray.get(i);
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("img", R.drawable.ic_pm2_menu_img_icon);
						item.put("value", jsonObj.getString("configProperties"));
						item.put("name", jsonObj.getString("configProperties"));
						listRankedType.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(this, "排名类型加载失败", Toast.LENGTH_SHORT).show();
				}     
			}  
		} catch (Exception e) {  
			e.printStackTrace();           
			Toast.makeText(this, "排名类型加载失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes mList directly, the same list the adapter draws from. The row map
		// is wrapped in SerializableMap so it can go through the Bundle under "recordMap".
		Map map = (Map) mList.get(position);
		// 传递对象到详单列表
		Intent intent = new Intent(this, BigCustomerDeliveryDetailActivity.class);
		SerializableMap myMap = new SerializableMap();
		myMap.setMap(map);
		Bundle bundle = new Bundle();
		bundle.putSerializable("recordMap", myMap);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.refrsh_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Refresh clears the highlight and resets all eight filters to "", then reloads from
			// offset 0. Unlike the org pick, this also clears orgId.
			if (oldTitleBtnv != null) {
				oldTitleBtnv.setBackgroundColor(Color.WHITE);
				oldTitleBtnv = null;  
			}
			orgId = "";
			customerId = "";
			belongsToAreaQuery = "";
			rankedCategoryQuery = "";                                                                                      
			projectName = "";
			projectManager = "";
			yearQuery = "";
			areaUnit = "";
			
			setStart(0);
			mList.clear();
			loadData();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	/**
	 * Reads the activity's list by reference and keeps no copy, so it always reflects mList's
	 * current contents.
	 */
	private class DeliveryListProjectAdapter extends BaseAdapter {

		private Context mContext;
		private List mList;

		public DeliveryListProjectAdapter(Context context, List list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			Map map = (Map) mList.get(position);
			return map;
		}

		@Override
		public long getItemId(int position) {
			// The item id is just the position, because the row maps carry no stable id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map item = (Map) getItem(position);
			ViewHolder viewHolder;
			// Inflates and caches the text views only when no recycled view is offered. A recycled
			// view reuses its ViewHolder tag, and both texts are overwritten below.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.pm2_branchpredictionrisk_classifyquery_projectlist_item, null);
				// 提升性能的做法
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.textViewMainListItem);
				viewHolder.subTitle = (TextView) convertView.findViewById(R.id.textViewNoteItem);
				// 多行显示,设置TestView的setMaxLines()。
				viewHolder.subTitle.setSingleLine(false);
				// The detail text can wrap to at most four lines; longer text is cut with an
				// ellipsis at the end.
				viewHolder.subTitle.setMaxLines(4);
				viewHolder.subTitle.setEllipsize(TextUtils.TruncateAt.END);  

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			String rankingPercentage = item.get("rankingPercentage") + ""; //排名百分比
			// Only a non-empty, non-"0" value gets a percent sign: 12.5 becomes "12.5%", while "0"
			// and "" are shown as they are.
			if(!"".equals(rankingPercentage) && !"0".equals(rankingPercentage)){
				rankingPercentage = rankingPercentage + "%";
			}
			
			// position + 1 is added as numbers before the string joins, so the first row reads
			// "1、" followed by parentName.
			viewHolder.title.setText(position + 1 + "、" + item.get("parentName"));
			
			// Built as HTML for Html.fromHtml: <B> bolds the labels and <br> starts new lines,
			// giving four labelled lines with full-width spaces as separators.
			String str = " 　<B>区域公司</B>:" + item.get("orgName") + " 　　<B>分公司</B>:" + item.get("areaUnit") +
					"<br><B>受检项目</B>:" + item.get("projectName") + " 　　<B>项目经理</B>:" + item.get("projectManager") +
					"<br><B>年份</B>:" + item.get("checkYear") + " 　　<B>评估时间</B>:" + item.get("assessTime") +
					"<br><B>排名百分比</B>:" + rankingPercentage +  "<br>";
			viewHolder.subTitle.setText(Html.fromHtml(str));
			
			return convertView;
		}

		/**
		 * Holds the two text views found on first inflation, so later reuse of the row view skips
		 * the findViewById lookups.
		 */
		class ViewHolder {
			TextView title;
			TextView subTitle;
		}
	}
}
