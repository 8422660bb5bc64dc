/*
 * Shows a single floating, draggable overlay window that holds a live-video root view, with one
 * main picture and up to three small pictures. All state is static, so at most one box exists per
 * process. showFloatBox(Context, Bundle) builds and adds the window once, and nothing is rebuilt
 * until closeFloatBox removes it; the parameterless show and hide calls only toggle visibility.
 * showMiniFloatBox and showMaxFloatBox resize the root and its video views from the array that the
 * sub-view-created callback fills, so that callback must have run before either is called. Screen
 * size and the starting main-picture id come from the bundle.
 */
package com.calvario.yyt.ui.huizhenilive;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.calvario.yyt.R;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.tencent.livesdk.ILVLiveManager;

public class ViewFloatBoxView {
    private static final String TAG = "ViewFloatBoxView";
    private static Context mContext = null;
    private static View mView = null;
    private static WindowManager wm = null;
    /**
     * Keeps showFloatBox(Context, Bundle) from adding a second window; it is set true before the
     * window exists, and only closeFloatBox resets it.
     */
    private static Boolean isShown = false;
    private static Bundle mBundle = null;
    /**
     * Screen size read from the bundle's "screenWidth" and "screenHeight" ints; every size below
     * is derived from these, so a missing key gives 0 and every derived size becomes 0 too.
     */
    static int screenWidth = 0;
    static int screenHeight = 0;
    private static AVRootView mRootView;
    /**
     * Identifier of the video at index 0; it starts from the bundle and is replaced after each tap
     * swap.
     */
    static String backGroundId;
    /**
     * Slot 0 is the main picture and slots 1 to 3 are the small ones; onSubViewCreated fills the
     * slots and the resize methods read them.
     */
    static AVVideoView[] avVideoViews = new AVVideoView[4];


    public ViewFloatBoxView() {
        super();
    }

    /**
     * Builds the overlay in this order: window params, touch handling, inflation and window add,
     * then root view sizing and registration with the live manager. Later calls do nothing while
     * isShown is true.
     */
    public static void showFloatBox(Context _context, Bundle huiZhenBundle) {
        if (isShown == false) {
            mContext = _context;
            isShown = true;
            mBundle = huiZhenBundle;

            //获取WindowManager
            wm = (WindowManager) _context.getSystemService(_context.WINDOW_SERVICE);
            //设置LayoutParams相关参数
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();

            // API 19 and above get a toast-type window, older ones a phone-type window.
            if (Build.VERSION.SDK_INT >= 19) {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            }


            // The window never takes focus and passes touches outside its bounds to the windows
            // below it, so the screen underneath stays usable.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  //不获取焦点
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL //窗口之外的触摸事件交给后面的窗口
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

            params.format = PixelFormat.TRANSLUCENT;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;

            // With centred gravity, x is an offset from the centre, and it starts at the full
            // display width.
            params.x = _context.getResources().getDisplayMetrics().widthPixels;
            params.y = 0;

            LayoutInflater inflater = LayoutInflater.from(_context);
            //获取由自定义布局文件view_float_box.xml转化的视图
            mView = inflater.inflate(R.layout.view_float_box, null);
            //监听触摸事件 OnTouch
            mView.setOnTouchListener(new View.OnTouchListener() {
                // Per-gesture drag state; while tag is 0, the next event records the window offset
                // the gesture starts from.
                float lastX;
                float lastY;
                int oldOffsetX;
                int oldOffsetY;
                int tag = 0;
                public boolean onTouch(View v, MotionEvent event) {
                    final int action = event.getAction();
                    final float x = event.getX();
                    final float y = event.getY();
                    if (tag == 0) {
                        oldOffsetX = params.x; //偏移量
                        oldOffsetY = params.y; //偏移量
                    }

                    if (action == MotionEvent.ACTION_DOWN) {
                        lastX = x;
                        lastY = y;
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        // The cast applies to the difference before the division, so a finger 31
                        // px from the down point moves the window 31/3 = 10 px. lastX keeps the
                        // down position, so each MOVE adds a third of the distance from that
                        // point.
                        params.x += (int) (x - lastX) / 3;
                        params.y += (int) (y - lastY) / 3;
                        tag = 1;
                        //刷新
                        if (mView != null)
                            wm.updateViewLayout(mView, params);
                    } else if (action == MotionEvent.ACTION_UP) {
                        int newOffsetX = params.x;
                        int newOffsetY = params.y;
                        // A gesture that moved the window no more than 20 px on both axes counts
                        // as a tap: starting at x 100, ending at 115 is a tap and ending at 125 is
                        // a drag. A drag resets tag, so the next gesture records a fresh start
                        // offset.
                        if ( Math.abs(oldOffsetX - newOffsetX) <= 20 && Math.abs(oldOffsetY - newOffsetY) <= 20 ) {
                            onClickToResume();
                        } else {
                            tag = 0;
                        }
                    }
                    return true;
                }
            });
            //添加view到Window中
            wm.addView(mView, params);
            // Bundle values are read only after the window is added; a missing "backGroundId" key
            // leaves null here.
            backGroundId = huiZhenBundle.getString("backGroundId");

            mRootView = (AVRootView) mView.findViewById(R.id.av_root_view);
            screenWidth = huiZhenBundle.getInt("screenWidth");
            screenHeight = huiZhenBundle.getInt("screenHeight");

            // Starts at the small size, a third of the screen each way: 1080 x 1920 gives 360 x
            // 640.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth/3, screenHeight/3);
            mRootView.setLayoutParams(layoutParams);
            // Registers this root with the live manager as the view that video is rendered into.
            ILVLiveManager.getInstance().setAvVideoView(mRootView);
            mRootView.setGravity(0);
            mRootView.setSubMarginY(mContext.getResources().getDimensionPixelSize(R.dimen.small_area_marginbetween));
            mRootView.setSubMarginX(mContext.getResources().getDimensionPixelSize(R.dimen.small_area_marginbetween));
            mRootView.setSubPadding(mContext.getResources().getDimensionPixelSize(R.dimen.small_area_marginpadding));
            mRootView.setSubWidth(mContext.getResources().getDimensionPixelSize(R.dimen.little_area_width));
            mRootView.setSubHeight(mContext.getResources().getDimensionPixelSize(R.dimen.little_area_height));

            mRootView.setSubCreatedListener(new AVRootView.onSubViewCreatedListener() {
                @Override
                public void onSubViewCreated() {
                    // Indexes 1 to 3 are the small pictures; each gets a tap handler that swaps it
                    // with the main picture at index 0.
                    for(int i = 1; i<4; i++){
                        final int index = i;
                        final AVVideoView avVideoView = mRootView.getViewByIndex(index);
                        avVideoView.setGestureListener(new GestureDetector.SimpleOnGestureListener(){
                            @Override
                            public boolean onSingleTapConfirmed(MotionEvent e) {
                                // After the swap the tapped video sits at index 0, so its
                                // identifier becomes backGroundId.
                                mRootView.swapVideoView(0, index);
                                backGroundId = mRootView.getViewByIndex(0).getIdentifier();
                                return super.onSingleTapConfirmed(e);
                            }
                        });
                        // Slot 0 is read again on each pass, so it holds the main view as it
                        // stands when the loop ends.
                        avVideoViews[0] = mRootView.getViewByIndex(0);
                        avVideoViews[i] = avVideoView;
                    }
                }
            });

            mRootView.setAutoOrientation(false);
        }
    }

    /**
     * Removes the window and clears the show guard and the bundle. The root view, video array,
     * context and window manager stay set, and a later showFloatBox(Context, Bundle) overwrites
     * them.
     */
    public static void closeFloatBox() {
        if (isShown == true && mView != null) {
            wm.removeView(mView);
            isShown = false;
            mView = null;
            mBundle = null;
        }
    }


    /**
     * Hides the box without removing the window, so its position and layout are kept; does nothing
     * when the box is not shown.
     */
    public static void hideFloatBox() {
        if (isShown == true && mView != null) {
            mView.setVisibility(View.GONE);
        }
    }


    /**
     * Counterpart of hideFloatBox: makes the kept window visible again.
     */
    public static void showFloatBox() {
        if (isShown == true && mView != null) {
            mView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Returns to the small layout and needs all four avVideoViews slots filled by
     * onSubViewCreated. Small pictures stack down from the top with top = little_area_margin_top ×
     * (i - 1), giving 0, 1× and 2× that margin for slots 1 to 3.
     */
    public static void showMiniFloatBox() {
        if (isShown == true && mView != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / 3, screenHeight / 3);
            mRootView.setLayoutParams(layoutParams);
            for (int i = 0; i < 4; i++) {
                if (i == 0) {
                    //大画面
                    avVideoViews[i].setPosWidth(screenWidth / 3);
                    avVideoViews[i].setPosHeight(screenHeight / 3);
                } else {
                    avVideoViews[i].setPosTop(mContext.getResources().getDimensionPixelSize(R.dimen.little_area_margin_top) * (i - 1));
                    avVideoViews[i].setPosLeft(mContext.getResources().getDimensionPixelSize(R.dimen.small_area_marginbetween));
                    avVideoViews[i].setPosWidth(mContext.getResources().getDimensionPixelSize(R.dimen.little_area_width));
                    avVideoViews[i].setPosHeight(mContext.getResources().getDimensionPixelSize(R.dimen.little_area_height));
                }
                avVideoViews[i].invalidate();
                avVideoViews[i].autoLayout();
            }
            // The root is laid out again only after every video view has its new position.
            mRootView.layoutVideo(true);
            mRootView.invalidate();
        }
    }


    /**
     * Enlarges to the full screen width and the screen height less 300 px (1920 gives 1620); small
     * pictures use the small_area sizes and become draggable. Unlike showMiniFloatBox, this lays
     * out the root before the video views get their positions.
     */
    public static void showMaxFloatBox() {
        if (isShown == true && mView != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, screenHeight - 300);
            mRootView.setLayoutParams(layoutParams);
            mRootView.layoutVideo(true);
            mRootView.invalidate();
            for (int i = 0; i < 4; i++) {
                if (i == 0) {
                    //大画面
                    avVideoViews[i].setPosWidth(screenWidth );
                    avVideoViews[i].setPosHeight(screenHeight - 300 );
                } else {
                    avVideoViews[i].setPosTop(mContext.getResources().getDimensionPixelSize(R.dimen.small_area_margin_top) * (i - 1));
                    avVideoViews[i].setPosLeft(mContext.getResources().getDimensionPixelSize(R.dimen.small_area_marginbetween));
                    avVideoViews[i].setPosWidth(mContext.getResources().getDimensionPixelSize(R.dimen.small_area_width));
                    avVideoViews[i].setPosHeight(mContext.getResources().getDimensionPixelSize(R.dimen.small_area_height));
                    avVideoViews[i].setDragable(true);
                }
                avVideoViews[i].invalidate();
                avVideoViews[i].autoLayout();
            }
        }
    }

    /**
     * Runs on a tap of the floating window; logs and returns when no bundle is held.
     */
    private static void onClickToResume() {

        if (mBundle == null){
            Log.d(TAG,"onClickToResume mBundle is null");
            return;
        }
    }

}
