/*
 * Lists executors of any IExecutor type. Each row shows an avatar loaded from a URL built from the
 * head-portrait value, the full name, the position names joined with semicolons, an optional check
 * mark, and a divider on every row but the last one shown. setMaxCount caps how many rows getCount
 * reports, and that same count decides which row drops its divider.
 */
package com.alvedex.android.workflow.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvedex.android.libs.http.helper.UrlHelper;
import com.alvedex.android.libs.util.ImageLoaderUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.widget.base.CustomBaseAdapter;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.Position;
import com.alvedex.android.workflow.interfaces.IExecutor;
import com.alvedex.android.workflow.ui.widget.CircleImageView;

import java.util.List;

/**
 * 通用的执行者列表适配器
 */
public class CommonExecutorAdapter<E extends IExecutor> extends CustomBaseAdapter<E> {
    private static final Logger logger = Logger.getLogger(CommonExecutorAdapter.class);

    /**
     * 选中后 执行者前是否显示选中标志
     */
    private boolean mShowCheckMark = false;

    /**
     * 控制执行者列表显示的最大数量
     */
    private int mMaxCount = -1;

    public CommonExecutorAdapter(Context context) {
        super(context);
    }

    public CommonExecutorAdapter(Context context, List<E> list) {
        super(context, list);
    }

    /**
     * 设置 执行者前是否显示选中标志
     *
     * @param showCheckMark true-显示
     */
    public void setShowCheckMark(boolean showCheckMark) {
        this.mShowCheckMark = showCheckMark;
    }

    /**
     * 设置执行者显示的最大数量
     *
     * @param maxCount 最大数量
     */
    public void setMaxCount(int maxCount) {
        this.mMaxCount = maxCount;
    }

    @Override
    public int getCount() {
        // Example: with a cap of 3, a list of 5 shows 3 rows, a list of 2 shows 2, and a cap of -1
        // shows the whole list. A cap of 0 shows no rows.
        return mMaxCount != -1 && mList.size() >= mMaxCount ? mMaxCount : mList.size();
    }

    /**
     * 格式化职务名称
     * <p/>
     * 按照指定格式拼接职务名称
     * @param positionsList 职务列表
     * @return 职务格式化名称，无职务名称时返回空字符串
     */
    private String getPositionName(List<Position> positionsList) {
        // Empty names are skipped and a semicolon follows each kept name, then the final semicolon
        // is removed. For example, names "A", "", "B" give "A;B", and a list whose names are all
        // empty gives "".
        StringBuilder sb = new StringBuilder();
        String positionName;
        for (Position item : positionsList) {
            positionName = item.getPositionName();
            if (!TextUtils.isEmpty(positionName)) {
                sb.append(positionName).append(";");
            }
        }
        if (sb.length() != 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.oa_item_org_struct_leaf, null);
            holder = new ViewHolder(convertView);
            // The left padding is set only when the row is inflated; recycled rows keep it,
            // because every row uses the same value.
            holder.llRoot.setPadding(mContext.getResources().getDimensionPixelSize
                    (R.dimen.oa_base_horizontal_margin), 0, 0, 0);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        E item = getItem(position);
        holder.updateView(item, position);

        return convertView;
    }

    private class ViewHolder {
        /**
         * item根view
         */
        LinearLayout llRoot;

        /**
         * 头像
         */
        CircleImageView civAvatar;

        /**
         * 名称
         */
        TextView tvName;

        /**
         * 职务名称
         */
        TextView tvPositionName;

        /**
         * 分割线
         */
        View divider;

        /**
         * 选中标志
         */
        ImageView ivCheckFlag;

        public ViewHolder(View rootView) {
            llRoot = (LinearLayout) rootView.findViewById(R.id.ll_item_org_struct_leaf_root);
            civAvatar = (CircleImageView) rootView.findViewById(R.id.civ_item_org_struct_leaf_avatar);
            tvName = (TextView) rootView.findViewById(R.id.tv_item_org_struct_leaf_name);
            tvPositionName = (TextView) rootView.findViewById(R.id.tv_item_org_struct_leaf_position_name);
            divider = rootView.findViewById(R.id.v_item_org_struct_leaf_divider);
            ivCheckFlag = (ImageView) rootView.findViewById(R.id.tv_item_org_struct_leaf_check_flag);
        }

        public void updateView(E item, int position) {
            String url = UrlHelper.buildHeadPortraitUrl(item.getHeadPortrait());
            logger.d("url = " + url);
            ImageLoaderUtil.displayImage(civAvatar, url, R.drawable.tt_default_user_portrait_corner);
            tvName.setText(item.getFullName());

            // A null positions list leaves this null, and TextView shows null as empty text.
            String formatPositionName = null;
            List<Position> positionList = item.getPositions();
            if (positionList != null) {
                formatPositionName = getPositionName(positionList);
            }
            tvPositionName.setText(formatPositionName);

            // When the check mark is switched off, the flag's visibility is not touched and keeps
            // its layout default. When it is on, unchecked rows use INVISIBLE rather than GONE, so
            // the flag still takes up its space.
            if (mShowCheckMark) {
                ivCheckFlag.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
            }
            // The comparison uses the capped getCount, so with a cap of 3 the divider is hidden on
            // row 2 even if the list holds more items.
            divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        }
    }
}
