/*
 * Binds Schedule entries to rows of the oa_item_execut_process layout. getView inflates a row and
 * stores a ViewHolder in its tag when no recycled view is given; otherwise it reuses the tagged
 * holder. It then calls updateView with the Schedule at that position. updateView loads the
 * executor's head portrait and full name, and picks the flag icon and status text from the
 * schedule's result code through StatusHelper. It shows the end time only when one is set.
 */
package com.alvedex.android.workflow.ui.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvedex.android.libs.http.helper.UrlHelper;
import com.alvedex.android.libs.util.DensityUtil;
import com.alvedex.android.libs.util.ImageLoaderUtil;
import com.alvedex.android.libs.util.IntentActionHelper;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.widget.base.CustomBaseAdapter;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.Schedule;
import com.alvedex.android.workflow.helper.StatusHelper;
import com.alvedex.android.workflow.helper.TimeHelper;
import com.alvedex.android.workflow.ui.widget.CircleImageView;

import java.util.List;

public class ExecutScheduleAdapter extends CustomBaseAdapter<Schedule> {

    /**
     * Set once in the constructor and used for inflation, dp conversion, time formatting and
     * starting the user detail action.
     */
    private Context mContext;

    private Logger logger = Logger.getLogger(ExecutScheduleAdapter.class);

    public ExecutScheduleAdapter(Context context,List<Schedule> list) {
        super(context,list);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Without a recycled row, the row is inflated and its holder created and tagged once.
        // Recycled rows give their holder back through getTag.
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.oa_item_execut_process,null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Schedule schedule = getItem(position);
        viewHolder.updateView(position,schedule);

        return convertView;
    }

    private class ViewHolder{

        private LinearLayout llExecutor;

        private CircleImageView civHeadPortrait;
        private TextView tvExecutorName;
        private ImageView ivFlag;
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvStatus;

        public ViewHolder(View view){
            llExecutor = (LinearLayout) view.findViewById(R.id.ll_execut_schedule_executor);
            civHeadPortrait = (CircleImageView) view.findViewById(R.id.civ_execut_schedule_head_portrait);
            tvExecutorName = (TextView) view.findViewById(R.id.tv_execut_schedule_executor_name);
            ivFlag = (ImageView) view.findViewById(R.id.iv_execut_schedule_flag);
            tvTitle = (TextView) view.findViewById(R.id.tv_execut_schedule_title);
            tvTime = (TextView) view.findViewById(R.id.tv_execut_schedule_time);
            tvStatus = (TextView) view.findViewById(R.id.tv_execut_schedule_status);
        }

        /**
         * Every widget is reset on each call, the time text included, because recycled rows keep
         * whatever the last Schedule set.
         */
        public void updateView(int position,final Schedule schedule){
            String url = UrlHelper.buildHeadPortraitUrl(schedule.getHeadPortrait());
            logger.d("url = " + url);
            ImageLoaderUtil.displayImage(civHeadPortrait,url, R.drawable.tt_default_user_portrait_corner);

            tvExecutorName.setText(schedule.getExecutorFullName());

            // The listener is replaced on each bind so the click opens the executor of the
            // Schedule now shown, not one from an earlier use of the row.
            llExecutor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentActionHelper.doCheckUserDetailAction(mContext,schedule.getExecutorId());
                }
            });

            // The one result code drives both the flag icon and the status text below, so the two
            // agree for each row.
            int status = schedule.getResult();
            int resId = StatusHelper.getScheduleResId(status);
            ivFlag.setImageResource(resId);

            // The flag icon is forced to an 18dp square in pixels, and setLayoutParams applies the
            // changed size.
            LinearLayout.LayoutParams lp
                    = (LinearLayout.LayoutParams) ivFlag.getLayoutParams();
            lp.width = DensityUtil.dp2px(mContext, 18);
            lp.height = DensityUtil.dp2px(mContext,18);
            ivFlag.setLayoutParams(lp);

            String title = schedule.getStepName();
            tvTitle.setText(title);

            // StatusHelper returns a builder for the status text. When the code is 4 and a builder
            // came back, its whole content, from index 0 to its length, is replaced by the
            // schedule's execut info. The null check keeps replace from running when no builder is
            // returned.
            SpannableStringBuilder builder = StatusHelper.getScheduleStatusName(mContext, status);
            // 显示返回原因
            if (status == 4 && builder != null){
                builder.replace(0,builder.length(),schedule.getExecutInfo());
            }
            tvStatus.setText(builder);

            //任务结束时间
            long endTime = schedule.getEndTime();
            // An end time of 0 counts as not set. In that case the text is cleared with null so a
            // recycled row does not keep the previous schedule's time.
            if (endTime != 0){
                String endTimeStr = TimeHelper.formatTime(mContext,endTime);
                tvTime.setText(endTimeStr);
            }else{
                tvTime.setText(null);
            }
        }
    }
}
