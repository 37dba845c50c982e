package com.lanvenix.lemang.activity;

import android.os.Bundle;

public class InviteFriendActivity extends BaseFriendActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initType() {
		// Invite screens run the shared friend screen with mType 2.
		mType = 2;
	}
	
}
