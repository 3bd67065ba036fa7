package com.zt.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * A notice with one OK button, shown from a screen's (framework) fragment manager.
 */
public class SimpleAlert1 extends DialogFragment {

	public static SimpleAlert1 getInstance(String message) {
		SimpleAlert1 alert = new SimpleAlert1();
		Bundle args = new Bundle();
		args.putString("message", message);
		alert.setArguments(args);
		return alert;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle("提示")
				.setMessage(getArguments().getString("message"))
				.setPositiveButton("确定", null).create();
	}
}
