/*
 * Shows toast messages from any thread by posting the work to the main looper. One shared Toast is
 * made on the first call, and each later message changes its text and duration.
 */
package com.lanvenix.lemang.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class InfoMessage {
	private static Handler handler = new Handler(Looper.getMainLooper());
	private static Toast toast = null;
	private static Object synObj = new Object();
	/**
	 * Build.VERSION.SDK holds the API level as a string, such as "14", and it is parsed here so
	 * the check below can compare numbers.
	 */
	private static int sysVersion = Integer.parseInt(Build.VERSION.SDK);
	
	public static void showMessage(final Context act, final String msg) {
		showMessage(act, msg, Toast.LENGTH_SHORT);
	}
	
	public static void showMessage(final Context act, final int msg) {
		showMessage(act, act.getResources().getString(msg), Toast.LENGTH_SHORT);
	}
	 
	public static void showMessage(final Context act, final String msg, final int len) {
		handler.post(new Runnable() {
			public void run() {
				// The lock guards the shared toast across calls.
				synchronized (synObj) {
					if (toast != null) {	            			
						if (sysVersion <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {	            				
							// Avoid duplicated Toast for android versions which are <= 4.0	            			
		        			toast.cancel();
		        		}
		        		toast.setText(msg);	        		 
		        		toast.setDuration(len);
		        	} else {
		        		// Show message up from bottom
		        		toast = Toast.makeText(act.getApplicationContext(), msg, len);
		        		toast.setGravity(Gravity.BOTTOM, 0, 0);
		        	}		    	    
		    	    toast.show();
				}
			}
		});
    }
}
