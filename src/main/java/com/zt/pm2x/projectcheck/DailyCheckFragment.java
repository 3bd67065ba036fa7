/*
 * Shows a paged list of daily project checks for one organization, filtered by a check name picked
 * from a popup. onCreate reads the organization arguments, installs the adapter and calls
 * loadStage, which fetches the check names, selects the first one and starts loadData. loadData
 * posts the paging values, checkNameId and the organization fields, then appends the returned rows
 * to listData for MyListAdapter to render. Picking another name calls refresh, which empties the
 * list and restarts from start 0, and tapping a row opens ProblemListActivity for that row.
 */
package com.zt.pm2x.projectcheck;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.OnPullToRefreshListener;
import com.zt.base.PullToRefreshListFragment;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyCheckFragment extends PullToRefreshListFragment{

	private TextView checkNameView;
	/**
	 * Filled from the first fetched name in loadStage or from a popup pick, and sent by every
	 * loadData request.
	 */
	private String checkNameId ="";
	/**
	 * Maps with "id" and "checkName" keys; null until the check-name response arrives, and while
	 * null the popup never opens.
	 */
	private List checkNameList;
	/**
	 * Built on the first showPopCheckName call and reused afterwards.
	 */
	private PopupWindow popCheckName;
	private MyListAdapter adapter;
	/**
	 * Rows from every loaded page pile up here; only refresh empties it, and both the adapter and
	 * onListItemClick index into it by position.
	 */
	private List listData = new ArrayList();
	private HkDialogLoading alert;
	/**
	 * Held per instance; onCreate reads them from this fragment's arguments, and loadData sends
	 * them.
	 */
	private String mOrgId;
	private String mOrgName;
	
	
	public DailyCheckFragment() {
        
    }
    /**
     * onCreate reads these two argument keys back, so the fragment needs arguments set this way
     * before it is created.
     */
    public static DailyCheckFragment newInstance(String orgName,String orgId) {
    	Bundle args = new Bundle();
        args.putString("orgName", orgName);
        args.putString("orgId", orgId);
    	DailyCheckFragment myFragment = new DailyCheckFragment();
        myFragment.setArguments(args);
        return myFragment;
    }
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mOrgName = getArguments().getString("orgName");
		mOrgId = getArguments().getString("orgId");
		alert = new HkDialogLoading(getActivity());
		adapter = new MyListAdapter();
		setListAdapter(adapter);
		// Only the check-name request starts here; the first list load waits until those names
		// arrive.
		loadStage();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_pm2x_dailycheck,container, false);
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
		
		checkNameView = (TextView)view.findViewById(R.id.checkName);
		checkNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopCheckName(v);
			}
		});
		
		getListView().setOnScrollListener(this);
		// The start and limit passed in are ignored; loadData reads getStart and getLimit itself
		// when the request is built.
		setOnPullToRefreshListener(new OnPullToRefreshListener() {
			@Override
			public void onRefresh(int start,int limit) {
				loadData();
			}
		});
		
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {	
		// Each row must carry non-null "id" and "projectId" values, because toString is called on
		// both.
		Map item = (Map)listData.get(position);
		String idStr = item.get("id").toString();
		Intent intent = new Intent();
		intent.setClass(getActivity(), com.zt.pm2x.projectcheck.ProblemListActivity.class);
		intent.putExtra("id", idStr);
		intent.putExtra("projectId", item.get("projectId").toString());
		startActivity(intent);
		
		super.onListItemClick(l, v, position, id);
	}	
	
	class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			Map map = (Map) listData.get(position);
			return map;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map item = (Map)getItem(position);
			ViewHolder viewHolder;
			// The inflated row keeps its ViewHolder as its tag, so recycled rows skip the
			// findViewById lookups.
			if(convertView==null){
				convertView = View.inflate(getContext(),R.layout.z_base_item2, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView)convertView.findViewById(R.id.textViewMainListItem);
				viewHolder.subTitle= (TextView)convertView.findViewById(R.id.textViewSubListItem);
				viewHolder.light= (ImageView)convertView.findViewById(R.id.light);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}

			viewHolder.light.setVisibility(View.GONE);
			// Numbering is one-based: position 0 shows "1、" followed by the project name.
			viewHolder.title.setText((position+1)+"、"+item.get("projectName"));
			
			String evalInfo = "" + item.get("evalInfo");
			String[] arrayAll =evalInfo.split(",");
			// evalInfo holds three comma-separated counts. For example, "3,2,1" gives
			// 【需整改:3 ，  已整改:2 ，  整改合格:1】. A missing value or fewer parts show nothing.
			evalInfo = arrayAll.length < 3 ? "" : "【需整改:"+arrayAll[0]+" ，  已整改:"+arrayAll[1]+" ，  整改合格:"+arrayAll[2]+"】";
			
			// Each field is joined by string concatenation, so a missing field prints as the text
			// "null".
			String lableInfo = "所属组织:"+item.get("orgName")
								+ "    分公司:"+item.get("areaUnit")
								+ "    项目经理:"+item.get("projectManager")  
								+ "\n施工阶段:"+item.get("constructionStage")  
								+ "    检查类别:"+item.get("checkType")
								+ "\n整改通知:"+evalInfo
								+ "\n罚款:"+item.get("punishment")+"元"
								+ "    押金:"+item.get("deposit")+"元"
								+ "    奖励:"+item.get("totalAward")+"元"
								+ "\n检查日期:"+item.get("checkDate");
			
			viewHolder.subTitle.setText(lableInfo);
			
			return convertView;
		}
		
	}
	
	class ViewHolder{
		TextView title;
		TextView subTitle;
		ImageView light;
	}
	
	
	/**
	 * 弹出检查名称选择列表
	 */
	void showPopCheckName(View btn) {
		if(checkNameList!=null){
			// Later calls reuse this popup and its adapter.
			if (popCheckName == null) {			
				SimpleAdapter adapter = new SimpleAdapter(getActivity(), checkNameList, R.layout.z_base_item3,
						new String[] { "checkName" }, new int[] { R.id.fieldLabel });
				View view = android.view.View.inflate(getActivity(), R.layout.listview_pop, null);
				ListView listView = (ListView) view.findViewById(R.id.lv_pop);
				listView.setAdapter(adapter);
				listView.setFocusable(true);
				// 点击 空白处 事件
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						popCheckName.dismiss();
					}
				});
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int itemPosition, long itemId) {
						Map item = (Map)checkNameList.get(itemPosition);
						popCheckName.dismiss();
						// The +"" turns a null id into the text "null", and that text is then sent
						// as checkNameId.
						checkNameId = item.get("id")+"";
						checkNameView.setText(item.get("checkName")+"");
						
						// A new name starts a fresh first page rather than adding to the rows
						// already shown.
						refresh();

					}
				});
				
				popCheckName = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
				popCheckName.setAnimationStyle(R.style.popupAnimal);
				popCheckName.setFocusable(true);
				// The ARGB value gives a half-transparent black backdrop behind the list.
				popCheckName.setBackgroundDrawable(new ColorDrawable(0x50000000));
			}
			popCheckName.showAsDropDown(btn);
		}
		
	}
	
	public void refresh() {
		// Clearing and notifying first empties the screen at once; resetting start to 0 makes the
		// next request fetch the first page.
		listData.clear();
		adapter.notifyDataSetChanged();
		setStart(0);
		loadData();
	}
	
	/***************************************************/
	// 数据通信
	
	/**
	 * 查询检查名称
	 */
	void loadStage() {
		BaseStringRequest request = new BaseStringRequest(1, LoginData.getServerName()+ "/padPm2X.do?method=getCheckNameForDaily",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						checkNameList = Util.jsonToList(response);
						// With an empty list no name is selected and no check list is loaded.
						if(checkNameList.size()>0){
							Map item = (Map)checkNameList.get(0);
							checkNameId = item.get("id")+"";
							checkNameView.setText(item.get("checkName")+"");
							loadData();
						}
					}
				}, null) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "1");
				return map;
			}
		};
		VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
	}
	
	/**
	 * 查询数据列表
	 */
	void loadData() {
		// Each load shows the loading dialog; both the success and the error listener dismiss it.
		alert.show();
		BaseStringRequest request = new BaseStringRequest(1, 
				LoginData.getServerName()+ "/padPm2X.do?method=getDailyCheckListX",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// New rows are appended, so repeated loads add pages.
						listData.addAll(Util.jsonToList(response));
						adapter.notifyDataSetChanged();
						alert.dismiss();
					}
				},
				new Response.ErrorListener() {
	    			@Override  
	    			public void onErrorResponse(VolleyError error) {  
	    				alert.dismiss();
	    			}  
	    		}
				) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// These values are read when the request is sent, so they reflect the paging state
				// at that moment.
				map.put("limit", getLimit()+"");
				map.put("start", getStart()+"");
				map.put("checkNameId", checkNameId+"");
				map.put("orgId", mOrgId);
				map.put("orgName", mOrgName);
				return map;
			}
		};
		VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
	}
	
	/**
	 * 比较需整改、已整改、整改合格数量,得出红绿灯颜色
	 */
	private String getLight(String evalInfo){
		String color = null;
		String[] array =evalInfo.split(",");
		if(evalInfo.length()>0){
			int n1 = Integer.parseInt(array[0]);
			int n2 = Integer.parseInt(array[1]);
			int n3 = Integer.parseInt(array[2]);
			if(n1!=0){
				if(n1>n2){
					color = "red";
				}else if(n1==n2&&n2>n3){
					color = "yellow";
				}else if(n1==n2&&n2==n3){
					color = "green";
				}
			}
		}
		return color;
	}
}
