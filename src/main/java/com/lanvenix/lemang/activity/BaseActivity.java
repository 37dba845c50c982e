/*
 * Gives subclasses a shared page skeleton. onCreate sets a title-less content view and wires the
 * back button. It then reads type, id, title and invite type from the launching intent and sets
 * the title. Finally it calls initData, initView and getMainView in that order and hides the main
 * view. showProgress, hideProgress, onDataLoaded and checkNetWorkStatus toggle the progress
 * layout, the retry layout and the main view together, revealing the main view only while the
 * network check passes. retry rechecks the network and, if it is up, calls the subclass's clear
 * and then doRetry.
 */
package com.lanvenix.lemang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.inf.IDataLoader;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.utils.Utils;

public abstract class BaseActivity extends Activity implements IDataLoader {
    /**
     * Request codes for activity results. REQ_CODE_COUNT equals the number of codes defined above
     * it (0 through 5).
     */
    public final static int REQ_CODE_WRITE_COMMENT = 0;
    public final static int REQ_CODE_SELECT_PIC = 1;
    public final static int REQ_CODE_SELECT_PIC_KITKAT = 2;
    public final static int REQ_CODE_CREATE_ACTIVITY = 3;
    public final static int REQ_CODE_CREATE_ORG = 4;
    public final static int REQ_CODE_GET_SELECTED_UNIVERSITY = 5;
    public final static int REQ_CODE_COUNT = 6;

    public final static int FROM_TYPE_CREATOR = 0;
    public final static int FROM_TYPE_ADMIN = 1;
    public final static int FROM_TYPE_MEMBER = 2;
    public final static int FROM_TYPE_FRIEND = 3;
    
    public final static int SUBJECT_TYPE_NONE = 0;
    public final static int SUBJECT_TYPE_ORG = 1;
    public final static int SUBJECT_TYPE_ACTIVITY = 2;
    
    public final static String INTENT_TYPE = "type";
    public final static String INTENT_ID = "id";
    public final static String INTENT_TITLE = "title";
    public final static String INTENT_INVITE_TYPE = "inviteType";
    public static String INTENT_SELECTED_UNIVERSITY_ID = "universityId";
    public static String INTENT_SELECTED_UNIVERSITY_NAME = "universityName";

    protected LayoutInflater mInflater;
    protected Intent mIntent;
    protected View mMainView;
    protected LinearLayout mLlProgress;
    protected LinearLayout mLlRetry;
    protected ViewStub mViewstubNetworkBad;
    protected Data mData;
    protected long mId;
    protected long mOrgId;
    protected int mType;
    protected String mTitle;
    /**
     * Default invite type, overwritten in onCreate by the intent extra with the same fallback.
     */
    protected int mInviteType = SUBJECT_TYPE_ACTIVITY;
    protected boolean mbNeedCheckNetStatus = false;
    /**
     * When false, showProgress and hideProgress do nothing.
     */
    protected boolean mbNeedShowProgress = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or Android rejects the window feature request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        this.setContentView(getContentViewId());
        mInflater = LayoutInflater.from(this);
        // 返回
        ImageButton ibBack = (ImageButton)findViewById(R.id.btBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 初始化Intent
        mIntent = getIntent();
        if (mIntent != null) {
            mType = mIntent.getIntExtra(INTENT_TYPE, -1);
            // -1 means the extra was absent. initType lets the subclass set mType, and because it
            // runs before getTitle the title sees that value.
            if (mType == -1) { // 判断是否有type extra，若无，则由子类自己初始化type
                initType();
            }

            // mId is -1 when the extra is absent. BaseDetailWithMuchContentActivity starts no load
            // in that case.
            mId = mIntent.getLongExtra(INTENT_ID, -1);
            mTitle = mIntent.getStringExtra(INTENT_TITLE);
            mInviteType = mIntent.getIntExtra(INTENT_INVITE_TYPE, SUBJECT_TYPE_ACTIVITY);
        }
        // 标题
        int pageTitleId = getTitle(mType);
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        if (tvTitle != null) {
            tvTitle.setText(pageTitleId);
        }
        // 子类逻辑处理
        initData();
        initView();
        mMainView = getMainView();
        if (mMainView != null) {
            mMainView.setVisibility(View.GONE);
        }
        // 进度条
        mLlProgress = (LinearLayout)findViewById(R.id.llProgress);
    }
    public long getOrgId() {
        return mOrgId;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays a slide-out-to-the-right exit with no enter animation.
        this.overridePendingTransition(0, R.anim.anim_out_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }

    protected void initType() {
    }

    protected abstract int getContentViewId();

    protected abstract int getTitle(int type);

    protected abstract void initData();

    protected abstract void initView();

    protected abstract View getMainView();

    protected abstract void doRetry();

    protected abstract void clear();

    @Override
    public void showProgress() {
        if (mLlProgress != null && mbNeedShowProgress) {
            if (mMainView != null) {
                mMainView.setVisibility(View.INVISIBLE);
            }
            mLlProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (mLlProgress != null && mbNeedShowProgress) {
            // The progress layout is always hidden here, but the main view is revealed only when
            // the network is up.
            if (Utils.checkNetworkStatus(this)) {
                if (mMainView != null) {
                    mMainView.setVisibility(View.VISIBLE);
                }
            }
            mLlProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDataLoaded(boolean bComplete, int dataType) {
        // hideProgress already reveals the main view when progress is enabled. This repeats the
        // reveal so it also happens when mbNeedShowProgress is false.
        hideProgress();

        if (Utils.checkNetworkStatus(this)) {
            if (mMainView != null) {
                mMainView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When offline, the retry stub is inflated on the first call and its button wired to retry;
     * later calls only show the retry layout again. When online, the retry layout is hidden and
     * progress is shown in expectation of a load. In both cases the main view is hidden. Returns
     * the network status.
     */
    protected boolean checkNetWorkStatus() {
        boolean bNetworkStatus = Utils.checkNetworkStatus(this);
        if (!bNetworkStatus) {
            if (mViewstubNetworkBad == null) {
                mViewstubNetworkBad = (ViewStub)findViewById(R.id.viewstub_retry);
                mViewstubNetworkBad.inflate();
                mLlRetry = (LinearLayout)findViewById(R.id.llRetry);
                Button btnRetry = (Button)findViewById(R.id.btRetry);
                btnRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseActivity.this.retry();
                    }
                });
            } else {
                mLlRetry.setVisibility(View.VISIBLE);
            }
            hideProgress();
            if (mMainView != null) {
                mMainView.setVisibility(View.GONE);
            }
        } else {
            if (mLlRetry != null) {
                mLlRetry.setVisibility(View.GONE);
            }
            this.showProgress();
            if (mMainView != null) {
                mMainView.setVisibility(View.GONE);
            }
        }
        return bNetworkStatus;
    }
    /**
     * Hides the retry layout, then rechecks. If the network is still down the layout reappears;
     * otherwise the subclass resets with clear and then reloads with doRetry.
     */
    protected void retry() {
        if (mLlRetry != null) {
            mLlRetry.setVisibility(View.GONE);
        }
        if (!checkNetWorkStatus()) {
            if (mLlRetry != null) {
                mLlRetry.setVisibility(View.VISIBLE);
            }
        } else { // 网络正常，启动重试处理
            clear();
            doRetry();
        }
    }
}
