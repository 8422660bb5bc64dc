/*
 * Implemented by ImageViewerActivity, where showDicomFragment switches the DICOM info frame
 * between visible and gone.
 */
package com.calvario.yyt.ui.message.imageviewer;

public interface OnFragmentChangedListener {
    public void showDicomFragment(boolean show);
}
