/*
 * Shows the pass-score summary for one inspected record, plus a list of per-room pass rates
 * fetched from the server. onCreate reads the record map and the id, inFlg and timeFlg extras from
 * the launching Intent, starts the list load, then fills one of two table sections. The "project"
 * value of inFlg fills the first section from the self-check counts; "company" fills the second
 * from the first or second company check, chosen by timeFlg. loadData fills listData, which
 * ListViewAdapter renders. setListViewHeight then grows the ListView so that every row is shown at
 * once.
 */
package com.zt.pm2x.completionUptoStandard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.App;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("RtlHardcoded")
public class ShowCheckResultScore extends PullToRefreshListActivity {
	/**
	 * Loading dialog shown for the whole time a list request is outstanding.
	 */
	private HkDialogLoading alert;
	private ListViewAdapter mAdapter;
	private List listData = new ArrayList();
	private RequestQueue mRequestQueue;
	/**
	 * True from the moment loadData sends a request until either callback runs. A request
	 * cancelled in onStop runs neither callback, so the flag stays true and onRestart loads again.
	 */
	private boolean mLoadPending = false;
	/**
	 * Map taken from the "recordMap" extra; it supplies every count, rate and score shown in the
	 * table sections.
	 */
	private Map record;
	private String recordId = "";
	/**
	 * Selects the table section shown in onCreate and the checkFlg sent by getParams.
	 */
	private String inFlg = "";
	/**
	 * Only read when inFlg is "company", to pick the first or second company check.
	 */
	private String timeFlg = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.pm2_tab_layout);

		TextView tv1 = (TextView) findViewById(R.id.tv1);
		TableRow tab1 = (TableRow) findViewById(R.id.tab1);
		TableRow tab2 = (TableRow) findViewById(R.id.tab2);
		TableRow tab3 = (TableRow) findViewById(R.id.tab3);
		TextView tv01 = (TextView) findViewById(R.id.tv01);
		TextView tv02 = (TextView) findViewById(R.id.tv02);
		TextView tv03 = (TextView) findViewById(R.id.tv03);
		TextView tv04 = (TextView) findViewById(R.id.tv04);
		TextView tv05 = (TextView) findViewById(R.id.tv05);
		TextView tv06 = (TextView) findViewById(R.id.tv06);
		TextView tv2 = (TextView) findViewById(R.id.tv2);
		TableRow tab4 = (TableRow) findViewById(R.id.tab4);
		TableRow tab5 = (TableRow) findViewById(R.id.tab5);
		TableRow tab6 = (TableRow) findViewById(R.id.tab6);
		TextView tv11 = (TextView) findViewById(R.id.tv11);
		TextView tv12 = (TextView) findViewById(R.id.tv12);
		TextView tv13 = (TextView) findViewById(R.id.tv13);
		TextView tv14 = (TextView) findViewById(R.id.tv14);
		TextView tv15 = (TextView) findViewById(R.id.tv15);
		TextView tv16 = (TextView) findViewById(R.id.tv16);


		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		mAdapter = new ListViewAdapter(this, listData);
		// The list is still empty here, so this sizes the ListView to zero height until the first
		// response arrives.
		setListAdapter(mAdapter);
		setListViewHeight(getListView());
		Intent intent = getIntent();
		recordId = intent.getStringExtra("id");
		inFlg = intent.getStringExtra("inFlg");
		timeFlg = intent.getStringExtra("timeFlg");
		Bundle bundle = intent.getExtras();
		// A missing "recordMap" extra, or one that is not a SerializableMap, makes this line throw
		// and stops onCreate.
		record = ((SerializableMap)bundle.get("recordMap")).getMap();

		// Each value is parsed from its text form; a missing or null value counts as 0.
		Integer checkAbyOneself = Util.parseIntOrZero(record.get("checkAbyOneself"));
		Integer checkBbyOneself = Util.parseIntOrZero(record.get("checkBbyOneself"));
		Integer checkCbyOneself = Util.parseIntOrZero(record.get("checkCbyOneself"));
		Double projectApplyPercentOfPass = Util.parseDoubleOrZero(record.get("projectApplyPercentOfPass"));
		Double projectStandardCheckScore = Util.parseDoubleOrZero(record.get("projectStandardCheckScore"));
		Integer checkAbyCompany = Util.parseIntOrZero(record.get("checkAbyCompany"));
		Integer checkBbyCompany = Util.parseIntOrZero(record.get("checkBbyCompany"));
		Integer checkCbyCompany = Util.parseIntOrZero(record.get("checkCbyCompany"));
		Double firstUpToStandardCheckScore = Util.parseDoubleOrZero(record.get("firstUpToStandardCheckScore"));
		Integer checkAsecondbyCompany = Util.parseIntOrZero(record.get("checkAsecondbyCompany"));
		Integer checkBsecondbyCompany = Util.parseIntOrZero(record.get("checkBsecondbyCompany"));
		Integer checkCsecondbyCompany = Util.parseIntOrZero(record.get("checkCsecondbyCompany"));
		Double secondUpToStandardCheckScore = Util.parseDoubleOrZero(record.get("secondUpToStandardCheckScore"));
		Double companyCheckPercentOfPass = Util.parseDoubleOrZero(record.get("companyCheckPercentOfPass"));
		// Starts the request before the table is filled; the table does not depend on it, and the
		// list fills in later from the response.
		loadData(recordId);

		// If inFlg is neither value, both table sections stay visible with no values set.
		if("project".equals(inFlg)){
			tv2.setVisibility(View.GONE);
			tab4.setVisibility(View.GONE);
			tab5.setVisibility(View.GONE);
			tab6.setVisibility(View.GONE);
			if(checkAbyOneself!=null){
				tv01.setText(checkAbyOneself.toString());
			}else{
				tv01.setText("0");
			}
			if(checkBbyOneself!=null){
				tv02.setText(checkBbyOneself.toString());
			}else{
				tv02.setText("0");
			}
			if(checkCbyOneself!=null){
				tv03.setText(checkCbyOneself.toString());
			}else{
				tv03.setText("0");
			}

			if(checkAbyOneself==null&&checkBbyOneself==null&&checkCbyOneself==null){
				tv04.setText("0");
			}else{
					if ((checkAbyOneself+checkBbyOneself+checkCbyOneself) != 0){
						Double checkabc= 0d;
						// A-grade items count 1, B-grade items count 0.5 and C-grade items count
						// 0, over the total count. For example A=3, B=2, C=5 gives (3+1)/10 = 0.4.
						checkabc = (((double) checkAbyOneself * (double) 1 + (double) checkBbyOneself * 0.5) / ((double) checkAbyOneself + (double) checkBbyOneself + (double) checkCbyOneself));
						// Scaling by 100 and rounding half-up to two decimals turns 0.4 into 40.0,
						// shown as "40.0%". Double's text form drops trailing zeros, so two
						// decimals are not always printed.
						BigDecimal bg = new BigDecimal(checkabc * 100);
						checkabc = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						tv04.setText(checkabc+"%");
					}else{
						// A total of zero would divide by zero, so a plain "0" is shown instead of
						// a percentage.
						tv04.setText("0");
					}
			}

			// The stored rate is a fraction. For example 0.8567 becomes 85.67 and is shown as
			// "85.67%". A zero rate is shown as "0" with no percent sign.
			if(projectApplyPercentOfPass!=null&&projectApplyPercentOfPass!=0){
				projectApplyPercentOfPass = projectApplyPercentOfPass*100;
				BigDecimal bg = new BigDecimal(projectApplyPercentOfPass);
				projectApplyPercentOfPass =bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				tv05.setText(projectApplyPercentOfPass+"%");
			}else{
				tv05.setText("0");
			}

			// Scores are shown as stored, with no rounding or percent sign.
			if(projectStandardCheckScore!=null&&projectStandardCheckScore!=0){
				tv06.setText(projectStandardCheckScore+"");
			}else{
				tv06.setText("0");
			}

		}else if("company".equals(inFlg)){
			tv1.setVisibility(View.GONE);
			tab1.setVisibility(View.GONE);
			tab2.setVisibility(View.GONE);
			tab3.setVisibility(View.GONE);
			// A timeFlg other than the two handled values leaves the second section's heading and
			// cells at their layout defaults.
			if("companyFirst".equals(timeFlg)){
				tv2.setText("竣工达标验评");

				if(checkAbyCompany!=null){
					tv11.setText(checkAbyCompany.toString());
				}else{
					tv11.setText("0");
				}

				if(checkBbyCompany!=null){
					tv12.setText(checkBbyCompany.toString());
				}else{
					tv12.setText("0");
				}

				if(checkCbyCompany!=null){
					tv13.setText(checkCbyCompany.toString());
				}else{
					tv13.setText("0");
				}

				if(checkAbyCompany==null&&checkBbyCompany==null&&checkCbyCompany==null){
					tv14.setText("0");
				}else{
						if ((checkAbyCompany+checkBbyCompany+checkCbyCompany) != 0) {
							Double checkabc= 0d;
							// Same weighting as the self-check ratio: A counts 1, B counts 0.5, C
							// counts 0, over A+B+C.
							checkabc = (((double) checkAbyCompany * (double) 1 + (double) checkBbyCompany * 0.5) / ((double) checkAbyCompany + (double) checkBbyCompany + (double) checkCbyCompany));
							 BigDecimal bg = new BigDecimal(checkabc * 100);
							 checkabc = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
							tv14.setText(checkabc+"%");
						}else{
							tv14.setText("0");
						}
				}

				// The company pass rate is shared by the first and second checks; only the counts
				// and the final score differ between them.
				if(companyCheckPercentOfPass!=null&&companyCheckPercentOfPass!=0){
					companyCheckPercentOfPass = companyCheckPercentOfPass*100;
					BigDecimal bg = new BigDecimal(companyCheckPercentOfPass);
					companyCheckPercentOfPass =bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					tv15.setText(companyCheckPercentOfPass+"%");
				}else{
					tv15.setText("0");
				}

				if(firstUpToStandardCheckScore!=null&&firstUpToStandardCheckScore!=0){
					tv16.setText(firstUpToStandardCheckScore+"");
				}else{
					tv16.setText("0");
				}

			}else if("companySecond".equals(timeFlg)){
				tv2.setText("二次申请验评");

				if(checkAsecondbyCompany!=null){
					tv11.setText(checkAsecondbyCompany.toString());
				}else{
					tv11.setText("0");
				}

				if(checkBsecondbyCompany!=null){
					tv12.setText(checkBsecondbyCompany.toString());
				}else{
					tv12.setText("0");
				}

				if(checkCsecondbyCompany!=null){
					tv13.setText(checkCsecondbyCompany.toString());
				}else{
					tv13.setText("0");
				}

				if(checkAsecondbyCompany==null&&checkBsecondbyCompany==null&&checkCsecondbyCompany==null){
					tv14.setText("0");
				}else{
						if ((checkAsecondbyCompany+checkBsecondbyCompany+checkCsecondbyCompany) != 0){
							Double checkabc= 0d;
							// For example A=1, B=1, C=0 gives (1+0.5)/2 = 0.75, shown as "75.0%".
							checkabc = (((double) checkAsecondbyCompany * (double) 1 + (double) checkBsecondbyCompany * 0.5) / ((double) checkAsecondbyCompany + (double) checkBsecondbyCompany + (double) checkCsecondbyCompany));
							BigDecimal bg = new BigDecimal(checkabc * 100);
							checkabc = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
							tv14.setText(checkabc+"%");
						}else{
							tv14.setText("0");
						}
				}

				if(companyCheckPercentOfPass!=null&&companyCheckPercentOfPass!=0){
					companyCheckPercentOfPass = companyCheckPercentOfPass*100;
					BigDecimal bg = new BigDecimal(companyCheckPercentOfPass);
					companyCheckPercentOfPass =bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					tv15.setText(companyCheckPercentOfPass+"%");
				}else{
					tv15.setText("0");
				}

				// The second check shows the second-round score here; the first check shows
				// firstUpToStandardCheckScore.
				if(secondUpToStandardCheckScore!=null&&secondUpToStandardCheckScore!=0){
					tv16.setText(secondUpToStandardCheckScore+"");
				}else{
					tv16.setText("0");
				}
			}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refrsh_menu, menu);
		// The refresh item from the shared menu resource is hidden on this screen.
		menu.findItem(R.id.menu_refresh).setVisible(false);
		CommonFunction cf = new CommonFunction();
		// The reflective exceptions that setMenuIconVisible can throw are only printed, so the
		// menu still appears if showing the icons fails.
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
		boolean rtn = true;
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				break;
			case android.R.id.home:
				// Removes this activity from the app-wide list kept by App before finishing it;
				// the back key does the same.
				App.getInstance().popActivity();
				finish();
				break;
			default:
				rtn = super.onOptionsItemSelected(item);
				break;
		}
		return rtn;
	}

	public void onStop() {
		super.onStop();
		if (mRequestQueue != null) {
			// Cancels every request tagged with this activity, which matches the tag set in
			// loadData. Their callbacks do not run, so mLoadPending stays set.
			mRequestQueue.cancelAll(this);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 按返回键，退出当前界面
			App.getInstance().popActivity();
			finish();
			rtn = true;
		} else {
			rtn = super.onKeyDown(keyCode, event);
		}
		return rtn;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (mLoadPending) {
			// Reloads only when the last request never finished, for example because it was
			// cancelled in onStop.
			loadData(recordId);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRequestQueue != null) {
			// Stops the queue created in onCreate, so no further requests are sent once the
			// activity is destroyed.
			mRequestQueue.stop();
		}
	}



	/**
	 * 表头的列表中，”序号“旁的数据加载
	 */

	void loadData(final String recordId) {
		// Clears old rows before each request so a reload does not append duplicates; the list
		// stays empty until the response arrives.
		listData.clear();
		mLoadPending = true;
		alert.show();
		// 创建请求对象
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName()+"/padPm2X.do?method=getFamilySplittingStoreListX",
				// 成功返回执行函数
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The response is parsed as a JSON list of row maps; each map supplies
						// roomNumber and percentOfPass to the adapter.
						List<Map<String, Object>> list = Util.jsonToList(response);
						listData.addAll(list);
						mAdapter.notifyDataSetChanged();
						// The height must be measured again after new rows arrive, or the ListView
						// keeps its earlier size.
						setListViewHeight(getListView());
						mLoadPending = false;
						alert.dismiss();
					}
				},
				// 错误处理时执行函数
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the flag is cleared, so onRestart does not retry; the list
						// stays empty and a centred toast is shown.
						mLoadPending = false;
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(),
								"获取数据失败", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			// 添加Cookie信息
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Sends the login session id as the JSESSIONID cookie, so the server handles the
				// request within that session.
				map.put("Cookie", "JSESSIONID="
						+ LoginData.getLoginSessionId());
				return map;
			}

			// POST方式时传递参数，添加post的实体参数
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Asks for the first 100 rows only; any rows beyond that are not fetched.
				map.put("start", "0");
				map.put("limit", "100");
				map.put("parentId", recordId);

				// If inFlg is neither value, checkFlg is left out of the parameters.
				if("project".equals(inFlg)){
					map.put("checkFlg","byoneself");
				}else if("company".equals(inFlg)){
					map.put("checkFlg","bycompany");
				}
				map.put("os", "android");
				return map;
			}
		};
		// This tag is what onStop passes to cancelAll.
		request.setTag(ShowCheckResultScore.this);
		// 将请求放入请求队列
		mRequestQueue.add(request);
	}


	// 设置listview的高度
	public void setListViewHeight(ListView listView) {
		// 获取listview的adapter
		ListViewAdapter listAdapter = (ListViewAdapter) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int size = 0; size < len; size++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(size, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows. For example 3 rows of 40 px with a 1 px
		// divider gives 120 + 2 = 122; an empty list gives 0.
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
		// params.height最后得到的是整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Renders each row map as a numbered room label with its pass rate. It holds a reference to
	 * listData itself, so loadData's changes show after notifyDataSetChanged.
	 */
	class ListViewAdapter extends BaseAdapter {
		private List data;
		private Context mContext;

		public ListViewAdapter(Context context, List mlist) {
			this.data = mlist;
			this.mContext = context;
		}

		// populate the view
		public View getView(int position, View convertView, ViewGroup parent) {

			Map item = (Map) data.get(position);
			ViewHolder viewHolder = null;

			// A new view is inflated and its cells looked up only when no recycled view is passed
			// in; recycled views reuse the holder stored in their tag.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.pm2_list_listview_item, null);
				viewHolder = new ViewHolder();

				viewHolder.textViewFieldLabel = (TextView) convertView
						.findViewById(R.id.fieldLabel);
				// The label gets weight 1 and the content gets weight 4 within the row's
				// LinearLayout.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
				viewHolder.textViewFieldLabel.setLayoutParams(param);
				viewHolder.textViewFieldContent = (TextView) convertView
						.findViewById(R.id.fieldContent);
				LinearLayout.LayoutParams paramTwo = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 4.0f);
				viewHolder.textViewFieldContent.setLayoutParams(paramTwo);
				viewHolder.imgv = (ImageView) convertView
						.findViewById(R.id.imgDetail);
				// The detail image is always hidden in these rows.
				viewHolder.imgv.setVisibility(View.GONE);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.textViewFieldLabel
					.setText(new StringBuilder((position + 1) + ". ").append("　").append(item.get("roomNumber")).toString()); // roomNumber
			viewHolder.textViewFieldLabel.setGravity(Gravity.LEFT);

			Double pass = Util.parseDoubleOrZero(item.get("percentOfPass"));

			// A percentOfPass of 0.5 is shown as "50.0%". A zero rate leaves the cell blank,
			// unlike the table sections, which show "0".
			if(pass!=null&&pass!=0){
				pass=pass*100;

				pass=new BigDecimal(pass).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
				viewHolder.textViewFieldContent.setText(pass+"%");
			}else{
				viewHolder.textViewFieldContent.setText("");
			}

			viewHolder.textViewFieldContent.setGravity(Gravity.CENTER);
			// The holder's cells are reset on every call, so a recycled view never keeps the text
			// of an earlier row.
			return convertView;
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
			// Row ids are just positions, so they change whenever the list is reloaded.
			return position;
		}
	}

	/**
	 * Caches the three looked-up child views of a row, so recycled rows skip findViewById.
	 */
	class ViewHolder { // just for listview .inside list
		TextView textViewFieldLabel;
		TextView textViewFieldContent;
		ImageView imgv;
	}
}
