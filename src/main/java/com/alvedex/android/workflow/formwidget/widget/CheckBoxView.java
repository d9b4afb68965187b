/*
 * Shows a multiple-choice field whose options, default selection indexes and current selection
 * come from the bean's JSON attributes and field value. The selection is kept in two forms: a list
 * of option indexes for the dialog, and a comma-joined string of option values for display and
 * submission. getSelectIndexList and getSelectVauleStr convert between the two. Tapping the row
 * opens MultipleChoiceListDialog, and a confirmed choice replaces both forms and the shown text.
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
import com.alvedex.android.libs.widget.dialog.MultipleChoiceListDialog;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.formwidget.bean.FormWidgetBean;
import com.alvedex.android.workflow.formwidget.bean.attributs.CheckBoxsAttributs;
import com.alvedex.android.workflow.formwidget.bean.params.FormDataFiledReq;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxView extends AbstractFormWidgetView implements View.OnClickListener {
    private Logger logger = Logger.getLogger(CheckBoxView.class);

    private Context mContext;
    private LayoutInflater mInflater;
    private View rootView;

    private TextView tvName;
    private TextView tvValue;

    /**
     * Holds indexes into mValueList; -1 marks a loaded value that is not among the options.
     */
    private List<Integer> mSelectIndexList;
    private List<String> mValueList;
    private String mSelectValueStr;

    /**
     * When true, the initial selection comes from the bean's field value instead of the attribute
     * defaults.
     */
    private boolean mIsLoadFieldValue = false;

    public CheckBoxView(Context context, FormWidgetBean formWidgetBean, boolean isLoadFieldValue) {
        super(context,formWidgetBean);
        mIsLoadFieldValue = isLoadFieldValue;
        init(context);

    }

    private void init(Context context) {
        this.mContext=context;
        mInflater = LayoutInflater.from(mContext);
        initView();
        initListener();
        initData();
    }



    private void initView() {
        // Reuses the single-choice layout and its view ids.
        rootView = mInflater.inflate(R.layout.oa_widget_single_choice_view, this, true);
         tvName = (TextView) rootView.findViewById(R.id.tv_widget_single_choice_view_name);
         tvValue= (TextView) rootView.findViewById(R.id.tv_widget_single_choice_view_value);
    }

    private void initListener(){
        rootView.setOnClickListener(this);
    }

    private void initData(){
         FormWidgetBean formWidgetBean = getFormWidgetBean();
         tvName.setText(formWidgetBean.getFieldName());
         String attributs = formWidgetBean.getAttributs();
         CheckBoxsAttributs checkBoxsAttributs = JSON.parseObject(attributs,CheckBoxsAttributs.class);
         mValueList = checkBoxsAttributs.getValue();

        logger.d("mValueList = "+mValueList);

        List<Integer> defaultelectIndexList = new ArrayList<>();
        // selectIndex holds comma-separated option indexes, so "0,2" gives [0, 2]; a non-integer
        // part makes Integer.valueOf throw NumberFormatException.
        String selectIndexStr = checkBoxsAttributs.getSelectIndex();
        if(!TextUtils.isEmpty(selectIndexStr)){
            String regex = ",";
            String[] selectIndexArr =selectIndexStr.split(regex);
            for(String selectIndex : selectIndexArr){
                defaultelectIndexList.add(Integer.valueOf(selectIndex));
            }
        }

        // In load mode the stored value string is shown and submitted unchanged, even if it names
        // values missing from the options; only the index list is derived from it.
        if(mIsLoadFieldValue) {
            mSelectValueStr = formWidgetBean.getFieldValue();
            mSelectIndexList = getSelectIndexList(mSelectValueStr);
        }else{
            mSelectIndexList = defaultelectIndexList;
            mSelectValueStr = getSelectVauleStr(mSelectIndexList);
        }

        logger.d("selectIndexStr = "+getSelectIndexStr(mSelectIndexList));
        logger.d("mSelectValueStr = "+mSelectValueStr);

        tvValue.setText(mSelectValueStr);

         setValueHint(formWidgetBean);
    }

    /**
     * The required and optional hints differ, and either shows only while the value text is empty.
     */
    private void setValueHint(FormWidgetBean formWidgetBean) {
        String hint;
        if(formWidgetBean.isRequired()){
            hint = mContext.getString(R.string.single_choice_choose_required_tip);
        }else{
            hint = mContext.getString(R.string.single_choice_choose_tip);
        }
        tvValue.setHint(hint);
    }

    /**
     * Maps each comma-separated value to its option index: options [A, B, C] with "C,X" give [2,
     * -1], and an empty string gives an empty list.
     */
    private List<Integer> getSelectIndexList(String selectValueStr) {
        List<Integer> selectIndexList = new ArrayList<>();
        if(!TextUtils.isEmpty(selectValueStr)) {
            String regex = ",";
            String[] selectValueArr = selectValueStr.split(regex);
            for (String selectValue : selectValueArr) {
                selectIndexList.add(mValueList.indexOf(selectValue));
            }
        }

        return selectIndexList;
    }

    /**
     * Joins the options at the given indexes with commas and skips -1, so [2, -1, 0] gives "C,A".
     * An index at or past the option count throws IndexOutOfBoundsException.
     */
    private String getSelectVauleStr(List<Integer> selectIndexList){
        StringBuilder sb = new StringBuilder();
        logger.d("selectIndexList = "+selectIndexList);
        logger.d("mValueList = "+mValueList);
        for(Integer selectIndex : selectIndexList){
            if(selectIndex != -1) {
                sb.append(mValueList.get(selectIndex));
                sb.append(",");
            }
        }
        if(sb.length()!=0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * Joins all indexes, -1 included; its result only feeds the log line.
     */
    private String getSelectIndexStr(List<Integer> selectIndexList){
        StringBuilder sb = new StringBuilder();
        for(Integer selectIndex : selectIndexList){
            sb.append(selectIndex);
            sb.append(",");
        }
        if(sb.length()!=0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        // With a null or empty option list no dialog opens, and a toast shows instead.
        if(mValueList!=null && !mValueList.isEmpty()) {
            final MultipleChoiceListDialog dialog = MultipleChoiceListDialog.newInstance(tvName.getText().toString(), mSelectIndexList, mValueList);
            dialog.setNoticeDialogListener(new MultipleChoiceListDialog.NoticeDialogListener() {
                @Override
                public void onDialogPositiveClick(List<Integer> selectIndexList, List<String> valueList) {
                    mSelectIndexList = selectIndexList;
                    mSelectValueStr = getSelectVauleStr(mSelectIndexList);
                    tvValue.setText(mSelectValueStr);
                    dialog.dismiss();
                }
                @Override
                public void onDialogNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            // The cast requires the view's Context to be a FragmentActivity, and the platform
            // fragment manager is used, not the support one.
            dialog.show(((FragmentActivity) mContext).getFragmentManager(), null);
        }else{
            ToastUtil.show(mContext,R.string.toast_macro_view_content_empty_tip);
        }
    }

    @Override
    public FormDataFiledReq getFormDataFiledReq() {
        FormDataFiledReq formDataFiledReq = new FormDataFiledReq();
        formDataFiledReq.setName(getFormWidgetBean().getId());
        // Submits mSelectValueStr, which matches the shown text after initData or a confirmed
        // dialog.
        formDataFiledReq.setValue(mSelectValueStr);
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
}
