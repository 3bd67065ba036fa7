/*
 * Lists the excellent-practice entries (queryType "0") or the shortcomings (any other queryType)
 * of one project, loaded from the server, and lets the user open an entry or add one.
 * LoadDataAsyncTask calls loadData on a background thread, which fills listTmp. The task then
 * copies those rows and, on the UI thread, swaps them into listData, the list the adapter draws.
 * Tapping a row opens the detail screen with the row's id and text. The "new" menu item opens the
 * add screen once checkAdd has reported permission, which is remembered in canAdd; "refresh"
 * empties the list and reloads it.
 */
package com.zt.pmstander.ploeassessment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMPloeAssessmentGoodPractice extends BaseActivity {
	private String projectId;
	private String parentId;
	private String projectName;
	/**
	 * The adapter draws this exact list, and it is changed only on the UI thread: in onPostExecute
	 * and in the refresh handler.
	 */
	private List listData = new ArrayList();
	/**
	 * Staging list that loadData fills on the background thread; the UI sees its rows only through
	 * the copy a load task returns.
	 */
	private List listTmp = new ArrayList();
	private ListViewAdapter mAdapter;
	private ListView mLisView;
	private String queryType;
	/**
	 * Set by checkAdd; once a check returns true, later "new" taps skip the server. A false or
	 * failed check leaves it false, so the next tap asks again.
	 */
	private boolean canAdd=false;
	/**
	 * Shown in init and before each check or refresh; each task's onPostExecute dismisses it.
	 */
	private HkDialogLoading alert;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_ploe_goodpractice_list);
		this.setProgressBarIndeterminateVisibility(false);

		init();
	}

	void init() {
		alert = new HkDialogLoading(this);
		alert.show();		
		projectId = getIntent().getStringExtra("projectId");
		parentId = getIntent().getStringExtra("parentId");
		projectName = getIntent().getStringExtra("projectName");
		queryType = getIntent().getStringExtra("queryType");
		
		// "0" gives the title for excellent practices and any other value gives the one for
		// shortcomings; the same test picks the row icon in getView.
		if(queryType.equals("0"))
		{
			this.setTitle("优秀做法【"+ projectName +"】");
		}
		else
		{
			this.setTitle("不足之处【"+ projectName +"】");
		}
			
		
		mLisView = (ListView) findViewById(R.id.mlist);
		// The adapter keeps this listData reference rather than a copy, so the clear and addAll in
		// onPostExecute appear after notifyDataSetChanged.
		mAdapter = new ListViewAdapter(this, listData);
		mLisView.setAdapter(mAdapter);
			

		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute("");

		
		mLisView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// position indexes listData directly because the adapter reads the same list. The
				// text goes along so the detail screen can show it at once and only has to fetch
				// the image by id.
				Map item = (Map) listData.get(position);			
				Intent intent = new Intent();
				intent.putExtra("id", item.get("id").toString());
				intent.putExtra("textStr", item.get("evalContent").toString());
				intent.setClass(PMPloeAssessmentGoodPractice.this,PMPloeAssessmentGoodPracticeDetail.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Sends projectId, queryType and, when present, parentId, and expects a JSON array of objects
	 * with "id" and "evalContent". If sendRequest throws, strReturn stays "" and new JSONArray("")
	 * throws JSONException, so the task shows an empty list.
	 */
	public void loadData() throws JSONException, ParseException {
		String strReturn = "";
		CommonFunction cf = new CommonFunction();
		// Cleared first so that a failed load leaves no rows from the previous one.
		listTmp.clear();
		Map<String, String> map= new HashMap<String, String>();
		if(parentId !=null)
			map.put("parentId",parentId);		
	    map.put("projectId", projectId);
	    map.put("queryType", queryType);
		
		try {
			strReturn = cf.sendRequest(LoginData.getServerName()
					+ "/pad.do?method=getGoodPractice", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A "failure" reply leaves listTmp empty without an exception; any other text that is not
		// a JSON array throws from the constructor.
		if (!strReturn.equals("failure")) {
			JSONArray jsonArray = new JSONArray(strReturn);			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                Map item = new HashMap();
                // getString throws when a key is missing, which ends the loop. With three objects
                // where the second lacks "evalContent", only the first row is kept and shown.
                item.put("id", jsonObj.getString("id"));
                item.put("evalContent",jsonObj.getString("evalContent"));                
                listTmp.add(item);				
			}
		}
	}
	
	/**
	 * Wraps the given list without copying it; getItemId is simply the position.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private Context mContext;
		private List mdata;

		public ListViewAdapter(Context ctx, List data) {
			this.mContext = ctx;
			this.mdata = data;
		}

		public void addData(Map item) {
			mdata.add(item);
		}

		@Override
		public int getCount() {
			return mdata.size();
		}

		@Override
		public Object getItem(int position) {
			return mdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Map map =  (Map) mdata.get(position);
			String id = map.get("id").toString();
			String evalContent = map.get("evalContent").toString();
			
			ViewHolder item;

			// A recycled row already carries its ViewHolder as its tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(
						R.layout.pmstander_ploe_goodpractice_list_item,
						parent, false);
				item = new ViewHolder();
				item.lightImg = (ImageView) convertView
						.findViewById(R.id.light);
				item.textViewMainListItem = (TextView) convertView
						.findViewById(R.id.textViewMainListItem);
				
				convertView.setTag(item);
			} else {
				item = (ViewHolder) convertView.getTag();
			}
			item.textViewMainListItem.setText(evalContent);
			// Reads queryType from the activity, so every row shows the same icon.
			if (queryType.equals("0"))
				item.lightImg.setImageResource(R.drawable.ic_smile);
			else
				item.lightImg.setImageResource(R.drawable.ic_cry);
			return convertView;
		}

		private class ViewHolder {
			ImageView lightImg;
			TextView textViewMainListItem;
		}
	}
	
	/**
	 * The result is a copy of the rows staged in listTmp by loadData.
	 */
	class LoadDataAsyncTask extends AsyncTask<String, Integer, List>{
		@Override
		protected List doInBackground(String... params) {
			List rows = new ArrayList();
			// Loads run one at a time so that listTmp holds the rows of a single load.
			synchronized (PMPloeAssessmentGoodPractice.this) {
				try {
					loadData();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The copy is taken inside the lock, before another load can clear listTmp.
				rows.addAll(listTmp);
			}
			return rows;
		}

		@Override
		protected void onPostExecute(List result) {
			alert.dismiss();
			// The loaded rows replace what is shown.
			listData.clear();
			listData.addAll(result);
			mAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
	
	
	
	/**
	 * Inflates the menu that holds the "new" and "refresh" items. An exception from
	 * setMenuIconVisible is only printed, and the menu is still shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refrsh_new_menu, menu);
      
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bl = true;

		switch (item.getItemId()) {
		case R.id.menu_new:
			// True only after an earlier check succeeded, so the add screen opens without another
			// request.
			if(canAdd)
			{
				Intent intent = new Intent(PMPloeAssessmentGoodPractice.this,PMPloeAssessmentGoodPracticeAdd.class);
				intent.putExtra("projectId", projectId);				
				intent.putExtra("queryType", queryType);
				intent.putExtra("parentId", parentId);
				startActivity(intent);
				
			}
			else
			{
				// permission not yet confirmed; ask the server first
				alert.show();
				CheckAddAsyncTask checkAddAsyncTask = new CheckAddAsyncTask();
				checkAddAsyncTask.execute("");
			}
			
			break;
		case R.id.menu_refresh:
			// Emptying first shows a blank list while the reload runs; onPostExecute replaces the
			// contents either way.
			listData.clear();			
			mAdapter.notifyDataSetChanged();			
			LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
			loadDataAsyncTask.execute("");
			// Showing the dialog after execute is still correctly ordered: onPostExecute runs on
			// this UI thread, so it cannot dismiss the dialog before this handler returns.
			alert.show();
			break;
		default:
			// Other items fall through to the base class, and its answer is returned.
			bl = super.onOptionsItemSelected(item);
		}
		return bl;
	}
	
	
	
	
	/**
	 * Runs on the background thread. Boolean.valueOf is true only for "true" in any letter case,
	 * so any other or missing "canAdd" value gives false. A "failure" reply throws JSONException.
	 */
	public boolean checkAdd() throws JSONException, ParseException {
		// If sendRequest throws, strReturn stays "" and new JSONObject("") throws JSONException.
		// CheckAddAsyncTask turns that into null, the same outcome as a "failure" reply.
		String strReturn = "";
		CommonFunction cf = new CommonFunction();
		Map<String, String> map= new HashMap<String, String>();	    
	    map.put("projectId", projectId);	
	    
		try {
			strReturn = cf.sendRequest(LoginData.getServerName()
					+ "/pad.do?method=checkPloeAdd", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (!strReturn.equals("failure")) {
			JSONObject jsonObj = new JSONObject(strReturn);
			// Writes the activity field, so a true answer is remembered for the next "new" tap.
			canAdd=Boolean.valueOf(jsonObj.optString("canAdd"));
		} else {
			throw new JSONException("failure");
		}
		return canAdd;
	}
	
	class CheckAddAsyncTask extends AsyncTask<String, Integer, Boolean>{
		@Override
		protected Boolean doInBackground(String... params) {
			// A thrown JSONException makes this task report null, a ParseException false.
			boolean canAdd=false;
			try {
				canAdd=checkAdd();
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return canAdd;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			alert.dismiss();	
			// null means the check itself failed and the toast asks the user to retry later; false
			// means the server refused, shown as having no permission.
			if(result != null && result)
			{
				Intent intent = new Intent(PMPloeAssessmentGoodPractice.this,PMPloeAssessmentGoodPracticeAdd.class);
				// Same extras as the direct path in onOptionsItemSelected; projectName is not
				// passed, so the add screen leaves its title unchanged.
				intent.putExtra("projectId", projectId);				
				intent.putExtra("queryType", queryType);
				intent.putExtra("parentId", parentId);
				startActivity(intent);
			}
			else
			{
				Toast toast = Toast.makeText(getApplicationContext(), result == null ? "检查权限失败，请稍后重试" : "您没有该权限", Toast.LENGTH_SHORT);  
        		toast.setGravity(Gravity.CENTER, 0, 0);
        		toast.show();		
			}
			super.onPostExecute(result);
		}
	}
}
