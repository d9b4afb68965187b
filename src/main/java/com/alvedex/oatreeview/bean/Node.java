/*
 * A mutable tree node holding an int id, a parent id, a label, a leaf flag and its source object,
 * plus display state and the parent and child links that the tree adapter fills in.
 */
package com.alvedex.oatreeview.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点，由带@TreeNodeId/@TreeNodePid注解的数据对象生成，getOrigin返回该对象
 */
public class Node {

	private final int id;
	private final int pId;
	private final String name;
	private final boolean leaf;
	private final Object origin;
	/**
	 * -1 stands for no icon; the tree adapter sets it to -1 for leaves.
	 */
	private int icon = -1;
	private boolean isExpand = false;
	private Node parent;
	private final List<Node> children = new ArrayList<Node>();

	public Node(int id, int pId, String name, boolean leaf, Object origin) {
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.leaf = leaf;
		this.origin = origin;
	}

	public int getId() {
		return id;
	}

	public int getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public Object getOrigin() {
		return origin;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public boolean isExpand() {
		return isExpand;
	}

	/**
	 * 收起时其下所有节点一并收起
	 */
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
		// Collapsing cascades through the whole subtree, while expanding changes only this node
		// and leaves its children as they were.
		if (!isExpand) {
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

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isParentExpand() {
		return parent != null && parent.isExpand();
	}

	/** 层级，根为0 */
	public int getLevel() {
		// Walks up the parent links, so a child of a root is at level 1 and the cost grows with
		// depth.
		return parent == null ? 0 : parent.getLevel() + 1;
	}
}
