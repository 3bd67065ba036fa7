/*
 * Hosts two swipeable tabs, maintenance records and fault records, for the equipment whose
 * parentId and projectId arrive in the intent, and lets the user add either kind from the menu.
 * Listeners on the tab strip and the ViewPager keep the two in step. A menu choice stores the
 * record kind in type. It then opens AddMaintenanceActivity directly if add permission was already
 * granted, or first asks the server. When the add screen returns RESULT_OK, type decides which
 * fragment reloads; type is saved across recreation so that this choice survives.
 */
package com.zt.pm2x.machineequip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseFragmentActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.base.tab.OnTabSelectListener;
import com.zt.base.tab.SegmentTabLayout;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaintenanceActivity extends BaseFragmentActivity {
	private HkDialogLoading alert;
	public String parentId;
	private String projectId;
	private List listData=new ArrayList();
	/**
	 * Cached permission result; once it is true, the server is not asked again while this activity
	 * lives.
	 */
	private boolean canAdd;
	/**
	 * 0 for a maintenance record and 1 for a fault record; the menu sets it, and it is read when
	 * the add screen returns.
	 */
	private int type;
	private MaintenanceFragment1 fragment1;
	private MaintenanceFragment2 fragment2;
	
	private ImageLoader imageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2x_maintenance);
		init();
		// Restored after init, so type is correct before any result from the add screen is
		// delivered.
		if(savedInstanceState!=null){
			type=savedInstanceState.getInt("type",0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
	}
	
	private void init(){
		alert=new HkDialogLoading(this);
		parentId=getIntent().getStringExtra("parentId");
		projectId=getIntent().getStringExtra("projectId");

		imageLoader=VolleySingleton.getInstance(this).getImageLoader();
		
		// After recreation, the fragment manager already holds the pager's fragments under the
		// FragmentPagerAdapter tag built from the pager id and position. Reusing them keeps
		// fragment1 and fragment2 pointing at the instances on screen, so loadData reaches the
		// visible lists.
		Fragment restored1=getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.vp+":0");
		Fragment restored2=getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.vp+":1");
		fragment1=restored1!=null?(MaintenanceFragment1)restored1:new MaintenanceFragment1();
		fragment2=restored2!=null?(MaintenanceFragment2)restored2:new MaintenanceFragment2();
		// Two titles, matching the adapter's count of two pages.
		String[] mTitles = {"维保记录", "故障记录"};

		tabLayout_1 = (SegmentTabLayout) findViewById(R.id.tl_3);
		vp=(ViewPager) findViewById(R.id.vp);

		vp.setAdapter(new MyPageAdapter(getSupportFragmentManager()));
		tabLayout_1.setTabData(mTitles);
		// Swiping moves the tab highlight, and tapping a tab moves the pager.
		vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {}
			@Override
			public void onPageSelected(int position) {
				tabLayout_1.setCurrentTab(position);
			}
		});
		tabLayout_1.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				vp.setCurrentItem(position);
			}
			@Override
			public void onTabReselect(int position) {}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pm2x_maintenace_add, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result=true;
		switch (item.getItemId()) {
		case R.id.menu_weibao:
			type=0;
			// Both menu items share this path and differ only in the type they set.
			if(!canAdd){
				checkPersion();
			}else{
				gotoAdd();
			}
			break;
		case R.id.menu_guzhang:
			type=1;
			if(!canAdd){
				checkPersion();
			}else{
				gotoAdd();
			}
			break;
		default:
			result=super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	
	private void checkPersion(){
		alert.show();
		String url = LoginData.getServerName() + "/padPm.do?method=checkPermission";
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				Map obj=Util.getMapForJson(result);
				alert.dismiss();
				// canDo is parsed as text. A missing key gives null, which parses to false; only
				// true, ignoring case, parses to true. A denial leaves canAdd false, so the next
				// tap asks again.
				canAdd=Boolean.parseBoolean(obj.get("canDo")+"");
				if(canAdd){
					gotoAdd();
				}else{
					Toast toast = Toast.makeText(getApplicationContext(), "您没有权限", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On failure canAdd is left unchanged and no message is shown.
				alert.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params=new HashMap<String,String>();
				// The permission name and the project id are sent as form parameters.
				params.put("permission", "machineEquipAdd");
				params.put("projectId", projectId);
				return params;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
	
	private void gotoAdd(){
		Intent intent=new Intent(this,AddMaintenanceActivity.class);
		intent.putExtra("parentId", parentId);
		intent.putExtra("type", type);
		// Request code 1 is not checked in onActivityResult; only the result code matters.
		startActivityForResult(intent,1);
	}
	
	SegmentTabLayout tabLayout_1;
    ViewPager vp;
	
	private class MyPageAdapter extends FragmentPagerAdapter {
		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the held instances rather than new ones, so the fields stay the fragments
			// actually in use.
			return position==0?fragment1:fragment2;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
	
	/**
	 * Exposes the shared Volley image loader obtained in init.
	 */
	public ImageLoader getImageLoader(){
		return imageLoader;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			// type still holds the kind chosen before the add screen opened: 0 reloads the
			// maintenance list, and any other value reloads the fault list.
			if(type==0){
				fragment1.loadData();
			}else{
				fragment2.loadData();
			}
		}
	}
}
