/*
 * Shows a server-backed, paged list of group customer complaints that can be filtered, and opens a
 * detail screen for a tapped row. Four filter labels open popups or a dialog, and each one sets
 * one of five filter strings. Then refresh() clears the list, resets the start offset to 0 and
 * calls loadData(). loadData() posts the filters with the paging values and appends the parsed
 * rows to listData. The adapter, the row click handler and the response listener all share
 * listData by position. Pull-to-refresh calls loadData() directly, so its results are appended
 * without clearing.
 */
package com.zt.pm2.customerComplaint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.OnPullToRefreshListener;
import com.zt.base.PullToRefreshListFragment;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupComplainFragment extends PullToRefreshListFragment implements View.OnClickListener {
	private MyAdapter adapter;
	/**
	 * Holds one map per complaint row, as parsed by Util.jsonToList; the adapter and
	 * onListItemClick both index it by list position.
	 */
	private List listData = new ArrayList();
	private TextView tv_org, tv_level, tv_type, tv_other;
	private HkDialogLoading alert;

	/**
	 * Filter values sent with every request; an empty string means that field is not filtered.
	 * They are read when the request builds its parameters, not when loadData is called.
	 */
	private String orgName = "", // 部门
			complaintLevel = "", // 等级
			complaintType = "", // 类型
			projectName = "", // 项目名称
			projectManager = "";// 项目经理
	/**
	 * Built lazily on the first tap and reused afterwards, so later openings keep the same list
	 * and dialog inputs.
	 */
	private PopupWindow popOrg, popLevel, popType;
	private AlertDialog otherDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's XML layout parameters are not resolved
		// against the container.
		return inflater.inflate(R.layout.activity_pm2_customercomplain_group_list, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tv_org = (TextView) view.findViewById(R.id.tv_org);
		tv_level = (TextView) view.findViewById(R.id.tv_level);
		tv_type = (TextView) view.findViewById(R.id.tv_type);
		tv_other = (TextView) view.findViewById(R.id.tv_other);
		tv_org.setOnClickListener(this);
		tv_level.setOnClickListener(this);
		tv_type.setOnClickListener(this);
		tv_other.setOnClickListener(this);

		getListView().setClipToPadding(false);

		// Must exist before loadData runs, because loadData shows it at once.
		alert = new HkDialogLoading(getContext());
		// The adapter is set before the first load, because the response listener calls
		// notifyDataSetChanged on it.
		adapter = new MyAdapter();
		setListAdapter(adapter);
		loadData();

		// The fragment itself is registered as scroll listener through what it inherits from
		// PullToRefreshListFragment.
		getListView().setOnScrollListener(this);

		// The offset and pageCount arguments are ignored; loadData reads paging from getLimit and
		// getStart and adds to listData without clearing it, unlike refresh().
		setOnPullToRefreshListener(new OnPullToRefreshListener() {
			@Override
			public void onRefresh(int offset, int pageCount) {
				loadData();
			}
		});
	}

	// 筛选条件的tv点击
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_org:
			showOrgPop();
			break;
		case R.id.tv_level:
			showLevelPop();
			break;
		case R.id.tv_type:
			showTypePop();
			break;
		case R.id.tv_other:
			showOther();
			break;
		}
	}

	private void showOther() {
		// Created once; the two EditTexts keep their text between openings, so the dialog reopens
		// with the last entries.
		if (otherDialog == null) {
			android.app.AlertDialog.Builder builderDialog = new android.app.AlertDialog.Builder(getContext());
			builderDialog.setTitle("其他查询");
			builderDialog.setIcon(android.R.drawable.ic_dialog_info);
			View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pm2_complain_group_query,
					null);
			builderDialog.setView(dialogView);

			final EditText projectNameEdit = (EditText) dialogView.findViewById(R.id.projectNameEdit);
			final EditText projectManagerEdit = (EditText) dialogView.findViewById(R.id.projectManagerEdit);

			builderDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Appending "" turns the Editable into a String; an empty field gives "",
					// which removes that filter.
					projectName = projectNameEdit.getText() + "";
					projectManager = projectManagerEdit.getText() + "";
					dialog.dismiss();
					refresh();
				}
			}).setNegativeButton("取消", null);
			otherDialog = builderDialog.create();
		}
		otherDialog.show();
	}

	// 部门
	private void showOrgPop() {
		if (popOrg == null) {
			Resources res = getResources();
			final String[] orgNameArray = res.getStringArray(R.array.orgName);// 部门名
			final String[] orgIdArray = res.getStringArray(R.array.orgId);

			// Row 0 is an added "no restriction" entry with orgId "0", so popup positions are one
			// ahead of the resource array indexes. The loop is bounded by orgIdArray and reads
			// orgNameArray at the same index, so both arrays must be at least that long.
			final List list = new ArrayList();
			Map map;
			map = new HashMap();
			map.put("orgId", "0");
			map.put("orgName", "不限区域");
			list.add(map);
			for (int i = 0; i < orgIdArray.length; i++) {
				map = new HashMap();
				map.put("orgId", orgIdArray[i]);
				map.put("orgName", orgNameArray[i]);
				list.add(map);
			}

			SimpleAdapter adapter = new SimpleAdapter(getContext(), list, R.layout.z_base_item3,
					new String[] { "orgName" }, new int[] { R.id.fieldLabel });

			View view = View.inflate(getContext(), R.layout.listview_pop, null);
			ListView listView = (ListView) view.findViewById(R.id.lv_pop);
			listView.setAdapter(adapter);
			listView.setFocusable(true);

			// 点其他区域，取消dialog
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popOrg.dismiss();
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Map map = (Map) list.get(position);

					tv_org.setText(map.get("orgName") + "");
					popOrg.dismiss();

					// Position 0 clears the filter; any other row sends its display name, not its
					// id. For example, tapping position 2 sends orgNameArray[1].
					if (position == 0) {
						orgName = "";
					} else {
						orgName = map.get("orgName") + "";
					}
					refresh();
				}
			});

			// A full-screen, focusable popup with a translucent background; taps on the root view
			// outside the list reach the root click listener and dismiss it.
			popOrg = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popOrg.setAnimationStyle(R.style.popupAnimal);
			popOrg.setFocusable(true);
			popOrg.setBackgroundDrawable(new ColorDrawable(0x50000000));
		}
		popOrg.showAsDropDown(tv_org);
	}

	// 投诉等级
	void showLevelPop() {
		if (popLevel == null) {
			// result[0] is the label meaning no filter, so ids has one entry fewer. For example,
			// tapping position 3 ("重大投诉") gives ids[2], which is "3".
			final String[] result = { "投诉等级", "一般投诉", "严重投诉", "重大投诉", "特大投诉" };
			final String[] ids = { "1", "2", "3", "4" };
			ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.z_base_item3, R.id.fieldLabel, result);

			View view = View.inflate(getContext(), R.layout.listview_pop, null);
			ListView listView = (ListView) view.findViewById(R.id.lv_pop);
			listView.setAdapter(adapter);
			listView.setFocusable(true);

			// 点其他区域，取消dialog
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popLevel.dismiss();
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					tv_level.setText(result[position]);
					popLevel.dismiss();

					if (position == 0) {
						complaintLevel = "";
					} else {
						// 第0项为“不限”，ids从第1项开始对应
						complaintLevel = ids[position - 1];
					}
					refresh();
				}
			});

			popLevel = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popLevel.setAnimationStyle(R.style.popupAnimal);
			popLevel.setFocusable(true);
			popLevel.setBackgroundDrawable(new ColorDrawable(0x50000000));
		}
		popLevel.showAsDropDown(tv_level);
	}

	// 投诉类型
	void showTypePop() {
		if (popType == null) {
			// 文档显示的， 也是传递到参数的
			final String[] result = { "投诉类型", "工期(进度)", "质量", "安全", "人工工资", "材料欠款", "分包商工程款", "其他" };
			ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.z_base_item3, R.id.fieldLabel, result);
			View view = View.inflate(getContext(), R.layout.listview_pop, null);
			ListView listView = (ListView) view.findViewById(R.id.lv_pop);
			listView.setAdapter(adapter);
			listView.setFocusable(true);

			// 点其他区域，取消dialog
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popType.dismiss();
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					tv_type.setText(result[position]);
					popType.dismiss();

					if (position == 0) {
						complaintType = "";
					} else {
						// The sent value is the label with a suffix; for example, position 2
						// ("质量") sends "质量投诉", and position 0 sends "".
						complaintType = result[position] + "投诉";
					}
					refresh();
				}
			});

			popType = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popType.setAnimationStyle(R.style.popupAnimal);
			popType.setFocusable(true);
			popType.setBackgroundDrawable(new ColorDrawable(0x50000000));
		}
		popType.showAsDropDown(tv_type);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		Intent intent = new Intent(getContext(), GroupComplainDetailActivity.class);
		// The position indexes listData directly. The whole row map is wrapped in a
		// SerializableMap so it can travel in the Intent bundle under the key "map".
		Map map = (Map) listData.get(position);

		SerializableMap myMap = new SerializableMap();
		myMap.setMap(map);
		Bundle bundle = new Bundle();
		bundle.putSerializable("map", myMap);
		intent.putExtras(bundle);
		startActivity(intent);

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Sends a POST to the complaints endpoint. Volley calls getParams when it builds the body, so
	 * the current filter fields and paging values are captured at that moment.
	 */
	private void loadData() {
		// The loading dialog is dismissed in the response and error listeners.
		alert.show();
		// 请求数据
		BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getComplaintsInfo", new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// Parsed rows are appended after any rows already loaded. On error nothing
						// is added, and the list keeps its previous contents.
						List<Map<String, Object>> list = Util.jsonToList(result);
						listData.addAll(list);
						adapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				// Paging values come from the PullToRefreshListFragment base class, and refresh()
				// resets the start to 0.
				map.put("limit", getLimit() + "");
				map.put("start", getStart() + "");

				map.put("orgName", orgName);
				map.put("complaintLevel", complaintLevel);
				map.put("complaintType", complaintType);
				map.put("projectName", projectName);
				map.put("projectManager", projectManager);

				return map;
			}
		};
		// 添加到请求队列中
		VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
	}

	private void refresh() {
		// Clearing and notifying first empties the screen at once. Resetting the start to 0 before
		// loading makes the new filter fetch the first page instead of appending to old rows.
		listData.clear();
		adapter.notifyDataSetChanged();
		setStart(0);
		loadData();
	}

	// 投诉等级的颜色
	private String changeComplaintLevelColor(String complaintLevel) {
		// Wraps the level in a font tag with no attributes; for example, "严重投诉" becomes
		// "<font>严重投诉</font>". A missing level arrives here as the string "null".
		if (complaintLevel.equals("一般投诉")) {
			complaintLevel = "<font>一般投诉</font>";
		} else {
			complaintLevel = "<font>" + complaintLevel + "</font>";
		}
		return complaintLevel;
	}

	// 集团验证的颜色
	private String changeDealResultColor(String dealResult) {
		// Only these known results are wrapped in a font tag; any other value, including "null"
		// for a missing key, is returned unchanged.
		if (dealResult.equals("待验证") || dealResult.equals("待处理")) {
			dealResult = "<font>" + dealResult + "</font>";
		} else if (dealResult.equals("验证通过")) {
			dealResult = "<font>" + dealResult + "</font>";
		} else if (dealResult.equals("验证未通过")) {
			dealResult = "<font>" + dealResult + "</font>";
		}
		return dealResult;
	}

	/**
	 * Caches the row's TextView in the view's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView title;
	}

	private class MyAdapter extends BaseAdapter {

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map item = (Map) getItem(position);

			ViewHolder mHolder;

			// A new row is inflated only when no recycled view is passed in; otherwise the cached
			// holder is reused.
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.z_item_textview1, null);

				mHolder = new ViewHolder();
				mHolder.title = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			// The text is HTML: <br> breaks lines and &nbsp; spaces out pairs of fields. A missing
			// key shows as "null".
			String content = "责任单位:" + item.get("orgName") + "&nbsp; &nbsp; &nbsp; 分公司:"
					+ item.get("areaUnit") + "<br>项目名称:" + item.get("projectName") + "&nbsp; &nbsp; &nbsp; 项目经理:"
					+ item.get("projectManager") + "<br>投诉人:" + item.get("complaintMan") + "&nbsp; &nbsp; &nbsp; 投诉日期:"
					+ item.get("complaintDate") + " <br>投诉等级:"
					+ changeComplaintLevelColor(item.get("complaintLevel") + "") + "&nbsp; &nbsp; &nbsp; 投诉类型:"
					+ item.get("complaintType") + "<br>投诉方式:" + item.get("complaintWay") + "<br>是否大客户:"
					+ item.get("isBig") + "&nbsp; &nbsp; &nbsp; 是否重复投诉:" + item.get("isRepeat") + "<br>集团验证:"
					+ changeDealResultColor(item.get("dealResult") + "");

			// Html.fromHtml turns the line-break and spacing markup into styled text for the
			// single TextView.
			mHolder.title.setText(Html.fromHtml(content));

			return convertView;
		}
	}
}
