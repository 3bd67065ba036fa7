/*
 * Fetches the project's labor teams from the server and lists each team with its leader and
 * evaluation. An AsyncTask runs loadData off the main thread, which fills mListTemp; onPostExecute
 * then appends it to mList, the adapter's list, on the main thread and refreshes the view. The
 * loading dialog opened in onCreate is closed in onPostExecute whatever the outcome. Tapping a row
 * wraps that team's map in a SerializableMap and opens the detail screen with it.
 */
package com.zt.pmstander;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMBasicInfoLaborManageActivity extends BaseActivity{
	private ListView mListView;
	private ListViewAdapter mListViewAdapter;
	private String projectId="";
	private String projectName="";
	/**
	 * Backing list of the adapter; it changes only in onPostExecute, on the main thread.
	 */
	private List   mList=new ArrayList();
	/**
	 * Built on the background thread and cleared at the start of each load before being handed
	 * over.
	 */
	private List   mListTemp=new ArrayList();
	private HkDialogLoading alert;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_basicinfo_manager_activity);
		setProgressBarIndeterminateVisibility(false);
		alert = new HkDialogLoading(this);
		// Shown before init starts the load and closed in onPostExecute after success or failure.
		alert.show();
		init();
	}
	
	void init() {
		projectId	= this.getIntent().getStringExtra("id");
		projectName	= this.getIntent().getStringExtra("projectName");		
		
		setTitle(projectName+"【劳务管理】");
		
		mListView = (ListView)this.findViewById(R.id.mlist);
		
		Map map = new HashMap();
		
		mListViewAdapter = new ListViewAdapter(this,mList);
		mListView.setAdapter(mListViewAdapter);
		
		LoadDataAsyncTask loadDataAsyncTask=new LoadDataAsyncTask();
		// The argument is ignored; doInBackground does not read its parameters.
		loadDataAsyncTask.execute("");
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adv, View view, int position, long id) {

                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                // The position indexes mList, the same list the adapter shows, so the map belongs
                // to the tapped row.
                Map item=(Map) mList.get(position);
                // The map is wrapped so it can be stored in the Bundle; the detail screen reads it
                // back under the key "map".
                SerializableMap tmpmap = new SerializableMap();  
                tmpmap.setMap(item);  
                bundle.putSerializable("map", tmpmap); 
                intent.putExtras(bundle);
                intent.setClass(PMBasicInfoLaborManageActivity.this, PMBasicInfoLaborManageSubActivity.class);
                startActivity(intent);
            }
        });
		
	}
	
	public void loadData() throws JSONException, ParseException {
		mListTemp.clear();
		String strReturn = "";
		CommonFunction cf = new CommonFunction();
	    Map<String, Object> map = new HashMap<String, Object>();
	    map.put("projectId", projectId);
	    
	    // A failed post is only logged, and strReturn stays "". The JSONArray constructor then
	    // throws JSONException, which doInBackground catches, so onPostExecute shows an error toast.
	    try {
			strReturn = cf.post(LoginData.getServerName() + "/pad.do?method=getLaborManageList", map, LoginData.getLoginSessionId());
		  
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A reply of exactly "failure" adds no rows and throws nothing, so doInBackground returns
		// null and no error toast is shown.
		if (!strReturn.equals("failure")) {
		 //成功获取信息后的处理
		    JSONArray jsonArray = new JSONArray(strReturn);
		    
		    for (int i = 0; i < jsonArray.length(); i++) {
		    	 JSONObject jsonObj = (JSONObject) jsonArray.get(i);
		    	 
		    	 // getString throws JSONException when a key is absent, ending the loop; teams
		    	 // already added to mListTemp are still shown, along with the error toast.
		    	 String id=jsonObj.getString("id");
		         String teamName=jsonObj.getString("teamName");
		         String teamLeader=jsonObj.getString("teamLeader");
		         String identityNumber=jsonObj.getString("identityNumber");
		         String telphone=jsonObj.getString("telphone");
		         String nativePlace=jsonObj.getString("nativePlace");
		         String teamNum=jsonObj.getString("teamNum");
		         String dutyMan=jsonObj.getString("dutyMan");
		         String projectName=jsonObj.getString("projectName");
		         String workScope=jsonObj.getString("workScope");
		         String contractExecute=jsonObj.getString("contractExecute");
		         String teamEvaluate=jsonObj.getString("teamEvaluate");
		         
		         // These keys are the ones the adapter and the detail screen read, so renaming one
		         // here breaks them.
		         Map item=new HashMap();
		         
		         item.put("id", id);
		         item.put("teamName", teamName);
		         item.put("teamLeader", teamLeader);
		         item.put("identityNumber", identityNumber);
		         item.put("telphone", telphone);
		         item.put("nativePlace", nativePlace);
		         item.put("teamNum", teamNum);
		         item.put("dutyMan", dutyMan);
		         item.put("projectName", projectName);
		         item.put("workScope", workScope);
		         item.put("teamEvaluate", teamEvaluate);
		         item.put("contractExecute", contractExecute);
		         item.put("teamEvaluate", teamEvaluate);
		         
		         mListTemp.add(item);
		     }
		}
    }
	
	/**
	 * Wraps the given list without copying it, so changes made to mList appear after
	 * notifyDataSetChanged.
	 */
	public class ListViewAdapter extends BaseAdapter {
    	private Context mContext;
    	private List data;
    	
    	public ListViewAdapter(Context context){
    		mContext=context;
    	}
    	
    	/**
    	 * Only this constructor is used here; the one-argument form leaves data unset.
    	 */
    	public ListViewAdapter(Context context,List items){
    		mContext=context;
    		data=items;
    	}
    	
    	public void addData(Map item){
    		data.add(item);
    	}
    	
        @Override
        public int getCount() {
            return (data.size());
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
        	// A new row is inflated on every call and the recycled view is ignored.
        	View view = View.inflate(mContext, R.layout.list_item_middle_layout, null);
            TextView tv = (TextView)view.findViewById(R.id.textViewMainListItem);
            TextView stv = (TextView)view.findViewById(R.id.textViewSubListItem);
            
            tv.setTextSize(18.0f);
            Map item=(Map) data.get(position);
            tv.setText(item.get("teamName")+"");
            stv.setText("班组长:"+item.get("teamLeader")+"   班组评价:"+item.get("teamEvaluate"));
            return view;
        }
    }
	
	/**
	 * doInBackground returns "error" on a JSON or parse failure and null otherwise; onPostExecute
	 * treats any non-null result as failure.
	 */
	class LoadDataAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... arg0) {
			try {
				
				loadData();
				
			} catch (JSONException e) {
				e.printStackTrace();
				return "error";
			} catch (ParseException e) {
				e.printStackTrace();
				return "error";
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			alert.dismiss();
			// Rows are appended, not replaced, which works because init starts only one load per
			// activity.
			mList.addAll(mListTemp);
			mListViewAdapter.notifyDataSetChanged();
			if (result != null) {
				Toast.makeText(PMBasicInfoLaborManageActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
