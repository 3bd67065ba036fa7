package com.zt.base;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker for a date field: it opens on the field's date (yyyy-MM-dd), or today when the
 * field holds none, and writes the chosen date back into the field as yyyy-MM-dd.
 */
public class DateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private TextView textView;

	public void show(TextView textView, FragmentManager manager) {
		this.textView = textView;
		show(manager, "date");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar calendar = Calendar.getInstance();
		try {
			if (textView != null) {
				calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
						.parse(textView.getText().toString()));
			}
		} catch (ParseException e) {
			// Not a date yet: today.
		}
		return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		if (textView != null) {
			textView.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
		}
	}
}
