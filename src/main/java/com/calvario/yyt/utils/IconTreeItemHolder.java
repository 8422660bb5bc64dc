/*
 * Holds the data for one tree node: the shown text and the node id, both public and mutable.
 */
package com.calvario.yyt.utils;

/**
 * 树形列表（医院/科室树）节点的数据。
 */
public class IconTreeItemHolder {

    /** 节点的名称和id */
    public static class IconTreeItem {
        public String text;
        public String id;

        public IconTreeItem(String text, String id) {
            this.text = text;
            this.id = id;
        }
    }
}
