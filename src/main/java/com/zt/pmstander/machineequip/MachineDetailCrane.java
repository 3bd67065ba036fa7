/*
 * Shows one tower crane's details as a numbered list of label and value rows, with photo links and
 * status lights, and lets the user change the annual inspection date. Setup builds the adapter
 * over the shared listData and posts getMachineDetail. Its response stores the machine map, the
 * cando and isDemolition flags, and rebuilds listData from the textFieldArray1 pairs. getView then
 * picks a row layout by label and reads light codes from the machine map. Tapping photo, driver,
 * maintenance-record or registration rows opens PhotoList, and the date dialog posts setCheckDate
 * and patches the matching row.
 */
package com.zt.pmstander.machineequip;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MachineDetailCrane extends BaseListActivity {


	/**
	 * Built over the same listData instance, so the list must be updated in place for the adapter
	 * to see changes.
	 */
	ListViewAdapter mAdapter;
	List listData = new ArrayList();
	private HkDialogLoading alert;
	private RequestQueue mRequestQueue;
	/**
	 * Parsed getMachineDetail response; it stays null until the first load succeeds, and photo
	 * navigation, date updates and getView all read it.
	 */
	Map machine;
	String machineid;
	String projectId;
	/**
	 * From the "cando" key; when not true, getView hides the date edit button.
	 */
	boolean cando;
	/**
	 * From the "isDismantled" key; only changeLight reads it, so it hides the lights on date rows
	 * but not the photo or person lights.
	 */
	boolean isDemolition;
	/**
	 * Each pair is a display label and the key read from the machine map. The order sets the row
	 * order and the number shown, position + 1. getView and the click handler match rows by these
	 * labels, so renaming one changes its layout and behaviour.
	 */
	String[][] textFieldArray1 = {
			{"设备类型", "type"},
			{"现场编号", "equipNo"},
			{"区域公司", "orgName"},
			{"分公司", "company"},
			{"是否公司指定品牌", "isBrand"},
			{"项目名称", "projectName"},
			{"项目经理", "projectMan"},
			{"设备来源", "equipSource"},
			{"产权单位", "propertyUnit"},
			{"装拆单位资质等级", "dismantleUnitLevel"},
			{"制造单位", "manufactureUnit"},
			{"规格型号", "modelNo"},
			{"设备生产日期", "produceDate"},
			{"出厂编号", "factoryNo"},
			{"产权备案号", "recordNo"},
			{"安拆单位", "dismantleUnit"},
			{"安装时间", "installDate"},
			{"登记证到期时间", "registerExpireDate"},
			{"安拆单位现场负责人", "installRemoveResponseMan"},
			{"负责人联系电话", "responseManTel"},
			{"检测单位", "checkUnit"},
			{"塔吊司机", "driver1"},
			{"塔吊司索", "driver2"},
			{"检测时间", "checkDate"},
			{"验收合格证号", "qualifyNo"},
			{"塔机年检日期", "towerCraneYearDate"},
			{"月维保频次", "monthlyTimes"},
			{"维保记录", "latestMonthRecordDate"},
			{"安装过程影像资料", "photoa"},
			{"拆除过程影像资料", "photob"}};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	/**
	 * Reads projectId and machineid from the launching intent, attaches the adapter, then starts
	 * the first load. The queue and loading dialog must exist before loadMachine runs.
	 */
	void init() {
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		projectId = getIntent().getStringExtra("projectId");
		machineid = getIntent().getStringExtra("machineid");
		mAdapter = new ListViewAdapter(this, listData);
		setListAdapter(mAdapter);
		loadMachine();
	}
	/**
	 * Turns the label/key table into rows, filling fieldContent from the machine map. String
	 * concatenation turns a missing key or null value into "null", and the literals "true" and
	 * "false" become "是" and "否". For example, isBrand true shows as "是".
	 */
	List createList(Map map) {
		List list = stringArrayToList(textFieldArray1);
		List trueList = new ArrayList();
		Iterator ite = list.iterator();
		while (ite.hasNext()) {
			Map item = (Map) ite.next();
			String fieldContent = "" + map.get(
					item.get("fieldLabelfield")
			);
			if (fieldContent.equals("true")) {
				fieldContent = "是";
			} else if (fieldContent.equals("false")) {
				fieldContent = "否";
			}
			item.put("fieldContent", fieldContent);
			trueList.add(item);
		}
		return trueList;
	}

	/**
	 * Gives one fresh HashMap per pair with fieldLabel and fieldLabelfield, so createList can add
	 * fieldContent without touching the static table.
	 */
	List stringArrayToList(String[][] arrays) {
		List list = new ArrayList();
		for (int i = 0; i < arrays.length; i++) {
			String[] arr = arrays[i];
			Map item = new HashMap();
			item.put("fieldLabel", arr[0]);
			item.put("fieldLabelfield", arr[1]);
			list.add(item);
		}
		return list;
	}

	/**
	 * A light code that is missing ("null") or not numeric maps to 0, which changeLight treats as
	 * hidden.
	 */
	private int parseLight(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	//更改灯颜色
	void changeLight(ImageView light, int intLight) {
		// Code 1 shows the yellow icon and 2 shows the red icon, but only while the machine is not
		// dismantled. Any other code, or a dismantled machine, hides the icon.
		switch (intLight) {
			case 1:
				if (!isDemolition) {
					light.setVisibility(View.VISIBLE);
					light.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_yellow));
				} else {
					light.setVisibility(View.GONE);
				}
				break;
			case 2:
				if (!isDemolition) {
					light.setVisibility(View.VISIBLE);
					light.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_red));
				} else {
					light.setVisibility(View.GONE);
				}
				break;
			default:
				light.setVisibility(View.GONE);
				break;
		}
	}

	//进入照片界面
	void gotoPhoto(String fieldLabel) {
		// Maps a row label to the photo category sent to PhotoList: install photos 0, removal
		// photos 1, driver 2, rigger 3, maintenance record 4, registration expiry 5. Any other
		// label keeps the default 0.
		String photoType = "0";
		if (fieldLabel.equals("安装过程影像资料")) {
			photoType = "0";
		} else if (fieldLabel.equals("拆除过程影像资料")) {
			photoType = "1";
		} else if (fieldLabel.equals("塔吊司机")) {
			photoType = "2";
		} else if (fieldLabel.equals("塔吊司索")) {
			photoType = "3";
		} else if (fieldLabel.equals("维保记录")) {
			photoType = "4";
		}
		else if (fieldLabel.equals("登记证到期时间")) {
			photoType = "5";
		}
		Intent intent = new Intent(MachineDetailCrane.this, PhotoList.class);
		// Needs machine to have been set by a finished getMachineDetail response.
		intent.putExtra("id", machine.get("id") + "");
		intent.putExtra("photoType", photoType);
		intent.putExtra("projectId", projectId);
		intent.putExtra("title", fieldLabel);
		intent.putExtra("machineType", "0");//塔吊
		startActivity(intent);
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Reads the row from the adapter's data, which is the same list as listData.
		ListViewAdapter listViewAdapter = ((ListViewAdapter) getListAdapter());
		List data = listViewAdapter.data;
		Map map = (Map) data.get(position);
		String fieldLabel = "" + map.get("fieldLabel");
		// Both photo rows end with "影像资料". The four rows checked next use the photo screen too.
		// Taps on any other row only reach the base handler.
		if (fieldLabel.endsWith("影像资料")) {
			gotoPhoto(fieldLabel);
		} else if (
				fieldLabel.equals("塔吊司机")
						|| fieldLabel.equals("塔吊司索")
						|| fieldLabel.equals("维保记录")
						|| fieldLabel.equals("登记证到期时间")
				) {
			gotoPhoto(fieldLabel);
		}
		super.onListItemClick(l, v, position, id);
	}
	//修改日期
	void editDate(final TextView fieldContentView, final TextView fieldLabelView) {
		AlertDialog.Builder dialogNewKeyword = new AlertDialog.Builder(this);
		// The calendar view is turned off so the dialog shows only the spinner picker.
		final DatePicker datePicker = new DatePicker(this);
		datePicker.setCalendarViewShown(false);
		dialogNewKeyword.setView(datePicker);


		dialogNewKeyword.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int way) {
				int year = datePicker.getYear();
				// DatePicker months are zero-based, hence +1. The parts are joined with "-"
				// without zero padding, so a month below ten is sent as a single digit.
				int month = datePicker.getMonth() + 1;
				int day = datePicker.getDayOfMonth();
				String text = year + "-" + month + "-" + day;
				loadData(fieldContentView, fieldLabelView, text);  //调用编辑方法
			}
		}).setNegativeButton("取消", null);
		dialogNewKeyword.create().show();
	}

	//更新日期
	void loadData(final TextView fieldContentView, final TextView fieldLabelView, final String text) {
		// Posts the new date for this machine under towerCraneYearDate. The dialog stays up until
		// either listener dismisses it.
		alert.show();
		BaseStringRequest request = new BaseStringRequest(
				Request.Method.POST, LoginData.getServerName() + "/pad.do?method=setCheckDate",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 处理结果数据
						Map<String, Object> call = Util.getMapForJson(response);
						Boolean res = false;
						// A missing success key becomes "null" and counts as failure.
						// Boolean.valueOf is true only for "true" in any case, so any other value
						// also counts as failure.
						String str = "" + call.get("success");
						if (str.equals("null")) {
							res = false;
						} else {
							res = Boolean.valueOf(str);
						}
						if (res) {
							// Updates the visible text at once and also the backing row. Without
							// the row update, a rebuilt view would show the old date from
							// fieldContent.
							fieldContentView.setText(text) ;
							for (Object o : listData) {
								Map row = (Map) o;
								if ("towerCraneYearDate".equals(row.get("fieldLabelfield"))) {
									row.put("fieldContent", text);
								}
							}
							Toast toast = Toast.makeText(getApplicationContext(), "更新成功", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							Toast toast = Toast.makeText(getApplicationContext(), "更新出错", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						alert.dismiss();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(), "更新出错", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Uses the id from the loaded machine map rather than the machineid extra.
				params.put("id", machine.get("id").toString());
				params.put("towerCraneYearDate", text);
				return params;

			}
		};
		mRequestQueue.add(request);
	}

	void loadMachine() {
		alert.show();
		BaseStringRequest request = new BaseStringRequest(
				Request.Method.POST,
				LoginData.getServerName() + "/pad.do?method=getMachineDetail",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Replaces the machine map, then derives both flags before building rows,
						// because getView reads them on the next redraw.
						machine = Util.getMapForJson(response);
						cando = Boolean.parseBoolean("" + machine.get("cando"));
						isDemolition = Boolean.parseBoolean("" + machine.get("isDismantled"));
						// The local list shadows the field. The field is cleared and refilled
						// instead of reassigned, because the adapter keeps its own reference to
						// that same list.
						List listData = createList(machine);
						MachineDetailCrane.this.listData.clear();
						MachineDetailCrane.this.listData.addAll(listData);
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						// Load failures show the same toast text as update failures, and the
						// existing rows stay as they were.
						Toast toast = Toast.makeText(getApplicationContext(), "更新出错", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Sends the intent's machineid and projectId. Either may be null if the launcher
				// did not supply it.
				params.put("id", machineid);
				params.put("projectId", projectId);
				return params;
			}
		};
		mRequestQueue.add(request);
	}

	/**
	 * Renders rows from a list of Maps holding fieldLabel and fieldContent, and reads the outer
	 * machine map and flags directly.
	 */
	class ListViewAdapter extends BaseAdapter {
		private Context mContext;
		private List data;

		/**
		 * This constructor leaves data null, so every other method would throw until a list is
		 * supplied.
		 */
		public ListViewAdapter(Context context) {
			mContext = context;
		}

		public ListViewAdapter(Context context, List data) {
			mContext = context;
			this.data = data;
		}

		/**
		 * Adds one row Map, the type getView casts every element to.
		 */
		public void addData(Map data) {
			this.data.add(data);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new view on each call. The layout is chosen by testing the label in a
			// fixed order: photo rows, the driver, rigger and registration rows, labels ending in
			// "日期", the maintenance record, then plain text.
			Map item = (Map)data.get(position);
			String fieldLabel = "" + item.get("fieldLabel");
			String fieldContent = "" + item.get("fieldContent");
			View view;

			if (fieldLabel.endsWith("影像资料")) {
				// Only the install photo row uses installLight: "1" shows yellow, "2" shows red,
				// and anything else, including "null", hides it. The removal photo row never shows
				// a light.
				String light = machine.get("installLight") + "";
				view = View.inflate(mContext, R.layout.pmstander_machine_detail_item_photo, null);
				TextView fieldLabelView = (TextView)view.findViewById(R.id.fieldLabel);
				ImageView lightImg = (ImageView) view.findViewById(R.id.light);
				fieldLabelView.setText((position + 1) + "." + fieldLabel);
				if (fieldLabel.equals("安装过程影像资料")) {
					if (light.equals("1")) {
						lightImg.setVisibility(View.VISIBLE);
						lightImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_yellow));
					} else if (light.equals("2")) {
						lightImg.setVisibility(View.VISIBLE);
						lightImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_red));
					} else {
						lightImg.setVisibility(View.GONE);
					}
				} else {
					lightImg.setVisibility(View.GONE);
				}
			} else if (fieldLabel.endsWith("塔吊司机") || fieldLabel.endsWith("塔吊司索")
					|| fieldLabel.equals("登记证到期时间")) {
				String driverLight1 = machine.get("driverLight1") + "";
				String driverLight2 = machine.get("driverLight2") + "";
				String registerExpireDateLight = machine.get("registerExpireDateLight") + "";
				view = View.inflate(mContext, R.layout.pmstander_machine_detail_item_photo_person, null);
				TextView fieldLabelView = (TextView)view.findViewById(R.id.fieldLabel);
				TextView fieldContentView = (TextView)view.findViewById(R.id.fieldContent);
				ImageView lightImg = (ImageView) view.findViewById(R.id.light);
				fieldContentView.setText(fieldContent);
				fieldLabelView.setText((position + 1) + "." + fieldLabel);
				if (fieldLabel.endsWith("塔吊司机")) {
					if (driverLight1.equals("1")) {
						lightImg.setVisibility(View.VISIBLE);
						lightImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_yellow));
					} else if (driverLight1.equals("2")) {
						lightImg.setVisibility(View.VISIBLE);
						lightImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_red));
					} else {
						lightImg.setVisibility(View.GONE);
					}
				} else if (fieldLabel.endsWith("塔吊司索")) {
					if (driverLight2.equals("1")) {
						lightImg.setVisibility(View.VISIBLE);
						lightImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_yellow));
					} else if (driverLight2.equals("2")) {
						lightImg.setVisibility(View.VISIBLE);
						lightImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_red));
					} else {
						lightImg.setVisibility(View.GONE);
					}
				} else if (fieldLabel.equals("登记证到期时间")) {
					if (registerExpireDateLight.equals("1")) {
						lightImg.setVisibility(View.VISIBLE);
						lightImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_yellow));
					} else if (registerExpireDateLight.equals("2")) {
						lightImg.setVisibility(View.VISIBLE);
						lightImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_red));
					} else {
						lightImg.setVisibility(View.GONE);
					}
				}
			} else if (fieldLabel.endsWith("日期")) {
				String checkLight = machine.get("checkLight") + "";
				String produceLight = machine.get("produceLight") + "";
				view = View.inflate(mContext, R.layout.pmstander_machine_detail_item_date, null);
				final TextView fieldLabelView = (TextView)view.findViewById(R.id.fieldLabel);
				final TextView fieldContentView = (TextView)view.findViewById(R.id.fieldContent);
				ImageView lightImg = (ImageView) view.findViewById(R.id.light);
				TextView btn = (TextView) view.findViewById(R.id.btn);
				fieldLabelView.setText((position + 1) + "." + fieldLabel);
				fieldContentView.setText(fieldContent);
				// The listener is attached on every date row, but the button stays visible only on
				// the annual inspection row, and only when cando is true.
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editDate( fieldContentView,  fieldLabelView);
					}
				});
				if (fieldLabel.equals("塔机年检日期")) {
					btn.setVisibility(View.VISIBLE);
					changeLight(lightImg, parseLight(checkLight));
				} else if (fieldLabel.equals("设备生产日期")) {
					btn.setVisibility(View.GONE);
					changeLight(lightImg, parseLight(produceLight));
				}
				if (!cando) {
					btn.setVisibility(View.GONE);
				}
			} else if (fieldLabel.equals("维保记录")) {
				// Shows latestMonthRecordDate as text. The tap itself is handled in
				// onListItemClick, which opens photo type 4.
				view = View.inflate(mContext, R.layout.pmstander_machine_detail_item_gotext, null);
				TextView fieldLabelView = (TextView)view.findViewById(R.id.fieldLabel);
				TextView fieldContentView = (TextView)view.findViewById(R.id.fieldContent);
				fieldLabelView.setText((position + 1) + "." + fieldLabel);
				fieldContentView.setText(fieldContent);
			} else {
				view = View.inflate(mContext, R.layout.z_listview_item_textfield, null);
				TextView fieldLabelView = (TextView)view.findViewById(R.id.fieldLabel);
				TextView fieldContentView = (TextView)view.findViewById(R.id.fieldContent);
				fieldLabelView.setText((position + 1) + "." + fieldLabel);
				fieldContentView.setText(fieldContent);
			}
			return view;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Failures from turning on menu icons are printed and ignored, so the menu is still shown
		// without icons.
		getMenuInflater().inflate(R.menu.refrsh_menu, menu);
		CommonFunction cf = new CommonFunction();
		try {
			cf.setMenuIconVisible(menu, true);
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
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				// Refresh repeats the full load, rebuilding every row and both flags from a new
				// server response.
				loadMachine();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	public void onStop() {
		super.onStop();
		// Asks the queue to cancel pending requests tagged with this activity, so that their
		// listeners do not touch the screen after it stops.
		mRequestQueue.cancelAll(this);
	}

}
