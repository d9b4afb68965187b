/*
 * List adapter for draft-box entries, each row showing a priority icon, a case name, a model name
 * and the last modification time of one Draft. getView reuses recycled rows through a ViewHolder
 * stored in the view's tag, and remove lets callers drop an entry and refresh the list.
 */
package com.alvedex.android.workflow.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvedex.android.libs.util.DateUtil;
import com.alvedex.android.libs.widget.base.CustomBaseAdapter;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.Draft;
import com.alvedex.android.workflow.helper.PriorityHelper;

import java.util.ArrayList;

/**
 * 草稿箱列表适配器：优先级、事项名称、流程名称、最后修改时间
 */
public class DraftBoxAdapter extends CustomBaseAdapter<Draft> {

    public DraftBoxAdapter(Context context) {
        super(context, new ArrayList<Draft>());
    }

    /**
     * 删除指定位置的草稿
     */
    public void remove(int position) {
        // Removes the entry at position from the list held by the base adapter, then calls
        // notifyDataSetChanged so the list redraws without it.
        mList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // A row is inflated only when no recycled view is given; its holder goes into the tag
            // so later reuse skips the findViewById lookups.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.oa_item_draft_box, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.updateView(getItem(position));
        return convertView;
    }

    private class ViewHolder {
        private ImageView ivPriority;
        private TextView tvCaseName;
        private TextView tvModelName;
        private TextView tvLastModifyTime;

        public ViewHolder(View view) {
            ivPriority = (ImageView) view.findViewById(R.id.iv_draft_box_priority);
            tvCaseName = (TextView) view.findViewById(R.id.tv_draft_box_case_name);
            tvModelName = (TextView) view.findViewById(R.id.tv_draft_box_model_name);
            tvLastModifyTime = (TextView) view.findViewById(R.id.tv_draft_box_last_modify_time);
        }

        public void updateView(Draft draft) {
            ivPriority.setImageResource(PriorityHelper.getResId(draft.getPriority()));
            // A draft whose case name is null or empty shows its model name in that place instead.
            tvCaseName.setText(TextUtils.isEmpty(draft.getCaseName()) ? draft.getModelName() : draft.getCaseName());
            tvModelName.setText(draft.getModelName());
            // A last-modified time of 0 counts as unset and clears the text; any other value is
            // formatted by DateUtil.getSessionTime.
            tvLastModifyTime.setText(draft.getLastModifyTime() == 0 ? null : DateUtil.getSessionTime(draft.getLastModifyTime()));
        }
    }
}
