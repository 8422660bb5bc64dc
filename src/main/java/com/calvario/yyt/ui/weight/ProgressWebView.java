/*
 * Wraps a WebView with a thin horizontal progress bar over its top edge and forwards page events
 * to an optional WebViewCallBack. The constructor adds the bar and installs both inner clients.
 * The chrome client drives the bar and reports titles. The view client reports page finish and
 * load errors, and lets the callback serve responses before default loading. Scrolling moves the
 * bar along with the visible area.
 */
package com.calvario.yyt.ui.weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView {
    private ProgressBar progressbar;
    private WebViewCallBack mCallBack;

    /**
     * Chains to the one-argument constructor first, so the clients are installed before the
     * callback is stored; they read mCallBack only when an event arrives, so a null callback just
     * disables forwarding.
     */
    public ProgressWebView(Context context, WebViewCallBack mCallBack) {
        this(context);
        this.mCallBack = mCallBack;
    }

    public ProgressWebView(Context context) {
        super(context);
        progressbar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 5, 0, 0));
        addView(progressbar);
        setWebViewClient(new WebViewClientEx());
        setWebChromeClient(new WebChromeClientEx());
    }


public void setCache(String cacheDir){
}

    public class WebChromeClientEx extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; a lower value such as 40 makes it visible again if it was
            // hidden and fills it to 40 of the bar's default maximum of 100.
            if (newProgress == 100) {
                progressbar.setVisibility(GONE);
            } else {
                if (progressbar.getVisibility() == GONE)
                    progressbar.setVisibility(VISIBLE);
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (mCallBack != null) {
                mCallBack.onReceivedTitle(title);
            }

        }
    }

    class WebViewClientEx extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (mCallBack != null) {
                mCallBack.onFinish();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (mCallBack != null) {
                mCallBack.onFailure();
            }
        }

        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response = null;
            if (mCallBack != null) {
                response = mCallBack.onInterceptRequest(view, url);
            }
            // A null from the callback falls through to the default handling, so the callback only
            // needs to answer the URLs it wants to serve itself.
            if (response == null) {
                response = super.shouldInterceptRequest(view, url);
            }
            return response;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The bar sits in content coordinates, so it is moved to the new scroll offset to stay at
        // the top-left of the screen.
        LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
