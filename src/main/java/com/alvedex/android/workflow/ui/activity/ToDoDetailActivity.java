package com.alvedex.android.workflow.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.DensityUtil;
import com.alvedex.android.libs.util.IntentActionHelper;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.dialog.AuthCodeDialog;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.Attachment;
import com.alvedex.android.workflow.bean.CaseVO;
import com.alvedex.android.workflow.bean.Executor;
import com.alvedex.android.workflow.bean.NextStep;
import com.alvedex.android.workflow.bean.Opinion;
import com.alvedex.android.workflow.bean.SignSettings;
import com.alvedex.android.workflow.bean.ToDoDetail;
import com.alvedex.android.workflow.bean.params.ToDoCommit;
import com.alvedex.android.workflow.constant.BundleConstant;
import com.alvedex.android.workflow.constant.OperateType;
import com.alvedex.android.workflow.constant.ToDoAction;
import com.alvedex.android.workflow.formwidget.FormWidgetCreator;
import com.alvedex.android.workflow.formwidget.bean.FormWidgetBean;
import com.alvedex.android.workflow.formwidget.helper.FormWidgetBeanHelper;
import com.alvedex.android.workflow.formwidget.interfaces.DataLinkCallback;
import com.alvedex.android.workflow.helper.PriorityHelper;
import com.alvedex.android.workflow.helper.ToDoCommitHelper;
import com.alvedex.android.workflow.helper.ViewHelper;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.manager.OADialogManager;
import com.alvedex.android.workflow.observable.TodoObservable;
import com.alvedex.android.workflow.ui.base.BaseDetailActivity;
import com.alvedex.android.workflow.ui.dialog.InputTextDialog;
import com.alvedex.android.workflow.ui.listener.HttpErrDialogListener;
import com.alvedex.android.workflow.ui.widget.ExecutRecordPanel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 代办详情页
 */
public class ToDoDetailActivity extends BaseDetailActivity {

    /**
     * Extra key read in initData; the flag it carries is passed to FormWidgetBeanHelper.parse and
     * so changes how the form is built.
     */
    public static final String KEY_IS_COLLABORATIVE = "isCollaborative";

    private Context mContext;
    private IOAModel oaModel;
    /**
     * Read from the "key_caseid" extra; sent with the detail request and put into commits for
     * agree, save, delete, collaborative replies and send-back.
     */
    private String mCaseId;
    /**
     * Read from the "key_stepid" extra; every server call on this screen is keyed by it.
     */
    private String mStepId;
    /**
     * Assigned only in showResultView, so it stays null until the first detail request succeeds;
     * initView and saveDocument read it.
     */
    private ToDoDetail mToDoDetail;
    private Bundle mBundle;
    private boolean mIsCollaborative;
    /**
     * Recomputed in initBottomMenu as "the step settings carry sign settings"; onClick uses it to
     * send agree through checkSatisfyCondition instead of straight to queryNextSteps.
     */
    private boolean isCounterSignStep = false;
    /**
     * Created in showResultView and filled with the detail's context text; its trimmed text is the
     * opinion for every commit built on this screen.
     */
    private EditText etExecutOpinion;
    /**
     * Created on first use in showStopDialog and reused after that.
     */
    private InputTextDialog mStopDialog;
    /**
     * Holds the form container added last, so a later showResultView can detach it before adding
     * the new one.
     */
    private LinearLayout mFormLayout;
    /**
     * Holds the handling-record panel added last, or null when the last detail had no opinions.
     */
    private ExecutRecordPanel mExecutRecordPanel;

    /**
     * Candidate menu buttons in display order; initBottomMenu walks this array and keeps the
     * buttons whose rule passes, so the menu keeps this order, e.g. if only agree and back qualify
     * the menu is [agree, back].
     */
    public static final int[] BTN_TODO = {R.string.btm_btn_delegate_accept,
        R.string.btm_btn_delegate_refuse, R.string.btm_btn_commit,
        R.string.btm_btn_agree, R.string.btm_btn_collaborative_agree, R.string.btm_btn_disagree,
        R.string.btm_btn_collaborative_disagree, R.string.btm_btn_keep, R.string.btm_btn_back,
        R.string.btm_btn_delegate, R.string.btm_btn_collaborative, R.string.btm_btn_upload_attachment,
        R.string.btm_btn_copy, R.string.btm_btn_send_save, R.string.btm_btn_stop,
        R.string.btm_btn_delete};

    /**
     * Posts the delayed navigation in jumpToRootPage.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreateBase(Bundle savedInstanceState) {
        // The base setup runs first so inherited views such as topLeftBtn exist before listeners
        // are set.
        super.onCreateBase(savedInstanceState);
        mContext = this;
        // initData must precede getToDoInfo, since the request uses mCaseId and mStepId, and
        // oaModel is assigned just before the request for the same reason.
        initData();
        setInternalListener();
        oaModel = OARetryModel.getInstance(mContext);
        getToDoInfo();
    }

    private void initData() {
        // Requires the intent to carry extras; every id and flag of this screen comes from this
        // bundle.
        mBundle = this.getIntent().getExtras();

        // Only logged here; this screen sends its own simple class name under the same key to the
        // screens it opens.
        String preClassName = mBundle.getString("preClassName");
        logger.d("preClassName = " + preClassName);

        mStepId = mBundle.getString("key_stepid");
        logger.d("mStepId = " + mStepId);

        mCaseId = mBundle.getString("key_caseid");
        logger.d("mCaseId = " + mCaseId);

        // Defaults to false when the extra is absent.
        mIsCollaborative = mBundle.getBoolean(KEY_IS_COLLABORATIVE, false);
        logger.d("mIsCollaborative = " + mIsCollaborative);
    }

    /**
     * Reads mToDoDetail throughout, so it is only called from showResultView after that field is
     * set.
     */
    private void initView() {
        // 设置返回按钮
        setLeftButton(R.drawable.tt_top_back);
        // 隐藏发起人基本信息
        vhSponsorBasic.rootView.setVisibility(View.GONE);
        // 设置发起人信息等
        vhSponsorInfo.ivPriority.setImageResource(PriorityHelper.getResId(mToDoDetail.getPriority()));
        // Case name and initiator name come straight from the detail; tapping the initiator name
        // opens that user's detail by initiator id.
        vhSponsorInfo.tvCaseName.setText(mToDoDetail.getCaseName());
        vhSponsorInfo.tvInitiatorName.setText(mToDoDetail.getInitiatorName());
        vhSponsorInfo.tvInitiatorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentActionHelper.doCheckUserDetailAction(mContext, mToDoDetail.getInitiatorId());
            }
        });
        // getStartTime is treated as epoch milliseconds and shown as year-month-day hour:minute in
        // 24-hour form.
        SimpleDateFormat startTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String startTime = startTimeFormat.format(new Date(mToDoDetail.getStartTime()));
        vhSponsorInfo.tvStartTime.setText(startTime);
        // Only the visibility of the duration row is set here; its text is filled at the end of
        // showResultView.
        vhSponsorInfo.mTvDurationLabel.setVisibility(View.VISIBLE);
        vhSponsorInfo.tvDurationTime.setVisibility(View.VISIBLE);
    }


    /**
     * The top-left button only finishes this screen, without any save.
     */
    private void setInternalListener() {
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /*
     * 获取待办详情并展示
     */
    private void getToDoInfo() {
        // onStart/onFinish wrap the request with the inline progress bar; success stores the step
        // settings and renders the detail.
        IDataRequestHandle getToDoInfoHandle = oaModel.getToDoInfo(mCaseId, mStepId
                , new CallbackBaseImpl<ToDoDetail>() {
                    @Override
                    public void onStart() {
                        showProgressBar();
                    }

                    @Override
                    public void onFinish() {
                        hideProgressBar();
                    }

                    @Override
                    public void onSuccess(ToDoDetail toDoDetail) {
                        // mStepSettings is stored before rendering so base-class code reading it
                        // sees the new step's settings.
                        mStepSettings = toDoDetail.getStepSettings();
                        showResultView(toDoDetail);
                    }

                    @Override
                    public void onFailed(int statusCode, String errMsg) {
                        // ErroCodeProcess gets the first chance at the error; when it asks for
                        // re-login and login succeeds, the whole detail request runs again.
                        boolean isProcessed = ErroCodeProcess.process(ToDoDetailActivity.this
                                , statusCode, errMsg, new AuthCodeDialog.ILoginCallback() {
                                    @Override
                                    public void onLoginSuccess() {
                                        getToDoInfo();
                                    }

                                    @Override
                                    public void onLoginFailed() {

                                    }
                                });
                        // Only errors ErroCodeProcess did not handle reach the dialog.
                        if (!isProcessed)
                            showHttpErrDialog(statusCode, errMsg);
                    }
                });
        putHandleToMap("getToDoInfoHandle", getToDoInfoHandle);
    }

    /*
     * Http请求错误提示弹框
     */
    private void showHttpErrDialog(int errCode, final String errMsg) {
        // Refresh repeats the detail request, back on a network error closes this screen, and back
        // on any other error goes to the root page at once.
        OADialogManager.showHttpErrDialog(this, errCode, errMsg, new HttpErrDialogListener() {
            @Override
            public void onNetErrRefreshClick() {
                getToDoInfo();
            }

            @Override
            public void onNetErrBackClick() {
                finish();
            }

            @Override
            public void onOtherErrBackClick() {
                jumpToRootPage(isFromIM(), false);
            }
        });
    }

    /**
     * From IM, targets a message activity named by string inside this package and refreshes the
     * to-do count; otherwise targets the root activity with CLEAR_TOP and SINGLE_TOP, so an
     * existing instance is brought forward and screens above it are closed.
     */
    private void jumpToRootPage(boolean isFromIM, boolean delayed) {
        final Intent intent = new Intent();

        if (isFromIM) {
            intent.setClassName(getPackageName(), "com.brivazo.tt.ui.activity.MessageActivity");
            TodoObservable.getInstance(mContext).updateCount();
        } else {
            intent.setClass(mContext, getRootActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        // The delayed path disables this screen and starts the intent after 1000 ms;
        // refuseDelegate uses it so its success toast is seen before leaving.
        if (delayed) {
            disableActivity();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(intent);
                }
            }, 1000);

        } else {
            startActivity(intent);
        }
    }

    /*
     * 展示待办详情数据
     */
    private void showResultView(ToDoDetail toDoDetail) {
        // This can run more than once (retry, re-login, after accepting a delegation), which is
        // why old panels are detached below before new ones are added.
        mToDoDetail = toDoDetail;

        initView();

        // The collaborative flag from the intent decides how the detail becomes widget beans; the
        // creator is bound to case id, form instance id and step id.
        List<FormWidgetBean> formWidgetBeanList = FormWidgetBeanHelper.parse(toDoDetail, mIsCollaborative);
        logger.d("formWidgetBeanList = " + formWidgetBeanList);
        mFormWidgetCreator = new FormWidgetCreator(mContext
                , toDoDetail.getCaseId()
                , toDoDetail.getFormInstId()
                , mStepId);
        // setIsLoadFieldValue(true) is set before create so the built panel loads field values.
        mFormWidgetPanel = mFormWidgetCreator.setIsLoadFieldValue(true)
                .create(formWidgetBeanList);
        // When a linked select changes, link parameters are rebuilt for that one column and
        // handleLinks runs only if they are non-empty.
        mFormWidgetCreator.setDataLinkCallback(new DataLinkCallback() {
            @Override
            public void onSelectDataChanged(String dataLinkColumn) {
                String dataLinkParamStr = mFormWidgetCreator.getDataLinkParamStr(dataLinkColumn);
                logger.d("dataLinkParamStr = " + dataLinkParamStr);
                if (!TextUtils.isEmpty(dataLinkParamStr)) {
                    handleLinks(dataLinkParamStr, mFormWidgetCreator);
                }
            }
        });

        // Initial linking: field parameters take priority; link parameters are handled only when
        // there are no field parameters, e.g. fields "" and links "x" calls handleLinks, fields
        // "y" calls only handleField.
        String fieldParamStr = mFormWidgetCreator.getFieldParamStr();
        logger.d("fieldParamStr = " + fieldParamStr);
        String dataLinkParamStr = mFormWidgetCreator.getDataLinkParamStr();
        logger.d("dataLinkParamStr = " + dataLinkParamStr);

        if (TextUtils.isEmpty(fieldParamStr)) {
            if (!TextUtils.isEmpty(dataLinkParamStr)) {
                handleLinks(dataLinkParamStr, mFormWidgetCreator);
            }
        } else {
            handleField(fieldParamStr, mFormWidgetCreator);
        }

        // Form view add divider
        LinearLayout linearLayout = new LinearLayout(mContext);
        // The form panel fills the width; a divider follows it only when the panel has child
        // views, so an empty form adds no stray line.
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(mFormWidgetPanel
                , ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mFormWidgetPanel.isHasChildView()) {
            View dividerView = ViewHelper.createDividerView(mContext);
            linearLayout.addView(dividerView);
        }

        // The opinion box is inflated without a parent and given a 50dp height converted to pixels
        // for this device.
        etExecutOpinion = (EditText) getLayoutInflater().inflate(R.layout.oa_widget_execut_opinion_edit_view, null);
        etExecutOpinion.setText(toDoDetail.getContext());
        linearLayout.addView(etExecutOpinion
                , ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(mContext, 50));

        // Detaches the previous container so a reload does not stack two forms inside
        // pdvFillInForm.
        removeFromParent(mFormLayout);
        mFormLayout = linearLayout;
        pdvFillInForm.addChildrenView(linearLayout);
        pdvFillInForm.setVisibility(View.VISIBLE);

        // 获取和展示办理记录
        removeFromParent(mExecutRecordPanel);
        // Reset to null so a reload whose detail has no opinions keeps no stale panel; a new panel
        // is added only for a non-null, non-empty opinion list.
        mExecutRecordPanel = null;
        CaseVO caseVO = toDoDetail.getCaseVO();
        if (caseVO != null) {
            List<Opinion> opinionList = caseVO.getOpinionList();
            logger.d("opinionList = " + opinionList);
            if (opinionList != null && opinionList.size() != 0) {
                ExecutRecordPanel executRecordPanel = new ExecutRecordPanel(mContext
                        , opinionList);
                mExecutRecordPanel = executRecordPanel;
                pdvExecutRecord.addChildrenView(executRecordPanel);
                pdvExecutRecord.setVisibility(View.VISIBLE);
            }

        }

        // 初始化附件列表和底部菜单
        List<Attachment> attachmentList = null;
        // With no CaseVO the attachment list passed on is null.
        if (toDoDetail.getCaseVO() != null) {
            attachmentList = toDoDetail.getCaseVO().getAttachmentList();
        }
        // Attachments are set up before the menu and before mAttachmentList is used below.
        initAttachMentList(attachmentList, toDoDetail.getStepSettings(), toDoDetail.getStepKey());
        initBottomMenu(toDoDetail);

        // 根据是否可接受委托设置处理意见输入框状态和附件是否可删除
        boolean caseDelegateAccept = toDoDetail.isCaseDelegateAccept();
        if (caseDelegateAccept) {
            etExecutOpinion.setEnabled(false);
            mAttachmentList.setDeleteAble(false);
        } else {
            etExecutOpinion.setEnabled(true);
            mAttachmentList.setDeleteAble(true);
        }

        // The content area is shown only after all sections are built.
        llContent.setVisibility(View.VISIBLE);

        vhSponsorInfo.tvDurationTime.setText(toDoDetail.getContinueTime());
    }

    /*
     * 初始化待办底部菜单
     */
    void initBottomMenu(ToDoDetail attachment) {
        // The parameter is the whole detail; a step counts as a countersign step exactly when its
        // settings carry sign settings.
        SignSettings signSettings = attachment.getStepSettings().getSignSettings();
        isCounterSignStep = (signSettings != null);
        logger.d("isCounterSignStep = " + isCounterSignStep);
        boolean caseDelegateAccept = attachment.isCaseDelegateAccept();
        logger.d("caseDelegateAccept = " + caseDelegateAccept);
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < BTN_TODO.length; i++) {
            int btnId = BTN_TODO[i];
            // Accept and refuse each follow their own detail flag.
            if(btnId == R.string.btm_btn_delegate_accept){
                if (caseDelegateAccept) {
                    ids.add(btnId);
                }

            }else if(btnId == R.string.btm_btn_delegate_refuse){
                if (attachment.isCaseDelegateRefuse()) {
                    ids.add(btnId);
                }
            }
            else if(btnId == R.string.btm_btn_agree){
                // Agree and commit share isCaseAgree and split on the step type: for a
                // "StartEvent" step commit is shown, for any other step agree, so at most one of
                // the two appears.
                if (attachment.isCaseAgree()
                    && !"StartEvent".equals(attachment.getStepSettings().getType())){
                    ids.add(btnId);
                }

            }else if(btnId == R.string.btm_btn_collaborative_agree){
                if (attachment.isCaseCollaborativeAgree()){
                    ids.add(btnId);
                }

            }else if(btnId == R.string.btm_btn_commit){
                if (attachment.isCaseAgree() && "StartEvent".equals(attachment.getStepSettings().getType())){
                    ids.add(btnId);
                }

            }else if(btnId == R.string.btm_btn_disagree){
                // Disagree and keep-opinion appear only on countersign steps with no pending
                // delegation to accept.
                if ((isCounterSignStep && !caseDelegateAccept)) {
                    ids.add(btnId);
                }

            }else if(btnId == R.string.btm_btn_collaborative_disagree){
                if (attachment.isCaseCollaborativeDisagree()){
                    ids.add(btnId);
                }

            }else if(btnId == R.string.btm_btn_keep){
                if ((isCounterSignStep && !caseDelegateAccept)) {
                    ids.add(btnId);
                }

            }else if(btnId == R.string.btm_btn_back){
                // Send-back appears only on steps that are not countersign steps and whose detail
                // allows rejection.
                if (!isCounterSignStep && attachment.isCaseReject()) {
                    ids.add(btnId);
                }

            }else if(btnId == R.string.btm_btn_delegate){
                // The remaining buttons each follow one detail flag with no other condition.
                if (attachment.isCaseDelegate()){
                    ids.add(btnId);
                }

            }else if(btnId == R.string.btm_btn_collaborative){
                if (attachment.isCaseCollaborative()){
                    ids.add(btnId);
                }

            }else if(btnId == R.string.btm_btn_copy){
                if (attachment.isCaseCopy()){
                    ids.add(btnId);
                }

            }else if(btnId == R.string.btm_btn_upload_attachment){
                if (attachment.isCaseUploadAttachment()){
                    ids.add(btnId);
                }

            }else if(btnId == R.string.btm_btn_send_save){
                if (attachment.isCaseSave()){
                    ids.add(btnId);
                }

            }else if(btnId == R.string.btm_btn_stop){
                if (attachment.isCaseEnd()){
                    ids.add(btnId);
                }

            }else if(btnId == R.string.btm_btn_delete){
                if (attachment.isCaseDelete()){
                    ids.add(btnId);
                }

            }
        }

        // The filtered list is copied into an int array, the form setButtons takes.
        int[] idsArr = new int[ids.size()];
        for (int i=0; i<ids.size(); i++) {
            idsArr[i] = ids.get(i);
        }
        mBottomeMenuView.setButtons(idsArr);
    }

    /*
     * 底部菜单按钮点击事件
     */
    @Override
    public void onClick(int btnId, View v) {
        // Opinion and form data are read before dispatch, so every button needs showResultView to
        // have run.
        String caseId = mCaseId;
        String stepId = mStepId;
        String opinion = etExecutOpinion.getText().toString().trim();
        String formData = mFormWidgetPanel.getFormDataJsonStr();
        if(btnId == R.string.btm_btn_delegate_accept){ // 接受委托
            acceptDelegate(stepId);
        }else if(btnId == R.string.btm_btn_delegate_refuse){ // 拒绝委托
            refuseDelegate(stepId);
        }else if(btnId == R.string.btm_btn_agree || btnId == R.string.btm_btn_commit){ // 同意 任务提交
            // Agree and commit first check required widgets, then required attachments; a missing
            // attachment shows a toast and stops.
            if (checkRequiredWidgetComplete()) {
                if (!checkRequiredUploadComplete()) { // 验证必输附件完成情况，若附件未完成，则弹出提示输入框
                    ToastUtil.show(mContext, R.string.toast_upload_accessory_tip);
                    return;
                }
                // Countersign steps check the condition with action 0 before looking up next
                // steps; other steps query next steps directly with action 0.
                if (isCounterSignStep) {
                    checkSatisfyCondition(stepId, formData, 0);
                } else {
                    queryNextSteps(0);
                }
            }
        }else if(btnId == R.string.btm_btn_disagree){ // 不同意
            if (checkRequiredWidgetComplete()) {
                if (!checkRequiredUploadComplete()) { // 验证必输附件完成情况，若附件未完成，则弹出提示输入框
                    ToastUtil.show(mContext, R.string.toast_upload_accessory_tip);
                    return;
                }

                // Disagree uses action code 1 in the condition check.
                checkSatisfyCondition(stepId, formData, 1);
            }
        }else if(btnId == R.string.btm_btn_keep){ // 保留意见
            if (checkRequiredWidgetComplete()) {
                if (!checkRequiredUploadComplete()) { // 验证必输附件完成情况，若附件未完成，则弹出提示输入框
                    ToastUtil.show(mContext, R.string.toast_upload_accessory_tip);
                    return;
                }

                // Keep-opinion uses action code 2 in the condition check.
                checkSatisfyCondition(stepId, formData, 2);
            }
        }else if(btnId == R.string.btm_btn_collaborative_agree){ // 同意/回复
            // Collaborative replies skip the form checks and send only ids and the opinion.
            collaborativeAgree(caseId, stepId, opinion);
        }else if(btnId == R.string.btm_btn_collaborative_disagree){ // 不同意
            collaborativeDisagree(caseId, stepId, opinion);
        }else if(btnId == R.string.btm_btn_back){ // 打回
            jumpToSendBackPage();
        }else if(btnId == R.string.btm_btn_delegate){ // 委托
            // Delegate, collaborative and copy all load candidate users, differing only in the
            // OperateType sent.
            queryUsersByOrg(OperateType.DELEGATE);
        }else if(btnId == R.string.btm_btn_collaborative){ // 征询
            queryUsersByOrg(OperateType.COLLABORATIVE);
        }else if(btnId == R.string.btm_btn_upload_attachment){ // 上传附件
            uploadAttachment();
        }else if(btnId == R.string.btm_btn_copy){ // 抄送
            queryUsersByOrg(OperateType.COPY);
        }else if(btnId == R.string.btm_btn_send_save){ // 暂存待办
            attemptToSave(caseId, stepId, opinion, formData);
        }else if(btnId == R.string.btm_btn_stop){ // 结束
            showStopDialog(stepId);
        }else if(btnId == R.string.btm_btn_delete){ // 删除
            deleteCase(caseId);
        }
    }

    /**
     * The dialog and its listener are built once, so the listener keeps the stepId from the first
     * call; the entered text becomes the stop opinion and the dialog closes after submitting.
     */
    void showStopDialog(final String stepId) {
        if (mStopDialog == null) {
            mStopDialog = new InputTextDialog();
            mStopDialog.setTitle(getString(R.string.btm_btn_stop));
            mStopDialog.setOnInputTextListener(new InputTextDialog.IOnInputTextListener() {
                @Override
                public void onInputText(String inputText) {
                    attemptToStop(stepId, inputText);
                    mStopDialog.dismiss();
                }
            });
        }

        mStopDialog.show(getFragmentManager(), null);
    }

    /*
     * 同意/回复
     */
    private void collaborativeAgree(String caseId, String stepId, String opinion) {
        // Result code 1 marks the collaborative reply as agreement.
        ToDoCommit toDoCommit = new ToDoCommit();
        toDoCommit.setCaseId(caseId);
        toDoCommit.setStepId(stepId);
        toDoCommit.setResult(1);
        toDoCommit.setOpinion(opinion);

        ToDoCommitHelper.execute(mContext, ToDoAction.SUBMIT_COLLABORATIVE
                , oaModel, isFromIM(), getRootActivityClass(), toDoCommit);
    }

    /*
     * 不同意
     */
    private void collaborativeDisagree(String caseId, String stepId, String opinion) {
        // Result code 2 marks the collaborative reply as disagreement.
        ToDoCommit toDoCommit = new ToDoCommit();
        toDoCommit.setCaseId(caseId);
        toDoCommit.setStepId(stepId);
        toDoCommit.setResult(2);
        toDoCommit.setOpinion(opinion);

        ToDoCommitHelper.execute(mContext, ToDoAction.SUBMIT_COLLABORATIVE
                , oaModel, isFromIM(), getRootActivityClass(), toDoCommit);
    }

    /*
     * 接受委托
     */
    void acceptDelegate(final String stepId) {
        // A blocking progress dialog covers the request; on success the detail is fetched again so
        // the menu and editability are rebuilt from the server's new state.
        IDataRequestHandle acceptDelegateHandle = oaModel.acceptDelegate(stepId, new CallbackBaseImpl<Void>() {
            @Override
            public void onStart() {
                OADialogManager.showProgressDialog(mContext, null);
            }

            @Override
            public void onFinish() {
                OADialogManager.dismissDialog();
            }

            @Override
            public void onSuccess() {
                getToDoInfo();
            }

            @Override
            public void onFailed(int statusCode, String errMsg) {
                // Uses the overload without a login callback, so nothing is retried after re-login
                // here.
                boolean isProcessed = ErroCodeProcess.process(ToDoDetailActivity.this
                        , statusCode, errMsg);
                if (!isProcessed)
                    showHttpErrDialog(statusCode, errMsg);
            }
        });
        putHandleToMap("acceptDelegateHandle", acceptDelegateHandle);
    }

    /*
     * 拒绝委托
     */
    void refuseDelegate(final String stepId) {
        // On success a toast is shown and the screen leaves for the root page after the delay in
        // jumpToRootPage.
        IDataRequestHandle refuseDelegateHandle = oaModel.refuseDelegate(stepId, new CallbackBaseImpl<Void>() {
            @Override
            public void onStart() {
                OADialogManager.showProgressDialog(mContext, null);
            }

            @Override
            public void onFinish() {
                OADialogManager.dismissDialog();
            }

            @Override
            public void onSuccess() {
                ToastUtil.show(mContext, getString(R.string.msg_process_success));
                jumpToRootPage(isFromIM(), true);
            }

            @Override
            public void onFailed(int statusCode, String errMsg) {
                boolean isProcessed = ErroCodeProcess.process(ToDoDetailActivity.this
                        , statusCode, errMsg);
                if (!isProcessed)
                    showHttpErrDialog(statusCode, errMsg);
            }
        });
        putHandleToMap("refuseDelegateHandle", refuseDelegateHandle);
    }

    private void attemptToSave(String caseId, String stepId, String opinion, String formData) {
        // Saving sends the form data along with the opinion, so half-filled forms are kept on the
        // server.
        ToDoCommit toDoCommit = new ToDoCommit();
        toDoCommit.setCaseId(caseId);
        toDoCommit.setStepId(stepId);
        toDoCommit.setOpinion(opinion);
        toDoCommit.setFormData(formData);

        ToDoCommitHelper.execute(mContext, ToDoAction.SAVE, oaModel,  isFromIM(), getRootActivityClass(), toDoCommit);
    }

    /*
     * 结束待办
     */
    private void attemptToStop(String stepId, String opinion) {
        // Stopping sends only the step id and the opinion typed into the stop dialog.
        ToDoCommit toDoCommit = new ToDoCommit();
        toDoCommit.setStepId(stepId);
        toDoCommit.setOpinion(opinion);

        ToDoCommitHelper.execute(mContext, ToDoAction.STOP, oaModel, isFromIM()
                , getRootActivityClass(), toDoCommit);
    }

    /*
     * 删除待办
     */
    private void deleteCase(String caseId) {
        // Deleting sends only the case id.
        ToDoCommit toDoCommit = new ToDoCommit();
        toDoCommit.setCaseId(caseId);

        ToDoCommitHelper.execute(mContext, ToDoAction.DELETE, oaModel, isFromIM()
                , getRootActivityClass(), toDoCommit);
    }

    @Override
    protected void saveDocument(FileModel fileModel, String serverPath) {
        // After the base handling, forwards the file with the model id, case id, step id and
        // current form data to the longer base overload; its last two arguments are null.
        super.saveDocument(fileModel, serverPath);
        String formData = mFormWidgetPanel.getFormDataJsonStr();
        String modelId = mToDoDetail.getModelId();
        String caseId = mToDoDetail.getCaseId();
        String stepId = mStepId;

        saveDocument(fileModel, modelId, caseId, serverPath, stepId, formData, null, null);
    }

    private void queryUsersByOrg(final OperateType operateType) {
        // The OperateType is sent as its ordinal, so the enum's declaration order must match what
        // the server expects.
        IDataRequestHandle queryUsersByOrgHandle = oaModel.queryUsersByOrg(mStepId, null
            , null, operateType.ordinal(), new CallbackBaseImpl<List<Executor>>(){
                @Override
                public void onStart() {
                    OADialogManager.showProgressDialog(mContext, null);
                }

                @Override
                public void onFinish() {
                    OADialogManager.dismissDialog();
                }

                @Override
                public void onSuccess(List<Executor> executorList) {
                    startExecutorSelectActivity(operateType, executorList);
                }

                @Override
                public void onFailed(int statusCode, String errMsg) {
                    boolean isProcessed = ErroCodeProcess.process(ToDoDetailActivity.this
                            , statusCode, errMsg);
                    // Errors here only toast, unlike the detail request which shows the error
                    // dialog.
                    if (!isProcessed)
                        ToastUtil.show(mContext, errMsg);
                }
            });
        putHandleToMap("queryUsersByOrgHandle", queryUsersByOrgHandle);
    }

    /**
     * Carries the current step, opinion and form data to ExecutorSelectActivity so the choice
     * there can be submitted with them.
     */
    private void startExecutorSelectActivity(OperateType operateType, List<Executor> executorList) {
        Intent intent = new Intent(mContext, ExecutorSelectActivity.class);
        Bundle bundle = new Bundle();

        ToDoCommit toDoCommit = new ToDoCommit();
        toDoCommit.setStepId(mStepId);
        toDoCommit.setOpinion(etExecutOpinion.getText().toString().trim());
        toDoCommit.setFormData(mFormWidgetPanel.getFormDataJsonStr());

        bundle.putString("preClassName", ToDoDetailActivity.class.getSimpleName());
        bundle.putBoolean("key_is_from_im", isFromIM());
        bundle.putSerializable("rootActivityClass", getRootActivityClass());
        bundle.putSerializable("toDoCommit", toDoCommit);
        // The receiving screen gets the operate type back as an ordinal, so it depends on the same
        // enum order.
        bundle.putInt("OperateTypeOrdinal", operateType.ordinal());

        // The executor list travels through a static field on Executor instead of the bundle, and
        // the cast requires the callback to hand over an ArrayList.
        Executor.setExecutors((ArrayList<Executor>) executorList);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void queryNextSteps(final Integer action) {
        // Sends the action code with the current form data; the server answers with the possible
        // next steps.
        IDataRequestHandle queryNextStepsHandle = oaModel.queryNextSteps(null, mStepId, action
            , mFormWidgetPanel.getFormDataJsonStr(), new CallbackBaseImpl<List<NextStep>>() {
                @Override
                public void onStart() {
                    // checkSatisfyCondition leaves its progress dialog open on success, so a
                    // second one is only shown when none is up.
                    if (!OADialogManager.isProgressDialogShown())
                        OADialogManager.showProgressDialog(mContext, null);
                }

                @Override
                public void onFinish() {
                    OADialogManager.dismissDialog();
                }

                @Override
                public void onSuccess(List<NextStep> nextStepList) {
                    chooseJumpPage(nextStepList);
                }

                @Override
                public void onFailed(int statusCode, String errMsg) {
                    boolean isProcessed = ErroCodeProcess.process(ToDoDetailActivity.this
                            , statusCode, errMsg);
                    if (!isProcessed)
                        ToastUtil.show(mContext, errMsg);
                }
            });
        putHandleToMap("queryNextStepsHandle", queryNextStepsHandle);
    }

    /**
     * Decides what follows agree: more than one next step opens step selection, exactly one may
     * submit at once or open executor selection, and none shows a toast.
     */
    private void chooseJumpPage(List<NextStep> nextStepList) {
        Bundle bundle = new Bundle();

        ToDoCommit toDoCommit = new ToDoCommit();
        toDoCommit.setCaseId(mCaseId);
        toDoCommit.setStepId(mStepId);
        toDoCommit.setOpinion(etExecutOpinion.getText().toString().trim());
        toDoCommit.setFormData(mFormWidgetPanel.getFormDataJsonStr());
        logger.d("nextStepList.size() = " + nextStepList.size());

        Intent intent;

        if (nextStepList.size() > 1) {
            intent = new Intent(mContext, NextStepSelectActivity.class);
        } else if (nextStepList.size() == 1) {
            NextStep nextStep = nextStepList.get(0);
            // With a single next step its key becomes the commit target before any further check.
            toDoCommit.setTargetStepKey(nextStep.getStepKey());
            bundle.putSerializable("nextStep", nextStep);

            // A single next step without executors cannot be submitted, so the flow stops with a
            // toast.
            if (nextStep.getExecutors().size() == 0) {
                logger.e("next step has no executor!!");
                ToastUtil.show(mContext, R.string.toast_has_no_next_step_executor);
                return;
            }

            // Only non-empty user ids are collected, so the target list can be shorter than the
            // executor list.
            List<String> nextExecutorIdList = new ArrayList<>();
            for (Executor executor : nextStep.getExecutors()) {
                String nextExecutorId = executor.getUserId();
                if (!TextUtils.isEmpty(nextExecutorId)) {
                    nextExecutorIdList.add(nextExecutorId);
                }
            }

            SignSettings signSettings = nextStep.getSignSettings();

            boolean isNextCounterSignStep = signSettings != null;
            // For a countersign next step whose receive setting is false, every collected executor
            // is targeted and agree is submitted at once; when it is true, the user count is
            // passed on to the selection screen.
            if (isNextCounterSignStep) {
                logger.d("next step is counter sign step!!");
                bundle.putBoolean("isNextCounterSignStep", true);
                if (!signSettings.getReceiveSetting()) {
                    logger.d("receove setting is false!!");
                    toDoCommit.setTargetExecutorIds(nextExecutorIdList);
                    attemptToAgree(toDoCommit);
                    return;
                } else {
                    logger.d("receove setting is true!!");
                    // 设置人数
                    int userCount = signSettings.getUserCount();
                    bundle.putInt("userCount", userCount);
                }
            }

            logger.d("nextStep.getExecutors().size() = " + nextStep.getExecutors().size());
            // Exactly one executor is submitted directly; e.g. a next step with three executors
            // and no sign settings opens NextExecutorSelectActivity instead.
            if (nextStep.getExecutors().size() == 1) {
                logger.d("next step has only one executor!!");
                toDoCommit.setTargetExecutorIds(nextExecutorIdList);
                attemptToAgree(toDoCommit);
                return;
            } else {
                intent = new Intent(mContext, NextExecutorSelectActivity.class);
            }
        } else {
            logger.e("has no next step!!");
            ToastUtil.show(mContext, R.string.toast_has_no_next_step);
            return;
        }

        // These extras are added only on the paths that open a selection screen; the early returns
        // above never reach them.
        bundle.putString("preClassName", ToDoDetailActivity.class.getSimpleName());
        bundle.putBoolean("key_is_from_im", isFromIM());
        bundle.putSerializable("rootActivityClass", getRootActivityClass());
        bundle.putSerializable("toDoCommit", toDoCommit);
        // Cast to ArrayList so the list can go into the bundle as Serializable.
        bundle.putSerializable("nextStepList", (ArrayList) nextStepList);
        // The flow flag tells the selection screens this came from a to-do, as an ordinal of
        // BundleConstant.FlowFlag.
        bundle.putInt("flowFlagOrdinal", BundleConstant.FlowFlag.TO_DO.ordinal());

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Submits a commit already filled in by chooseJumpPage.
     */
    private void attemptToAgree(ToDoCommit toDoCommit) {
        ToDoCommitHelper.execute(mContext, ToDoAction.AGREE, oaModel, isFromIM(), getRootActivityClass(), toDoCommit);
    }

    /**
     * Builds the commit from separate values; checkSatisfyCondition uses it when the condition is
     * not met.
     */
    private void attemptToAgree(String caseId, String stepId, Integer result, String opinion, String formData) {
        ToDoCommit toDoCommit = new ToDoCommit();
        toDoCommit.setCaseId(caseId);
        toDoCommit.setStepId(stepId);
        toDoCommit.setResult(result);
        toDoCommit.setOpinion(opinion);
        toDoCommit.setFormData(formData);

        ToDoCommitHelper.execute(mContext, ToDoAction.AGREE, oaModel, isFromIM(), getRootActivityClass(), toDoCommit);
    }

    private void checkSatisfyCondition(final String stepId, String formData, final Integer action) {
        // The progress dialog opened in onStart is not closed in onFinish, so on success it stays
        // up into queryNextSteps; it is closed here only on failure.
        IDataRequestHandle checkSatisfyConditionHandle = oaModel.checkSatisfyCondition(stepId
            , formData, action, new CallbackBaseImpl<Boolean>() {
                @Override
                public void onStart() {
                    OADialogManager.showProgressDialog(mContext, null);
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(Boolean result) {
                    // If the condition holds, the same action goes on to next-step lookup;
                    // otherwise agree is submitted with result action + 1, e.g. keep-opinion (2)
                    // submits result 3 without choosing a next step.
                    if (result) {
                        queryNextSteps(action);
                    } else {
                        attemptToAgree(mCaseId, mStepId, action + 1
                                , etExecutOpinion.getText().toString().trim(), mFormWidgetPanel.getFormDataJsonStr());
                    }
                }

                @Override
                public void onFailed(int statusCode, String errMsg) {
                    OADialogManager.dismissDialog();
                    boolean isProcessed = ErroCodeProcess.process(ToDoDetailActivity.this
                            , statusCode, errMsg);
                    if (!isProcessed)
                        ToastUtil.show(mContext, errMsg);
                }
            });
        putHandleToMap("checkSatisfyConditionHandle", checkSatisfyConditionHandle);
    }

    /**
     * Send-back opens SendBackActivity with the current ids, opinion and form data; no request is
     * made here.
     */
    private void jumpToSendBackPage() {
        Intent intent = new Intent(mContext, SendBackActivity.class);
        Bundle bundle = new Bundle();

        ToDoCommit toDoCommit = new ToDoCommit();
        toDoCommit.setCaseId(mCaseId);
        toDoCommit.setStepId(mStepId);
        toDoCommit.setOpinion(etExecutOpinion.getText().toString().trim());
        toDoCommit.setFormData(mFormWidgetPanel.getFormDataJsonStr());

        bundle.putString("preClassName", ToDoDetailActivity.class.getSimpleName());
        bundle.putBoolean("key_is_from_im", isFromIM());
        bundle.putSerializable("rootActivityClass", getRootActivityClass());
        bundle.putSerializable("toDoCommit", toDoCommit);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Clears the static executor list filled by startExecutorSelectActivity.
     */
    private void onDestory() {
        Executor.setExecutors(null);
    }

    /**
     * Null-safe, and only detaches when the parent is a ViewGroup, so views not yet added are left
     * alone.
     */
    private void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

}
