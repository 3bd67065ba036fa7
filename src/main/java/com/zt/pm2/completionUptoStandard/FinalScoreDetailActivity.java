/*
 * Shows the final acceptance score details for one record passed in through the launching Intent.
 * onCreate reads the pass mark and scores from the serialized record map. It ticks one of two
 * check boxes depending on whether the last score reaches the pass mark, and it pre-formats the
 * average as a percentage into showPass. It then sends three POST requests on one Volley queue:
 * one fills tvSecond, one appends rows to the TableLayout followed by two summary rows built from
 * showPass, and one fills listData, which the list shows through ListViewAdapter. Each request
 * shows the same loading dialog and each response dismisses it.
 */
package com.zt.pm2.completionUptoStandard;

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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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
public class FinalScoreDetailActivity extends PullToRefreshListActivity {
	private HkDialogLoading alert;
	private TableLayout tab;
	private TextView tvFinalScore,tvSecond;
	private CheckBox checkbox1,checkbox2;
	private ListViewAdapter mAdapter;
	private RequestQueue mRequestQueue;
	/**
	 * Shared by reference with mAdapter, so loadData refills this very list and then only has to
	 * notify the adapter.
	 */
	private List listData = new ArrayList();
	private List listStatisticsData = new ArrayList();
	private String recordId = "";
	/**
	 * Stays empty unless the record's average is non-zero; the statistics response reads it, so
	 * onCreate sets it before sending any request.
	 */
	private String showPass = "";
	private Map record;
	/**
	 * Default pass mark, replaced in onCreate when the record carries a non-empty
	 * testEvaluaPassScore.
	 */
	private Double testEvaluaPassScore = 70.0;
	@SuppressLint("CutPasteId")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.pm2_tab_finalscore_layout);
		 tab = (TableLayout) findViewById(R.id.finalScoreTab);
		 checkbox1 = (CheckBox) findViewById(R.id.checkbox1);
		 checkbox2 = (CheckBox) findViewById(R.id.checkbox2);
		 tvSecond = (TextView) findViewById(R.id.tvSecond);
		 tvFinalScore = (TextView) findViewById(R.id.tvFinalScore);
		 alert = new HkDialogLoading(this);
		 mRequestQueue = Volley.newRequestQueue(this);//注意放到onCreate方法中初始化
		 mAdapter = new ListViewAdapter(this, listData);
		 setListAdapter(mAdapter);
		 // Runs while listData is still empty; loadData sizes the list again once rows arrive.
		 setListViewHeight(getListView());
		 Intent intent = getIntent();
		 recordId = intent.getStringExtra("id");
		 /* 接收传输过来的map集合 */  
		 SerializableMap serializableMap = (SerializableMap) intent.getExtras().get("recordMap");  
		 record = serializableMap.getMap();
		 // Only a present, non-empty value replaces the default; concatenating with "" turns any
		 // stored type into a string for parseDouble.
		 if(record.get("testEvaluaPassScore")!=null&&!"".equals(record.get("testEvaluaPassScore"))){
			 testEvaluaPassScore = Double.parseDouble(""+record.get("testEvaluaPassScore"));
		 }
		 // The record must hold a numeric secondUpToStandardCheckScore, since a missing value
		 // becomes the string "null" and parseDouble throws. A score equal to the pass mark counts
		 // as passing: 70 against 70 ticks checkbox1, and 65 ticks checkbox2.
		 Double secondUpToStandardCheckScore = Double.parseDouble(""+record.get("secondUpToStandardCheckScore"));//最后一次成绩
		 if(secondUpToStandardCheckScore>=testEvaluaPassScore){
			 checkbox1.setChecked(true);
		 }else{
			 checkbox2.setChecked(true);
		 }
		 // A zero score is left off the label instead of showing as "0.0分".
		 if(secondUpToStandardCheckScore!=null&&secondUpToStandardCheckScore!=0){
			 tvFinalScore.setText(tvFinalScore.getText().toString() + " 　" + secondUpToStandardCheckScore+"分");
		 }	 
		 // Stored as a fraction and shown as a percentage rounded half-up to two places: 0.5
		 // becomes 50.0 and showPass "(平均得分50.0%)". A zero average leaves showPass empty.
		 Double companyCheckPercentOfPass = Double.parseDouble(""+record.get("companyCheckPercentOfPass"));//平均得分
		 if(companyCheckPercentOfPass!=null&&companyCheckPercentOfPass!=0){
			 companyCheckPercentOfPass = companyCheckPercentOfPass*100;
			 companyCheckPercentOfPass = new BigDecimal(companyCheckPercentOfPass).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
			 showPass = "(平均得分"+companyCheckPercentOfPass+"%)";
		 }
	    
		 // The three requests run in parallel and may answer in any order; they share no data
		 // except showPass, which is already set by now.
		 querySecondQualified(recordId);   //查询分包实测实量得分
    	 loadStatisticsData(recordId);
		 loadData(recordId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The refresh item from the shared menu layout is hidden because this screen has nothing
		// to reload.
		getMenuInflater().inflate(R.menu.refrsh_menu, menu);
		MenuItem mi = menu.findItem(R.id.menu_refresh);
		mi.setVisible(false);
		CommonFunction commonFunction = new CommonFunction();
		// The listed reflection exceptions are only printed, so the menu still shows even if
		// enabling icons fails.
		try {
			commonFunction.setMenuIconVisible(menu, true);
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
		// Consumed without action; the item is hidden anyway.
		case R.id.menu_refresh:
			break;
		case android.R.id.home:
			// Removes this screen from the App activity stack before finishing, matching the
			// back-key handling in onKeyDown.
			App.getInstance().popActivity();
			this.finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public void onStop() {
		super.onStop();
		if (mRequestQueue != null) {
			// Cancels queued requests whose tag matches this activity, so their callbacks do not
			// run on a stopped screen.
			mRequestQueue.cancelAll(this);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the App activity stack is popped the same way as for the home
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			App.getInstance().popActivity();
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	void querySecondQualified(final String recordId){
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName()+"/padPm.do?method=getSecondCheckPass",
				new Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = Util.getMapForJson(result);
						// A missing "success" key becomes the string "null" and counts as failure;
						// any other text except "true" (ignoring case) also parses to false.
						String successStr = ""+ map.get("success");
						boolean success;
						if (successStr.equals("null")) {
							success = false;
						} else {
							success = (boolean) Boolean.valueOf(successStr);
						}
						if (success) {
							String checkRes = ""+map.get("checkRes");
							if(checkRes!=null&&!"null".equals(checkRes)&&!"0".equals(checkRes)&&!"".equals(checkRes)){
								tvSecond.setVisibility(View.VISIBLE);
								tvSecond.setText(tvSecond.getText().toString() + " 　" + checkRes+"%");
							}
						} else {
							Toast toast = Toast.makeText(
									FinalScoreDetailActivity.this.getApplicationContext(),
									"网络出错", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						alert.dismiss();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError result) {
						// The dialog is closed first so the error toast is not hidden behind it.
						alert.dismiss();
							Toast toast = Toast.makeText(
									FinalScoreDetailActivity.this.getApplicationContext(),
									"网络出错", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// This request sends only the parent id, with no paging or os parameters.
				params.put("parentId", recordId);
				return params;
			}
		};
		mRequestQueue.add(request);
	}
	void loadStatisticsData(final String recordId) {  //查询实测实量统计
		// Cleared before refilling, but rows already added to tab stay, so a second call would
		// append another full set of rows.
		listStatisticsData.clear();
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName()
						+ "/padPm.do?method=getStatisticsEvaluationStore",
				new Listener<String>() {
					@Override
					public void onResponse(String result) {
						// Parsed entries are appended to listStatisticsData; the table is then
						// rebuilt from that whole list.
						List<Map<String, Object>> data = Util.jsonToList(result);
						listStatisticsData.addAll(data);
						if (listStatisticsData != null && listStatisticsData.size() > 0) {
							for (int i = 0; i < listStatisticsData.size(); i++) {
								Map item = (Map) listStatisticsData.get(i);
								// One row per entry, with columns in this order: construction
								// part, standard count, construction count, checkA, checkB,
								// checkC, an empty spacer column and the success rate.
								TableRow trTwo = new TableRow(FinalScoreDetailActivity.this);
								TextView column2 = new TextView(FinalScoreDetailActivity.this);
								column2.setText(""+item.get("constructionPart"));
								column2.setTextColor(getResources().getColor(R.color.white));
								column2.setGravity(Gravity.LEFT);
								column2.setTextSize(12);
								trTwo.addView(column2);
								TextView column3 = new TextView(FinalScoreDetailActivity.this);
								column3.setText(""+item.get("standardNumber"));
								column3.setTextColor(getResources().getColor(R.color.white));
								column3.setGravity(Gravity.CENTER);
								trTwo.addView(column3);
								TextView column4 = new TextView(FinalScoreDetailActivity.this);
								column4.setText(""+item.get("constructionNumber"));
								column4.setTextColor(getResources().getColor(R.color.white));
								column4.setGravity(Gravity.CENTER);
								trTwo.addView(column4);
								TextView column5 = new TextView(FinalScoreDetailActivity.this);
								column5.setText(""+item.get("checkA"));
								column5.setTextColor(getResources().getColor(R.color.white));
								column5.setGravity(Gravity.CENTER);
								trTwo.addView(column5);
								TextView column6 = new TextView(FinalScoreDetailActivity.this);
								column6.setText(""+item.get("checkB"));
								column6.setTextColor(getResources().getColor(R.color.white));
								column6.setGravity(Gravity.CENTER);
								trTwo.addView(column6);
								TextView column7 = new TextView(FinalScoreDetailActivity.this);
								column7.setText(""+item.get("checkC"));
								column7.setTextColor(getResources().getColor(R.color.white));
								column7.setGravity(Gravity.CENTER);
								trTwo.addView(column7);
								TextView column8 = new TextView(FinalScoreDetailActivity.this);
								column8.setText("");
								column8.setTextColor(getResources().getColor(R.color.white));
								column8.setGravity(Gravity.CENTER);
								trTwo.addView(column8);
								TextView column9 = new TextView(
										FinalScoreDetailActivity.this);
								// A missing rate counts as zero and leaves the cell empty; 0.9
								// becomes "90.0%" after the same half-up rounding used for the
								// average.
								Double pass = Util.parseDoubleOrZero(item.get("successRate"));
								if(pass!=null&&pass!=0){
									pass = pass*100;
									BigDecimal bg = new BigDecimal(pass); 
									pass = bg.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue(); 
									column9.setText(pass + "%");
								}else{	 
									column9.setText("");
								}
								column9.setTextColor(getResources().getColor(R.color.white));
								column9.setGravity(Gravity.CENTER);
								trTwo.addView(column9);
								tab.addView(trTwo);
							}
							//标题
							TableRow finalTr = new TableRow(FinalScoreDetailActivity.this);
							TextView finalScore = new TextView(FinalScoreDetailActivity.this);
							finalScore.setText("分户实测实量:");
							finalScore.setTextSize(14);
							finalScore.setTextColor(getResources().getColor(R.color.white));
							finalScore.setGravity(Gravity.LEFT);
							finalTr.addView(finalScore);
							tab.addView(finalTr);
							//总体合格率（百分数）（平均得分：）
							TableRow finalTrTwo = new TableRow(FinalScoreDetailActivity.this);
							TextView finalScoreTwo = new TextView(FinalScoreDetailActivity.this);
							finalScoreTwo.setText(showPass);
							finalScoreTwo.setTextSize(12);
							finalScoreTwo.setTextColor(getResources().getColor(R.color.white));
							finalScoreTwo.setGravity(Gravity.LEFT);
							finalTrTwo.addView(finalScoreTwo);
							tab.addView(finalTrTwo);
						}
						alert.dismiss();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError result) {
						alert.dismiss();
						Toast toast = Toast.makeText(FinalScoreDetailActivity.this.getApplicationContext(), "获取数据失败",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// Sends the login session id as the servlet session cookie so the server ties the
				// request to the logged-in user.
				headers.put("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId());
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Asks for the first 100 entries only; any further entries are never requested.
				params.put("start", "0");
				params.put("limit", "100");
				params.put("parentId", recordId);
				params.put("os", "android");
				return params;
			}
		};
		mRequestQueue.add(request);
	}
	
	void loadData(final String recordId) { //查询分户实测合格率
		listData.clear();
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName()
						+ "/padPm.do?method=getFamilySplittingStoreList",
				new Listener<String>() {
					@Override
					public void onResponse(String result) {
						List<Map<String, Object>> data = Util.jsonToList(result);
						// Appending into the adapter's own list is what makes the new rows visible
						// after notifyDataSetChanged.
						listData.addAll(data);
						mAdapter.notifyDataSetChanged();
						// Rows have to be in the adapter before resizing, since the height is the
						// sum of the measured rows.
						setListViewHeight(getListView());
						alert.dismiss();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError result) {
						alert.dismiss();
						Toast toast = Toast.makeText(FinalScoreDetailActivity.this.getApplicationContext(), "获取数据失败",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId());
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("start", "0");
				params.put("limit", "100");
				params.put("parentId", recordId);
				// Unlike the statistics request, this one adds checkFlg "bycompany" to pick which
				// pass rates the server returns.
				params.put("checkFlg", "bycompany");
				params.put("os", "android");
				return params;
			}
		};
		mRequestQueue.add(request);
	}

	/**
	 * Sizes the list to show every row without scrolling. onCreate calls it while listData is
	 * still empty, so only one divider plus the fixed 200 px pad count; with a 2 px divider the
	 * height is 2 * (0 + 1) + 200 = 202 px. loadData calls it again once the rows have arrived.
	 */
	public void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListViewAdapter listAdapter = (ListViewAdapter) listView.getAdapter(); 

		// Returns without resizing when no adapter has been set yet.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Passing a null convertView makes the adapter inflate a fresh row each time, so each
			// row is measured independently of recycling.
			View listItem = listAdapter.getView(i, null, listView);
			// Zero measure specs are UNSPECIFIED, so each row reports its natural height
			// regardless of the list's width.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() + 1))+200;

		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Renders each flat map from listData as a numbered room label with its pass rate. It reads
	 * the list passed in by reference, so its count follows whatever the activity adds.
	 */
	class ListViewAdapter extends BaseAdapter {
		private Context mContext;
		private List data;

		public ListViewAdapter(Context context, List data) {
			this.data = data;
			this.mContext = context;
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
			// The position doubles as the id because the rows carry no stable key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map item = (Map) data.get(position);
			ViewHolder viewHolder;
			// A new row is inflated and its views are looked up only once; recycled rows reuse the
			// holder kept in the tag.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.pm2_list_listview_item, null);
				viewHolder = new ViewHolder();

				viewHolder.textViewFieldLabel = (TextView) convertView
						.findViewById(R.id.fieldLabel);
				// The label gets weight 1 and the content weight 4 inside the row's LinearLayout.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1);
				viewHolder.textViewFieldLabel.setLayoutParams(param);
				viewHolder.textViewFieldContent = (TextView) convertView
						.findViewById(R.id.fieldContent);
				LinearLayout.LayoutParams paramTwo = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 4);
				viewHolder.textViewFieldContent.setLayoutParams(paramTwo);
				viewHolder.imgv = (ImageView) convertView
						.findViewById(R.id.imgDetail);
				// The detail image from the shared row layout is always hidden on this screen.
				viewHolder.imgv.setVisibility(View.GONE);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.textViewFieldLabel.setText((position + 1) + ". 　"
                    + item.get("roomNumber"));
			viewHolder.textViewFieldLabel.setGravity(Gravity.LEFT);
			 // A missing or null percentOfPass counts as zero. Zero shows as an empty cell; 0.5 shows
			 // as "50.0%".
			 Double pass = Util.parseDoubleOrZero(item.get("percentOfPass"));
			 if(pass!=null&&pass!=0){
				 pass = pass*100;
				 pass = new BigDecimal(pass).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
				 viewHolder.textViewFieldContent.setText(pass+"%");
			 }else{
				 viewHolder.textViewFieldContent.setText("");
			 }
			viewHolder.textViewFieldContent
					.setGravity(Gravity.CENTER);
			return convertView;
		}
	}

	/**
	 * Caches the three views of one inflated row so getView does not repeat findViewById on
	 * recycled rows.
	 */
	class ViewHolder {
		TextView textViewFieldLabel;
		TextView textViewFieldContent;
		ImageView imgv;
	}

}
