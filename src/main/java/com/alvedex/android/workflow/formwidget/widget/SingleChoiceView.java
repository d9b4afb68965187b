/*
 * Displays a single-choice field whose options are a fixed list, and lets the user change the pick
 * in a list dialog. The list is either parsed from the form widget's JSON attributes or supplied
 * by the caller through setValueList. The bean constructor parses the attributes and sets the
 * initial selection, while the XML constructor only inflates the views and leaves the bean unset.
 * The dialog and setSelectIndex update the index, the value and the shown text together. Dialog
 * picks are reported first to an optional OnSelectChangeListener and then, for views built from a
 * bean, to the data-link callback.
 */
package com.alvedex.android.workflow.formwidget.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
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
import com.alvedex.android.workflow.formwidget.bean.attributs.RadiosAttributs;
import com.alvedex.android.workflow.formwidget.bean.params.DataLinkParam;
import com.alvedex.android.workflow.formwidget.bean.params.FormDataFiledReq;
import com.alvedex.android.workflow.formwidget.interfaces.DataLinkCallback;
import com.alvedex.android.workflow.formwidget.interfaces.IDataLinkWidget;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceView extends AbstractFormWidgetView
        implements View.OnClickListener, IDataLinkWidget {
    private Logger logger = Logger.getLogger(SingleChoiceView.class);

    private Context mContext;
    private LayoutInflater mInflater;
    private View rootView;

    private TextView tvName;
    private TextView tvValue;

    private List<CharSequence> mValueList;

    /**
     * Starts at 0 for views built without a bean. initData replaces it unless a saved value is
     * requested but absent, and -1 there means no selection.
     */
    private int mSelectIndex = 0;
    private CharSequence mSelectValue;

    private OnSelectChangeListener mOnSelectChangeListener;

    private FormWidgetBean mFormWidgetBean;
    private boolean mIsLoadFieldValue = false;

    private DataLinkParam mDataLinkParam;

    /**
     * Called only for picks made in the dialog; setSelectIndex and setValueList do not call it.
     */
    public interface OnSelectChangeListener {
        void OnSelectChange(int position, CharSequence value);
    }

    public void setOnSelectChangeListener(OnSelectChangeListener onSelectChangeListener) {
        this.mOnSelectChangeListener = onSelectChangeListener;
    }

    public SingleChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // With no bean, initData is skipped, and the caller supplies the label and the options
        // through setNameText and setValueList.
        init(context, null);
    }

    public SingleChoiceView(Context context, FormWidgetBean formWidgetBean, boolean isLoadFieldValue) {
        super(context, formWidgetBean);

        this.mIsLoadFieldValue = isLoadFieldValue;

        init(context, formWidgetBean);
    }

    private void init(Context context, FormWidgetBean formWidgetBean) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        // Views are inflated before initData because it writes into them, and the click listener
        // is attached last in both constructors.
        initView();

        if (formWidgetBean != null) {
            mFormWidgetBean = formWidgetBean;
            initData();
        }

        initListener();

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
        mFormWidgetBean = getFormWidgetBean();
        setNameText(mFormWidgetBean.getFieldName());

        String attributs = mFormWidgetBean.getAttributs();
        RadiosAttributs radiosAttributs = JSON.parseObject(attributs, RadiosAttributs.class);

        logger.d("radiosAttributs = " + radiosAttributs);

        mValueList = new ArrayList<>();

        if (radiosAttributs.getValue() != null) {
            for (String value : radiosAttributs.getValue()) {
                mValueList.add(value);
            }
        }

        logger.d("mValueList = " + mValueList);

        // A saved field value overrides the default in the attributes. indexOf yields -1 when that
        // value is not an option, yet its text is still shown and submitted.
        if (mIsLoadFieldValue) {
            String fieldValue = mFormWidgetBean.getFieldValue();
            if (fieldValue != null) {
                mSelectValue = fieldValue;
                mSelectIndex = mValueList.indexOf(mSelectValue);
            }
        } else {
            // The default index comes from the attributes. For example, 2 with options [A, B, C]
            // selects C, and -1 leaves the value empty.
            mSelectIndex = radiosAttributs.getSelectIndex();
            mSelectValue = (mSelectIndex == -1 ? null : mValueList.get(mSelectIndex));
        }

        logger.d("mSelectIndex = " + mSelectIndex);
        logger.d("mSelectValue = " + mSelectValue);

        tvValue.setText(mSelectValue);

        setValueHint(mFormWidgetBean);

        String sourceId = radiosAttributs.getSourceId();
        // A source id only prepares a data-link parameter; the options stay the inline list,
        // because setDataLinkResultData does nothing.
        if (!TextUtils.isEmpty(sourceId)) {
            mDataLinkParam = new DataLinkParam();
            mDataLinkParam.setId(mFormWidgetBean.getId());
            mDataLinkParam.setPlugins(mFormWidgetBean.getPlugins());
            mDataLinkParam.setSourceId(radiosAttributs.getSourceId());
            mDataLinkParam.setFieldId(radiosAttributs.getFieldId());
            mDataLinkParam.setIsAll(radiosAttributs.getIsAll());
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

    public void setNameText(CharSequence charSequence) {
        tvName.setText(charSequence);
    }

    /**
     * Resolves the string resource and shows it as the label, which also becomes the dialog title.
     */
    public void setNameText(int resId) {
        setNameText(this.getResources().getString(resId));
    }

    /**
     * Selects the first entry. With an empty list, the previous index and value are kept, because
     * setSelectIndex rejects index 0.
     */
    public void setValueList(List<CharSequence> list) {
        mValueList = list;
        setSelectIndex(0);
    }

    /**
     * Indexes outside the list are ignored. The index, mSelectValue and the shown text change
     * together, so getFormDataFiledReq and getDataLinkParam see the new value.
     */
    public void setSelectIndex(int index) {
        if (index < 0 || (index >= mValueList.size())) {
            return;
        }
        mSelectIndex = index;
        mSelectValue = mValueList.get(index);
        tvValue.setText(mSelectValue);
    }

    public int getSelectIndex() {
        return mSelectIndex;
    }

    @Override
    public void onClick(View v) {
        // Null or empty options produce a toast instead of a dialog.
        if (mValueList != null && !mValueList.isEmpty()) {
            SingleListDialog singleListDialog = SingleListDialog.newInstance(
                    tvName.getText().toString(), mSelectIndex, mValueList);

            singleListDialog.setNoticeDialogListener(new SingleListDialog.NoticeDialogListener() {
                @Override
                public void onDialogPositiveClick(DialogInterface dialog, int selectIndex, CharSequence value) {
                    mSelectIndex = selectIndex;
                    mSelectValue = value;
                    tvValue.setText(mSelectValue);

                    // The local listener runs before the data-link callback. Views built without a
                    // bean skip the callback, because they have no id to report.
                    if (mOnSelectChangeListener != null) {
                        mOnSelectChangeListener.OnSelectChange(mSelectIndex, mSelectValue);
                    }

                    if (mFormWidgetBean != null) {
                        notifySelectedDataChanged(mFormWidgetBean.getId());
                    }

                    dialog.dismiss();

                }

                @Override
                public void onDialogNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });

            // Requires the context to be a FragmentActivity; otherwise the cast throws.
            singleListDialog.show(((FragmentActivity) mContext).getFragmentManager(), null);

        } else {
            ToastUtil.show(mContext, R.string.toast_macro_view_content_empty_tip);
        }
    }


    @Override
    public FormDataFiledReq getFormDataFiledReq() {
        FormDataFiledReq formDataFiledReq = new FormDataFiledReq();
        formDataFiledReq.setName(getFormWidgetBean().getId());
        // Sends null when nothing is selected.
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


    // IDataLinkWidget implement =================================================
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

    @Override
    public DataLinkParam getDataLinkParam(String widgetId) {
        // Only a query for this widget's id sets the value: the current pick, or the first option
        // when nothing is picked. For example, options [X, Y] with no pick send X. mDataLinkParam
        // is built only when the attributes name a source id.
        if (!TextUtils.isEmpty(widgetId)
                && widgetId.equals(mFormWidgetBean.getId())) {
            String value;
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

    /**
     * Results for linked widgets are accepted but leave the options and the selection unchanged.
     */
    @Override
    public void setDataLinkResultData(DataLinkData.ResultData resultData) {

    }
}
