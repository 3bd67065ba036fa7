/*
 * Builds a full-width dialog of clickable text rows anchored to the bottom of the screen.
 * builder() must run first, because it creates the dialog and finds the row container that
 * setCancelable, setCanceledOnTouchOutside and show use. addSheetItem only records a name and a
 * listener in two parallel lists. show() turns those lists into rows and opens the dialog.
 */
package com.zt.pm2.knowledgeGroupBase;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of choices that rises from the bottom of the screen, with a cancel row under them. A
 * choice is reported by its place in the sheet, counted from 1.
 */
public class ActionSheetDialog {

	public enum SheetItemColor {
		Black
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private Context context;
	private Dialog dialog;
	private LinearLayout content;
	/**
	 * Kept in step with listeners: index i of both lists describes the same row.
	 */
	private List<String> names = new ArrayList<String>();
	private List<OnSheetItemClickListener> listeners = new ArrayList<OnSheetItemClickListener>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = View.inflate(context, R.layout.view_actionsheet, null);
		content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * The color argument is not read; show draws every row in black.
	 */
	public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
		names.add(name);
		listeners.add(listener);
		return this;
	}

	public void show() {
		for (int i = 0; i < names.size(); i++) {
			// The reported index counts from 1, so the first item added calls onClick(1).
			final int which = i + 1;
			final OnSheetItemClickListener listener = listeners.get(i);
			TextView item = new TextView(context);
			item.setText(names.get(i));
			item.setTextSize(18);
			item.setTextColor(Color.BLACK);
			item.setGravity(Gravity.CENTER);
			// Converts 12 dp to pixels; on a screen of density 2.0 this gives 24 px above and
			// below the text.
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			item.setPadding(0, padding, 0, padding);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null listener is allowed; tapping the row still closes the sheet.
					if (listener != null) {
						listener.onClick(which);
					}
					dialog.dismiss();
				}
			});
			content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		dialog.show();
	}
}
