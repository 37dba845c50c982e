/*
 * Holds the user's message list, tagged TYPE_MY_ALL_MESSAGE; clone appends the source's entries by
 * reference and clear empties the list.
 */
package com.lanvenix.lemang.model;

import java.util.LinkedList;
import java.util.List;

public class MyAllMessageData extends Data{
    public List<Data> mMessages = new LinkedList<Data>();

    public MyAllMessageData() {
        mDataType = TYPE_MY_ALL_MESSAGE;
    }

    @Override
    public void clone(Data data) {
        super.clone(data);

        MyAllMessageData mamd = (MyAllMessageData) data;
        this.mMessages.addAll(mamd.mMessages);
    }

    @Override
    public void clear() {
        this.mMessages.clear();
    }
}
