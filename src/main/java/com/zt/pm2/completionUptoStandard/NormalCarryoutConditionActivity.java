/*
 * Lists the standardized action items recorded for one item id at one stage; queryFlg "preset",
 * "first" or "second" picks the screen title and is sent with the query. loadData empties
 * listData, posts id and queryFlg with the session cookie, and appends the parsed JSON rows, which
 * the adapter reads directly. mLoading marks a request in flight, so a request cancelled by onStop
 * is sent again on onRestart. Category header rows are told apart by their inputValue and drawn
 * larger and without an indent.
 */
package com.zt.pm2.completionUptoStandard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.zt.base.BaseStringRequest;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: NormalCarryoutConditionActivity 
 * @Description: 标准化执行情况列表画面
 *
 */
@SuppressLint("InflateParams")
public class NormalCarryoutConditionActivity extends PullToRefreshListActivity {
	
	private List<Map<String,Object>> listData = new ArrayList<Map<String, Object>>();
	private HkDialogLoading alert;
	private  RequestQueue mRequestQueue;
	private ListAdapter mAdapter;
	private String id;
	private String queryFlg;
	/**
	 * True from sending until either callback runs; stays true if onStop cancels the request,
	 * because Volley delivers no callback for a cancelled request.
	 */
	private boolean mLoading;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm2_branchpredictionrisk_classifyquery_projectlist);
        // listview is inherited; the activity itself is the scroll listener through the
        // OnScrollListener it inherits.
        listview = getListView();
        listview.setOnScrollListener(this);

        Intent intent = getIntent();
		id = intent.getStringExtra("id");

		queryFlg = intent.getStringExtra("queryFlg");
		// Any other value, including a missing extra (null), leaves the title unchanged; calling
		// equals on the literal avoids a null dereference.
		if("preset".equals(queryFlg)){
			this.setTitle("交底预设标准化动作实施");
		}else if("first".equals(queryFlg)){
			this.setTitle("第一次过程检查标准化动作实施");
		}else if("second".equals(queryFlg)){
			this.setTitle("第二次过程检查标准化动作实施");
		}
        
        alert = new HkDialogLoading(this);
        
        mRequestQueue = Volley.newRequestQueue(this);
		
		// Create an empty adapter we will use to display the loaded data.
        mAdapter = new ListAdapter(listData, this);
        setListAdapter(mAdapter);
        loadData();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The refresh item stays visible here and reruns loadData.
		getMenuInflater().inflate(R.menu.refrsh_menu, menu);
		CommonFunction common = new CommonFunction();
		try {
			// Any exception from setMenuIconVisible is printed and the menu is still shown.
			common.setMenuIconVisible(menu, true);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}
 
	 
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				loadData();
				return true;
			
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onStop(){
	    super.onStop();
	    if(null != mRequestQueue){
	    	// Cancel pending requests
	    	mRequestQueue.cancelAll(this);
	    }
	}
	
	@Override
	protected void onRestart(){
	    super.onRestart();
	    // Resends only a load that onStop cut off before it answered.
	    if(mLoading){
	    	loadData();
	    }
	}
	
	@Override
	protected void onDestroy(){
	    super.onDestroy();
	    if(null != mRequestQueue){
	    	// Stops the queue's dispatcher threads; this queue belongs to this activity alone.
	    	mRequestQueue.stop();
	    }
	}
	
	void loadData() {
		alert.show();
		// Clearing before the request leaves the list empty while loading and after a failed load,
		// and makes the response's addAll a full replacement of the old rows.
		listData.clear();
		mAdapter.notifyDataSetChanged();
		mLoading = true;
		BaseStringRequest stringRequest = new BaseStringRequest(
				Request.Method.POST, 
				LoginData.getServerName()+"/padPm.do?method=getDetailCarryoutConditionList",  
				new Response.Listener<String>() {
					@Override
			         	public void onResponse(String response) {
			         		List<Map<String,Object>> list = Util.jsonToList(response);
			         		listData.addAll(list);
			         		mAdapter.notifyDataSetChanged();
							mLoading = false;
							alert.dismiss();
				        }
						
				    }, 
				new Response.ErrorListener() {
					@Override
			         	public void onErrorResponse(VolleyError error) {
							mLoading = false;
							alert.dismiss();
							// On failure the list stays empty; the dialog closes and a centered
							// long toast appears.
							Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
				        }					        
				    }
		) {
			@Override
		    public Map<String, String> getHeaders() throws AuthFailureError {
		        Map<String, String>  params = new HashMap<String, String>();
		        // The server session travels as a JSESSIONID cookie taken from LoginData.
		        params.put("Cookie", "JSESSIONID="+LoginData.getLoginSessionId());
		        return params;
		    }
			@Override
		    protected Map<String, String> getParams() throws AuthFailureError {
		        Map<String, String>  params = new HashMap<String, String>();
		        // id comes from the starting intent; queryFlg is the same value that chose the
		        // title.
		        params.put("id", id);
				params.put("queryFlg",queryFlg);
		        return params;
		    }
		};
		
		// The tag lets cancelAll(this) in onStop find this request.
		stringRequest.setTag(this);
		mRequestQueue.add(stringRequest);
	}	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	    
	}
	
	class ListAdapter extends BaseAdapter{ 		
		  
	      private List data;  
	      private Context mContext;
	      public ListAdapter(List data, Context context) {  
	          this.data = data;  
	          mContext = context;
	      }  
	      
	      public int getCount() {  
	          return data.size();  
	      }  
	  
	      public Object getItem(int arg0) {  
	          return data.get(arg0);  
	      }  
	  
	      public long getItemId(int arg0) {  
	          return arg0;  
	      }  
	  
	      
	      public View getView(int position, View convertView, ViewGroup parent) {  
	    	  Map map = (Map)data.get(position);
	    	  ViewHolder holder;
	    	  // Views are looked up once per inflated row and cached; the main text and image are
	    	  // hidden here and never shown again, leaving only the note text.
	    	  if (convertView == null) {
	    		  convertView = View.inflate(mContext, R.layout.pm2_branchpredictionrisk_classifyquery_projectlist_item, null);
		    	  holder = new ViewHolder();
	              holder.textViewMainListItem = (TextView)convertView.findViewById(R.id.textViewMainListItem);
	              holder.textViewNoteItem = (TextView)convertView.findViewById(R.id.textViewNoteItem);
				  holder.imgviewItem = (ImageView)convertView.findViewById(R.id.imgDetailItem);
				  holder.textViewMainListItem.setVisibility(View.GONE);
				  holder.imgviewItem.setVisibility(View.GONE);
	              convertView.setTag(holder);
	          }else {
	              holder = (ViewHolder)convertView.getTag();
	          }          
	    	  
	          // 分类标题行(A00/B00/C00/D00)用大字号且不缩进
	          String inputValue = "" + map.get("inputValue");
	          // Both branches set the text size because a recycled row keeps the size of the item
	          // it showed before; a missing inputValue becomes the string "null", which matches no
	          // header code, so that row is drawn as an ordinary item.
	          if("A00".equals(inputValue) || "B00".equals(inputValue) || "C00".equals(inputValue) || "D00".equals(inputValue)){
	        	  holder.textViewNoteItem.setText("" + map.get("boxLabel"));
	        	  holder.textViewNoteItem.setTextSize(20);
	          }else{
	        	  holder.textViewNoteItem.setText(" 　　" + map.get("boxLabel"));
				  holder.textViewNoteItem.setTextSize(16);
	          }
	          
	          
	          return convertView;  
	      }      
	     
	} 
	
	/**
	 * Caches a row's views on its tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		TextView textViewMainListItem;
		ImageView imgviewItem;
		TextView textViewNoteItem;
		
	}
	
}
