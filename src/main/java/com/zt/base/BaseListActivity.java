package com.zt.base;

import android.app.ActionBar;
import android.app.ListActivity;
import android.os.Bundle;

import com.zt.App;

/**
 * A list screen of the app: kept by App, so that exit() ends it, with the action bar's home as
 * back. A screen that sets no layout of its own gets ListActivity's plain list.
 */
public class BaseListActivity extends ListActivity {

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
