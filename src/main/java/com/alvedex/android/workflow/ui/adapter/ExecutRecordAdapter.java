/*
 * Binds a list of Opinion records to rows of the oa_item_execut_record layout, one row per record.
 * getView reuses a recycled row when one is passed in, reading its ViewHolder back from the view
 * tag. Otherwise it inflates a new row and stores a fresh holder in the tag. Either way,
 * ViewHolder.updateView then fills every widget from the Opinion at that position: portrait,
 * executor name, flag icon, title, content and time. Tapping the executor area opens the user
 * detail screen for that record's executor id.
 */
package com.alvedex.android.workflow.ui.adapter;

import android.content.Context;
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
import com.alvedex.android.workflow.bean.Opinion;
import com.alvedex.android.workflow.helper.StatusHelper;
import com.alvedex.android.workflow.helper.TimeHelper;
import com.alvedex.android.workflow.ui.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 执行记录列表适配器
 */
public class ExecutRecordAdapter extends CustomBaseAdapter<Opinion> {

    /**
     * Set once in the constructor and used for inflation, string lookups, dp conversion and
     * starting the user detail action.
     */
    private Context mContext;

    private Logger logger = Logger.getLogger(ExecutRecordAdapter.class);

    public ExecutRecordAdapter(Context context,List<Opinion> list) {
        super(context,list);
        mContext = context;
    }

    /**
     * Starts the adapter with an empty ArrayList instead of a caller-supplied list.
     */
    public ExecutRecordAdapter(Context context){
        this(context,new ArrayList<Opinion>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so the row and its holder are built
        // once here. Recycled rows already carry their holder in the tag, which saves repeating
        // the findViewById lookups.
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.oa_item_execut_record,null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Opinion opinion = getItem(position);
        viewHolder.updateView(position,opinion);

        return convertView;
    }

    private class ViewHolder{

        private LinearLayout llExecutor;

        private CircleImageView civHeadPortrait;
        private TextView tvExecutorName;
        private ImageView ivFlag;
        private TextView tvTitle;
        private TextView tvContent;
        private TextView tvTime;

        public ViewHolder(View view){
            llExecutor = (LinearLayout) view.findViewById(R.id.ll_execut_record_executor);
            civHeadPortrait = (CircleImageView) view.findViewById(R.id.civ_execut_record_head_portrait);
            tvExecutorName = (TextView) view.findViewById(R.id.tv_execut_record_executor_name);
            ivFlag = (ImageView) view.findViewById(R.id.iv_execut_record_flag);
            tvTitle = (TextView) view.findViewById(R.id.tv_execut_record_title);
            tvContent = (TextView) view.findViewById(R.id.tv_execut_record_content);
            tvTime = (TextView) view.findViewById(R.id.tv_execut_record_time);
        }

        /**
         * Every widget is overwritten on each call, because a recycled row still shows the values
         * of the record it showed before.
         */
        public void updateView(int position,final Opinion opinion){

            String url = UrlHelper.buildHeadPortraitUrl(opinion.getHeadPortrait());
            logger.d("url = " + url);
            ImageLoaderUtil.displayImage(civHeadPortrait, url, R.drawable.tt_default_user_portrait_corner);

            tvExecutorName.setText(opinion.getExecutName());

            // A new listener is set on each bind so the click uses the Opinion now shown in this
            // row, not the one the recycled row held earlier.
            llExecutor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到查看用户详情界面
                    IntentActionHelper.doCheckUserDetailAction(mContext,opinion.getExecutId());
                }
            });

            int resId = StatusHelper.getRecordResId(opinion.getStepType(), opinion.getStatus());
            ivFlag.setImageResource(resId);

            // The flag icon is forced to an 18dp square, converted to pixels. setLayoutParams is
            // called again so the view applies the changed size.
            LinearLayout.LayoutParams lp
                    = (LinearLayout.LayoutParams) ivFlag.getLayoutParams();
            lp.width = DensityUtil.dp2px(mContext,18);
            lp.height = DensityUtil.dp2px(mContext, 18);
            ivFlag.setLayoutParams(lp);

            String result;
            // A status of 6 shows the oa_status_send_back string in place of the record's own
            // result text.
            if (opinion.getStatus() == 6){
                result = mContext.getString(R.string.oa_status_send_back);
            }else{
                result = opinion.getResult();
            }
            // The title puts the step name and the chosen result text into the oa_format_base
            // pattern, so the separator between them comes from that resource.
            String title = String.format(mContext.getString(R.string.oa_format_base),opinion.getStepName(),result);
            tvTitle.setText(title);

            tvContent.setText(opinion.getContext());

            String time = TimeHelper.formatTime(mContext, opinion.getExecutTime());
            tvTime.setText(time);

        }
    }

}
