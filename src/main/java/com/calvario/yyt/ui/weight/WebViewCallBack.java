/*
 * No-op base for ProgressWebView's events; subclasses override only what they need, and a null
 * from onInterceptRequest keeps default loading.
 */
package com.calvario.yyt.ui.weight;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public class WebViewCallBack {

    public void onSuccess() {

    }

    public void onFailure() {

    }

    public void onFinish() {

    }

    /**
     * 设置标题
     */
    public void onReceivedTitle(String title) {

    }

    public WebResourceResponse onInterceptRequest(WebView webView, String url) {
        return null;
    }
}
