/*
 * Builds a vertical panel from two lists of form widget views: a read-only section on top and a
 * writable section below, each hidden when its list is null or empty. In the writable section each
 * widget is followed by a one-pixel divider, and the trailing divider is dropped. In expand mode
 * the non-required widgets and their dividers start hidden behind a toggle row that shows or hides
 * them together. getFormDataJsonStr walks the writable views, collects their request and parameter
 * entries into a FormData and serializes it with fastjson. checkRequiredWidgetComplete reports the
 * first incomplete writable view through a callback. The layout is built once in the constructor,
 * but both lists are kept by reference, so views added later are not laid out yet are still read
 * by the data and check methods.
 */
package com.alvedex.android.workflow.formwidget.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.formwidget.bean.params.FormData;
import com.alvedex.android.workflow.formwidget.bean.params.FormDataFiledParam;
import com.alvedex.android.workflow.formwidget.bean.params.FormDataFiledReq;

import java.util.ArrayList;
import java.util.List;

/**
 * 控件主面板
 */
public class FormWidgetPanel extends LinearLayout {

    private List<AbstractFormWidgetView> mReadOnlyViewList;
    private List<AbstractFormWidgetView> mWritableViewList;
    private Context mContext;
    private LinearLayout llReadOnlyPanel;
    private LinearLayout llWritablePanel;
    private View expandView;
    private TextView tvExpandText;
    private ImageView ivExpandIcon;
    /**
     * Starts false to match the collapsed initial state; flipped after each toggle click.
     */
    private boolean isExpanded = false;
    /**
     * Holds the hidden non-required widgets interleaved with their dividers; stays null when the
     * writable list is null or empty.
     */
    private List<View> unRequiredViewList;
    private boolean mIsNeedShowExpand = false;
    private String mInstId;

    public FormWidgetPanel(Context context, String instId, List<AbstractFormWidgetView> readOnlyViewList, List<AbstractFormWidgetView> writableList, boolean isNeedShowExpand) {
        super(context);
        mContext = context;
        mInstId = instId;
        mReadOnlyViewList = readOnlyViewList;
        mWritableViewList = writableList;
        mIsNeedShowExpand = isNeedShowExpand;
        // The whole view tree is built here, so the lists must be complete before construction.
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        createReadOnlyPanel();
        createWritablePanel();
        // The read-only panel is added first so it sits above the writable one; a hidden panel is
        // still attached, but as GONE it takes no space.
        addView(llReadOnlyPanel);
        addView(llWritablePanel);
    }

    private View getDividerView() {
        View dividerView = new View(mContext);
        dividerView.setBackgroundResource(R.drawable.oa_bg_divider_base);
        // The height is 1 raw pixel, not dp, so the line stays one pixel thick at any screen
        // density.
        dividerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        return dividerView;
    }

    /**
     * 创建只读面板
     */
    private void createReadOnlyPanel() {
        llReadOnlyPanel = new LinearLayout(mContext);
        llReadOnlyPanel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        llReadOnlyPanel.setOrientation(VERTICAL);
        llReadOnlyPanel.setBackgroundResource(R.color.oa_read_only_view_bg);
        // SHOW_DIVIDER_END draws the border drawable only after the last child, separating this
        // section from what follows.
        llReadOnlyPanel.setShowDividers(LinearLayout.SHOW_DIVIDER_END);
        llReadOnlyPanel.setDividerDrawable(mContext.getResources().getDrawable(R.drawable.oa_bg_border));
        if (mReadOnlyViewList != null && mReadOnlyViewList.size() != 0) {
            LinearLayout llReadOnlyPanelIn = new LinearLayout(mContext);
            llReadOnlyPanelIn.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            llReadOnlyPanelIn.setOrientation(VERTICAL);
            int paddingPixels = mContext.getResources().getDimensionPixelSize(R.dimen.oa_base_margin);
            // Only top and bottom padding is applied; rows keep their own horizontal insets.
            llReadOnlyPanelIn.setPadding(0, paddingPixels, 0, paddingPixels);
            for (AbstractFormWidgetView readOnlyView : mReadOnlyViewList) {
                llReadOnlyPanelIn.addView(readOnlyView);
            }
            llReadOnlyPanel.addView(llReadOnlyPanelIn);
        } else {
            llReadOnlyPanel.setVisibility(GONE);
        }
    }

    /**
     * 创建可写区域面板
     */
    private void createWritablePanel() {
        llWritablePanel = new LinearLayout(mContext);
        llWritablePanel.setBackgroundResource(R.color.oa_read_only_view_bg);
        llWritablePanel.setShowDividers(LinearLayout.SHOW_DIVIDER_END);
        llWritablePanel.setDividerDrawable(mContext.getResources().getDrawable(R.drawable.oa_bg_border));
        llWritablePanel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        llWritablePanel.setOrientation(VERTICAL);
        if (mWritableViewList != null && mWritableViewList.size() != 0) {
            unRequiredViewList = new ArrayList<>();
            View dividerView = null;
            for (AbstractFormWidgetView writableView : mWritableViewList) {
                llWritablePanel.addView(writableView);
                // A new divider is created for each widget, so after the loop dividerView refers
                // to the one after the last widget.
                dividerView = getDividerView();
                llWritablePanel.addView(dividerView);
                // Hiding happens only in expand mode; required widgets always stay visible, and
                // each hidden widget takes its following divider with it.
                if (mIsNeedShowExpand && !writableView.getFormWidgetBean().isRequired()) {
                    writableView.setVisibility(GONE);
                    dividerView.setVisibility(GONE);
                    unRequiredViewList.add(writableView);
                    unRequiredViewList.add(dividerView);
                }
            }
            // Drops the trailing divider so the last widget has no line beneath it, and removes it
            // from the hidden list so expanding never touches a detached view. Example: A
            // required, B optional gives A, d1, B, d2; d2 is removed, and the list [B, d2] becomes
            // [B].
            if (dividerView != null) {
                llWritablePanel.removeView(dividerView);
                unRequiredViewList.remove(dividerView);
            }
            // The toggle row appears only when expand mode is on and at least one non-required
            // widget was hidden.
            if (mIsNeedShowExpand && !unRequiredViewList.isEmpty()) {
                // 如果需要折叠、展开功能，并且有不必填视图，则显示展开按钮
                expandView = LayoutInflater.from(mContext).inflate(R.layout.oa_widget_expand_un_required, llWritablePanel, false);
                tvExpandText = (TextView) expandView.findViewById(R.id.tv_widget_expand_un_required_text);
                ivExpandIcon = (ImageView) expandView.findViewById(R.id.iv_widget_expand_un_required_icon);
                expandView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isExpanded) {
                            collapseUnRequired();
                        } else {
                            expandUnRequired();
                        }
                        // Flipped after the call, so isExpanded always matches the state just
                        // applied.
                        isExpanded = !isExpanded;
                    }
                });
                llWritablePanel.addView(expandView);
            }
        } else {
            llWritablePanel.setVisibility(GONE);
        }
    }

    /**
     * 展开不必填项目
     */
    private void expandUnRequired() {
        // Shows every hidden widget and divider, switches the label to the collapse text and turns
        // the icon upside down.
        for (View view : unRequiredViewList) {
            view.setVisibility(VISIBLE);
        }
        tvExpandText.setText(R.string.form_widget_panel_collapse_un_required);
        ivExpandIcon.setRotation(180);
    }

    /**
     * 收起不必填项目
     */
    private void collapseUnRequired() {
        // Reverses expandUnRequired: hides the same views, restores the expand label and resets
        // the icon rotation.
        for (View view : unRequiredViewList) {
            view.setVisibility(GONE);
        }
        tvExpandText.setText(R.string.form_widget_panel_expand_un_required);
        ivExpandIcon.setRotation(0);
    }

    /**
     * 获取表单数据json字符串
     */
    public String getFormDataJsonStr() {
        List<FormDataFiledReq> formDataFiledReqList = new ArrayList<>();
        List<FormDataFiledParam> formDataFiledParamList = new ArrayList<>();
        // This loop runs before the collection loops, so a focused text input is finished through
        // roundOff before any value is read from it.
        for (AbstractFormWidgetView abstractFormWidgetView : mWritableViewList) {
            TextView tvValue = abstractFormWidgetView.getValueView();
            if (abstractFormWidgetView instanceof TextInputView) {
                if (tvValue.isFocused()) {
                    // 需要先让输入控件丢失焦点
                    ((TextInputView) abstractFormWidgetView).roundOff();
                }
            }
        }

        for (AbstractFormWidgetView abstractFormWidgetView : mWritableViewList) {
            FormDataFiledReq formDataFiledReq = abstractFormWidgetView.getFormDataFiledReq();
            // Views that return null are skipped; entries keep the order of the writable list.
            if (formDataFiledReq != null) {
                formDataFiledReqList.add(formDataFiledReq);
            }
        }
        // Parameters are collected in a separate pass, so the request and parameter arrays can
        // differ in length.
        for (AbstractFormWidgetView abstractFormWidgetView : mWritableViewList) {
            FormDataFiledParam formDataFiledParam = abstractFormWidgetView.getFormDataFiledParam();
            if (formDataFiledParam != null) {
                formDataFiledParamList.add(formDataFiledParam);
            }
        }
        FormData formData = new FormData();
        formData.setInstId(mInstId);
        formData.setFiledReqArr(formDataFiledReqList);
        formData.setFiledParamArr(formDataFiledParamList);
        return JSON.toJSONString(formData);
    }

    /**
     * 检查全部必填widget是否填写完成
     *
     * @param callback 没填首个控件的回调方法
     */
    public boolean checkRequiredWidgetComplete(RequiredWidgetCheckCallback callback) {
        // Stops at the first incomplete view, so the callback fires at most once; an empty
        // writable list returns true without calling it.
        boolean result = true;
        for (AbstractFormWidgetView abstractFormWidgetView : mWritableViewList) {
            if (!abstractFormWidgetView.isWidgetComplete()) {
                callback.onRequiredWidgetUncomplete(abstractFormWidgetView, abstractFormWidgetView.getFormWidgetBean().getFieldName());
                result = false;
                break;
            }
        }
        return result;
    }

    public boolean isHasChildView() {
        // True when either list has a view, even if its section is hidden.
        if (!mReadOnlyViewList.isEmpty() || !mWritableViewList.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 监测可输入控件必填回调方法
     */
    public interface RequiredWidgetCheckCallback {
        /**
         * text is the field name of the first incomplete widget.
         */
        void onRequiredWidgetUncomplete(AbstractFormWidgetView abstractFormWidgetView, String text);
    }
}
