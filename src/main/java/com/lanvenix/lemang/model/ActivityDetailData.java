/*
 * Detail model for one activity: counts, rating, schedule and application window, description, a
 * comment summary and photo URLs. clone copies each scalar field and merges the nested summary and
 * photo list into this object's own instances. clear empties the photo list after the superclass
 * clear.
 */
package com.lanvenix.lemang.model;

import java.util.LinkedList;
import java.util.List;

public class ActivityDetailData extends DetailData {
	public long mActivityId;
	public boolean mHaveAttended;
	public int mBookmarkCount;
	public int mJoinCount;
	public int mPeopleLimit;
	public float mScoreRating;
	public String mActivityObj;
	public String mLocation;
	public String mStartTime;
	public String mEndTime;
	public String mApplyStartTime;
    public String mApplyEndTime;
    public String mContentDesc;
    public int mMemberNum;
    public int mCommentNum;
    /**
     * This object owns the summary; clone copies into it rather than replacing it.
     */
    public CommentSummaryData mCommentSummary = new CommentSummaryData();
    public List<String> mPhotoUrls = new LinkedList<String>();
    public String mTitle;
    public String mLinkUrl;
    public boolean mbIsAMember = false;
    
	public ActivityDetailData() {
		mDataType = TYPE_DETAIL_ACTIVITY;
	}

    @Override
    public void clone(Data data) {
    	super.clone(data);
        ActivityDetailData add = (ActivityDetailData)data;
        mCommentSummary.clone(add.mCommentSummary);
        // Appends to the existing list, so a target that already holds URLs keeps them ahead of
        // the copied ones; the element Strings are shared.
        mPhotoUrls.addAll(add.mPhotoUrls);
        mHaveAttended = add.mHaveAttended;
        mBookmarkCount = add.mBookmarkCount;
        mJoinCount = add.mJoinCount;
        mPeopleLimit = add.mPeopleLimit;
        mScoreRating = add.mScoreRating;
        mActivityObj = add.mActivityObj;
        mLocation = add.mLocation;
        mStartTime = add.mStartTime;
        mEndTime = add.mEndTime;
        mApplyStartTime = add.mApplyStartTime;
        mApplyEndTime = add.mApplyEndTime;
        mContentDesc = add.mContentDesc;
        mMemberNum = add.mMemberNum;
        mCommentNum = add.mCommentNum;
        mTitle = add.mTitle;
        // mIconUrl is declared in a superclass and copied here alongside this class's own fields.
        mIconUrl = add.mIconUrl;
        mLinkUrl = add.mLinkUrl;
        mActivityId = add.mActivityId;
        mbIsAMember = add.mbIsAMember;
    }
    
    @Override
    public void clear() {
    	// Scalar fields and the comment summary keep their values; only the photo list and
    	// whatever the superclass clears are reset.
    	super.clear();
    	mPhotoUrls.clear();
    }
	
}
