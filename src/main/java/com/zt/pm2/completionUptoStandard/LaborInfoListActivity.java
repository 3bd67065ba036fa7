/*
 * Shows a list of labor records under the parent id passed in the "id" extra, one row per record
 * showing its constructType value. loadData posts the paging values and parentId with the session
 * cookie, then replaces the contents of listData with the parsed JSON array; the adapter reads
 * listData directly. The pull-to-refresh listener and the refresh menu item both rerun loadData.
 * Requests are tagged with the activity so onStop can cancel them, and loadPending lets onRestart
 * resend a load that was cut off. Tapping a row opens LaborRecordDetailActivity with the whole row
 * map.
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
import com.zt.base.OnPullToRefreshListener;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: LaborInfoListActivity 
 * @Description: 劳务信息列表
 *
 */
@SuppressLint("InflateParams")
public class LaborInfoListActivity  extends PullToRefreshListActivity {
	/**
	 * ListAdapter holds this same list object, so it must be changed in place with clear/addAll
	 * and never reassigned, or the adapter would keep showing the old list.
	 */
	private List<Map<String,Object>> listData = new ArrayList<Map<String, Object>>();
	private HkDialogLoading alert;
	private  RequestQueue mRequestQueue;
	private ListAdapter mAdapter;
	private String parentId;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm2_laborinfo_list);
        // listview is inherited; the activity itself is registered as the scroll listener through
        // the OnScrollListener it inherits.
        listview = getListView();
        listview.setOnScrollListener(this);
        // Read once here and sent as the parentId form field on every load.
        parentId = this.getIntent().getStringExtra("id");
        
        alert = new HkDialogLoading(this);
        
        mRequestQueue = Volley.newRequestQueue(this);
		
		// Create an empty adapter we will use to display the loaded data.
        mAdapter = new ListAdapter(listData, this);
        // The adapter is attached before the first load, so the response's notifyDataSetChanged
        // updates a list that is already on screen.
        setListAdapter(mAdapter);
        loadData();
        
        setOnPullToRefreshListener(new OnPullToRefreshListener (){
			@Override
			public void onRefresh(int start, int limit){
				loadData();
			}        	
        });
        
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.template_menu, menu);
		//隐藏检索按钮
		MenuItem queryAction = menu.findItem(R.id.menu_news_query);
		// The hidden query item is still handled, and consumed, in onOptionsItemSelected.
		queryAction.setVisible(false);
		CommonFunction common = new CommonFunction();
		// Any exception from setMenuIconVisible is printed and the menu is still shown.
		try {
			common.setMenuIconVisible(menu, true);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}
 
	 
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_news_refresh:
				loadData();
				return true;
			// Consumes the hidden query item without doing anything.
			case R.id.menu_news_query:
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onStop(){
	    // Volley delivers neither callback for a cancelled request, so loadPending stays true and
	    // onRestart sends the load again.
	    super.onStop();
	    // Cancel pending requests
	    mRequestQueue.cancelAll(this);
	}

	@Override
	public void onRestart(){
	    super.onRestart();
	    // A load cancelled in onStop is sent again.
	    if (loadPending) {
	        loadData();
	    }
	}

	@Override
	public void onDestroy(){
	    super.onDestroy();
	    // Stops the queue's dispatcher threads; this queue belongs to this activity alone.
	    mRequestQueue.stop();
	}
	
	/**
	 * Set true when a request is queued and false in either callback, so after onStop it is true
	 * only if the request was cancelled before an answer arrived.
	 */
	private boolean loadPending = false;

	void loadData() {
		loadPending = true;
		alert.show();
		
		BaseStringRequest stringRequest = new BaseStringRequest(
				Request.Method.POST, 
				LoginData.getServerName()+"/padPm.do?method=getLaborInformationStore",  
				new Response.Listener<String>() {
					@Override
			         	public void onResponse(String response) {
			         		// The parsed list replaces the old rows wholesale, so a
			         		// pull-to-refresh shows the server's result for the current start and
			         		// limit rather than appending a page.
			         		List<Map<String,Object>> list = Util.jsonToList(response);
			         		listData.clear();
			         		listData.addAll(list);
			         		mAdapter.notifyDataSetChanged();
			         		loadPending = false;
							alert.dismiss();
				        }
						
				    }, 
				new Response.ErrorListener() {
					@Override
			         	public void onErrorResponse(VolleyError error) {
							loadPending = false;
							alert.dismiss();
							// On failure the rows already shown stay; only the dialog closes and a
							// centered long toast appears.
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
		        // Paging values come from the inherited getStart and getLimit; concatenation with
		        // "" turns them into form strings, e.g. start 0 becomes "0".
		        params.put("start", getStart()+"");
		        params.put("limit", getLimit()+"");
		        params.put("parentId", parentId);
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
		// position indexes listData directly, matching getItemId returning the position; a row
		// without an "id" sends the string "null" because of the "" + concatenation.
		Map<String,Object> map = listData.get(position);
		// 新页面
		Intent ii = new Intent(this, LaborRecordDetailActivity.class);
		// 要传的参数
		ii.putExtra("id", "" + map.get("id"));
		// The whole row map travels in a SerializableMap under "recordMap", which
		// LaborRecordDetailActivity reads to fill its fields without another request.
		SerializableMap serMap = new SerializableMap(); //序列化Map
		serMap.setMap(map);
		Bundle mbBundle = new Bundle();                     //创建Bundle对象
		mbBundle.putSerializable("recordMap", serMap);
		ii.putExtras(mbBundle);
		// 打开页面
		startActivity(ii);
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
	    	  // A new row is inflated and its TextView cached in a ViewHolder only when no
	    	  // recycled view is offered; the gravity is set once here because it never changes.
	    	  if (convertView == null) {
	    		  convertView = View.inflate(mContext, R.layout.pm2_list_view_item, null);
		    	  holder = new ViewHolder();
	              holder.textViewFieldContent = (TextView)convertView.findViewById(R.id.fieldContent);
	              holder.textViewFieldContent.setGravity(Gravity.LEFT);
	              convertView.setTag(holder);
	          }else {
	              holder = (ViewHolder)convertView.getTag();
	          }          
	    	  	         
	          // A missing constructType shows as the text "null" because of the string
	          // concatenation.
	          holder.textViewFieldContent.setText("" + map.get("constructType"));
	          return convertView;  
	      }      
	     
	} 
	
	/**
	 * Caches a row's TextView on the view's tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		TextView textViewFieldLabel;
		TextView textViewFieldContent;  //文本内容
	}
	
}
