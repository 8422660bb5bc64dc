/*
 * Single callback that shows or hides an edit panel picked by a string tag.
 */
package com.calvario.yyt.ui.message.imageviewer;

public interface OnEditoooTwoChangedListener {
    void showEditChangeFragment(boolean show, String tag);
}
