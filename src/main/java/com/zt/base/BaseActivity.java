package com.zt.base;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

import com.zt.App;

/**
 * A screen of the app: kept by App, so that exit() ends it, with the action bar's home as back.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
}
