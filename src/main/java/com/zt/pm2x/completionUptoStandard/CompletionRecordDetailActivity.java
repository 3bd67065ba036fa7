/*
 * Shows one completion-standard record as a scrolling list of label and value rows, with section
 * headings and tappable score and check-info rows. onCreate reads the record id and areaUnit from
 * the launching Intent, binds the adapter to listData, and sends two POST requests: one for the
 * record and one for the user's permission flags. The record reply is turned into rows by
 * createList and copied into listData, which the adapter draws. Tapping a score or check-info row
 * opens a detail screen with the record id and, for scores, the whole record map. Requests are
 * tagged with the activity, cancelled in onStop and sent again in onRestart while their pending
 * flag is still set.
 */
package com.zt.pm2x.completionUptoStandard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint({ "ResourceAsColor", "RtlHardcoded" })
public class CompletionRecordDetailActivity extends BaseListActivity {

	// Holds the same List object as listData, so listData must be changed in place and never
	// reassigned.
	private ListViewAdapter mAdapter;

	// 定义数据列表
	private List listData = new ArrayList();

	// Map parsed from the latest detail reply. It is read by click handling and by getView for the
	// self-assessment date row, so it stays null until the first reply arrives.
	private Map record;

	private RequestQueue mRequestQueue;

	private String recordId = "";
	private String areaUnit;

	// Each flag is true only when the server value's text is "true", ignoring case. A missing key
	// becomes the text "null" and parses to false.
	private boolean disclosureCando;
	private boolean firstCheckCando;
	private boolean secondCheckCando;

	// Set while a request is out, so onRestart sends again only what onStop cancelled.
	private boolean loadPending;
	// Plays the same role as loadPending, but for the permission request.
	private boolean permissionPending;

	// Set on every onCreate and cleared in onDestroy, so it refers to the most recently created
	// instance while that instance is alive.
	public static CompletionRecordDetailActivity instance = null;

	private HkDialogLoading alert;

	// 设置字段
	private String[][] textFieldArray1 = { { "基本信息", "basicInfo" },
			{ "单位名称", "orgName" }, { "区域/分公司", "areaUnit" },
			{ "项目名称", "projectName" }, { "项目经理", "projectManager" },
			{ "交房标准", "deliverCriterion" }, { "质量目标", "qualityGoal" },
			{ "项目申请", "projectApply" },
			{ "自评分值", "projectStandardCheckScore" },
			{ "自评日期", "projectApplyWriteDate" },
			{ "申请验评日期", "projectApplyCheckDate" },
			{ "项目自评", "projectApplyInfo" }, { "达标验评", "standardEvaluation" },
			{ "验评得分", "firstUpToStandardCheckScore" },
			{ "验评人员", "firstUpToStandardCheckUName" },
			{ "验评日期", "firstUpToStandardCheckDate" },
			{ "竣工达标验评", "firstCheckInfo" }, { "二次申请验评", "secondApplyCheck" },
			{ "二次申请日期", "secondCheckApplyDate" },
			{ "验评得分", "secondUpToStandardCheckScore" },
			{ "验评人员", "secondUpToStandardCheckUName" },
			{ "验评日期", "secondUpToStandardCheckDate" },
			{ "二次申请验评", "secondCheckInfo" }, { "最终得分", "finalGoal" },
			{ "分数", "finalScore" } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CompletionRecordDetailActivity.instance = this;

		Intent recordView = getIntent();

		// The loading dialog is shown by each request and dismissed when that request succeeds or
		// fails.
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		// 添加数据到列表当中
		mAdapter = new ListViewAdapter(this, listData);
		setListAdapter(mAdapter); // 显示列表

		// A missing extra leaves recordId null, and that null is then posted as the id parameter.
		recordId = recordView.getStringExtra("id");
		// Kept separately because getView shows this extra for the areaUnit row instead of the
		// record's own value.
		areaUnit = recordView.getStringExtra("areaUnit");

		this.loadData();
		loadUserPermissionData();
	}

	// 添加顶部菜单按钮
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.refrsh_menu, menu);
		// Reflection-style failures from setMenuIconVisible are only printed, so the menu still
		// inflates and returns normally.
		CommonFunction cm = new CommonFunction();
		try {
			cm.setMenuIconVisible(menu, true);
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

		boolean result;
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Refresh reloads only the record, not the permission flags.
			this.loadData();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onStop() {

		super.onStop();
		// Cancelling by the activity tag drops both kinds of request. Volley does not deliver a
		// cancelled request to its listeners, so the pending flags stay true and onRestart can
		// resend.
		this.mRequestQueue.cancelAll(this);
	}

	@Override
	protected void onDestroy() {
		// The shared reference is cleared only if it still points here, so a newer instance
		// created before this one was destroyed keeps its reference.
		if (instance == this) {
			instance = null;
		}
		// Stops the queue's dispatch threads. Anything sent after this point is never processed.
		mRequestQueue.stop();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (loadPending) {
			this.loadData();
		}
		if (permissionPending) {
			loadUserPermissionData();
		}
	}

	void loadData() {
		// Set before sending, so a stop that comes before the reply leaves the flag true and
		// onRestart loads again.
		loadPending = true;
		alert.show();
		BaseStringRequest request = new BaseStringRequest(
				Method.POST,
				LoginData.getServerName()
						+ "/padPm2X.do?method=getCompletionUptoStandardDetailX",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						loadPending = false;
						// The record is stored before the rows are built, because getView later
						// reads it for the projectApplyWriteUserName suffix.
						record = Util.getMapForJson(response);
						// 将数据加入到列表当中
						List fields = createList(record);
						// Clearing and refilling keeps the adapter's list reference valid. Rows
						// from an earlier load are replaced, not duplicated.
						listData.clear();
						listData.addAll(fields);
						mAdapter.notifyDataSetChanged(); // 数据改变通知
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadPending = false;
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(),
								"获取数据出错！", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", recordId);
				return params;
			}
		};
		// The tag is what lets onStop cancel this request with cancelAll(this).
		request.setTag(this);
		this.mRequestQueue.add(request);
	}

	// 解析记录的字段
	List createList(Map record) {

		// New row maps are built on every call, so a refresh never changes the maps already held
		// by the previous rows.
		List list = this.stringArrayToList(textFieldArray1);
		List itemList = new ArrayList();

		Iterator ite = list.iterator();
		while (ite.hasNext()) {
			Map item = (Map) ite.next();
			// 从记录中获取对应字段的值
			String strContent = "" + record.get(item.get("fieldLabelfield"));

			// 添加内容
			item.put("fieldContent", strContent);
			itemList.add(item);
		}
		return itemList;
	}

	// 将文本数组转换成集合
	List stringArrayToList(String[][] textArray) {
		// For each input pair, builds one map with fieldLabel taken from index 0 and
		// fieldLabelfield taken from index 1. Rows with fewer than two entries would throw.
		List listArray = new ArrayList();
		for (int i = 0; i < textArray.length; i++) {
			String[] rowTextField = textArray[i];
			Map rowList = new HashMap();
			rowList.put("fieldLabel", rowTextField[0]);
			rowList.put("fieldLabelfield", rowTextField[1]);

			listArray.add(rowList);
		}
		return listArray;
	}

	@Override
	protected void onListItemClick(ListView l, View v, final int position,
			long id) {

		// The position indexes the adapter's list, which is listData, so rows come out in
		// textFieldArray1 order.
		ListViewAdapter theData = (ListViewAdapter) getListAdapter();
		List dataList = theData.data;
		Map item = (Map) dataList.get(position);

		String fieldData = "" + item.get("fieldLabelfield");
		String fieldContent = "" + item.get("fieldContent");

		// Score rows open the score detail only when the shown value is neither "0", empty nor
		// "null".
		// getView also draws "0" as blank, so an unscored row does nothing when tapped. inFlg and
		// timeFlg select the project, first or second check.
		if ("projectStandardCheckScore".equals(fieldData)) {
			if (!"0".equals(fieldContent) && fieldContent != null
					&& !"".equals(fieldContent) && !"null".equals(fieldContent)) {
				Intent showDetail = new Intent(this,
						ShowCheckResultScore.class);
				// The id comes from the loaded record, not from recordId, so a tap before the
				// first reply would fail on the null record.
				showDetail.putExtra("id", "" + record.get("id"));
				showDetail.putExtra("inFlg", "project");
				SerializableMap mapx = new SerializableMap();
				mapx.setMap(record);
				Bundle bundle = new Bundle();
				bundle.putSerializable("recordMap", mapx);
				showDetail.putExtras(bundle);
				startActivity(showDetail);
			}
		} else if ("firstUpToStandardCheckScore".equals(fieldData)) {
			if (!"0".equals(fieldContent) && fieldContent != null
					&& !"".equals(fieldContent) && !"null".equals(fieldContent)) {
				Intent showDetail = new Intent(this,
						ShowCheckResultScore.class);
				showDetail.putExtra("id", "" + record.get("id"));
				showDetail.putExtra("inFlg", "company");
				showDetail.putExtra("timeFlg", "companyFirst");
				SerializableMap mapx = new SerializableMap();
				mapx.setMap(record);
				Bundle bundle = new Bundle();
				bundle.putSerializable("recordMap", mapx);
				showDetail.putExtras(bundle);
				startActivity(showDetail);
			}
		} else if ("secondUpToStandardCheckScore".equals(fieldData)) {
			if (!"0".equals(fieldContent) && fieldContent != null
					&& !"".equals(fieldContent) && !"null".equals(fieldContent)) {
				Intent showDetail = new Intent(this,
						ShowCheckResultScore.class);
				showDetail.putExtra("id", "" + record.get("id"));
				showDetail.putExtra("inFlg", "company");
				showDetail.putExtra("timeFlg", "companySecond");
				SerializableMap mapx = new SerializableMap();
				mapx.setMap(record);
				Bundle bundle = new Bundle();
				bundle.putSerializable("recordMap", mapx);
				showDetail.putExtras(bundle);
				startActivity(showDetail);
			}
		}

		else if ("projectApplyInfo".equals(fieldData)) {
			// Check-info rows open the stored evaluation without looking at any score. queryFlg
			// uses the same project, first and second names as timeFlg.
			Intent showDetail = new Intent(this,
					ShowTestEvaluationStoreActivity.class);
			showDetail.putExtra("id", "" + record.get("id"));
			showDetail.putExtra("queryFlg", "projectOneself");
			startActivity(showDetail);

		} else if ("firstCheckInfo".equals(fieldData)) {
			Intent showDetail = new Intent(this,
					ShowTestEvaluationStoreActivity.class);
			showDetail.putExtra("id", "" + record.get("id"));
			showDetail.putExtra("queryFlg", "companyFirst");
			startActivity(showDetail);

		} else if ("secondCheckInfo".equals(fieldData)) {
			Intent showDetail = new Intent(this,
					ShowTestEvaluationStoreActivity.class);
			showDetail.putExtra("id", "" + record.get("id"));
			showDetail.putExtra("queryFlg", "companySecond");
			startActivity(showDetail);

		} else if ("finalScore".equals(fieldData)) {

			// The final score follows the same non-blank rule as the other score rows, but opens
			// FinalScoreDetailActivity without inFlg or timeFlg.
			if (!"0".equals(fieldContent) && fieldContent != null
					&& !"".equals(fieldContent) && !"null".equals(fieldContent)) {
				Intent showDetail = new Intent(this,
						FinalScoreDetailActivity.class);
				showDetail.putExtra("id", "" + record.get("id"));
				SerializableMap mapx = new SerializableMap();
				mapx.setMap(record);
				Bundle bundle = new Bundle();
				bundle.putSerializable("recordMap", mapx);
				showDetail.putExtras(bundle);
				startActivity(showDetail);
			}
		}
		super.onListItemClick(l, v, position, id);
	}

	void loadUserPermissionData() {
		// The permission request reuses the same dialog, tag and id parameter as loadData. Only
		// the response handling differs.
		permissionPending = true;
		alert.show();
		BaseStringRequest request = new BaseStringRequest(
				Method.POST,
				LoginData.getServerName()
						+ "/padPm2X.do?method=getUserCompletionUptoPermissionX",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						permissionPending = false;
						Map recordMx = Util.getMapForJson(response);
						// 从服务器端获取权限
						disclosureCando = Boolean.parseBoolean(""
								+ recordMx.get("disclosureCando"));
						firstCheckCando = Boolean.parseBoolean(""
								+ recordMx.get("firstCheckCando"));
						secondCheckCando = Boolean.parseBoolean(""
								+ recordMx.get("secondCheckCando"));
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						permissionPending = false;
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(),
								"获取数据出错！", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", recordId);
				return params;
			}
		};
		request.setTag(this);
		this.mRequestQueue.add(request);
	}

	@SuppressLint("RtlHardcoded")
	class ListViewAdapter extends BaseAdapter {

		private Context mContext;
		private List data;

		public ListViewAdapter(Context context) {
			mContext = context;
		}

		public ListViewAdapter(Context context, List data) {
			mContext = context;
			this.data = data;
		}

		/**
		 * Appends to the shared list without calling notifyDataSetChanged, so the caller must
		 * notify the adapter itself.
		 */
		public void addData(Map item) {
			this.data.add(item);
		}

		@Override
		public int getCount() { // 得到item的总数
			return data.size();
		}

		@Override
		public Object getItem(int position) { // 得到item
			return data.get(position);
		}

		@Override
		public long getItemId(int position) { // 得到item的id
			return position;
		}

		@SuppressLint({ "ViewHolder", "NewApi" })
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			// A new view is inflated for every row and convertView is never reused. The row layout
			// is chosen by the row's record key.
			Map item = (Map) data.get(position);
			View view;

			String tmpFieldLabel = "" + item.get("fieldLabel");
			String fieldLabel = tmpFieldLabel;
			String fieldLabelfield = "" + item.get("fieldLabelfield");
			String fieldContent = "" + item.get("fieldContent");

			if ("basicInfo".equals(fieldLabelfield)
					|| "projectApply".equals(fieldLabelfield)
					|| "standardEvaluation".equals(fieldLabelfield)
					|| "laborInfomation".equals(fieldLabelfield)
					|| "secondApplyCheck".equals(fieldLabelfield)
					|| "finalGoal".equals(fieldLabelfield)) {
				// Heading rows get a fixed blue background. The second TextView is given the key
				// itself, for example "basicInfo", rather than any record value.
				view = View.inflate(mContext,
						R.layout.pm2_listview_itemtitle_textfield, null);
				view.setBackgroundColor(Color.parseColor("#33B5E5"));
				TextView fieldLabelX = (TextView) view
						.findViewById(R.id.fieldLabeltitle);
				TextView fieldValue = (TextView) view
						.findViewById(R.id.fieldTitleValue);

				fieldLabelX.setText(fieldLabel);
				fieldValue.setText(fieldLabelfield);

			} else if ("projectApplyInfo".equals(fieldLabelfield)
					|| "firstCheckInfo".equals(fieldLabelfield)
					|| "secondCheckInfo".equals(fieldLabelfield)

			) {
				// Check-info rows show only a centred label. Their content is blanked because
				// tapping the row opens the detail screen instead.
				view = View.inflate(mContext,
						R.layout.pm2_list_listview_item, null);
				TextView fieldLabelXX = (TextView) view
						.findViewById(R.id.fieldLabel);
				TextView fieldContentXX = (TextView) view
						.findViewById(R.id.fieldContent);

				// 居中
				fieldLabelXX.setText(fieldLabel);
				fieldLabelXX.setGravity(Gravity.CENTER);
				// 居中
				fieldContentXX.setText("");
				fieldContentXX.setGravity(Gravity.CENTER);
				// 调整控件的高度
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) fieldLabelXX
						.getLayoutParams();
				int height = 60;
				// The height is set from Util.convertDpToPixel for 60 with this activity,
				// truncated to int, on both TextViews so the two stay the same height.
				linearParams.height = (int) Util.convertDpToPixel(height,
						CompletionRecordDetailActivity.this);// 控件的高强制设成60
				fieldLabelXX.setLayoutParams(linearParams);

				LinearLayout.LayoutParams linearParamsx = (LinearLayout.LayoutParams) fieldContentXX
						.getLayoutParams();
				int heightxx = 60;
				linearParamsx.height = (int) Util.convertDpToPixel(heightxx,
						CompletionRecordDetailActivity.this);// 控件的高强制设成60
				fieldContentXX.setLayoutParams(linearParamsx);

			} else if ("projectStandardCheckScore".equals(fieldLabelfield)
					|| "firstUpToStandardCheckScore".equals(fieldLabelfield)
					|| "secondUpToStandardCheckScore".equals(fieldLabelfield)
					|| "finalScore".equals(fieldLabelfield)) {

				view = View.inflate(mContext,
						R.layout.pm2_listview_item_textfield_img, null);
				TextView fieldLabelX = (TextView) view
						.findViewById(R.id.fieldLabel);
				TextView fieldValue = (TextView) view
						.findViewById(R.id.fieldContent);

				fieldLabelX.setText(fieldLabel);

				// A score of "0" is drawn blank. This matches onListItemClick, which ignores "0",
				// so an unscored row looks empty and does nothing when tapped.
				if ("0".equals(fieldContent)) {
					fieldValue.setText("");
				} else {
					fieldValue.setText(fieldContent);
				}

			} else {

				view = View.inflate(mContext,
						R.layout.pm2_listview_item_textfield, null);
				TextView fieldLabelX = (TextView) view
						.findViewById(R.id.fieldLabel);
				TextView fieldValue = (TextView) view
						.findViewById(R.id.fieldContent);

				fieldLabelX.setText(fieldLabel);

				if ("areaUnit".equals(fieldLabelfield)) {
					// Shows the Intent's areaUnit. If that extra was missing, the text is set to
					// null and the view shows nothing.
					fieldValue.setText(areaUnit);
				} else {
					fieldValue.setText(fieldContent);
				}

				if ("projectApplyWriteDate".equals(fieldLabelfield)) {
					// 特殊字段处理
					if (fieldContent != null && !"".equals(fieldContent)) {
						// The self-assessment date gets the record's projectApplyWriteUserName on
						// a second line. A missing name is appended as the text "null".
						fieldValue.setText(fieldContent
								+ "\n"
								+ record.get("projectApplyWriteUserName"));
					}
				}
			}

			return view;
		}
	}
}
