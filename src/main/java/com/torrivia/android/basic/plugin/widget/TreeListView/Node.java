/*
 * Holds one tree node's id, parent id, level and leaf flag, plus its direct parent and child
 * links. Collapsing a node collapses its whole subtree, while expanding changes only the node
 * itself.
 */
package com.torrivia.android.basic.plugin.widget.TreeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点：id/pId关联父子，level为缩进层级，收起时连同子节点一起收起
 */
public class Node {

	private int id;
	private int pId;
	private int level;
	private boolean leaf;
	private boolean isExpand;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getpId() {
		return pId;
	}

	public void setpId(int pId) {
		this.pId = pId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
		// The recursion reaches every descendant, so reopening this node later shows only its
		// direct children.
		if (!isExpand && children != null) {
			for (Node child : children) {
				child.setExpand(false);
			}
		}
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	public void setChildren(List<Node> children) {
		this.children = children;
	}

	/**
	 * Decided by the parent link alone, not by pId.
	 */
	public boolean isRoot() {
		return parent == null;
	}

	/**
	 * Checks only the direct parent, not any node further up.
	 */
	public boolean isParentExpand() {
		return parent != null && parent.isExpand();
	}
}
