// Stand-in for the Tencent iLive SDK's AVRootView: the view that holds a room's video areas.
// Here a FrameLayout with four plain AVVideoViews that the caller places. Once a sub-view listener
// is set, its onSubViewCreated fires on the main thread, as when the real view's surface is ready.
// The placing values for the small areas are accepted and not used; no video is shown, so there is
// nothing to swap.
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
    }

    public void setSubMarginY(int marginY) {
    }

    public void setSubPadding(int padding) {
    }

    public void setSubWidth(int width) {
    }

    public void setSubHeight(int height) {
    }

    /** Accepted; there is no camera to turn. */
    public void setAutoOrientation(boolean auto) {
    }

    public AVVideoView getViewByIndex(int index) {
        return views[index];
    }

    public void swapVideoView(int first, int second) {
    }

    public void layoutVideo(boolean vertical) {
        requestLayout();
    }

    public void setSubCreatedListener(final onSubViewCreatedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSubViewCreated();
            }
        });
    }
}
