/*
 * Shows one activity in full and lets the user apply, favorite, comment, or open its member and
 * comment lists. The base detail activity loads an ActivityDetailData into mData and reports
 * TYPE_DETAIL_ACTIVITY to onDataLoaded, which fills the views. It then starts a second getter for
 * the current user's own activities, which reports TYPE_MY_ORG_OR_ACTIVITY. That second result
 * decides whether the like and apply buttons are enabled. Apply and favorite requests report back
 * through onDataEdited. The static sNeedRefresh flag lets other code ask for a reload on the next
 * resume.
 */
package com.lanvenix.lemang.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.fragment.FragmentActiv;
import com.lanvenix.lemang.getter.AsyncMyOrgOrActivityGetter;
import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.ActivityData;
import com.lanvenix.lemang.model.ActivityDetailData;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.querycondition.FilterQueryCondition;
import com.lanvenix.lemang.querycondition.MyOrgOrActivityQueryCondition;
import com.lanvenix.lemang.utils.Utils;
import com.lanvenix.lemang.widget.LogoView;
import com.lanvenix.lemang.widget.MemberThumbnailDisplayer;

import java.util.LinkedList;
import java.util.List;

public class ActivityDetailActivity extends BaseDetailActivity implements IDataEditor {
    /**
     * Any code may set this to true. The next onResume calls retry once and sets it back to false.
     */
    public static boolean sNeedRefresh = false;
    private RatingBar mCommentRatingBar;
    private ImageButton mIbApply;
    private ImageButton mIbLike;
    private ImageButton mIbMore;
    private ImageButton mIbShowCommentList;
    private ImageButton mIbShowMemberList;
    private LinearLayout mLlActivityComment;
    private LinearLayout mLlActivityMember;
    private ScrollView mMainView;
    private MemberThumbnailDisplayer mMemberDisplayer;
    /**
     * Fetches the current user's activities into mMyActivityList and reports to this activity's
     * onDataLoaded, which compares them against mId.
     */
    private AsyncMyOrgOrActivityGetter mMyActivityGetter;
    private RatingBar mScoreRatingBar;
    private TextView mTvApplyTime;
    private TextView mTvCommentDesc;
    private TextView mTvCommentNum;
    private TextView mTvCommentTitle;
    private TextView mTvContent;
    private TextView mTvContentDesc;
    private TextView mTvCrowd;
    private TextView mTvLocation;
    private TextView mTvMemberNum;
    private TextView mTvMemberOwner;
    private TextView mTvName;
    private TextView mTvPeopleNum;
    private TextView mTvPopularity;
    private TextView mTvStatus;
    private TextView mTvTime;
    private TextView mTvTitle;
    /**
     * Each entry is cast to ActivityData in checkActivityHandleStatus, so the getter must put only
     * ActivityData objects here.
     */
    private List<Data> mMyActivityList = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mbNeedCheckNetStatus = true;
        this.mMyActivityGetter = new AsyncMyOrgOrActivityGetter(this);
        MyOrgOrActivityQueryCondition queryCondition = new MyOrgOrActivityQueryCondition();
        // The user id is read once, at creation, so the query keeps this id for the life of the
        // screen.
        queryCondition.mUserId = CurrentUser.getInstance().get().mId;
        queryCondition.mResultType = FilterQueryCondition.SEARCH_TYPE_ACTIVITY;
        this.mMyActivityGetter.setQueryCondition(queryCondition);
        this.mMyActivityGetter.setDataList(this.mMyActivityList);
        this.mMyActivityGetter.setDataLoader(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // retry runs before the flag is cleared, so the flag is cleared whether or not the reload
        // succeeds.
        if (sNeedRefresh) {
            retry();
            sNeedRefresh = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mMemberDisplayer != null) {
            this.mMemberDisplayer.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_WRITE_COMMENT:
                    // Reloads the detail so the comment count and summary include the comment just
                    // written.
                    doRetry();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onDataLoaded(boolean bLosePart, int dataType) {
        // The base handling runs first, then the work is chosen by which getter finished.
        super.onDataLoaded(bLosePart, dataType);
        switch (dataType) {
            case Data.TYPE_MY_ORG_OR_ACTIVITY:
                checkActivityHandleStatus();
                return;
            case Data.TYPE_DETAIL_ACTIVITY:
                onActivityDetailLoaded();
                return;
            default:
                return;
        }
    }

    /**
     * One activity can appear several times with different belong types, and every entry whose id
     * equals mId is checked. For example, entries (5, MY_CARE) and (5, MY_JOIN) with mId 5 disable
     * both buttons. An empty list leaves both enabled. Like stays enabled unless there is a care
     * entry, and apply stays enabled unless there is a join or initiate entry.
     */
    private void checkActivityHandleStatus() {
        boolean bMyFavorite = false;
        boolean bMyJoin = false;
        boolean bMyManagement = false;
        int size = this.mMyActivityList.size();
        for (int i = 0; i < size; i++) {
            ActivityData ad = (ActivityData) this.mMyActivityList.get(i);
            if (ad.mId == this.mId) {
                if (ad.mBelongType == ActivityData.BELONG_TYPE_MY_JOIN) {
                    bMyJoin = true;
                }
                if (ad.mBelongType == ActivityData.BELONG_TYPE_MY_CARE) {
                    bMyFavorite = true;
                }
                if (ad.mBelongType == ActivityData.BELONG_TYPE_MY_INITIATE) {
                    bMyManagement = true;
                }
            }
        }
        this.mIbLike.setEnabled(!bMyFavorite);
        this.mIbApply.setEnabled((bMyJoin || bMyManagement) ? false : true);
    }

    private void onActivityDetailLoaded() {
        final ActivityDetailData add = (ActivityDetailData) this.mData;
        this.mTvPopularity.setText(String.valueOf(add.mBookmarkCount));
        // Shows join count over limit; 12 joined with a limit of 30 shows "12/30".
        this.mTvPeopleNum.setText(String.valueOf(add.mJoinCount) + "/" + add.mPeopleLimit);
        this.mCommentRatingBar.setRating(add.mCommentSummary.mRating);
        this.mScoreRatingBar.setRating(add.mScoreRating);
        this.mTvLocation.setText(add.mLocation);
        // A null audience leaves the crowd view's earlier text in place.
        if (add.mActivityObj != null) {
            this.mTvCrowd.setText(add.mActivityObj);
        }
        this.mTvTime.setText(Utils.getTimeString(add.mStartTime, add.mEndTime));
        this.mTvApplyTime.setText(Utils.getTimeString(add.mApplyStartTime, add.mApplyEndTime));
        this.mTvContentDesc.setText(add.mContentDesc);
        this.mTvCommentTitle.setText(add.mCommentSummary.mTitle);
        this.mTvCommentDesc.setText(add.mCommentSummary.mComment);
        // Counts are wrapped in brackets, so 8 members shows "(8)".
        this.mTvMemberNum.setText("(" + String.valueOf(add.mMemberNum) + ")");
        this.mTvCommentNum.setText("(" + String.valueOf(add.mCommentNum) + ")");
        this.mMemberDisplayer.setMemberUrls(add.mPhotoUrls);
        this.mMemberDisplayer.show();
        // A null or blank link hides the more button. Otherwise the button opens BrowserActivity
        // on that link with the INTENT_TYPE_MORE type.
        if (add.mLinkUrl == null || add.mLinkUrl.trim().isEmpty()) {
            this.mIbMore.setVisibility(View.GONE);
        } else {
            this.mIbMore.setVisibility(View.VISIBLE);
            this.mIbMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityDetailActivity.this, BrowserActivity.class);
                    Uri uri = Uri.parse(add.mLinkUrl);
                    intent.setData(uri);
                    intent.putExtra(INTENT_TYPE, BrowserActivity.INTENT_TYPE_MORE);
                    Utils.startActivityWithAnimation(ActivityDetailActivity.this, intent);
                }
            });
        }
        // The user's own activities are fetched only after the detail has loaded, so
        // checkActivityHandleStatus runs after the detail views are filled.
        this.mMyActivityGetter.start();
    }

    private int getStatusByCode(boolean bAttended) {
        // Maps an attended flag to a string resource id.
        return bAttended ? R.string.already_attend : R.string.not_attend;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_detail;
    }

    @Override
    protected TextView getTopicView() {
        return this.mTvName;
    }

    @Override
    protected int getTitle(int type) {
        return R.string.activity_detail;
    }

    @Override
    protected void initData() {
        // The base loader fills this object. The other methods cast mData back to
        // ActivityDetailData.
        this.mData = new ActivityDetailData();
    }

    @Override
    protected void initView() {
        this.mTvTitle = (TextView) findViewById(R.id.tvTitle);
        this.mTvApplyTime = (TextView) findViewById(R.id.tvApplyTime);
        this.mTvTitle.setText(R.string.activity_detail);
        this.mTvName = (TextView) findViewById(R.id.tvName);
        this.mLogo = (LogoView) findViewById(R.id.lvLogo);
        this.mTvStatus = (TextView) findViewById(R.id.tvStatus);
        this.mTvPopularity = (TextView) findViewById(R.id.tvPopularity);
        this.mTvMemberOwner = (TextView) findViewById(R.id.tvMemberOwner);
        this.mTvMemberOwner.setText(R.string.activity);
        this.mTvPeopleNum = (TextView) findViewById(R.id.tvPeopleNum);
        this.mCommentRatingBar = (RatingBar) findViewById(R.id.rbComment);
        this.mScoreRatingBar = (RatingBar) findViewById(R.id.rbScore);
        this.mTvLocation = (TextView) findViewById(R.id.tvLocation);
        this.mTvTime = (TextView) findViewById(R.id.tvTime);
        this.mTvCrowd = (TextView) findViewById(R.id.tvCrowd);
        this.mTvContent = (TextView) findViewById(R.id.tvContent);
        this.mTvContentDesc = (TextView) findViewById(R.id.tvContentDesc);
        this.mTvCommentTitle = (TextView) findViewById(R.id.tvCommentTitle);
        this.mTvCommentDesc = (TextView) findViewById(R.id.tvCommentContent);
        this.mTvMemberNum = (TextView) findViewById(R.id.tvMemberNum);
        this.mTvCommentNum = (TextView) findViewById(R.id.tvCommentNum);
        this.mMemberDisplayer = (MemberThumbnailDisplayer) findViewById(R.id.mtdMemberPhoto);
        this.mIbShowCommentList = (ImageButton) findViewById(R.id.ibShowCommentList);
        this.mIbShowMemberList = (ImageButton) findViewById(R.id.ibShowMemberList);
        this.mIbLike = (ImageButton) findViewById(R.id.btLike);
        this.mLlActivityMember = (LinearLayout) findViewById(R.id.llMemberContainer);
        this.mLlActivityComment = (LinearLayout) findViewById(R.id.llActivityComment);
        this.mMainView = (ScrollView) findViewById(R.id.svMain);
        this.mIbMore = (ImageButton) findViewById(R.id.ibMore);
        // Like and apply start disabled and are enabled only by checkActivityHandleStatus, after
        // both loads have finished.
        this.mIbLike.setEnabled(false);
        this.mIbApply = (ImageButton) findViewById(R.id.btSign);
        this.mIbApply.setEnabled(false);
        this.mIbApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityDetailActivity.this.doApply();
            }
        });
        // The icon and its container both open the comment list, and the member list below is
        // wired the same way.
        this.mIbShowCommentList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityDetailActivity.this.showCommentList();
            }
        });
        this.mLlActivityComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityDetailActivity.this.showCommentList();
            }
        });
        this.mLlActivityMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityDetailActivity.this.showMemberList();
            }
        });
        this.mIbShowMemberList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityDetailActivity.this.showMemberList();
            }
        });
        this.mIbLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityDetailActivity.this.doLike();
            }
        });
        ImageButton addCommentBtn = (ImageButton) findViewById(R.id.btComment);
        if (addCommentBtn != null) {
            addCommentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writing a comment needs a login. Users who are not logged in are sent to the
                    // login screen.
                    if (!CurrentUser.getInstance().isLoggedIn()) {
                        Utils.gotoLogin(ActivityDetailActivity.this);
                        return;
                    }
                    ActivityDetailData add = (ActivityDetailData) ActivityDetailActivity.this.mData;
                    // Members can comment, and so can anyone while mData is null. A loaded
                    // non-member gets a long hint toast.
                    if (add == null || add.mbIsAMember) {
                        Intent intent = new Intent(ActivityDetailActivity.this, WriteCommentActivity.class);
                        intent.putExtra("id", ActivityDetailActivity.this.mId);
                        Utils.startActivityForResultWithAnimation(ActivityDetailActivity.this, intent, REQ_CODE_WRITE_COMMENT);
                        return;
                    }
                    Toast.makeText(ActivityDetailActivity.this, R.string.not_activity_member_comment_hint, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Requires a login. A null creator name is taken to mean the detail did not load, and the
     * creator of the activity cannot apply to it. The request uses mActivityId from the loaded
     * data, not mId.
     */
    protected void doApply() {
        if (!CurrentUser.getInstance().isLoggedIn()) {
            Utils.gotoLogin(this);
            return;
        }
        ActivityDetailData add = (ActivityDetailData) this.mData;
        if (add.mCreatorName == null) {
            Utils.showToast(this, R.string.cannot_apply_because_fail_to_load_data);
        } else if (Utils.isMine(add.mCreatorName)) {
            Utils.showToast(this, R.string.cannot_apply_the_activity);
        } else {
            Utils.applyToAttendActivity(this, this, add.mActivityId);
        }
    }

    /**
     * Requires a login. The button is disabled at once so repeated taps send no more requests, and
     * onDataEdited enables it again on failure.
     */
    protected void doLike() {
        if (!CurrentUser.getInstance().isLoggedIn()) {
            Utils.gotoLogin(this);
            return;
        }
        ActivityDetailData add = (ActivityDetailData) this.mData;
        Utils.addFavoriteActivity(this, this, add.mCreatorName, add.mActivityId);
        this.mIbLike.setEnabled(false);
    }

    /**
     * Passes mId as both "id" and "subjectId". The creator fields come from the loaded detail, so
     * they are whatever the detail holds at the time of the tap.
     */
    private void showMemberList() {
        ActivityDetailData add = (ActivityDetailData) this.mData;
        Intent intent = new Intent(this, MemberDetailActivity.class);
        intent.putExtra(INTENT_TYPE, MemberDetailActivity.TYPE_ACTIVITY);
        intent.putExtra("id", this.mId);
        intent.putExtra("creatorName", add.mCreatorName);
        intent.putExtra("creatorId", add.mCreatorId);
        intent.putExtra("creatorSchool", add.mCreatorSchool);
        intent.putExtra("creatorCampus", add.mCreatorCampus);
        intent.putExtra("creatorPhotoUrl", add.mCreatorPhotoUrl);
        intent.putExtra("subjectId", this.mId);
        Utils.startActivityWithAnimation(this, intent);
    }

    private void showCommentList() {
        ActivityDetailData add = (ActivityDetailData) this.mData;
        Intent intent = new Intent(this, ActivityCommentActivity.class);
        intent.putExtra("id", this.mId);
        // This key matches ActivityCommentActivity.INTENT_CREATOR_NAME, which that screen uses for
        // its own favorite request.
        intent.putExtra("creatorName", add.mCreatorName);
        Utils.startActivityWithAnimation(this, intent);
    }

    @Override
    protected View getMainView() {
        return this.mMainView;
    }

    @Override
    protected void clear() {
        ActivityDetailData add = (ActivityDetailData) this.mData;
        // Resets the shared detail object in place, so the reload fills the same instance.
        add.clear();
    }

    @Override
    public void showDataEditProgress(int dataType) {
    }

    /**
     * Result code 0 means success, 2 means already done, and any other code is a failure. Each
     * case shows a short toast.
     */
    @Override
    public void onDataEdited(int resultCode, int dataType, int editType) {
        String tip = null;
        switch (dataType) {
            case Data.TYPE_ADD_FAVORITE_ACTIVITY:
                switch (resultCode) {
                    case 0:
                        tip = getString(R.string.add_favorite) + getString(R.string.success);
                        // A successful favorite flags FragmentActiv to reload. The detail is then
                        // reloaded without a progress dialog so the bookmark count updates.
                        FragmentActiv.sNeedRefresh = true;
                        retryWithNoProgressDlg();
                        break;
                    case 2:
                        tip = getString(R.string.have_already_added_this_activity_to_favorite);
                        break;
                    default:
                        tip = getString(R.string.add_favorite) + getString(R.string.fail);
                        // Enabled again so that the user can retry.
                        this.mIbLike.setEnabled(true);
                        break;
                }
                Utils.showToast(this, tip, Toast.LENGTH_SHORT);
                return;
            case Data.TYPE_APPLY_TO_ATTEND_ACTIVITY:
                switch (resultCode) {
                    case 0:
                        tip = getString(R.string.apply_the_activity) + getString(R.string.success);
                        break;
                    case 2:
                        tip = getString(R.string.have_already_apply_this_activity);
                        break;
                    default:
                        tip = getString(R.string.apply_the_activity) + getString(R.string.fail);
                        break;
                }
                Utils.showToast(this, tip, Toast.LENGTH_SHORT);
                return;
            default:
                Utils.showToast(this, tip, Toast.LENGTH_SHORT);
                return;
        }
    }

    /**
     * Hides the retry layout and reloads only when the network check passes. Offline, the retry
     * layout stays hidden and nothing reloads.
     */
    private void retryWithNoProgressDlg() {
        if (this.mLlRetry != null) {
            this.mLlRetry.setVisibility(View.GONE);
        }
        if (checkNetWorkStatus()) {
            doRetryWithNoProgressDlg();
        }
    }

    @Override
    public void hideDataEditProgress(int dataType) {
    }
}
