/*
 * Campus model with an int id and a name. clone copies both, and clear has nothing to reset.
 */
package com.lanvenix.lemang.model;

public class CampusData extends Data {
    public int mId;
    public String mCampusName;

    public CampusData() {
        mDataType = TYPE_CAMPUS;
    }

    @Override
    public void clone(Data data) {
        super.clone(data);
        CampusData cd = (CampusData)data;
        mCampusName = cd.mCampusName;
        mId = cd.mId;
    }

    @Override
    public void clear() {

    }
}
