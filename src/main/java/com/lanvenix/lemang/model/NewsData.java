/*
 * Holds one news item's icon URL, title, description, body, time text and author, tagged
 * TYPE_NEWS; clone copies all six string references.
 */
package com.lanvenix.lemang.model;

public class NewsData extends Data {
    public String mIconUrl;
    public String mTitle;
    public String mDesc;
    public String mBody;
    public String mTimeString;
    public String mCreatedBy;

    public NewsData() {
        mDataType = TYPE_NEWS;
    }

    @Override
    public void clone(Data data) {
        super.clone(data);
        NewsData nd = (NewsData) data;

        mIconUrl = nd.mIconUrl;
        mTitle = nd.mTitle;
        mDesc = nd.mDesc;
        mBody = nd.mBody;
        mTimeString = nd.mTimeString;
        mCreatedBy = nd.mCreatedBy;
    }

    @Override
    public void clear() {
    }
}
