/*
 * Holds member and admin lists for an activity. clone appends the source's elements and clear
 * empties both lists.
 */
package com.lanvenix.lemang.model;

import java.util.LinkedList;
import java.util.List;

public class ActivityMembersDetailData extends Data {
    public List<Data> mMembers = new LinkedList<Data>();
    public List<Data> mAdmins = new LinkedList<Data>();

    public ActivityMembersDetailData() {
        mDataType = TYPE_MEMBERS_DETAIL_ACTIVITY;
    }

    @Override
    public void clone(Data data) {
        super.clone(data);
        ActivityMembersDetailData mdd = (ActivityMembersDetailData)data;
        // The Data elements are shared with the source, not copied, and a non-empty target keeps
        // its earlier entries.
        mMembers.addAll(mdd.mMembers);
        mAdmins.addAll(mdd.mAdmins);
    }

    @Override
    public void clear() {
        mMembers.clear();
        mAdmins.clear();
    }
}
