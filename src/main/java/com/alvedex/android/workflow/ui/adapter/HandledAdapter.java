/*
 * Shows CaseStep items in rows of the oa_item_handled layout: a priority icon, the case name, an
 * initiator and key-info line, and a current-step label. getView builds or reuses the row and its
 * ViewHolder, then sets those four widgets directly. Tapping the step label starts
 * ProcessScheduleActivity for that case's id.
 */
package com.alvedex.android.workflow.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvedex.android.libs.widget.base.CustomBaseAdapter;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.CaseStep;
import com.alvedex.android.workflow.helper.PriorityHelper;
import com.alvedex.android.workflow.helper.StatusHelper;
import com.alvedex.android.workflow.ui.activity.ProcessScheduleActivity;

import java.util.ArrayList;
import java.util.List;

public class HandledAdapter extends CustomBaseAdapter<CaseStep> {

    private Context mContext;

    public HandledAdapter(Context context){
        this(context,new ArrayList<CaseStep>());
    }

    public HandledAdapter(Context context,List<CaseStep> list) {
        super(context,list);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its holder stored in the tag only when nothing is recycled.
        // Otherwise the tagged holder is reused.
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.oa_item_handled,null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CaseStep caseStep = getItem(position);

        // 优先级
        int resId = PriorityHelper.getResId(caseStep.getPriority());
        viewHolder.ivPriority.setImageResource(resId);
        // 案件（流程）名称
        String title = caseStep.getCaseName();
        viewHolder.tvCaseName.setText(title);
        // 申请人
        String keyInfo = caseStep.getKeyinfo();
        // A null key info is replaced by an empty string, so the formatted line never shows the
        // word null in the second slot.
        String detail = String.format(mContext.getString(R.string.oa_format_base),caseStep.getInitiatorFullName(),(keyInfo == null ? "" : keyInfo));
        viewHolder.tvDetail.setText(detail);

        // The label text comes from StatusHelper, which combines the case status with the current
        // step name.
        String stepName = StatusHelper.getScheduleStatusName(mContext,caseStep.getStatus(),caseStep.getCurStepName());
        viewHolder.tvStepName.setText(stepName);

        // The listener is set on every bind so it captures the CaseStep now in this row.
        viewHolder.tvStepName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToProcessSchedulePage(caseStep);
            }
        });

        return convertView;
    }

    /**
     * Passes only the case id, in the extras bundle under the plain string key caseId.
     */
    private void jumpToProcessSchedulePage(CaseStep caseStep){
        Intent intent = new Intent(mContext, ProcessScheduleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("caseId",caseStep.getCaseId());
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Holds the four row widgets, looked up once when the row is inflated.
     */
    private class ViewHolder{

        private ImageView ivPriority;
        private TextView tvCaseName;
        private TextView tvDetail;
        private TextView tvStepName;

        public ViewHolder(View view){
            ivPriority = (ImageView) view.findViewById(R.id.iv_handled_priority);
            tvCaseName = (TextView) view.findViewById(R.id.tv_handled_case_name);
            tvDetail = (TextView) view.findViewById(R.id.tv_handled_detail);
            tvStepName = (TextView) view.findViewById(R.id.tv_handled_step_name);
        }
    }
}
