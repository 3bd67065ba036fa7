package com.zt.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A notice with one OK button, shown from a support fragment's manager (SimpleAlert1 is the same
 * for the framework's).
 */
public class SimpleAlert extends DialogFragment {

	public static SimpleAlert getInstance(String message) {
		SimpleAlert alert = new SimpleAlert();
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

	/**
	 * A screen may close the notice whether or not it is up; when it is not, nothing happens.
	 */
	@Override
	public void dismiss() {
		if (isAdded()) {
			super.dismiss();
		}
	}
}
