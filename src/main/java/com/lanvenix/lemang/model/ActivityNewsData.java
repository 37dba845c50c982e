/*
 * News text plus a list of advertisement URLs. clone copies the text and appends the source URLs,
 * while clear empties only the URL list and leaves mNews.
 */
package com.lanvenix.lemang.model;

import java.util.LinkedList;
import java.util.List;

public class ActivityNewsData extends Data {
    public String mNews;
    public List<String> mAdvUrls = new LinkedList<String>();

    public ActivityNewsData() {
        mDataType = TYPE_ACTIVITY_NEWS;
    }

    @Override
    public void clear() {
        mAdvUrls.clear();
    }

    @Override
    public void clone(Data data) {
        super.clone(data);
        ActivityNewsData and = (ActivityNewsData)data;
        mNews = and.mNews;
        mAdvUrls.addAll(and.mAdvUrls);
    }
}
