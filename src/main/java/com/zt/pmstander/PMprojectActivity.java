/*
 * Shows one organisation's projects, fetched from the server, and sends taps to the matching
 * detail screen. onCreate shows a loading dialog, and init reads orgId and orgName from the
 * launching intent, binds the ListView to an adapter over the shared listData list, and starts
 * LoadDataAsyncTask. That task runs loadData off the main thread, which posts orgId and keyword
 * and builds PMProject rows headed by a synthetic "notice" row and a "no" spacer row;
 * onPostExecute appends them to listData and dismisses the dialog. The refresh and query menu
 * actions clear listData and reload, the query one with a keyword typed into a dialog.
 */
package com.zt.pmstander;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.PMProject;

import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMprojectActivity extends BaseActivity {

	private ListView mLisView;
	/**
	 * Inflated from the pull_refresh layout and added to the list, but kept hidden in this
	 * activity.
	 */
	private View listViewFooter;
	private ListViewAdapter mListViewAdapter;
	private HkDialogLoading alert;
	/**
	 * Holds PMProject rows and is shared by reference with the adapter, so the list view updates
	 * when this list is changed and notifyDataSetChanged is called.
	 */
	private List listData = new ArrayList();
	/**
	 * Sent to the server as the "key" parameter; refresh resets it to empty and the query dialog
	 * sets it.
	 */
	private String keyword = "";
	private String orgId = "";
	private String orgName = "";
	

	
	/**
	 * The dialog is shown before init starts the first load; LoadDataAsyncTask.onPostExecute is
	 * what dismisses it.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pmstander_project_activity);
        setProgressBarIndeterminateVisibility(false);

		alert = new HkDialogLoading(PMprojectActivity.this);
		alert.show();
		this.init();
		
	}
	
	void init(){
		
		orgId = this.getIntent().getStringExtra("orgId");
		orgName = this.getIntent().getStringExtra("orgName");
		mLisView = (ListView) this.findViewById(R.id.pm_projectcheck_listView);
		
		// The footer is added before setAdapter because older Android versions only accept footer
		// views added before an adapter is set.
		listViewFooter = LayoutInflater.from(this).inflate(R.layout.pull_refresh, null);
		mLisView.addFooterView(listViewFooter);
		listViewFooter.setVisibility(View.GONE);
		// The adapter must be attached before the load starts so onPostExecute has an adapter to
		// notify.
		mListViewAdapter = new ListViewAdapter(this,listData);
		mLisView.setAdapter(mListViewAdapter);	

		
        LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
        loadDataAsyncTask.execute("");

        
        mLisView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
				 
				 // The row's orgId doubles as a row-type marker: "notice", "no", or, for real
				 // projects, the activity's own orgId as set in loadData.
				 PMProject pmProject = (PMProject)listData.get(position);
				 String orgIdin = pmProject.getOrgId();
				 Intent intent = new Intent();
				 // The notice row forwards this activity's orgId and orgName, not values from the
				 // row itself.
				 if("notice".equals(orgIdin)){
					 intent.putExtra("name", pmProject.getOrgName());
					 intent.putExtra("orgName", orgName);
					 intent.putExtra("orgId", orgId);
					 intent.setClass(PMprojectActivity.this,PMprojectCheckForOrgActivity.class);
			         startActivity(intent);
				 }else if(!"no".equals(orgIdin)){
					 Bundle mBundle = new Bundle();
					 // The whole project is passed under "pmProject"; putSerializable needs
					 // PMProject to be Serializable.
					 mBundle.putSerializable("pmProject", pmProject);
					 intent.putExtras(mBundle);
					 intent.setClass(PMprojectActivity.this,PMStanderActivity.class);
			         startActivity(intent);
				 }
			}
		});
	}
	
	/**
	 * Keeps a reference to the list it is given rather than a copy, so it sees every change made
	 * through listData.
	 */
	public class ListViewAdapter extends BaseAdapter {
		
		private Context mContext;
		private List data;
		
		/**
		 * This constructor sets no backing list; init uses the two-argument form.
		 */
		public ListViewAdapter(Context context) {
			mContext = context;
		}
		
		public ListViewAdapter( Context context,List items ) {
			mContext = context;
			data = items;
        }
		
		/**
		 * Appends to the shared list without notifying; the caller must call notifyDataSetChanged.
		 */
		public void addData(PMProject item){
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
	    
	    /**
	     * convertView is never reused; a fresh view is inflated for every call, with the layout
	     * chosen by the row's orgId marker.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	    	PMProject item = (PMProject)data.get(position);;
	    	String orgId = item.getOrgId();
	    	String orgName = item.getOrgName();
	    	View view;
	    	if("no".equals(orgId)){
	    		// The spacer row gets a transparent layout with no text.
	    		view = View.inflate(mContext,R.layout.list_item_transparent, null);
	    	}else if("notice".equals(orgId)){
		    	view = View.inflate(mContext,R.layout.list_item_middle_margin_layout, null);
		    	TextView tv = (TextView) view.findViewById(R.id.textViewMainListItem);
		    	ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		    	imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_notice));
		    	// The notice row shows its orgName, which loadData built from the activity's
		    	// orgName plus a suffix.
		    	tv.setText(orgName);
		    }else{
		    	view = View.inflate(mContext,R.layout.pmstander_project_list_item, null);
		    	TextView tv = (TextView) view.findViewById(R.id.textViewMainListItem);
		    	ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		    	imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_project));
		    	// Project rows show projectName, which loadData filled from the server's "orgName"
		    	// field.
		    	tv.setText(item.getProjectName());
		    }
	        
	        return view;
      
	    }
		
	}


	/**
	 * Parse errors are caught and turned into an empty list, so onPostExecute still runs and the
	 * loading dialog is always dismissed.
	 */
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
        	// Results are appended, not swapped in, so every reload path clears listData before
        	// starting a new task.
        	listData.addAll(result);
        	mListViewAdapter.notifyDataSetChanged();
        	alert.dismiss();
        	super.onPostExecute(result);
        }
    }
	
	/**
	 * Runs on the worker thread. If post throws, strReturn stays "", which is not "failure", so
	 * new JSONArray("") throws a JSONException that the task turns into an empty list.
	 */
	public List loadData() throws JSONException, ParseException {
    	List list = new ArrayList();
    	String strReturn = "";
    	CommonFunction cf = new CommonFunction();
    	Map<String, Object> map = new HashMap<String, Object>();
        map.put("orgId",orgId);
        map.put("key",keyword);
        map.put("os","android");
        
        try {
			strReturn = cf.post(LoginData.getServerName() + "/pad.do?method=getPMProjectOrgList",map, LoginData.getLoginSessionId());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	
    	
		// A literal "failure" reply yields an empty list, without even the notice and spacer rows.
		if(!strReturn.equals("failure") ){
			
			JSONArray jsonArray = new JSONArray(strReturn);
			
			// Leading entry for the organisation-wide check, followed by a blank spacer row
			PMProject noticeItem = new PMProject();
			noticeItem.setOrgId("notice");
			noticeItem.setOrgName(orgName+"大检查");
			list.add(noticeItem);
			
			PMProject noItem = new PMProject();
			noItem.setOrgId("no");
			list.add(noItem);
			
			// Every element must carry all eight string keys; getString throws JSONException on a
			// missing key, which discards the whole list.
			for (int i = 0; i < jsonArray.length(); i++) {
			
	    		JSONObject jsonObj = (JSONObject) jsonArray.get(i);
	    		// The server's "orgId" becomes the project's id, while the row's own orgId is set
	    		// to the activity's orgId below.
	    		String id = jsonObj.getString("orgId");
	    		String projectName = jsonObj.getString("orgName");
	    		String scheduleLight = jsonObj.getString("scheduleLight");
	    		String actualMeasureLight = jsonObj.getString("actualMeasureLight");
	    		String projectCheckLight = jsonObj.getString("projectCheckLight");
	    		String allLightRed = jsonObj.getString("allLightRed");
	    		String allLightYellow = jsonObj.getString("allLightYellow");
	    		String allLightGreen = jsonObj.getString("allLightGreen");
	    		
	    		PMProject pmProject = new PMProject();
	    		pmProject.setId(id);
	    		pmProject.setOrgId(orgId);
	    		pmProject.setProjectName(projectName);
	    		pmProject.setScheduleLight(scheduleLight);
	    		pmProject.setActualMeasureLight(actualMeasureLight);
	    		pmProject.setProjectCheckLight(projectCheckLight);
	    		pmProject.setAllLightRed(allLightRed);
	    		pmProject.setAllLightYellow(allLightYellow);
	    		pmProject.setAllLightGreen(allLightGreen);
	    		
	    		list.add(pmProject);
	    		
	        }
			return list;
		}else{
			return list;
		}
    	
    }
	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pmstander_projectcheck_menu, menu);
        
        // The keyword query item is hidden here, so the query branch of onOptionsItemSelected only
        // runs if that item is shown again.
        menu.findItem(R.id.menu_pm_projectcheck_query).setVisible(false);
        
        CommonFunction function = new CommonFunction();   
		// setMenuIconVisible can throw reflection exceptions; they are only logged, and the menu
		// is still returned.
		try {
			function.setMenuIconVisible(menu,true);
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
            case R.id.menu_pm_projectcheck_refresh:{
            	
            	// The list is cleared and notified at once, so the old rows vanish while the
            	// dialog shows the new load.
            	listData.clear();
            	keyword = "";
				mListViewAdapter.notifyDataSetChanged();
				LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		        loadDataAsyncTask.execute("");
		        alert.show();
				
            	return true;
            }
            case R.id.menu_pm_projectcheck_query:{
            	
        		AlertDialog.Builder dialogNewKeyword = new AlertDialog.Builder(this);
                dialogNewKeyword.setTitle("关键字查询");
                final View keywordDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_query_keyword,null);
                dialogNewKeyword.setView(keywordDialogView);
                dialogNewKeyword.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {                  
                        public void onClick(DialogInterface dialog, int which) {
                            EditText keywordEditView = (EditText)keywordDialogView.findViewById(R.id.editTextDialogKeyword);
                            // The keyword is taken when the user confirms, and listData is cleared
                            // before the reload so results are not appended to old rows.
                            keyword =keywordEditView.getText().toString();
                            listData.clear();
                            alert.show();
                            LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
                            loadDataAsyncTask.execute("");
                            dialog.dismiss();
                        }
                    }
                );
                dialogNewKeyword.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
                );
                dialogNewKeyword.create().show();
            	return true;
            }
            
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
