/*
 * Measures the list against an AT_MOST height large enough for every row, so an enclosing
 * ScrollView does the scrolling.
 */
package com.lanvenix.lemang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Sits inside a ScrollView, so it takes the height of all its rows.
 */
public class CustomListView extends ListView {

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec holds its size in 30 bits, so MAX_VALUE >> 2 is the largest size it can
		// carry, and AT_MOST lets the list stop at its full content height.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
