/*
 * initView sets up the WebView: JavaScript and DOM storage on, pages fitted to the screen width,
 * and the progress bar and title wired to page events. initData then reads the extras and loads
 * the page. hasTitle, set in initData, decides whether page titles may replace the title bar text.
 * The title bar's left button uses the same back path as the system key, and the WebView is
 * destroyed with the activity.
 */
package com.tordetix.common.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tordetix.common.R;

/**
 * Web page screen: shows the "url" extra with the "title" extra in the title bar (else the
 * page's own title). Back goes back in the page history first.
 */
public class LocalWebActivity extends BaseActivity {

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private boolean hasTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_web;
    }

    @Override
    public void initView() {
        mWebView = findView(R.id.web_view);
        mProgressBar = findView(R.id.web_progress);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar hides once progress reaches 100 and shows again when a new load reports
                // less.
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Page titles reach the title bar only when no title extra was given.
                if (!hasTitle && title != null) {
                    mTitleBar.setTitle(title);
                }
            }
        });
    }

    @Override
    public void initData() {
        Bundle extras = getIntent().getExtras();
        String title = extras != null ? extras.getString("title") : null;
        String url = extras != null ? extras.getString("url") : null;
        hasTitle = !TextUtils.isEmpty(title);
        if (hasTitle) {
            setCustomTitle(title);
        }
        // With no url the view stays blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onLeftClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The WebView is destroyed before super so its resources are freed together with the
            // activity.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
