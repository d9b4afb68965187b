/*
 * Builds a tree of Node objects from arbitrary data objects by reading their annotated fields
 * through reflection, and shows its visible part in a PullToRefreshListView. buildTree runs
 * convertData2Node to create and link nodes, addNode to order them depth-first and expand them up
 * to defaultExpandLevel, and filterVisibleNode to choose the rows; expandOrCollapse toggles one
 * node and reruns only the filter over mAllNodes. Subclasses supply each row's view through
 * getConvertView.
 */
package com.alvedex.oatreeview.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.brivazo.im.libs.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树形列表适配器：按数据对象中@TreeNodeId/@TreeNodePid/@TreeNodeLeaf/@TreeNodeLabel注解的字段建树，
 * mAllNodes为先序排列的全部节点，mNodes为可见节点；点击非叶子节点展开或收起，并回调OnTreeNodeClickListener
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}

	protected Context mContext;
	protected List<Node> mAllNodes = new ArrayList<Node>();
	protected List<Node> mNodes = new ArrayList<Node>();
	protected LayoutInflater mInflater;
	protected int defaultExpandLevel;
	private OnTreeNodeClickListener onTreeNodeClickListener;

	public TreeListViewAdapter(PullToRefreshListView mTree, Context context, List<T> datas, int defaultExpandLevel,
			boolean isSearchMode) throws IllegalArgumentException, IllegalAccessException {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.defaultExpandLevel = defaultExpandLevel;
		buildTree(datas, isSearchMode);
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list may carry header rows, so the node is looked up through the list.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof Node) {
					// A clicked node missing from the visible list gives index -1, which
					// expandOrCollapse ignores, while the listener still receives -1.
					int index = mNodes.indexOf(item);
					expandOrCollapse(index);
					if (onTreeNodeClickListener != null) {
						onTreeNodeClickListener.onClick((Node) item, index);
					}
				}
			}
		});
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	/**
	 * 用新数据重建树（不刷新列表，调用方随后notifyDataSetChanged）；搜索模式下全部展开
	 */
	public void putData(List<T> datas, boolean isSearchMode) throws IllegalArgumentException, IllegalAccessException {
		buildTree(datas, isSearchMode);
	}

	private void buildTree(List<T> datas, boolean isSearchMode) throws IllegalAccessException {
		List<Node> nodes = convertData2Node(datas);
		List<Node> all = new ArrayList<Node>();
		for (Node node : nodes) {
			if (node.isRoot()) {
				addNode(all, node, 1, isSearchMode);
			}
		}
		List<Node> visible = filterVisibleNode(all);
		mAllNodes = all;
		mNodes = visible;
	}

	private static <T> List<Node> convertData2Node(List<T> datas) throws IllegalAccessException {
		List<Node> nodes = new ArrayList<Node>();
		if (datas == null) {
			return nodes;
		}
		for (T t : datas) {
			int id = -1;
			int pId = -1;
			String label = null;
			boolean leaf = false;
			// getDeclaredFields sees only fields declared on the object's own class, and because
			// of the else-if chain a field with several of these annotations counts only for the
			// first one matched. Id and pid must be readable by getInt, otherwise
			// IllegalArgumentException is thrown; ids and pids that are not found stay -1.
			for (Field f : t.getClass().getDeclaredFields()) {
				if (f.getAnnotation(TreeNodeId.class) != null) {
					f.setAccessible(true);
					id = f.getInt(t);
				} else if (f.getAnnotation(TreeNodePid.class) != null) {
					f.setAccessible(true);
					pId = f.getInt(t);
				} else if (f.getAnnotation(TreeNodeLabel.class) != null) {
					f.setAccessible(true);
					Object value = f.get(t);
					label = value == null ? null : value.toString();
				} else if (f.getAnnotation(TreeNodeLeaf.class) != null) {
					f.setAccessible(true);
					leaf = f.getBoolean(t);
				}
			}
			nodes.add(new Node(id, pId, label, leaf, t));
		}
		// A node's parent is the non-leaf node whose id equals its pId.
		Map<Integer, Node> parents = new HashMap<Integer, Node>();
		for (Node node : nodes) {
			// Leaves never become parents, and when several non-leaf nodes share an id the first
			// one in the data wins.
			if (!node.isLeaf() && !parents.containsKey(node.getId())) {
				parents.put(node.getId(), node);
			}
		}
		for (Node node : nodes) {
			Node parent = parents.get(node.getpId());
			// A node whose pId equals its own id is not made its own child, and a node with no
			// matching parent keeps a null parent and so counts as a root.
			if (parent != null && parent != node) {
				parent.getChildren().add(node);
				node.setParent(parent);
			}
		}
		return nodes;
	}

	private void addNode(List<Node> all, Node node, int currentLevel, boolean isSearchMode) {
		all.add(node);
		// Roots are level 1, so defaultExpandLevel 0 expands nothing, 1 expands the roots so their
		// children show, and 2 expands those children as well; search mode expands everything.
		if (isSearchMode || defaultExpandLevel >= currentLevel) {
			node.setExpand(true);
		}
		for (Node child : node.getChildren()) {
			addNode(all, child, currentLevel + 1, isSearchMode);
		}
	}

	private static List<Node> filterVisibleNode(List<Node> nodes) {
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			// Checking only the direct parent is enough because collapsing a node collapses its
			// whole subtree, and addNode never expands a node whose parent it left collapsed.
			if (node.isRoot() || node.isParentExpand()) {
				if (node.isLeaf()) {
					node.setIcon(-1);
				} else {
					node.setIcon(node.isExpand() ? R.drawable.down : R.drawable.left);
				}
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
		if (!n.isLeaf()) {
			n.setExpand(!n.isExpand());
			mNodes = filterVisibleNode(mAllNodes);
			notifyDataSetChanged();
		}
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
		// The id is the position in the visible list, so it changes as nodes expand or collapse.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getConvertView(mNodes.get(position), position, convertView, parent, isLastGroupItem(position));
	}

	/**
	 * 是否为列表最后一行，或一组叶子中的最后一个（下一行不是同一父节点下的叶子）
	 */
	private boolean isLastGroupItem(int position) {
		if (position + 1 >= mNodes.size()) {
			return true;
		}
		Node node = mNodes.get(position);
		Node next = mNodes.get(position + 1);
		// Example: with rows root, leaf A, leaf B and non-leaf C, all under the same root, A gives
		// false and B gives true because C is not a leaf; a non-leaf row that is not last gives
		// false.
		return node.isLeaf() && (!next.isLeaf() || next.getParent() != node.getParent());
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent,
			boolean isLastGroupItem);
}
