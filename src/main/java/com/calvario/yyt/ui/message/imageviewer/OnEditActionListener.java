/*
 * Declares the edit-toolbar actions an implementer can carry out. They are tool modes (look over,
 * move, draw line or curve, measure, text), image and canvas zoom with resets, contrast,
 * brightness, sharpening, windowing, rotation, frame stepping, autoplay with speed, and the DICOM
 * info toggle.
 */
package com.calvario.yyt.ui.message.imageviewer;

public interface OnEditActionListener {
    public void disableAllActions();

    public void reset();

    public void lookover();

    public void move();

    public void changeContrast(int offset);

    public void changeBrightness(int offset);

    public void drawLine();

    public void drawCurve();

    public void measureDistance();

    public void insertText();

    public void zoomImageIn();

    public void zoomImageOut();

    public void zoomCanvasIn();

    public void zoomCanvasOut();

    public void resumeImage();

    public void resumeCanvas();

    public void sharp(String type);

    public void setWindowing(String name);

    public void dicomInfoShow(boolean show);

    public void rotate(int degree);

    public void backward();

    public void forward();

    public void autoPlay(boolean play);

    public void setPlaySpeed(int time);
}
