/*
 * Shows a server-fetched list of photo or configuration types for one project and sends each
 * tapped row on to either a building list or a description list. The intent supplies the project
 * id and name, an optional building name, parent id, photo type id and request URL, and these are
 * posted back as parameters on every load. Adding a record first asks the server for permission
 * and caches a positive answer in canAdd, then opens DescAddActivity with a trimmed copy of the
 * current rows. A RESULT_OK from either child activity reloads the list.
 */
package com.zt.pmstander.sitemanagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoTypeList extends BaseListActivity {

	private HkDialogLoading alert;
	private RequestQueue mRequestQueue;
	private List listData = new ArrayList();
	private PhotoTypeAdapter adapter;
	private String projectId,buildingPhotoTypeId,requestUrl,parentId,buildingName,projectName;;
	/**
	 * Starts false and is set only by the permission response in checkPersion; once true, later
	 * taps on the add item skip the server check for the life of this activity.
	 */
	private boolean canAdd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		init();
	}
	void init(){	
		alert = new HkDialogLoading(this);
		mRequestQueue  = Volley.newRequestQueue(this);
		Intent i = this.getIntent();
		projectId=i.getStringExtra("id");
		buildingPhotoTypeId=i.getStringExtra("buildingPhotoTypeId");
		projectId=i.getStringExtra("id");
		requestUrl= i.getStringExtra("requestUrl");
		buildingName=i.getStringExtra("buildingName");
		parentId=i.getStringExtra("parentId");
		// Without a requestUrl extra the list comes from the site-manage config endpoint.
		if(requestUrl==null)
			requestUrl="/pad.do?method=getSiteManageConfigList";
		projectName=i.getStringExtra("projectName");
		adapter=new PhotoTypeAdapter(this,listData,mRequestQueue);
		setListAdapter(adapter);
		// A transparent selector removes the pressed highlight from list rows.
		getListView().setSelector(android.R.color.transparent);
		loadData();
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Each row must carry non-null "id" and "type" values, because toString is called on both.
		Map m=(Map)listData.get(position);
		String mid = m.get("id").toString();
		String type=m.get("type").toString();
		Intent i = new Intent();
		// A buildingPhotoTypeId from the intent overrides the row id, so every row forwards that
		// same id; without it the tapped row's own id is passed.
		if(buildingPhotoTypeId!=null)
			i.putExtra("id",buildingPhotoTypeId);
		else
			i.putExtra("id", mid);
		i.putExtra("projectId", projectId);
		i.putExtra("projectName", projectName);
		i.putExtra("buildingName", buildingName);
		
		i.putExtra("type", type);
		// Concatenating with "" turns a missing buildingTypeId into the text "null" instead of
		// throwing.
		i.putExtra("buildingTypeId", m.get("buildingTypeId")+"");
		// Rows whose type equals this exact label open BuildingList and every other type opens
		// DescList; request code 2 makes a RESULT_OK trigger a reload in onActivityResult.
		if(type.equals("楼号相关")){
			i.setClass(this, BuildingList.class);
		}else{
			i.setClass(this, DescList.class);
		}
		startActivityForResult(i,2);
	}
	void loadData(){
		alert.show();
	      BaseStringRequest request = new BaseStringRequest(Method.POST, LoginData.getServerName()+requestUrl,
	        new Response.Listener<String>() {
	        @Override
	        public void onResponse(String response) {
	          List<Map<String, Object>> list = Util.jsonToList(response);
	          // Clearing before addAll replaces the rows rather than appending to them.
	          listData.clear();
	          listData.addAll(list);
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
	          protected Map<String, String> getParams() throws AuthFailureError {
	            Map<String, String> map = new HashMap<String, String>();
	            map.put("projectId", projectId);
	            map.put("projectName", projectName);
	            // Optional parameters are sent only when the intent supplied them.
	            if(buildingName!=null)
	            	map.put("buildingName", buildingName);
	            if(parentId!=null)
	            	map.put("parentId", parentId);
	            
	            return map;
	          };
	      };
	      mRequestQueue.add(request);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 comes from gotoAdd and code 2 from a row tap; any result other than RESULT_OK
		// leaves the list unchanged.
		if(requestCode==1){
			if(resultCode==RESULT_OK){
				loadData();
			}
		}
		else if(requestCode==2){
			if(resultCode==RESULT_OK){
				loadData();
			}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.new_menu, menu);
		// The first item of new_menu is hidden whenever a building name was passed in.
		if(buildingName!=null){
			menu.getItem(0).setVisible(false);
		}
		CommonFunction c=new CommonFunction();
		try {
			// setMenuIconVisible can throw these reflection exceptions; each one is only printed,
			// so the menu is still shown.
			c.setMenuIconVisible(menu,true);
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
	public boolean onOptionsItemSelected(MenuItem item){
		boolean result;
	    switch (item.getItemId()){
	    case R.id.menu_new:
	    	if(canAdd){
	    		gotoAdd();
	    	}else{
	    		checkPersion();
	    	}
	    	      
	        result=true;
	        break;
	    default:
	    	result=super.onOptionsItemSelected(item);
	    }
	    return result;
	}
	void gotoAdd(){
		// Each row is copied into a new map holding only type, typeId and id, so just those three
		// values travel in the intent extra.
		List list = new ArrayList();	
    	for(int i=0;i<listData.size();i++){
    		Map map = (Map)listData.get(i);
    		Map map2 = new  HashMap();
    		map2.put("type", map.get("type"));
    		map2.put("typeId", map.get("typeId"));
    		map2.put("id", map.get("id"));
    		list.add(map2);
    	}
    	
		Intent intent=new Intent(this,DescAddActivity.class);
		intent.putExtra("projectId", projectId);
		intent.putExtra("projectName", projectName);
		intent.putExtra("list", (Serializable)list);
		startActivityForResult(intent, 1);
	}
	void checkPersion(){
		// Ask the server whether the user may add site records
		alert.show();
	      BaseStringRequest request = new BaseStringRequest(Method.POST, LoginData.getServerName()+"/pad.do?method=checkSiteAddPermission",
	        new Response.Listener<String>() {
	        @Override
	        public void onResponse(String response) {
	          Map m=Util.getMapForJson(response);
	          alert.dismiss();
	          // A missing canAdd key becomes the text "null", which parseBoolean reads as false;
	          // only a value equal to "true", ignoring case, grants access.
	          canAdd=Boolean.parseBoolean(m.get("canAdd")+"");
	          if(canAdd){
	        	  gotoAdd();
	          }else{
	        	  Toast toast=Toast.makeText(getApplicationContext(), "您没有权限", Toast.LENGTH_LONG);
		          toast.setGravity(Gravity.CENTER, 0, 0);
		          toast.show();
	          }
	        }
	      }, 
	      new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	          alert.dismiss();
	          Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_LONG).show();
	        }
	      }
	      ) {
	          protected Map<String, String> getParams() throws AuthFailureError {
	            Map<String, String> map = new HashMap<String, String>();
	            map.put("projectId", projectId);	
	            return map;
	          };
	      };
	      mRequestQueue.add(request);
	}
	@Override
	public void onStop() {
		super.onStop();
		// Cancels queued requests whose tag is this activity.
		mRequestQueue.cancelAll(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatch threads, since the queue was created by and belongs to this
		// activity.
		mRequestQueue.stop();
	}
}
