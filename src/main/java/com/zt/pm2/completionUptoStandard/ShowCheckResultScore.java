/*
 * Shows a check result summary for one record. A header is filled from a SerializableMap passed in
 * the intent: A, B and C counts, a weighted rate, a pass percentage and a score. Below it, a list
 * of per-room pass rates is fetched from the server with a Volley POST. inFlg picks the project
 * header or the company header, and for company, timeFlg picks the first-check or second-check
 * keys. onCreate fills the header and calls loadData, whose callbacks fill listData, refresh the
 * adapter and resize the list. mLoadPending is shared between loadData and onRestart so that an
 * interrupted load is started again.
 */
package com.zt.pm2.completionUptoStandard;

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

/**
 * Each request is tagged with this activity, so the queue can cancel only this screen's requests
 * when the activity stops.
 */
public class ShowCheckResultScore extends PullToRefreshListActivity{

	/**
	 * Built over the same listData reference, so adding to listData and calling
	 * notifyDataSetChanged is enough to refresh the rows.
	 */
	private ListViewAdapter mAdapter;
	//让列表项（一个 Map）对应于列表中的每一行
	private List listData = new ArrayList();
	/**
	 * Unwrapped from the "recordMap" extra; all header counts and scores are read from it once, in
	 * onCreate.
	 */
	private Map record;
	/**
	 * Sent to the server as parentId in loadData and reused by onRestart to reload.
	 */
	private String recordId = "";
	/**
	 * Either "project" or "company"; it picks which header section is shown and which checkFlg is
	 * sent.
	 */
	private String inFlg = "";
	/**
	 * Only used when inFlg is "company": "companyFirst" reads the first-check keys and
	 * "companySecond" reads the second-check keys.
	 */
	private String timeFlg = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
		setContentView(R.layout.pm2_tab_layout);

		// The layout has two header sections: tv1 with tab1-tab3 and tv01-tv06 is filled for
		// "project", and tv2 with tab4-tab6 and tv11-tv16 is filled for "company"; the branch
		// below hides the other section.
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


		// Both must exist before loadData runs, because loadData shows the dialog and adds its
		// request to this queue.
		alert = new HkDialogLoading(ShowCheckResultScore.this);
		mRequestQueue = Volley.newRequestQueue(ShowCheckResultScore.this);

		mAdapter = new ListViewAdapter(this, listData);
		setListAdapter(mAdapter);

		ListView listView = getListView();
		// The list is still empty here, so the height becomes 0 (no rows, and the divider term is
		// max(-1, 0) = 0) until the response arrives.
		setListViewHeight(listView);

		Intent intent = getIntent();
		recordId = intent.getStringExtra("id");
		inFlg = intent.getStringExtra("inFlg");
		timeFlg = intent.getStringExtra("timeFlg");
		
        // Precondition: the caller must put a SerializableMap under "recordMap"; otherwise tmpmap
        // is null and getMap throws.
        Bundle bundle = intent.getExtras();
        SerializableMap tmpmap = (SerializableMap)bundle.get("recordMap");
        // Every count and score key read below is parsed from its text form; a missing or null
        // value counts as 0.
        record = tmpmap.getMap();

        //本人验证
        Integer checkAbyOneself = Util.parseIntOrZero(record.get("checkAbyOneself"));
        Integer checkBbyOneself = Util.parseIntOrZero(record.get("checkBbyOneself"));
        Integer checkCbyOneself = Util.parseIntOrZero(record.get("checkCbyOneself"));

        Double projectApplyPercentOfPass = Util.parseDoubleOrZero(record.get("projectApplyPercentOfPass"));
        Double projectStandardCheckScore = Util.parseDoubleOrZero(record.get("projectStandardCheckScore"));

        
        //公司验证
        Integer checkAbyCompany = Util.parseIntOrZero(record.get("checkAbyCompany"));
        Integer checkBbyCompany = Util.parseIntOrZero(record.get("checkBbyCompany"));
        Integer checkCbyCompany = Util.parseIntOrZero(record.get("checkCbyCompany"));

        Double firstUpToStandardCheckScore = Util.parseDoubleOrZero(record.get("firstUpToStandardCheckScore"));
        
        
        //二次验证
        Integer checkAsecondbyCompany = Util.parseIntOrZero(record.get("checkAsecondbyCompany"));
        Integer checkBsecondbyCompany = Util.parseIntOrZero(record.get("checkBsecondbyCompany"));
        Integer checkCsecondbyCompany = Util.parseIntOrZero(record.get("checkCsecondbyCompany"));

        Double secondUpToStandardCheckScore = Util.parseDoubleOrZero(record.get("secondUpToStandardCheckScore"));
        Double companyCheckPercentOfPass = Util.parseDoubleOrZero(record.get("companyCheckPercentOfPass"));

		// The request is asynchronous, so the header below is filled before any list rows arrive.
		loadData(recordId);

        // If inFlg is neither "project" nor "company", both sections stay visible and no header
        // values are set.
        if("project".equals(inFlg)){

        	tv2.setVisibility(View.GONE);
        	tab4.setVisibility(View.GONE);
        	tab5.setVisibility(View.GONE);
        	tab6.setVisibility(View.GONE);

    		//本人验证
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
        		// A zero total is handled first because 0.5 * int makes the division a double, so
        		// 0/0 would give NaN, and new BigDecimal(NaN) throws NumberFormatException.
        		if(checkAbyOneself.intValue() + checkBbyOneself.intValue() + checkCbyOneself.intValue()==0){
            		tv04.setText("0");
            	}else{
					Double bbyOneselfRate = Double.valueOf(0);
            		// A counts fully, B counts half and C counts nothing. For example, A=3, B=2,
            		// C=5 gives (3 + 1) / 10 = 0.4, and A=1, B=1, C=1 gives 1.5 / 3 = 0.5.
            		bbyOneselfRate = (checkAbyOneself.intValue() * 1 + 0.5 * checkBbyOneself.intValue())
							/ (checkAbyOneself.intValue()
							+ checkBbyOneself.intValue() + checkCbyOneself
							.intValue());

					// The rate is scaled to a percent and rounded half-up to 2 decimals, then
					// shown through double's toString: 0.4 shows as "40.0%", and 2/3 shows as
					// "66.67%".
					BigDecimal bg = new BigDecimal(bbyOneselfRate.doubleValue() * 100);
					bbyOneselfRate = bg.setScale(2, BigDecimal.ROUND_HALF_UP)
							.doubleValue();
					tv04.setText(bbyOneselfRate+"%");
            	}
        	}
        	
        	//一次合格率
        	if(projectApplyPercentOfPass!=null && projectApplyPercentOfPass!=0){
        		// The stored value is a fraction, so 0.8567 becomes 85.67 and is shown as
        		// "85.67%"; a zero value shows "0" with no percent sign.
        		Double percentOfPass = projectApplyPercentOfPass * 100;
        		BigDecimal bg = new BigDecimal(percentOfPass.doubleValue());
        		projectApplyPercentOfPass = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        		tv05.setText(projectApplyPercentOfPass+"%");
        	}else{
        		tv05.setText("0");
        	}

        	
        	//项目验收评分
        	if(projectStandardCheckScore!=null && projectStandardCheckScore!=0){
        		// The score is shown through double's toString, so 85 shows as "85.0".
        		tv06.setText(""+projectStandardCheckScore);
			}else{
				tv06.setText("0");
			}
        	

			
		}else if("company".equals(inFlg)){

			tv1.setVisibility(View.GONE);
			tab1.setVisibility(View.GONE);
			tab2.setVisibility(View.GONE);
			tab3.setVisibility(View.GONE);

			//一次验收
        	if("companyFirst".equals(timeFlg)){
        		//公司验证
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
            		if(checkAbyCompany.intValue() + checkBbyCompany.intValue() + checkCbyCompany.intValue()==0){
                		tv14.setText("0");
                	}else{
						Double bbyOneselfRate = Double.valueOf(0);
                		// This is the same weighted formula as the project branch, applied to the
                		// first company check counts.
                		bbyOneselfRate = (checkAbyCompany.intValue() * 1 + 0.5 * checkBbyCompany.intValue())
								/ (checkAbyCompany.intValue()
								+ checkBbyCompany.intValue() + checkCbyCompany
								.intValue());

						BigDecimal bg = new BigDecimal(bbyOneselfRate.doubleValue() * 100);
						bbyOneselfRate = bg.setScale(2, BigDecimal.ROUND_HALF_UP)
								.doubleValue();
						tv14.setText(bbyOneselfRate+"%");
                	}
            	}
            	
            	//一次合格率
            	if(companyCheckPercentOfPass!=null && companyCheckPercentOfPass!=0){
            		// Scaled to a percent and rounded the same way as the project pass percentage.
            		Double percentOfPass = companyCheckPercentOfPass * 100;
            		BigDecimal bg = new BigDecimal(percentOfPass.doubleValue());
            		companyCheckPercentOfPass = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            		tv15.setText(companyCheckPercentOfPass+"%");
            	}else{
            		tv15.setText("0");
            	}
            	
            	//递上要求项目验收评分
            	if(firstUpToStandardCheckScore!=null && firstUpToStandardCheckScore!=0){
            		tv16.setText(""+firstUpToStandardCheckScore);
    			}else{
    				tv16.setText("0");
    			}
            	
        	}else if("companySecond".equals(timeFlg)){
        		//二次验证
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
        			if(checkAsecondbyCompany.intValue() + checkBsecondbyCompany.intValue() + checkCsecondbyCompany.intValue()==0){
        				tv14.setText("0");
        			}else{
						Double bbyOneselfRate = Double.valueOf(0);
						// For example, second-check counts A=4, B=0, C=1 give 4 / 5 = 0.8, shown
						// as "80.0%".
						bbyOneselfRate = (checkAsecondbyCompany.intValue() * 1 + 0.5 * checkBsecondbyCompany.intValue())
								/ (checkAsecondbyCompany.intValue()
								+ checkBsecondbyCompany.intValue() + checkCsecondbyCompany
								.intValue());
				
						BigDecimal bg = new BigDecimal(bbyOneselfRate.doubleValue() * 100);
						bbyOneselfRate = bg.setScale(2, BigDecimal.ROUND_HALF_UP)
								.doubleValue();
						tv14.setText(bbyOneselfRate+"%");
        			}
        		}
        		
        		//合格率
        		if(companyCheckPercentOfPass!=null && companyCheckPercentOfPass!=0){
        			Double percentOfPass = companyCheckPercentOfPass * 100;
        			BigDecimal bg = new BigDecimal(percentOfPass.doubleValue());
        			companyCheckPercentOfPass = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        			tv15.setText(companyCheckPercentOfPass+"%");
        		}else{
        			tv15.setText("0");
        		}
        		
        		//递上要求项目验收评分
        		if(secondUpToStandardCheckScore!=null && secondUpToStandardCheckScore!=0){
        			tv16.setText(""+secondUpToStandardCheckScore);
        		}else{
        			tv16.setText("0");
        		}
        		
        	}
        
		
		}
	}
	/**
	 * Creates the menu items
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refrsh_menu, menu);
		// The refresh item is inflated but hidden, and its case in onOptionsItemSelected does
		// nothing.
		menu.findItem(R.id.menu_refresh).setVisible(false);
		
		CommonFunction cf = new CommonFunction();
		// Reflection failures while showing menu icons are only printed; the menu is still built
		// and returned.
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

	/**
	 * Handles item selections
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			break;
		// 返回
		case android.R.id.home:
			App.getInstance().popActivity();
			this.finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * 页面停止
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (mRequestQueue != null) {
			// Matches the tag set in loadData, so a load in flight is dropped and its callbacks
			// never run; mLoadPending stays true, so onRestart loads again.
			mRequestQueue.cancelAll(this);
		}
	}

	// 处理返回键事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			App.getInstance().popActivity();
			this.finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only reloads when the last load never completed, for example because onStop cancelled
		// it.
		if (mLoadPending) {
			loadData(recordId);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRequestQueue != null) {
			// The queue is stopped for good here; it is not restarted later.
			mRequestQueue.stop();
		}
	}

	// 加载检查结果列表数据
	void loadData(final String recordId) {
		// Clearing first makes each load replace the rows instead of appending to them.
		listData.clear();
		// Stays true until the success or error callback runs.
		mLoadPending = true;
		alert.show();
		BaseStringRequest postRequest = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName()
				+ "/padPm.do?method=getFamilySplittingStoreList",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Each map is a row for getView, which reads its "roomNumber" and
						// "percentOfPass".
						List<Map<String, Object>> l = Util.jsonToList(response);
						listData.addAll(l);

						mAdapter.notifyDataSetChanged();
						// Recomputed after the rows are added so the list height fits every row.
						setListViewHeight(getListView());
						mLoadPending = false;
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The flag is cleared on error as well, so onRestart does not retry a load
						// that failed.
						mLoadPending = false;
						alert.dismiss();
						Toast toast = Toast.makeText(
								getApplicationContext(), "获取数据失败",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// Authenticates with the logged-in session id as a JSESSIONID cookie.
				headers.put("Cookie", "JSESSIONID="
						+ LoginData.getLoginSessionId());
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> params = new HashMap<String, String>();

				// Asks for one page of at most 100 rows, starting at 0.
				params.put("start", "0");
				params.put("limit", "100");
				params.put("parentId", recordId); 
				
				// checkFlg follows inFlg; any other inFlg sends no checkFlg.
				if("project".equals(inFlg)){
					params.put("checkFlg", "byoneself"); 	
				}else if("company".equals(inFlg)){
					params.put("checkFlg", "bycompany"); 
				}
				
				params.put("os", "android");
				return params;
			}
		};
		postRequest.setTag(ShowCheckResultScore.this);
		mRequestQueue.add(postRequest);
	}

	/**
	 * Builds every row with a null convertView, measures it unconstrained, and sums the heights
	 * plus one divider between each pair of rows. For example, 3 rows of 60px with a 2px divider
	 * give 180 + 2*2 = 184.
	 */
	public void setListViewHeight(ListView listView) {
		ListViewAdapter listViewAdapter = (ListViewAdapter) listView
				.getAdapter();
		// No adapter means there is nothing to measure, so the current height is left unchanged.
		if (listViewAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int len = listViewAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listViewItem = listViewAdapter.getView(i, null, listView);
			listViewItem.measure(0, 0);
			totalHeight += listViewItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(listViewAdapter.getCount() - 1, 0));
		listView.setLayoutParams(params);

	}

	/**
	 * Renders each map in data as a numbered row with a room label and its pass percentage.
	 */
	class ListViewAdapter extends BaseAdapter {
		private Context mContext;

		private List data;

		public ListViewAdapter(Context context, List data) {

			this.data = data;

			mContext = context;
		}

		// 决定ListView有几行可见
		public int getCount() {
			return data.size();// 返回列表的长度
		}

		// 必须实现的方法
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		// 必须实现的方法
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Inflates a row and its ViewHolder only when there is no view to reuse; each call then
		 * rebinds the label and content from the map at that position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			final Map map = (Map) data.get(position);

			// 如果缓存convertView为空，则需要创建View
			if (convertView == null) {
				// 根据自定义的Item布局加载布局
				convertView = View.inflate(mContext,
						R.layout.pm2_list_listview_item, null);

				ViewHolder vh = new ViewHolder();
				// 设置显示项目内容
				vh.textViewFieldLabel = (TextView) convertView
						.findViewById(R.id.fieldLabel);
				// Label and content share the row's LinearLayout with weights 1 and 4.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, 1);
				vh.textViewFieldLabel.setLayoutParams(param);//设置行高

				vh.textViewFieldContent = (TextView) convertView
						.findViewById(R.id.fieldContent);

				LinearLayout.LayoutParams paramTwo = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, 4);
				vh.textViewFieldContent.setLayoutParams(paramTwo);//设置行高
				
				vh.imgv = (ImageView) convertView
						.findViewById(R.id.imgDetail);
				
				// The detail icon is hidden for every row.
				vh.imgv.setVisibility(View.GONE);
				// 将ViewHolder存储在View中（即将标签放在Tag中）
				convertView.setTag(vh);
			}
			// 取出列表项中的数据并进行显示
			ViewHolder vh = (ViewHolder) convertView.getTag();

			// Numbering is 1-based, so position 0 shows as "1. " followed by a full-width space
			// and the room number.
			vh.textViewFieldLabel.setText((position+1)+". "+"　"+map.get("roomNumber"));
			vh.textViewFieldLabel.setGravity(Gravity.LEFT);

			
			// A missing or null percentOfPass counts as 0.
			Double percentOfPass = Util.parseDoubleOrZero(map.get("percentOfPass"));

			// 0.5 is shown as "50.0%"; a zero or missing rate leaves the cell empty instead of
			// showing "0".
			if(percentOfPass!=null && percentOfPass!=0){
				percentOfPass = percentOfPass*100;
				percentOfPass = new BigDecimal(percentOfPass.doubleValue())
						.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				vh.textViewFieldContent.setText(percentOfPass+"%");
			}else{
				vh.textViewFieldContent.setText("");
			}
			
			vh.textViewFieldContent.setGravity(Gravity.CENTER);
			return convertView;
		}
	}

		/**
		 * Holds the views found once per inflated row, stored in the row's tag so later rebinds
		 * skip findViewById.
		 */
		class ViewHolder {
		TextView textViewFieldLabel;
			TextView textViewFieldContent;
		ImageView imgv;
	}

	/**
	 * Shown at the start of each load and dismissed by either callback.
	 */
	private HkDialogLoading alert;
	 
    private RequestQueue mRequestQueue;

    /**
     * True while a load started by loadData has not finished; onRestart reads it to decide whether
     * to load again.
     */
    private boolean mLoadPending = false;
	
}
