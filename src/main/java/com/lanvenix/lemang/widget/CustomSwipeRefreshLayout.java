/*
 * Records where each touch starts. Once a move runs more sideways than vertical and past the touch
 * slop, it stops intercepting for the rest of that gesture, so the child receives it. Otherwise
 * SwipeRefreshLayout decides as usual.
 */
package com.lanvenix.lemang.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Its list holds the horizontally swiped banner, so a drag that starts out horizontal is left to
 * the list and is not taken as a pull.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mbHorizontal;

	public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The slop is in pixels for this display, so it can be compared directly with event
		// coordinates.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mbHorizontal = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// mbHorizontal stays set until the next ACTION_DOWN, so a drag that later turns
			// vertical stays with the child; example with slop 8: dx 20, dy 5 is horizontal, dx 6
			// is not yet.
			if (mbHorizontal || (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY))) {
				mbHorizontal = true;
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
