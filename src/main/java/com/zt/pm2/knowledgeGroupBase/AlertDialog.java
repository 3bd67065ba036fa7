/*
 * Wraps a themed Dialog, built from view_alertdialog, behind chainable setters. builder() must be
 * called before any other method, because it inflates the view and creates the dialog that every
 * setter and show rely on. Each button setter also makes its button visible. Each wrapped click
 * runs the caller's listener before dismissing the dialog.
 */
package com.zt.pm2.knowledgeGroupBase;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zt.R;

/**
 * A small prompt with a title, a message, an optional text field and up to two buttons; either
 * button closes it after running its own listener.
 */
public class AlertDialog {

	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg;
	private EditText edittxt_result;
	private Button btn_pos;
	private Button btn_neg;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		View view = View.inflate(context, R.layout.view_alertdialog, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		edittxt_result = (EditText) view.findViewById(R.id.edittxt_result);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		dialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		dialog.setContentView(view);
		return this;
	}

	public AlertDialog setTitle(String title) {
		txt_title.setText(title);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txt_msg.setText(msg);
		return this;
	}

	/**
	 * GONE removes the field from the layout instead of leaving empty space.
	 */
	public AlertDialog setEdittext(boolean show) {
		edittxt_result.setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	/**
	 * Reads the field's current text; a button listener can call it, because the listener runs
	 * before the dialog is dismissed.
	 */
	public String getEditTextValue() {
		return edittxt_result.getText().toString();
	}

	public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		btn_pos.setText(text);
		btn_pos.setVisibility(View.VISIBLE);
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed, and the button then only closes the dialog.
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return this;
	}

	public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		btn_neg.setText(text);
		btn_neg.setVisibility(View.VISIBLE);
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}
}
