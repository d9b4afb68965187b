/*
 * A multi-line text form field with a label and a scrollable edit box. The label comes from the
 * bean's field name. The starting text is either the stored field value or the default in the JSON
 * attributes, and a hint tells the user whether input is required. On submit, the trimmed text is
 * sent under the widget id.
 */
package com.alvedex.android.workflow.formwidget.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.formwidget.bean.FormWidgetBean;
import com.alvedex.android.workflow.formwidget.bean.attributs.TextAreaAttributs;
import com.alvedex.android.workflow.formwidget.bean.params.FormDataFiledReq;
import com.alvedex.android.workflow.ui.widget.ScrollEditText;

/**
 * 多行文本组件
 */
public class TextAreaView extends AbstractFormWidgetView {
    private Logger logger = Logger.getLogger(TextAreaView.class);
    private LayoutInflater mInflater;
    private View rootView;
    private TextView tvName;
    private ScrollEditText etValue;

    /**
     * Chooses between the saved field value and the configured default when the text is first
     * filled.
     */
    private boolean mIsLoadFieldValue;

    private Context mContext;

    public TextAreaView(Context context, FormWidgetBean bean, boolean isLoadFieldValue) {
        super(context, bean);
        mIsLoadFieldValue = isLoadFieldValue;
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        initView();
        initData();
    }


    private void initView() {
        rootView = mInflater.inflate(R.layout.oa_widget_text_area, this, true);
        tvName = (TextView) rootView.findViewById(R.id.tv_widget_text_area_view_name);
        etValue = (ScrollEditText) rootView.findViewById(R.id.et_widget_text_area_view_value);
    }


    private void initData() {
        FormWidgetBean formWidgetBean = getFormWidgetBean();
        tvName.setText(formWidgetBean.getFieldName());

        String attributs = formWidgetBean.getAttributs();
        // Parsed even when the field value is loaded; in that case the result is only logged.
        TextAreaAttributs textAreaAttributs = JSON.parseObject(attributs, TextAreaAttributs.class);
        logger.d("textAreaAttributs = " + textAreaAttributs);
        setValueHint(formWidgetBean);

        // True shows the saved value, false shows the default value from the attributes.
        if (mIsLoadFieldValue) {
            etValue.setText(formWidgetBean.getFieldValue());
        } else {
            etValue.setText(textAreaAttributs.getValue());
        }
    }


    private void setValueHint(FormWidgetBean formWidgetBean) {
        String inputTipFormat;
        // Required fields use a different hint template; both templates have the field name put
        // into them.
        if (formWidgetBean.isRequired()) {
            inputTipFormat = mContext.getString(R.string.format_text_input_view_input_required_tip);
        } else {
            inputTipFormat = mContext.getString(R.string.format_text_input_view_input_tip);
        }
        String inputTip = String.format(inputTipFormat, formWidgetBean.getFieldName());
        etValue.setHint(inputTip);
    }

    @Override
    public FormDataFiledReq getFormDataFiledReq() {
        FormDataFiledReq param = new FormDataFiledReq();
        param.setName(getFormWidgetBean().getId());
        // The text is trimmed, so input of only spaces is submitted as an empty string.
        param.setValue(getValueText().toString().trim());
        return param;
    }


    @Override
    public TextView getValueView() {
        return etValue;
    }

    @Override
    public CharSequence getValueText() {
        // Returns the live editable text, not a copy frozen at call time.
        return etValue.getText();
    }


}
