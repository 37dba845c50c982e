/*
 * Shifts every position exchanged between callers and the stock Spinner by one, so adapter item 0
 * can act as a prompt. getSelectedItemPosition subtracts one and setSelection adds one, except
 * during measure and layout, when mbInLayout lets the stock value through. The listener set in the
 * constructor reports each real change to the CustomSpinnerAdapter's own listener. performClick
 * replaces the stock popup with a dialog indexed by caller positions.
 */
package com.lanvenix.lemang.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.lanvenix.lemang.adapter.CustomSpinnerAdapter;

/**
 * Item 0 of the adapter is a prompt, shown while nothing is chosen. Positions seen by callers are
 * adapter positions less one, so the prompt reads as -1 (INVALID_POSITION).
 */
public class CustomSpinner extends Spinner {
	private int mPosition = -1;	// the last position seen by the listener below
	private boolean mbInLayout = false;	// measure and layout keep the stock position (see below)

	public CustomSpinner(Context context, AttributeSet attrs) {
		// Dialog mode has no drag-to-open popup; performClick below opens the only chooser.
		super(context, attrs, android.R.attr.spinnerStyle, MODE_DIALOG);
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int pos = getSelectedItemPosition();
				// The adapter must be a CustomSpinnerAdapter, or this cast throws on the first
				// selection.
				CustomSpinnerAdapter.OnItemSelectedListener listener = ((CustomSpinnerAdapter<?>) getAdapter())
						.getOnItemSelectedListener();
				// Each change is reported once (Robolectric also calls this from setSelection); the
				// prompt is not reported.
				if (pos != mPosition) {
					// The prompt (-1) is remembered too, so choosing the prompt and then an item
					// reports that item, while choosing item 2 twice in a row reports it once.
					mPosition = pos;
					if (pos >= 0 && listener != null) {
						listener.onItemSelected(pos);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Cleared so the next selection is reported even when it matches the last one.
				mPosition = -1;
			}
		});
	}

	/**
	 * While measuring and laying out, the stock code re-reads the position after a data change to
	 * keep it; there it must get the stock position, or each reload would move the choice up one.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mbInLayout = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mbInLayout = false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mbInLayout = true;
		super.onLayout(changed, l, t, r, b);
		mbInLayout = false;
	}

	@Override
	public int getSelectedItemPosition() {
		// Example: adapter position 3 reads as 2 here, and the prompt at 0 reads as -1.
		return super.getSelectedItemPosition() - (mbInLayout ? 0 : 1);
	}

	@Override
	public void setSelection(int position) {
		// Caller position 2 selects adapter item 3, and -1 selects the prompt.
		super.setSelection(position + 1);
	}

	/**
	 * The stock popup would pass adapter positions to setSelection, so the choices (all items but
	 * the prompt, which titles the dialog) are shown here, indexed like the callers' positions.
	 */
	@Override
	public boolean performClick() {
		SpinnerAdapter adapter = getAdapter();
		// One slot fewer than the adapter, since the prompt becomes the title; slot i holds
		// adapter item i + 1, and a prompt-only adapter gives an empty list.
		CharSequence[] items = new CharSequence[adapter.getCount() - 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = adapter.getItem(i + 1).toString();
		}
		// The checked row is the caller position, so while the prompt shows it is -1 and no row is
		// checked.
		new AlertDialog.Builder(getContext()).setTitle(adapter.getItem(0).toString())
				.setSingleChoiceItems(items, getSelectedItemPosition(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is already a caller position, so setSelection's +1 lands on the
						// adapter item shown in that row.
						setSelection(which);
						dialog.dismiss();
					}
				}).show();
		// super is never called, so the stock popup never opens.
		return true;
	}
}
