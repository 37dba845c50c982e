package com.lanvenix.lemang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvenix.lemang.R;

/**
 * A fragment that show the detail information of a specific university, display
 * passed two arguments:
 * {@link #ARG_UNIVERSITY_NAME} and {@link #ARG_UNIVERSITY_URL}
 */
public class FragmentUniversityDetail extends Fragment {
	private static final String TAG = "FragmentUniversityDetail";
	public static final String ARG_UNIVERSITY_NAME = "university_name";
	public static final String ARG_UNIVERSITY_URL = "university_url";
	
	private View mView;
	private ProgressBar mProgressBar;	// show progress bar when loading data
	private WebView mWebView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_university_detail, null);
        
        // The fragment must be created with an arguments bundle holding the name and the URL;
        // getArguments() is read without a null check.
        Bundle bundle = getArguments();
        String selectedName = bundle.getString(ARG_UNIVERSITY_NAME);
        String selectedUrl = bundle.getString(ARG_UNIVERSITY_URL);
        
        mProgressBar = (ProgressBar)view.findViewById(R.id.pbLoading);
        TextView tv = (TextView)view.findViewById(R.id.tvTitle);
        tv.setText(selectedName);
        mWebView = (WebView)view.findViewById(R.id.wvUniversityDetail);
        mWebView.setWebChromeClient(new WebChromeClient() {
        	@Override
			public void onProgressChanged(WebView view, int newProgress) {
        		Log.d(TAG, "progress = " + newProgress);
        		// The bar is hidden only at 100 and shown again for any lower value, so it
        		// reappears when a new page starts loading.
        		if(newProgress == 100) {
        			mProgressBar.setVisibility(View.GONE);
        		}else {
        			mProgressBar.setVisibility(View.VISIBLE);
        		}
        	}
        });
        // used to support the links inside html
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
              public boolean shouldOverrideUrlLoading(WebView view, String url ){
            	// Loading the URL here and returning true keeps followed links inside this
            	// WebView.
            	view.loadUrl(url);
            	return true;
              }
         });
        mWebView.loadUrl(selectedUrl);
        
        
        mView = view;
        return view;
	}

	/* 
	 * handle back key event for webview, go back to prev page if there is one.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for other keys or when there is no history, so the caller can handle the
		// back key itself.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			handled = true;
		}
		return handled;
	}

	/**
	 * update content with a new url
	 * @param url
	 */
	public void updateContent(String url) {
		// mView is set only at the end of onCreateView, so this must not be called before the view
		// exists.
		WebView wv = (WebView)mView.findViewById(R.id.wvUniversityDetail);
		wv.loadUrl(url);
	}
}
