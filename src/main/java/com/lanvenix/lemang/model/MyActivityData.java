/*
 * Holds one entry of the user's activities: its id, name, member count and progress text, tagged
 * TYPE_MY_ACTIVITY; clone copies all four fields.
 */
package com.lanvenix.lemang.model;

public class MyActivityData extends Data {
    public int mMemberNum;
    public int mActivityId;
    public String mActivityName;
    public String mProgress;

    public MyActivityData() {
        mDataType = TYPE_MY_ACTIVITY;
    }

    @Override
    public void clone(Data data) {
        super.clone(data);

        MyActivityData mad = (MyActivityData) data;

        this.mMemberNum = mad.mMemberNum;
        this.mActivityName = mad.mActivityName;
        this.mActivityId = mad.mActivityId;
        this.mProgress = mad.mProgress;
    }

    @Override
    public void clear() {
    }
}
