/*
 * One user comment: author name and head icon URL, title, text, date, rating, comment id and a
 * list of photo entries.
 */
package com.lanvenix.lemang.model;

import java.util.LinkedList;
import java.util.List;

public class CommentData extends Data {
    public String mUserHeadIconUrl;
    public float mRating;
    public String mTitle;
    public String mUserName;
    public String mUserComment;
    public String mDate;
    public List<Data> mCommentPhotoList = new LinkedList<Data>();
    public long mCommentId;

    public CommentData() {
        mDataType = TYPE_COMMENT;
    }

    @Override
    public void clone(Data data) {
        super.clone(data);
        CommentData cd = (CommentData)data;
        mUserHeadIconUrl = cd.mUserHeadIconUrl;
        mTitle = cd.mTitle;
        mRating = cd.mRating;
        mUserName = cd.mUserName;
        mUserComment = cd.mUserComment;
        mDate = cd.mDate;
        // Photo entries are appended by reference, so a non-empty target keeps its earlier photos.
        mCommentPhotoList.addAll(cd.mCommentPhotoList);
        mCommentId = cd.mCommentId;
    }

    @Override
    public void clear() {
        // Only the photo list is reset; the text fields, rating and id keep their values.
        mCommentPhotoList.clear();
    }
}
