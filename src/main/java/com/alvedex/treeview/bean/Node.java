/*
 * Models one node of the org tree. Parent and children links are set from outside. Each department
 * keeps its own map of every user below it, which addLeaf fills by walking up the parent chain.
 * User and online counts are computed from that map only when asked. updateOnlineLeaf rewrites a
 * user's status and flags every ancestor, so that whoever reads the flag knows the counts may have
 * changed.
 */
package com.alvedex.treeview.bean;

import com.utils.pinyin.PinYin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 组织树节点：部门（非叶子）或用户（叶子）。部门记录其下所有用户（按用户id去重），
 * 用于显示"在线人数/总人数"
 */
public class Node {

	private final int leafId;
	private final String id;
	private final String pId;
	private final String name;
	/**
	 * This is the only constructor-set field that can change later: both update methods rewrite
	 * it, and getOnlineLeaf counts the value 1.
	 */
	private int status;
	private final boolean leaf;
	private final String avatar;
	private final String duty;
	private final PinYin.PinYinElement pinYinElement;
	private final int priority;

	private int icon = -1;
	private boolean isExpand = false;
	private int deptCnt;
	private Node parent;
	/**
	 * Starts empty and may be replaced whole by setChildren. getChildren returns this same list,
	 * so changes a caller makes to it change this node.
	 */
	private List<Node> children = new ArrayList<Node>();
	/**
	 * Created on the first addLeaf, so a node that never received a user reports 0 users and 0
	 * online.
	 */
	private Map<String, Node> leafs;

	/** 其下用户的在线状态有变化 */
	public boolean isChildStatusChange = false;

	public Node(int leafId, String id, String pId, String name, int status, boolean leaf, String avatar,
			String duty, PinYin.PinYinElement pinYinElement, int priority) {
		this.leafId = leafId;
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.status = status;
		this.leaf = leaf;
		this.avatar = avatar;
		this.duty = duty;
		this.pinYinElement = pinYinElement;
		this.priority = priority;
	}

	public int getLeafId() {
		return leafId;
	}

	public String getId() {
		return id;
	}

	public String getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return status;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDuty() {
		return duty;
	}

	public PinYin.PinYinElement getPinYinElement() {
		return pinYinElement;
	}

	public int getPriority() {
		return priority;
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

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public int getDeptCnt() {
		return deptCnt;
	}

	public void setDeptCnt(int deptCnt) {
		this.deptCnt = deptCnt;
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

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isParentExpand() {
		// A root has no parent and so always reports false here.
		return parent != null && parent.isExpand();
	}

	/** 层级，根为0 */
	public int getLevel() {
		// Recursive walk to the root: a user under department C, under B, under root A is at level
		// 3.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	/**
	 * 记录其下的一个用户，并向上记到所有上级部门
	 */
	public void addLeaf(String leafKey, Node leafNode) {
		if (leafs == null) {
			leafs = new LinkedHashMap<String, Node>();
		}
		// Keyed by leafKey, so adding the same user twice under one key replaces the entry and the
		// count stays one. LinkedHashMap keeps the position of the first insertion.
		leafs.put(leafKey, leafNode);
		// Each ancestor records the same entry in its own map, so the parent chain must already be
		// linked when this runs. For example, C.addLeaf(k, U), with C under B under A, records U
		// in C, B and A. A link set afterwards is not back-filled.
		if (parent != null) {
			parent.addLeaf(leafKey, leafNode);
		}
	}

	/** 部门下的用户总数 */
	public int getUserCunt() {
		return leafs == null ? 0 : leafs.size();
	}

	/** 部门下在线（状态1）的用户数 */
	public int getOnlineLeaf() {
		int count = 0;
		if (leafs != null) {
			for (Node node : leafs.values()) {
				if (node.getStatus() == 1) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * 更新用户的在线状态；状态变化时标记所有上级部门isChildStatusChange
	 */
	public void updateOnlineLeaf(int leafId, int status) {
		// A leaf updates itself. A department instead forwards the call to every recorded user
		// node with the same leafId; there may be several if one user was added under different
		// keys.
		if (leaf) {
			// An unchanged status leaves the flags alone, so repeating the same update does
			// nothing.
			if (this.leafId == leafId && this.status != status) {
				this.status = status;
				// The flags start at the direct parent and run up to the root, whether or not
				// those departments recorded this user through addLeaf.
				for (Node p = parent; p != null; p = p.parent) {
					p.isChildStatusChange = true;
				}
			}
		} else if (leafs != null) {
			for (Node node : leafs.values()) {
				if (node.getLeafId() == leafId) {
					node.updateOnlineLeaf(leafId, status);
				}
			}
		}
	}

	/**
	 * 只更新本节点的在线状态（选人界面用）
	 */
	public void updateOnlineStatus(int leafId, int status) {
		// Unlike updateOnlineLeaf, this neither checks whether the node is a leaf nor sets any
		// parent's flag.
		if (this.leafId == leafId) {
			this.status = status;
		}
	}
}
