/*
 * Shows a project check's summary evaluation as a grouped list and lets the user edit it. On
 * create, the activity first asks the server whether the user may edit (loadPermission), then
 * loads the rows (loadData). createGroupList turns those rows into one flat list where each group
 * header map is followed by its rows, with an extra overall-evaluation row appended. The adapter
 * reads the shared cando flag to show or hide each edit button, and a click opens either the
 * overall-evaluation dialog or the per-item score dialog. Both dialogs post to the server and, on
 * success, update the row map in place and set hasDo, so the back key returns RESULT_OK.
 */
package com.zt.pm2x.projectcheck;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EvaluationActivity extends BaseListActivity {

	private HkDialogLoading alert;
	/**
	 * Intent extra sent as parentId when loading and as id when saving the overall evaluation;
	 * projectId only goes to the permission check.
	 */
	private String parentId;
	private String projectId;
	/**
	 * Overall evaluation passed in at launch; createGroupList copies it into the total row on
	 * every rebuild, while setTotalEval updates only the row map.
	 */
	private String evaluation;
	private String checkScore;
	private MyAdapter myAdapter;
	/**
	 * Shared with MyAdapter by reference, so refilling it in place and calling
	 * notifyDataSetChanged is enough for the list to show new rows.
	 */
	private List listData = new ArrayList();
	/**
	 * Set from the permission response's canDo value; a missing value becomes "null", which
	 * parseBoolean reads as false, hiding every edit button.
	 */
	private boolean cando;
	/**
	 * Becomes true after any successful save and is read by onKeyDown to report RESULT_OK to the
	 * caller.
	 */
	private boolean hasDo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("综合评价");
		getListView().setClipToPadding(false);
		parentId = getIntent().getStringExtra("id");
		projectId = getIntent().getStringExtra("projectId");
		checkScore = getIntent().getStringExtra("checkScore");
		evaluation = getIntent().getStringExtra("evaluation");
		alert = new HkDialogLoading(this);
		myAdapter = new MyAdapter(this, listData);
		setListAdapter(myAdapter);
		// Rows are loaded only from the permission callback, so cando is known before rows are
		// drawn; if the permission request fails, the list stays empty.
		loadPermission();
	}

	/**
	 * Fetches the summary rows for parentId and checkScore and rebuilds listData grouped by
	 * checkItem; also called from the refresh menu item.
	 */
	void loadData() {
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName()
						+ "/padPm2X.do?method=getSummaryEvalX",
				new Response.Listener<String>() {

					public void onResponse(String response) {
						// Clearing first makes a refresh replace the rows instead of appending a
						// second copy.
						listData.clear();
						listData.addAll(createGroupList(response, "checkItem"));
						myAdapter.notifyDataSetChanged();
						alert.dismiss();
					}

				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						// On failure the previously shown rows stay as they were.
						alert.dismiss();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("parentId", parentId);
				map.put("checkScore", checkScore);
				return map;
			}
		};
		VolleySingleton.getInstance(EvaluationActivity.this).addToRequestQueue(
				request);
	}

	/**
	 * Flattens JSON rows into header-then-rows order, keeping groups in first-seen order: rows
	 * with checkItem A, B, A become [header A, A row, A row, header B, B row]. The total row uses
	 * the group name "综合评价", so it forms the last group unless a server row already uses that
	 * name, in which case it goes at the end of that group.
	 */
	public List createGroupList(String response, String groupTemp) {
		List listOut = new ArrayList();
		List<Map<String, Object>> list = Util.jsonToList(response);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("checkItem", "综合评价");
		map.put("checkContent", "综合评价");
		map.put("isTotalEval", "true");
		map.put("evaluation", evaluation);
		// The total row has no id and carries isTotalEval, which the adapter uses to route its
		// button to showEvalDialog.
		list.add(map);
		// Each group's list starts with a header map holding only the "group" key; the adapter
		// treats any map with "group" as a header.
		Map<String, ArrayList<Map>> mrMap = new HashMap<String, ArrayList<Map>>();
		List<String> groupList = new ArrayList<String>();
		if (!list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				Map row = list.get(i);
				// A row without a value for the key falls under the group "null".
				String group = row.get(groupTemp) + "";
				if (!mrMap.containsKey(group)) {
					mrMap.put(group, new ArrayList<Map>());
					Map item = new HashMap();
					item.put("group", group);
					mrMap.get(group).add(item);
					groupList.add(group);
				}
				mrMap.get(group).add(row);
			}
			// Iterating groupList rather than mrMap keeps first-seen order, since HashMap
			// iteration order is unspecified.
			Iterator<String> iter = groupList.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				listOut.addAll(mrMap.get(key));
			}
			return listOut;
		} else {
			return listOut;
		}
	}

	/**
	 * Prefills the fields from the row map and, on confirm, passes the edited text and the
	 * checkbox state as "true" or "false" to setScore; cancelling sends nothing.
	 */
	private void showSetScoreDialog(final Map item) {
		View view = View.inflate(this, R.layout.dialog_pm2x_check_setscore,
				null);
		final EditText postName = (EditText) view.findViewById(R.id.postName);
		final EditText score = (EditText) view.findViewById(R.id.score);
		final EditText evaluation = (EditText) view
				.findViewById(R.id.evaluation);
		final CheckBox status = (CheckBox) view.findViewById(R.id.status);
		// The checkbox is ticked only when missItem is stored as the string "true".
		if (item.get("missItem") != null
				&& item.get("missItem").toString().equals("true"))
			status.setChecked(true);
		// Absent or null values are shown as empty text, so "null" is never sent back.
		postName.setText("null".equals(item.get("postName") + "") ? "" : item.get("postName") + "");
		score.setText("null".equals(item.get("singleScore") + "") ? "" : item.get("singleScore") + "");
		evaluation.setText("null".equals(item.get("evaluation") + "") ? "" : item.get("evaluation") + "");
		new AlertDialog.Builder(this)
				.setTitle("请输入")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(view)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Appending "" turns the Editable into a String.
								String postNameStr = postName.getText() + "";
								String scoreStr = score.getText() + "";
								String evaluationStr = evaluation.getText() + "";
								String missItemStr = status.isChecked() ? "true"
										: "false";
								setScore(postNameStr, scoreStr, evaluationStr,
										missItemStr, item);
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * Used only for the total row; the entered text goes to setTotalEval, and cancelling sends
	 * nothing.
	 */
	private void showEvalDialog(final Map item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final EditText textView = new EditText(this);
		textView.setText("null".equals(item.get("evaluation") + "") ? "" : item.get("evaluation") + "");
		textView.setHint("评价");
		builder.setTitle("请输入")
				.setView(textView)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setTotalEval(textView.getText() + "", item);
							}
						}).setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * Posts the text with parentId as id; the response body is ignored, and the row map is updated
	 * only after the request succeeds.
	 */
	void setTotalEval(final String evaluation, final Map item) {
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName()
						+ "/padPm2X.do?method=setTotalEvaluation",
				new Response.Listener<String>() {

					public void onResponse(String response) {
						alert.dismiss();
						hasDo = true;
						item.put("evaluation", evaluation);
						myAdapter.notifyDataSetChanged();
					}

				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("evaluation", evaluation);
				map.put("id", parentId);
				return map;
			}
		};
		VolleySingleton.getInstance(EvaluationActivity.this).addToRequestQueue(
				request);
	}

	/**
	 * Posts the edited values with the row's id. On success, the edited values are copied into the
	 * row map locally, while scorePercent is taken from the server response.
	 */
	void setScore(final String postName, final String singleScore,
			final String evaluation, final String missItem, final Map item) {
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName()
						+ "/padPm2X.do?method=updateSummaryEvalX",
				new Response.Listener<String>() {

					public void onResponse(String response) {
						hasDo = true;
						Map map = Util.getMapForJson(response);
						item.put("postName", postName);
						item.put("missItem", missItem);
						item.put("evaluation", evaluation);
						item.put("singleScore", singleScore);
						// If the response lacks scorePercent, null is stored here and getView
						// shows an empty percentage, because null plus "" gives "null".
						item.put("scorePercent", map.get("scorePercent"));
						myAdapter.notifyDataSetChanged();
						alert.dismiss();
					}

				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("postName", postName);
				map.put("missItem", missItem);
				map.put("evaluation", evaluation);
				map.put("singleScore", singleScore);
				// Requires an id in the row; the total row built in createGroupList has none and
				// is routed to showEvalDialog instead.
				map.put("id", item.get("id").toString());
				return map;
			}
		};
		VolleySingleton.getInstance(EvaluationActivity.this).addToRequestQueue(
				request);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refrsh_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			loadData();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Posts projectId; any successful response goes on to loadData, whether or not editing is
	 * allowed.
	 */
	void loadPermission() {
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName()
						+ "/padPm2X.do?method=checkPMProjectCheckListX",
				new Response.Listener<String>() {

					public void onResponse(String response) {
						alert.dismiss();
						Map map = Util.getMapForJson(response);
						cando = Boolean.parseBoolean(map.get("canDo")+"");
						loadData();
					}

				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("projectId", projectId);
				return map;
			}
		};
		VolleySingleton.getInstance(EvaluationActivity.this).addToRequestQueue(
				request);
	}

	/**
	 * Uses two layouts: view type 0 for group headers and 1 for check rows, chosen by whether the
	 * row map has a "group" key.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context mContext;
		private List mList;

		public MyAdapter(Context context, List list) {
			super();
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 返回所有的layout的数量
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		// 返回position位置属于哪个layout
		@Override
		public int getItemViewType(int position) {
			int hasData = ((Map) getItem(position)).get("group") == null ? 1
					: 0;
			return hasData;
		}

		/**
		 * Header rows are not clickable; only check rows are enabled.
		 */
		@Override
		public boolean isEnabled(int position) {
			boolean hasData = ((Map) getItem(position)).get("group") == null;
			return hasData;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map item = (Map) getItem(position);
			int type = getItemViewType(position);
			ViewHolder viewHolder;
			HeaderHolder headerHolder;
			switch (type) {
			// 分组标题
			case 0:
				if (convertView == null) {
					convertView = View.inflate(mContext,
							R.layout.z_base_header1, null);
					headerHolder = new HeaderHolder();
					headerHolder.title = (TextView) convertView
							.findViewById(R.id.title);
					convertView.setTag(headerHolder);
				} else {
					headerHolder = (HeaderHolder) convertView.getTag();
				}
				headerHolder.title.setText(item.get("group") + "");
				break;
			// 检查项
			case 1:
				if (convertView == null) {
					convertView = View.inflate(mContext,
							R.layout.item_pm2_check_evalutation_main, null);
					viewHolder = new ViewHolder();
					viewHolder.title = (TextView) convertView
							.findViewById(R.id.title);
					viewHolder.subTitle = (TextView) convertView
							.findViewById(R.id.subTitle);
					viewHolder.button = (TextView) convertView
							.findViewById(R.id.button);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.title.setText(item.get("checkContent") + "");
				String scorePercentStr = "";
				// scorePercent is a fraction scaled by 100 before formatting, so 0.85 is passed to
				// Util.formatNum as about 85 and followed by "%".
				if (!"null".equals(item.get("scorePercent") + "")) {
					float scorePercent = Float.parseFloat(item.get(
							"scorePercent").toString());
					scorePercentStr = Util
							.formatNum(100 * scorePercent) + "%";
				}
				// The missing-item marker takes priority; next comes the total row, which shows
				// only its evaluation; every other row shows post, score, percentage and
				// evaluation.
				if (item.get("missItem") != null
						&& item.get("missItem").toString().equals("true")) {
					viewHolder.subTitle.setText(Html
							.fromHtml("<font color=red>缺项</font>"));
				} else if (item.get("isTotalEval") != null) {
					viewHolder.subTitle.setText(item.get("evaluation") + "");
				} else {
					viewHolder.subTitle
							.setText("责任岗位:"
									+ item.get("postName")
									+ "\n单项得分:"
									+ Util.formatNum(item.get("singleScore"))
									+ "   得分率:" + scorePercentStr + "\n评价:"
									+ item.get("evaluation"));
				}
				// INVISIBLE keeps the button's space, so rows line up whether or not editing is
				// allowed.
				if (cando) {
					viewHolder.button.setVisibility(View.VISIBLE);
				} else {
					viewHolder.button.setVisibility(View.INVISIBLE);
				}
				// The listener is set on every bind because views are recycled, so it must capture
				// the row currently shown.
				viewHolder.button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (item.get("isTotalEval") != null) {
							showEvalDialog(item);
						} else {
							showSetScoreDialog(item);
						}
					}
				});
				break;
			}
			return convertView;
		}
	}

	/**
	 * Cached child views stored with setTag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView title;
		TextView subTitle;
		TextView button;
	}

	class HeaderHolder {
		TextView title;
	}

	/**
	 * Back is handled here so the result is set before finish; when no save happened, no result is
	 * set.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (hasDo)
				setResult(RESULT_OK);
			finish();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

}
