/*
 * Stand-in for the sharing SDK's m.framework.utils.Utils, which no registry
 * serves. Only the member the app calls: the screen width from the display metrics.
 */
package m.framework.utils;

import android.content.Context;

public class Utils {
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
