/*
 * Declares a smaller action set: reset, look-over and move modes, the DICOM info toggle, and
 * autoplay with its speed.
 */
package com.calvario.yyt.ui.message.imageviewer;

public interface OnEditoooActionListener {
    public void disableAllActions();

    public void reset();

    public void lookover();

    public void move();

    public void dicomInfoShow(boolean show);

    public void autoPlay(boolean play);

    public void setPlaySpeed(int time);
}
