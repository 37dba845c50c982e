/*
 * Starts one AsyncDataLoader in onCreate, after the base setup has read mId. The loader fills
 * mData using fixed user credentials and reports back through this activity's IDataLoader
 * callbacks. onDestroy cancels the loader if one was started.
 */
package com.lanvenix.lemang.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lanvenix.lemang.getter.AsyncDataLoader;
import com.lanvenix.lemang.widget.LogoView;

public abstract class BaseDetailWithMuchContentActivity extends BaseManyFetchActivity {
    protected AsyncDataLoader mAsyncDataLoader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAsyncDataLoader != null) {
            // Cancels a load still in flight when the activity is destroyed. The loader is null
            // when no load started because the id was missing.
            mAsyncDataLoader.cancel(true);
        }
    }

    private void loadData() {
        // -1 is the base class's value for a missing id extra. No load starts then, and
        // mAsyncDataLoader stays null.
        if (mId != -1) {
            mAsyncDataLoader = new AsyncDataLoader(this);
            mAsyncDataLoader.setUserName("user");
            mAsyncDataLoader.setUserPwd("user");
            mAsyncDataLoader.setDataLoader(this);
            mAsyncDataLoader.setData(mData);
            mAsyncDataLoader.execute(mId);
        }
    }
    protected abstract LogoView getLogoView();
    protected abstract TextView getTopicView();
}
