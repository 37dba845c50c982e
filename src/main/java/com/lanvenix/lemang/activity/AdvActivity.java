/*
 * Runs a splash ad screen before MainActivity. The base loader fetches an AdvData once. When it
 * arrives, the ad image is loaded at screen width, and once the bitmap is ready a handler waits
 * three seconds before opening MainActivity. Going offline when the check is enabled, a null image
 * url or a null bitmap each skip the wait and go straight on. gotoMainActivity finishes this
 * screen, so back does not return to the ad.
 */
package com.lanvenix.lemang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.model.AdvData;
import com.lanvenix.lemang.widget.LogoView;

import m.framework.utils.Utils;

public class AdvActivity extends BaseOnceFetchActivity implements LogoView.IOnLogoLoadedListener {
    private LogoView mLogoView;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed run so it cannot open MainActivity after this screen is
        // destroyed.
        this.mHandler.removeCallbacksAndMessages(null);
        if (this.mLogoView != null) {
            this.mLogoView.destroy();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_image_preview;
    }

    @Override
    protected void initView() {
        findViewById(R.id.llHeader).setVisibility(View.GONE);
        this.mLogoView = (LogoView) findViewById(R.id.image);
    }

    @Override
    protected void initData() {
        this.mData = new AdvData();
    }

    @Override
    protected void loadData() {
        if (this.mAsyncDataLoader != null) {
            // When offline and the network check is enabled, the ad is skipped. If there is no
            // loader, nothing starts.
            if (!checkNetWorkStatus() && this.mbNeedCheckNetStatus) {
                gotoMainActivity();
            } else {
                this.mAsyncDataLoader.execute(this.mId);
            }
        }
    }

    @Override
    protected int getTitle(int type) {
        return R.string.image_preview;
    }

    @Override
    protected void clear() {
    }

    @Override
    protected void doRetry() {
    }

    @Override
    protected String getUserName() {
        return "user";
    }

    @Override
    protected String getUserPwd() {
        return "user";
    }

    @Override
    public void onDataLoaded(boolean bRemains, int dataType) {
        super.onDataLoaded(bRemains, dataType);
        loadImage(((AdvData) this.mData).mAdvPhotoUrl);
    }

    @Override
    protected View getMainView() {
        return null;
    }

    private void loadImage(String url) {
        if (url != null) {
            // The listener is attached right after the load starts. onLogoLoaded then decides
            // between the delay and leaving at once.
            this.mLogoView.load(url, Utils.getScreenWidth(this), true);
            this.mLogoView.setOnLogoLoadedListener(this);
            return;
        }
        gotoMainActivity();
    }

    // Keeps the ad on screen for three seconds before moving on.
    private void delayToGotoMainActivity() {
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdvActivity.this.gotoMainActivity();
            }
        }, 3000L);
    }

    private void gotoMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        com.lanvenix.lemang.utils.Utils.startActivityWithAnimation(this, intent);
        // Finishing here keeps the ad off the back stack.
        finish();
    }

    @Override
    public void onLogoLoaded(Bitmap bitmap) {
        if (bitmap == null) {
            gotoMainActivity();
        } else {
            delayToGotoMainActivity();
        }
    }
}
