/*
 * Forwards image-viewer commands to the page shown in a WebView by turning each listener call into
 * a javascript: URL and loading it, so the page's own script functions do the work. Every action
 * method builds its URL and passes it to runJsInWebview, the one place that touches the WebView.
 * Nothing flows back to Java, and a call only has effect if the page already defines the named
 * function.
 */
package com.calvario.yyt.ui.message.imageviewer;

import android.util.Log;
import android.webkit.WebView;

public class WebInteraction implements OnEditActionListener,
		OnJavascriptRunnerListener {

	public static final String TAG = "WebInteraction";

	/**
	 * Set once in the constructor; a null view here fails with a NullPointerException on the first
	 * command, not at construction.
	 */
	private WebView mWebView;

	public WebInteraction(WebView rootView) {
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
		// The Java name and the script name differ here, as they do in forward, backward,
		// insertText and resumeImage, so keep the script-side names when renaming.
		runJsInWebview("javascript:lookup()");
	}

	@Override
	public void autoPlay(boolean autoplay) {
		// Boolean.toString yields true or false, so the page receives a boolean literal, for
		// example autoplay(false).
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
		// The sign passes through, so rotate(-90) reaches the script as rotate(-90).
		String url = "javascript:rotate(" + Integer.toString(degree) + ")";
		runJsInWebview(url);
	}

	@Override
	public void sharp(String kernel) {
		// The kernel text is spliced in unquoted, so it must already be valid script syntax;
		// setWindowing's value follows the same rule.
		String url = "javascript:sharpen(" + kernel + ")";
		runJsInWebview(url);
	}

	@Override
	public void setWindowing(String value) {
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
		String url = "javascript:changeBrightness(" + Integer.toString(value)
				+ ")";
		runJsInWebview(url);
	}

	@Override
	public void disableAllActions() {
		runJsInWebview("javascript:disableActions()");
		
	}

	@Override
	public void dicomInfoShow(boolean show) {
		Log.i("TAG", "dicomInfoShow!!!"+show);
		String url = "javascript:dicomInfoShow(" + show + ")";
		runJsInWebview(url);
	}
}
