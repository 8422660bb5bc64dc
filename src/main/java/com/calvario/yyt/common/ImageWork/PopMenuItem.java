/*
 * One menu entry: title is the text the list shows, and the whole item, code included, goes back
 * to the listener on a click.
 */
package com.calvario.yyt.common.ImageWork;

/**
 * 下拉菜单的一项：显示文字和代码。
 */
public class PopMenuItem {

    public String title;
    public String code;

    public PopMenuItem(String title, String code) {
        this.title = title;
        this.code = code;
    }
}
