/*
 * Pairs the DICOM panel toggle with a second callback that shows or hides an edit panel picked by
 * a string tag.
 */
package com.calvario.yyt.ui.message.imageviewer;

public interface OnFragmentoooChangedListener {
    public void showDicomFragment(boolean show);
    public void showEditTwoFragment(boolean show,String tag);
}
