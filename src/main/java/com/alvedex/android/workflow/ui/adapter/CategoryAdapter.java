/*
 * Adapts a category tree to a pull-to-refresh list using two row kinds, groups and leaves. The
 * kind comes from whether the base class's mNodes entry at that position is a leaf. Each kind has
 * its own layout and holder, kept in the view tag for reuse, and both holders indent the row by
 * level times a 17dp step. Group rows are highlighted while expanded and show a divider when a
 * leaf follows them or when they are the last row. Leaf rows hide their divider when the base
 * class marks them as the last item of their group.
 */
package com.alvedex.android.workflow.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvedex.android.libs.util.DensityUtil;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.Category;
import com.alvedex.android.workflow.ui.widget.CircleImageView;
import com.alvedex.oatreeview.bean.Node;
import com.alvedex.oatreeview.bean.TreeListViewAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 流程分类列表适配器
 */
public class CategoryAdapter extends TreeListViewAdapter<Category> {

    /**
     * 列表中分组的item type
     */
    private static final int TYPE_GROUP = 0;

    /**
     * 列表中叶子item type
     */
    private static final int TYPE_LEAF = 1;

    /**
     * 列表中item type 总数
     */
    private static final int VIEW_TYPE_COUNT = 2;

    /**
     * 每个节点之间的间隔
     */
    private int mNodeSpacing;

    private List<Category> mList;

    /**
     * The arguments go unchanged to the base tree adapter, and the exceptions it declares are
     * passed on to the caller.
     */
    public CategoryAdapter(PullToRefreshListView tree, Context context, List<Category> datas, int defaultExpandLevel
            , boolean isSearchMode) throws IllegalArgumentException, IllegalAccessException {
        super(tree, context, datas, defaultExpandLevel, isSearchMode);
        init(datas);
    }

    private void init(List<Category> datas) {
        mList = datas;
        // The 17dp step is converted to pixels once; for example, a node at level 2 gets 34dp of
        // left padding.
        mNodeSpacing = DensityUtil.dp2px(mContext, 17);
    }

    /**
     * Returns only 0 or 1, which keeps each type below VIEW_TYPE_COUNT as the list view requires.
     */
    @Override
    public int getItemViewType(int position) {
        return mNodes.get(position).isLeaf() ? TYPE_LEAF : TYPE_GROUP;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent,
                               boolean isLastGroupItem) {
        View rootView = null;
        ViewHolder holder = null;

        // The list view hands back only views of the same type for reuse, so convertView's tag
        // holds the holder class that matches this case.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_GROUP:
                if (convertView == null) {
                    rootView = mInflater.inflate(R.layout.oa_item_group, null);
                    holder = new GroupViewHolder(rootView);
                    rootView.setTag(holder);
                } else {
                    rootView = convertView;
                    holder = (ViewHolder) rootView.getTag();
                }
                break;
            case TYPE_LEAF:
                if (convertView == null) {
                    rootView = mInflater.inflate(R.layout.oa_item_leaf, null);
                    holder = new LeafViewHolder(rootView);
                    rootView.setTag(holder);
                } else {
                    rootView = convertView;
                    holder = (ViewHolder) rootView.getTag();
                }
                break;
        }
        // holder is always set here because getItemViewType returns only the two values handled by
        // the switch.
        holder.updateView(node, position, isLastGroupItem);
        return rootView;
    }

    private interface ViewHolder {

        /**
         * 更新ui
         *
         * @param node
         * @param position item position
         */
        void updateView(Node node, int position, boolean isLastGroupItem);
    }

    private class GroupViewHolder implements ViewHolder {
        /**
         * item 根view
         */
        LinearLayout llRoot;

        /**
         * 名称
         */
        TextView tvName;

        /**
         * 图标
         */
        ImageView ivIcon;

        /**
         * 分割线
         */
        View divider;

        public GroupViewHolder(View rootView) {
            llRoot = (LinearLayout) rootView.findViewById(R.id.ll_item_group_root);
            tvName = (TextView) rootView.findViewById(R.id.tv_item_group_name);
            ivIcon = (ImageView) rootView.findViewById(R.id.iv_item_group_icon);
            divider = rootView.findViewById(R.id.v_item_group_divider);
        }

        /**
         * 更新根布局的背景颜色
         * 更新分割线是否显示
         * 更新图标
         * 更新缩进
         * 更新名称
         *
         * @param node
         */
        @Override
        public void updateView(Node node, int position, boolean isLastGroupItem) {
            boolean dividerVisiableFlag = false;
            // An expanded group gets the selected background; a collapsed one gets the base
            // background, which also resets a recycled row.
            if (node.isExpand()) {
                llRoot.setBackgroundResource(R.color.oa_selected_item_bg);
                // The divider goes between an expanded group and its first child only when a next
                // row exists and it is a leaf. Checking for the last position first stops
                // mNodes.get(position + 1) from reading past the end. Example: an expanded group
                // at position 3 with a leaf at 4 shows the divider.
                if (position != getCount() - 1 && mNodes.get(position + 1).isLeaf()) {
                    dividerVisiableFlag = true;
                }
            } else {
                llRoot.setBackgroundResource(R.color.oa_base_item_bg);
            }
            // An icon value of -1 means the node has no icon, so the view is hidden and takes no
            // space.
            if (node.getIcon() == -1) {
                ivIcon.setVisibility(View.GONE);
            } else {
                ivIcon.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(node.getIcon());
            }
            llRoot.setPadding(mNodeSpacing * (node.getLevel()), 0, 0, 0);
            tvName.setText(node.getName());
            // The last row shows a divider whether or not the group is expanded.
            if (position == getCount() - 1) {
                dividerVisiableFlag = true;
            }
            divider.setVisibility(dividerVisiableFlag ? View.VISIBLE : View.GONE);
        }
    }

    private class LeafViewHolder implements ViewHolder {

        /**
         * item 根view
         */
        LinearLayout llRoot;

        /**
         * 头像
         */
        CircleImageView civAvatar;

        /**
         * 名称
         */
        CheckedTextView ctvName;

        /**
         * 分割线
         */
        View divider;

        public LeafViewHolder(View rootView) {
            llRoot = (LinearLayout) rootView.findViewById(R.id.ll_item_leaf_root);
            civAvatar = (CircleImageView) rootView.findViewById(R.id.civ_item_leaf_avatar);
            ctvName = (CheckedTextView) rootView.findViewById(R.id.ctv_item_leaf_name);
            divider = rootView.findViewById(R.id.v_item_leaf_divider);
        }

        @Override
        public void updateView(Node node, int position, boolean isLastGroupItem) {
            // Every leaf row hides the avatar and sets a fixed 14dp left margin on the name, at
            // each bind.
            civAvatar.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ctvName.getLayoutParams();
            lp.setMargins(DensityUtil.dp2px(mContext, 14), 0, 0, 0);
            ctvName.setLayoutParams(lp);
            llRoot.setPadding(mNodeSpacing * (node.getLevel()), 0, 0, 0);
            ctvName.setText(node.getName());
            // The divider is hidden after the last leaf of a group and shown otherwise.
            divider.setVisibility(isLastGroupItem ? View.GONE : View.VISIBLE);
        }
    }
}
