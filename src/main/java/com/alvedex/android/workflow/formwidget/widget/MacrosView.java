/*
 * Single-choice form widget whose options arrive as result data rather than being fixed.
 * Construction parses the bean's attributes JSON into MacrosAttributs. It builds a FieldReq
 * carrying the case id and orgtype, and, when a sourceId is set, a DataLinkParam for linked
 * fields. setFieldResultData turns the result string into an option list and preselects the first
 * option, or the saved value when loading an existing record. Tapping the row opens a
 * SingleListDialog over those options; a confirmed choice updates the shown value and notifies the
 * data-link callback. getFormDataFiledReq and getDataLinkParam then report the current selection.
 */
package com.alvedex.android.workflow.formwidget.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.dialog.SingleListDialog;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.formwidget.bean.DataLinkData;
import com.alvedex.android.workflow.formwidget.bean.FormWidgetBean;
import com.alvedex.android.workflow.formwidget.bean.attributs.MacrosAttributs;
import com.alvedex.android.workflow.formwidget.bean.params.DataLinkParam;
import com.alvedex.android.workflow.formwidget.bean.params.FieldReq;
import com.alvedex.android.workflow.formwidget.bean.params.FormDataFiledReq;
import com.alvedex.android.workflow.formwidget.bean.params.MacrosReqObj;
import com.alvedex.android.workflow.formwidget.interfaces.DataLinkCallback;
import com.alvedex.android.workflow.formwidget.interfaces.IDataLinkWidget;
import com.alvedex.android.workflow.formwidget.interfaces.IFormWidgetReq;

import java.util.ArrayList;
import java.util.List;

/**
 * 宏
 */
public class MacrosView extends AbstractFormWidgetView implements View.OnClickListener, IFormWidgetReq, IDataLinkWidget {
    private Logger logger = Logger.getLogger(MacrosView.class);
    private Context mContext;
    private LayoutInflater mInflater;
    private View rootView;
    private TextView tvName;
    private TextView tvValue;

    private FormWidgetBean mFormWidgetBean;
    private CharSequence mSelectValue;
    /**
     * -1 means nothing is selected; it is passed to the dialog as the initially checked item.
     */
    private int mSelectIndex = -1;
    /**
     * Null until setFieldResultData receives usable data; taps before then show a toast instead of
     * the dialog.
     */
    private List<CharSequence> mValueList;
    private boolean mIsLoadFieldValue;
    private String mCaseId;
    private FieldReq mFieldReq = new FieldReq();
    private DataLinkCallback mDataLinkCallback;
    private DataLinkParam mDataLinkParam;

    public MacrosView(Context context, FormWidgetBean bean, boolean isLoadFieldValue, String caseId) {
        super(context, bean);
        mFormWidgetBean = bean;
        mIsLoadFieldValue = isLoadFieldValue;
        mCaseId = caseId;
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        // Attaches to this view and reuses the single-choice layout, so the widget looks like a
        // normal choice row.
        rootView = mInflater.inflate(R.layout.oa_widget_single_choice_view, this, true);
        tvName = (TextView) rootView.findViewById(R.id.tv_widget_single_choice_view_name);
        tvValue = (TextView) rootView.findViewById(R.id.tv_widget_single_choice_view_value);
    }

    private void initData() {
        tvName.setText(mFormWidgetBean.getFieldName());
        String attributs = mFormWidgetBean.getAttributs();
        MacrosAttributs macrosAttributs = JSON.parseObject(attributs, MacrosAttributs.class);
        logger.d("macrosAttributs = " + macrosAttributs);
        setValueHint(mFormWidgetBean);

        // 设置字段请求参数
        mFieldReq.setId(mFormWidgetBean.getId());
        mFieldReq.setPlugins(mFormWidgetBean.getPlugins());
        MacrosReqObj macrosReqObj = new MacrosReqObj();
        macrosReqObj.setCaseId(mCaseId);
        macrosReqObj.setOrgtype(macrosAttributs.getOrgtype());
        mFieldReq.setReqObj(macrosReqObj);

        String sourceId = macrosAttributs.getSourceId();
        // A DataLinkParam is built only when a sourceId is configured; otherwise getDataLinkParam
        // returns null.
        if (!TextUtils.isEmpty(sourceId)) {
            mDataLinkParam = new DataLinkParam();
            mDataLinkParam.setId(mFormWidgetBean.getId());
            mDataLinkParam.setPlugins(mFormWidgetBean.getPlugins());
            mDataLinkParam.setSourceId(macrosAttributs.getSourceId());
            mDataLinkParam.setFieldId(macrosAttributs.getFieldId());
            mDataLinkParam.setIsAll(macrosAttributs.getIsAll());
        }

    }

    private void initListener() {
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mValueList != null && !mValueList.isEmpty()) {
            SingleListDialog dialog = SingleListDialog.newInstance(tvName.getText().toString(), mSelectIndex, mValueList);
            dialog.setNoticeDialogListener(new SingleListDialog.NoticeDialogListener() {
                @Override
                public void onDialogPositiveClick(DialogInterface dialog, int selectIndex, CharSequence text) {
                    mSelectIndex = selectIndex;
                    mSelectValue = text;
                    tvValue.setText(mSelectValue);
                    // Passes this widget's own id, so the callback knows which field changed.
                    notifySelectedDataChanged(mFormWidgetBean.getId());
                    dialog.dismiss();
                }

                @Override
                public void onDialogNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            // The context must be a FragmentActivity, or this cast throws ClassCastException.
            dialog.show(((FragmentActivity) mContext).getFragmentManager(), null);
        } else {
            ToastUtil.show(mContext, R.string.toast_macro_view_content_empty_tip);
        }
    }

    @Override
    public FormDataFiledReq getFormDataFiledReq() {
        FormDataFiledReq formDataFiledReq = new FormDataFiledReq();
        formDataFiledReq.setName(getFormWidgetBean().getId());
        // The name is the widget id; the value is null until an option is selected or preloaded.
        formDataFiledReq.setValue((String) mSelectValue);
        return formDataFiledReq;
    }

    @Override
    public CharSequence getValueText() {
        return tvValue.getText();
    }

    @Override
    public TextView getValueView() {
        return tvValue;
    }

    /**
     * Required fields get a different hint text from optional ones, shown while no value is set.
     */
    private void setValueHint(FormWidgetBean formWidgetBean) {
        String hint;
        if (formWidgetBean.isRequired()) {
            hint = mContext.getString(R.string.single_choice_choose_required_tip);
        } else {
            hint = mContext.getString(R.string.single_choice_choose_tip);
        }
        tvValue.setHint(hint);
    }

    private List<CharSequence> getValueList(String resultData) {
        List<CharSequence> valueList = new ArrayList<>();
        // Example: "['1','2','3']" loses its brackets to give "'1','2','3'", splits on commas, and
        // each piece drops its first and last character, giving 1, 2 and 3. Any unbracketed string
        // becomes a single option as is.
        if (resultData.startsWith("[") && resultData.endsWith("]")) {
            // 多个选项用逗号隔开，形如：['1','2','3']
            String[] valueArr = resultData.substring(1, resultData.length() - 1).split(",");
            for (String value : valueArr) {
                value = value.substring(1, value.length() - 1);
                valueList.add(value);
            }
        } else {
            valueList.add(resultData);
        }
        return valueList;
    }

    @Override
    public FieldReq getFieldReq() {
        return mFieldReq;
    }

    @Override
    public void setFieldResultData(String resultData) {
        logger.d("resultData = " + resultData);
        FormWidgetBean formWidgetBean = getFormWidgetBean();
        // An empty string or "[]" leaves the previous options and displayed value unchanged.
        if (!TextUtils.isEmpty(resultData) && !resultData.equals("[]")) {
            mValueList = getValueList(resultData);
            logger.d("mValueList = " + mValueList);
            if (mValueList.size() > 0) {
                // The first option is preselected, so a value is submitted even if the user never
                // opens the dialog.
                mSelectIndex = 0;
                mSelectValue = mValueList.get(mSelectIndex);
            }
            if (mIsLoadFieldValue) {
                // 查看详情模式下更新已选值
                String fieldValue = formWidgetBean.getFieldValue();
                if (fieldValue != null) {
                    mSelectValue = fieldValue;
                    // The saved value overrides the default. If it is not among the options,
                    // indexOf gives -1: with options [a, b] and saved "c", the row shows "c" and
                    // the dialog opens with nothing checked.
                    mSelectIndex = mValueList.indexOf(mSelectValue);
                }
            }
            logger.d("mSelectIndex = " + mSelectIndex);
            logger.d("mSelectValue = " + mSelectValue);
            tvValue.setText(mSelectValue);
        }
    }

    @Override
    public void setDataLinkResultData(DataLinkData.ResultData resultData) {

    }

    @Override
    public void setDataLinkCallback(DataLinkCallback dataLinkCallback) {
        mDataLinkCallback = dataLinkCallback;
    }

    @Override
    public void notifySelectedDataChanged(String id) {
        // Without a registered callback, a selection change is not passed on.
        if (mDataLinkCallback != null) {
            mDataLinkCallback.onSelectDataChanged(id);
        }
    }

    @Override
    public DataLinkParam getDataLinkParam(String id) {
        // Answers only for this widget's own id and only when linking is configured; otherwise
        // returns mDataLinkParam as is, possibly null.
        if (mDataLinkParam != null && !TextUtils.isEmpty(id) && id.equals(mFormWidgetBean.getId())) {
            String value;
            // Uses the selection, or falls back to the first option. With no options at all, the
            // param is returned without setting a value, so any earlier value stays. Example: no
            // selection and options [x, y] give value "x".
            if (TextUtils.isEmpty(mSelectValue)) {
                if (mValueList != null && !mValueList.isEmpty()) {
                    value = ((String) mValueList.get(0));
                } else {
                    return mDataLinkParam;
                }
            } else {
                value = (String) mSelectValue;
            }
            mDataLinkParam.setValue(value);
        }
        return mDataLinkParam;
    }
}
