/*
 * Binds to-do CaseStep records into list rows showing a priority icon or checkbox, a title with
 * coloured state prefixes, a detail line of name plus key info, and the step start time. Two flags
 * set from outside change how every row is bound. Copy mode picks which person's name leads the
 * detail line. Check mode swaps the priority icon for a checkbox that reflects each item's checked
 * state. The flags are read only in updateView, so rows already on screen change only when they
 * are bound again.
 */
package com.alvedex.android.workflow.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvedex.android.libs.util.DateUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.widget.base.CustomBaseAdapter;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.CaseStep;
import com.alvedex.android.workflow.helper.PriorityHelper;

import java.util.ArrayList;
import java.util.List;

public class ToDoAdapter extends CustomBaseAdapter<CaseStep> {
	private Logger logger = Logger.getLogger(ToDoAdapter.class);
	private final int INVALID_RES = 0;

	private Context mContext;

	private boolean mIsCheckMode = false;
	private boolean mIsCopyMode = false;

	public ToDoAdapter(Context context, List<CaseStep> list) {
		super(context, list);
		this.mContext = context;
	}

	/**
	 * Starts with an empty ArrayList.
	 */
	public ToDoAdapter(Context context) {
		this(context, new ArrayList<CaseStep>());
	}

	public void setCheckMode(boolean flag){
		mIsCheckMode = flag;
	}

	public void setCopyMode(boolean isCopyMode) {
		this.mIsCopyMode = isCopyMode;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.oa_item_to_do, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		CaseStep caseStep = getItem(position);
		viewHolder.updateView(caseStep);

		return convertView;
	}

	private class ViewHolder {
		private TextView tvCaseName;
		private TextView tvDetail;
		private TextView tvStepStartTime;
		private ImageView ivPriority;
		private CheckBox cbCheck;

		public ViewHolder(View view) {
			tvCaseName = (TextView) view.findViewById(R.id.tv_to_do_case_name);
			tvDetail = (TextView) view.findViewById(R.id.tv_to_do_detail);
			tvStepStartTime = (TextView) view.findViewById(R.id.tv_to_do_step_start_time);
			ivPriority = (ImageView) view.findViewById(R.id.iv_to_do_priority);
			cbCheck = (CheckBox) view.findViewById(R.id.cb_to_do_check);
		}

		public void updateView(CaseStep caseStep) {
			int priorityLevel = caseStep.getPriority();
			int resId = PriorityHelper.getResId(priorityLevel);
			ivPriority.setImageResource(resId);
			String title = caseStep.getCaseName();
			// 添加前缀
			SpannableStringBuilder titleSp = new SpannableStringBuilder(title);
			// The span covers no characters, but SPAN_INCLUSIVE_INCLUSIVE makes it grow over text
			// inserted at its edges, so each prefix inserted at offset 0 below is drawn red while
			// the case name itself is not.
			ForegroundColorSpan  colorSpan  =  new  ForegroundColorSpan(Color.RED);
			titleSp.setSpan(colorSpan, 0, 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			// At most one of these four prefixes is added, checked in this order: refused
			// delegation, any nonzero delegate status, sent back, then collaborative step.
			if(caseStep.getIsRefuseDlg() == CaseStep.IS_REFUSED_DELEGATE) {
				titleSp.insert(0, mContext.getString(R.string.oa_adapter_to_do_been_refuse_delegate_pre));
			} else if(caseStep.getDelegateStatus() != 0) {
				titleSp.insert(0, mContext.getString(R.string.oa_adapter_to_do_delegate_pre));
			} else if(caseStep.getIsBack() == CaseStep.IS_BACK){
				titleSp.insert(0, mContext.getString(R.string.oa_adapter_to_do_send_back_pre));
			} else if(caseStep.getStepType() == CaseStep.IS_COLLABORATIVE){
				titleSp.insert(0, mContext.getString(R.string.oa_adapter_to_do_collaborative_pre));
			}
			// The urged prefix is inserted last at offset 0, so it lands in front of any prefix
			// above; an urged, sent-back step reads urged prefix, sent-back prefix, then the case
			// name. Collaborative steps never get it.
			if(caseStep.getIsUrge() == CaseStep.IS_URGE && caseStep.getStepType() != CaseStep.IS_COLLABORATIVE){
				titleSp.insert(0, mContext.getString(R.string.oa_adapter_to_do_been_urged_pre));
			}
			// 设置标题
			tvCaseName.setText(titleSp);
			String detail = caseStep.getKeyinfo();
			// 设置事项描述
			String name;
			if(mIsCopyMode) {
				name = caseStep.getCopyFullName();
			} else {
				name = caseStep.getInitiatorFullName();
			}
			// A null key info becomes an empty string, so String.format does not print the word
			// null.
			detail = String.format(mContext.getString(R.string.oa_format_base),name, detail == null ? "" : detail );
			tvDetail.setText(detail);
			// 设置流程启动时间
			String stepStartTime = DateUtil.getSessionTime(caseStep.getStepStartTime());
			tvStepStartTime.setText(stepStartTime);
			// Both branches set both views' visibility because the row may have been bound earlier
			// in the other mode.
			if(mIsCheckMode) {
				ivPriority.setVisibility(View.GONE);
				cbCheck.setVisibility(View.VISIBLE);
				cbCheck.setChecked(caseStep.isChecked());
			} else {
				ivPriority.setVisibility(View.VISIBLE);
				cbCheck.setVisibility(View.GONE);
			}
		}
	}

}
