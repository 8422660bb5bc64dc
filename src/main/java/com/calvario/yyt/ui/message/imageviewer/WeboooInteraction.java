/*
 * Does the same job as WebInteraction for a narrower listener, covering playback, reset, mode
 * switches, disabling actions and the info overlay. Each call is sent as a javascript: URL through
 * runJsInWebview.
 */
package com.calvario.yyt.ui.message.imageviewer;

import android.util.Log;
import android.webkit.WebView;

public class WeboooInteraction implements OnEditoooActionListener,
OnJavascriptRunnerListener {

	public static final String TAG = "WebInteraction";

	private WebView mWebView;

	public WeboooInteraction(WebView rootView) {
		mWebView = rootView;
	}

	@Override
	public void runJsInWebview(String url) {
		mWebView.loadUrl(url);
	}

	@Override
	public void move() {
		runJsInWebview("javascript:move()");
	}

	@Override
	public void lookover() {
		runJsInWebview("javascript:lookup()");
	}

	@Override
	public void autoPlay(boolean autoplay) {
		String url = "javascript:autoplay(" + Boolean.toString(autoplay) + ")";
		runJsInWebview(url);
	}

	@Override
	public void setPlaySpeed(int fps) {
		String url = "javascript:setPlaySpeed(" + Integer.toString(fps) + ")";
		runJsInWebview(url);
	}

	@Override
	public void reset() {
		runJsInWebview("javascript:reset()");
	}

	@Override
	public void disableAllActions() {
		runJsInWebview("javascript:disableActions()");

	}

	@Override
	public void dicomInfoShow(boolean show) {
		Log.i("TAG", "dicomInfoShow!!!"+show);
		// A boolean concatenates as true or false, so this builds the same URL that
		// Boolean.toString would.
		String url = "javascript:dicomInfoShow(" + show + ")";
		runJsInWebview(url);
	}
}
