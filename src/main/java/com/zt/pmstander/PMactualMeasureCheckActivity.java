/*
 * Shows the measurement results under one check record head. The head comes in the starting
 * Intent, and its three flags fill checkboxes in a fixed list header. A background task posts the
 * head id to the server and parses the returned JSON array into MeasureRecordActual rows.
 * onPostExecute regroups those rows by group into listData, putting a title row before each group,
 * and the inner adapter renders each row according to its kind. Tapping a data row opens
 * PMactualMeasureCheckRecordActivity with that row's source records.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.MeasureRecordActual;
import com.zt.data.MeasureRecordHead;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMactualMeasureCheckActivity extends BaseActivity{

	private ListView mListView;
	private Button mButton;
	private String checkName;
	/**
	 * Backing list of the adapter, filled only in onPostExecute with group title rows followed by
	 * their data rows; list position p maps to listData index p-1 because of the header view.
	 */
	private List listData = new ArrayList();
	/**
	 * Scratch list reused by loadData: it is cleared at the start of each load and returned
	 * itself, so the task's result is this same object.
	 */
	private List listTemp = new ArrayList();

    private CheckBox isTeamRight;
    private CheckBox isInstrumentRight;
    private CheckBox isRunRight;
    
	/**
	 * Values copied from the head, used only to preset the header checkboxes.
	 */
	private boolean isTeamRightStr;
	private boolean isInstrumentRightStr;
	private boolean isRunRightStr;
	private String measureRecordHeadId;
	private MeasureRecordHead measureRecordHead;
	
	private HkDialogLoading alert ;

	private ListViewAdapter mListViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pmstander_actualmeasure_check_activity);
		this.setProgressBarIndeterminateVisibility(false);
		// The loading dialog is dismissed only in onPostExecute, whether the load succeeded or
		// not.
		alert = new HkDialogLoading(this);
		alert.show();	

		init();
	}

	
	void init(){
		Intent mIntent = getIntent();
        //从intent取出measureRecordHead
        measureRecordHead = (MeasureRecordHead) mIntent.getSerializableExtra("measureRecordHead");
        // The extra must be present: getId is called without a null check, and the id becomes the
        // parentId of the server request.
        measureRecordHeadId= measureRecordHead.getId();
        checkName = measureRecordHead.getCheckName();
        isTeamRightStr = measureRecordHead.getIsTeamRight();
        isInstrumentRightStr = measureRecordHead.getIsInstrumentRight();
        isRunRightStr = measureRecordHead.getIsRunRight();
		
		this.setTitle(checkName);
		mListView = (ListView)findViewById(R.id.mlistview);
		mButton = (Button)findViewById(R.id.mButton);
		mButton.setVisibility(View.GONE);

		View convertView2 = View.inflate(this, R.layout.pmstander_actualmeasure_check_list_totalheader, null);
        isTeamRight = (CheckBox)convertView2.findViewById(R.id.isTeamRight);
        isInstrumentRight = (CheckBox)convertView2.findViewById(R.id.isInstrumentRight); 
        isRunRight = (CheckBox)convertView2.findViewById(R.id.isRunRight);
    
        isTeamRight.setChecked(isTeamRightStr);
        isInstrumentRight.setChecked(isInstrumentRightStr);
        isRunRight.setChecked(isRunRightStr);
	        // Added before setAdapter as a non-selectable header; it takes list position 0, which
	        // shifts every adapter row down by one.
	        mListView.addHeaderView(convertView2, null, false); 
		
		mListViewAdapter = new ListViewAdapter(this, listData);
		mListView.setAdapter(mListViewAdapter);
		// Loading runs off the UI thread; the list stays empty until onPostExecute fills listData
		// and notifies the adapter.
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
				// position 0 is the header view
				MeasureRecordActual item = (MeasureRecordActual) listData.get(position-1);
				// Group title rows are disabled through isEnabled, so only data rows reach this
				// handler and carry srcRecords.
				Intent intent = new Intent();
				intent.putExtra("srcRecord", item.getSrcRecords());
	            intent.setClass(PMactualMeasureCheckActivity.this, PMactualMeasureCheckRecordActivity.class);
	            startActivity(intent); 				
			}
		});
		mButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("measureRecordHead", measureRecordHead);
                intent.putExtras(mBundle);
                intent.setClass(PMactualMeasureCheckActivity.this, PMactualCompanyCharActivity.class);
                startActivity(intent);
            }
        });
	}
	/**
	 * Runs on the background thread. It posts parentId and os with the session id. A "failure"
	 * reply yields an empty list, and a reply that is not a JSON array throws JSONException to the
	 * caller. A missing key in any object stops parsing at that object, keeping the rows parsed
	 * before it.
	 */
	public List loadData() throws JSONException, ParseException{
		listTemp.clear();
		String strReturn="";
		CommonFunction cf=new CommonFunction();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("parentId", measureRecordHeadId);
		map.put("os", "android");

		try {
			strReturn=cf.post(LoginData.getServerName()+"/pad.do?method=getPMactualMeasure", map, LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(!strReturn.equals("failure"))//检查请求是否成功，strReturn不等于failure
		{
			JSONArray jsonArray= new JSONArray(strReturn);
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = (JSONObject) jsonArray.get(i);
					String id = jsonObj.getString("id");
					String checkContent = jsonObj.getString("checkContent");
					String badNum = jsonObj.getString("badNum");
					String checkNum = jsonObj.getString("checkNum");
					String passPercent = jsonObj.getString("passPercent");
					String srcRecord = jsonObj.getString("srcRecords");
					String score = jsonObj.getString("score");
					// group decides both the grouping in onPostExecute and which row layout the
					// adapter uses.
					String group = jsonObj.getString("group");

					MeasureRecordActual item = new MeasureRecordActual();
					item.setId(id);
					item.setGroup(group);
					item.setCheckContent(checkContent);
					item.setBadNum(badNum);
					item.setCheckNum(checkNum);
					item.setScore(score);
					item.setPassPercent(passPercent);
					item.setSrcRecords(srcRecord);                    
					listTemp.add(item);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		return listTemp;
	}
	
	public class ListViewAdapter  extends BaseAdapter{

		private List data;
		private Context mContext;
		
		public ListViewAdapter(Context context ){
			this.mContext = context;
		}
		/**
		 * Keeps a reference to the given list, so changes made to listData show after
		 * notifyDataSetChanged.
		 */
		public ListViewAdapter(Context context ,List data){
			this.mContext = context;
			this.data = data;
		}
		public void addData(MeasureRecordActual data){
			this.data.add(data);
		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position) ;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Picks the layout by row kind. A tag of normalContent or sense gives a title row.
		 * Otherwise a group of normalContent gives a row with content, checked, bad and pass-rate
		 * values, and any other group gives a row with content and score.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MeasureRecordActual item = (MeasureRecordActual) data.get(position);
			String tag = item.getTag();
			String group = item.getGroup();
			if(tag!=null && tag.equals("normalContent")){
				convertView = View.inflate(mContext, R.layout.pmstander_actualmeasure_check_list_header, null);
			}else if(tag!=null && tag.equals("sense")){
				convertView = View.inflate(mContext, R.layout.pmstander_actualmeasure_check_list_senseheader, null);
			}else if(group!=null && group.equals("normalContent")){
				convertView = View.inflate(PMactualMeasureCheckActivity.this, R.layout.pmstander_actualmeasure_check_list_item, null);
				TextView checkContent = (TextView)convertView.findViewById(R.id.checkContent);
				TextView checkNum = (TextView)convertView.findViewById(R.id.checkNum);
				TextView badNum = (TextView)convertView.findViewById(R.id.badNum);
				TextView passPercent = (TextView)convertView.findViewById(R.id.passPercent);
				
				checkContent.setText(item.getCheckContent());
				badNum.setText(item.getBadNum() + "");
				checkNum.setText(item.getCheckNum() + "");
				passPercent.setText(item.getPassPercent());
			}else{
				convertView = View.inflate(PMactualMeasureCheckActivity.this, R.layout.pmstander_actualmeasure_check_list_senseitem, null);
				TextView checkContent = (TextView)convertView.findViewById(R.id.checkContent);
				TextView score = (TextView)convertView.findViewById(R.id.score);
				
				checkContent.setText(item.getCheckContent());
				score.setText(item.getScore() + "");
			}
			return convertView;
		}
		/**
		 * Title rows return false, which keeps them from being clicked, so the item click handler
		 * sees only data rows.
		 */
		@Override
		public boolean isEnabled(int position) {
			MeasureRecordActual measureRecordActual = (MeasureRecordActual) data.get(position);
			String tag = measureRecordActual.getTag();
			if (tag!=null &&(tag.equals("normalContent") || tag.equals("sense"))){
				return false;
			}else{
			return true;
			}
		}

	}
	
	/**
	 * Loads rows in the background and rebuilds listData on the UI thread; a null result, from a
	 * JSON or parse exception in loadData, shows a failure toast instead.
	 */
	class LoadDataAsyncTask extends AsyncTask<String, Integer, List> {
		@Override
		protected List doInBackground(String... arg0) {
			List list = null;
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
			alert.dismiss();
			
			
			if (result != null) {
				MeasureRecordActual mr ;
				
				// Groups rows by group while orgList keeps first-seen order, since HashMap
				// iteration order is not defined. Example: rows A1, B2, A3 with groups A, B, A
				// give listData = [title A, A1, A3, title B, B2].
				Map<String,ArrayList<MeasureRecordActual>> mrMap= new HashMap<String,ArrayList<MeasureRecordActual>>(); 
				List<String> orgList = new ArrayList<String>();
				String i_pId = null;
				listData.clear();
				
				if(!result.isEmpty()){
					for(int i=0;i<result.size();i++){
						mr = (MeasureRecordActual)result.get(i);
						i_pId = mr.getGroup();
						if (!mrMap.containsKey(i_pId)){//如果不存在
							mrMap.put(i_pId, new ArrayList<MeasureRecordActual>());
							mrMap.get(i_pId).add( new MeasureRecordActual(i_pId,i_pId));//分组标题行，group同时作为tag
							orgList.add(i_pId);
						}
						mrMap.get(i_pId).add(mr);
					}
					Iterator<String> iter = orgList.iterator();
					while (iter.hasNext()) {
						String key = iter.next();
						listData.addAll(mrMap.get(key));
					}
					mListViewAdapter.notifyDataSetChanged();
				}
				super.onPostExecute(result);
			} else {
				Toast.makeText(PMactualMeasureCheckActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
