/*
 * Shows a static about-us screen from the activity_about_us layout, with the about_us title. It
 * fetches no data, so the retry, clear and data hooks are empty and the main view is null.
 */
package com.lanvenix.lemang.activity;

import android.os.Bundle;
import android.view.View;

import com.lanvenix.lemang.R;

public class AboutUsActivity extends BaseActivity {
    @Override
    protected void clear() {
    }

    @Override
    protected void doRetry() {
    }

    @Override
    protected View getMainView() {
        return null;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected int getTitle(int type) {
        return R.string.about_us;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so this screen keeps the progress flag false from here on.
        this.mbNeedShowProgress = false;
    }

    @Override
    protected void initView() {
    }
}
