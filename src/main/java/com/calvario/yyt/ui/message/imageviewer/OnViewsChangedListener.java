/*
 * Implemented by ImageViewerActivity, which turns these calls into page script or into showing the
 * attributes dialog.
 */
package com.calvario.yyt.ui.message.imageviewer;

public interface OnViewsChangedListener {
    /**
     * 更改视图
     */
    public void changeView(String viewCode, boolean showTwoBars);

    public void showDicomAttributs();

    public void changeDisplay(int display);
}
