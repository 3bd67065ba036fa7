/*
 * Shows the final scoring detail for one acceptance record. On create it reads a record id and a
 * serialized record map from the launching intent, sets the pass/fail check boxes and the score
 * label from that map, and then sends three POST requests through one Volley queue. One response
 * fills a rate label, one builds rows of a statistics table plus two footer rows, and one fills
 * the list whose adapter reads the shared listData. The list height is recomputed after each list
 * load, and onStop asks the queue to cancel requests tagged with this activity.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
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
 * 专业工种最终评分
 */
@SuppressLint("RtlHardcoded") 
public class FinalScoreDetailActivity extends PullToRefreshListActivity {
	private RequestQueue mRequestQueue;
	private HkDialogLoading alert;
    /**
     * The same list object is handed to the adapter, so loadData changes it in place with clear
     * and addAll; assigning a new list here would leave the adapter showing the old one.
     */
    private List listData = new ArrayList(); //专业工种最终得分
    private ListViewAdapter mAdapter;
    
    /**
     * Rows from the statistics response; each map becomes one TableRow in tab.
     */
    private List listStatisticsData = new ArrayList(); //质量统计表
    
    private Map record;
    private CheckBox checkbox1;
    private CheckBox checkbox2;
    private TableLayout tab;
    private TextView tvSecond;
	
    private TextView tvFinalScore;//实测实量得分
    /**
     * Sent as parentId by all three requests, read from the intent extra "id".
     */
    private String recordId = ""; //parentId 验收批号Id
  
    /**
     * Footer text for the statistics table; it is set in onCreate before loadStatisticsData runs,
     * so it is ready when that response arrives.
     */
    private String showPass = "";

    /**
     * Pass threshold for the second check score; onCreate replaces this default when the record
     * map holds a non-empty value.
     */
    private Double testEvaluaPassScore = 70.0;
    
    @SuppressLint("CutPasteId") 
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.pm2_tab_finalscore_layout);
		tab = (TableLayout) findViewById(R.id.finalScoreTab);
		checkbox1=(CheckBox) findViewById(R.id.checkbox1);
        checkbox2 = (CheckBox) findViewById(R.id.checkbox2);
        tvSecond = (TextView) findViewById(R.id.tvSecond);
        tvFinalScore=(TextView) findViewById(R.id.tvFinalScore);
        
		alert = new HkDialogLoading(this);
        mRequestQueue = Volley.newRequestQueue(this);
        mAdapter = new ListViewAdapter(this, listData);
        setListAdapter(mAdapter);
      
        // The adapter is still empty here, so the height set now is the divider height plus 200
        // pixels.
        setListViewHeight(getListView());//设置listview的显示高度
        
        //取传过来的id
        Intent intent = getIntent();
        recordId = intent.getStringExtra("id");
        // The intent must carry a SerializableMap under "recordMap"; the score fields below are
        // read from it.
        SerializableMap serializableMap = (SerializableMap) intent.getExtras().get("recordMap");  
        record = serializableMap.getMap(); 
        
        // Example: a map value of "75" raises the threshold to 75.0; a missing or empty value
        // keeps 70.0.
        if(record.get("testEvaluaPassScore")!=null &&! "".equals(record.get("testEvaluaPassScore"))){
        	testEvaluaPassScore=Double.parseDouble(""+record.get("testEvaluaPassScore"));
        }

        // The value is concatenated to a string before parsing, so a numeric or text value both
        // work.
        Double secondUpToStandardCheckScore = Double.parseDouble("" + record.get("secondUpToStandardCheckScore"));
        // Example: a score of 68.5 with the default threshold of 70 checks checkbox2; 70.0 or more
        // checks checkbox1.
        if(secondUpToStandardCheckScore>=testEvaluaPassScore){
        	checkbox1.setChecked(true);
        }else{
        	checkbox2.setChecked(true);
        }
        // A zero score leaves the label with its layout text only.
        if(secondUpToStandardCheckScore!=null && secondUpToStandardCheckScore!=0){
				tvFinalScore.setText(tvFinalScore.getText().toString() + " 　" + secondUpToStandardCheckScore + "分");
		}
        Double companyCheckPercentOfPass =Double.parseDouble("" +record.get("companyCheckPercentOfPass"));
        if(companyCheckPercentOfPass!=null && companyCheckPercentOfPass!=0){
				 // The rate is a fraction; example: 0.87654 becomes 87.654, which half-up rounding
				 // at scale 2 turns into 87.65, shown as "(平均得分87.65%)".
				 companyCheckPercentOfPass= companyCheckPercentOfPass*100;//转成2位小数
                 companyCheckPercentOfPass = new BigDecimal(companyCheckPercentOfPass).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                 showPass = "(平均得分"+companyCheckPercentOfPass+"%)";
		}
        // The three requests run in parallel; each response handler works on its own views and
        // list.
        querySecondQualified(recordId);
        loadStatisticsData(recordId);
		loadData(recordId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refrsh_menu, menu);
		// 不显示刷新按钮
		menu.findItem(R.id.menu_refresh).setVisible(false);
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
		// Handled items return true so the framework does no further handling; other items go to
		// the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:// 被点击的是左上角的返回按钮
			App.getInstance().popActivity();
			finish();
			break;
		case R.id.menu_refresh:// 点击的是刷新按钮
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// 取消本页面内的全部请求
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled like the toolbar home button, and returning true keeps the default back
		// handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 按了返回按钮
			App.getInstance().popActivity();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

    /**
     * Asks the server for the second-check result of recordId and, on a usable value, appends it
     * with a percent sign to tvSecond.
     */
    void querySecondQualified(final String recordId){
    	
    	alert.show();
    	BaseStringRequest request = new BaseStringRequest(Request.Method.POST,LoginData.getServerName()
    			+ "/padPm2X.do?method=getSecondCheckPassX", new Response.Listener<String>() {
    		public void onResponse(String response) {
    			Map<String, Object> map = Util.getMapForJson(response);
    			Boolean success;
    			// Concatenating a missing key gives the text "null", which is treated as failure;
    			// otherwise Boolean.valueOf is true only for "true", ignoring case.
    			String successStr = "" + map.get("success");
    			if(successStr.equals("null")){
    				success = false;
    			}else {
    				 success = Boolean.valueOf(successStr);
    			}
    			
    			if(success){
    				//数据正常返回
    				String checkRes = ""+map.get("checkRes");
    				// The label stays hidden unless checkRes is neither "null", "0" nor empty.
    				if(checkRes!=null&&!"null".equals(checkRes)&&!"0".equals(checkRes) &&!"".equals(checkRes)){
    					tvSecond.setVisibility(View.VISIBLE);
    					// The value is appended to the text already in the label, so the label's
    					// layout text acts as its prefix.
    					tvSecond.setText(tvSecond.getText().toString() + " 　" +checkRes+"%");
    				}
    				
    			}else {
    				// A reply whose success flag is not true gets the same toast as a transport
    				// error.
    				Toast toast = Toast.makeText(getApplicationContext(),
    						"网络出错", Toast.LENGTH_LONG);
    				toast.setGravity(Gravity.CENTER, 0, 0);
    				toast.show();
    			}
    			//隐藏加载提示框
    			alert.dismiss();
    		}
    	}, new Response.ErrorListener() {
    		public void onErrorResponse(VolleyError error) {
    			//隐藏加载提示框
    			alert.dismiss();
    			Toast toast = Toast.makeText(getApplicationContext(),
    					"网络出错", Toast.LENGTH_LONG);
    			toast.setGravity(Gravity.CENTER, 0, 0);
    			toast.show();
    		}
    	}) {
    		protected Map<String, String> getParams() throws AuthFailureError {
    			Map<String, String> params = new HashMap<String, String>();
    			params.put("parentId", recordId);
    			return params;
    		}
    	};
    	mRequestQueue.add(request);
    }
	//加载质量统计表
	void loadStatisticsData(final String recordId) {
        // Rows from an earlier call are dropped from the list, but TableRows already added to tab
        // stay.
        listStatisticsData.clear();
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST,LoginData.getServerName()
			+ "/padPm2X.do?method=getStatisticsEvaluationStoreX", new Response.Listener<String>() {
			public void onResponse(String response) {
				List<Map<String, Object>> list = Util.jsonToList(response);
				listStatisticsData.addAll(list); 
				// The two footer rows are added only when at least one statistics row came back.
				if(listStatisticsData!=null && listStatisticsData.size()>0 ){
					for (int i = 0; i < listStatisticsData.size(); i++) {
						Map item = (Map) listStatisticsData.get(i);
						TableRow row = new TableRow(FinalScoreDetailActivity.this);
						TextView tv1 = new TextView(FinalScoreDetailActivity.this);
						tv1.setText(item.get("constructionPart") + "");
						tv1.setTextColor(getResources().getColor(R.color.white));
						tv1.setGravity(Gravity.LEFT);
						tv1.setTextSize(12);
						row.addView(tv1);
						
						TextView tv2 = new TextView(FinalScoreDetailActivity.this);
						tv2.setText(item.get("standardNumber") + "");
						tv2.setTextColor(getResources().getColor(R.color.white));
						tv2.setGravity(Gravity.CENTER);
						row.addView(tv2);
						
						TextView tv3 = new TextView(FinalScoreDetailActivity.this);
						tv3.setText(item.get("constructionNumber") + "");
						tv3.setTextColor(getResources().getColor(R.color.white));
						tv3.setGravity(Gravity.CENTER);
						row.addView(tv3);
						TextView tv4 = new TextView(FinalScoreDetailActivity.this);
						tv4.setText(item.get("checkA") + "");
						tv4.setTextColor(getResources().getColor(R.color.white));
						tv4.setGravity(Gravity.CENTER);
						row.addView(tv4);
						
						TextView tv5 = new TextView(FinalScoreDetailActivity.this);
						tv5.setText(item.get("checkB") + "");
						tv5.setTextColor(getResources().getColor(R.color.white));
						tv5.setGravity(Gravity.CENTER);
						row.addView(tv5);
					
						TextView tv6 = new TextView(FinalScoreDetailActivity.this);
						tv6.setText(item.get("checkC") + "");
						tv6.setTextColor(getResources().getColor(R.color.white));
						tv6.setGravity(Gravity.CENTER);
						row.addView(tv6);
						
						TextView tv7 = new TextView(FinalScoreDetailActivity.this);
						// The seventh column is always left blank.
						tv7.setText("");
						tv7.setTextColor(getResources().getColor(R.color.white));
						tv7.setGravity(Gravity.CENTER);
						row.addView(tv7);
						
						
						TextView tv8 = new TextView(FinalScoreDetailActivity.this);
						// A zero rate leaves the cell empty; otherwise, example: 0.5 becomes
						// 50.0%.
						Double pass= Util.parseDoubleOrZero(item.get("successRate"));
						if(pass!=null && pass!=0){
							 pass =  pass*100;//转成2位小数
			                 BigDecimal bg = new BigDecimal(pass);
			                 pass = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
							 tv8.setText(pass+"%");
						}else{
							tv8.setText("");
						}
						tv8.setTextColor(getResources().getColor(R.color.white));
						tv8.setGravity(Gravity.CENTER);
						row.addView(tv8);
						
						
						tab.addView(row);
					}
					TableRow rowFinal = new TableRow(FinalScoreDetailActivity.this);
					TextView  tvTitle = new TextView(FinalScoreDetailActivity.this);
					tvTitle.setText("分户实测实量:");
					tvTitle.setTextSize(14);
					tvTitle.setTextColor(getResources().getColor(R.color.white));
					tvTitle.setGravity(Gravity.LEFT);
					rowFinal.addView(tvTitle);
					tab.addView(rowFinal);
					
					TableRow rowFinalTwo = new TableRow(FinalScoreDetailActivity.this);
					TextView  tvT = new TextView(FinalScoreDetailActivity.this);
					tvT.setText(showPass);
					tvT.setTextSize(12);
					tvT.setTextColor(getResources().getColor(R.color.white));
					tvT.setGravity(Gravity.LEFT);
					rowFinalTwo.addView(tvT);
					tab.addView(rowFinalTwo);
				}
				//隐藏加载提示框
				alert.dismiss();
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				//隐藏加载提示框
				alert.dismiss();
				Toast toast = Toast.makeText(getApplicationContext(),
						"获取数据失败", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}) {
			// The session id from LoginData is sent as a JSESSIONID cookie with this request.
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", "JSESSIONID="
						+ LoginData.getLoginSessionId());
				return headers;
			}

			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Paging values start 0 and limit 100 go with every call, along with parentId and
				// os.
				params.put("start", "" + 0);
				params.put("limit",""+100);
				params.put("parentId", recordId);
				params.put("os", "android");
				return params;
			}
		};
		mRequestQueue.add(request);
		
	 }
    
	//加载得分
	void loadData(final String recordId) {
        listData.clear();
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST,LoginData.getServerName()
			+ "/padPm2X.do?method=getFamilySplittingStoreListX", new Response.Listener<String>() {
			public void onResponse(String response) {
				List<Map<String, Object>> list = Util.jsonToList(response);
				listData.addAll(list); 
			
				mAdapter.notifyDataSetChanged();
				// The height must be measured again after the data changes, or the list keeps the
				// size computed for the old row count.
				setListViewHeight(getListView());
				//隐藏加载提示框
				alert.dismiss();
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				//隐藏加载提示框
				alert.dismiss();
				Toast toast = Toast.makeText(getApplicationContext(),
						"获取数据失败", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", "JSESSIONID="
						+ LoginData.getLoginSessionId());
				return headers;
			}

			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("start", "" + 0);
				params.put("limit",""+100);
				params.put("parentId", recordId);
				// checkFlg "bycompany" is the one parameter that differs from the statistics
				// request.
				params.put("checkFlg", "bycompany");
				params.put("os", "android");
				return params;
			}
		};
		mRequestQueue.add(request);
		
	 }
	 //设置listview的高度
    public void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
    	ListViewAdapter listAdapter = (ListViewAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {// listAdapter.getCount()返回数据项的数目
            // Each row is built fresh with no recycled view, so every row gets its own
            // measurement.
            View listItem = listAdapter.getView(i, null, listView);
            // Passing 0 for both specs means UNSPECIFIED, so each row reports its natural height.
            listItem.measure(0,0);// 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() + 1))+200;
        listView.setLayoutParams(params);
    }
//专业工种最终得分
    class ListViewAdapter extends BaseAdapter{
		private Context mContext;
		private List data;

		public ListViewAdapter(Context mContext, List data) {
			this.data = data;
			this.mContext = mContext;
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
			ViewHolder viewHolder;
			// The row's map is read before the view is built or reused, so both paths fill the
			// same fields below.
			Map item = (Map) data.get(position);
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.pm2_list_listview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.textViewFieldLabel = (TextView) convertView
						.findViewById(R.id.fieldLabel);
				// Label and content share the row width in a 1:4 ratio through their layout
				// weights.
				android.widget.LinearLayout.LayoutParams param = new android.widget.LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
				viewHolder.textViewFieldLabel.setLayoutParams(param);

				viewHolder.textViewFieldContent = (TextView) convertView
						.findViewById(R.id.fieldContent);
				android.widget.LinearLayout.LayoutParams paramTwo = new android.widget.LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 4);
				viewHolder.textViewFieldContent.setLayoutParams(paramTwo);

				viewHolder.imgv = (ImageView) convertView
						.findViewById(R.id.imgDetail);
				// The detail image in the shared row layout is hidden, because rows here have no
				// detail action.
				viewHolder.imgv.setVisibility(View.GONE);
				convertView.setTag(viewHolder);
			} else {
				// A recycled row reuses the holder stored in its tag, so the findViewById lookups
				// run only when a row is first inflated.
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.textViewFieldLabel.setText((position + 1) + ". 　"
					+ item.get("roomNumber"));
			viewHolder.textViewFieldLabel.setGravity(Gravity.LEFT);
			Double pass= Util.parseDoubleOrZero(item.get("percentOfPass"));
			// Same rounding as the other rates; example: 0.9234 shows 92.34%, while zero leaves
			// the cell empty.
			if(pass!=null && pass!=0){
				 pass =  pass*100;//转成2位小数
                 pass = new BigDecimal(pass).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				 viewHolder.textViewFieldContent.setText((pass) + "%");
			}else{
				viewHolder.textViewFieldContent.setText("");
			}
			viewHolder.textViewFieldContent.setGravity(Gravity.CENTER);
			return convertView;
		}
	}
	
	 /**
	  * Caches the child views of one list row between getView calls.
	  */
	 class ViewHolder {
		 TextView textViewFieldLabel;
		 TextView textViewFieldContent;
	     ImageView imgv;
	 }
}
