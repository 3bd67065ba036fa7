/*
 * Lists the inspection years of one organisation and lets the user pick one check within a year.
 * init reads orgId and orgName from the intent, titles the screen, and runs LoadDataAsyncTask,
 * whose loadData posts orgId and keyword and turns the reply into maps holding only "year".
 * Tapping a year runs loadCheckDataAsyncTask, whose loadCheckData returns check names and ids as a
 * two-row array. Its onPostExecute shows the names in a choice dialog and opens
 * PMprojectCheckListForOrgActivity with the chosen name, id and orgId. Two volatile flags record
 * whether the last request threw; the worker thread sets them and onPostExecute reads them.
 */
package com.zt.pmstander;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMprojectCheckForOrgActivity extends BaseActivity {

	private ListView mLisView;
	private View listViewFooter;
	private ListViewAdapter mListViewAdapter;
	private HkDialogLoading alert;
	/**
	 * Each entry is a Map with a single "year" String; the adapter reads this list directly.
	 */
	private List listData = new ArrayList();
	private List listTmp = new ArrayList();
	private String keyword = "";
	private String orgId = "";
	private String orgName = "";
	/**
	 * Set true just before the post and false only after it returns, so an exception leaves it
	 * true; it is written on the worker thread and read on the main thread.
	 */
	private volatile boolean yearLoadFailed = false;
	private volatile boolean checkLoadFailed = false;
	

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pmstander_project_activity);
        setProgressBarIndeterminateVisibility(false);

		alert = new HkDialogLoading(PMprojectCheckForOrgActivity.this);
		alert.show();
		this.init();
		
	}
	
	void init(){
		
		orgId = this.getIntent().getStringExtra("orgId");
		orgName = this.getIntent().getStringExtra("orgName");
		// The title is orgName plus a suffix; the same orgId is later forwarded to the check list
		// screen.
		setTitle(orgName+"区域大检查");
		mLisView = (ListView) this.findViewById(R.id.pm_projectcheck_listView);
		
		listViewFooter = LayoutInflater.from(this).inflate(R.layout.pull_refresh, null);
		mLisView.addFooterView(listViewFooter);
		listViewFooter.setVisibility(View.GONE);
		mListViewAdapter = new ListViewAdapter(this,listData);
		mLisView.setAdapter(mListViewAdapter);	

		
        LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
        loadDataAsyncTask.execute("");

        
        mLisView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
				 
				// Looks up the tapped year and fetches its checks; the dialog shown here is
				// dismissed by that task's onPostExecute.
				String year = ((Map)listData.get(position)).get("year").toString();
				alert.show();
             	loadCheckDataAsyncTask loadCheckDataAsyncTask = new loadCheckDataAsyncTask();
     	        loadCheckDataAsyncTask.execute(year);
				
			}
		});
	}
	
	public class ListViewAdapter extends BaseAdapter {
		
		private Context mContext;
		private List data;
		
		public ListViewAdapter(Context context) {
			mContext = context;
		}
		
		public ListViewAdapter( Context context,List items ) {
			mContext = context;
			data = items;
        }
		
		public void addData(Map item){
			data.add(item);
		}
		
		public int getCount() {
			return data.size();
	    }

	    public Object getItem(int position) {
	        return data.get(position);
	    }

	    public long getItemId(int position) {
	        return position;
	    }
	    
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	    	// Reads the activity's listData rather than the adapter's data field; these are the
	    	// same list because init passes listData in.
	    	Map item = (Map) listData.get(position);;
	    	String year = ""+item.get("year");
	    	View view = View.inflate(mContext,R.layout.list_item_middle_margin_layout, null);
	    	TextView tv = (TextView) view.findViewById(R.id.textViewMainListItem);
	    	ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
	    	imageView.setImageDrawable(getResources().getDrawable(R.drawable.date));
	    	// For example, a year of "2020" is shown as "2020" followed by the check suffix.
	    	tv.setText(year+"年区域大检查");
	        
	        return view;
      
	    }
		
	}


	class LoadDataAsyncTask extends AsyncTask<String, Integer, List> {

        @Override
        protected List doInBackground(String... params) {
        	List list = new ArrayList();
        	try {
        		list = loadData();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
            return list;
            
        }

        @Override
        protected void onPostExecute(List result) {
        	// The toast only covers a post that threw; a "failure" reply or bad JSON yields an
        	// empty list with no message.
        	if (yearLoadFailed) {
        		Toast.makeText(PMprojectCheckForOrgActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
        	}
        	listData.addAll(result);
        	mListViewAdapter.notifyDataSetChanged();
        	alert.dismiss();
        	super.onPostExecute(result);
        }
    }
	
	public List loadData() throws JSONException, ParseException {
    	List list = new ArrayList();
    	String strReturn = "";
    	CommonFunction cf = new CommonFunction();
    	Map<String, Object> map = new HashMap<String, Object>();
        map.put("orgId",orgId);
        map.put("key",keyword);
        map.put("os","android");
        
        try {
			yearLoadFailed = true;
			strReturn = cf.post(LoginData.getServerName() + "/pad.do?method=getCheckYearByOrgId",map, LoginData.getLoginSessionId());
			yearLoadFailed = false;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	
    	
		if(!strReturn.equals("failure") ){
			
			// A post that threw leaves strReturn as "", which makes this constructor throw a
			// JSONException, caught in the task.
			JSONArray jsonArray = new JSONArray(strReturn);
			
			for (int i = 0; i < jsonArray.length(); i++) {
			
	    		JSONObject jsonObj = (JSONObject) jsonArray.get(i);
	    		String year = jsonObj.getString("year");
	    		
	    		Map item = new HashMap();
	    		item.put("year", year);
	    		
	    		list.add(item);
	        }
			return list;
		}else{
			return list;
		}
    	
    }
	/**
	 * Any parse error leaves the empty array from the start, which onPostExecute treats as nothing
	 * to show.
	 */
	class loadCheckDataAsyncTask extends AsyncTask<String, Integer, String[][]> {

        @Override
        protected String[][] doInBackground(String... params) {
        	String[][] r = new String[][]{};
        	try {
        		r = loadCheckData(params[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
            return r;
            
        }

        @Override
        protected void onPostExecute(String[][] result) {
        	
        	// The loading dialog is dismissed first so it is gone on every path, including the
        	// early return.
        	alert.dismiss();
        	if (checkLoadFailed) {
        		Toast.makeText(PMprojectCheckForOrgActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
        	}
        	// Length is 0 only when no array was built, after a "failure" reply or an exception; a
        	// reply with zero checks gives two empty rows, so the dialog still opens with no
        	// items.
        	if (result.length == 0) return;
        	AlertDialog.Builder builder = new AlertDialog.Builder(PMprojectCheckForOrgActivity.this);
			builder.setTitle("请选择") 
			.setItems(result[0], new DialogInterface.OnClickListener() {
				
			    public void onClick(DialogInterface dialog, int which) {
			    	Intent intent = new Intent();
					// which indexes both rows in parallel, so name and id come from the same
					// server element.
					intent.putExtra("name", result[0][which]);
					intent.putExtra("id", result[1][which]);
					intent.putExtra("orgId", orgId);
					intent.setClass(PMprojectCheckForOrgActivity.this, PMprojectCheckListForOrgActivity.class);
			        startActivity(intent);
			    }
			}).show(); 
            
        	super.onPostExecute(result);
        }
    }
	
	// Returns check names in row 0 and their ids in row 1
	public String[][] loadCheckData(String year) throws JSONException, ParseException {
    	String[][] array = new String[][]{};
    	String strReturn = "";
    	CommonFunction cf = new CommonFunction();
    	Map<String, Object> map = new HashMap<String, Object>();
        map.put("orgId",orgId);
        map.put("year",year);
        map.put("os","android");
        
        try {
			checkLoadFailed = true;
			strReturn = cf.post(LoginData.getServerName() + "/pad.do?method=getCheckNameByOrgIdAndYear",map, LoginData.getLoginSessionId());
			checkLoadFailed = false;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	
    	
		if(!strReturn.equals("failure") ){
			
			JSONArray jsonArray = new JSONArray(strReturn);
			// Both rows are sized to the reply's length so index i pairs each check name with its
			// id.
			array = new String[2][jsonArray.length()];
			
			for (int i = 0; i < jsonArray.length(); i++) {
			
	    		JSONObject jsonObj = (JSONObject) jsonArray.get(i);
	    		String checkName = jsonObj.getString("checkName");
	    		String id = jsonObj.getString("id");
	    		
	    		
	    		array[0][i] = checkName;
	    		array[1][i] = id;
	        }
			return array;
		}else{
			return array;
		}
    	
    }
	  
}
