/*
 * Friend list screen that fixes the base friend screen's type to the current user's friends.
 */
package com.lanvenix.lemang.activity;

public class MyFriendActivity extends BaseFriendActivity {

	@Override
	protected void initType() {
		// Type 0 shows the current user's friends.
		mType = TYPE_MY_FRIENDS;
	}
}
