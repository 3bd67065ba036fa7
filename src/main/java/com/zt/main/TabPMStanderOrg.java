/*
 * Shows two grids for project standardisation. The first is a fixed menu built from three parallel
 * arrays, and each tile launches an activity resolved by class name. The second lists
 * organisations that a Volley POST fetches from the server; tapping one opens PMprojectActivity
 * for that orgId. The isInit flag, onResume, setUserVisibleHint and onStop together ensure the
 * request is sent at most once while a load is pending or has succeeded, and sent again after a
 * stop that left the list empty.
 */
package com.zt.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.data.LoginData;
import com.zt.pmstander.PMprojectActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 项目标准化 --- 组织号
 */

public class TabPMStanderOrg extends Fragment{
	
	/**
	 * mGridView1 holds the fixed menu and mGridView2 holds the organisations loaded from the
	 * server.
	 */
	private GridView mGridView1,mGridView2;
	private Activity context;
	private RequestQueue mRequestQueue;
	private HkDialogLoading alert;

	/**
	 * Both lists hold maps with the keys orgName and img, plus class for the first list or orgId
	 * for the second. listData2 starts empty and is the same object bound to mAdapter2, so
	 * appending to it and calling notifyDataSetChanged shows the new entries.
	 */
	List listData1 = new ArrayList();
	List listData2 = new ArrayList();
	SimpleAdapter mAdapter1,mAdapter2;
	
	private ScrollView sv;
	private boolean isInit;


	/**
	 * item, itemImage and className are parallel arrays, so index i describes one tile.
	 * createList1 loops over item.length, so the other two arrays need at least that many entries.
	 */
	String item[] = {"集团大检查","集团大检查","集团标杆","高温慰问","标准化报告",
			"大型机械","场内管理","竣工达标","项目评价","实测报告"};
	int itemImage[] = {R.drawable.ic_pm2_groupcheck, R.drawable.icon_groupcheck, R.drawable.icon_ploe,
			R.drawable.icon_templater,R.drawable.ic_projectass,R.drawable
			.ic_pm_machineequip,
			R.drawable.ic_pm_sitement,R.drawable.ic_pm_compeval,R.drawable
			.ic_pm_projecteval,R.drawable.icon_teamrankdesk};

	/**
	 * These class names are resolved by reflection only when a tile is tapped, so a wrong name is
	 * not caught until that tile is tapped.
	 */
	String[] className = {"com.zt.pmstander.groupcheck.GroupCheckListActivity",
			"com.zt.pmstander.PMprojectCheckList2014Activity",
			"com.zt.pmstander.ploeassessment.PMPloeAssessmentYear",
			"com.zt.TemplateYearActivity","com.zt.ProjectAssActivity",
			"com.zt.pmstander.machineequip.ProjectList",
			"com.zt.pmstander.sitemanagement.ProjectList",
			"com.zt.pmstander.compeval.ProjectListActivity",
			"com.zt.pmstander.projecteval.YearActivity" ,
			"com.zt.pmstander.measuredteamrank.MainYearActivity" };

	public static TabPMStanderOrg newInstance() {
		TabPMStanderOrg fragment = new TabPMStanderOrg();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_pm, container, false);
		init(view);
		return view;
	}
	
	void init(View view){
		context = this.getActivity();
		// An existing queue is kept if init runs again on the same instance.
		if(mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(context);
		alert = new HkDialogLoading(context);
		sv =(ScrollView) view.findViewById(R.id.sv_pm);
		mGridView1 = (GridView)view.findViewById(R.id.mgrid1);
		mGridView2 = (GridView)view.findViewById(R.id.mgrid2);

		listData1 = createList1();
		mAdapter1 = new SimpleAdapter(context,listData1,R.layout.item_image_text1,new String[]
			{"orgName","img"},new int[]{R.id.item_text,R.id.item_iv});
		mAdapter2 = new SimpleAdapter(context,listData2,R.layout.item_image_text1,new String[]
				{"orgName","img"},new int[]{R.id.item_text,R.id.item_iv});
		mGridView1.setAdapter(mAdapter1);
		mGridView2.setAdapter(mAdapter2);

		mGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adv, View view,int position, long id) {

				Map item =  (Map)listData1.get(position);
				String orgName = item.get("orgName")+"";
				String className = item.get("class")+"";
				try {
					// If the class cannot be found, the stack trace is printed and no activity
					// starts.
					Class turnClass = Class.forName(className);
					Intent intent = new Intent(context,turnClass);
					// Only this label receives a "title" extra, and every menu tile passes an
					// empty orgId.
					if(orgName.equals("高温慰问")){
						intent.putExtra("title","高温慰问");
					}
					intent.putExtra("name", orgName);
					intent.putExtra("orgId", "");
					startActivity(intent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		mGridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adv, View view,int position, long id) {

				Map item =  (Map)listData2.get(position);
				String orgName = item.get("orgName")+"";
				String orgId = item.get("orgId")+"";
				Intent intent = new Intent(context, PMprojectActivity.class);
				intent.putExtra("orgId", orgId);
				intent.putExtra("orgName", orgName);
				startActivity(intent);

			}
		});
	}

	/**
	 * For example, i = 4 produces a map with the label item[4], its drawable, and class
	 * "com.zt.ProjectAssActivity".
	 */
	List createList1()
	{
		List list = new ArrayList();
		for(int i = 0; i < item.length; i++ ){
			Map itemout = new HashMap();
			itemout.put("orgName",item[i]);
			itemout.put("img",itemImage[i]);
			itemout.put("class",className[i]);
			list.add(itemout);
		}
		return list;
	}

	/**
	 * The response must be a JSON array of objects, each with string fields orgId and orgName. On
	 * malformed input or a missing key, the JSONException is caught and the list keeps only the
	 * objects parsed before it, which may be none. Every entry uses the same folder icon.
	 */
	List createList2(String strReturn) {
		List list = new ArrayList();
		try {
			JSONArray jsonArray = new JSONArray(strReturn);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String orgId = jsonObj.getString("orgId");
				String orgName = jsonObj.getString("orgName");
				Map item = new HashMap();
				item.put("orgId", orgId);
				item.put("orgName", orgName);
				item.put("img", R.drawable.icon_folder);
				list.add(item);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	void loadData() {
		// The request is a POST that sends the parameter os=android and the login session as a
		// JSESSIONID cookie.
		String url = LoginData.getServerName() + "/pad.do?method=getPMOrgList";
		StringRequest request = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				List list = createList2(response);
				// An empty result leaves the grid unchanged and isInit stays true, so there is no
				// new request until onStop finds listData2 still empty and clears the flag.
				if(list.size() > 0){
					listData2.addAll(list);
					mAdapter2.notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isInit = false;
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String,String> map = new HashMap<String, String>();
				map.put("Cookie", "JSESSIONID="+LoginData.getLoginSessionId());
				return map;
			}
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("os", "android");
				return map;
			}
		};
		// The tag lets onStop cancel every request this fragment started.
		request.setTag(this);
		mRequestQueue.add(request);

	}

	void loadViewData(){
		// The flag is set before the request starts and is cleared when the load fails or is
		// cancelled before data arrived, so the load is retried later.
		isInit = true;
		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This handles a fragment that is already visible when it resumes, where no visibility
		// change will arrive.
		if(this.getUserVisibleHint() && !isInit){
			loadViewData();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The null check covers a call that arrives before init has created the queue; in that
		// case onResume sends the request later.
		if(isVisibleToUser && !isInit && mRequestQueue != null){
			loadViewData();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Once the request is cancelled, its callbacks do not run after the fragment has stopped.
		mRequestQueue.cancelAll(this);
		if(listData2.isEmpty()) isInit = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The queue created in init is stopped only when the fragment itself is destroyed.
		if(mRequestQueue != null) mRequestQueue.stop();
	}

}
