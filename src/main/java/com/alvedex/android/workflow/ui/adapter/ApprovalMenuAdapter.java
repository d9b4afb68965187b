/*
 * Shows approval menu entries as a grid of four columns and pads the item count up to a full last
 * row. getView binds real entries through ViewHolder.updateView and clears the extra padding
 * cells. The to-do badge appears only on CASE_TODO entries, and only while setHasToDoCase(true) is
 * in effect. The flag is read at bind time, so cells already on screen keep their old badge until
 * they are bound again.
 */
package com.alvedex.android.workflow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.widget.base.CustomBaseAdapter;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.ApprovalMenu;
import com.alvedex.android.workflow.constant.ApprovalMenuType;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批菜单适配器
 */
public class ApprovalMenuAdapter extends CustomBaseAdapter<ApprovalMenu> {
    private Logger logger = Logger.getLogger(ApprovalMenuAdapter.class);

    /**
     * 列数(固定：4)
     */
    private final int COLUMN_NUM = 4;

    /**
     * 是否有待办任务
     */
    private boolean hasToDoCase = false;

    public ApprovalMenuAdapter(Context context, List<ApprovalMenu> itemList) {
        super(context, itemList);
    }

    public ApprovalMenuAdapter(Context context) {
        this(context, new ArrayList<ApprovalMenu>());
    }

    /**
     * Changes only the field; each cell picks up the new value the next time getView binds it.
     */
    public void setHasToDoCase(boolean hasToDoCase) {
        this.hasToDoCase = hasToDoCase;
    }

    @Override
    public int getCount() {
        // The variable named quotient holds the remainder of size divided by four, and it decides
        // whether padding is needed. For example, 6 entries give 6 % 4 = 2, so the count is (6 / 4
        // + 1) * 4 = 8, which means two blank cells. 8 entries give 8, and an empty list gives 0.
        int quotient;
        quotient = mList.size() % COLUMN_NUM;
        logger.d("quotient = " + quotient);
        return quotient == 0 ? mList.size() : (mList.size() / COLUMN_NUM + 1) * COLUMN_NUM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is stored in the view's tag when the cell is inflated, so a recycled
        // convertView gets its child views back without another findViewById.
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.oa_item_function, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions at or past mList.size() are padding cells. They are cleared, not bound, because
        // getItem would read past the end of the list.
        if (position <= mList.size() - 1) {
            ApprovalMenu itemBean = getItem(position);
            holder.updateView(itemBean);
        } else {
            // All three views are reset because a recycled cell may still show an earlier entry's
            // icon, name and badge.
            holder.ivImg.setImageDrawable(null);
            holder.tvName.setText("");
            holder.ivHasToDoCase.setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * Holds the icon, badge and name views of one grid cell; it reads the adapter's hasToDoCase
     * when binding.
     */
    private class ViewHolder {

        /**
         * 单元格图标
         */
        ImageView ivImg;

        /**
         * 单元格未读标志
         */
        ImageView ivHasToDoCase;

        /**
         * 单元格名称
         */
        TextView tvName;


        public ViewHolder(View rootView) {
            ivImg = (ImageView) rootView.findViewById(R.id.iv_function_item_img);
            ivHasToDoCase = (ImageView) rootView.findViewById(R.id.iv_function_item_unread);
            tvName = (TextView) rootView.findViewById(R.id.tv_function_item_name);
        }

        public void updateView(ApprovalMenu itemBean) {
            ivImg.setImageResource(itemBean.getResId());
            tvName.setText(itemBean.getName());
            // Both conditions must hold for the badge to show; in every other case it is set to
            // GONE so that a reused cell never keeps a stale badge.
            if (itemBean.getApprovalMenuType() == ApprovalMenuType.CASE_TODO &&
                    hasToDoCase) {
                ivHasToDoCase.setVisibility(View.VISIBLE);
            } else {
                ivHasToDoCase.setVisibility(View.GONE);
            }
        }
    }
}
