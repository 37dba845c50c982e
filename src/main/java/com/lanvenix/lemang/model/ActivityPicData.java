/*
 * Picture URL with a status that starts at STATUS_INIT. clone copies both fields after the
 * superclass copy.
 */
package com.lanvenix.lemang.model;

public class ActivityPicData extends Data {
    public static final int STATUS_INIT = 0;
    public static final int STATUS_SET = 1;
    public String mPicUrl;
    public int mStatus = STATUS_INIT;

    public ActivityPicData() {
        mDataType = TYPE_ACTIVITY_PIC;
    }

    /**
     * Nothing to reset, since this model holds no collections.
     */
    @Override
    public void clear() {
    }

    @Override
    public void clone(Data data) {
        super.clone(data);
        ActivityPicData apd = (ActivityPicData)data;
        mPicUrl = apd.mPicUrl;
        mStatus = apd.mStatus;
    }
}
