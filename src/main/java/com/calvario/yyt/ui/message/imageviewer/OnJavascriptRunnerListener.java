/*
 * Single callback that hands a javascript: string to the WebView; StructuresListFragment sends its
 * selection updates through it.
 */
package com.calvario.yyt.ui.message.imageviewer;

public interface OnJavascriptRunnerListener {
    public void runJsInWebview(String jsStr);
}
