/*
 * Base for detail pages built on BaseOnceFetchActivity. After the base setup it treats mData as
 * DetailData and puts the intent's title into the subclass's topic view. It wires the share button
 * to share the detail's name. After each data load it loads the logo from the detail's icon URL.
 * Fetches use the fixed user credentials returned below.
 */
package com.lanvenix.lemang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.model.DetailData;
import com.lanvenix.lemang.utils.Utils;
import com.lanvenix.lemang.widget.LogoView;

public abstract class BaseDetailActivity extends BaseOnceFetchActivity {
    protected LogoView mLogo;
    private DetailData mDetailData;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After super.onCreate, mData must be a DetailData or null; any other type makes this cast
        // throw.
        mDetailData = (DetailData) mData;
        if (mIntent != null) {
            TextView tvTopic = getTopicView();
            String name = mIntent.getStringExtra(INTENT_TITLE);
            // getTopicView must return a non-null view, because setText is called on the result
            // directly.
            tvTopic.setText(name);
        }
        ImageButton ibShare = (ImageButton)findViewById(R.id.btShare);
        ibShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mName when the button is tapped, so the shared name is whatever the loaded
                // data holds at that moment.
                Utils.showShare(BaseDetailActivity.this, mDetailData.mName);
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLogo != null) {
            mLogo.destroy();
        }
    }

    @Override
    public void onDataLoaded(boolean bComplete, int dataType) {
        super.onDataLoaded(bComplete, dataType);
        if (mLogo != null) {
            // Loads the icon at the logo view's current width.
            mLogo.load(mDetailData.mIconUrl, mLogo.getWidth(), true);
        }
    }
    protected abstract TextView getTopicView();
    @Override
    protected String getUserName() {
        return "user";
    }

    @Override
    protected String getUserPwd() {
        return "user";
    }

}
