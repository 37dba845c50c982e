/*
 * Hands its arguments unchanged to TimePickerDialog; hourOfDay is 0–23 whichever display is
 * chosen.
 */
package com.lanvenix.lemang.widget;

import android.app.TimePickerDialog;
import android.content.Context;

public class CustomTimePickerDialog extends TimePickerDialog {

	public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay,
			int minute, boolean is24HourView) {
		super(context, listener, hourOfDay, minute, is24HourView);
	}
}
