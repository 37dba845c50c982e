/*
 * Builds a bottom tab bar in a FragmentActivity whose layout already holds a FragmentTabHost with
 * the platform tabhost id and a realtabcontent container. The constructor stores three parallel
 * arrays and builds every tab at once, so entry i gives tab i its fragment class, icon and title
 * resource. The getters and setter then read or change the host's current tab.
 */
package com.lanvenix.lemang.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.utils.Utils;

public class BottomTabHost {
	
	private FragmentTabHost mTabHost;		
	private FragmentActivity mFragmentActivity;
	private LayoutInflater layoutInflater;
	
	/**
	 * These arrays are parallel. The length of mFragments sets the tab count, so mTitles and
	 * mImages need at least that many entries.
	 */
	private Class mFragments[];
	private int mTitles[];
	private int mImages[];

	public BottomTabHost(FragmentActivity fa, Class[] fragments, int[] images, int[] titles)
	{
		mFragmentActivity = fa;
		layoutInflater = LayoutInflater.from(fa);		
		mFragments = fragments;
		mTitles = titles;
		mImages = images;
		
		loadTab();
	}	
	
	public int getCurrentIdx() {
		return mTabHost.getCurrentTab();
	}
	
	public Fragment getCurrentFragment() {
		// Each tab's tag is its title string, and FragmentTabHost adds each tab's fragment under
		// its tag, so this finds the fragment of the current tab.
		return mFragmentActivity.getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
	}
	
	public void setCurrentTab(int idx) {
		mTabHost.setCurrentTab(idx);
	}
	
	private void loadTab() {
		// This must run after the activity's content view is set, because the tab host is looked
		// up in that layout.
		mTabHost = (FragmentTabHost) mFragmentActivity.findViewById(android.R.id.tabhost);
		mTabHost.setup(mFragmentActivity, mFragmentActivity.getSupportFragmentManager(), R.id.realtabcontent);

        int count = mFragments.length;

        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = mTabHost
                    .newTabSpec(mFragmentActivity.getString(mTitles[i]))
                    .setIndicator(
                    		Utils.getTabItemView(mFragmentActivity, layoutInflater, mImages[i], mTitles[i]));

            mTabHost.addTab(tabSpec, mFragments[i], null);

            mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }		
	}
}
