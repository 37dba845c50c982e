/*
 * Data model for an activity: start and end times as strings, an all-day flag, an activity type
 * code and a group type code. clone copies each of these fields after the superclass copy. Two
 * static helpers turn type names into the int codes stored in mActivityType and mActivityGroup.
 */
package com.lanvenix.lemang.model;

public class ActivityData extends SubjectData {
    public static final int ACTIVITY_OBJ_TYPE_LOCAL_SCHOOL = 0;
    public static final int ACTIVITY_OBJ_TYPE_LOCAL_DEPART = 1;
    public static final int ACTIVITY_OBJ_TYPE_PUBLIC = 2;
    public static final String ACTIVITY_REGION_LIMIT_NAME_LOCAL_SCHOOL = "本校";
    public static final String ACTIVITY_REGION_LIMIT_NAME_LOCAL_DEPART = "本院";
    public static final String ACTIVITY_REGION_LIMIT_NAME_PUBLIC = "公开";
    public static final int BELONG_TYPE_MY_INITIATE = 0;
    public static final int BELONG_TYPE_MY_JOIN = 1;
    public static final int BELONG_TYPE_MY_CARE = 2;
    public static final int ACTIVITY_TYPE_ACTIVITY = 0;
    public static final int ACTIVITY_TYPE_NOTICE = 1;
    public static final String ACTIVITY_TYPE_NAME_ACTIVITY = "Activity";
    public static final String ACTIVITY_TYPE_NAME_NOTICE = "Notice";

    public boolean mAllDay;
    public String mStartTime;
    public String mEndTime;
    public int mActivityType;
    /**
     * Defaults to the value getActivityGroupTypeId returns for "Association".
     */
    public int mActivityGroup = OrgnizationData.ORG_TYPE_ASSOCIATION;
    /**
     * Stays -1 unless a group is assigned.
     */
    public long mCreatedByGroup = -1;

    public ActivityData() {
        mDataType = TYPE_ACTIVITY;
    }

    @Override
    public void clone(Data data) {
        super.clone(data);
        // Throws ClassCastException when data is not an ActivityData; the String fields are shared
        // by reference, which is harmless because Strings are immutable.
        ActivityData ad = (ActivityData)data;
        mStartTime = ad.mStartTime;
        mEndTime = ad.mEndTime;
        mAllDay = ad.mAllDay;
        mActivityType = ad.mActivityType;
        mActivityGroup = ad.mActivityGroup;
        mCreatedByGroup = ad.mCreatedByGroup;
    }

    public static int getActivityTypeByName(String activityTypeName) {
        // Unknown names fall through to 0, which equals ACTIVITY_TYPE_ACTIVITY, so "event" and
        // "Activity" both yield 0.
        int activityType = 0;

        // Matching ignores case, so "NOTICE" gives 1; a null name throws NullPointerException.
        if(activityTypeName.equalsIgnoreCase("activity")) {
            activityType = ACTIVITY_TYPE_ACTIVITY;
        }
        else if(activityTypeName.equalsIgnoreCase("notice")) {
            activityType =  ACTIVITY_TYPE_NOTICE;
        }

        return activityType;
    }

    public static int getActivityGroupTypeId(String typeName) {
        // Unlike getActivityTypeByName, an unknown name gives -1 and matching is case-sensitive:
        // "Association" maps to ORG_TYPE_ASSOCIATION but "association" gives -1.
        int typeId = -1;
        if(typeName.equals("Association"))
            typeId = OrgnizationData.ORG_TYPE_ASSOCIATION;
        else if(typeName.equals("University"))
            typeId = OrgnizationData.ORG_TYPE_SCHOOL;
        else if(typeName.equals("Department"))
            typeId = OrgnizationData.ORG_TYPE_DEPART;
        else if(typeName.equals("Company"))
            typeId = OrgnizationData.ORG_TYPE_BUSINESS;
        else if(typeName.equals("Private"))
            typeId = OrgnizationData.ORG_TYPE_PERSONAL;

        return typeId;
    }
}
