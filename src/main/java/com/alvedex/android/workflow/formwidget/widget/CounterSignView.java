/*
 * Shows a countersign field with a ScrollEditText for input and a list of opinions below it.
 * initData parses the JSON attributes and prepares a FieldReq holding the field id, the plugins
 * and a CounterSignReqObj. That object carries the instance id, the step id and the appuser and
 * appdate attributes. getFieldReq exposes this request, and setFieldResultData takes the raw JSON
 * reply and fills the list through CounterSignAdapter. getFormDataFiledReq submits the typed text.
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
import com.alvedex.android.workflow.formwidget.bean.params.FormDataFiledReq;
import com.alvedex.android.workflow.formwidget.interfaces.IFormWidgetReq;
import com.alvedex.android.workflow.ui.widget.ScrollEditText;

import java.util.List;

public class CounterSignView extends AbstractFormWidgetView implements IFormWidgetReq {
    private Logger logger = Logger.getLogger(CounterSignView.class);

    private Context mContext;
    private LayoutInflater mInflater;
    private View rootView;

    private ScrollEditText etValue;
    private NonScrollListView nslvOpinion;

    private boolean mIsLoadFieldValue;

    private CounterSignAttributs mCounterSignAttributs;

    private String mInstId, mStepId;
    /**
     * Built once in initData; getFieldReq returns this same instance each time.
     */
    private FieldReq mFieldReq = new FieldReq();

    /**
     * instId and stepId are stored before init runs, because initData copies them into the request
     * object.
     */
    public CounterSignView(Context context, FormWidgetBean formWidgetBean, boolean isLoadFieldValue, String instId, String stepId) {
        super(context, formWidgetBean);
        mIsLoadFieldValue = isLoadFieldValue;
        mInstId = instId;
        mStepId = stepId;
        init(context);

    }

    private void init(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        initView();
        initData();
    }


    private void initView() {
        rootView = mInflater.inflate(R.layout.oa_widget_counter_sign, this, true);
        etValue = (ScrollEditText) rootView.findViewById(R.id.et_counter_sign_value);
        nslvOpinion = (NonScrollListView) rootView.findViewById(R.id.nslv_counter_sign_opinion);
    }

    private void initData() {
        FormWidgetBean formWidgetBean = getFormWidgetBean();
        String attributs = formWidgetBean.getAttributs();
        mCounterSignAttributs = JSON.parseObject(attributs, CounterSignAttributs.class);
        logger.d("counterSignAttributs = " + mCounterSignAttributs);

        setValueHint(formWidgetBean);

        mFieldReq.setId(formWidgetBean.getId());
        mFieldReq.setPlugins(formWidgetBean.getPlugins());
        // Comes after attribute parsing, because appuser and appdate are read from
        // mCounterSignAttributs.
        CounterSignReqObj counterSignReqObj = new CounterSignReqObj();
        counterSignReqObj.setInstId(mInstId);
        counterSignReqObj.setStepId(mStepId);
        counterSignReqObj.setAppuser(mCounterSignAttributs.getAppuser());
        counterSignReqObj.setAppdate(mCounterSignAttributs.getAppdate());
        mFieldReq.setReqObj(counterSignReqObj);
    }


    /**
     * Formats the field name into a required or optional tip, which becomes the input's hint.
     */
    private void setValueHint(FormWidgetBean formWidgetBean) {
        String format;
        if (formWidgetBean.isRequired()) {
            format = mContext.getString(R.string.format_text_input_view_input_required_tip);
        } else {
            format = mContext.getString(R.string.format_text_input_view_input_tip);
        }
        String hint = String.format(format, formWidgetBean.getFieldName());
        etValue.setHint(hint);
    }

    @Override
    public FormDataFiledReq getFormDataFiledReq() {
        FormDataFiledReq formDataFiledReq = new FormDataFiledReq();
        formDataFiledReq.setName(getFormWidgetBean().getId());
        // Submits the typed text, trimmed, under the bean id.
        formDataFiledReq.setValue(getValueText().toString().trim());
        return formDataFiledReq;
    }

    @Override
    public CharSequence getValueText() {
        return etValue.getText();
    }

    @Override
    public TextView getValueView() {
        return etValue;
    }

    @Override
    public FieldReq getFieldReq() {
        return mFieldReq;
    }

    @Override
    public void setFieldResultData(String resultData) {
        // Parses the raw JSON into CounsterSignResultData, whose opinion list drives the view.
        CounsterSignResultData counsterSignResultData = JSON.parseObject(resultData, CounsterSignResultData.class);
        logger.d("counsterSignResultData = "+counsterSignResultData);
        List<Opinion> opinionList = counsterSignResultData.getOpinionList();
        logger.d("opinionList = "+opinionList);

        if (opinionList != null && opinionList.size() > 0) {
            // Each call builds a fresh adapter from the opinions and the parsed attributes, so the
            // list shows only the latest result.
            CounterSignAdapter counterSignAdapter = new CounterSignAdapter(mContext, opinionList, mCounterSignAttributs);
            nslvOpinion.setAdapter(counterSignAdapter);
            nslvOpinion.setVisibility(VISIBLE);
        } else {
            // An empty result hides the list until a later non-empty result shows it again.
            nslvOpinion.setVisibility(GONE);
        }
    }
}
