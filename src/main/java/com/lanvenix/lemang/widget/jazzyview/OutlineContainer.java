/*
 * A FrameLayout built in code only: its one constructor takes a Context, so XML cannot inflate it.
 */
package com.lanvenix.lemang.widget.jazzyview;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A frame around one page; the page is its first child.
 */
public class OutlineContainer extends FrameLayout {

	public OutlineContainer(Context context) {
		super(context);
	}
}
