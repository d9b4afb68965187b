/*
 * Shows WorkFlow items as rows holding only the model name, optionally capped at a fixed number of
 * rows. When the limit flag is set, getCount reports at most MAX_COUNT, so the list never asks
 * getView for positions past it even when more items are held.
 */
package com.alvedex.android.workflow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvedex.android.libs.widget.base.CustomBaseAdapter;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.WorkFlow;

import java.util.ArrayList;
import java.util.List;

public class WorkFlowAdapter extends CustomBaseAdapter<WorkFlow> {
	private final int MAX_COUNT = 8;

	private boolean mIsLimitCount = false;

	public WorkFlowAdapter(Context context, List<WorkFlow> list, boolean isLimitCount) {
		super(context, list);
		this.mIsLimitCount = isLimitCount;
	}

	public WorkFlowAdapter(Context context, boolean isLimitCount) {
		this(context, new ArrayList<WorkFlow>(), isLimitCount);
	}

	@Override
	public int getCount() {
		int size = 0;
		// With the limit on, 12 items give 8 rows and 5 items give 5; with it off, every item in
		// mList is shown.
		if (mIsLimitCount) {
			if (mList.size() < MAX_COUNT) {
				size = mList.size();
			} else {
				size = MAX_COUNT;
			}
		} else {
			size = mList.size();
		}

		return size;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder caches the single TextView, so recycled rows skip the lookup.
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.oa_item_work_flow, null);
			vh = new ViewHolder();
			vh.tvModelName = (TextView) convertView.findViewById(R.id.tv_work_flow_item_model_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		WorkFlow workFlow = getItem(position);
		vh.tvModelName.setText(workFlow.getModelName());

		return convertView;
	}

	private class ViewHolder {
		TextView tvModelName;
	}

}
