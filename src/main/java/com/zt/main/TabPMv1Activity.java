/*
 * Shows the activity_main_pmv1 layout, which supplies all of its content; back closes the
 * activity.
 */
package com.zt.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zt.R;

public class TabPMv1Activity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_pmv1);
	}
	
	public void back(View view){
		finish();
	}
}
