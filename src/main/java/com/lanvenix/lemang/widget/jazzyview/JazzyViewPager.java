/*
 * A ViewPager that keeps a map from position to page object, so the child view of a page can be
 * found later. setObjectForPosition records the object, and findViewFromObject scans the current
 * children with the adapter's isViewFromObject.
 */
package com.lanvenix.lemang.widget.jazzyview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

public class JazzyViewPager extends ViewPager {
	private TransitionEffect mEffect = TransitionEffect.Standard;
	private HashMap<Integer, Object> mObjects = new HashMap<Integer, Object>();

	public enum TransitionEffect {
		Standard
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Standard pages slide as in a plain ViewPager.
	 */
	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		// A later call for the same position replaces the earlier object.
		mObjects.put(position, obj);
	}

	/**
	 * The child holding the page object stored for position, or null.
	 */
	public View findViewFromObject(int position) {
		Object obj = mObjects.get(position);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Needs an adapter; with no object stored for the position, null is what the adapter
			// is asked to match.
			if (getAdapter().isViewFromObject(child, obj)) {
				return child;
			}
		}
		return null;
	}
}
