/*
 * An ArrayAdapter that also keeps a reference to its CustomSpinner and a position listener with
 * its own one-method interface, which the spinner reads back through getOnItemSelectedListener.
 * The adapter itself does no position mapping; it only stores both references and passes the
 * listener out.
 */
package com.lanvenix.lemang.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lanvenix.lemang.widget.CustomSpinner;

import java.util.List;

/**
 * Spinner adapter whose string index 0 is the prompt. CustomSpinner maps positions: a choice at
 * string index i reaches the OnItemSelectedListener as i - 1, and the prompt reads as -1 and is
 * never reported.
 */
public class CustomSpinnerAdapter<T> extends ArrayAdapter<T> {

	private CustomSpinner mSpinner = null;
	private OnItemSelectedListener mOnItemSelectedListener = null;

	public CustomSpinnerAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}

	public void setSpinner(CustomSpinner spinner) {
		mSpinner = spinner;
	}

	/**
	 * Replaces any listener set earlier; null leaves the adapter with none.
	 */
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	/**
	 * Called by CustomSpinner when a real entry (not the prompt) is chosen.
	 */
	public OnItemSelectedListener getOnItemSelectedListener() {
		return mOnItemSelectedListener;
	}

	public static interface OnItemSelectedListener {
		/**
		 * @param position the data index, i.e. the string index - 1
		 */
		void onItemSelected(int position);
	}

}
