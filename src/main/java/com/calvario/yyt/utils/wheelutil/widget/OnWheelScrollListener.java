/*
 * Callback for the start and end of a WheelView drag.
 */
package com.calvario.yyt.utils.wheelutil.widget;

/**
 * 滚轮滚动的开始和结束监听。
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
