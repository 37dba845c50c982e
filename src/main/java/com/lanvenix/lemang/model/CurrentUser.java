/*
 * Process-wide holder of the signed-in user's UserData, created on the first getInstance call; get
 * returns the live object, so changes are seen by every caller. A user counts as logged in with an
 * id other than -1 and a non-blank password. logout blanks the password, saves the user, resets
 * FragmentUser.mbDataLoaded and sets FragmentMain.sNeedRefresh.
 */
package com.lanvenix.lemang.model;

import android.content.Context;

import com.lanvenix.lemang.fragment.FragmentMain;
import com.lanvenix.lemang.fragment.FragmentUser;
import com.lanvenix.lemang.utils.Utils;

public class CurrentUser {
	private UserData mUd = new UserData();
	public boolean mbPhotoChanged = false;
	
	private static CurrentUser instance;
	private CurrentUser() {
		
	}
	
	public static CurrentUser getInstance() {
		if(instance == null)
			instance = new CurrentUser();
		return instance;
	}
	
	public boolean isLoggedIn() {
        // For example, an id of 5 with a password of "  " is valid but not logged in.
        return isValid() && mUd.mPwd != null && mUd.mPwd.trim().length() > 0;
	}
	
	public boolean isValid() {
		if(mUd.mId != -1)
			return true;
		
		return false;
	}
	
	public UserData get() {
		return mUd;
	}
	
	public void logout(Context context) {
		// Cleared before saving so the stored copy has no password; mId stays, so isValid remains
		// true after logout.
		mUd.mPwd = "";
        Utils.saveCurrentUser(context, mUd);
        
        clearAllData();

		FragmentMain.sNeedRefresh = true;
	}
	
	public void login() {
		clearAllData();
	}
	
	private void clearAllData() {
		FragmentUser.mbDataLoaded = false;
	}
}
