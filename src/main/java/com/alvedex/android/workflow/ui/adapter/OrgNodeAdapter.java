/*
 * Renders an organisation tree of OrgNode data in a pull-to-refresh list through the tree base
 * adapter, which passes each visible Node to getConvertView. Rows come in two view types. Non-leaf
 * nodes use a group layout with a name, an optional icon and an expanded background. Leaf nodes
 * use a layout with the full name, the joined position names and an optional check mark. Both
 * holders indent their row by the node's level and decide whether the divider shows. The adapter
 * also keeps its own reference to the latest data list for getData.
 */
package com.alvedex.android.workflow.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvedex.android.libs.util.DensityUtil;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.OrgNode;
import com.alvedex.android.workflow.bean.Position;
import com.alvedex.android.workflow.ui.widget.CircleImageView;
import com.alvedex.oatreeview.bean.Node;
import com.alvedex.oatreeview.bean.TreeListViewAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 组织架构树形结构Adapter
 */
public class OrgNodeAdapter extends TreeListViewAdapter<OrgNode> {

    /**
     * Android needs view type ids from 0 to VIEW_TYPE_COUNT - 1, and these two values fill that
     * range.
     */
    private static final int TYPE_LEAF = 1;
    private static final int TYPE_GROUP = 0;
    private static final int VIEW_TYPE_COUNT = 2;

    // 缩进间距
    private int mNodeSpacing;

    /**
     * The last list given to the constructor or to putData, returned as is by getData.
     */
    private List<OrgNode> mList;
    /**
     * Fixed at construction. When it is false, leaf rows never change the check flag's visibility.
     */
    private boolean mShowCheckMark;

    public OrgNodeAdapter(PullToRefreshListView mTree, Context context, List<OrgNode> datas,
                          int defaultExpandLevel, boolean isSearch,boolean showCheckMark)
            throws IllegalArgumentException, IllegalAccessException
    {
        super(mTree, context, datas, defaultExpandLevel, isSearch);
        mShowCheckMark = showCheckMark;
        // init uses the inherited mContext for the dp conversion and stores the given list.
        init(datas);
    }

    private void init(List<OrgNode> list){
        mList = list;
        // Indent step per tree level: 17dp converted to pixels for the current screen density.
        mNodeSpacing = DensityUtil.dp2px(mContext, 17);
    }

    @Override
    public void putData(List<OrgNode> datas, boolean isSearch)
            throws IllegalArgumentException, IllegalAccessException {
        // The base adapter is updated first, then the local reference, so getData returns the new
        // list afterwards.
        super.putData(datas, isSearch);
        mList = datas;
    }

    public List<OrgNode> getData(){
        return mList;
    }

    @Override
    public int getItemViewType(int position) {
        // Leaf and group nodes get different type ids so the list only hands back a recycled row
        // built with the matching holder. The holder cast in getConvertView relies on this.
        return mNodes.get(position).isLeaf() ? TYPE_LEAF : TYPE_GROUP;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Returns null when parentId is empty. Otherwise it joins every non-empty position name with
     * semicolons and removes the trailing one. For example, names A, empty, B give A;B, and a list
     * with no names gives an empty string.
     */
    private String getPositionName(String parentId,List<Position> positionsList){
        if(TextUtils.isEmpty(parentId)){
            return null;
        }else{
            StringBuilder sb = new StringBuilder();
            for (Position position : positionsList){
                String name = position.getPositionName();
                if (!TextUtils.isEmpty(name)){
                    sb.append(name).append(";");
                }
            }
            if (sb.length() != 0)
                sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        }
    }

    /**
     * 节点转成View
     */
    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent,boolean isLastGroupItem) {
        ViewHolder viewHolder;
        int type = getItemViewType(position);
        // A new row picks its layout and holder by view type and stores the holder in its tag. A
        // recycled row already has a holder of that type.
        if (convertView == null) {
            switch (type) {
                case TYPE_LEAF:
                    convertView = mInflater.inflate(R.layout.oa_item_org_struct_leaf, null);
                    viewHolder = new LeafViewHolder(convertView);
                    break;
                case TYPE_GROUP:
                default:
                    convertView = mInflater.inflate(R.layout.oa_item_group, null);
                    viewHolder = new GroupViewHolder(convertView);
                    break;
            }
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both holders share the ViewHolder interface, so binding goes through one call whatever
        // the row type.
        viewHolder.updateView(node,position,isLastGroupItem);

        return convertView;
    }

    private interface ViewHolder{
        void updateView(Node node,int position,boolean isLast);
    }

    private class GroupViewHolder implements ViewHolder{

        LinearLayout llRoot;
        TextView tvName;
        ImageView ivIcon;
        View divider;

        public GroupViewHolder(View view){
            llRoot = (LinearLayout) view.findViewById(R.id.ll_item_group_root);
            tvName = (TextView) view.findViewById(R.id.tv_item_group_name);
            ivIcon = (ImageView) view.findViewById(R.id.iv_item_group_icon);
            divider = view.findViewById(R.id.v_item_group_divider);
        }

        @Override
        public void updateView(Node node, int position, boolean isLast) {
            // The node's origin is cast to OrgNode to read its name.
            OrgNode orgNode = (OrgNode) node.getOrigin();
            // 根据是否展开显示不同的背景
            boolean dividerFlag = false;
            // An expanded group gets the selected background. It shows its divider only when the
            // next visible row is a leaf. The position + 1 != getCount() check stops mNodes.get
            // from reading past the end: with 5 rows, a group at position 4 skips that lookup.
            if (node.isExpand()) {
                llRoot.setBackgroundResource(R.color.oa_selected_item_bg);
                if (position + 1 != getCount() && mNodes.get(position + 1).isLeaf()){
                    dividerFlag = true;
                }
            } else {
                llRoot.setBackgroundResource(R.color.oa_base_item_bg);
            }

            // icon是否显示
            if (node.getIcon() == -1) {
                // An icon value of -1 hides the icon with GONE so it takes no space. Any other
                // value is used as a drawable resource id.
                ivIcon.setVisibility(View.GONE);
            } else {
                ivIcon.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(node.getIcon());
            }

            // Left padding grows with the level: level 2 gives twice mNodeSpacing, level 0 gives
            // none. The other sides are set to 0.
            llRoot.setPadding(mNodeSpacing * (node.getLevel()), 0, 0, 0);
            tvName.setText(orgNode.getName());

            // The last row always shows its divider, whether or not the group is expanded.
            if(position == getCount() - 1){
                dividerFlag = true; // 最后一个元素要显示divider
            }
            divider.setVisibility(dividerFlag ? View.VISIBLE : View.GONE);

        }
    }

    private class LeafViewHolder implements ViewHolder{

        LinearLayout llRoot;
        CircleImageView civAvatar;
        TextView tvName;
        TextView tvPositionName;
        View divider;
        ImageView ivCheckFlag;

        public LeafViewHolder(View view){
            llRoot = (LinearLayout) view.findViewById(R.id.ll_item_org_struct_leaf_root);
            civAvatar = (CircleImageView) view.findViewById(R.id.civ_item_org_struct_leaf_avatar);
            tvName = (TextView) view.findViewById(R.id.tv_item_org_struct_leaf_name);
            tvPositionName = (TextView) view.findViewById(R.id.tv_item_org_struct_leaf_position_name);
            divider = view.findViewById(R.id.v_item_org_struct_leaf_divider);
            ivCheckFlag = (ImageView) view.findViewById(R.id.tv_item_org_struct_leaf_check_flag);
        }

        @Override
        public void updateView(Node node, int position, boolean isLast) {
            OrgNode orgNode = (OrgNode) node.getOrigin();

            // Leaf rows use the same per-level indent as groups, so a member lines up under its
            // group's children.
            llRoot.setPadding(mNodeSpacing * (node.getLevel()), 0, 0, 0);
            tvName.setText(orgNode.getFullName());

            String positionName = null;
            // If the positions list is null, positionName stays null and setText clears any text
            // left from a recycled row.
            List<Position> positionsList = orgNode.getAttributes().getPositions();
            if (positionsList != null){
                positionName = getPositionName(orgNode.getParentId(),positionsList);
            }
            tvPositionName.setText(positionName);

            // This applies only when the check mark is enabled. A checked node shows the flag, and
            // an unchecked one uses INVISIBLE so the row keeps the flag's space.
            if (mShowCheckMark) {
                boolean checked = orgNode.isChecked();
                ivCheckFlag.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
            }
            // A leaf row hides its divider when the base adapter reports it as the last item of
            // its group through isLast.
            divider.setVisibility(isLast ? View.GONE : View.VISIBLE);

        }
    }
}
