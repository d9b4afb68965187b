/*
 * Shows a list of Opinion records, one row each, as a signer line and a detail line that joins the
 * opinion text with its formatted creation time. The CounterSignAttributs passed in decide what
 * appears. An empty appuser hides the signer line, and an empty appdate leaves the time blank.
 * Read-only mode, set through setIsReadOnly, removes the row's minimum height and vertical
 * padding, but only for rows inflated after it is set.
 */
package com.alvedex.android.workflow.formwidget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvedex.android.libs.widget.base.CustomBaseAdapter;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.formwidget.bean.Opinion;
import com.alvedex.android.workflow.formwidget.bean.attributs.CounterSignAttributs;
import com.alvedex.android.workflow.helper.TimeHelper;

import java.util.List;

public class CounterSignAdapter extends CustomBaseAdapter<Opinion> {
    private Context mContext;
    private CounterSignAttributs mCounterSignAttributs;//控件属性
    private String fullNameFormat;
    //是否是查看模式(不能编辑)
    private boolean isReadOnly = false;


    public CounterSignAdapter(Context context, List<Opinion> list, CounterSignAttributs counterSignAttributs) {
        super(context, list);
        mContext = context;
        mCounterSignAttributs = counterSignAttributs;
        // The name format is read once here and reused for every row instead of being looked up on
        // each getView call.
        fullNameFormat = mContext.getString(R.string.format_counter_sign_full_name);
    }

    /**
     * Call this before the list first draws rows: the flag is only checked when a new row view is
     * inflated, so recycled rows keep their earlier spacing.
     */
    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.oa_item_counter_sign, null);
            viewHolder = new ViewHolder(convertView);
            // Changes to height and padding are made once, at inflation; a reused convertView
            // skips this branch and keeps whatever was applied when it was created.
            if (isReadOnly) {
                convertView.setMinimumHeight(0);
                viewHolder.tvFullName.setPadding(viewHolder.tvFullName.getPaddingLeft(), 0, viewHolder.tvFullName.getPaddingRight(), 0);
                viewHolder.tvDetail.setPadding(viewHolder.tvDetail.getPaddingLeft(), 0, viewHolder.tvDetail.getPaddingRight(), 0);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Opinion opinion = getItem(position);
        //签署人
        if (TextUtils.isEmpty(mCounterSignAttributs.getAppuser())) {
            viewHolder.tvFullName.setVisibility(View.GONE);
        } else {
            // A null creator name is replaced with "" so String.format does not print the word
            // "null".
            String fullName = String.format(fullNameFormat, opinion.getCreatFullName() == null ? "" : opinion.getCreatFullName());
            viewHolder.tvFullName.setText(fullName);
        }
        //时间
        String createTime;
        // With appdate empty the time argument is "", but the detail format is still applied, so
        // the opinion text is shown without a time.
        if (TextUtils.isEmpty(mCounterSignAttributs.getAppdate())) {
            createTime = "";
        } else {
            createTime = TimeHelper.formatTime2(mContext, opinion.getCreateTime());
        }
        // The opinion format takes the opinion text first and the time second; a null text is
        // swapped for "" like the name.
        String detail = String.format(mContext.getString(R.string.format_counter_sign_opinion), opinion.getContext() == null ? "" : opinion.getContext(), createTime);
        viewHolder.tvDetail.setText(detail);
        return convertView;
    }

    /**
     * Caches the two TextView lookups and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    private class ViewHolder {
        private TextView tvFullName;
        private TextView tvDetail;

        public ViewHolder(View rootView) {
            this.tvFullName = (TextView) rootView.findViewById(R.id.tv_counter_sign_full_name);
            this.tvDetail = (TextView) rootView.findViewById(R.id.tv_counter_sign_detail);

        }
    }
}
