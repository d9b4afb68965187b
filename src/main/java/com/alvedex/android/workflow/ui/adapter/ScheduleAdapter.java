/*
 * Binds each Schedule record to one row of a vertical step list showing a status flag icon, the
 * step name, the executor's avatar and name, the end time and status text. The flag's drawable
 * comes from StatusHelper and also decides the status text colour. Row position decides whether
 * the connector lines above and below the flag are shown, and how large the flag is drawn. Holders
 * are cached in each row's tag, so updateView resets every child it uses on each bind.
 */
package com.alvedex.android.workflow.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

/**
 * 办理历程
 *
 */
public class ScheduleAdapter extends CustomBaseAdapter<Schedule> {
	private Logger logger = Logger.getLogger(ScheduleAdapter.class);

	private Context mContext;

	/**
	 * Keeps its own reference to the context for inflation, resources and the click action.
	 */
	public ScheduleAdapter(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates and caches a holder only for a fresh row; recycled rows reuse the holder stored
		// in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.oa_item_schedule, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Schedule schedule = getItem(position);
		viewHolder.updateView(position, schedule);

		return convertView;
	}

	private class ViewHolder {
		private View vTopLine;
		private View vBottomLine;
		private ImageView ivFlag;
		private LinearLayout llContent;
	    private LinearLayout llExecutor;
		private CircleImageView civHeadPortrait;
		private TextView tvExecutorName;
		private TextView tvStepName;
		private TextView tvEndTime;
		private TextView tvStatus;
		

		public ViewHolder(View rootView) {
			vTopLine = rootView.findViewById(R.id.v_schedule_top_line);
			vBottomLine = rootView.findViewById(R.id.v_schedule_bottom_line);
			ivFlag = (ImageView) rootView.findViewById(R.id.iv_schedule_flag);
			llContent = (LinearLayout) rootView.findViewById(R.id.ll_schedule_content);
			llExecutor = (LinearLayout) rootView.findViewById(R.id.ll_schedule_executor);
			civHeadPortrait = (CircleImageView) rootView.findViewById(R.id.civ_schedule_executor_head_portrait);
			tvExecutorName = (TextView) rootView.findViewById(R.id.tv_schedule_executor_full_name);
			tvStepName = (TextView) rootView.findViewById(R.id.tv_schedule_step_name);
			tvEndTime = (TextView) rootView.findViewById(R.id.tv_schedule_end_time);
			tvStatus = (TextView) rootView.findViewById(R.id.tv_schedule_status);
		}

		public void updateView(int position, final Schedule schedule) {
			int status = schedule.getResult();
			logger.d("status = " + status);
			// One lookup drives both the flag icon and the status colour, so the two stay
			// consistent.
			int resId = StatusHelper.getScheduleResId(status);
			Resources res = mContext.getResources();
			// Only the R.drawable.schedule flag gets green text; every other status uses the hint
			// colour.
			if(resId == R.drawable.schedule) {
				tvStatus.setTextColor(res.getColor(R.color.oa_green_text_color));
			} else {
				tvStatus.setTextColor(res.getColor(R.color.oa_hint_text_color));
			}
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivFlag.getLayoutParams();
			// The first row has no line above its flag and a larger 26dp flag, while later rows
			// show the top line with a 21.5dp flag. Both branches set visibility and size because
			// the view may be recycled from another position.
			if(position == 0) {
				vTopLine.setVisibility(View.GONE);
				lp.width = DensityUtil.dp2px(mContext, 26);
				lp.height = DensityUtil.dp2px(mContext, 26);
			} else {
				vTopLine.setVisibility(View.VISIBLE);
				lp.width = DensityUtil.dp2px(mContext, 21.5f);
				lp.height = DensityUtil.dp2px(mContext, 21.5f);
			}
			ivFlag.setLayoutParams(lp);
			// The last row hides its bottom line; with a single item both lines are hidden and the
			// flag is 26dp.
			vBottomLine.setVisibility(position == (getCount()-1) ? View.GONE : View.VISIBLE);
			ivFlag.setImageResource(resId);
			String avatar = null;
			String url = null;
			avatar = schedule.getHeadPortrait();
			url = UrlHelper.buildHeadPortraitUrl(avatar);
			logger.d("url = " + url);
			// 加载网络图片
			ImageLoaderUtil.displayImage(civHeadPortrait, url, R.drawable.tt_default_user_portrait_corner);
			tvExecutorName.setText(schedule.getExecutorFullName());
			// The listener is replaced on every bind, so a recycled row opens the executor of the
			// schedule it now shows.
			llExecutor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    IntentActionHelper.doCheckUserDetailAction(mContext, schedule.getExecutorId());
				}
			});
			tvStepName.setText(schedule.getStepName());
			long endTime = schedule.getEndTime();
			// An end time of 0 is treated as unset and clears the text, so a recycled row does not
			// keep an earlier time.
			if(endTime != 0) {
				String timeText = TimeHelper.formatTime(mContext, endTime);
				tvEndTime.setText(timeText);
			} else {
				tvEndTime.setText(null);
			}
			SpannableStringBuilder statusPrefix = StatusHelper.getScheduleStatusName(mContext, status);
			// For status 4 the status name is replaced by the schedule's execution info; the null
			// check skips the replace when StatusHelper returns no name.
			if(status == 4 && statusPrefix != null) {
				statusPrefix.replace(0, statusPrefix.length(), schedule
						.getExecutInfo());
			}
			tvStatus.setText(statusPrefix);
		}
	}

}
