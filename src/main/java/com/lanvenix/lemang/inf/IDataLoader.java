/*
 * Callbacks to show and hide loading progress and report a load's success and type.
 */
package com.lanvenix.lemang.inf;

public interface IDataLoader {
	void showProgress();
	
	void hideProgress();
	
	void onDataLoaded(boolean result, int type);
}
