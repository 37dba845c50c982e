/*
 * Holds a department's id and name, tagged TYPE_DEPART; clone copies both fields from another
 * DepartData.
 */
package com.lanvenix.lemang.model;

public class DepartData extends Data {
    public int mId;
    public String mDepartName;

    public DepartData() {
        mDataType = TYPE_DEPART;
    }

    @Override
    public void clone(Data data) {
        super.clone(data);

        DepartData dd = (DepartData) data;
        this.mDepartName = dd.mDepartName;
        this.mId = dd.mId;
    }

    @Override
    public void clear() {
    }
}
