/*
 * Lists the comments of one activity, whose id mId is supplied by the base many-fetch activity.
 * The base class uses the hooks here in turn. initGetter, initQueryCondition and initAdapter build
 * an AsyncActivityCommentGetter, a query limited to mId, and an ActivityCommentAdapter that writes
 * into mDataList and pages through this class as its fetch-more handler. The comment button opens
 * WriteCommentActivity for a result, and a successful write empties the list and restarts the
 * getter. doLike sends an add-favorite request whose outcome comes back through onDataEdited as a
 * toast.
 */
package com.lanvenix.lemang.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.adapter.ActivityCommentAdapter;
import com.lanvenix.lemang.adapter.BaseHasMoreBtnAdapter;
import com.lanvenix.lemang.getter.AsyncActivityCommentGetter;
import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.querycondition.ActivityCommentQueryCondition;
import com.lanvenix.lemang.utils.Utils;

public class ActivityCommentActivity extends BaseManyFetchActivity implements BaseHasMoreBtnAdapter.IFetchMore, IDataEditor {
    /**
     * Holds the same key as the "creatorName" literal read in onCreate and put by
     * ActivityDetailActivity.showCommentList.
     */
    public static final String INTENT_CREATOR_NAME = "creatorName";
    private String mCreatorName;
    private ProgressDialog mProgressDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a launching intent mCreatorName stays null, and doLike then passes null to
        // addFavoriteActivity.
        if (this.mIntent != null) {
            this.mCreatorName = this.mIntent.getStringExtra("creatorName");
        }
    }

    public long getActivityId() {
        return this.mId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mAdapter != null) {
            this.mAdapter.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_WRITE_COMMENT:
                    // The list is emptied and the adapter told before restart, so the old rows are
                    // not shown while the getter refetches the comments, new one included.
                    this.mDataList.clear();
                    this.mAdapter.notifyDataSetChanged();
                    this.mDataGetter.restart();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_comment;
    }

    @Override
    protected void initView() {
        this.mListView = (ListView) findViewById(R.id.lvComment);
        ImageButton addCommentBtn = (ImageButton) findViewById(R.id.btComment);
        if (addCommentBtn != null) {
            addCommentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityCommentActivity.this, WriteCommentActivity.class);
                    // Sends the activity id under the "id" key, the same key the detail screen
                    // uses for WriteCommentActivity.
                    intent.putExtra("id", ActivityCommentActivity.this.mId);
                    Utils.startActivityForResultWithAnimation(ActivityCommentActivity.this, intent, REQ_CODE_WRITE_COMMENT);
                }
            });
        }
    }

    @Override
    protected int getTitle(int type) {
        return R.string.activity_comment;
    }

    @Override
    protected void initGetter() {
        this.mDataGetter = new AsyncActivityCommentGetter(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initAdapter() {
        this.mAdapter = new ActivityCommentAdapter(this, true);
        // The adapter needs the list view, so initView must have set mListView before initAdapter
        // runs.
        this.mAdapter.setListView(this.mListView);
        ((ActivityCommentAdapter) this.mAdapter).setFetchMoreHandler(this);
        // Users whose session is not valid get an adapter with comment deletion turned off.
        if (!CurrentUser.getInstance().isValid()) {
            ((ActivityCommentAdapter) this.mAdapter).disableDeleteComment();
        }
    }

    @Override
    protected void initQueryCondition() {
        this.mQueryCondition = new ActivityCommentQueryCondition();
        ((ActivityCommentQueryCondition) this.mQueryCondition).mActivityId = this.mId;
    }

    @Override
    protected void checkIntent() {
    }

    @Override
    protected void doRetry() {
    }

    @Override
    protected void clear() {
    }

    /**
     * Unlike the detail screen, this does no login check before sending the favorite request.
     */
    protected void doLike() {
        Utils.addFavoriteActivity(this, this, this.mCreatorName, this.mId);
    }

    @Override
    public void showDataEditProgress(int dataType) {
    }

    /**
     * Only the add-favorite result is mapped: 0 is success, 2 means it is already a favorite, and
     * any other code is a failure. For example, resultCode 2 shows
     * have_already_added_this_activity_to_favorite.
     */
    @Override
    public void onDataEdited(int resultCode, int dataType, int editType) {
        String tip = null;
        switch (dataType) {
            case Data.TYPE_ADD_FAVORITE_ACTIVITY:
                switch (resultCode) {
                    case 0:
                        tip = getString(R.string.add_favorite) + getString(R.string.success);
                        break;
                    case 2:
                        tip = getString(R.string.have_already_added_this_activity_to_favorite);
                        break;
                    default:
                        tip = getString(R.string.add_favorite) + getString(R.string.fail);
                        break;
                }
                Utils.showToast(this, tip, resultCode);
                return;
            default:
                Utils.showToast(this, tip, resultCode);
                return;
        }
    }

    @Override
    public void hideDataEditProgress(int dataType) {
    }
}
