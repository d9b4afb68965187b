/*
 * One node of a category tree; children nests further nodes of the same type to any depth. It is
 * Serializable so the tree can be passed between screens, and toString prints the subtree
 * recursively.
 */
package com.alvedex.android.workflow.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 流程分类树节点（queryAllCategories），高级搜索中按分类筛选
 */
public class CategoryBean implements Serializable {
    private String id;
    private String text;
    private boolean leaf;
    /**
     * May be null or empty for leaf nodes. The leaf flag is stored separately and is not derived
     * from this list.
     */
    private List<CategoryBean> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public List<CategoryBean> getChildren() {
        return children;
    }

    public void setChildren(List<CategoryBean> children) {
        this.children = children;
    }

    @Override
    public String toString() {
        return "CategoryBean{id='" + id + "', text='" + text + "', leaf=" + leaf + ", children=" + children + "}";
    }
}
