/*
 * Gives the badge drawable for an organization type, with its bounds already set. One shared
 * instance holds the application's Resources, so callers pass any Context and no Activity is kept
 * alive.
 */
package com.lanvenix.lemang.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.model.OrgnizationData;

/**
 * Badge of an organization's creator type, ready for TextView.setCompoundDrawables.
 */
public class CreatorDrawableFactory {
	private static CreatorDrawableFactory sInstance;
	private Resources mRes;

	private CreatorDrawableFactory(Context context) {
		mRes = context.getResources();
	}

	public static CreatorDrawableFactory getInstance(Context context) {
		if (sInstance == null) {
			// The application context is used so the singleton does not hold on to the first
			// caller's Activity.
			sInstance = new CreatorDrawableFactory(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Types 0 school and 1 department share the school badge; 2 company, 3 association and
	 * 4 private have their own. Any other type has no badge (null).
	 */
	public Drawable getCreatorDrawable(int orgType) {
		int resId;
		switch (orgType) {
		case OrgnizationData.ORG_TYPE_SCHOOL:
		case OrgnizationData.ORG_TYPE_DEPART:
			resId = R.drawable.school_icon;
			break;
		case OrgnizationData.ORG_TYPE_BUSINESS:
			resId = R.drawable.buisness_icon;
			break;
		case OrgnizationData.ORG_TYPE_ASSOCIATION:
			resId = R.drawable.group_icon;
			break;
		case OrgnizationData.ORG_TYPE_PERSONAL:
			resId = R.drawable.private_icon;
			break;
		default:
			return null;
		}
		Drawable d = mRes.getDrawable(resId);
		// setCompoundDrawables uses the bounds as they are, so without this line the badge would
		// have zero size and stay invisible.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return d;
	}
}
