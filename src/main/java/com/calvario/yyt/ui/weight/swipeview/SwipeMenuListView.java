/*
 * ListView subclass that only forwards the two-argument constructor and adds no behaviour of its
 * own.
 */
package com.calvario.yyt.ui.weight.swipeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表控件（侧滑菜单列表）；代码中只作普通ListView使用。
 */
public class SwipeMenuListView extends ListView {

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
