/*
 * A single-line text form field whose behaviour is set by JSON attributes: the data type, a
 * maximum length and a decimal-places setting. The data type chooses the keyboard, turns on a
 * filter for numeric characters, and decides whether rounding runs when focus leaves the box.
 * Rounding uses mDecimalDigits, which is parsed from formatval during initData. The filter shares
 * one alert dialog that is created the first time it is needed. On submit, the trimmed text is
 * sent under the widget id.
 */
package com.alvedex.android.workflow.formwidget.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.widget.dialog.AlertMsgDialog;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.formwidget.bean.FormWidgetBean;
import com.alvedex.android.workflow.formwidget.bean.attributs.TextAttributs;
import com.alvedex.android.workflow.formwidget.bean.params.FormDataFiledReq;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 单行文本输入框
 * 输入文本的名字来自fieldName
 */
public class TextInputView extends AbstractFormWidgetView {
    private Logger logger = Logger.getLogger(TextInputView.class);
    private LayoutInflater mInflater;
    private View rootView;
    private TextView tvName;
    private EditText etValue;
    /**
     * Set once in initData; it drives the input type, the character filter and whether roundOff
     * does anything.
     */
    private TextAttributs.DataTypeEnum mDataTypeEnum;
    private boolean mIsLoadFieldValue;

    private Context mContext;
    private AlertMsgDialog mAlertMsgDialog;
    /**
     * -1 means no rounding; it stays -1 when formatval is empty or is not an integer.
     */
    private int mDecimalDigits = -1;


    public TextInputView(Context context, FormWidgetBean bean, boolean isLoadFieldValue) {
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
        rootView = mInflater.inflate(R.layout.oa_widget_text_input_view, this, true);
        tvName = (TextView) rootView.findViewById(R.id.tv_widget_text_input_view_name);
        etValue = (EditText) rootView.findViewById(R.id.et_widget_text_input_view_value);
    }


    private void initData() {
        FormWidgetBean formWidgetBean = getFormWidgetBean();
        tvName.setText(formWidgetBean.getFieldName());

        String attributs = formWidgetBean.getAttributs();
        final TextAttributs textAttributs = JSON.parseObject(attributs, TextAttributs.class);
        logger.d("textAttributs = " + textAttributs);

        // 特殊处理formatval属性，这里配置数字的小数位数，为-1时没有限制，> 0时表示四舍五入控制小数位数，为0时表示取整
        if (!TextUtils.isEmpty(textAttributs.getFormatval())) {
            // A non-integer formatval is logged and ignored, so mDecimalDigits keeps its default.
            try {
                mDecimalDigits = Integer.parseInt(textAttributs.getFormatval());
            } catch (NumberFormatException e) {
                logger.e("parse int from formatval get invalid value:" + textAttributs.getFormatval());
                e.printStackTrace();
            }
        }

        mDataTypeEnum = textAttributs.getDataTypeEnum();


        // The text is set before setFilters runs, so the filters do not check the loaded or
        // default value; only roundOff after a focus change does.
        if (mIsLoadFieldValue) {
            etValue.setText(formWidgetBean.getFieldValue());
        } else {
            etValue.setText(textAttributs.getValue());
        }
        setValueHint(formWidgetBean);
        setValueInputType();
        setFilters(textAttributs);
    }


    private void setValueHint(FormWidgetBean formWidgetBean) {
        String inputTipFormat;
        if (formWidgetBean.isRequired()) {
            inputTipFormat = mContext.getString(R.string.format_text_input_view_input_required_tip);
        } else {
            inputTipFormat = mContext.getString(R.string.format_text_input_view_input_tip);
        }
        String inputTip = String.format(inputTipFormat, formWidgetBean.getFieldName());
        etValue.setHint(inputTip);
    }


    private void setValueInputType() {
        logger.d("setValueInputType");
        int inputType;
        // NUM allows digits and a decimal point on the keyboard; CHAR and any other type get a
        // plain text keyboard.
        switch (mDataTypeEnum) {
            case NUM:
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            case CHAR:
            default:
                inputType = InputType.TYPE_CLASS_TEXT;
                break;
        }

        etValue.setInputType(inputType);

        // 失去焦点时判断数值精度，只有数字类型且配置小数位大于等于0时才处理(=0时表示四舍五入为整数)
        etValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                logger.d("fieldName = " + getFormWidgetBean().getFieldName());
                logger.d("hasFocus = " + hasFocus);
                // Runs on every loss of focus; roundOff returns at once for fields that are not
                // numeric or have no precision set.
                if (!hasFocus) {
                    roundOff();
                }
            }
        });
    }

    /**
     * 按配置的小数位数四舍五入输入的数值
     */
    public void roundOff() {
        // Only numeric fields with a precision of 0 or more are rounded; empty text is left as it
        // is.
        if (mDataTypeEnum != TextAttributs.DataTypeEnum.NUM) {
            return;
        }
        if (mDecimalDigits < 0) {
            return;
        }
        String text = etValue.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            BigDecimal bigDecimal = new BigDecimal(text);
            // HALF_UP rounding: "3.145" with 2 places becomes "3.15", "2.5" with 0 places becomes
            // "3", and "12" with 2 places becomes "12.00"; toPlainString keeps the result out of
            // exponent form.
            bigDecimal = bigDecimal.setScale(mDecimalDigits, RoundingMode.HALF_UP);
            etValue.setText(bigDecimal.toPlainString());
        } catch (NumberFormatException e) {
            logger.e("invalid value:" + etValue.getText().toString());
            etValue.setText(null);
            e.printStackTrace();
        }
    }

    private void setFilters(TextAttributs textAttributs) {
        // Android applies the filters in order: first the length limit, then the numeric check.
        InputFilter[] filters = new InputFilter[2];
        int maxLength = textAttributs.getMaxLength();
        // A maxLength of 0 means no limit; the placeholder filter returns null, which keeps the
        // input unchanged.
        if (maxLength != 0) {
            filters[0] = new InputFilter.LengthFilter(maxLength);
        } else {
            filters[0] = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    return null;
                }
            };
        }
        InputFilter filter = new InputFilter() {
            // Matched against each inserted chunk (source), not the whole text, so signs and other
            // characters are rejected but repeated dots are not.
            Pattern pattern = Pattern.compile("[0-9.]*");

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (mDataTypeEnum == TextAttributs.DataTypeEnum.NUM) {
                    Matcher matcher = pattern.matcher(source);

                    // A rejected chunk is replaced by "", so nothing is inserted; the dialog is
                    // built once and then reused for later rejections.
                    if (!matcher.matches()) {
                        if (mAlertMsgDialog == null) {
                            mAlertMsgDialog = AlertMsgDialog.newInstance("");
                            String tipNum = mContext.getString(R.string.format_text_input_view_input_num_toast_tip);
                            String msg = String.format(tipNum, getFormWidgetBean().getFieldName());
                            mAlertMsgDialog.setMsg(msg);
                            mAlertMsgDialog.setPositiveText(mContext.getString(R.string.oa_confirm));
                            mAlertMsgDialog.setNoticeDialogListener(new AlertMsgDialog.NoticeDialogListener() {
                                @Override
                                public void onDialogPositiveClick(DialogInterface dialog) {
                                    mAlertMsgDialog.dismiss();
                                }

                                @Override
                                public void onDialogNegativeClick(DialogInterface dialog) {

                                }
                            });
                        }
                        // Requires the host context to be a FragmentActivity.
                        mAlertMsgDialog.show(((FragmentActivity) mContext).getFragmentManager(), null);
                        return "";
                    }
                }
                // null accepts the input as typed; for CHAR fields this filter never changes
                // anything.
                return null;
            }
        };
        filters[1] = filter;
        etValue.setFilters(filters);
    }


    @Override
    public FormDataFiledReq getFormDataFiledReq() {
        FormDataFiledReq param = new FormDataFiledReq();
        param.setName(getFormWidgetBean().getId());

        // The text is trimmed before submitting, so leading and trailing spaces are not sent.
        param.setValue(getValueText().toString().trim());
        return param;
    }


    @Override
    public CharSequence getValueText() {
        return etValue.getText();
    }

    @Override
    public TextView getValueView() {
        return etValue;
    }
}
