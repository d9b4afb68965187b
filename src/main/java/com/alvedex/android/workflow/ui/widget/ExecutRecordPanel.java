/*
 * Lists Opinion entries through ExecutRecordAdapter in a NonScrollListView, styled with a
 * bottom-border background and a one-pixel divider. All setup runs once in the constructor, and
 * the list passed in goes straight to the adapter; nothing here replaces it later.
 */
package com.alvedex.android.workflow.ui.widget;

import android.content.Context;

import com.alvedex.android.libs.widget.NonScrollListView;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.Opinion;
import com.alvedex.android.workflow.ui.adapter.ExecutRecordAdapter;

import java.util.List;

/*******************************************************************************
 * Description:办理记录面板
 *******************************************************************************/
public class ExecutRecordPanel extends NonScrollListView {

    private Context mContext;


    private ExecutRecordAdapter executRecordAdapter;
    private List<Opinion> mOpinionList;


    public ExecutRecordPanel(Context context, List<Opinion> opinionList) {
        super(context);
        mContext = context;
        mOpinionList = opinionList;
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.oa_bg_with_bottom_border);

        setDivider(getResources().getDrawable(
                R.drawable.oa_layer_list_execut_record_divider));
        // Set after setDivider, because setDivider sets the height from the drawable's intrinsic
        // height; this call fixes it at one pixel.
        setDividerHeight(1);

        initAdapter();
    }

    private void initAdapter() {
        executRecordAdapter = new ExecutRecordAdapter(mContext, mOpinionList);
        setAdapter(executRecordAdapter);
    }

}
