/*
 * Lists Schedule entries through ExecutScheduleAdapter in a NonScrollListView, with the same
 * background and divider drawables as ExecutRecordPanel. Setup runs once in the constructor, and
 * the given list goes straight to the adapter; nothing here replaces it later.
 */
package com.alvedex.android.workflow.ui.widget;

import android.content.Context;

import com.alvedex.android.libs.widget.NonScrollListView;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.Schedule;
import com.alvedex.android.workflow.ui.adapter.ExecutScheduleAdapter;

import java.util.List;

/*******************************************************************************
 * Description:办理进度面板
 *******************************************************************************/
public class ExecutSchedulePanel extends NonScrollListView {

    private Context mContext;


    private ExecutScheduleAdapter executScheduleAdapter;
    private List<Schedule> mScheduleList;


    public ExecutSchedulePanel(Context context, List<Schedule> scheduleList) {
        super(context);
        mContext = context;
        mScheduleList = scheduleList;
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.oa_bg_with_bottom_border);

        setDivider(getResources().getDrawable(
                R.drawable.oa_layer_list_execut_record_divider));
        // Comes after setDivider, because setDivider resets the height to the drawable's intrinsic
        // height; this pins it at one pixel.
        setDividerHeight(1);

        initAdapter();
    }

    private void initAdapter() {
        executScheduleAdapter = new ExecutScheduleAdapter(mContext, mScheduleList);
        setAdapter(executScheduleAdapter);
    }

}
