/*
 * Shows the page at the launching intent's data URI in a WebView, keeps followed links inside that
 * same view and mirrors load progress on a progress bar. The overridden hooks supply the layout,
 * wire up the views and choose a title from an intent type; the other hooks are empty.
 */
package com.lanvenix.lemang.activity;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lanvenix.lemang.R;

public class BrowserActivity extends BaseActivity {
    public static final int INTENT_TYPE_MAIN = 0;
    public static final int INTENT_TYPE_MORE = 1;

    private static final String TAG = "BrowserActivity";

    private WebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_browser;
    }

    @Override
    protected void initView() {

        // A null data URI leaves the WebView blank, because the page is loaded only when a URI is
        // present.
        Uri uri = mIntent.getData();

        mProgressBar = (ProgressBar)findViewById(R.id.pbLoading);
        mWebView = (WebView)findViewById(R.id.wvContent);
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                Log.d(TAG, "progress = " + progress);
                // At 100 the bar is hidden. Any lower value, such as 40, updates the bar and makes
                // it visible again, so each new navigation shows it again.
                if(progress == 100){
                    mProgressBar.setVisibility(View.GONE);
                }else{
                    mProgressBar.setProgress(progress);
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // 链接在当前webview中打开
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // The URL is loaded here and true is returned, so the system does not hand the
                // link to another app.
                view.loadUrl(url);
                return true;
            }
        });

        if(uri != null){
            mWebView.loadUrl(uri.toString());
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected View getMainView() {
        return null;
    }

    @Override
    protected void doRetry() {
    }

    @Override
    protected int getTitle(int intentType) {
        // An unknown intent type matches no case and keeps this placeholder title.
        int titleId = R.string.empty_place_holder;

        switch (intentType) {
            case INTENT_TYPE_MAIN:
                titleId = R.string.main;
                break;
            case INTENT_TYPE_MORE:
                titleId = R.string.more;
                break;
        }

        return titleId;
    }

    @Override
    protected void clear() {
    }

}
