/*
 * Reuses the activity members model; the superclass constructor runs first, and its type is then
 * overwritten with TYPE_MEMBERS_DETAIL_ORG.
 */
package com.lanvenix.lemang.model;

public class AssociationMembersDetailData extends ActivityMembersDetailData {
    public AssociationMembersDetailData() {
        mDataType = TYPE_MEMBERS_DETAIL_ORG;
    }
}
