/*
 * Short comment summary with rating, title and text. clone copies all three, and
 * ActivityDetailData embeds one and fills it through this clone.
 */
package com.lanvenix.lemang.model;

public class CommentSummaryData extends Data {
    public float mRating;
    public String mTitle;
    public String mComment;

    public CommentSummaryData() {
        mDataType = TYPE_COMMENT_SUMMARY;
    }

    @Override
    public void clone(Data data) {
        super.clone(data);
        CommentSummaryData csd = (CommentSummaryData)data;
        mRating = csd.mRating;
        mTitle = csd.mTitle;
        mComment = csd.mComment;
    }

    @Override
    public void clear() {

    }
}
