/*
 * Holds one entry of the user's organizations: its id, name and member count, tagged TYPE_MY_ORG;
 * clone copies all three.
 */
package com.lanvenix.lemang.model;

public class MyOrgData extends Data{
    public long mOrgId;
    public String mOrgName;
    public int mMemberNum;

    public MyOrgData() {
        mDataType = TYPE_MY_ORG;
    }

    @Override
    public void clone(Data data) {
        super.clone(data);

        MyOrgData mod = (MyOrgData) data;
        this.mMemberNum = mod.mMemberNum;
        this.mOrgName = mod.mOrgName;
        this.mOrgId = mod.mOrgId;
    }

    @Override
    public void clear() {
    }
}
