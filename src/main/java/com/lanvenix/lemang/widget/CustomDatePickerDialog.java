/*
 * Wraps Android's DatePickerDialog without adding any behavior, passing every constructor argument
 * straight through.
 */
package com.lanvenix.lemang.widget;

import android.app.DatePickerDialog;
import android.content.Context;

public class CustomDatePickerDialog extends DatePickerDialog {

	/**
	 * monthOfYear is zero-based, so 0 means January and 11 means December.
	 */
	public CustomDatePickerDialog(Context context, OnDateSetListener listener, int year,
			int monthOfYear, int dayOfMonth) {
		super(context, listener, year, monthOfYear, dayOfMonth);
	}
}
