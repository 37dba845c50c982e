/*
 * Stand-in for the push service SDK's PushAgent (com.umeng.message), which no
 * registry serves. It keeps only the members the app calls; there is no push
 * server behind it, so enable() just records that push was switched on.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent sInstance;
	private boolean mEnabled;

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		return sInstance;
	}

	public void enable() {
		mEnabled = true;
	}
}
