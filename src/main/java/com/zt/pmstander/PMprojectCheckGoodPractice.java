/*
 * Lists good practices or shortcomings for one inspection item, chosen by the queryType extra ("0"
 * for good practices), and lets the user open or add entries. init reads the intent extras, binds
 * ListViewAdapter to listData and starts LoadDataAsyncTask. Its background loadData fills listTmp
 * from the getCheckGoodPractice reply, and onPostExecute then copies listTmp into listData on the
 * UI thread and refreshes the adapter. The add menu item asks the server through CheckAddAsyncTask
 * whether adding is allowed, unless an earlier true answer is cached in canAdd. The
 * HkDialogLoading alert is shown before each background task and dismissed in that task's
 * onPostExecute.
 */
package com.zt.pmstander;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.zt.pmstander.ploeassessment.PMPloeAssessmentGoodPracticeAdd;
import com.zt.pmstander.ploeassessment.PMPloeAssessmentGoodPracticeDetail;

import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMprojectCheckGoodPractice extends BaseActivity {
    /**
     * Backing list of the adapter, which receives this same list object. Each row is a map with
     * "id" and "evalContent" strings. Row clicks index into it directly, so it must match what the
     * adapter shows.
     */
    private List listData = new ArrayList();
    /**
     * Staging list that loadData fills off the UI thread and that LoadDataAsyncTask.onPostExecute
     * copies into listData.
     */
    private List listTmp = new ArrayList();
    private ListView mLisView;
    private ListViewAdapter mAdapter;
    private String projectId;
    private String parentId;
	private String projectName;
    private HkDialogLoading alert;
    private String queryType;
    /**
     * Cached result of checkAdd. Once true, later add requests skip the server check for the life
     * of this activity.
     */
    private boolean canAdd=false;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pmstander_ploe_goodpractice_list);
        setProgressBarIndeterminateVisibility(false);
        init();
    }


    void init() {
        alert = new HkDialogLoading(this);
        // Shown before the first load and dismissed by LoadDataAsyncTask.onPostExecute.
        alert.show();
        projectId=this.getIntent().getStringExtra("projectId");
        parentId=this.getIntent().getStringExtra("parentId");  
        projectName = this.getIntent().getStringExtra("projectName");
		queryType=this.getIntent().getStringExtra("queryType");
		// queryType "0" selects the good-practice title here and the smile icon in getView. Any
		// other value selects the shortcomings title and the cry icon.
		if (queryType.equals("0")){
			this.setTitle("优秀做法【"+projectName+"】");
		}else{
			this.setTitle("不足之处【"+projectName+"】");
		}
        mLisView = (ListView) findViewById(R.id.mlist);
        // The adapter holds a reference to listData, not a copy, so changes to listData appear
        // after notifyDataSetChanged.
        mAdapter = new ListViewAdapter(this, listData);
        mLisView.setAdapter(mAdapter);
       LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
          loadDataAsyncTask.execute("");       
        mLisView
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView arg0, View arg1, int index, long arg3) {
                       // The clicked position is also the listData index, because getItem reads
                       // the same list. The detail screen gets the row's id and its text as
                       // textStr.
                       Map item = (Map) listData.get(index);
                        Intent intent = new Intent();
                        intent.putExtra("id", item.get("id").toString());
                        intent.putExtra("textStr",item.get("evalContent").toString());
                        intent.setClass(PMprojectCheckGoodPractice.this,
								PMPloeAssessmentGoodPracticeDetail.class);
                        PMprojectCheckGoodPractice.this.startActivity(intent);
                    }
                });
    }    

    /**
     * Runs on the LoadDataAsyncTask background thread. It sends parentId to getCheckGoodPractice
     * and parses the reply as a JSON array of objects, each with an id and an evalContent string.
     * A "failure" reply leaves listTmp empty. If sendRequest throws, strReturn stays "" and new
     * JSONArray("") throws JSONException, which doInBackground catches, so the list stays empty. A
     * missing key also throws, and only the rows parsed before it are kept.
     */
    public void loadData() throws JSONException, ParseException {
        String strReturn = "";
        CommonFunction cf = new CommonFunction();
        // Both lists are emptied so that a refresh replaces the old rows instead of appending to
        // them.
        listTmp.clear();
        listData.clear();
        Map map = new HashMap();
        map.put("parentId", parentId);        
        try {
            strReturn = cf.sendRequest(LoginData.getServerName()
                    + "/pad.do?method=getCheckGoodPractice", map, LoginData
                    .getLoginSessionId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!strReturn.equals("failure")) {

            JSONArray jsonArray = new JSONArray(strReturn);

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                Map item = new HashMap();
                item.put("id", jsonObj.getString("id"));
                item.put("evalContent", jsonObj.getString("evalContent"));
                listTmp.add(item);
            }
        }

    }

    public class ListViewAdapter extends BaseAdapter {
        private Context mContext;
        private List mdata;

        public ListViewAdapter(Context ctx, List data) {
            mContext = ctx;
            mdata = data;

        }
        public void addData(Map item) {
            mdata.add(item);
        }

        public int getCount() {
            return mdata.size();
        }

        public Object getItem(int position) {
            return mdata.get(position);
        }

        /**
         * Rows have no numeric id, so the position is used. The server id travels in the row map
         * instead.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            Map map = (Map) mdata.get(position);
            String id = map.get("id").toString();
            String evalContent = map.get("evalContent").toString();
            
            ViewHolder holder;
            // A new row inflates the layout and keeps its views in a ViewHolder tag. A recycled
            // row reads the tag back, which avoids repeated findViewById calls.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(
                        R.layout.pmstander_ploe_goodpractice_list_item, parent,
                        false);

                holder = new ViewHolder();
                holder.lightImg = (ImageView) convertView
                        .findViewById(R.id.light);
                holder.textViewMainListItem = (TextView) convertView
                        .findViewById(R.id.textViewMainListItem);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textViewMainListItem.setText(evalContent);
            // Every row gets the same icon, because the choice depends on the activity's queryType
            // and not on the row.
            if (queryType.equals("0")){
                holder.lightImg.setImageResource(R.drawable.ic_smile);
            }else{
            	holder.lightImg.setImageResource(R.drawable.ic_cry);
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView lightImg;
            TextView textViewMainListItem;
        }
    }

    class LoadDataAsyncTask extends AsyncTask<String, Integer, List> {
        @Override
        protected List doInBackground(String... params) {

            try {
                loadData();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {

                e.printStackTrace();
            }

            // The return value is not used. Rows reach the UI through listTmp instead.
            return null;

        }

        @Override
        protected void onPostExecute(List result) {
            alert.dismiss();
            // The copy happens on the UI thread, together with notifyDataSetChanged, so the
            // adapter never sees listData change without a refresh.
            listData.addAll(listTmp);
            mAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.refrsh_new_menu, menu);
        CommonFunction function = new CommonFunction();
        try {
            // Each reflection exception that setMenuIconVisible may throw is only logged, so the
            // menu is still inflated and returned.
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

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // Old rows are cleared and the view refreshed before the reload, so the list is
                // empty while the task runs.
                listData.clear();
                mAdapter.notifyDataSetChanged();
               LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
                 loadDataAsyncTask.execute("");
                alert.show();
                break;
            case R.id.menu_new:
                // With a cached true, the add screen opens at once with projectId and queryType.
                // Otherwise the server check runs and CheckAddAsyncTask.onPostExecute decides.
                if (canAdd == true){
                	Intent intent = new Intent(this, PMPloeAssessmentGoodPracticeAdd.class);
                	intent.putExtra("projectId", projectId);
                	intent.putExtra("queryType", queryType);
                	this.startActivity(intent);
                }else{
                	alert.show();
                	CheckAddAsyncTask checkAddAsyncTask= new CheckAddAsyncTask();
                    checkAddAsyncTask.execute("");
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
   
    
    /**
     * Runs on the CheckAddAsyncTask background thread. Boolean.valueOf gives true only for "true",
     * ignoring case, so a missing canAdd means no permission. If the request fails or returns
     * "failure", JSONException is thrown.
     */
    public  boolean checkAdd() throws JSONException, ParseException{
        String strReturn = "";
        CommonFunction cf = new CommonFunction();
        Map map = new HashMap();
        map.put("projectId", projectId);
        try {
            strReturn = cf.sendRequest(LoginData.getServerName()
                    + "/pad.do?method=checkPMProjectCheckList", map, LoginData
                    .getLoginSessionId());
        } catch (Exception e) {
            e.printStackTrace();
        }    
        if (!strReturn.equals("failure")) {
            JSONObject json = new JSONObject(strReturn);
            canAdd = Boolean.valueOf(json.optString("canAdd"));
        } else {
            throw new JSONException("failure");
        }
		return canAdd;

    }
    class CheckAddAsyncTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
        	// Null if the request fails or the reply cannot be parsed, so an error toast is shown.
        	Boolean back=false;
            try {
                back=checkAdd();
            } catch (JSONException e) {
                back=null;
                e.printStackTrace();
            } catch (ParseException e) {

                // A ParseException leaves back false. That case therefore shows the no-permission
                // toast, not the network-error toast.
                e.printStackTrace();
            }

            return back;

        }

        @Override
        protected void onPostExecute(Boolean result) {
        	alert.dismiss();
        	 // Null when the check could not be completed.
        	 if (result==null){
        	     Toast.makeText(getApplicationContext(), "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
        	 }else if (result==true){
                 // The add screen gets projectId, queryType and parentId.
                 Intent intent = new Intent(PMprojectCheckGoodPractice.this, PMPloeAssessmentGoodPracticeAdd.class);
                 intent.putExtra("projectId", projectId);
                 intent.putExtra("queryType", queryType);
                 intent.putExtra("parentId", parentId);
                 PMprojectCheckGoodPractice.this.startActivity(intent);
             }else{
  			   // A completed check that returned false shows a centred no-permission toast.
  			   Toast toast = Toast.makeText(getApplicationContext(), "您没有该权限", Toast.LENGTH_SHORT);
  			   toast.setGravity(Gravity.CENTER, 0, 0);
  		    	
  			   toast.show();
             }

            super.onPostExecute(result);
        }
    }
}
