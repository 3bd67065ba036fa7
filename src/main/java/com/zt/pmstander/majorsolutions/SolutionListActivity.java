/*
 * Shows a paged, filterable list of solutions fetched from the server with a Volley POST, grouped
 * under project header rows. init sets up the views and the request queue, then starts the first
 * load. Each loadData call appends the grouped response to listData, which the inner ListAdapter
 * renders. A filter change (package type popup, organisation popup, or search text) stores a value
 * in a field and calls refresh, which clears the list and reloads from start 0. Tapping a solution
 * opens SolutionCheckListActivity, and a result code of 1 coming back also triggers a refresh.
 */
package com.zt.pmstander.majorsolutions;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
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
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class SolutionListActivity extends PullToRefreshListActivity {
	/**
	 * Flat list shared by the loader and the adapter; header maps and raw solution records sit
	 * side by side in display order.
	 */
	private List<Map<String, Object>> listData=new ArrayList<Map<String, Object>>();
	private Map<String,String> params=new HashMap<String,String>();
	private LayoutInflater layoutInflater;
	private HkDialogLoading alert;		
	private ListAdapter mAdapter;
	private RequestQueue mRequestQueue;
	private TextView tv_org,tv_packageType;
	private PopupWindow popCon,popOrg;
	private EditText et_search;
	/**
	 * Filter values sent with every request; an empty string means no filter.
	 */
	private String orgName="",packageType="",projectName="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm_majorsolutions_list);	
		init();
	}
	
	void init(){
		// Page size; getParams reads it back through getLimit.
		setLimit(5);
		tv_org = (TextView) findViewById(R.id.tv_org);
		tv_packageType = (TextView) findViewById(R.id.tv_packageType);
		et_search = (EditText) findViewById(R.id.et_search);
		listview=getListView();
		listview.setBackgroundResource(R.color.transparent);
		listview.setOnScrollListener(this);
		layoutInflater =LayoutInflater.from(this);
		alert = new HkDialogLoading(this);		
		mRequestQueue = Volley.newRequestQueue(this);
		
		mAdapter = new ListAdapter();
		setListAdapter(mAdapter);		
		
		// The start and limit arguments are ignored; loadData reads the paging values from the
		// base class itself and appends to the current rows.
		setOnPullToRefreshListener(new OnPullToRefreshListener(){
			@Override
			public void onRefresh(int start, int limit) {
				loadData();
			}			
		});		
		
		
		loadData();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id){
		// isEnabled turns off header rows, so the position here always points to a solution record
		// carrying id, orgId and packageType.
		Map item = listData.get(position);
		
		String parentId = item.get("id").toString(),
				projectId = item.get("orgId").toString(),
				packageType= item.get("packageType").toString();
		
		
		Intent intent = new Intent(this, SolutionCheckListActivity.class);		
		intent.putExtra("parentId", parentId);	
		intent.putExtra("projectId", projectId);
		intent.putExtra("packageType", packageType);
		startActivityForResult(intent, 1);
	}
	
	@Override	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from the check-list screen reloads the list; any other result keeps
		// the current rows.
		if(resultCode==1){
			refresh();
		}
	}
	
	/**
	 * Dispatches by view id; both search actions reset paging through refresh so the new term
	 * applies from the first page.
	 */
	public void onClick(View view){	
		switch (view.getId()) {
			case R.id.tv_clear:
				et_search.setText("");
				projectName="";
				refresh();
				break;
			case R.id.tv_search:
				projectName=et_search.getText()+"";
				refresh();
				break;
			case R.id.tv_org:
				showOrgPop();
				break;
			case R.id.tv_packageType:
				showConPop();
				break;
		}
	}
	
	void showConPop() {
		// The popup is built once on first use and then reused.
		if(popCon==null){
			final String[] conTions={"所有类型", "深基坑", "高大模板支架", "超高悬挑架", "爬架", "格构式塔吊基础"};
			ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, R.layout.z_base_item3,R.id.fieldLabel, conTions);
			View view = layoutInflater.inflate(R.layout.listview_pop, null);
			final ListView listView=(ListView) view.findViewById(R.id.lv_pop);					
			listView.setAdapter(adapter);
			listView.setFocusable(true);
			// The popup fills the screen, so a tap outside the list lands on this root view and
			// closes it.
			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					popCon.dismiss();
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					tv_packageType.setText(conTions[position]);
					popCon.dismiss();
					// Entry 0 is the "all types" label: it is shown in the header text but sent as
					// an empty filter.
					if(position == 0){
						packageType = "";
					}else{
						packageType = conTions[position];
					}
					refresh();
				}
			});		
			popCon=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
			popCon.setAnimationStyle(R.style.popupAnimal);
			popCon.setFocusable(true);
			// Translucent black background that dims the screen behind the list.
			popCon.setBackgroundDrawable(new ColorDrawable(0x50000000));
		}
		popCon.showAsDropDown(tv_packageType);
	}
	
	void showOrgPop() {
		if(popOrg==null){
			Resources res = getResources();
			// The local array hides the orgName field, which is why the click handler writes
			// through SolutionListActivity.this.
			final String[] orgName = res.getStringArray(R.array.orgName);
			final String[] orgId = res.getStringArray(R.array.orgId);
			final List list = new ArrayList();
			Map map = new HashMap();
			// A synthetic "any area" entry goes first, so resource entry i ends up at list
			// position i+1.
			map.put("orgId","0");
			map.put("orgName","不限区域");
			list.add(map);		
			// Loops over orgId and indexes orgName by the same i, so the two resource arrays must
			// have the same length.
			for (int i = 0; i < orgId.length; i++) {
				Map mapIn = new HashMap();
				mapIn.put("orgId", orgId[i]);
				mapIn.put("orgName", orgName[i]);
				list.add(mapIn);
			}
			SimpleAdapter adapter = new SimpleAdapter(this, list,
					R.layout.z_base_item3, new String[]{"orgName"},
					new int[] { R.id.fieldLabel });
		
			View view = layoutInflater.inflate(R.layout.listview_pop, null);
			final ListView listView=(ListView) view.findViewById(R.id.lv_pop);					
			listView.setAdapter(adapter);
			listView.setFocusable(true);
			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					popOrg.dismiss();
				}
			});	
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Map item =(Map) list.get(position);
					tv_org.setText(""+item.get("orgName"));
					popOrg.dismiss();
					if(position == 0){
						SolutionListActivity.this.orgName = "";
					}else{
						// The filter uses the organisation name, not its id.
						SolutionListActivity.this.orgName = ""+item.get("orgName");
					}
					refresh();
				}
			});	
			popOrg=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
			popOrg.setAnimationStyle(R.style.popupAnimal);
			popOrg.setFocusable(true);
			popOrg.setBackgroundDrawable(new ColorDrawable(0x50000000));
		}
		popOrg.showAsDropDown(tv_org);
	}
	
	// Groups records by project: each project gets a header row followed by its solutions
	private List createGroupList(String json) {	
		// Returns an empty list when the response holds no records.
		List listOut=new ArrayList();
		List<Map<String,Object>> list = Util.jsonToList(json);
		Map<String, ArrayList<Map>> mrMap = new HashMap<String, ArrayList<Map>>();
		List<String> groupList = new ArrayList();		
		if(!list.isEmpty()){
			for (int i = 0; i < list.size(); i++) {				
				Map record = list.get(i);
				// A record with no projectName is grouped under the string "null".
				String group = ""+record.get("projectName");
				String groupSub = "所属组织:"+record.get("orgName")+"    "
						+"项目经理:"+record.get("projectManager")+"    "
								+"技术负责人:"+record.get("respTechnology");
				// The first record of a project creates its header map (keys group and groupSub)
				// and records the project's first-seen order in groupList, since the HashMap has
				// no order. Example: records A1, B1, A2 give [header A, A1, A2, header B, B1].
				if (!mrMap.containsKey(group)) {
					mrMap.put(group, new ArrayList<Map>());				
					Map item = new HashMap();
					item.put("group", group);
					item.put("groupSub", groupSub);
					mrMap.get(group).add(item);
					groupList.add(group);
				}
				mrMap.get(group).add(record);
			}
			
			// Only this response is grouped, so a project whose records span two pages gets a
			// second header when the next page is appended.
			Iterator<String> iter = groupList.iterator();
			String key;
			while (iter.hasNext()) {
				key = iter.next();
				listOut.addAll(mrMap.get(key));
			}
		}
		return listOut;
	}
	
	@SuppressWarnings("unchecked")
	void loadData(){
		// The loading dialog is dismissed in both the success and the error callback.
		alert.show();
		BaseStringRequest request=
				new BaseStringRequest(
						Request.Method.POST,
						LoginData.getServerName()+"/pad.do?method=getSolutionsList",
						new Response.Listener<String>(){
							@Override
							public void onResponse(String response) {
								List list = createGroupList(response);
								// Appends rather than replaces, so a page-by-page load builds up
								// the list; refresh clears it first.
								listData.addAll(list);	
								mAdapter.notifyDataSetChanged();
								alert.dismiss();
							}				
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast.makeText(SolutionListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
					}
				}) {
					@Override
					protected Map<String, String> getParams()throws AuthFailureError {
						Map<String,String> map=new HashMap<String,String>();
						map.put("start", getStart()+"");
						map.put("limit", getLimit()+"");
						map.put("packageType",packageType);
						map.put("orgName", orgName);
						map.put("projectName", projectName);
						return map;
					}
		};
		mRequestQueue.add(request);
	}
		
	void refresh(){
		// Order matters: paging is reset and the old rows are dropped before the request, so the
		// response fills an empty list from the first page.
		this.setStart(0);
		listData.clear();
		loadData();
	}	
	
	@Override
	public void onStop(){
		super.onStop();
		// Cancels pending requests tagged with this activity, so no callback updates the list
		// while the screen is stopped.
		mRequestQueue.cancelAll(this);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Shuts down the queue created in init; it is not reused after this.
		mRequestQueue.stop();
	}
	
	/**
	 * Renders listData as two row types: project headers and solution rows.
	 */
	class ListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 0 = project header row, 1 = solution row
		@Override
		public int getItemViewType(int position) {		
			// String concatenation turns a missing "group" key into "null", so solution records,
			// which lack that key, get type 1 and header maps get type 0.
			Map item = listData.get(position);
			String group = ""+item.get("group");	
			if(group!=null&&!group.equals("null")){
			 return 0;
			}else{
			 return 1;
			}
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Header rows are not clickable; only solution rows reach onListItemClick.
			int t = getItemViewType(position);
			if(t==1){
				return true;
			}else{
				return false;
			}
		}
		
		@Override
		public int getViewTypeCount() {
			// Two view types let the ListView recycle each row only as its own kind, so the tag
			// casts in getView match the inflated layout.
			return 2;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {		
			Map item = listData.get(position);
			String group = ""+item.get("group");
			String groupSub = ""+item.get("groupSub");
			
			int t = getItemViewType(position);			
			
			switch(t){
				case 0:
					// The view holder stored in the tag avoids repeated findViewById calls on
					// recycled rows.
					ViewHolderHeader viewHolderHeader = null ;
					if(convertView == null){
						convertView = layoutInflater.inflate(R.layout.header_pm_majorsolutions, null);
						viewHolderHeader = new ViewHolderHeader();
						viewHolderHeader.projectName = (TextView)convertView.findViewById(R.id.projectName);				
						viewHolderHeader.projectSub = (TextView)convertView.findViewById(R.id.projectSub);
						convertView.setTag(viewHolderHeader);
					}else{
						viewHolderHeader = (ViewHolderHeader)convertView.getTag();
					}	
					viewHolderHeader.projectName.setText(group);
					viewHolderHeader.projectSub.setText(groupSub);
					break;
				case 1:
					ViewHolder viewHolder = null ;
					if(convertView == null){
						convertView = layoutInflater.inflate(R.layout.item_pm_solutions, null);
						viewHolder = new ViewHolder();
						viewHolder.title = (TextView)convertView.findViewById(R.id.title);				
						viewHolder.subTitle = (TextView)convertView.findViewById(R.id.subTitle);
						convertView.setTag(viewHolder);
					}else{
						viewHolder = (ViewHolder)convertView.getTag();
					}
					// lightNumb must parse as an integer; a count above zero switches the subtitle
					// to the red variant below.
					int lightNumb = Integer.parseInt(item.get("lightNumb")+"");
					String titleText = "";
					if(lightNumb>0){
						// Html.fromHtml collapses plain spaces, so &nbsp; keeps the gap between
						// the two fields; a positive count is shown in red.
						titleText="<font color=red>亮灯:"+item.get("lightNumb")+"</font>&nbsp;&nbsp;&nbsp;&nbsp;方案类型:"+item.get("packageType");
					}else{
						titleText="亮灯:"+item.get("lightNumb")+"&nbsp;&nbsp;&nbsp;&nbsp;方案类型:"+item.get("packageType");
					}
					viewHolder.title.setText(""+item.get("packageName"));		
					// The subtitle is parsed as HTML so the font colour and the &nbsp; spacing
					// take effect.
					viewHolder.subTitle.setText(Html.fromHtml(titleText));
					break;
			}	
			return convertView;		
		}
	}	
	
	/**
	 * Caches the two text views of a project header row.
	 */
	private class ViewHolderHeader{
		TextView projectName,projectSub;
	}
	
	/**
	 * Caches the title and subtitle views of a solution row.
	 */
	private class ViewHolder{
		TextView title, subTitle;
	}
}
