/*
 * Keeps one app-wide SearchHistoryData, created on the first getInstance() call, and records
 * search keys in it. save() hands the live list to Utils.saveSearchHistory. The class sets no
 * mDataType, so getType() returns 0.
 */
package com.lanvenix.lemang.model;

import android.content.Context;

import com.lanvenix.lemang.utils.Utils;

public class SearchHistoryList extends Data {
    private static SearchHistoryList instance;

    private SearchHistoryData mShd = new SearchHistoryData();

    public static  SearchHistoryList getInstance() {
        if(instance == null) {
            instance = new SearchHistoryList();
        }

        return instance;
    }

    private SearchHistoryList() {
    }

    public void clearAllData() {
        this.mShd.clear();
    }

    public void clone(SearchHistoryData shd) {
        this.mShd.clone(shd);
    }

    public SearchHistoryData get() {
        return this.mShd;
    }

    public void save(Context context) {
        Utils.saveSearchHistory(context, this.mShd.mSearchHistoryList);
    }

    /**
     * A repeated key moves to the front rather than being stored twice: with [b, a, c], recording
     * "a" removes index 1 and inserts at 0, giving [a, b, c]. Nothing here limits the list's size.
     */
    public void recordSearchHistory(String searchKey) {
        int idx = this.mShd.mSearchHistoryList.indexOf(searchKey);
        if(idx != -1) {
            this.mShd.mSearchHistoryList.remove(idx);
        }
        this.mShd.mSearchHistoryList.add(0, searchKey);
    }

    /**
     * Empties the same list that clearAllData() does.
     */
    @Override
    public void clear() {
        this.mShd.mSearchHistoryList.clear();
    }
}
