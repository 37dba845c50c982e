/*
 * Holds one search result's text and its string id. There is no clone override, so clone copies
 * nothing.
 */
package com.lanvenix.lemang.model;

public class SearchResultData extends Data {
    public String mSearchResult;
    public String mId;

    public SearchResultData() {
        mDataType = TYPE_SEARCH_RESULT;
    }

    @Override
    public void clear() {
    }
}
