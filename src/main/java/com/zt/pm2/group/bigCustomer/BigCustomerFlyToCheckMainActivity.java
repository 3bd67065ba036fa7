/*
 * Shows a paged, pull-to-refresh list of inspection records that it fetches by POST from the
 * server's getFlyToCheckGridList method, narrowed by filters the user picks from a row of title
 * buttons. Each filter lives in a string field. Every pick stores its value, rewinds the paging
 * start to 0, empties the shared row list and calls loadData, whose response appends rows and
 * notifies the adapter. The customer, area and rating choices come from three lookups that fill
 * the lists behind the popup menus, and picking a customer refills the area and rating lists for
 * that customer. Tapping a row opens a detail screen with that row's map.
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
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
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

public class BigCustomerFlyToCheckMainActivity extends PullToRefreshListActivity{
	/**
	 * Rows shown on screen. The adapter keeps this same list object, so loadData's addAll and the
	 * callers' clear reach the screen once notifyDataSetChanged runs.
	 */
	private List <Map<String, Object>> mList=new ArrayList<Map<String, Object>>();
	/**
	 * Entries for the customer popup. Each entry is a map with "img", "value" and "name" keys,
	 * bound by a SimpleAdapter. Whenever the lookup reply parses as a JSON array, the first entry
	 * is the "不限" one with an empty value.
	 */
	private List <Map<String, Object>> listBigCustomer=new ArrayList<Map<String, Object>>();
	/**
	 * Area menu entries. This list and the rating list are refilled whenever a customer is picked,
	 * using that customer's ID.
	 */
	private List <Map<String, Object>> listArea=new ArrayList<Map<String, Object>>();
	private List <Map<String, Object>> listRankedType=new ArrayList<Map<String, Object>>();//评级分类
	private HkDialogLoading alert;
	private FlyToCheckListProjectAdapter mAdapter;
	private PopupWindow popupwindowBigCustomer;
	private PopupWindow popupwindowArea;
	private PopupWindow popupwindowType;
	/**
	 * Builder for the year dialog; it is set back to null when either of its buttons closes the
	 * dialog.
	 */
	private AlertDialog.Builder dialogYearQuery = null;
	/**
	 * The year picker currently open. MyDatePickerDialog reads this field to reset its title, and
	 * onDateSet clears it.
	 */
	private DatePickerDialog dateDialog = null;
	/**
	 * Organisation picker. Its item click replaces orgId and resets every other filter.
	 */
	private OrgPopView bottomPopView;
	// 查询条件
	private String orgId=null;					//人员的区域公司ID
	/**
	 * Every filter starts null, and loadData leaves a null filter out of the POST. Once a filter
	 * is set, even to an empty string, it is sent. The "不限" menu entries and the refresh menu both
	 * set empty strings.
	 */
	private String customerId=null;				//大客户ID
	private String belongsToAreaQuery=null; 	//客户区域
	private String rankedCategoryQuery=null; 	//评级
	private String projectName=null;			//项目名称
	private String projectManager=null;			//项目经理
	private String yearQuery=null;				//年份
	private String areaUnit=null;				//公司
	
	/**
	 * Highlight state for the title buttons. The button tapped last is painted green, and this
	 * field keeps it so the next tap can paint it white again. Null means no button is
	 * highlighted.
	 */
	private View oldTitleBtnv = null;//上次选择按钮，默认按钮
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_big_customer_project_list_layout);
		init0();
	}

	//初始化				
	void init0() {
		// The activity itself is the list's scroll listener; the scroll handling comes from the
		// base class.
		getListView().setOnScrollListener(this);

		alert=new HkDialogLoading(this);
		// The adapter must be set before the first loadData, because that request's response calls
		// notifyDataSetChanged on it.
		mAdapter=new FlyToCheckListProjectAdapter(this,mList);
		setListAdapter(mAdapter);
		// Pull-to-refresh calls loadData without clearing mList, so the reply is appended to the
		// rows already shown, using whatever start and limit the base class holds.
		setOnPullToRefreshListener(new OnPullToRefreshListener() {
			@Override
			public void onRefresh(int start, int limit) {
				loadData();
			}});
		
		// The list request goes on the Volley queue and runs in the background. The three lookups
		// that follow hand back their replies directly, before OrgPopView is built.
		loadData();
		loadBigCustomerData();
		loadAreaData();
		loadRankedTypeData();
		bottomPopView=new OrgPopView(this);
		bottomPopView.setItemsOnClick(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {	
				// The picked row is read as a map. The string concatenation turns a missing
				// "orgId" key into the text "null".
				Map<String,Object> m=(Map<String,Object>)parent.getAdapter().getItem(position);
				
				orgId=m.get("orgId")+"";
				// Choosing an organisation resets every other filter to an empty string rather
				// than null, so those filters are still sent, as empty parameters.
				customerId="";
				belongsToAreaQuery="";
				rankedCategoryQuery="";
				projectName="";
				projectManager="";
				yearQuery="";
				areaUnit="";
				
				// Paging is rewound and old rows are dropped before the reload; without this, the
				// new first page would be appended after the previous filter's results.
				setStart(0);
				mList.clear();
				loadData();
				bottomPopView.dismiss();		
			}});
		
		init();
	}	
	@SuppressLint("InflateParams") 
	private void init() {
		// All six filter buttons share the same highlight switch. The customer, area and rating
		// buttons open popups over lists that the lookup methods fill.
		ImageButton btn_org=(ImageButton)findViewById(R.id.btn_org);
		ImageButton btn_customertname=(ImageButton)this.findViewById(R.id.btn_customertname);
		ImageButton btn_area=(ImageButton)this.findViewById(R.id.btn_area);
		ImageButton btn_type=(ImageButton)this.findViewById(R.id.btn_type);
		ImageButton btn_yearquery=(ImageButton)this.findViewById(R.id.btn_yearquery);
		ImageButton btn_otherquery=(ImageButton)this.findViewById(R.id.btn_otherquery);
		
		btn_org.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The previously highlighted button is painted white and the tapped one green. On
				// the first tap nothing is highlighted yet, so the button is only painted green.
				if(oldTitleBtnv == null){
					v.setBackgroundColor(Color.GREEN);
					oldTitleBtnv = v;
				}else{
					oldTitleBtnv.setBackgroundColor(Color.WHITE);
					v.setBackgroundColor(Color.GREEN);
					oldTitleBtnv = v;
				}
				bottomPopView.showAtLocation(getListView(), Gravity.CENTER, 0, 0);
			};
		});
		
		btn_customertname.setOnClickListener(new OnClickListener() {	
			@SuppressLint("NewApi")
			public void onClick(View v) {
				if(oldTitleBtnv == null){
					v.setBackgroundColor(Color.GREEN);
					oldTitleBtnv = v;
				}else{
					oldTitleBtnv.setBackgroundColor(Color.WHITE);
					v.setBackgroundColor(Color.GREEN);
					oldTitleBtnv = v;
				}
				// The button toggles: a tap while the popup is showing closes it. Otherwise a
				// fresh popup with a fresh ListView is built, so it shows listBigCustomer as it
				// stands at that moment.
				if (popupwindowBigCustomer != null && popupwindowBigCustomer.isShowing()) {
					popupwindowBigCustomer.dismiss();
				} else {
					LinearLayout customView = new LinearLayout(BigCustomerFlyToCheckMainActivity.this);
				    customView.setOrientation(LinearLayout.VERTICAL);
					customView.setBackground(getResources().getDrawable(R.drawable.ic_pm2_title_function_bg));
				    ListView listView = new ListView(BigCustomerFlyToCheckMainActivity.this);
					// Binds each map's "value" to itemValue and "name" to itemName; the click
					// handler below reads the selected ID back from itemValue's text.
					SimpleAdapter adapter=new SimpleAdapter(BigCustomerFlyToCheckMainActivity.this,listBigCustomer,R.layout.pm2_menu_list_layout,
						new String[]{"img", "value", "name"},new int[]{R.id.imgIcon, R.id.itemValue, R.id.itemName});
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> adv, View view, int position, long ids) {
							TextView tvValue = (TextView) view.findViewById(R.id.itemValue);
							// The ID comes from the row's itemValue text, so the "不限" row yields
							// an empty string, which is still sent as customerId.
							String val = tvValue.getText().toString();
							customerId=val;
							setStart(0);
							mList.clear();
							loadData();
							// Both lookups send customerId as optionTypesId, so they must run
							// after customerId is set. They refill the lists that the area and
							// rating popups will show next time they open.
							loadAreaData();//联动查询区域
							loadRankedTypeData();//联动查询评级
							// Sets a thread policy that logs network use on this thread. It
							// applies only to calls made after this point, not to the loads above.
							StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
								.detectNetwork()   // or .detectAll() for all detectable problems
								.penaltyLog().build());
							// Dismissing the popup and dropping it makes the next button tap build
							// a new one.
							if(popupwindowBigCustomer != null && popupwindowBigCustomer.isShowing()){
								popupwindowBigCustomer.dismiss();
								popupwindowBigCustomer=null;
							}
						}
					});
					customView.addView(listView);
					// A focusable popup whose width comes from 250 dp through
					// Util.convertDpToPixel and whose height wraps the list.
					popupwindowBigCustomer = new PopupWindow(customView,(int) Util.convertDpToPixel(250, BigCustomerFlyToCheckMainActivity.this),LayoutParams.WRAP_CONTENT,true);
					popupwindowBigCustomer.setAnimationStyle(R.style.AnimationFade);
					// Any touch on the container closes the popup and drops it. Returning false
					// leaves the event unconsumed, so it still reaches the view.
					customView.setOnTouchListener(new View.OnTouchListener() {
						@SuppressLint("ClickableViewAccessibility")
						@Override
						public boolean onTouch(View v,	MotionEvent event) {
							if(popupwindowBigCustomer != null && popupwindowBigCustomer.isShowing()){
								popupwindowBigCustomer.dismiss();
								popupwindowBigCustomer=null;
							}
							return false;
						}
					});
					WindowManager manager = (WindowManager)getSystemService(BigCustomerFlyToCheckMainActivity.this.WINDOW_SERVICE);
		    		// The x offset is half the screen width minus half the popup width. For
		    		// example, a 1080-pixel screen and a 750-pixel popup give 540 - 375 = 165. The
		    		// offset is measured from the anchor's left edge.
		    		int xpos=(manager.getDefaultDisplay().getWidth()/2)-(popupwindowBigCustomer.getWidth()/2);
					// The popup drops down below the horizontal strip of title buttons.
					popupwindowBigCustomer.showAsDropDown(findViewById(R.id.titleBtnHorizontalScrollView), xpos, 0);
				}
				
			}
		});
		
		btn_area.setOnClickListener(new OnClickListener() {	
			@SuppressLint("NewApi")
			public void onClick(View v) {
				if(oldTitleBtnv == null){
					v.setBackgroundColor(Color.GREEN);
					oldTitleBtnv = v;
				}else{
					oldTitleBtnv.setBackgroundColor(Color.WHITE);
					v.setBackgroundColor(Color.GREEN);
					oldTitleBtnv = v;
				}
				// Same toggle and rebuild as the customer popup, but over listArea.
				if (popupwindowArea != null && popupwindowArea.isShowing()) {
					popupwindowArea.dismiss();
				} else {
					LinearLayout customView = new LinearLayout(BigCustomerFlyToCheckMainActivity.this);
				    customView.setOrientation(LinearLayout.VERTICAL);
					customView.setBackground(getResources().getDrawable(R.drawable.ic_pm2_title_function_bg));
				    ListView listView = new ListView(BigCustomerFlyToCheckMainActivity.this);
					SimpleAdapter adapter=new SimpleAdapter(BigCustomerFlyToCheckMainActivity.this,listArea,R.layout.pm2_menu_list_layout,
						new String[]{"img", "value", "name"},new int[]{R.id.imgIcon, R.id.itemValue, R.id.itemName});
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> adv, View view, int position, long ids) {
							TextView tvValue = (TextView) view.findViewById(R.id.itemValue);
							String val = tvValue.getText().toString();
							// Picking an area only narrows the list; unlike a customer pick, it
							// refills no lookup lists.
							belongsToAreaQuery=val;
							setStart(0);
							mList.clear();
							loadData();
							StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
								.detectNetwork()   // or .detectAll() for all detectable problems
								.penaltyLog().build());
							if(popupwindowArea != null && popupwindowArea.isShowing()){
								popupwindowArea.dismiss();
								popupwindowArea=null;
							}
						}
					});
					customView.addView(listView);
					// This popup is 150 dp wide, narrower than the customer and rating popups.
					popupwindowArea = new PopupWindow(customView,(int) Util.convertDpToPixel(150, BigCustomerFlyToCheckMainActivity.this),LayoutParams.WRAP_CONTENT,true);
					popupwindowArea.setAnimationStyle(R.style.AnimationFade);
					customView.setOnTouchListener(new View.OnTouchListener() {
						@SuppressLint("ClickableViewAccessibility")
						@Override
						public boolean onTouch(View v,	MotionEvent event) {
							if(popupwindowArea != null && popupwindowArea.isShowing()){
								popupwindowArea.dismiss();
								popupwindowArea=null;
							}
							return false;
						}
					});
					WindowManager manager = (WindowManager)getSystemService(BigCustomerFlyToCheckMainActivity.this.WINDOW_SERVICE);
		    		// Same centring arithmetic, using the narrower width.
		    		int xpos=(manager.getDefaultDisplay().getWidth()/2)-(popupwindowArea.getWidth()/2);
					popupwindowArea.showAsDropDown(findViewById(R.id.titleBtnHorizontalScrollView), xpos, 0);
				}
						
			}
		});
		
		btn_type.setOnClickListener(new OnClickListener() {			
			@SuppressLint("NewApi")
			public void onClick(View v) {
				if(oldTitleBtnv == null){
					v.setBackgroundColor(Color.GREEN);
					oldTitleBtnv = v;
				}else{
					oldTitleBtnv.setBackgroundColor(Color.WHITE);
					v.setBackgroundColor(Color.GREEN);
					oldTitleBtnv = v;
				}
				// Same toggle and rebuild, over listRankedType.
				if (popupwindowType != null && popupwindowType.isShowing()) {
					popupwindowType.dismiss();
				} else {
					LinearLayout customView = new LinearLayout(BigCustomerFlyToCheckMainActivity.this);
				    customView.setOrientation(LinearLayout.VERTICAL);
					customView.setBackground(getResources().getDrawable(R.drawable.ic_pm2_title_function_bg));
				    ListView listView = new ListView(BigCustomerFlyToCheckMainActivity.this);
					SimpleAdapter adapter=new SimpleAdapter(BigCustomerFlyToCheckMainActivity.this,listRankedType,R.layout.pm2_menu_list_layout,
						new String[]{"img", "value", "name"},new int[]{R.id.imgIcon, R.id.itemValue, R.id.itemName});
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> adv, View view, int position, long ids) {
							TextView tvValue = (TextView) view.findViewById(R.id.itemValue);
							String val = tvValue.getText().toString();
							// Rating entries carry their label text as the value, so the filter
							// sends exactly the text shown.
							rankedCategoryQuery=val;
							setStart(0);
							mList.clear();
							loadData();
							StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
								.detectNetwork()   // or .detectAll() for all detectable problems
								.penaltyLog().build());
							if(popupwindowType != null && popupwindowType.isShowing()){
								popupwindowType.dismiss();
								popupwindowType=null;
							}
						}
					});
					customView.addView(listView);
					popupwindowType = new PopupWindow(customView,(int) Util.convertDpToPixel(250, BigCustomerFlyToCheckMainActivity.this),LayoutParams.WRAP_CONTENT,true);
					popupwindowType.setAnimationStyle(R.style.AnimationFade);
					customView.setOnTouchListener(new View.OnTouchListener() {
						@SuppressLint("ClickableViewAccessibility")
						@Override
						public boolean onTouch(View v,	MotionEvent event) {
							if(popupwindowType != null && popupwindowType.isShowing()){
								popupwindowType.dismiss();
								popupwindowType=null;
							}
							return false;
						}
					});
					WindowManager manager = (WindowManager)getSystemService(BigCustomerFlyToCheckMainActivity.this.WINDOW_SERVICE);
		    		int xpos=(manager.getDefaultDisplay().getWidth()/2)-(popupwindowType.getWidth()/2);
					popupwindowType.showAsDropDown(findViewById(R.id.titleBtnHorizontalScrollView), xpos, 0);
				}
						
			}
		});
		
		btn_yearquery.setOnClickListener(new OnClickListener() {					
			@SuppressLint("InflateParams") 
			public void onClick(View v) {
				if(oldTitleBtnv == null){
					v.setBackgroundColor(Color.GREEN);
					oldTitleBtnv = v;
				}else{
					oldTitleBtnv.setBackgroundColor(Color.WHITE);
					v.setBackgroundColor(Color.GREEN);
					oldTitleBtnv = v;
				}
				// A new builder and dialog view are made on every tap, so the year field starts
				// empty each time.
				dialogYearQuery = new AlertDialog.Builder(BigCustomerFlyToCheckMainActivity.this);			
				//设置对话框的标题  
				dialogYearQuery.setTitle("按年份查询");			
				//获取自定义的对话框的界面			
				View keywordDialogView = LayoutInflater.from(BigCustomerFlyToCheckMainActivity.this).inflate(R.layout.pm2_statistical_query_dialog, null);
				//将所获取的布局设置到提示对话框中			
				dialogYearQuery.setView(keywordDialogView);	
				
				final EditText editTextYear=(EditText)keywordDialogView.findViewById(R.id.editTextYear);
				Button btnChoose=(Button)keywordDialogView.findViewById(R.id.btnChoose);			
				
				btnChoose.setOnClickListener(new OnClickListener() {			
					
					public void onClick(View v) {	
						//设置日期简单的监听器							
						Calendar cal = Calendar.getInstance();							
						// The picker opens on today's date. The listener keeps only the year and
						// writes it as text into the dialog's year field.
						dateDialog = new MyDatePickerDialog(BigCustomerFlyToCheckMainActivity.this,								
								new DatePickerDialog.OnDateSetListener() {									
								public void onDateSet(DatePicker view, 											
								int year, int monthOfYear,  int dayOfMonth) {									
									editTextYear.setText(year+"");								
									
								    // The picker is closed and the field cleared as soon as a date
								    // is set.
								    dateDialog.dismiss();	
								    dateDialog=null;
								}							
						     },cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));							
						dateDialog.setTitle("请选择年份:");							
						dateDialog.show();
						//只显示年份
						DatePicker dp = findDatePicker((ViewGroup) dateDialog.getWindow().getDecorView());							
						if (dp != null) {          
							// The next two lines depend on the picker's spinner layout. They
							// assume the second and third children of its inner row are the month
							// and day. Any other layout hides different views, or nothing where
							// a child is missing.
							dp.setCalendarViewShown(false);           
							Util.hidePickerChild(dp, 1);
							Util.hidePickerChild(dp, 2);
						}  						
					}				
				});
			  //设置对话框的按钮  
				dialogYearQuery.setPositiveButton("确定", new DialogInterface.OnClickListener() {							
					public void onClick(DialogInterface dialog, int which) {
						// The year is applied only when the field has text. An empty field leaves
						// yearQuery and the list as they were.
						if (!"".equals(editTextYear.getText().toString()) && editTextYear.getText().toString() != null){
							yearQuery=editTextYear.getText().toString();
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
			 //使用构造器创建出对话框对象  
			    dialogYearQuery.create();
				// Because the dialog cannot be cancelled, it closes only through 确定 or 取消, and
				// each of these clears dialogYearQuery.
				dialogYearQuery.setCancelable(false);
			 //显示对话框  
			    dialogYearQuery.show();
			}
		});	
		
		btn_otherquery.setOnClickListener(new OnClickListener() {					
			
			public void onClick(View v) {
				if(oldTitleBtnv == null){
					v.setBackgroundColor(Color.GREEN);
					oldTitleBtnv = v;
				}else{
					oldTitleBtnv.setBackgroundColor(Color.WHITE);
					v.setBackgroundColor(Color.GREEN);
					oldTitleBtnv = v;
				}
				
				// These three filters are cleared before the dialog shows. Even after 取消 they hold
				// empty strings, so the next load from any source sends them empty.
				projectName="";
				projectManager="";
				areaUnit="";
				AlertDialog.Builder builderDialog = new AlertDialog.Builder(BigCustomerFlyToCheckMainActivity.this);					
				builderDialog.setTitle("其他相关查询:");
				builderDialog.setIcon(android.R.drawable.ic_dialog_info);

				//获取自定义的对话框的界面
				View dialogView = LayoutInflater.from(BigCustomerFlyToCheckMainActivity.this).inflate(R.layout.pm2_bigcustomer_query_dialog, null);						
				builderDialog.setView(dialogView);					
				final EditText projectNameEdit=(EditText) dialogView.findViewById(R.id.projectNameEdit);
				final EditText projectManagerEdit=(EditText) dialogView.findViewById(R.id.projectManagerEdit); 
				final EditText areaUnitEdit=(EditText) dialogView.findViewById(R.id.areaUnitEdit);				
				
				builderDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {							
					public void onClick(DialogInterface dialog, int which) {
						// The text of all three fields is read when 确认 is pressed, overwriting the
						// three filters together.
						projectName=projectNameEdit.getText().toString();
						projectManager=projectManagerEdit.getText().toString();
						areaUnit=areaUnitEdit.getText().toString();
						// The list reloads only when at least one of the three fields has text.
						// With all three empty, the current rows stay until some other action
						// reloads them.
						if((projectName != null && !"".equals(projectName)) || (projectManager != null && !"".equals(projectManager)) || (areaUnit != null && !"".equals(areaUnit))){
								setStart(0);
								mList.clear(); 
								loadData();
						}
						dialog.dismiss();
					}
				});
				
				builderDialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {							
					public void onClick(DialogInterface dialog, int which) {								
						dialog.dismiss();
					}					
				});
				builderDialog.create().show();
			}
		});		
	}
	
	/**
	 * Depth-first search that checks each child before descending into it and returns the first
	 * DatePicker found. It returns null when the group is null or holds no DatePicker.
	 */
	private DatePicker findDatePicker(ViewGroup group) {	   
		if (group != null) {	      
			for (int i = 0, j = group.getChildCount(); i < j; i++) {	       
				View child = group.getChildAt(i);	        
				if (child instanceof DatePicker) {	        
					return (DatePicker) child;	       
				} else if (child instanceof ViewGroup) {	         
					DatePicker result = findDatePicker((ViewGroup) child);	          
					if (result != null)	            
						return result;	       
				}	   
			}	 
		}	 
		return null;	
	}
	
	/**
	 * Shows the loading dialog and queues a POST. Returned rows are appended to mList and never
	 * replace it, so callers that want a fresh result clear mList and reset start first. The
	 * dialog closes on both success and error; an error adds no rows.
	 */
	void loadData(){
		alert.show();
		BaseStringRequest request=new BaseStringRequest(
				Method.POST,
				LoginData.getServerName()+"/padPm.do?method=getFlyToCheckGridList", 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Util.jsonToList turns the response text into row maps.
						mList.addAll(Util.jsonToList(response));
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				},  
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
					}
				}){
					//设置POST等参数
					@Override
					protected Map<String, String> getParams() throws AuthFailureError { 
						// Volley calls getParams when it builds the request body. The filter
						// fields are therefore read at send time, not when the request is queued.
						// Paging values come from the base class.
						Map<String, String> map = new HashMap<String, String>();  				
						map.put("limit", getLimit()+"");	
						map.put("start", getStart()+"");	
	                    if(orgId != null){
							map.put("orgId", orgId);
						}
						if(customerId != null){
							map.put("customerId", customerId);
						}
						if(belongsToAreaQuery != null){
							map.put("belongsToAreaQuery", belongsToAreaQuery);
						}
						if(rankedCategoryQuery != null){
							map.put("rankedCategoryQuery", rankedCategoryQuery);
						}
						if(projectName != null){
							map.put("projectName", projectName);
						}
						if(projectManager != null){
							map.put("projectManager", projectManager);
						}
						if(yearQuery != null){
							map.put("yearQuery", yearQuery);
						}
						if(areaUnit != null){
							map.put("areaUnit", areaUnit);
						}
						return map;
					}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
	/**
	 * Fills the customer menu. If the reply is the literal "failure", the menu gets no entries.
	 * Any other reply must be a JSON array of objects with "id" and "name". A null reply or an
	 * unexpected exception is caught and printed, and the list stays as far as it got.
	 */
	void loadBigCustomerData(){
		// The list is cleared first so that repeated calls do not duplicate entries.
		listBigCustomer.clear();
		CommonFunction cf=new CommonFunction();
		// The customer lookup sends no parameters.
		Map<String,String> map=new HashMap<String, String>(); 
		try {
			String statusLevelReturn= cf.sendRequest(LoginData.getServerName()+"/padPm.do?method=getCustomer", map,LoginData.getLoginSessionId());
			if(!statusLevelReturn.equals("failure")){
				try{
					JSONArray jsonArray=new JSONArray(statusLevelReturn);
					// 加入所有客户选择
					Map<String,Object> item1 = new HashMap<String,Object>();
	        		item1.put("img",R.drawable.ic_pm2_menu_img_icon);
	        		item1.put("value","");
					item1.put("name","不限");
					listBigCustomer.add(item1);
					for(int i = 0; i < jsonArray.length(); i++){	
						// The cast assumes each element is an object. A non-object element throws
						// ClassCastException, which the outer catch handles, keeping the entries
						// already added.
						JSONObject jsonObj = (JSONObject)jsonArray.get(i);	
						Map<String,Object> item = new HashMap<String,Object>();
		        		item.put("img",R.drawable.ic_pm2_menu_img_icon);
		        		// getString throws JSONException when a key is missing. The loop stops
		        		// there, and the entries added so far are kept.
		        		item.put("value", jsonObj.getString("id"));//ID
						item.put("name", jsonObj.getString("name"));//名称（编码）
						listBigCustomer.add(item);
					}			
				}catch (JSONException e) {            			
					e.printStackTrace();            
				}	
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fills the area menu for the selected customer, handling the reply the same way as
	 * loadBigCustomerData. Each element's "configProperties" serves as both value and label.
	 */
	void loadAreaData(){
		listArea.clear();
		CommonFunction cf=new CommonFunction();
		Map<String,String> map=new HashMap<String, String>(); 
		// Before any customer is picked, customerId is null, and HashMap stores that null value;
		// the "不限" customer gives an empty string.
		map.put("optionTypesId", this.customerId);
		try {
			String statusLevelReturn= cf.sendRequest(LoginData.getServerName()+"/padPm.do?method=getAreaCombStore", map,LoginData.getLoginSessionId());
			if(!statusLevelReturn.equals("failure")){
				try{
					JSONArray jsonArray=new JSONArray(statusLevelReturn);
					// 加入所有区域选择
					Map<String,Object> item1 = new HashMap<String,Object>();
	        		item1.put("img",R.drawable.ic_pm2_menu_img_icon);
	        		item1.put("value","");
					item1.put("name","不限");
					listArea.add(item1);
					for(int i = 0; i < jsonArray.length(); i++){	
						JSONObject jsonObj = (JSONObject)jsonArray.get(i);	
						Map<String,Object> item = new HashMap<String,Object>();
		        		item.put("img",R.drawable.ic_pm2_menu_img_icon);
		        		item.put("value", jsonObj.getString("configProperties"));//名称
						item.put("name", jsonObj.getString("configProperties"));//名称
						listArea.add(item);
					}			
				}catch (JSONException e) {            			
					e.printStackTrace();            
				}	
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the rating menu the same way as loadAreaData, from the getRankedCombStore method and
	 * keyed on the same customerId.
	 */
	void loadRankedTypeData(){
		listRankedType.clear();
		CommonFunction cf=new CommonFunction();
		Map<String,String> map=new HashMap<String, String>(); 
		map.put("optionTypesId", this.customerId);
		try {
			String statusLevelReturn= cf.sendRequest(LoginData.getServerName()+"/padPm.do?method=getRankedCombStore", map,LoginData.getLoginSessionId());
			if(!statusLevelReturn.equals("failure")){
				try{
					JSONArray jsonArray=new JSONArray(statusLevelReturn);
					// 加入所有评级选择
					Map<String,Object> item1 = new HashMap<String,Object>();
	        		item1.put("img",R.drawable.ic_pm2_menu_img_icon);
	        		item1.put("value","");
					item1.put("name","不限");
					listRankedType.add(item1);
					for(int i = 0; i < jsonArray.length(); i++){	
						JSONObject jsonObj = (JSONObject)jsonArray.get(i);	
						Map<String,Object> item = new HashMap<String,Object>();
		        		item.put("img",R.drawable.ic_pm2_menu_img_icon);
		        		item.put("value", jsonObj.getString("configProperties"));//名称
						item.put("name", jsonObj.getString("configProperties"));//名称
						listRankedType.add(item);
					}			
				}catch (JSONException e) {            			
					e.printStackTrace();            
				}	
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Passes the tapped row's whole map to the detail screen, wrapped in a SerializableMap under
	 * the key "recordMap". The position indexes mList directly.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Map map=mList.get(position);	
		Intent intent=new Intent(this,BigCustomerFlyToCheckDetailActivity.class);
		SerializableMap myMap=new SerializableMap();
		myMap.setMap(map);
		Bundle bundle =new Bundle();
		bundle.putSerializable("recordMap", myMap);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refrsh_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean re = true;
		switch (item.getItemId()) {
			// Refresh removes the highlight and sets every filter, orgId included, to an empty
			// string. From then on all eight filters are sent empty, rather than left out as they
			// are at start-up.
			case R.id.menu_refresh:
				if(oldTitleBtnv != null){
					oldTitleBtnv.setBackgroundColor(Color.WHITE);
					oldTitleBtnv = null;
				}

				orgId="";//人员的区域公司ID
				customerId="";//大客户ID
				belongsToAreaQuery=""; //客户区域
				rankedCategoryQuery=""; //评级
				projectName="";//项目名称
				projectManager="";//项目经理
				yearQuery="";//年份
				areaUnit="";//公司
				setStart(0);
				mList.clear();
				loadData();
				return re;
			default:
				re = super.onOptionsItemSelected(item);
				return re;
		}
	}
	/**
	 * Adapter over the activity's row list. It keeps the same list instance, so changes show after
	 * notifyDataSetChanged.
	 */
	private class FlyToCheckListProjectAdapter extends BaseAdapter {
		private Context mContext;
		private List mList;
		public FlyToCheckListProjectAdapter(Context mContext, List mList) {
			this.mContext = mContext;
			this.mList = mList;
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
			// The row position doubles as the item ID.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map item=(Map) getItem(position);
			ViewHolder viewHolder;
			// New row views are inflated and set up once, with their TextViews cached in a
			// ViewHolder tag. Recycled views reuse that holder.
			if (convertView == null) {
				convertView = View.inflate(mContext,R.layout.pm2_branchpredictionrisk_classifyquery_projectlist_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.textViewMainListItem);
				viewHolder.subTitle = (TextView) convertView.findViewById(R.id.textViewNoteItem);
				// The detail text may wrap to at most four lines, truncated with an ellipsis at
				// the end.
				viewHolder.subTitle.setSingleLine(false);
				viewHolder.subTitle.setMaxLines(4);
				viewHolder.subTitle.setEllipsize(TextUtils.TruncateAt.END);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Concatenation turns a missing value into "null". A "%" is appended unless the text
			// is empty or "0": 85 gives "85%", 0 stays "0", and a missing value shows "null%".
			String rankingPercentage=item.get("rankingPercentage")+"";
			if(!"".equals(rankingPercentage) && !"0".equals(rankingPercentage)){
				rankingPercentage=rankingPercentage+"%";
			}
			// position+1 is computed before the string join, so row 0 is labelled "1、" followed by
			// its parentName.
			viewHolder.title.setText(position+1+"、"+item.get("parentName"));
			// The text is built as HTML so that the <B> labels render bold and each <br> starts a
			// new line once Html.fromHtml parses it.
			String str="" 
				+" 　<B>区域公司</B>:"+item.get("orgName")+" 　　<B>分公司</B>:"+item.get("areaUnit")+ "<br>"
				+"<B>受检项目</B>:"+item.get("projectName")+" 　　<B>项目经理</B>:"+item.get("projectManager")+ "<br>"
				+"<B>年份</B>:"+item.get("checkYear")+ " 　　<B>评估时间</B>:"+item.get("assessTime")+ "<br>"
				+"<B>排名百分比</B>:"+rankingPercentage+"<br>"
				+"";
			viewHolder.subTitle.setText(Html.fromHtml(str));
			return convertView;
		}
		class ViewHolder {
			TextView title;
			TextView subTitle;
		}
	} 
	/**
	 * A DatePickerDialog whose title is set back to the year prompt on every date change.
	 */
	private class MyDatePickerDialog extends DatePickerDialog{		
		public MyDatePickerDialog(Context context,OnDateSetListener callBack,int year, int monthOfYear, int dayOfMonth) {								
			super(context, callBack, year, monthOfYear, dayOfMonth);					
		}				
	@Override					
		public void onDateChanged(DatePicker view, int year, int month,int day) {									
			super.onDateChanged(view, year, month, day);									
			// Uses the activity's dateDialog field, which holds this dialog while it is open.
			dateDialog.setTitle("请选择年份:");							
		}	
	}
}
