/*
 * Wraps department tree records from TreeNodeModel as Node objects for a tree list widget, and
 * flattens the tree into one list. Building a DepartNode builds its whole subtree, because the
 * constructor converts its children and each child converts its own. convetToList then walks each
 * root depth-first, adding a node before its descendants, so the result is a pre-order list of
 * every node.
 */
package com.alvedex.android.mail.fragment;

import com.alvedex.android.mail.model.TreeNodeModel;
import com.torrivia.android.basic.plugin.widget.TreeListView.Node;

import java.util.ArrayList;
import java.util.List;

public class DepartNode extends Node {

    public DepartNode(TreeNodeModel.TreeNode node, DepartNode parentNode) {
        mTeeNode = node;
        this.setParent(parentNode);

        // The numeric id and pId are hash codes of the record's string ids, so a child's pId
        // equals its parent's id when the two strings are equal.
        this.setId(node.id.hashCode());
        this.setpId(node.parentId.hashCode());

        this.setLevel(node.attributes.level);
        this.setLeaf(node.leaf);

        // This recursion builds the full subtree while the parent is still being constructed,
        // since each child gets this as its parent.
        this.setChildren(convetNodeList(node.children, this));

    }

    public static List<Node> convetNodeList(List<TreeNodeModel.TreeNode> children, DepartNode parent) {

        List<Node> nodeList = new ArrayList<Node>();
        if (children != null) {
            for (TreeNodeModel.TreeNode child : children) {

                Node node = new DepartNode(child, parent);
                // Inserting leaves at index 0 puts them ahead of branch children but reverses
                // their order: leaves A then B end up as B, A.
                if(node.isLeaf()){//叶子放前面
                    nodeList.add(0,node);
                } else {
                    nodeList.add(node);
                }

            }
        }

        return nodeList;
    }

    TreeNodeModel.TreeNode mTeeNode;

    public TreeNodeModel.TreeNode getTreeNode() {
        return mTeeNode;
    }

    public static List<Node> convetToList(List<TreeNodeModel.TreeNode> treeList) {

        List<Node> allNode = new ArrayList<Node>();
        if (treeList != null) {
            for (TreeNodeModel.TreeNode child : treeList) {
                allNode.addAll(transverTree(new DepartNode(child, null)));
            }
        }

        return allNode;
    }

    public static List<Node> transverTree(Node node) {

        List<Node> allNode = new ArrayList<Node>();
        allNode.add(node);

        // A node marked as a leaf contributes only itself, even if it has children.
        if (!node.isLeaf()) {
            List<Node> childNode = node.getChildren();
            if (childNode != null) {
                for (Node child : childNode) {

                    allNode.addAll(transverTree(child));

                }

            }
        }

        return allNode;
    }
}
