/*
 * Hosts the project-check tabs and starts the screen for adding a new check. The three check-list
 * fragments are created once in onCreate and reused by getItems, so onActivityResult can refresh
 * those same instances; the ranking and post-score tabs get a new fragment on each call. Each add
 * menu item maps to a type code (3, 1 or 8). The code first passes a server permission check
 * cached in canAdd, then goes to AddCheckActivity both as an extra and as the request code, and
 * that code picks the fragment to refresh.
 */
package com.zt.pm2x.projectcheck;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.BaseTabActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseTabActivity {

	private HkDialogLoading alert;
	private String orgId;
	private String orgName;
	/**
	 * Stays false until a permission check succeeds; once true, later adds skip the request. A
	 * denial is not cached, so each attempt asks again.
	 */
	private boolean canAdd;
	private BigCheckFragment bigCheckFragment;
	private DailyCheckFragment dailyCheckFragment;
	private SpecialCheckFragment specialCheckFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orgId = getIntent().getStringExtra("orgId");
		orgName = getIntent().getStringExtra("orgName");
		alert = new HkDialogLoading(this);
		bigCheckFragment = BigCheckFragment.newInstance(orgName, orgId);
		dailyCheckFragment = DailyCheckFragment.newInstance(orgName, orgId);
		specialCheckFragment = SpecialCheckFragment.newInstance(orgName, orgId);
	}

	@Override
	public String[] getTabTitles() {
		// The order must match the positions handled in getItems.
		return new String[] { "大检查", "日常检查", "专项检查", "综合排名", "岗位得分" };
	}

	@Override
	public Fragment getItems(int position) {
		ListFragment fragment;
		switch (position) {
		case 0:
			fragment = bigCheckFragment;
			break;
		case 1:
			fragment = dailyCheckFragment;
			break;
		case 2:
			fragment = specialCheckFragment;
			break;
		case 3:
			fragment = RankingFragment.newInstance(orgName, orgId);
			break;
		case 4:
			fragment = PostScoreFragment.newInstance(orgName, orgId);
			break;
		default:
			// Positions beyond 4 get a new DailyCheckFragment created without orgName or orgId.
			fragment = new DailyCheckFragment();
			break;
		}
		return fragment;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pm2x_projectcheck_add, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.menu_bigcheck:
			if (!canAdd) {
				checkPersion(3);
			} else {
				gotoAdd(3);
			}
			result = true;
			break;
		case R.id.menu_dailycheck:
			if (!canAdd) {
				checkPersion(1);
			} else {
				gotoAdd(1);
			}
			result = true;
			break;
		case R.id.menu_spicialcheck:
			if (!canAdd) {
				checkPersion(8);
			} else {
				gotoAdd(8);
			}
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Asks for the pm2AreaCheckAdd permission; if granted, it opens the add screen with the same
	 * type, otherwise it shows a toast, and a network error shows another toast.
	 */
	private void checkPersion(final int type) {
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/padPm.do?method=checkPermission",
				new Response.Listener<String>() {

					public void onResponse(String response) {
						Map map = Util.getMapForJson(response);
						alert.dismiss();
						// A missing canDo becomes "null", which parses as false.
						canAdd = Boolean.parseBoolean(map.get("canDo")+"");
						if (canAdd) {
							gotoAdd(type);
						} else {
							Toast toast = Toast.makeText(
									getApplicationContext(), "您没有权限",
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}

				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast toast = Toast.makeText(
								getApplicationContext(), "请求失败，请检查网络",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("permission", "pm2AreaCheckAdd");
				return map;
			}
		};
		VolleySingleton.getInstance(MainActivity.this).addToRequestQueue(
				request);
	}

	private void gotoAdd(int type) {
		Intent intent = new Intent(this, AddCheckActivity.class);
		// The type travels as a string extra and as the int request code that onActivityResult
		// switches on.
		intent.putExtra("type", type + "");
		this.startActivityForResult(intent, type);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK triggers a refresh, and super is called only in that case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				dailyCheckFragment.refresh();
				break;
			case 3:
				bigCheckFragment.refresh();
				break;
			case 8:
				specialCheckFragment.refresh();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
