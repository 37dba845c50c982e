/*
 * Keeps one app-wide FilterChoiceData, created on the first getInstance() call, so every caller of
 * get() reads and changes the same lists.
 */
package com.lanvenix.lemang.model;

public class FilterChoices {
    private static FilterChoices instance;

    private FilterChoiceData mFcd = new FilterChoiceData();

    public static FilterChoices getInstance() {
        if(instance == null) {
            instance = new FilterChoices();
        }

        return instance;
    }

    private FilterChoices() {
    }

    public void clearAllData() {
        this.mFcd.clear();
    }

    /**
     * Appends the given choices to the ones already held; call clearAllData() first to replace
     * them.
     */
    public void clone(FilterChoiceData fcd) {
        this.mFcd.clone(fcd);
    }

    public FilterChoiceData get() {
        return this.mFcd;
    }
}
