/*
 * Holds a list of friend entries plus a mode value taken from the three constants below, tagged
 * TYPE_FRIEND.
 */
package com.lanvenix.lemang.model;

import java.util.LinkedList;
import java.util.List;

public class FriendData extends Data {
    public static final int TYPE_MY_FRIEND = 0;
    public static final int TYPE_ADD_FRIEND = 1;
    public static final int TYPE_INVITE_FRIEND = 2;

    public int mFriendType = TYPE_MY_FRIEND;
    public List<Data> mFriendList = new LinkedList<Data>();

    public FriendData() {
        mDataType = TYPE_FRIEND;
    }

    @Override
    public void clone(Data data) {
        super.clone(data);

        FriendData fd = (FriendData) data;

        // Only the list is copied, by appending the source's element references; mFriendType keeps
        // this object's value.
        this.mFriendList.addAll(fd.mFriendList);
    }

    @Override
    public void clear() {
        this.mFriendList.clear();
    }
}
