/*
 * Shows a tab whose whole view is one TextView with a fixed label, created in code with no layout
 * file. newInstance only calls the no-argument constructor and passes no arguments.
 */
package com.zt.pmstander.supplychain;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BlacklistFragment extends Fragment {
	Activity ac;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ac = this.getActivity();
		TextView t = new TextView(ac);
		t.setText("黑名单");
		return t;
	}

	public static BlacklistFragment newInstance() {
		BlacklistFragment tabFragment = new BlacklistFragment();
		return tabFragment;

	}
}
