/*
 * Sends its listener's editing, zoom, drawing and image-adjustment commands to the page in a
 * WebView, each as a javascript: URL loaded through runJsInWebview. It has no move, lookover or
 * info-overlay calls; every script function it does name matches WebInteraction's. Calls are
 * fire-and-forget, and no value returns to Java.
 */
package com.calvario.yyt.ui.message.imageviewer;

import android.webkit.WebView;

public class WeboootwoInteraction implements OnEditoootwoActionListener,
OnJavascriptRunnerListener {

	public static final String TAG = "WebInteraction";

	private WebView mWebView;

	public WeboootwoInteraction(WebView rootView) {
		mWebView = rootView;
	}

	@Override
	public void runJsInWebview(String url) {
		// loadUrl runs a javascript: URL inside the page currently loaded rather than navigating
		// away, so the page must be loaded before the first command.
		mWebView.loadUrl(url);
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
	public void forward() {
		// This method is named forward but calls the page's redo(); backward likewise calls
		// undo().
		runJsInWebview("javascript:redo()");
	}

	@Override
	public void backward() {
		runJsInWebview("javascript:undo()");
	}

	@Override
	public void zoomImageIn() {
		runJsInWebview("javascript:zoomImageIn()");
	}

	@Override
	public void zoomImageOut() {
		runJsInWebview("javascript:zoomImageOut()");
	}

	@Override
	public void resumeImage() {
		runJsInWebview("javascript:resetImageZoom()");
	}

	@Override
	public void zoomCanvasIn() {
		runJsInWebview("javascript:zoomCanvasIn()");
	}

	@Override
	public void zoomCanvasOut() {
		runJsInWebview("javascript:zoomCanvasOut()");
	}

	@Override
	public void resumeCanvas() {
		runJsInWebview("javascript:resetCanvasZoom()");
	}

	@Override
	public void drawLine() {
		runJsInWebview("javascript:drawLine()");
	}

	@Override
	public void drawCurve() {
		runJsInWebview("javascript:drawCurve()");
	}

	@Override
	public void insertText() {
		runJsInWebview("javascript:drawText()");
	}

	@Override
	public void measureDistance() {
		runJsInWebview("javascript:measureDistance()");
	}

	@Override
	public void rotate(int degree) {
		String url = "javascript:rotate(" + Integer.toString(degree) + ")";
		runJsInWebview(url);
	}

	@Override
	public void sharp(String kernel) {
		String url = "javascript:sharpen(" + kernel + ")";
		runJsInWebview(url);
	}

	@Override
	public void setWindowing(String value) {
		// The value is inserted unquoted, so it must be script syntax; passing "40, 400" yields
		// setWindowing(40, 400), which has two arguments.
		String url = "javascript:setWindowing(" + value + ")";
		runJsInWebview(url);

	}

	@Override
	public void changeContrast(int value) {
		String url = "javascript:changeContrast(" + Integer.toString(value)
				+ ")";
		runJsInWebview(url);
	}

	@Override
	public void changeBrightness(int value) {
		// Integer.toString keeps the sign, so changeBrightness(-20) sends changeBrightness(-20).
		String url = "javascript:changeBrightness(" + Integer.toString(value)
				+ ")";
		runJsInWebview(url);
	}

	@Override
	public void disableAllActions() {
		runJsInWebview("javascript:disableActions()");

	}
}
