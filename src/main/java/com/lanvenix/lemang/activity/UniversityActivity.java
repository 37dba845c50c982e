/*
 * Shows the university list fragment full screen and receives its selection callback. It then
 * swaps in a detail fragment built from the chosen name and URL, pushed on the back stack so back
 * returns to the list. Key presses go to the detail fragment first while it is visible.
 */
package com.lanvenix.lemang.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.lanvenix.lemang.fragment.FragmentUniversityDetail;
import com.lanvenix.lemang.fragment.FragmentUniversityList;

/**
 * Hosts the university grid and, after a selection, the university's page.
 */
public class UniversityActivity extends FragmentActivity implements FragmentUniversityList.OnUniversitySelectedListener {
	private FragmentUniversityDetail mDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs only on a fresh start: after a restore the fragment manager brings back the
		// existing fragments, and adding again would stack a second list.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new FragmentUniversityList()).commit();
		}
	}

	@Override
	public void onUniversitySelected(String universityName, String universityUrl) {
		Bundle args = new Bundle();
		args.putString(FragmentUniversityDetail.ARG_UNIVERSITY_NAME, universityName);
		args.putString(FragmentUniversityDetail.ARG_UNIVERSITY_URL, universityUrl);
		mDetail = new FragmentUniversityDetail();
		mDetail.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, mDetail).addToBackStack(null).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The page goes back in its own history first; otherwise back leaves the page.
		if (mDetail != null && mDetail.isVisible() && mDetail.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
