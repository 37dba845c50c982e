/*
 * Holds one activity listed under an organization: its title, kind code, member count, progress
 * and id, tagged TYPE_ORG_ACTIVITY; clone copies all five fields.
 */
package com.lanvenix.lemang.model;

public class OrgnizationActivityData extends Data {
    public static final int PROGRESS_GOING = 0;
    public static final int PROGRESS_FINISH = 1;

    public int mMemberNum;
    public String mActivityTitle;
    public int mActivityType;
    /**
     * New objects count as going until a caller sets PROGRESS_FINISH.
     */
    public int mProgress = PROGRESS_GOING;

    public long mId;

    public OrgnizationActivityData() {
        mDataType = TYPE_ORG_ACTIVITY;
    }

    @Override
    public void clone(Data data) {
        super.clone(data);

        OrgnizationActivityData oad = (OrgnizationActivityData) data;

        this.mMemberNum = oad.mMemberNum;
        this.mActivityTitle = oad.mActivityTitle;
        this.mActivityType = oad.mActivityType;
        this.mProgress = oad.mProgress;
        this.mId = oad.mId;
    }

    @Override
    public void clear() {
    }
}
