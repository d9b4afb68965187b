/*
 * Adapts a flat list of tree nodes to a ListView or PullToRefreshListView, showing only the rows
 * currently visible. mAllNodes holds every node, and mNodes holds the filtered visible subset that
 * getCount, getItem and getView read. The constructors start with an empty list and ignore datas,
 * so putData or setData must run before any rows appear. A row click first notifies the listener,
 * then toggles a non-leaf node, which rebuilds mNodes and refreshes the list. Subclasses draw each
 * row through getConvertView.
 */
package com.alvedex.treeview.bean;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TreeListViewAdapter<T> extends BaseAdapter
{

	protected Context mContext;
	protected List<Node> mAllNodes;
	/**
	 * 过滤显示的nodes
	 */
	protected List<Node> mNodes;

	/**
	 * 默认展开的层级
	 */
	protected int defaultExpandLevel = 2;
	ScreenUtil screenUtil = null;

	protected LayoutInflater mInflater;
	protected Map<String, Node> userMap = null;

	public static enum ContactType {
		COMPANY, USER, DEPART
	};

	/**
	 * @param mTree ListView
	 * @param context Context
	 * @param datas 部门datas
	 * @param defaultExpandLevel 默认展开层数
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public TreeListViewAdapter(final ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		mContext = context;
		screenUtil = ScreenUtil.instance(mContext);
		this.defaultExpandLevel = defaultExpandLevel;

		mAllNodes = new ArrayList<Node>();

		// Filtering the new empty list gives an empty visible list, so getCount returns 0 until
		// data is loaded.
		mNodes = TreeHelper.filterVisibleNode(mAllNodes);
		mInflater = LayoutInflater.from(context);

		/**
		 * 对整个Tree设置Item点击事件
		 */
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e(TreeListViewAdapter.class.getName(), "click listview " + position);
				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(mNodes.get(position), position);
				}
				// Leaf rows only reach the listener, while department rows also expand or collapse
				// after the listener runs.
				if (mNodes.get(position).isLeaf() == false) {
					expandOrCollapse(position);
				}
			}
		});

	}

	/**
	 * @param mTree PullToRefreshListView
	 * @param context Context
	 * @param datas 部门datas
	 * @param defaultExpandLevel 默认展开层数
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public TreeListViewAdapter(final PullToRefreshListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		mContext = context;
		screenUtil = ScreenUtil.instance(mContext);
		this.defaultExpandLevel = defaultExpandLevel;

		mAllNodes = new ArrayList<Node>();

		mNodes = TreeHelper.filterVisibleNode(mAllNodes);
		mInflater = LayoutInflater.from(context);

		/**
		 * 对整个Tree设置Item点击事件
		 */
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list counts a header at position 0, so a click there is
				// ignored and other positions shift down by one. For example, a tap at position 3
				// selects mNodes index 2.
				if (position != 0) {
					position = position - 1;//pull listview 偏移一个值
					Log.e(TreeListViewAdapter.class.getName(), "click pull listview " + position);
					if (onTreeNodeClickListener != null) {
						onTreeNodeClickListener.onClick(mNodes.get(position), position);
					}
					if (mNodes.get(position).isLeaf() == false) {
						expandOrCollapse(position);
					}
				}
			}
		});

	}

	/**
	 * 响应点击Item事件设置目标用户
	 */

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}

	private OnTreeNodeClickListener onTreeNodeClickListener;

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	/**
	 * This replaces the lists as given, without refiltering or calling notifyDataSetChanged, so
	 * the caller must pass a matching visible list and refresh the view itself.
	 */
	public void setData(Map<String, Node> userMap, List<Node> allNodes, List<Node> nodes) {
		this.userMap = userMap;
		this.mAllNodes = allNodes;
		this.mNodes = nodes;
	}

	public void putData(List<FileBean> departDatas, List<FileBean> userDatas, boolean isSearchMode)
			throws IllegalArgumentException, IllegalAccessException {
		//各种整理数据为Node
		Map<String, Node> departMap = new ConcurrentHashMap<String, Node>();
		// The old map is emptied before it is replaced, so anything still holding that reference
		// sees an empty map.
		if (userMap != null) {
			userMap.clear();
			userMap = null;
		}
		userMap = new ConcurrentHashMap<String, Node>();
		
		// Department sorting fills departMap, and the contact step reads it to place users under
		// their departments, so these two calls must stay in this order.
		mAllNodes = TreeHelper.getSortedDeptNodes(departDatas, departMap, defaultExpandLevel, isSearchMode);
		TreeHelper.getSortedContactNodes(userDatas, departMap, userMap, defaultExpandLevel, isSearchMode);

		// departMap is only needed while linking users and is emptied once linking is done.
		departMap.clear();

		// No notifyDataSetChanged call happens here, so the caller must refresh the view after
		// loading.
		mNodes = TreeHelper.filterVisibleNode(mAllNodes);
	}
	
	
	/**
	 * 相应ListView的点击事件 展开或关闭某节点
	 * 
	 * @param position
	 */
	public void expandOrCollapse(int position) {
		Node n = mNodes.get(position);

		if (n != null) {// 排除传入参数错误异常
			if (!n.isLeaf()) {
				// The flag is flipped first so that the visible list rebuilt from mAllNodes
				// reflects the node's new state.
				n.setExpand(!n.isExpand());
				mNodes = TreeHelper.filterVisibleNode(mAllNodes);
				notifyDataSetChanged();// 刷新视图
			}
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
		// Row ids are positions, so they change whenever an expand or collapse shifts the rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mNodes.get(position);
		return getConvertView(node, position, convertView, parent, isDepartLastUser(position));
	}

	/**
	 * This returns true for a leaf followed by a non-leaf, and for the final row whatever its
	 * type. For rows [dept, user, user, dept], position 2 gives true and position 1 gives false.
	 */
	private boolean isDepartLastUser(int position) {
		if ((position + 1) != this.getCount()) {
			return mNodes.get(position).isLeaf() && !mNodes.get(position + 1).isLeaf();
		}
		return true;
	}

	@Override
	public int getItemViewType(int position) {
		Node node = mNodes.get(position);
		// Two view types are used, the USER ordinal for leaves and the DEPART ordinal otherwise.
		return node.isLeaf() ? ContactType.USER.ordinal() : ContactType.DEPART.ordinal();
	}

	/**
	 * isDepartLastUser lets the implementation style the last user row before the next department
	 * or the end of the list.
	 */
	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent,
			boolean isDepartLastUser);

}
