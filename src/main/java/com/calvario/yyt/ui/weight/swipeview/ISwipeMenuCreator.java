package com.calvario.yyt.ui.weight.swipeview;

/**
 * SwipeMenuCreator: create menu for each item.
 * 侧滑添加介面
 */
public interface ISwipeMenuCreator {

    /**
     * Fills the given menu with its buttons.
     */
    void create(SwipeMenu menu);
}
