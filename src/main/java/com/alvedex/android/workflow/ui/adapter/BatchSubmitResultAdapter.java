/*
 * Shows batch-submit results, one row each, with the case name and a failure reason. The reason is
 * placed into a format string that is read from resources once, when the adapter is built. The
 * no-list constructor delegates to the list constructor, so init runs for both and the format is
 * ready before getView is called.
 */
package com.alvedex.android.workflow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvedex.android.libs.widget.base.CustomBaseAdapter;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.BatchSubmitResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量提交的结果
 */
public class BatchSubmitResultAdapter extends CustomBaseAdapter<BatchSubmitResult> {

    /**
     * Cached so each bind only formats the text and does not look the resource up again.
     */
    private String formatFailedReason;

    public BatchSubmitResultAdapter(Context context, List<BatchSubmitResult> dataList) {
        super(context, dataList);
        // init reads mContext, so it is called after the base constructor has run.
        init();
    }

    public BatchSubmitResultAdapter(Context context) {
        this(context, new ArrayList<BatchSubmitResult>());
    }

    private void init() {
        formatFailedReason = mContext.getResources()
                .getString(R.string.format_draft_batch_submit_result_item_failed_reason);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.oa_item_batch_submit_result, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BatchSubmitResult item = getItem(position);
        holder.updateView(item);
        return convertView;
    }

    private class ViewHolder {
        /**
         * 草稿名
         */
        private TextView tvCaseName;

        /**
         * 失败原因
         */
        private TextView tvFailedReason;

        public ViewHolder(View rootView) {
            tvCaseName = (TextView) rootView.findViewById(R.id.tv_batch_submit_result_item_case_name);
            tvFailedReason = (TextView) rootView.findViewById(R.id.tv_batch_submit_result_item_failed_reason);
        }

        public void updateView(BatchSubmitResult item) {
            tvCaseName.setText(item.getCaseName());
            // A null message becomes an empty string; without this, String.format would print the
            // word "null" into the reason.
            final String failedReason = String.format(formatFailedReason,
                    (item.getFaildMsg() == null ? "" : item.getFaildMsg()));
            tvFailedReason.setText(failedReason);
        }
    }
}
