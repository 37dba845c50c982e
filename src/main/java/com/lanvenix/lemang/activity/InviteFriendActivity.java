/*
 * Friend screen that reuses BaseFriendActivity and only sets its mode to TYPE_INVITE_FRIEND in
 * initType.
 */
package com.lanvenix.lemang.activity;

import android.os.Bundle;

public class InviteFriendActivity extends BaseFriendActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initType() {
		mType = TYPE_INVITE_FRIEND;
	}
	
}
