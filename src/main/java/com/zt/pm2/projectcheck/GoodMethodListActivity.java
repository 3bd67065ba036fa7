/*
 * Lists the recommended practices under parentId, each with numbered text and a server image that
 * opens in PhotoCheckActivity when tapped. Adding is gated by a permission check that runs only
 * when the add item is pressed while cando is false. If permission is granted, the add screen
 * opens at once, and a RESULT_OK return reloads the list.
 */
package com.zt.pm2.projectcheck;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.PhotoCheckActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodMethodListActivity extends BaseListActivity{
	private List listData=new ArrayList();
	private MyAdapter myAdapter;
	private String parentId;
	private HkDialogLoading alert;
	private String projectId;
	/**
	 * Starts false. It is only checked from the add menu, so once granted it is never asked for
	 * again in this activity.
	 */
	private boolean cando;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds 10dp of padding on the left, right and bottom. With clipToPadding off, rows scroll
		// through the padding instead of being cut at it.
		int leftandright=(int)Util.convertDpToPixel(10, this);
		getListView().setPadding(leftandright, 0,leftandright, leftandright);
		getListView().setClipToPadding(false);
		parentId=getIntent().getStringExtra("id");
		projectId=getIntent().getStringExtra("projectId");
		alert = new HkDialogLoading(this);
		myAdapter=new MyAdapter(this,listData);
		setListAdapter(myAdapter);
		loadData();
	}
	
	void loadData(){
		alert.show();
		BaseStringRequest myReq = new BaseStringRequest(Method.POST,LoginData.getServerName()+"/padPm.do?method=getRecommendPractice",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						listData.clear();
						// A flat list with no group headers, so a single row layout is enough.
						listData.addAll(Util.jsonToList(response));
						myAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, 
				new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
					}
				}){
			protected Map<String,String> getParams() throws AuthFailureError{
				Map<String,String> m=new HashMap<String,String>();
				m.put("parentId", parentId);
				return m;
			}};
		VolleySingleton.getInstance(this).addToRequestQueue(myReq);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater=getMenuInflater();
		inflater.inflate(R.menu.refrsh_new_menu, menu);
		return super.onCreateOptionsMenu(menu);}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean cansuper=true;
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			loadData();
			break;
		case R.id.menu_new:{
			// Without permission, the press starts the check instead; loadPermission opens the add
			// screen itself if access is granted.
			if (!cando) {
				loadPermission();
				break;
			}
			Intent intent=new Intent(this,AddGoodMethodActivity.class);
			intent.putExtra("parentId", parentId);
			// Request code 1, although onActivityResult checks only the result code.
			startActivityForResult(intent, 1);
		}break;
		default:
			cansuper=super.onOptionsItemSelected(item);
			break;
		}
		return cansuper;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK return reloads the list from the server; other results leave it as it is.
		if (resultCode==RESULT_OK) {
			loadData();
		}
	};

	private class MyAdapter extends BaseAdapter{
		private Context mContext;
		private List mList;
		public MyAdapter(Context context,List list){
			mContext=context;
			mList=list;
		}
		@Override
		public int getCount() {
			return mList.size();
		}
		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map item=(Map)getItem(position);
			ViewHolder holder=null;
			if(convertView==null){
				convertView=View.inflate(mContext, R.layout.item_pm2_goodmethod, null);
				holder=new ViewHolder();
				holder.evalContent=(TextView)convertView.findViewById(R.id.evalContent);
				holder.practiceImgName=(NetworkImageView)convertView.findViewById(R.id.practiceImgName);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			// Numbers rows from one: position 0 shows as "1、" followed by the text.
			holder.evalContent.setText((position+1)+"、"+item.get("evalContent"));
			holder.practiceImgName.setImageUrl(
					 LoginData.getServerName()+"/attachment/ProjectCheck/"+ item.get("practiceImgName"),
					VolleySingleton.getInstance(mContext).getImageLoader());
			holder.practiceImgName.setDefaultImageResId(R.drawable.ic_empty);
			
			// 点击图片放大显示
			final String photoPath="/attachment/ProjectCheck/"+ item.get("practiceImgName");
			holder.practiceImgName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GoodMethodListActivity.this, PhotoCheckActivity.class);
					intent.putExtra("photoPath", photoPath);
					intent.putExtra("isNetworkImage", true);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
		// holder start
	class ViewHolder{
		TextView evalContent ;
		NetworkImageView practiceImgName;
	}

	// holder end
	void  loadPermission(){
		alert.show();
		BaseStringRequest myReq = new BaseStringRequest(Method.POST,LoginData.getServerName()+"/padPm.do?method=checkPMProjectCheckList",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						alert.dismiss();
						Map map=Util.getMapForJson(response);
						cando=Boolean.parseBoolean(map.get("canDo")+"");
						// Continues the user's add request directly, so the menu item need not be
						// pressed a second time.
						if (cando) {
							Intent intent=new Intent(GoodMethodListActivity.this,AddGoodMethodActivity.class);
							intent.putExtra("parentId", parentId);
							startActivityForResult(intent, 1);
						}else{
							// Denial only shows a short toast; cando stays false, so the next
							// press checks again.
							Toast.makeText(GoodMethodListActivity.this, "您没有权限", Toast.LENGTH_SHORT).show();
						}
						}}, 
				new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
					}
				}){
			protected Map<String,String> getParams() throws AuthFailureError{
				Map<String,String> m=new HashMap<String,String>();
				m.put("projectId", projectId);
				return m;
			}};
		VolleySingleton.getInstance(this).addToRequestQueue(myReq);
	}
}
