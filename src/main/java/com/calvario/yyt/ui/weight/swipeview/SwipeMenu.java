package com.calvario.yyt.ui.weight.swipeview;

/**
 * 一行的侧滑菜单，由ISwipeMenuCreator填充。
 */
public class SwipeMenu {
}
