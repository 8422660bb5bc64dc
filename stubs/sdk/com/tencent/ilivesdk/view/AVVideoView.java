// Stand-in for the Tencent iLive SDK's AVVideoView: one video area of an AVRootView. No video is
// drawn: it is a plain view that takes its place (setPos... then autoLayout), shows no stream
// (its identifier is "") and passes taps to its gesture listener.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class AVVideoView extends View {

    private int posLeft;
    private int posTop;
    private int posWidth;
    private int posHeight;
    private GestureDetector gestureDetector;

    public AVVideoView(Context context) {
        super(context);
    }

    /** The id of the user whose video this area shows ("" for none). */
    public String getIdentifier() {
        return "";
    }

    public void setPosLeft(int left) {
        posLeft = left;
    }

    public void setPosTop(int top) {
        posTop = top;
    }

    public void setPosWidth(int width) {
        posWidth = width;
    }

    public void setPosHeight(int height) {
        posHeight = height;
    }

    /** Moves the view to the position and size set by the setPos... calls. */
    public void autoLayout() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(posWidth, posHeight);
        params.leftMargin = posLeft;
        params.topMargin = posTop;
        setLayoutParams(params);
    }

    /** Accepted; the stand-in's views are not dragged. */
    public void setDragable(boolean dragable) {
    }

    public void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        gestureDetector = new GestureDetector(getContext(), listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
