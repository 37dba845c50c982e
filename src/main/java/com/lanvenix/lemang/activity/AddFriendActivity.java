/*
 * Runs the base friend screen in add-friend mode with its own search hint. The base onCreate must
 * already have created mEtSearch, and the search is passed to the base unchanged.
 */
package com.lanvenix.lemang.activity;

import android.os.Bundle;

import com.lanvenix.lemang.R;

public class AddFriendActivity extends BaseFriendActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mEtSearch.setHint(R.string.add_friend_search_hint);
    }

    @Override
    protected void initType() {
        this.mType = TYPE_ADD_FRIEND;
    }

    @Override
    protected boolean doSearch(String keyWord) {
        return super.doSearch(keyWord);
    }
}
