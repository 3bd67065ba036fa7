/*
 * Shows one prediction-risk record as a list of label/value rows and lets the current user act on
 * it according to flags sent by the server. onCreate reads the record id, then loadData fetches
 * the record map and createList joins it with textFieldArray1 into row maps that ListViewAdapter
 * renders. In parallel, loadProblemListData fetches problem entries into problemListData, which
 * the nested ListAdapter shows inside the "proList" row. getView picks a layout per key and, from
 * rectifCando, acceptanceCando, engineeringAuditCando, processState and acceptanceResult, decides
 * whether to add action buttons. Those buttons open dialogs that call managerSign or
 * updatePredictionriskRecord1/2/3, which all post to the same endpoint with different updateFlg
 * values. The rows and their handlers read the shared record field directly, so they depend on
 * loadData having succeeded first.
 */
package com.zt.pm2.branchPredictionrisk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.data.SerializableMap;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List screen built on BaseListActivity; its main list is a ListViewAdapter over listData, and one
 * row of it hosts a second ListView for problems.
 */
@SuppressLint("ResourceAsColor")
public class RecordDetailActivity extends BaseListActivity {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at the closing instance,
	 * so a newer instance is not wiped by an older one's teardown.
	 */
	public static RecordDetailActivity instance = null;
	/**
	 * Loading dialog shown around requests; the three update methods replace it with a fresh
	 * dialog before showing it.
	 */
	private HkDialogLoading alert;
	/**
	 * One Volley queue per activity; requests tagged with this activity are cancelled in onStop,
	 * and the queue is stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * Bound once in onCreate to listData by reference, so refilling listData plus
	 * notifyDataSetChanged is enough to redraw.
	 */
	private ListViewAdapter mAdapter;
	/**
	 * Row maps with keys fieldLabel, fieldLabelfield and fieldContent; loadData clears and refills
	 * this same instance instead of replacing it.
	 */
	private List listData=new ArrayList();
	/**
	 * Stays null until the "proList" row is first rendered; each render of that row replaces it,
	 * and loadProblemListData only notifies it when it is non-null.
	 */
	private ListAdapter ba =null;
	/**
	 * Inner ListView of the "proList" row; setListViewHeight resizes it after problem data
	 * arrives.
	 */
	private ListView lv =null;
	/**
	 * Shared by reference with the inner ListAdapter; loadProblemListData clears it and then
	 * appends the server's items.
	 */
	private List<Map<String, Object>> problemListData=new ArrayList<Map<String,Object>>();
	/**
	 * Raw map from the last loadData response; the row views, click handlers and update requests
	 * all read it.
	 */
	private Map record;
	/**
	 * Taken from the launching intent; the "areaUnit" row shows this value rather than the
	 * record's own field.
	 */
	private String areaUnit;
	/**
	 * Permission flags parsed from the record; Boolean.parseBoolean turns any value but "true"
	 * (ignoring case), including a missing key rendered as "null", into false.
	 */
	private boolean engineeringAuditCando;
	private boolean rectifCando;
	private boolean acceptanceCando;
	
	/**
	 * Rebound to the opinion field of each newly opened director dialog;
	 * updatePredictionriskRecord3 reads its text when the request body is built.
	 */
	private EditText directorOpinion;
		
	/**
	 * Each entry is {display label, record key}, and the array order is the row order. Header keys
	 * such as basicInfo have no record value, and "proList" is a placeholder for the nested
	 * problem list.
	 */
	private String[][] textFieldArray1 = new String[][] {
			{"基本信息", "basicInfo"},
			{"单位名称", "orgName"},
			{"区域/分公司", "areaUnit"},
			{"项目名称", "projectName"},
			{"项目经理", "projectManager"},			
			{"项目自查", "projectCheckOneself"},
			{"楼号", "buildNumParts"},
			{"分部工程", "branchTypeCheck"},
			{"申请日期", "applyDate"},
			{"公司验收", "projectCheckByCompany"},
			{"验收信息", "countProblemRecord"},
			{"验收结论", "acceptanceResult"},
			{"验收人", "acceptancePeople"},
			{"验收日期", "acceptanceDate"},
 			{"问题与整改", "problemAbarbeitung"},
 			{"整改日期", "rectificationDate"},
 			{"list", "proList"},			
			{"项目经理签收", "managerSign"},
			{"签收", "managerSignState"},
			{"公司确认", "companyAudit"},
			{"部门主管审批", "engineeringAuditState"}
			}; 
	
	/**
	 * Record id from the intent; sent as "id" by loadData and as "parentId" by
	 * loadProblemListData.
	 */
	private String recordId="";	
	private String handleUserId="";
	/**
	 * Compared with the record's projectManager to decide whether the sign button is shown.
	 */
	private String handleUserName="";
	/**
	 * Parallel to resultValArray: the spinner shows these names, and the selected position indexes
	 * the value. Index 0 is the blank "no choice" entry.
	 */
	private String[] resultNameArray ={"","通过","需整改复核"};
	/**
	 * Example: selecting position 2 in the spinner sets acceptanceResult to "repeatedly"; position
	 * 0 leaves it empty.
	 */
	private String[] resultValArray ={"","pass", "repeatedly"};
	/**
	 * Spinner choice for the acceptance dialog; reset to empty each time that dialog opens and
	 * sent by updatePredictionriskRecord1.
	 */
	private String acceptanceResult="";
	/**
	 * Mirror of the company-confirm checkbox in the director dialog; reset to false on each open,
	 * and the dialog's OK button submits only while it is true.
	 */
	private boolean companyCheckBox = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		Intent intent = getIntent();
		// The same loading dialog is shared by both initial requests, and whichever response
		// arrives first dismisses it.
		alert = new HkDialogLoading(RecordDetailActivity.this);
		mRequestQueue = Volley.newRequestQueue(this);		
 		// The adapter keeps the listData reference, so later clear/addAll calls show through it.
 		mAdapter=new ListViewAdapter(RecordDetailActivity.this, listData);
		setListAdapter(mAdapter);
		
		recordId=intent.getStringExtra("id");
		areaUnit=intent.getStringExtra("areaUnit");
		// Both requests are queued together and may complete in either order; the nested list
		// renders empty until its data arrives.
		loadData();			
		loadProblemListData(recordId);
	}	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// Intercepts inflation of menu item views so they are created with blue 16sp text; any
		// other view name returns null, and the inflater then falls back to its normal creation.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {
				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")
						|| name.equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView")) {
					try { 
						LayoutInflater f = getLayoutInflater();
						// The prefix is null because the name passed in is already fully
						// qualified.
						final View view = f.createView(name, null, attrs);						
						if (view instanceof TextView) {
							((TextView) view).setTextColor(Color.BLUE);
							((TextView) view).setTextSize(16);
						}
						return view;
					} catch (InflateException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		});

		menuInflater.inflate(R.menu.refrsh_menu, menu);
		// Reflection-style exceptions from setMenuIconVisible are only logged, so the menu is
		// still inflated and returned.
		CommonFunction commFun=new CommonFunction();
		try {
			commFun.setMenuIconVisible(menu,true);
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
		boolean ret;
		switch (item.getItemId()) {
		// Refresh re-runs both loads, rebuilding the rows and the problem list from the server.
		case R.id.menu_refresh:			
			loadData();		
			loadProblemListData(recordId);
			ret = true;
			break;

		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// Cancels pending requests whose tag is this activity, so callbacks are not delivered to a
		// stopped screen.
		mRequestQueue.cancelAll(this);
 	}
	
	@Override
	protected void onResume(){
		super.onResume();		
 	}
	
	@Override
	protected void onDestroy(){
		if (instance == this) {
			instance = null;
		}
		// Stops the queue's dispatchers once the activity is going away.
		mRequestQueue.stop();
		super.onDestroy();
	}
	
	/**
	 * Fetches the record by id and rebuilds every row from it. The loading dialog stays up until
	 * the rows are rebuilt, or until the error toast shows on failure.
	 */
	void loadData(){
		alert.show();
		BaseStringRequest req=new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getPredictionriskRecordDetail",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The record is replaced wholesale, so fields that the server drops
						// disappear from the next render.
						record = Util.getMapForJson(response);
						
						// String concatenation turns a missing value into the text "null" rather
						// than a null reference.
						handleUserId=record.get("handleUserId")+"";
						handleUserName=record.get("handleUserName")+"";
						// Flags are parsed before the rows are rebuilt and notified, because
						// getView reads them to decide which buttons to add.
						rectifCando=Boolean.parseBoolean(record.get("rectifCando")+"");
						acceptanceCando=Boolean.parseBoolean(record.get("acceptanceCando")+"");
						engineeringAuditCando=Boolean.parseBoolean(record.get("engineeringAuditCando")+"");
						
						List list = createList(record);
						// Clears and refills the same list the adapter holds, instead of assigning
						// a new list that the adapter would never see.
						listData.clear();
						listData.addAll(list);
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				},
				new Response.ErrorListener() {				
					@Override
					public void onErrorResponse(com.android.volley.VolleyError arg0) {
						alert.dismiss();
						Toast tst = Toast.makeText(getApplicationContext(), "获取数据出错！", Toast.LENGTH_LONG);
						tst.setGravity(Gravity.CENTER, 0, 0);
						tst.show();
					}
				}
			)
			{				
			// The form body carries only the record id.
			protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", recordId);
				return params;
				};
		
				};		
		mRequestQueue.add(req);
	}
	
	/**
	 * Pairs each row from textFieldArray1 with its value in the map. Row maps are created fresh on
	 * each call, so no content survives from an earlier load. Example: if the record has no
	 * buildNumParts, that row's fieldContent becomes the string "null".
	 */
	List createList(Map map) {		
		List list1 = stringArrayToList(textFieldArray1);		
		List resultList = new ArrayList();
		for (Object object : list1) {					
			Map item = (Map) object;		
			Object val = map.get(item.get("fieldLabelfield"));					
			String value= val + "";
			item.put("fieldContent", value);			
			resultList.add(item);
		}
		return resultList;
	}
	
	/**
	 * Turns {label, key} pairs into maps with fieldLabel and fieldLabelfield; each row must have
	 * at least two entries.
	 */
	List stringArrayToList(String[][] rows) {
		List list = new ArrayList();
		for (int i = 0; i < rows.length; i++) {
			String[] row = rows[i];
			Map map = new HashMap();
			map.put("fieldLabel", row[0]);
			map.put("fieldLabelfield", row[1]);
			list.add(map);
		}
		return list;
	}
	
	void loadProblemListData(final String recordId) {
		// Clears first and notifies any existing inner adapter, so stale problems vanish at once
		// while the new request is in flight.
		problemListData.clear();
		if (ba != null) {
			ba.notifyDataSetChanged();
		}
		alert.show();
		BaseStringRequest req =new BaseStringRequest(Request.Method.POST, LoginData.getServerName()+"/padPm.do?method=getProblemRecordStoreList",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {	
						List<Map<String, Object>> items = Util.jsonToList(response);
						// Items are appended to the cleared list; the inner list is then notified
						// and resized to fit the new count.
						problemListData.addAll(items);			
						if (ba != null) {
							ba.notifyDataSetChanged();	
							setListViewHeight(lv);
						}	
						alert.dismiss();
						}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						alert.dismiss();
						Toast tst = Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG);
						tst.setGravity(Gravity.CENTER, 0, 0);
						tst.show();
					}
				}
				)
			{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Sends the logged-in session id as a cookie with this request.
				params.put("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId());
				return params;
			};

			@Override
			protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Requests only the first page of up to 100 problems; further entries are not
				// fetched.
				params.put("start", "0");
				params.put("limit", "100");
				// Problems are linked to this record through parentId.
				params.put("parentId", recordId);
				params.put("os", "android");
				return params;
				};
				};		
			mRequestQueue.add(req);
	}
	
	/**
	 * 重新设置listViewHeight
	 * @param listView
	 */
	public void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = (ListAdapter) listView.getAdapter();
		// With no adapter there is nothing to measure, and the height is left unchanged.
		if (listAdapter != null) {
			
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);

			// measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
			// natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		int buffer=200;
		// Fixes the height to the whole content so every problem row shows without the inner list
		// scrolling. Example: 3 rows of 60px and a 2px divider give 180 + 2*4 + 200 = 388px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() +1))+buffer;
		listView.setLayoutParams(params);
		}
	}
	
	/**
	 * Only the applyDate row is handled here. It opens CommonUpdateActivity for the "applyPeople"
	 * role and passes the whole record wrapped in a SerializableMap. Other rows either attach
	 * their own click listeners or do nothing.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Reads rows through the adapter's data field, which is the same list as listData.
		ListViewAdapter adapter = (ListViewAdapter)this.getListAdapter();
		List data = adapter.data;		
		Map item = (Map)data.get(position);		
		String key = item.get("fieldLabelfield")+"";
		String value= item.get("fieldContent")+"";
		
		if("applyDate".equals(key)){
			Intent intent = new Intent(this, CommonUpdateActivity.class);
			intent.putExtra("id", record.get("id") + "");
			intent.putExtra("userFlg", "applyPeople");
			SerializableMap theMap = new SerializableMap();
			theMap.setMap(record);
			Bundle bundle = new Bundle();
			bundle.putSerializable("recordMap", theMap);
			intent.putExtras(bundle);				
			startActivity(intent);
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Main row adapter; getView never reuses convertView and builds a fresh view on every call.
	 */
	class ListViewAdapter extends BaseAdapter {

		private List data;
		private Context mContext;

		public ListViewAdapter(Context c) {
			mContext = c;
		}

		public ListViewAdapter(Context c, List data) {
			mContext = c;
			this.data = data;
		}

		/**
		 * Appends without notifying; the caller must call notifyDataSetChanged to show it.
		 */
		public void addData(Map item) {
			data.add(item);
		}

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
		 * Chooses a layout by the row's record key. The branches are tested in order, so a key
		 * named in more than one branch is handled by the first.
		 */
		@SuppressLint({ "ViewHolder", "NewApi" })
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			Map item = (Map) data.get(position);
			String fieldLabel = item.get("fieldLabel") + "";
			final String fieldLabelfield = item.get("fieldLabelfield") + "";
			final String fieldContent = item.get("fieldContent") + "";
			
			// Acceptance row: a light row that opens CommonUpdateActivity for the
			// "acceptancePeople" role. A submit button is added only when the user may accept,
			// processState is "1", and the result is not yet a pass.
			if("acceptanceDate".equals(fieldLabelfield)){
				LinearLayout layView = new LinearLayout(RecordDetailActivity.this);
				layView.setOrientation(LinearLayout.VERTICAL);
				layView.setPadding(5,5,5,5);
				layView.setBackgroundColor(Color.parseColor("#FFFFFF"));	
				
				View viewItem = View.inflate(mContext, R.layout.pm2_listview_item_textfield_light, null);
				TextView fieldLabelView = (TextView) viewItem.findViewById(R.id.fieldLabel);
				TextView fieldContentView = (TextView) viewItem.findViewById(R.id.fieldContent);
  
				fieldLabelView.setText(fieldLabel);
				fieldContentView.setText(fieldContent);
				viewItem.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(RecordDetailActivity.this, CommonUpdateActivity.class);
						intent.putExtra("id", record.get("id") + "");
						intent.putExtra("userFlg", "acceptancePeople");
						intent.putExtra("acceptanceCando", acceptanceCando);
						SerializableMap theMap = new SerializableMap();
						theMap.setMap(record);
						Bundle bundle = new Bundle();
						bundle.putSerializable("recordMap", theMap);
						intent.putExtras(bundle);				
						startActivity(intent);
					}
				});
				layView.addView(viewItem);
				// Both values are read as strings via concatenation, so a missing processState
				// becomes "null" and no button is added.
				String checkResult=record.get("acceptanceResult")+"";
				String processState=record.get("processState")+"";
				if(acceptanceCando && "1".equals(processState)){
					if(!"oncepass".equals(checkResult) && !"repeatedlypass".equals(checkResult)){
						View viewBtn = View.inflate(mContext, R.layout.pm2_list_checkdo_item,
								null);
						TextView textViewTitle = (TextView) viewBtn.findViewById(R.id.textViewTitle);
						final TextView fieldHandleItem = (TextView) viewBtn.findViewById(R.id.fieldContent);
						ImageView imgBtn = (ImageView)viewBtn.findViewById(R.id.imgDetail);	
						
						textViewTitle.setVisibility(View.GONE);
						imgBtn.setVisibility(View.GONE);
						fieldHandleItem.setText("提交，进入下一阶段");
						fieldHandleItem.setOnClickListener(new View.OnClickListener() {					
							@SuppressLint("InflateParams")
							@Override
							public void onClick(View view) {
								// Clears any choice left over from an earlier dialog; the spinner
								// listener sets the new value.
								acceptanceResult="";
								AlertDialog.Builder dialogFileKeyword = new AlertDialog.Builder(RecordDetailActivity.this);
								dialogFileKeyword.setTitle("验收结论");
								View keywordDialogView = LayoutInflater.from(RecordDetailActivity.this).inflate(R.layout.pm2_result_check_dialog, null);
								dialogFileKeyword.setView(keywordDialogView);
								
								Spinner spResult= (Spinner)keywordDialogView.findViewById(R.id.resultCheckSpinner); 	
								// The spinner lists resultNameArray, so its positions line up with
								// resultValArray in OnItemSelectedListenerImplResult.
								spResult.setAdapter(new ArrayAdapter<Object>(RecordDetailActivity.this, android.R.layout.simple_spinner_dropdown_item, resultNameArray));						
								spResult.setOnItemSelectedListener(new  OnItemSelectedListenerImplResult());	
								
								dialogFileKeyword.setPositiveButton("确定", new DialogInterface.OnClickListener() {			
									@Override
									public void onClick(DialogInterface dialog, int arg1) {
										if(!"".equals(acceptanceResult) && acceptanceResult !=null){								           	
								           	try {
						                        // Puts the private mShowing flag back to true so
						                        // that the dismiss below closes the dialog, even if
						                        // an earlier tap with no choice had cleared it.
						                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						                        field.setAccessible(true);
						                        field.set(dialog, true);
						                    } catch (Exception e) {
						                        e.printStackTrace();
						                    }	
											// The request reads acceptanceResult when its body is
											// built, so the field must hold the chosen value until
											// then.
											updatePredictionriskRecord1();				
											dialog.dismiss();
										}else{
											// keep the dialog open until a result is chosen
											try {
						                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						                        field.setAccessible(true);
						                        field.set(dialog, false);
						                    } catch (Exception e) {
						                        e.printStackTrace();
						                    }	
											// The toast shows while the dialog stays up, letting
											// the user pick a result and press OK again.
											Toast tst = Toast.makeText(RecordDetailActivity.this,"验收结论不能为空！", Toast.LENGTH_LONG);
											tst.setGravity(Gravity.CENTER, 0, 0);
											tst.show();
										}
									}
								});
								dialogFileKeyword.setNegativeButton("取消", new DialogInterface.OnClickListener() {							
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Cancel restores the flag as well, so a dialog held open
										// by a rejected OK still closes.
										try {
					                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					                        field.setAccessible(true);
					                        field.set(dialog, true);
					                    } catch (Exception e) {
					                        e.printStackTrace();
					                    }										
										dialog.dismiss();
									}
								});
								AlertDialog dialogCreate1 = dialogFileKeyword.create();
								// Taps outside the dialog do not close it, so the flag handling
								// above governs when it closes.
								dialogCreate1.setCanceledOnTouchOutside(false);
								dialogCreate1.show();
							}
						});
						layView.addView(viewBtn);	
					}
				}				
				view = layView;
			}else if("rectificationDate".equals(fieldLabelfield)){
				LinearLayout layView = new LinearLayout(RecordDetailActivity.this);
				layView.setOrientation(LinearLayout.VERTICAL);
				layView.setPadding(5,5,5,5);
				layView.setBackgroundColor(Color.parseColor("#FFFFFF"));	
				
				View viewItem = View.inflate(mContext, R.layout.pm2_listview_item_textfield, null);
				TextView fieldLabelView = (TextView) viewItem.findViewById(R.id.fieldLabel);
				TextView fieldContentView = (TextView) viewItem.findViewById(R.id.fieldContent);

				fieldLabelView.setText(fieldLabel);
				fieldContentView.setText(fieldContent);
				layView.addView(viewItem);	
				
				String checkResult=record.get("acceptanceResult")+"";
				String processState=record.get("processState")+"";
				if(rectifCando && "2".equals(processState)){					
					if(!"oncepass".equals(checkResult) && !"repeatedlypass".equals(checkResult)){
						View viewBtn = View.inflate(mContext, R.layout.pm2_list_checkdo_item,
								null);
						TextView textViewTitle = (TextView) viewBtn.findViewById(R.id.textViewTitle);
						final TextView fieldHandleItem = (TextView) viewBtn.findViewById(R.id.fieldContent);
						ImageView imgBtn = (ImageView)viewBtn.findViewById(R.id.imgDetail);	
						
						textViewTitle.setVisibility(View.GONE);
						imgBtn.setVisibility(View.GONE);
						fieldHandleItem.setText("提交，进入下一阶段");
						fieldHandleItem.setOnClickListener(new View.OnClickListener() {					
							@SuppressLint("InflateParams")
							@Override
							public void onClick(View view) {						
								AlertDialog.Builder builderDialog = new AlertDialog.Builder(RecordDetailActivity.this);
								builderDialog.setMessage("确认提交吗？");
								builderDialog.setTitle("提示");
								builderDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										updatePredictionriskRecord2();	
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
						layView.addView(viewBtn);
					}
								
				}
				view = layView;
			}else if("managerSignState".equals(fieldLabelfield)){
				LinearLayout layView = new LinearLayout(RecordDetailActivity.this);
				layView.setOrientation(LinearLayout.VERTICAL);
				layView.setPadding(5,5,5,5);
				layView.setBackgroundColor(Color.parseColor("#FFFFFF"));	
				
				View viewItem = View.inflate(mContext, R.layout.pm2_listview_item_textfield, null);
				TextView fieldLabelView = (TextView) viewItem.findViewById(R.id.fieldLabel);
				TextView fieldContentView = (TextView) viewItem.findViewById(R.id.fieldContent);
				
				fieldLabelView.setText(fieldLabel);
				if("y".equals(fieldContent)){
					fieldContentView.setText("已完成");
				}else if("n".equals(fieldContent)){
					fieldContentView.setText("未签收");
				}else{
					fieldContentView.setText("");
				}
				layView.addView(viewItem);	
				// The sign button appears only while the state is "n" and the handling user's name
				// equals the record's projectManager text.
				if("n".equals(fieldContent) && handleUserName.equals(record.get("projectManager")+"") ){
					View viewBtn = View.inflate(mContext, R.layout.pm2_list_checkdo_item,
							null);
					TextView textViewTitle = (TextView) viewBtn.findViewById(R.id.textViewTitle);
					final TextView fieldHandleItem = (TextView) viewBtn.findViewById(R.id.fieldContent);
					ImageView imgBtn = (ImageView)viewBtn.findViewById(R.id.imgDetail);	
					
					textViewTitle.setVisibility(View.GONE);
					imgBtn.setVisibility(View.GONE);
					fieldHandleItem.setText("签收");
					fieldHandleItem.setOnClickListener(new View.OnClickListener() {					
						@SuppressLint("InflateParams")
						@Override
						public void onClick(View view) {							
							AlertDialog.Builder builder = new AlertDialog.Builder(RecordDetailActivity.this);
							builder.setMessage("确认签收吗？");
							builder.setTitle("提示");
							builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									managerSign();	
									dialog.dismiss();
								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {	
									dialog.dismiss();
								}
							});
							builder.create();
							// Cancelable is set on the builder before show(), which builds and
							// displays the dialog, so the back key does not close it.
							builder.setCancelable(false);
							builder.show();
						}
					});
					layView.addView(viewBtn);
				}

				view = layView;
			}else if("engineeringAuditState".equals(fieldLabelfield)){	
				LinearLayout layView = new LinearLayout(RecordDetailActivity.this);
				layView.setOrientation(LinearLayout.VERTICAL);
				layView.setPadding(5,5,5,5);
				layView.setBackgroundColor(Color.parseColor("#FFFFFF"));	
				
				View viewItem = View.inflate(mContext, R.layout.pm2_listview_item_textfield, null);
				TextView fieldLabelView = (TextView) viewItem.findViewById(R.id.fieldLabel);
				TextView fieldContentView = (TextView) viewItem.findViewById(R.id.fieldContent);
				
				StringBuilder sb =new StringBuilder();
				// Breaks the label after its fourth character, so the six-character label in
				// textFieldArray1 shows as two lines of 4 and 2 characters. Any label shorter than
				// 4 characters would make insert throw.
				sb.append(fieldLabel).insert(4, "\n");
				fieldLabel=sb.toString();
				fieldLabelView.setText(fieldLabel);
				if("y".equals(fieldContent)){
					// Local variable that shadows the field; it is read from the record only to
					// pick the approved text. "oncepass" gets the first-time wording, and any
					// other value gets the after-rectification wording.
					String acceptanceResult=record.get("acceptanceResult")+"";
					if("oncepass".equals(acceptanceResult)){
						fieldContentView.setText("一次性通过，\n"+record.get("engineeringAuditDate")+"\n"+record.get("engineeringManager"));
					}else{
						fieldContentView.setText("整改后通过，\n"+record.get("engineeringAuditDate")+"\n"+record.get("engineeringManager"));
					}
					
				}else if("n".equals(fieldContent)){
					fieldContentView.setText("未审批");
				}else{
					fieldContentView.setText("");
				}
				layView.addView(viewItem);	
				
				String processState=record.get("processState")+"";
				if(engineeringAuditCando && "3".equals(processState)){
					if("n".equals(fieldContent)){
						View viewBtn = View.inflate(mContext, R.layout.pm2_list_checkdo_item,
								null);
						TextView textViewTitle = (TextView) viewBtn.findViewById(R.id.textViewTitle);
						final TextView fieldHandleItem = (TextView) viewBtn.findViewById(R.id.fieldContent);
						ImageView imgBtn = (ImageView)viewBtn.findViewById(R.id.imgDetail);	
						textViewTitle.setVisibility(View.GONE);
						imgBtn.setVisibility(View.GONE);
						fieldHandleItem.setText("进入公司确认");
						fieldHandleItem.setOnClickListener(new View.OnClickListener() {
							@SuppressLint("InflateParams")
							@Override
							public void onClick(View view) {
								// Starts each dialog unconfirmed, so a checkbox ticked in an
								// earlier dialog does not carry over.
								companyCheckBox=false;
								
								AlertDialog.Builder dialogFileKeyword = new AlertDialog.Builder(RecordDetailActivity.this);
								dialogFileKeyword.setTitle("主管审批");
								View keywordDialogView = LayoutInflater.from(RecordDetailActivity.this).inflate(R.layout.pm2_director_check_dialog, null);
								dialogFileKeyword.setView(keywordDialogView);
								// Rebinds the shared field to this dialog's opinion box, which
								// updatePredictionriskRecord3 reads after the dialog closes.
								directorOpinion= (EditText) keywordDialogView.findViewById(R.id.directorOpinion);	
								
								CheckBox cb = (CheckBox) keywordDialogView.findViewById(R.id.companyCheckBox);
								cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
										companyCheckBox=isChecked;
									}
								});
								dialogFileKeyword.setPositiveButton("确定", new DialogInterface.OnClickListener() {			
									@Override
									public void onClick(DialogInterface dialog, int arg1) {			
										// OK submits only after the company-confirm box is ticked;
										// otherwise the dialog stays open and a toast explains
										// why.
										if(companyCheckBox){								           	
								           	try {
						                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						                        field.setAccessible(true);
						                        field.set(dialog, true);
						                    } catch (Exception e) {
						                        e.printStackTrace();
						                    }								
											updatePredictionriskRecord3();				
											dialog.dismiss();
										}else{
											// keep the dialog open until the company confirmation is checked
											try {
						                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						                        field.setAccessible(true);
						                        field.set(dialog, false);
						                    } catch (Exception e) {
						                        e.printStackTrace();
						                    }	
											Toast tst = Toast.makeText(RecordDetailActivity.this,"公司确认不能为空！", Toast.LENGTH_LONG);
											tst.setGravity(Gravity.CENTER, 0, 0);
											tst.show();
										}
									}
								});
								dialogFileKeyword.setNegativeButton("取消", new DialogInterface.OnClickListener() {							
									@Override
									public void onClick(DialogInterface dialog, int which) {	
										try {
					                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					                        field.setAccessible(true);
					                        field.set(dialog, true);
					                    } catch (Exception e) {
					                        e.printStackTrace();
					                    }
										dialog.dismiss();
									}
								});
								
								
								AlertDialog dialogCreate3 = dialogFileKeyword.create();
								dialogCreate3.setCanceledOnTouchOutside(false);
								dialogCreate3.show();
					            
							}
						});
						layView.addView(viewBtn);
					}
				}
				view = layView;
			}else if("branchTypeCheck".equals(fieldLabelfield) || "applyDate".equals(fieldLabelfield)
					||"acceptanceDate".equals(fieldLabelfield)||"countProblemRecord".equals(fieldLabelfield)
					||"acceptanceResult".equals(fieldLabelfield)){
				view = View.inflate(mContext, R.layout.pm2_listview_item_textfield_light,
						null);
				TextView fieldLabelView = (TextView) view.findViewById(R.id.fieldLabel);
				TextView fieldContentView = (TextView) view.findViewById(R.id.fieldContent);
				ImageView imgDetail = (ImageView) view.findViewById(R.id.imgDetail);
				
				fieldLabelView.setText(fieldLabel);
				if("branchTypeCheck".equals(fieldLabelfield)){
					imgDetail.setVisibility(View.INVISIBLE);
					// Only "basis" and "main" have a display name; anything else, including
					// "null", shows blank.
					if("basis".equals(fieldContent)){
						fieldContentView.setText("地基与基础");
					}else if("main".equals(fieldContent)){
						fieldContentView.setText("主体结构");
					}else{
						fieldContentView.setText("");
					}
				}else if("acceptanceResult".equals(fieldLabelfield)){
					imgDetail.setVisibility(View.INVISIBLE);
					if("oncepass".equals(fieldContent)){
						fieldContentView.setText("一次通过");
					}else if("repeatedly".equals(fieldContent)){
						fieldContentView.setText("整改中");
					}else if("repeatedlypass".equals(fieldContent)){
						fieldContentView.setText("整改通过");
					}else{
						fieldContentView.setText("");
					}
				}else{
					fieldContentView.setText(fieldContent);
					if("countProblemRecord".equals(fieldLabelfield)){
						imgDetail.setVisibility(View.INVISIBLE);
					}
					// Example: content "a,b," becomes "a\nb\n" and then trims to "a\nb".
					if("countProblemRecord".equals(fieldLabelfield) && !"".equals(fieldContent) && fieldContent != null){
						imgDetail.setVisibility(View.INVISIBLE);
						// one problem record per line
						fieldContentView.setText(fieldContent.replaceAll(",", "\n").trim());
					}
				}
			}else if("basicInfo".equals(fieldLabelfield) || "projectCheckOneself".equals(fieldLabelfield)
					||"projectCheckByCompany".equals(fieldLabelfield)
					||"problemAbarbeitung".equals(fieldLabelfield)
					|| "managerSign".equals(fieldLabelfield)
					|| "companyAudit".equals(fieldLabelfield)
					){
				// Section header rows: a colored band whose value view shows the key itself, since
				// these keys carry no record data.
				view = View.inflate(mContext, R.layout.pm2_listview_itemtitle_textfield,
						null);
				view.setBackgroundColor(Color.parseColor("#33B5E5"));
				
				TextView fieldLabelView = (TextView) view.findViewById(R.id.fieldLabeltitle);
				TextView fieldValueView = (TextView) view.findViewById(R.id.fieldTitleValue);
				fieldLabelView.setText(fieldLabel);
				fieldValueView.setText(fieldLabelfield);
			}else if("proList".equals(fieldLabelfield)){
				view = View.inflate(mContext, R.layout.pm2_list_list,
						null);
				lv = (ListView)view.findViewById(R.id.listL);									
				ba = new ListAdapter(problemListData,RecordDetailActivity.this);
				lv.setAdapter(ba);
				// Sized now for whatever problems are already loaded, and resized again by
				// loadProblemListData once the response arrives.
				setListViewHeight(lv);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position indexes problemListData directly, which is the list the
						// inner adapter shows.
						Map<String, Object> item = problemListData.get(position);
						Intent intent = new Intent(RecordDetailActivity.this,ShowProblemRecordActivity.class);
						// Passes the problem's id, the user's permission flags, the record's
						// processState, and the problem map wrapped in a SerializableMap.
						intent.putExtra("id", item.get("id")+"");
						intent.putExtra("rectifCando", rectifCando);
						intent.putExtra("processState", record.get("processState")+"");
						intent.putExtra("acceptanceCando", acceptanceCando);
						SerializableMap theMap = new SerializableMap();
						theMap.setMap(item);
						Bundle bundle = new Bundle();
						bundle.putSerializable("itemMap", theMap);
						intent.putExtras(bundle);				
						startActivity(intent);
					}
				});
			}else{
				// Default rows show the key's value; areaUnit instead shows the value from the
				// launching intent.
				view = View.inflate(mContext, R.layout.pm2_listview_item_textfield,
						null);
				TextView fieldLabelView = (TextView) view.findViewById(R.id.fieldLabel);
				TextView fieldContentView = (TextView) view.findViewById(R.id.fieldContent);
				
				fieldLabelView.setText(fieldLabel);
				if("areaUnit".equals(fieldLabelfield)){
					fieldContentView.setText(areaUnit);
				}else{
					fieldContentView.setText(fieldContent);
				}
			}
			return view;
		}	
	}
	
	//项目经理签收
	void managerSign(){
		alert.show();		
		BaseStringRequest req=new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=updatePredictionriskRecord",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Map<String,Object> map= Util.getMapForJson(response);	
						boolean success;
						// A missing key renders as "null" and counts as failure; otherwise
						// Boolean.valueOf is true only for "true" ignoring case, so "TRUE" passes
						// and "1" does not.
						String temp=map.get("success")+"";
						if(temp.equals("null")) {
							success=false;
						}else {
							success=Boolean.valueOf(temp);
						}
								
						if(success){
							// Only the record is reloaded; the problem list is left as it is.
							loadData();
							Toast tst = Toast.makeText(getApplicationContext(), "签收成功", Toast.LENGTH_LONG);
							tst.setGravity(Gravity.CENTER, 0, 0);
							tst.show();
						}else{
							Toast tst = Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_LONG);
							tst.setGravity(Gravity.CENTER, 0, 0);
							tst.show();
						}
						alert.dismiss();
					}
				},
				new Response.ErrorListener() {				
					@Override
					public void onErrorResponse(com.android.volley.VolleyError arg0) {
						alert.dismiss();
						Toast tst = Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_LONG);
						tst.setGravity(Gravity.CENTER, 0, 0);
						tst.show();
					}
				}
			)
			{				
			protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();			
				// toString() requires the record to hold an id, unlike the concatenation used
				// elsewhere.
				params.put("id", record.get("id").toString());
				params.put("updateFlg", "managerSign");
				return params;
				};
		
				};		
		mRequestQueue.add(req);		
		
	}
	
	//验收人
	void updatePredictionriskRecord1(){
		// A new loading dialog replaces the shared one before this request.
		alert = new HkDialogLoading(RecordDetailActivity.this);
		alert.show();		
		BaseStringRequest req=new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=updatePredictionriskRecord",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Map<String,Object> map= Util.getMapForJson(response);					
						boolean success;
						// Same success parsing as managerSign: a missing key or any text other
						// than "true" counts as failure.
						String temp=map.get("success")+"";
						if(temp.equals("null")) {
							success=false;
						}else {
							success=Boolean.valueOf(temp);
						}
						if(success){
							Toast tst = Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_LONG);
							tst.setGravity(Gravity.CENTER, 0, 0);
							tst.show();
							Intent intent = new Intent(RecordDetailActivity.this, BranchPredictionriskBaseActivity.class);
							startActivity(intent);
							RecordDetailActivity.this.finish();							
						}else{
							Toast tst = Toast.makeText(getApplicationContext(), "网络出错或无此项操作权限", Toast.LENGTH_LONG);
							tst.setGravity(Gravity.CENTER, 0, 0);
							tst.show();
						}
						alert.dismiss();	
					}
				},
				new Response.ErrorListener() {				
					@Override
					public void onErrorResponse(com.android.volley.VolleyError arg0) {
						alert.dismiss();
						Toast tst = Toast.makeText(getApplicationContext(), "网络出错或无此项操作权限", Toast.LENGTH_LONG);
						tst.setGravity(Gravity.CENTER, 0, 0);
						tst.show();
					}
				}
			)
			{				
			protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();			
				params.put("id", record.get("id").toString());	
				params.put("updateFlg", "acceptancePeople");
				// Holds the spinner value set before the dialog closed, for example "pass" or
				// "repeatedly".
				params.put("acceptanceResult", acceptanceResult);
				return params;
				};
		
				};		
		mRequestQueue.add(req);		
		
	}
	 		
	/**
 	*整改人 	 
 	* 
 	 */
	void updatePredictionriskRecord2(){
		alert = new HkDialogLoading(RecordDetailActivity.this);
		alert.show();		
		BaseStringRequest req=new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=updatePredictionriskRecord",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Map<String,Object> map= Util.getMapForJson(response);
						boolean success;
						String temp=map.get("success")+"";
						if(temp.equals("null")) {
							success=false;
						}else {
							success=Boolean.valueOf(temp);
						}
						if(success){
							Toast tst = Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_LONG);
							tst.setGravity(Gravity.CENTER, 0, 0);
							tst.show();
							Intent intent = new Intent(RecordDetailActivity.this, BranchPredictionriskBaseActivity.class);
							startActivity(intent);
							RecordDetailActivity.this.finish();
							
						}else{
							Toast tst = Toast.makeText(getApplicationContext(), "网络出错或无此项操作权限", Toast.LENGTH_LONG);
							tst.setGravity(Gravity.CENTER, 0, 0);
							tst.show();
						}
						alert.dismiss();
					}
				},
				new Response.ErrorListener() {				
					@Override
					public void onErrorResponse(com.android.volley.VolleyError arg0) {
						alert.dismiss();
						Toast tst = Toast.makeText(getApplicationContext(), "网络出错或无此项操作权限", Toast.LENGTH_LONG);
						tst.setGravity(Gravity.CENTER, 0, 0);
						tst.show();
					}
				}
			)
			{				
			protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();			
				params.put("id", record.get("id").toString());	
				params.put("updateFlg", "rectificationMan");
 				return params;
				};
		
				};		
		mRequestQueue.add(req);		
		
	}

	/**
	 * 部门主管 审批	 
	 * 
	 */
	void updatePredictionriskRecord3(){
		alert = new HkDialogLoading(RecordDetailActivity.this);
		alert.show();		
		BaseStringRequest req=new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=updatePredictionriskRecord",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Map<String,Object> map= Util.getMapForJson(response);
						boolean success;
						String temp=map.get("success")+"";
						if(temp.equals("null")) {
							success=false;
						}else {
							success=Boolean.valueOf(temp);
						}
						if(success){
							Toast tst = Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_LONG);
							tst.setGravity(Gravity.CENTER, 0, 0);
							tst.show();
							Intent intent = new Intent(RecordDetailActivity.this, BranchPredictionriskBaseActivity.class);
							startActivity(intent);
							RecordDetailActivity.this.finish();
							
						}else{
							Toast tst = Toast.makeText(getApplicationContext(), "网络出错或无此项操作权限", Toast.LENGTH_LONG);
							tst.setGravity(Gravity.CENTER, 0, 0);
							tst.show();
						}						
						alert.dismiss();	
					}
				},
				new Response.ErrorListener() {				
					@Override
					public void onErrorResponse(com.android.volley.VolleyError arg0) {
						alert.dismiss();
						Toast tst = Toast.makeText(getApplicationContext(), "网络出错或无此项操作权限", Toast.LENGTH_LONG);
						tst.setGravity(Gravity.CENTER, 0, 0);
						tst.show();
					}
				}
			)
			{				
			protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();			
				params.put("id", record.get("id").toString());
				// Reads the opinion box of the most recently opened director dialog.
				String operauser=directorOpinion.getText().toString();
				// The comment is sent only when non-empty, so the server gets no auditComments key
				// for a blank opinion.
				if(operauser!= null && !"".equals(operauser)){
					params.put("auditComments", operauser);
				}
				// Since the dialog only calls this while the box is ticked, this is "true" for
				// requests started from that dialog.
				params.put("companyConfirm", String.valueOf(companyCheckBox));
				params.put("updateFlg", "engineeringManager");
				return params;
				};
		
				};		
		mRequestQueue.add(req);		
		
	}
	
	 
	/**
	 * Adapter for the nested problem list; each row is rebuilt without reuse and holds a numbered
	 * title plus a one-line description and a detail icon.
	 */
	@SuppressLint("RtlHardcoded")
	class ListAdapter extends BaseAdapter {
		private List data;
		private Context mContext;

		public ListAdapter(List data, Context context) {
			this.data = data;
			mContext = context;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map item = (Map) data.get(position);		
			
			LinearLayout layView = new LinearLayout(RecordDetailActivity.this);
			layView.setOrientation(LinearLayout.VERTICAL);
			layView.setPadding(5,5,5,5);
			layView.setBackgroundColor(Color.parseColor("#FFFFFF"));
			
			TextView tvTitle=new TextView(RecordDetailActivity.this);
			// Numbering starts at 1, so position 0 shows as "1".
			tvTitle.setText((position+1) +"、问题:");			
			tvTitle.setTextSize(16);
			tvTitle.setTextColor(getResources().getColor(R.color.black));
			tvTitle.setPadding(5,5,5,5);
			tvTitle.setGravity(Gravity.LEFT);
			layView.addView(tvTitle);
			
			LinearLayout layView2 = new LinearLayout(RecordDetailActivity.this);
			layView2.setOrientation(LinearLayout.HORIZONTAL);
			layView2.setPadding(5,5,5,5);
			layView2.setBackgroundColor(Color.parseColor("#FFFFFF"));
			
			TextView tv=new TextView(RecordDetailActivity.this);
			// A normal space plus two ideographic spaces indent the description; a missing value
			// shows as "null".
			tv.setText(" \u3000\u3000"+item.get("problemDescribe"));			
			tv.setTextSize(16);
			tv.setTextColor(getResources().getColor(R.color.black));
			tv.setPadding(5,5,5,5);
			tv.setGravity(Gravity.LEFT);	
			tv.setMaxLines(1);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			
			// Weight 1 lets the text take the width left over after the fixed-size icon.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);  
			tv.setLayoutParams(layoutParams);
			layView2.addView(tv);
			
			ImageView img =new ImageView(RecordDetailActivity.this);
			// Converts 15dp to pixels, so the icon keeps the same physical size across screen
			// densities.
			int dp = (int)Util.convertDpToPixel(15,RecordDetailActivity.this);
			LinearLayout.LayoutParams layoutImgParams = new LinearLayout.LayoutParams(dp, dp);
			layoutImgParams.gravity=Gravity.CENTER;
			img.setLayoutParams(layoutImgParams);
			img.setImageResource(R.drawable.open_detail_btn_normal);
			layView2.addView(img);
			
			layView.addView(layView2);
			return layView;
		}
	}
	
	/**
	 *  创建OnItemSelectedListener
	 */	
    private class OnItemSelectedListenerImplResult implements AdapterView.OnItemSelectedListener {	
		/**
		 * Maps the spinner position to resultValArray by index; for example, position 1 selects
		 * "pass". This relies on the spinner being filled from resultNameArray in the same order.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			String typeItemName = parent.getItemAtPosition(position).toString();	
			// The blank first entry clears acceptanceResult. Only the non-blank entries
			// set a value.
			if(!"".equals(typeItemName) && typeItemName!=null){	
				acceptanceResult=resultValArray[position];
			}else{
				acceptanceResult="";
			}
		}

		/**
		 * Leaves acceptanceResult unchanged when the selection is cleared.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	    }

	class ViewHolder {
		TextView textViewFieldContent;
		TextView textViewFieldLabel;
	}
}
