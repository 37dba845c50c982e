/*
 * A comment photo identified by its path. clone copies the path after the superclass copy, and
 * clear resets nothing.
 */
package com.lanvenix.lemang.model;

public class CommentPhotoData extends Data {
    public String mPhotoPath;

    public CommentPhotoData() {
        mDataType = TYPE_COMMENT_PHOTO;
    }

    @Override
    public void clone(Data data) {
        super.clone(data);
        CommentPhotoData cd = (CommentPhotoData)data;
        mPhotoPath = cd.mPhotoPath;
    }

    @Override
    public void clear() {

    }
}
