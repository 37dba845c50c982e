/*
 * Routes the launch: Utils.isShowGuide picks GuideActivity or AdvActivity, that screen starts, and
 * this one finishes at once so it does not stay in the back stack.
 */
package com.lanvenix.lemang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanvenix.lemang.utils.Utils;

/**
 * Launcher: the guide on first run, the ad screen afterwards; both go on to MainActivity.
 */
public class WelcomeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, Utils.isShowGuide(this) ? GuideActivity.class : AdvActivity.class));
		finish();
	}
}
