/*
 * Declares the editing actions without look-over, move or the DICOM info toggle. They are
 * contrast, brightness, drawing, measuring, text, image and canvas zoom and reset, sharpening,
 * windowing, rotation, frame stepping and autoplay.
 */
package com.calvario.yyt.ui.message.imageviewer;

public interface OnEditoootwoActionListener {

    public void disableAllActions();

    public void reset();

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

    public void rotate(int degree);

    public void backward();

    public void forward();

    public void autoPlay(boolean play);

    public void setPlaySpeed(int time);
}
