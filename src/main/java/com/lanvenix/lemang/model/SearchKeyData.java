/*
 * Wraps one search key string, tagged TYPE_SEARCH_KEY; clone copies the key.
 */
package com.lanvenix.lemang.model;

public class SearchKeyData extends Data {
    public String mKey;

    public SearchKeyData() {
        mDataType = TYPE_SEARCH_KEY;
    }

    @Override
    public void clone(Data data) {
        super.clone(data);

        SearchKeyData skd = (SearchKeyData) data;
        mKey = skd.mKey;
    }

    @Override
    public void clear() {
    }
}
