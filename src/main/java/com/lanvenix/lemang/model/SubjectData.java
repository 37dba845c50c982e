/*
 * Holds the fields OrgnizationData builds on: name, description, tags, location, university,
 * creator, contact details, limits and counts. It sets no mDataType, leaving that to subclasses;
 * clone copies every field except the type.
 */
package com.lanvenix.lemang.model;

import java.util.List;

public class SubjectData extends Data {
    public String mIconUrl;
    public String mName;
    public String mDesc;
    public int mFavors;
    
    /**
     * No code here creates this list, so it stays null until a caller assigns one. While it is
     * null, clone and clear skip it.
     */
    public List<String> mTags;
    
    public long mId;

    public String mArea;
    public String mDepartment;

    public long mUniversityId;
    public String mUniversity;

    public boolean mbHaveAttended = false;
    public String mCreatorName = "";
    public long mCreatorId = -1;

    public String mAddress;
    public String mContact;
    public String mLinkUrl;

    public String mRegionLimit;
    public int mPeopleLimit;
    public String mOtherLimit;

    public int mJoinCount;
    public int mBelongType;

    @Override
    public void clone(Data data) {
        super.clone(data);

        SubjectData sd = (SubjectData) data;

        this.mUniversity = sd.mUniversity;
        this.mArea = sd.mArea;
        this.mDepartment = sd.mDepartment;
        this.mName = sd.mName;
        this.mDesc = sd.mDesc;
        this.mFavors = sd.mFavors;
        if (this.mTags != null) {
            // Appends to the existing list. If the source's mTags is null while this one is not,
            // addAll throws NullPointerException.
            this.mTags.addAll(sd.mTags);
        }
        this.mIconUrl = sd.mIconUrl;
        this.mId = sd.mId;

        this.mAddress = sd.mAddress;
        this.mContact = sd.mContact;
        this.mLinkUrl = sd.mLinkUrl;
        this.mRegionLimit = sd.mRegionLimit;
        this.mPeopleLimit = sd.mPeopleLimit;
        this.mOtherLimit = sd.mOtherLimit;
        
        this.mJoinCount = sd.mJoinCount;
        this.mUniversityId = sd.mUniversityId;
        this.mbHaveAttended = sd.mbHaveAttended;
        this.mCreatorName = sd.mCreatorName;
        this.mCreatorId = sd.mCreatorId;
        this.mBelongType = sd.mBelongType;
    }

    @Override
    public void clear() {
        if (this.mTags != null) {
            this.mTags.clear();
        }
    }
}
