/*
 * Shows a field's name and value without editing. A countersign field that is not secret also
 * builds a FieldReq from the instance id, step id and the appuser and appdate attributes. For such
 * a field the opinion list is shown instead of the value text, and it is filled when
 * setFieldResultData receives the opinions. Secret fields display a fixed mask, while getValueText
 * still returns the real value.
 */
package com.alvedex.android.workflow.formwidget.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.widget.NonScrollListView;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.formwidget.adapter.CounterSignAdapter;
import com.alvedex.android.workflow.formwidget.bean.CounsterSignResultData;
import com.alvedex.android.workflow.formwidget.bean.FormWidgetBean;
import com.alvedex.android.workflow.formwidget.bean.Opinion;
import com.alvedex.android.workflow.formwidget.bean.attributs.CounterSignAttributs;
import com.alvedex.android.workflow.formwidget.bean.params.CounterSignReqObj;
import com.alvedex.android.workflow.formwidget.bean.params.FieldReq;
import com.alvedex.android.workflow.formwidget.interfaces.IFormWidgetReq;

import java.util.List;

/**
 * 只读文字显示类
 */
public class ReadOnlyView extends AbstractFormWidgetView implements IFormWidgetReq {
    private Logger logger = Logger.getLogger(ReadOnlyView.class);

    private Context mContext;
    private LayoutInflater mInflater;
    private View rootView;
    private TextView tvName;
    private TextView tvValue;
    private NonScrollListView nslvOpinion;
    private FormWidgetBean mFormWidgetBean;
    /**
     * True only for countersign fields that are not secret; decides whether the opinion list or
     * the value text is shown.
     */
    private boolean isCounterSign = false;
    private String mInstId;
    private String mStepId;
    /**
     * Stays null for every view except a non-secret countersign, so getFieldReq returns null for
     * the rest.
     */
    private FieldReq mFieldReq;
    private CounterSignAttributs mCounterSignAttributs;
    private CharSequence realValue;

    public ReadOnlyView(Context context, FormWidgetBean bean, String instId, String stepId) {
        super(context, bean);
        mFormWidgetBean = bean;
        mInstId = instId;
        mStepId = stepId;
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // A secret countersign is treated as a plain read-only field, so it shows the mask and
        // requests no opinions.
        if (mFormWidgetBean.getPluginsEnum() == FormWidgetBean.PluginsEnum.COUNTERSIGN && !mFormWidgetBean.isSecrecy()) {
            // 如果属于会签并且非保密
            isCounterSign = true;
            mFieldReq = new FieldReq();
            String attributs = mFormWidgetBean.getAttributs();
            mCounterSignAttributs = JSON.parseObject(attributs, CounterSignAttributs.class);
            logger.d("counterSignAttributs = " + mCounterSignAttributs);
            mFieldReq.setId(mFormWidgetBean.getId());
            mFieldReq.setPlugins(mFormWidgetBean.getPlugins());
            CounterSignReqObj counterSignReqObj = new CounterSignReqObj();
            counterSignReqObj.setInstId(mInstId);
            counterSignReqObj.setStepId(mStepId);
            counterSignReqObj.setAppuser(mCounterSignAttributs.getAppuser());
            counterSignReqObj.setAppdate(mCounterSignAttributs.getAppdate());
            mFieldReq.setReqObj(counterSignReqObj);

        }
        logger.d("isCounterSign = " + isCounterSign);
        initView();
        initData();
    }

    private void initView() {
        rootView = mInflater.inflate(R.layout.oa_widget_read_only_view, this, true);
        tvName = (TextView) rootView.findViewById(R.id.tv_widget_read_only_view_name);
        tvValue = (TextView) rootView.findViewById(R.id.tv_widget_read_only_view_value);
        nslvOpinion = (NonScrollListView) rootView.findViewById(R.id.nslv_widget_read_only_view_counter_sign_opinion);
        // Only one of the two views is made visible here; the other keeps whatever visibility the
        // layout gives it.
        if (isCounterSign) {
            nslvOpinion.setVisibility(VISIBLE);
        } else {
            tvValue.setVisibility(VISIBLE);

        }
    }

    private void initData() {
        tvName.setText(mFormWidgetBean.getFieldName());
        // Kept apart from the displayed text so getValueText returns the true value even when the
        // field is masked.
        realValue = mFormWidgetBean.getFieldValue();
        if (mFormWidgetBean.isSecrecy()) {
            tvValue.setText("* * * * * *");
        } else {
            tvValue.setText(realValue);
        }
    }

    @Override
    public TextView getValueView() {
        return tvValue;
    }

    @Override
    public CharSequence getValueText() {
        return realValue;
    }

    @Override
    public FieldReq getFieldReq() {
        return mFieldReq;
    }

    @Override
    public void setFieldResultData(String resultData) {
        // A null or empty opinion list leaves the list view without an adapter; the adapter is set
        // read-only, so opinions display without editing.
        CounsterSignResultData counsterSignResultData = JSON.parseObject(resultData, CounsterSignResultData.class);
        logger.d("counsterSignResultData = " + counsterSignResultData);
        List<Opinion> opinionList = counsterSignResultData.getOpinionList();
        logger.d("opinionList = " + opinionList);
        if (opinionList != null && opinionList.size() > 0) {
            CounterSignAdapter counterSignAdapter = new CounterSignAdapter(mContext, opinionList, mCounterSignAttributs);
            counterSignAdapter.setIsReadOnly(true);
            nslvOpinion.setAdapter(counterSignAdapter);
        }
    }
}
