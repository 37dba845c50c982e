/*
 * Empties a directory in the background; subdirectories are not entered.
 */
package com.lanvenix.lemang.utils;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the files in the directory given to execute(dir); the directory itself stays.
 */
public class AsyncCleanupDir extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... params) {
		File[] files = new File(params[0]).listFiles();
		// listFiles gives null for a path that is not a readable directory, and then nothing is
		// deleted.
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		return null;
	}
}
