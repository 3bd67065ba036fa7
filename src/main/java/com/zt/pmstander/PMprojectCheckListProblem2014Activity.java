/*
 * Shows the checks grouped under a record whose id arrives in the launching Intent, lets the user
 * open one entry, and gates adding new entries behind a server permission check. init() reads the
 * Intent extras and starts LoadDataDetailAsyncTask; loadDetailData() fetches and parses the rows
 * off the UI thread, and onPostExecute regroups them by listType into listData, the list that
 * ListViewAdapter draws. The add menu item either shows the chooser straight away, when canAdd is
 * already true, or first runs CheckAddAsyncTask, whose checkAdd() asks the server and caches the
 * answer in canAdd.
 */
package com.zt.pmstander;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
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

import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMprojectCheckListProblem2014Activity extends BaseActivity{
  
    private ListView mLisView;
    private ProgressDialog progressDialog;
    private HkDialogLoading alert;
	private String id  = null;
	private String projectId = null;
	private String title = null;
	private String orgId = null;
	private TextView tip;
    /**
     * Shared by the adapter, the load task and the refresh action: the same list object is handed
     * to ListViewAdapter, so every change here must be followed by notifyDataSetChanged.
     */
    private List listData = new ArrayList();
    private ListViewAdapter mListViewAdapter;

    /**
     * The chosen index is passed on unchanged as the "newType" extra, so index 0 requests a new
     * problem and index 1 a new checklist photo.
     */
    private String[] addType = {"添加问题", "添加检查单照片"};
    /**
     * Remembers the last choice so the chooser opens with it preselected.
     */
    private int checkWhich=0;
    /**
     * Caches the server's answer: once true, later taps on the add item skip the network check;
     * while false, every tap asks the server again.
     */
    private boolean canAdd = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pmstander_projectcheck_list_problem_activity);
		
        setProgressBarIndeterminateVisibility(false);
        
        // Kept open until LoadDataDetailAsyncTask.onPostExecute dismisses it.
        alert = new HkDialogLoading(this);
		alert.show();
        init();
	}
    
    /**
     * Must run after setContentView, since it looks up views from that layout; it also starts the
     * first load.
     */
    void init()
    {
    	id = getIntent().getStringExtra("id");
    	projectId = getIntent().getStringExtra("projectId");
    	orgId = getIntent().getStringExtra("orgId");
    	title = getIntent().getStringExtra("title");
    	
    	mLisView = (ListView)findViewById(R.id.pm_projectcheck_list_question_listView);
    	tip=(TextView)this.findViewById(R.id.tip);
        tip.setVisibility(View.GONE);

    	mListViewAdapter = new ListViewAdapter(this, listData);
    	
		mLisView.setAdapter(mListViewAdapter); 
		LoadDataDetailAsyncTask loadDataAsyncTask=new LoadDataDetailAsyncTask();
		loadDataAsyncTask.execute("");
        this.setTitle("问题及检查单列表【"+title+"】");
        mLisView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adv, View view, int position,long id) {
				// Header rows carry a "group" key, while data rows do not, so for a data row this
				// becomes the string "null" and the row falls through to check().
				Map item=(Map)listData.get(position);
				String group=item.get("group")+"";
				if(null!=group&&group.equals("problem")){
    				 return;
    			 }
				else if(null!=group&&group.equals("checkListPhoto")){
    				 return;
    			}
				// Opens the selected entry using the id and listType parsed by loadDetailData.
				check(item.get("id").toString(),item.get("listType").toString());
			}
          
	           });	
    	
    }
    
    /**
     * Called only from LoadDataDetailAsyncTask.doInBackground, because it makes a blocking network
     * call.
     */
    public List loadDetailData() throws JSONException, ParseException
    {
    	String strReturn="";
   		List list = new ArrayList();
   		CommonFunction cf=new CommonFunction();
   		Map<String,String> map=new HashMap<String,String>();
   		map.put("id", id);
        map.put("os", "android");
   		try 
   		{	
   			// If the request throws, strReturn stays "", the JSONArray parse below throws, and
   			// that is caught, so the caller gets an empty list.
   			strReturn=cf.sendRequest(LoginData.getServerName()+"/pad.do?method=getGroupCheckProblemById",map,LoginData.getLoginSessionId());

   		} catch (Exception e) {
			e.printStackTrace();
		}
		try 
		{
			// A "failure" reply also yields an empty list.
			if(!strReturn.equals("failure"))
			{
				JSONArray jsonArray = new JSONArray(strReturn);
				for(int i=0;i<jsonArray.length();i++)
				{
					JSONObject jsonObj=(JSONObject) jsonArray.get(i);
					
					// This local id is the row's own id and hides the field id that was sent in
					// the request.
					String id = jsonObj.getString("id");
					String proDes = jsonObj.getString("proDes");
                    String checkMan = jsonObj.getString("checkMan");
                    String listType = jsonObj.getString("listType");
                    String status = jsonObj.getString("status");

                    Map item = new HashMap();
		            item.put("id", id);
		            item.put("proDes",proDes);
                    item.put("checkMan",checkMan);
		            item.put("listType",listType);
                    item.put("status",status);

		            list.add(item);
				}
				return list;
			}
        } catch (Exception e) {
        	e.printStackTrace();
        }
		// If a later object lacks one of the five keys, getString throws and the rows parsed
		// before it are still returned; for example, a bad third object gives a two-row list.
		return list;
    }
    class LoadDataDetailAsyncTask extends AsyncTask<String, Integer, List>{
		
		@Override
		protected List doInBackground(String... params) {

			List list=null;
			try {
				list=loadDetailData();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return list;

		}

		/**
		 * Rebuilds listData from scratch, keeping listType groups in the order they first appear.
		 * For rows typed [problem A, checkListPhoto B, problem C] the result is [header problem,
		 * A, C, header checkListPhoto, B].
		 */
		protected void onPostExecute(List result) {
			alert.dismiss();
			Map<String,ArrayList<Map>> mrMap=new HashMap<String, ArrayList<Map>>();
			List<String> orgList=new ArrayList();
			listData.clear();
			// The adapter is refreshed only when rows were returned.
			if(!result.isEmpty())
			{
				// Group the items by list type, each group starting with a header entry
				for(int i=0;i<result.size();i++)
				{
					Map mr=(Map)result.get(i);
					String group=mr.get("listType")+"";
					if(!mrMap.containsKey(group)){
						mrMap.put(group, new ArrayList<Map>());
						// The header map holds only "group", which is how onItemClick and getView
						// tell it apart from data rows.
						Map item = new HashMap();
						item.put("group", group);
						mrMap.get(group).add(item);
						orgList.add(group);
					}
					mrMap.get(group).add(mr);	
				}
				String key=null;
				// orgList keeps first-seen order, which a HashMap's key order would not.
				for(Iterator iter = orgList.iterator(); iter.hasNext();){
					key=(String)iter.next();
					listData.addAll(mrMap.get(key));
				}
				mListViewAdapter.notifyDataSetChanged();
				return;				
			}
		}
	}
    @Override
   	public boolean onCreateOptionsMenu(Menu menu) {
   		getMenuInflater().inflate(R.menu.pmstander_projectcheck_list_problem_menu, menu);
   		// Any failure to show menu icons is only printed; the menu is still returned.
   		CommonFunction function = new CommonFunction();
        try {
			function.setMenuIconVisible(menu, true);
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
   	public boolean onOptionsItemSelected(MenuItem item)
   	{
   		switch(item.getItemId())
   		{
   		case R.id.menu_pm_projectcheck_list_problem_new:
   			// Shows the chooser directly when the permission is already cached, otherwise checks
   			// with the server first behind a modal progress dialog.
   			if(canAdd){
   				new AlertDialog.Builder(this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
				  .setSingleChoiceItems(addType,checkWhich,new DialogInterface.OnClickListener() {
			    	  @Override
			          public void onClick(DialogInterface dialog, int which) {
			    		  checkWhich=which;
			    		  dialog.dismiss();
			    		  Intent intent=new Intent();
			              intent.putExtra("id", id);
			              intent.putExtra("orgId", orgId);
			              intent.putExtra("projectId", projectId);
			              intent.putExtra("title", title);
			    		  
	   						// Both choices open the same add screen and differ only in the
	   						// "newType" extra.
	   						switch (which) {
	   						case 0:
	   							intent.putExtra("newType", which);
	   		          			intent.setClass(PMprojectCheckListProblem2014Activity.this, PMprojectCheckListProblemAdd2014Activity.class);
	   		          			startActivity(intent);
	   						break;
	   						case 1:
	   							intent.putExtra("newType", which);
	   		          			intent.setClass(PMprojectCheckListProblem2014Activity.this, PMprojectCheckListProblemAdd2014Activity.class);
	   		          			startActivity(intent);
	   						break;
	   						default:
	   						break;
	   					}
			       }
				  }).setNegativeButton("取消", null).show();
   			}else{
   				progressDialog = ProgressDialog.show(this, "正在检查权限...",
   				        "请稍等...", true, false);
   				CheckAddAsyncTask checkAddAsyncTask=new CheckAddAsyncTask();
   				checkAddAsyncTask.execute(new String[]{""});
   			}
   					     
   		break;
   		case R.id.menu_pm_projectcheck_list_problem_refresh:
   			// Clears and redraws at once so stale rows vanish while the reload runs.
   			listData.clear();
   			mListViewAdapter.notifyDataSetChanged(); 
   			LoadDataDetailAsyncTask loadDataAsyncTask=new LoadDataDetailAsyncTask();
   			loadDataAsyncTask.execute(new String[]{""});
   			alert.show();
   		break;
   		default:
   		return super.onOptionsItemSelected(item);
   		}
   		return true;
   	}
   	
   	/**
   	 * Builds a fresh view per row without reusing convertView; header rows show a fixed caption
   	 * and data rows show a number, a description and, for problems, a status icon and the checker.
   	 */
   	public class ListViewAdapter extends BaseAdapter {

       	private Context mContext;
       	private List data;
       
       	
   		
       	public ListViewAdapter(Context context) {
       		mContext = context;
       	}

       	public ListViewAdapter(Context context, List List) {
       		mContext = context;
       		data = List;
       	}
    
       	public void addData(Map item) {
    
   		    data.add(item);	

   		}


         @Override
         public int getCount()
         {  	
        	 // data is the listData passed in by init, so the count matches the rows getView
        	 // reads.
        	 return data.size();
         }

        @Override
        public Object getItem(int position)
        { 	 
        	return data.get(position);
        }
    
		@Override
       	public long getItemId(int position) {
    		return position;
    	}

   		@Override
       	public View getView(int position, View convertView, ViewGroup parent) 
       	{
       		
   			// Reads listData directly; this works because it is the same list as data.
   			Map item=(Map)listData.get(position);
   			View view;
			    final String group=""+item.get("group");
			    
			    if(null!=group&&group.equals("problem")){
    				 view = View.inflate(mContext, R.layout.pmstander_projectcheck_list_problem2014_header,null);
    				 TextView textView = (TextView)view.findViewById(R.id.textViewMainListItem);
                     textView.setText("存在问题");
    			     return view;
    			 }
			    else if(null!=group&&group.equals("checkListPhoto")){
				    view = View.inflate(mContext, R.layout.pmstander_projectcheck_list_problem2014_header,null);
    				TextView textView = (TextView)view.findViewById(R.id.textViewMainListItem);
                    textView.setText("检查表照片");
    			    return view;
    			 }
    			 else{
                     view = View.inflate(mContext, R.layout.pmstander_projectcheck_list_problem_item,null);

                     TextView proDes = (TextView)view.findViewById(R.id.textViewMainListItem);
                     TextView checkMan = (TextView)view.findViewById(R.id.textViewSubListItem);
                     ImageView light = (ImageView)view.findViewById(R.id.light);

                     String status = item.get("status") + "";
                     // Only status "2" shows the yes icon; any other value, including a missing
                     // one read as "null", shows the cross.
                     if(status.equals("2")){
                         light.setImageResource(R.drawable.ic_yes);
                     }else{
                         light.setImageResource(R.drawable.ic_cross);
                     }

                     if(null!=item.get("listType")&&item.get("listType").equals("problem")){
                         // With the problem group first, its header sits at position 0, so problem
                         // rows are numbered from 1 by position alone.
                         proDes.setText(position + ". " + item.get("proDes"));
                         checkMan.setText("检查人： " + item.get("checkMan"));
                         // Remembers the last problem row drawn so the rows of other groups can be
                         // numbered from 1.
                         lastPosition = position;
                     }else{
                         // Number the items after the problem group
                         proDes.setText((position-lastPosition-1) + "." +  item.get("proDes"));

                         checkMan.setVisibility(View.GONE);
                         light.setVisibility(View.GONE);
                     }
                     return view;
    			 }
    			
       	}

   		
       }
   	/**
   	 * Starts at -1 so that, with no problem row drawn, a photo row at position 1 gets 1-(-1)-1=1.
   	 */
   	private int lastPosition = -1;

   	/**
   	 * Opens the detail screen for one entry; the entry's own id goes in "id", not the record id
   	 * held in the field.
   	 */
   	void check(String itemId,String listType){

        Intent intent=new Intent();
        intent.putExtra("id", itemId);
        intent.putExtra("listType", listType);
        intent.putExtra("orgId", orgId);

        intent.setClass(PMprojectCheckListProblem2014Activity.this, PMprojectCheckProblemCheck2014Activity.class);
        startActivity(intent);
    }


    /**
     * Blocking call, run only from CheckAddAsyncTask; it sends orgId and stores the answer in
     * canAdd as a side effect.
     */
    public boolean checkAdd() throws JSONException, ParseException 
	{
		String strReturn="";
		CommonFunction cf=new CommonFunction();
		Map<String,String> map=new HashMap<String,String>();
		map.put("orgId", orgId);
		try 
		{	
			strReturn=cf.sendRequest(LoginData.getServerName()+"/pad.do?method=checkGroupCheckList",map,LoginData.getLoginSessionId());

		} catch (Exception e) {
			e.printStackTrace();
		}
		// A "failure" reply, or a reply that is not valid JSON, throws out to CheckAddAsyncTask,
		// which then reports null.
		if(!strReturn.equals("failure"))
		{
			JSONObject jsonObject = new JSONObject(strReturn);
			// Only "true", in any letter case, grants the right. Any other or missing value clears it.
			canAdd = Boolean.valueOf(jsonObject.optString("canAdd"));
	
		}
		else
		{
			throw new JSONException("failure");
		}
		// Returns the updated field, so true here also lets later taps skip this check.
		return canAdd;
	}
   	
    class CheckAddAsyncTask extends AsyncTask<String, Integer, Boolean>{

 	   @Override
 	   protected Boolean doInBackground(String... arg0) {
 		   // Stays false if a ParseException is caught, which shows the no-permission message
 		   // rather than the failure one.
 		   boolean result=false;
 	 		try {
 	 			result=checkAdd();
 	 		} catch (JSONException e) {
 	 			e.printStackTrace();
 	 			// null marks a failed check, as distinct from a refusal, so onPostExecute can tell
 	 			// the two apart.
 	 			return null;
 	 		} catch (ParseException e) {
 	 			e.printStackTrace();
 	 		};
 	 		return result; 		
 	 	  }
 	   
          protected void onPostExecute(Boolean result){  
        	  	// Closes the progress dialog opened in onOptionsItemSelected before any result is
        	  	// handled.
        	  	progressDialog.dismiss();
        	  	// The null check must come first, since unboxing a null Boolean would throw.
        	  	if(result!=null && result){
        	  		new AlertDialog.Builder(PMprojectCheckListProblem2014Activity.this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
  				  .setSingleChoiceItems(addType,checkWhich,new DialogInterface.OnClickListener() {
  			    	  @Override
  			          public void onClick(DialogInterface dialog, int which) {
  			    		  checkWhich=which;
  			    		  dialog.dismiss();
  			    		  Intent intent=new Intent();
  			              intent.putExtra("id", id);
  			              intent.putExtra("orgId", orgId);
  			              intent.putExtra("projectId", projectId);
  			              intent.putExtra("title", title);
  			    		  
  	   						switch (which) {
  	   						case 0:
  	   							intent.putExtra("newType", which);
  	   		          			intent.setClass(PMprojectCheckListProblem2014Activity.this, PMprojectCheckListProblemAdd2014Activity.class);
  	   		          			startActivity(intent);
  	   						break;
  	   						case 1:
  	   							intent.putExtra("newType", which);
  	   		          			intent.setClass(PMprojectCheckListProblem2014Activity.this, PMprojectCheckListProblemAdd2014Activity.class);
  	   		          			startActivity(intent);
  	   						break;
  	   						default:
  	   						break;
  	   					}
  			       }
  				  }).setNegativeButton("取消", null).show();
        	  	}else{
        	  		Toast toast;
        	  		// A null result shows the retry message; false shows the message that the user
        	  		// lacks the right.
        	  		toast = Toast.makeText(getApplicationContext(), result==null ? "检查权限失败，请稍后重试" : "您没有该权限",Toast.LENGTH_SHORT);
        	  		toast.setGravity(Gravity.CENTER, 0, 0);
        	  		toast.show(); 		
        	  	}
 			super.onPostExecute(result);
 			
               }
 	   	   }
	

}
