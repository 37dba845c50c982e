/*
 * Holds search keys, tagged TYPE_SEARCH_HISTORY. When filled through SearchHistoryList the newest
 * key comes first; clone appends the source's keys and clear empties them.
 */
package com.lanvenix.lemang.model;

import java.util.LinkedList;
import java.util.List;

public class SearchHistoryData extends Data {
    public List<String> mSearchHistoryList = new LinkedList<String>();

    public SearchHistoryData() {
        mDataType = TYPE_SEARCH_HISTORY;
    }

    @Override
    public void clear() {
        mSearchHistoryList.clear();
    }

    @Override
    public void clone(Data data) {
        super.clone(data);

        SearchHistoryData shd = (SearchHistoryData) data;
        mSearchHistoryList.addAll(shd.mSearchHistoryList);
    }
}
