/*
 * Shows a fixed help layout under the help title and loads no data, so clear, doRetry and initData
 * are empty and getMainView returns null. The page's only behaviour is the click listener set in
 * initView, which starts GuideActivity with a from-type extra through the app's animated start
 * helper.
 */
package com.lanvenix.lemang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.utils.Utils;

/**
 * Static help page; a tap on the text replays the guide, which then just closes.
 */
public class HelpActivity extends BaseActivity {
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
        return R.layout.activity_help;
    }

    @Override
    protected int getTitle(int type) {
        return R.string.help;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared after super.onCreate returns, so any value the base set there is overridden for
        // this page.
        this.mbNeedShowProgress = false;
    }

    @Override
    protected void initView() {
        findViewById(R.id.tvHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelpActivity.this, GuideActivity.class);
                intent.putExtra(GuideActivity.INTENT_FROM_TYPE, GuideActivity.FROM_QUESTION_ACTIVITY);
                Utils.startActivityWithAnimation(HelpActivity.this, intent);
            }
        });
    }
}
