/*
 * Lists shows fetched from the server and opens a ChatRoomActivity for the tapped one. loadData
 * shows the loading dialog, and the dialog is dismissed by both the reply and the error listener.
 * createList turns the JSON array into maps: their title and subtitle keys feed the SimpleAdapter,
 * and id and raw isEnd are kept for the click handler. onStop cancels queued requests, and
 * onRestart loads again only while the list is still empty.
 */
package com.zt.chatroom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//直播间
public class ChatRoomListActivity extends BaseListActivity {
    private SimpleAdapter mAdapter;
	private List listData = new ArrayList();
	private RequestQueue mRequestQueue;
	private HkDialogLoading alert;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
	}

	private void init() {
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		
		mAdapter = new SimpleAdapter(this, listData, R.layout.z_base_item,
				new String[] { "title","subtitle" }, new int[] { R.id.title,R.id.subTitle});
		setListAdapter(mAdapter);
		loadData();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Map item = (Map) listData.get(position);
		Intent intent = new Intent(this, ChatRoomActivity.class);
		// Values travel as strings, so a missing key arrives as "null". isEnd stays the raw code,
		// not its display text.
		intent.putExtra("parentId", ""+item.get("id"));
		intent.putExtra("title", ""+item.get("title"));
		intent.putExtra("isEnd", ""+item.get("isEnd"));
		startActivity(intent);

	}

	void loadData() {
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/pad.do?method=getShowPage",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List list=createList(response);
					    // Clearing and refilling keeps the same list object the SimpleAdapter was
					    // built with, so notifyDataSetChanged shows the new rows.
					    listData.clear();
					    listData.addAll(list);
					    mAdapter.notifyDataSetChanged();
					    alert.dismiss();
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						  alert.dismiss();
					}
				}) {

		};
		request.setTag(this);
		mRequestQueue.add(request);
	}
	
	
	List createList(String response){
	  List listData = new ArrayList<Map>();
	  
	  try {
          JSONArray jsonArray = new JSONArray(response);
		  for(int i=0;i<jsonArray.length();i++){
			JSONObject jsonObj = (JSONObject) jsonArray.get(i);
		    Map item = new HashMap();
		    item.put("title",jsonObj.getString("showName"));
		    String isEnd=jsonObj.getString("isEnd");
		    // "0" reads not started, "1" live, and any other value ended. The subtitle joins the
		    // report date and this status.
		    if(isEnd.equals("0")){
		    	isEnd="未开始";
		    }else if (isEnd.equals("1")){
		    	isEnd="直播中";
		    }else{
		        isEnd="直播结束";	
		    }
		    item.put("subtitle", "时间："+jsonObj.getString("reportDate")+"     状态："+isEnd);
		    item.put("id",jsonObj.getString("id"));
		    item.put("isEnd",jsonObj.getString("isEnd"));
		    listData.add(item);
		  }
				
	  } catch (JSONException e) {
	       // A missing key makes getString throw, and the rows built before it are still returned.
	       e.printStackTrace();
	  }
	  
	  return  listData;
	}
	

	@Override
	public void onStop() {
		super.onStop();
		mRequestQueue.cancelAll(this);

	}

	@Override
	public void onRestart() {
		super.onRestart();
		// A load cancelled in onStop is sent again.
		if (listData.isEmpty()) {
			loadData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRequestQueue.stop();
	}

}
