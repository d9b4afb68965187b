/*
 * Shows a single-choice form field and lets the user pick one option in a list dialog. The options
 * come either from a static list in the widget's JSON attributes or from a server source.
 * Construction parses the attributes once. With no source id, the options and the initial pick are
 * filled at once. Otherwise a field request and a data-link parameter are built, and the options
 * stay unset until setFieldResultData or setDataLinkResultData delivers them. mValueList,
 * mSelectIndex and mSelectValue hold the selection. A dialog pick updates all three and tells the
 * data-link callback, and getFormDataFiledReq submits the selected text under the widget id.
 */
package com.alvedex.android.workflow.formwidget.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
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
import com.alvedex.android.workflow.formwidget.bean.attributs.SelectAttributs;
import com.alvedex.android.workflow.formwidget.bean.params.DataLinkParam;
import com.alvedex.android.workflow.formwidget.bean.params.FieldReq;
import com.alvedex.android.workflow.formwidget.bean.params.FormDataFiledReq;
import com.alvedex.android.workflow.formwidget.bean.params.SelectReqObj;
import com.alvedex.android.workflow.formwidget.interfaces.DataLinkCallback;
import com.alvedex.android.workflow.formwidget.interfaces.IDataLinkWidget;
import com.alvedex.android.workflow.formwidget.interfaces.IFormWidgetReq;

import java.util.ArrayList;
import java.util.List;

public class SelectView extends AbstractFormWidgetView
        implements View.OnClickListener, IFormWidgetReq, IDataLinkWidget {
    private Logger logger = Logger.getLogger(SelectView.class);

    private Context mContext;
    private LayoutInflater mInflater;

    private TextView tvName;
    private TextView tvValue;

    private View rootView;

    /**
     * Read from the attributes' datalink entry; stays null for widgets with an inline option list.
     */
    private String linkedWidgetId;
    /**
     * Describes where to fetch the options. It is built only when the attributes name a source id,
     * so getFieldReq returns null for inline lists.
     */
    private FieldReq mFieldReq;
    /**
     * Options shown in the dialog. For source-backed widgets it stays null until options arrive,
     * and until then onClick shows the empty-content toast instead of a dialog.
     */
    private List<CharSequence> mValueList;

    private DataLinkParam mDataLinkParam;

    /**
     * Position of mSelectValue in mValueList. A value of -1 means nothing is selected, or that a
     * loaded value is not among the options.
     */
    private int mSelectIndex = -1;
    private CharSequence mSelectValue;

    private FormWidgetBean mFormWidgetBean;
    /**
     * When true, the saved field value from the bean overrides the default selection in the
     * attributes.
     */
    private boolean mIsLoadFieldValue;

    public SelectView(Context context, FormWidgetBean formWidgetBean, boolean isLoadFieldValue) {
        super(context, formWidgetBean);

        this.mFormWidgetBean = formWidgetBean;
        this.mIsLoadFieldValue = isLoadFieldValue;

        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        // Views must exist before initData runs, because it writes the name, hint and value into
        // them.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        rootView = mInflater.inflate(R.layout.oa_widget_single_choice_view, this, true);
        tvName = (TextView) rootView.findViewById(R.id.tv_widget_single_choice_view_name);
        tvValue = (TextView) rootView.findViewById(R.id.tv_widget_single_choice_view_value);
    }

    private void initListener() {
        rootView.setOnClickListener(this);
    }

    private void initData() {
        tvName.setText(mFormWidgetBean.getFieldName());

        String attributs = mFormWidgetBean.getAttributs();
        // The attributes arrive as a JSON string; they are parsed here once and the parsed object
        // is not kept.
        SelectAttributs selectAttributs = JSON.parseObject(attributs, SelectAttributs.class);

        logger.d("selectAttributs = " + selectAttributs);

        setValueHint(mFormWidgetBean);

        // No source id means the options are listed inline. Otherwise they are fetched later, and
        // only the request objects are prepared here.
        if (TextUtils.isEmpty(selectAttributs.getSourceId())) {
            mValueList = new ArrayList<>();

            if (selectAttributs.getValue() != null) {
                for (String value : selectAttributs.getValue()) {
                    mValueList.add(value);
                }
            }

            logger.d("mValueList = " + mValueList);

            if (mValueList.isEmpty()) {
                logger.d("mValueList isEmpty");
                mSelectIndex = -1;
                mSelectValue = null;

            } else {
                // Restores a saved value. indexOf gives -1 when the text is not an option, yet the
                // text is still shown and submitted. If the bean has no saved value, the selection
                // stays at -1.
                if (mIsLoadFieldValue) {
                    String fieldValue = mFormWidgetBean.getFieldValue();
                    if (fieldValue != null) {
                        mSelectValue = fieldValue;
                        mSelectIndex = mValueList.indexOf(mSelectValue);
                    }
                } else {
                    // A fresh form uses the default index from the attributes. For example, 1 with
                    // options [A, B, C] selects B, and -1 leaves the field blank.
                    mSelectIndex = selectAttributs.getSelectIndex();
                    mSelectValue = (mSelectIndex == -1 ? null : mValueList.get(mSelectIndex));
                }

                logger.d("mSelectIndex = " + mSelectIndex);
                logger.d("mSelectValue = " + mSelectValue);

                tvValue.setText(mSelectValue);
            }

        } else {
            linkedWidgetId = selectAttributs.getDatalink();

            // The field request and the data-link parameter get the same id and plugins, so either
            // lookup path can identify this widget.
            mFieldReq = new FieldReq();
            mFieldReq.setId(mFormWidgetBean.getId());
            mFieldReq.setPlugins(mFormWidgetBean.getPlugins());

            SelectReqObj selectReqObj = new SelectReqObj();
            selectReqObj.setSourceId(selectAttributs.getSourceId());
            selectReqObj.setFieldId(selectAttributs.getFieldId());
            mFieldReq.setReqObj(selectReqObj);

            mDataLinkParam = new DataLinkParam();
            mDataLinkParam.setId(mFormWidgetBean.getId());
            mDataLinkParam.setPlugins(mFormWidgetBean.getPlugins());
            mDataLinkParam.setSourceId(selectAttributs.getSourceId());
            mDataLinkParam.setFieldId(selectAttributs.getFieldId());
            mDataLinkParam.setIsAll(selectAttributs.getIsAll());
        }
    }

    private void setValueHint(FormWidgetBean formWidgetBean) {
        String valueHint;

        if (formWidgetBean.isRequired()) {
            valueHint = mContext.getString(R.string.single_choice_choose_required_tip);
        } else {
            valueHint = mContext.getString(R.string.single_choice_choose_tip);
        }

        tvValue.setHint(valueHint);
    }

    @Override
    public void onClick(View v) {
        // With no options yet, a toast replaces the dialog.
        if (mValueList != null && !mValueList.isEmpty()) {
            // The current index is passed so the dialog can mark the existing choice, and the
            // field label doubles as the dialog title.
            SingleListDialog singleListDialog = SingleListDialog.newInstance(
                    tvName.getText().toString(), mSelectIndex, mValueList);

            singleListDialog.setNoticeDialogListener(new SingleListDialog.NoticeDialogListener() {
                @Override
                public void onDialogPositiveClick(DialogInterface dialog, int selectIndex, CharSequence value) {
                    mSelectIndex = selectIndex;
                    mSelectValue = value;
                    tvValue.setText(mSelectValue);

                    // Fires after the state is updated, so a listener that calls getDataLinkParam
                    // reads the new value.
                    notifySelectedDataChanged(mFormWidgetBean.getId());


                    dialog.dismiss();

                }

                @Override
                public void onDialogNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });

            // The cast needs the context to be a FragmentActivity and throws for any other
            // context.
            singleListDialog.show(((FragmentActivity) mContext).getFragmentManager(), null);

        } else {
            ToastUtil.show(mContext, R.string.toast_macro_view_content_empty_tip);
        }
    }

    @Override
    public FormDataFiledReq getFormDataFiledReq() {
        FormDataFiledReq formDataFiledReq = new FormDataFiledReq();
        formDataFiledReq.setName(getFormWidgetBean().getId());
        // Sends null when nothing has been selected.
        formDataFiledReq.setValue((String) mSelectValue);
        return formDataFiledReq;
    }

    @Override
    public TextView getValueView() {
        return tvValue;
    }

    @Override
    public CharSequence getValueText() {
        return tvValue.getText();
    }

    /**
     * Parses a bracketed, quoted list by hand, dropping the first and last character of each
     * comma-separated element. For example, ["A","B"] yields A and B. Elements shorter than two
     * characters are skipped, and text without surrounding brackets becomes a single option.
     */
    private List<CharSequence> getValueList(String resultData) {
        List<CharSequence> valueList = new ArrayList<>();
        if (resultData.startsWith("[") && resultData.endsWith("]")) {
            String value = resultData.substring(1, resultData.length() - 1);
            String[] valueArr = value.split(",");
            for (String ele : valueArr) {
                if (ele.length() < 2) {
                    continue;
                }
                ele = ele.substring(1, ele.length() - 1);
                valueList.add(ele);
            }
        } else {
            valueList.add(resultData);
        }

        return valueList;
    }

    /**
     * Copies the strings into a new List<CharSequence>, the type mValueList holds.
     */
    private List<CharSequence> getValueList(List<String> list) {
        List<CharSequence> valueList = new ArrayList<>();

        for (String value : list) {
            valueList.add(value);
        }

        return valueList;
    }


    // IFormWidgetReq implement =================================================
    @Override
    public FieldReq getFieldReq() {
        return mFieldReq;
    }

    @Override
    public void setFieldResultData(String resultData) {
        logger.d("resultData = " + resultData);

        // An empty result keeps the old options and selection but swaps the click handler for one
        // that only shows a toast. A later non-empty result restores this view as the handler.
        if (!TextUtils.isEmpty(resultData)) {
            mValueList = getValueList(resultData);
            logger.d("mValueList = " + mValueList);

            // Without a saved value, the previous index and text are kept even though the options
            // were replaced.
            if (mIsLoadFieldValue) {
                String fieldValue = mFormWidgetBean.getFieldValue();
                if (fieldValue != null) {
                    mSelectValue = fieldValue;
                    mSelectIndex = mValueList.indexOf(mSelectValue);
                }
            }

            logger.d("mSelectIndex = " + mSelectIndex);
            logger.d("mSelectValue = " + mSelectValue);

            tvValue.setText(mSelectValue);

            rootView.setOnClickListener(this);

        } else {
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.show(mContext, R.string.toast_macro_view_content_empty_tip);
                }
            });
        }
    }


    // IDataLinkWidget implement =================================================
    public String getLinkedWidgetId() {
        return linkedWidgetId;
    }

    private DataLinkCallback mDataLinkCallback;

    @Override
    public void setDataLinkCallback(DataLinkCallback callback) {
        this.mDataLinkCallback = callback;
    }

    @Override
    public void notifySelectedDataChanged(String widgetId) {
        // Selection changes go nowhere until a callback is registered.
        if (mDataLinkCallback != null) {
            mDataLinkCallback.onSelectDataChanged(widgetId);
        }
    }

    @Nullable
    @Override
    public DataLinkParam getDataLinkParam(String widgetId) {
        // Only a request for this widget's own id fills in the value; for any other id the
        // parameter is returned unchanged.
        if (!TextUtils.isEmpty(widgetId)
                && widgetId.equals(mFormWidgetBean.getId())) {
            String value;
            // With nothing selected, the first option is sent; for example, options [X, Y] and no
            // pick send X. With no options, the parameter's value is left as it was.
            if (TextUtils.isEmpty(mSelectValue)) {
                if (mValueList == null || mValueList.isEmpty()) {
                    return mDataLinkParam;
                }
                value = (String) mValueList.get(0);
            } else {
                value = (String) mSelectValue;
            }
            mDataLinkParam.setValue(value);
        }

        return mDataLinkParam;
    }

    @Override
    public void setDataLinkResultData(DataLinkData.ResultData resultData) {
        logger.d("resultData = " + resultData);

        boolean isFieldListEmpty;
        boolean isValueListEmpty;

        // Header results are ignored entirely, including the shown text.
        if (!resultData.isHeader()) {
            List<String> fieldList = resultData.getFieldList();
            List<String> valueList = resultData.getValueList();

            isFieldListEmpty = fieldList == null || fieldList.isEmpty();
            isValueListEmpty = valueList == null || valueList.isEmpty();

            // Exactly one list has entries: it becomes the options and its first entry is
            // preselected. For example, an empty fieldList and valueList [P, Q] give options [P,
            // Q] with P selected.
            if (isFieldListEmpty ^ isValueListEmpty) {
                if (isFieldListEmpty) {
                    mValueList = getValueList(valueList);

                } else {
                    mValueList = getValueList(fieldList);
                }

                logger.d("mValueList = " + mValueList);
                mSelectIndex = 0;
                mSelectValue = mValueList.get(mSelectIndex);
                logger.d("mSelectIndex = " + mSelectIndex);
                logger.d("mSelectValue = " + mSelectValue);


                // added onClick() listener
                rootView.setOnClickListener(this);

            } else if (isFieldListEmpty) { // 联动--两个集合都空
                // Clearing the selection makes getFormDataFiledReq submit null, and the toast-only
                // handler replaces the dialog.
                mValueList = null;
                mSelectIndex = -1;
                mSelectValue = null;

                rootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.show(mContext, R.string.toast_macro_view_content_empty_tip);
                    }
                });

            } else {
                // Both lists have entries: fieldList supplies the options and the first entry of
                // valueList supplies the selection. For example, fields [A, B, C] and values [B]
                // select index 1. A value missing from the fields gives index -1 but is still
                // shown.
                mValueList = getValueList(fieldList);
                mSelectValue = getValueList(valueList).get(0);
                mSelectIndex = mValueList.indexOf(mSelectValue);

                rootView.setOnClickListener(this);
            }

            tvValue.setText(mSelectValue);
        }
    }
}
