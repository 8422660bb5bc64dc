// Stand-in for AndroidTreeView's com.unnamed.b.atv.model.TreeNode (not served by any registry):
// a tree node with a value, a parent and ordered children.
package com.unnamed.b.atv.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TreeNode {

    private final Object mValue;
    private TreeNode mParent;
    private final List<TreeNode> children = new ArrayList<>();

    public TreeNode(Object value) {
        mValue = value;
    }

    /** A new root: a node with no value. */
    public static TreeNode root() {
        return new TreeNode(null);
    }

    public TreeNode addChild(TreeNode childNode) {
        childNode.mParent = this;
        children.add(childNode);
        return this;
    }

    public TreeNode addChildren(TreeNode... nodes) {
        for (TreeNode n : nodes) {
            addChild(n);
        }
        return this;
    }

    public List<TreeNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public TreeNode getParent() {
        return mParent;
    }

    public Object getValue() {
        return mValue;
    }
}
