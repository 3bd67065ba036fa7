/*
 * Hosts PM2OrgFragment5 with an up arrow in a white action bar. onCreate registers the activity in
 * App's activity list before adding the fragment to fragment_5j_container; both the up button and
 * the back key pop it from that list and then finish, so registration and removal stay paired.
 */
package com.zt.pm2;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;

import com.zt.App;
import com.zt.R;
import com.zt.data.CommonFunction;
import com.zt.main.PM2OrgFragment5;

public class PM5JActivity extends FragmentActivity {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this comes first;
		// the spinner it enables is then hidden.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		App.getInstance().addActivity(this);
		CommonFunction cf = new CommonFunction();
		cf.setActionBarMenuVisible(this);
		setProgressBarIndeterminateVisibility(false);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.color.white));
		
		this.setContentView(R.layout.pm5j_main);
		Fragment fragment = PM2OrgFragment5.newInstance();
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction far = fm.beginTransaction();
		far.add(R.id.fragment_5j_container, fragment);
		far.commit();		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow is handled here and consumed by returning true; other items go to the
		// superclass.
		if(item .getItemId() == android.R.id.home)
        {
        	App.getInstance().popActivity();
			finish();
        }
		else{
			return super.onOptionsItemSelected(item);
		}
        return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//点击返回触发退出方法
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed after popping, so the default back handling does not run.
			App.getInstance().popActivity();
			finish();
        return true;
        }
		else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
