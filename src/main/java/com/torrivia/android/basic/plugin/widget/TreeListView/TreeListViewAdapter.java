/*
 * Shows a tree as a flat list. mAllNodes is the caller's preorder list, and mNodes is rebuilt from
 * it to hold the roots plus every node whose direct parent is expanded, in the same order.
 * Collapsing a node collapses its subtree, which is what lets the direct-parent check hide deeper
 * nodes. Clicks on the ListView passed to the constructor toggle the clicked node, and subclasses
 * supply each row through getConvertView.
 */
package com.torrivia.android.basic.plugin.widget.TreeListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 树形列表适配器：mAllNodes为先序排列的全部节点，mNodes为其中可见的节点（根节点或父节点已展开）；
 * 点击非叶子节点展开或收起
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<Node> mAllNodes;
	protected List<Node> mNodes;
	protected LayoutInflater mInflater;

	public TreeListViewAdapter(Context context, ListView mTree, List<Node> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// The given list is kept as is; null becomes an empty list.
		mAllNodes = datas == null ? new ArrayList<Node>() : datas;
		for (Node node : mAllNodes) {
			// Depth is counted from parent links, not read from the level field. With
			// defaultExpandLevel 2, nodes at depth 0 and 1 are expanded, so depth-2 nodes show and
			// depth-3 nodes stay hidden.
			if (depth(node) < defaultExpandLevel) {
				node.setExpand(true);
			}
		}
		mNodes = filterVisibleNode(mAllNodes);
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list may carry header rows, so the node is looked up through the list.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof Node) {
					// indexOf compares by identity, since Node defines no equals. A node no longer
					// visible gives -1, which expandOrCollapse ignores.
					expandOrCollapse(mNodes.indexOf(item));
				}
			}
		});
	}

	private static int depth(Node node) {
		int depth = 0;
		for (Node p = node.getParent(); p != null; p = p.getParent()) {
			depth++;
		}
		return depth;
	}

	private static List<Node> filterVisibleNode(List<Node> nodes) {
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			if (node.isRoot() || node.isParentExpand()) {
				result.add(node);
			}
		}
		return result;
	}

	/**
	 * 展开或收起可见列表中position处的节点
	 */
	public void expandOrCollapse(int position) {
		if (position < 0 || position >= mNodes.size()) {
			return;
		}
		Node n = mNodes.get(position);
		// Leaves are never toggled. For any other node the visible list is rebuilt and the view
		// refreshed.
		if (!n.isLeaf()) {
			n.setExpand(!n.isExpand());
			mNodes = filterVisibleNode(mAllNodes);
			notifyDataSetChanged();
		}
	}

	/**
	 * 全部展开或全部收起：作用于当前节点所在的整棵树
	 */
	public void expandAll(boolean expand) {
		// Roots are found by climbing parent links, and the set keeps each root once, in
		// first-seen order.
		Set<Node> roots = new LinkedHashSet<Node>();
		for (Node node : mAllNodes) {
			Node root = node;
			while (root.getParent() != null) {
				root = root.getParent();
			}
			roots.add(root);
		}
		for (Node root : roots) {
			setExpandTree(root, expand);
		}
		mNodes = filterVisibleNode(mAllNodes);
		notifyDataSetChanged();
	}

	/**
	 * Walks children recursively, so every node reachable from a root is set, even one absent from
	 * mAllNodes.
	 */
	private static void setExpandTree(Node node, boolean expand) {
		node.setExpand(expand);
		if (node.getChildren() != null) {
			for (Node child : node.getChildren()) {
				setExpandTree(child, expand);
			}
		}
	}

	/**
	 * 换成新的节点列表并刷新
	 */
	public void updateListView(List<Node> nodes) {
		mAllNodes = nodes == null ? new ArrayList<Node>() : nodes;
		mNodes = filterVisibleNode(mAllNodes);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getConvertView(mNodes.get(position), position, convertView, parent);
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
