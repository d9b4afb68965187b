/*
 * Models the company contacts tree as returned by the service, and keeps a process-wide set of
 * nodes picked in the department tab. recursiveData flattens nested children into one list, and
 * removeDuplicate collapses that list by id. The selection helpers look nodes up by
 * attributes.email, so a node counts as selected when any selected node has the same address.
 */
package com.alvedex.android.mail.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Company contacts tree (queryCompanyContacts); the static set holds the tree nodes selected in the department tab.
 */
public class TreeNodeModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The JSON key "data" maps onto this array of top-level nodes.
     */
    @JSONField(name = "data")
    public TreeNode[] contactsTree;

    // 已选中的目录树节点
    public static Set<TreeNode> selectedTreeNodes;

    public List<TreeNode> asList() {
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and would
        // reject add or remove; a null tree gives an empty list.
        return contactsTree == null ? new ArrayList<TreeNode>() : new ArrayList<TreeNode>(Arrays.asList(contactsTree));
    }

    public static class TreeNode implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id;
        public String parentId;
        /** 部门名或联系人姓名 */
        public String text;
        public boolean leaf;
        public List<TreeNode> children;
        public Attributes attributes;

        public String sortLetters;
        /** 明细是否展开 */
        public boolean isShow;
    }

    public static class Attributes implements Serializable {
        private static final long serialVersionUID = 1L;

        public String email;
        public String headPortrait;
        public int level;
    }

    /**
     * Appends every node of the tree depth-first (each node before its children) to out.
     */
    public static void recursiveData(List<TreeNode> out, List<TreeNode> nodes) {
        // A leaf with null children ends the recursion here.
        if (nodes == null) {
            return;
        }
        for (TreeNode node : nodes) {
            out.add(node);
            recursiveData(out, node.children);
        }
    }

    /**
     * One node per id; a later node replaces an earlier one with the same id at its place.
     */
    public static List<TreeNode> removeDuplicate(List<TreeNode> list) {
        // Ids a, b, a' give [a', b], because re-putting a key keeps its first position but takes
        // the new value.
        LinkedHashMap<String, TreeNode> map = new LinkedHashMap<String, TreeNode>();
        for (TreeNode node : list) {
            map.put(node.id, node);
        }
        return new ArrayList<TreeNode>(map.values());
    }

    public static Set<TreeNode> addSelectedTreeNode(TreeNode item) {
        if (selectedTreeNodes == null) {
            selectedTreeNodes = new HashSet<TreeNode>();
        }
        // Duplicates are found by email: a node whose address is already selected is skipped, even
        // if it is another object. A node without attributes is never found, so it is added, and
        // the HashSet compares it by identity.
        if (getContainTreeNode(item) == null) {
            selectedTreeNodes.add(item);
        }
        return selectedTreeNodes;
    }

    public static void removeSelectedTreeNode(String email) {
        if (selectedTreeNodes != null) {
            TreeNode containTreeNode = getContainTreeNode(email);
            if (containTreeNode != null) {
                selectedTreeNodes.remove(containTreeNode);
            }
        }
    }

    /**
     * A null node or missing attributes give null; otherwise the lookup is by the node's email.
     */
    public static TreeNode getContainTreeNode(TreeNode treeNode) {
        if (treeNode != null && treeNode.attributes != null) {
            return getContainTreeNode(treeNode.attributes.email);
        }
        return null;
    }

    /**
     * The selected node whose attributes.email equals email, or null.
     */
    public static TreeNode getContainTreeNode(String email) {
        if (email != null && selectedTreeNodes != null) {
            Iterator<TreeNode> it = selectedTreeNodes.iterator();
            while (it.hasNext()) {
                TreeNode node = it.next();
                // Selected nodes without attributes are skipped, and the first email match wins.
                if (node.attributes != null && email.equals(node.attributes.email)) {
                    return node;
                }
            }
        }
        return null;
    }
}
