/*
 * Renders a tree of org-structure nodes in a pull-to-refresh list, picking one of two row layouts
 * by whether the row's node is a leaf. Leaf rows show a person taken from the node's OrgStruct
 * executor: an avatar loaded from a built URL, the full name and an optional check mark. Group
 * rows show the node's name, an optional icon and a background that reflects the expanded state.
 * Both row kinds indent by node level times a fixed 17dp step, and both read the inherited mNodes
 * list to decide row types and to look at neighbouring rows. Each inflated row keeps its holder in
 * the view tag, so recycled rows are rebound without repeating the child lookups.
 */
package com.alvedex.android.workflow.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvedex.android.libs.http.helper.UrlHelper;
import com.alvedex.android.libs.util.DensityUtil;
import com.alvedex.android.libs.util.ImageLoaderUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.Executor;
import com.alvedex.android.workflow.bean.OrgStruct;
import com.alvedex.android.workflow.bean.Position;
import com.alvedex.android.workflow.ui.widget.CircleImageView;
import com.alvedex.oatreeview.bean.Node;
import com.alvedex.oatreeview.bean.TreeListViewAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class OrgStructAdapter extends TreeListViewAdapter<OrgStruct> {
	private static final Logger logger = Logger.getLogger(OrgStructAdapter.class);

	private static final int VIEW_TYPE_COUNT = 2;
	private static final int TYPE_GROUP = 0;
	private static final int TYPE_LEAF = 1;
	/**
	 * When false, leaf rows never touch the check flag's visibility, so it keeps the visibility
	 * given by its layout.
	 */
	private boolean mShowCheckMark;
	private List<OrgStruct> mList;
	/**
	 * Indentation step in pixels, converted once from 17dp; a node at level 2 gets a left padding
	 * of twice this value.
	 */
	private int mNodeSpacing;

	public OrgStructAdapter(PullToRefreshListView mTree, Context context,
			List<OrgStruct> list, int defaultExpandLevel, boolean isSearchMode, boolean showCheckMark)
			throws IllegalArgumentException, IllegalAccessException {

		super(mTree, context, list, defaultExpandLevel, isSearchMode);
		this.mShowCheckMark = showCheckMark;
		init(list);
	}

	private void init(List<OrgStruct> list) {
		this.mList = list;
		mNodeSpacing = DensityUtil.dp2px(mContext, 17);
	}

	@Override
	public int getItemViewType(int position) {
		// Leaf nodes get TYPE_LEAF and all others TYPE_GROUP, so ListView only hands a recycled
		// view of the same kind back to getConvertView.
		return mNodes.get(position).isLeaf() ? TYPE_LEAF : TYPE_GROUP;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover both values returned by getItemViewType, so that recycling is kept separate
		// for each layout and the holder in a recycled row's tag matches its row kind.
		return VIEW_TYPE_COUNT;
	}

	private String getPositionName(String human, List<Position> posList) {
		String positionName = null;
		if(TextUtils.isEmpty(human)) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Position position : posList) {
			String posName = position.getPositionName();
			if (!TextUtils.isEmpty(posName)) {
				sb.append(posName).append(";");
			}
		}
		if(sb.length() != 0) {
			sb.deleteCharAt(sb.length() -1);
		}
		positionName = sb.toString();
		return positionName;
	}

	@Override
	public View getConvertView(Node node, int position, View convertView,
			ViewGroup parent, boolean isLastGroupItem) {
		int itemViewType = getItemViewType(position);
		ViewHolder viewHolder = null;
		// A view is inflated only when there is nothing to recycle; its holder is stored in the
		// tag so later binds reuse the looked-up children.
		if (convertView == null) {
			switch(itemViewType) {
			case TYPE_GROUP:
				convertView = mInflater.inflate(R.layout.oa_item_group, null);
				viewHolder = new GroupViewHolder(convertView);
				break;
			case TYPE_LEAF:
				convertView = mInflater.inflate(R.layout.oa_item_org_struct_leaf, null);
				viewHolder = new LeafViewHolder(convertView);
				break;
			default:
				convertView = mInflater.inflate(R.layout.oa_item_group, null);
				viewHolder = new GroupViewHolder(convertView);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Every bind goes through the holder, so padding, text and visibility are reset here for
		// each row rather than only once at inflation.
		viewHolder.updateView(node, position, isLastGroupItem);
		return convertView;
	}

	/**
	 * Common bind contract, so getConvertView can update either row kind without knowing which
	 * holder it got.
	 */
	private interface ViewHolder {
		void updateView(Node node, int position, boolean isLastGroupItem);
	}

	private class LeafViewHolder implements ViewHolder {
		LinearLayout llRoot;
		CircleImageView civAvatar;
		TextView tvName;
		TextView tvPositionName;
		View divider;
		ImageView ivCheckFlag;

		public LeafViewHolder(View convertView) {
			llRoot = (LinearLayout) convertView
					.findViewById(R.id.ll_item_org_struct_leaf_root);
			civAvatar = (CircleImageView) convertView
					.findViewById(R.id.civ_item_org_struct_leaf_avatar);
			tvName = (TextView) convertView
					.findViewById(R.id.tv_item_org_struct_leaf_name);
			tvPositionName = (TextView) convertView
					.findViewById(R.id.tv_item_org_struct_leaf_position_name);
			divider = convertView.findViewById(R.id.v_item_org_struct_leaf_divider);
			ivCheckFlag = (ImageView) convertView.findViewById(R.id.tv_item_org_struct_leaf_check_flag);
		}

		@Override
		public void updateView(Node node, int position, boolean isLastGroupItem) {
			// Assumes the leaf's origin is an OrgStruct whose executor is set; both are used
			// directly.
			OrgStruct orgStruct = (OrgStruct) node.getOrigin();
			Executor executor = orgStruct.getExecutor();

			String avatar = null;
			String url = null;
			avatar = executor.getHeadPortrait();
			url = UrlHelper.buildHeadPortraitUrl(avatar);
			logger.d("url = " + url);
			// 加载网络图片
			ImageLoaderUtil.displayImage(civAvatar, url,
					R.drawable.tt_default_user_portrait_corner);
			// Left padding grows with depth: with the 17dp step, a level-3 node is inset 51dp.
			llRoot.setPadding(node.getLevel() * mNodeSpacing, 0, 0, 0);
			tvName.setText(executor.getFullName());
			if(mShowCheckMark) {
				// Unchecked people get INVISIBLE rather than GONE, so the flag's space stays in
				// the row and names line up.
				ivCheckFlag.setVisibility(executor.isChecked() ? View.VISIBLE : View.INVISIBLE);
			}
			// The divider is dropped under the last item of a group.
			divider.setVisibility(isLastGroupItem ? View.GONE : View.VISIBLE);
		}
	}

	private class GroupViewHolder implements ViewHolder {
		LinearLayout llRoot;
		TextView tvName;
		View divider;
		ImageView ivIcon;
		
		public GroupViewHolder(View convertView) {
			llRoot = (LinearLayout) convertView
					.findViewById(R.id.ll_item_group_root);
			tvName = (TextView) convertView
					.findViewById(R.id.tv_item_group_name);
			ivIcon = (ImageView) convertView.findViewById(R.id.iv_item_group_icon);
			divider = convertView.findViewById(R.id.v_item_group_divider);
		}

		@Override
		public void updateView(Node node, int position, boolean isLastGroupItem) {
			boolean dividerVisiableFlag = false;
			// Expanded groups get the selected background and show their divider only when the row
			// right after them is a leaf; collapsed groups use the base background.
			if(node.isExpand()) {
				llRoot.setBackgroundResource(
						R.color.oa_selected_item_bg);
				// The bounds check comes first, so the last row never reads position + 1.
				if(position != getCount() -1 
					&& mNodes.get(position+1).isLeaf()) {
					dividerVisiableFlag = true;
				}
			} else {
				llRoot.setBackgroundResource(
						R.color.oa_base_item_bg);
				
			}
			// An icon value of -1 hides the icon; any other value is used as a drawable resource
			// id.
			if(node.getIcon() == -1) {
				ivIcon.setVisibility(View.GONE);
			} else {
				ivIcon.setVisibility(View.VISIBLE);
				ivIcon.setImageResource(node.getIcon());
			}

			llRoot.setPadding(node.getLevel() * mNodeSpacing, 0, 0, 0);
			tvName.setText(node.getName());
			
			// The final row always shows its divider, whatever its expanded state.
			if(position == getCount() -1) {
				dividerVisiableFlag = true;
			}
			divider.setVisibility(dividerVisiableFlag ? View.VISIBLE : View.GONE);
		}
	}

}
