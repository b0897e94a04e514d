/*
 * Generic tree node that holds a value, its depth and its child nodes, plus selected and expanded
 * flags. Fields change only through the setters, and nothing here keeps the level consistent with
 * a node's place in the tree.
 */
package com.zennetra.picamera.home;

import java.util.ArrayList;
import java.util.List;

public class TreeNode<T> {
    private T data;
    private int level;
    private List<TreeNode<T>> children;
    private boolean selected;
    private boolean expanded;

    public TreeNode() {
    }

    public T getData() {
        return data;
    }

    public int getLevel() {
        return level;
    }

    public List<TreeNode<T>> getChildren() {
        // When no list is set, a new empty list is returned each time, so adding to it changes
        // nothing; attach children with setChildren.
        if (children == null) {
            return new ArrayList<TreeNode<T>>();
        }
        return children;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setChildren(List<TreeNode<T>> children) {
        this.children = children;
    }
}
