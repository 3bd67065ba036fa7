/*
 * Shows one group-check record as a mixed list of problems, section headers, good practices and
 * action rows, and lets the user act on each row. init reads the record id, project and year from
 * the launching Intent, then loadData posts them and appends the returned "list" entries to
 * listData, which SubListAdapter draws. The same response sets canDo, which gates sending a
 * message, setting the standardization result and the two add screens. Message and standardization
 * actions post to the server and then edit the tapped row's map in place instead of reloading. The
 * refresh menu and any add screen that returns RESULT_OK clear listData before reloading, because
 * loadData only appends.
 */
package com.zt.pmstander.groupcheck;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.pmstander.ploeassessment.PMPloeAssessmentGoodPracticeAdd;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupCheckSubActivity extends BaseListActivity {

	/**
	 * Rows in server order. Click handlers, request callbacks and the adapter all index into this
	 * list by position. Every row needs listType and proDes, and problem rows also need status,
	 * alarmLamp, checkMan and checkType.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private SubListAdapter mAdapter;
	private LayoutInflater layoutInflater;
	private HkDialogLoading alert;
	private RequestQueue mRequestQueue;
	
	private String id;
	private String projectId;
	private String projectName;
	private String year;
	
	/**
	 * Set only by the loadData response. It stays false until that response arrives, so actions
	 * chosen earlier quietly do nothing.
	 */
	private boolean canDo;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * The adapter is attached before loadData runs, so the notifyDataSetChanged call in the
	 * response always has a list to refresh.
	 */
	void init() {
		layoutInflater = LayoutInflater.from(this);
		this.id = getIntent().getStringExtra("id");
		this.projectId = getIntent().getStringExtra("projectId");
		this.projectName = getIntent().getStringExtra("projectName");
		this.year=getIntent().getStringExtra("year");
		setTitle(projectName);
		alert = new HkDialogLoading(GroupCheckSubActivity.this);
		this.mRequestQueue = Volley.newRequestQueue(this);
		mAdapter = new SubListAdapter();
		setListAdapter(mAdapter);
		loadData();
	}

	/**
	 * Appends the server rows to whatever listData already holds, so callers that reload must
	 * clear it first. A missing "canDo" key turns into the string "null", which parses to false.
	 * On failure only a toast is shown and listData is left as it was.
	 */
	void loadData() {
		alert.show();
		BaseStringRequest request = new BaseStringRequest(
				Method.POST,
				LoginData.getServerName() + "/pad.do?method=getGroupCheckListDetail",
				new Listener<String>() {
					public void onResponse(String json) {
						Map<String, Object> map = Util.getMapForJson(json);
						List<Map<String, Object>> list = Util
								.jsonToList(map.get("list") + "");
						canDo=Boolean.parseBoolean(map.get("canDo")+"");
						listData.addAll(list);
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						alert.dismiss();
						final Toast toast = Toast.makeText(
								getApplicationContext(), "获取数据失败",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			// year comes straight from the "year" extra and is null if the caller did not supply
			// it.
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", id);
				params.put("projectId",projectId);
				params.put("groupCheckYear", year);
				params.put("os", "android");
				return params;
			};
		};

		mRequestQueue.add(request);
	}

	/**
	 * listType picks the action. "problem" and "good" rows open their detail screen with the row's
	 * own id. "projectEval" opens scoring with the record id and year. Standardization and message
	 * rows are handled on this screen, and any other type, such as a header, does nothing.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Map<String, Object> map = listData.get(position);
		Intent intent = new Intent();
		intent.putExtra("projectId", projectId);
		intent.putExtra("projectName", projectName);
		String type = map.get("listType") + "";
		if (type.equals("problem")) {
			intent.putExtra("id", map.get("id") + "");
			intent.setClass(this, ProblemActivity.class);
			startActivity(intent);
		} else if (type.equals("projectEval")) {
			intent.putExtra("id", this.id);
			intent.putExtra("year", year);//获取项目检查年度
			intent.setClass(this, SetScoreActivity.class);
			startActivity(intent);
		}else if (type.equals("upStandardInfo")) {
			setUpStandardInfo(position);
		}else if (type.equals("sendMessage")) {
			// alarmLamp "0" is the value sendMessage writes after a successful send, so a row
			// already sent shows a toast instead of sending again.
			if(map.get("alarmLamp").toString().equals("0")){
				final Toast toast = Toast.makeText(getApplicationContext(),
						"不能重复发送", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else{
				sendMessage(position);
			}
		}else if (type.equals("good")) {
			intent.putExtra("id", map.get("id") + "");
			intent.setClass(this, GoodPhotoCheck.class);
			startActivity(intent);
		}
	}

	/**
	 * Posts only the record id; position is used only to update that row afterwards. The response
	 * body is not read: any success marks the row as sent and sets alarmLamp to "0", which the
	 * click handler then treats as a repeat.
	 */
	void sendMessage(final int position) {
		if (!canDo) { // 无权限
			return;
		}
		alert.show();
		BaseStringRequest request = new BaseStringRequest(
				Method.POST,
				LoginData.getServerName() + "/pad.do?method=sendGroupCheckMsToManager",
				new Listener<String>() {
					public void onResponse(String json) {
						Map<String, Object> map = listData.get(position);
						map.put("proDes", "短信通知：已发送");// 将问题描述改为已发送
						map.put("alarmLamp", "0");
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						alert.dismiss();
						final Toast toast = Toast.makeText(
								getApplicationContext(), "发送失败",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", id);
				return params;
			};
		};
		this.mRequestQueue.add(request);
	}

	/**
	 * Offers six fixed labels. The chosen label's text, not its index, is what gets posted and
	 * shown. For example, picking index 1 sends and displays strs[1].
	 */
	void setUpStandardInfo(final int position) {
		if (!canDo) {
			return;
		}
		final String[] strs = { "未达1.0", "标准化1.0", "标准化2.0", "标杆工程","整改后达1.0","拉闸工程"};
		new AlertDialog.Builder(this).setTitle("请选择")
				.setItems(strs, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setUpStandardInfoTask(strs[which], position);
					}
				}).show();
	}

	/**
	 * On success, proDes of the tapped row is rewritten to the fixed prefix plus the chosen label,
	 * and the adapter redraws it without a reload.
	 */
	void setUpStandardInfoTask(final String upStandardInfo, final int position) {
		alert.show();
		BaseStringRequest request = new BaseStringRequest(
				Method.POST,
				LoginData.getServerName() + "/pad.do?method=setGroupCheckUpStandardInfo",
				new Listener<String>() {
					public void onResponse(String json) {
						Map<String, Object> map = listData.get(position);
						map.put("proDes", "标准化达标情况：" + upStandardInfo);
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						alert.dismiss();
						final Toast toast = Toast.makeText(
								getApplicationContext(), "获取数据失败",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", id);
				params.put("upStandardInfo", upStandardInfo);
				return params;
			};
		};
		this.mRequestQueue.add(request);
	}

	/**
	 * Request codes 1 and 2 both land here. Any RESULT_OK reloads the whole list whatever the
	 * request code, and other results leave the list untouched.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			listData.clear();
			loadData();
		}
	}

	/**
	 * The helper shows menu icons by reflection. Any exception it throws is only printed, and the
	 * menu still appears without icons.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pm_groupcheck_sub, menu);
		CommonFunction commonFunction = new CommonFunction();
		try {
			commonFunction.setMenuIconVisible(menu, true);// 显示图标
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
	 * Both add actions pass the record id as both id and parentId. They are started for a result
	 * so that onActivityResult can reload the list, and they show a no-permission toast when canDo
	 * is false.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isConsumed = true;
		switch (item.getItemId()) {
		case R.id.menu_pm_projectcheck_list_problem_refresh:
			listData.clear();
			loadData();
			break;
		case R.id.menu_problem:// 问题
			if(this.canDo){
				Intent intent = new Intent();
				intent.putExtra("id", this.id);
				intent.putExtra("parentId",this.id);
				intent.putExtra("projectId",this.projectId);
				intent.putExtra("title",projectName);
				intent.setClass(this, GroupCheckProblemAddActivity.class);
				startActivityForResult(intent, 1);
			}else{
				Toast toast = Toast.makeText(getApplicationContext(), "您没有权限", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		case R.id.menu_good:// 优秀做法
			if(this.canDo){
				Intent intent = new Intent();
				intent.putExtra("id", this.id);
				intent.putExtra("parentId",this.id);
				intent.putExtra("projectId", this.projectId);
				intent.putExtra("projectName", this.projectName);
				intent.putExtra("queryType", "0");
				intent.setClass(this,
						PMPloeAssessmentGoodPracticeAdd.class);
				startActivityForResult(intent, 2);
			}else{
				Toast toast = Toast.makeText(getApplicationContext(), "您没有权限", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		default:
			isConsumed = super.onOptionsItemSelected(item);
		}
		return isConsumed;
	}

	/**
	 * Cancels queued requests tagged with this activity, so late responses from a stopped screen
	 * are dropped.
	 */
	@Override
	public void onStop() {
		super.onStop();
		this.mRequestQueue.cancelAll(this);
	}

	/**
	 * init builds a separate queue for each activity instance, so its dispatcher threads are
	 * stopped here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.mRequestQueue.stop();
	}

	// /////////////////////////////////
	// Adapter
	class SubListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Maps listType to a view type from 0 to 4. For example, "goodHeader" gives 2. Types with
		 * no match, including projectEval, upStandardInfo and sendMessage, fall through to 4 and
		 * are drawn as plain text.
		 */
		@Override
		public int getItemViewType(int position) {

			Map<String, Object> map = listData.get(position);
			String type = map.get("listType") + "";
			return type.equals("problem") ? 0
					: type.equals("problecmHeader") ? 1
							: type.equals("goodHeader") ? 2 : type
									.equals("good") ? 3 : 4;
		}

		/**
		 * Inflates a new view for every call and fills it from the row map according to
		 * getItemViewType.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			Map<String, Object> map = listData.get(position);
			String proDes = map.get("proDes") + "";
			int type = getItemViewType(position);
			switch (type) {
			case 0:
				view = layoutInflater.inflate(R.layout.z_base_item2, null);
				TextView mainTv = (TextView) view
						.findViewById(R.id.textViewMainListItem);
				ImageView img = (ImageView) view.findViewById(R.id.light);
				TextView subTv = (TextView) view
						.findViewById(R.id.textViewSubListItem);

				// Both fields must parse as integers. alarmLamp -1 hides the light, 0 shows red
				// and 2 shows yellow, and status 2 picks the "ok" variant. For example, alarmLamp
				// 2 with status 2 shows icon_light_yellow_ok. Any other alarmLamp leaves the image
				// from the layout.
				int state = Integer.parseInt(map.get("status").toString());
				int light = Integer.parseInt(map.get("alarmLamp").toString());// 0:红灯，2:黄灯

				switch (light) {
				case -1:
					img.setImageResource(R.drawable.icon_light_yellow);
					img.setVisibility(View.INVISIBLE);
					break;
				case 0:
					// 为红灯的时候有两种情况：有红色的叉和没有红色的叉
					if (state == 2) {
						img.setImageResource(R.drawable.icon_light_red_ok);
					} else {
						img.setImageResource(R.drawable.icon_light_red);
					}
					break;
				case 2:
					// 为黄灯的时候有两种情况：有黄色的叉和没有黄色的叉
					if (state == 2) {
						img.setImageResource(R.drawable.icon_light_yellow_ok);
					} else {
						img.setImageResource(R.drawable.icon_light_yellow);
					}
					break;
				}
				String stateStr = "";
				// Status 0 and 1 show the same text. A value outside 0 to 4 leaves stateStr empty,
				// so the sub line shows only the inspector and the check type.
				switch (state) {
				case 0:
					stateStr = "     状态 ：未整改确认";
					break;
				case 1:
					stateStr = "     状态 ：未整改确认";
					break;
				case 2:
					stateStr = "     状态 ：整改合格";
					break;
				case 3:
					stateStr = "     状态 ：已整改确认";
					break;
				case 4:
					stateStr = "     状态 ：区域已审核";
					break;
				}
				mainTv.setText(proDes);
				subTv.setText("       检查人:" + map.get("checkMan") + "    检查类型:"
						+ map.get("checkType") + stateStr);
				break;
			// Types 1 and 2 share one header layout and differ only in the fixed label.
			case 1:
				view = layoutInflater.inflate(R.layout.item_pm_groupcheck_header,
						null);
				TextView headerLabel = (TextView) view
						.findViewById(R.id.tv_header);
				headerLabel.setText("问题列表");
				break;
			case 2:
				view = layoutInflater.inflate(R.layout.item_pm_groupcheck_header,
						null);
				TextView headerLabel1 = (TextView) view
						.findViewById(R.id.tv_header);
				headerLabel1.setText("优秀做法");
				break;
			case 3:
				view = layoutInflater.inflate(R.layout.item_pm_groupcheck_good,
						null);
				TextView goodName = (TextView) view.findViewById(R.id.tv_good);
				goodName.setText(proDes);
				break;
			// Type 4 covers action rows such as projectEval, upStandardInfo and sendMessage, so
			// the proDes text that the callbacks rewrite appears here.
			case 4:
				view = layoutInflater
						.inflate(R.layout.item_pm_groupcheck_normal, null);
				TextView normalLabel = (TextView) view
						.findViewById(R.id.tv_normal);
				normalLabel.setText(proDes);
				break;

			}
			return view;
		}
	}

}
