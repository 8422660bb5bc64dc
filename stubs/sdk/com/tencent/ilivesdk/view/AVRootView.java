// Stand-in for the Tencent iLive SDK's AVRootView: the view that holds a room's video areas.
// Here a FrameLayout with four plain AVVideoViews: area 0 fills it, areas 1 to 3 are small ones
// placed by the setSub... values. Once a sub-view listener is set, the areas are laid out and the
// listener's onSubViewCreated fires on the main thread, as when the real view's surface is ready.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AVRootView extends FrameLayout {

    public interface onSubViewCreatedListener {
        void onSubViewCreated();
    }

    private final AVVideoView[] views = new AVVideoView[4];
    private int subMarginX;
    private int subMarginY;
    private int subPadding;
    private int subWidth;
    private int subHeight;

    public AVRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < views.length; i++) {
            views[i] = new AVVideoView(context);
            addView(views[i]);
        }
    }

    /** Accepted; the small areas are always placed from the top left. */
    public void setGravity(int gravity) {
    }

    public void setSubMarginX(int marginX) {
        subMarginX = marginX;
    }

    public void setSubMarginY(int marginY) {
        subMarginY = marginY;
    }

    /** The gap between two small areas. */
    public void setSubPadding(int padding) {
        subPadding = padding;
    }

    public void setSubWidth(int width) {
        subWidth = width;
    }

    public void setSubHeight(int height) {
        subHeight = height;
    }

    /** Accepted; there is no camera to turn. */
    public void setAutoOrientation(boolean auto) {
    }

    public AVVideoView getViewByIndex(int index) {
        return views[index];
    }

    /** Swaps what the two areas show (their identifiers); the areas keep their places. */
    public void swapVideoView(int first, int second) {
        String identifier = views[first].identifier;
        views[first].identifier = views[second].identifier;
        views[second].identifier = identifier;
    }

    public void layoutVideo(boolean vertical) {
        requestLayout();
    }

    public void setSubCreatedListener(final onSubViewCreatedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                views[0].setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                for (int i = 1; i < views.length; i++) {
                    views[i].setPosLeft(subMarginX);
                    views[i].setPosTop(subMarginY + (i - 1) * (subHeight + subPadding));
                    views[i].setPosWidth(subWidth);
                    views[i].setPosHeight(subHeight);
                    views[i].autoLayout();
                }
                listener.onSubViewCreated();
            }
        });
    }
}
