/*
 * Shows the photo list for one machine, loaded by POST from the server, and lets the user open a
 * photo, add one, or record a dismantle date. onCreate calls init, which reads the intent extras,
 * binds a SimpleAdapter to listData and starts loadData. The response fills listData and sets
 * cando, which controls both the delete button and the add menu item. Tapping a row calls
 * loadPictureData, which fetches the image as a string and passes it to
 * PMprojectCheckPictureActivity. The delete button runs deleteMachine, which needs at least four
 * rows before it asks for a date and posts it through deleteData.
 */
package com.zt.pmstander.machineequip;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.pmstander.PMprojectCheckPictureActivity;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PhotoList extends BaseListActivity {

	private HkDialogLoading alert;
	private RequestQueue mRequestQueue;
	private SimpleAdapter mAdapter;
	/**
	 * Backing list of the adapter. loadData only appends to it, so any reload must clear it first
	 * or rows are duplicated.
	 */
	private List listData = new ArrayList();

	String projectId, id, photoType, machineType, title;
	/**
	 * Stays false until a loadData response parses "cando". Both the delete button visibility and
	 * newPicture depend on it.
	 */
	boolean cando;

	Button delete;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_machine_photo_list);
		init();
	}

	void init() {
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		projectId = intent.getStringExtra("projectId");
		photoType = intent.getStringExtra("photoType");
		machineType = intent.getStringExtra("machineType");
		title = intent.getStringExtra("title");

		delete = (Button) findViewById(R.id.deleteBtn);

		setTitle(title);
		// The button is shown for photoType "1" before the server answers. The loadData response
		// later hides it again unless cando is also true.
		if (photoType.equals("1")) {
			delete.setVisibility(android.view.View.VISIBLE);
		}

		// Each row map's "name" value is shown in the platform's single-line list item.
		mAdapter = new SimpleAdapter(this, listData,
				android.R.layout.simple_list_item_1, new String[] { "name" },
				new int[] { android.R.id.text1 });

		setListAdapter(mAdapter);

		loadData();
		
		delete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				deleteMachine();
			}
			
		});
		
	}

	void loadData() {
		alert.show();
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				// Concatenating with "" turns a missing key into the text "null", which is why the
				// checks below compare against "null".
				Map map = Util.getMapForJson(response);
				String candoStr = "" + map.get("cando");
				String liststr = "" + map.get("list");
				JSONArray arr;
				try {
					// The "list" value must be a JSON array string. Each element is turned into
					// its own map. On a parse error listData is left untouched, and the catch
					// falls through so the dialog is still dismissed.
					arr = new JSONArray(liststr);
					List list = new ArrayList();
					for (int i = 0; i < arr.length(); i++) {
						list.add(Util.getMapForJson(arr.get(i).toString()));
					}
					listData.addAll(list);
					mAdapter.notifyDataSetChanged();

					// Boolean.valueOf is true only for "true" in any case. For example, "null",
					// "1" or "yes" all give false.
					cando = candoStr.equals("null") ? false : Boolean
							.valueOf(candoStr);
					if (cando && photoType.equals("1")) {
						delete.setVisibility(View.VISIBLE);
					} else {
						delete.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				alert.dismiss();
			}

		};

		Response.ErrorListener errrorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				alert.dismiss();
				Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		};

		// Every request in this class sends the session id as a JSESSIONID cookie. This one posts
		// id, photoType and projectId as form fields.
		BaseStringRequest myReq = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/pad.do?method=getMachinePhotoList",
				listener, errrorListener) {

			@Override
	        public Map<String, String> getHeaders() throws AuthFailureError {
	            Map<String, String> map = new HashMap<String, String>();
	            map.put("Cookie", "JSESSIONID=" +LoginData.getLoginSessionId());
	            return map;
	        }

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", PhotoList.this.id);
				map.put("photoType", PhotoList.this.photoType);
				map.put("projectId", PhotoList.this.projectId);
				return map;
			}

		};

		mRequestQueue.add(myReq);		

	}

	void deleteMachine() {
		// The check counts list rows, not distinct photo kinds. Three rows of any kind show the
		// warning, and four rows of the same kind pass.
		if(listData.size()<4){
			Toast toast = Toast.makeText(getApplicationContext(), "必须同时有拆除过程照片、旁站记录表照片、拆除人员现场照片、拆除人员资质证书才能拆除", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0,
				0);
			toast.show();			
		}else{
			AlertDialog.Builder dialogNewKeyword = new AlertDialog.Builder(this);						
			// The calendar view is hidden so the dialog shows only the spinner pickers.
			final DatePicker datePicker = new DatePicker(this);
			datePicker.setCalendarViewShown(false);
			dialogNewKeyword.setView(datePicker);
			dialogNewKeyword.setTitle("请选择拆除时间");			
	
			dialogNewKeyword.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// getMonth is zero-based, hence the +1. Parts are not zero-padded, so a
						// month index of 2 and day 5 produce "...-3-5".
						int y = datePicker.getYear(), m = datePicker.getMonth() + 1, d = datePicker
								.getDayOfMonth();
						deleteData(y + "-" + m + "-" + d);
					}
				}).setNegativeButton("取消", null);
	
			dialogNewKeyword.create().show();
		}
	}

	void deleteData(final String date) {
		alert.show();
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Map map = Util.getMapForJson(response);
				String successStr = "" + map.get("success");
				boolean success = successStr.equals("null") ? false : Boolean
						.valueOf(successStr);
				if (success) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"拆除成功", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// On success only the button is hidden. The list is not reloaded.
					delete.setVisibility(View.GONE);
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							"拆除失败", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				alert.dismiss();
			}

		};

		Response.ErrorListener errrorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				alert.dismiss();
				Toast toast = Toast.makeText(getApplicationContext(), "拆除失败",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		};

		BaseStringRequest myReq = new BaseStringRequest(Method.POST,
				LoginData.getServerName()
						+ "/pad.do?method=dismantleMachine", listener,
				errrorListener) {

			@Override
	        public Map<String, String> getHeaders() throws AuthFailureError {
	            Map<String, String> map = new HashMap<String, String>();
	            map.put("Cookie", "JSESSIONID=" +LoginData.getLoginSessionId());
	            return map;
	        }

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", PhotoList.this.id);
				map.put("dismantleDate", date);
				return map;
			}

		};

		mRequestQueue.add(myReq);

	}

	/**
	 * The photoType parameter shadows the field, so the photo's own type is what gets sent.
	 * photoId is posted as monthRecordPicId.
	 */
	void loadPictureData(final String photoType, final String photoId) {
		alert.show();
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				Map map = Util.getMapForJson(response);
				String successStr = "" + map.get("success");
				
				boolean success = successStr.equals("null")?false:Boolean.valueOf(successStr);
				if(success){
					// The image arrives as a string and is passed on under "bitmapBase". A missing
					// key becomes the text "null".
					String imgsrc = "" + map.get("imgsrc");
					Intent itent = new Intent();
					itent.putExtra("bitmapBase", imgsrc);
					itent.setClass(PhotoList.this, PMprojectCheckPictureActivity.class);
					startActivity(itent);					
				}else{
					Toast toast = Toast.makeText(getApplicationContext(), "获取照片出错",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();					
				}
				alert.dismiss();
			}

		};

		Response.ErrorListener errrorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				alert.dismiss();
				Toast toast = Toast.makeText(getApplicationContext(), "获取照片出错",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		};

		BaseStringRequest myReq = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/pad.do?method=getMachinePhoto",
				listener, errrorListener) {

			@Override
	        public Map<String, String> getHeaders() throws AuthFailureError {
	            Map<String, String> map = new HashMap<String, String>();
	            map.put("Cookie", "JSESSIONID=" +LoginData.getLoginSessionId());
	            return map;
	        }

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", PhotoList.this.id);
				map.put("photoType", photoType);
				map.put("monthRecordPicId", photoId);
				return map;
			}

		};

		mRequestQueue.add(myReq);		

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position indexes listData directly, so the adapter rows and listData must stay in
		// the same order.
		Map item = (Map) listData.get(position);

		// The row's own photoType and id are used here, not the activity's fields.
		loadPictureData("" + item.get("photoType"), "" + item.get("id"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refrsh_new_menu, menu);

		// Failures from setMenuIconVisible are only logged. The menu is still returned, just
		// without icons forced visible.
		CommonFunction fun = new CommonFunction();
		try {
			fun.setMenuIconVisible(menu, true);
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
		case R.id.menu_new:
			newPicture();
			break;
		case R.id.menu_refresh:
			// The list is cleared before loadData because the response appends to listData.
			listData.clear();
			mAdapter.notifyDataSetChanged();
			loadData();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	void newPicture() {

		// cando is false until the first response arrives, so tapping "new" early shows the
		// no-permission message.
		if (cando == false) {
			Toast toast = Toast.makeText(getApplicationContext(), "您没有权限",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			goToAdd();
		}

	}

	void goToAdd() {
		// PhotoAdd receives this activity's id under the key "machineId".
		Intent intent = new Intent(this, PhotoAdd.class);
		intent.putExtra("machineId", id);
		intent.putExtra("photoType", photoType);
		intent.putExtra("title", title);
		intent.putExtra("machineType", machineType);
		startActivity(intent);
	}

	public void onStop() {
		super.onStop();
		mRequestQueue.cancelAll(this);
	}

}
