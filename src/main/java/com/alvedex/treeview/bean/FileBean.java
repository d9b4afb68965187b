/*
 * Holds one department or user record of the org tree as package-private fields. The constructor
 * sets each field once. Its arguments are in the same order as the Node constructor's, so one set
 * of values can build both. Unlike the fields between them, leafId and priority carry no
 * annotation.
 */
package com.alvedex.treeview.bean;

import com.utils.pinyin.PinYin;

/**
 * 组织树的一条数据（部门或用户），由TreeHelper转换成Node
 */
public class FileBean {

	/** 用户的peerId，部门为-1 */
	int leafId;
	@TreeNodeId
	String _id;
	@TreeNodePid
	String parentId;
	@TreeNodeLabel
	String name;
	@TreeNodeStatus
	int status;
	@TreeNodeLeaf
	boolean leaf;
	@TreeNodeavatar
	String avatar;
	@TreeNodeDuty
	String duty;
	@TreeNodeSearchElement
	PinYin.PinYinElement pinYinElement;
	int priority;

	public FileBean(int leafId, String id, String parentId, String name, int status, boolean leaf, String avatar,
			String duty, PinYin.PinYinElement pinYinElement, int priority) {
		this.leafId = leafId;
		this._id = id;
		this.parentId = parentId;
		this.name = name;
		this.status = status;
		this.leaf = leaf;
		this.avatar = avatar;
		this.duty = duty;
		this.pinYinElement = pinYinElement;
		this.priority = priority;
	}
}
