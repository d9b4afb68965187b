/*
 * Shows one already-handled workflow case and the follow-up actions allowed on it. On creation it
 * reads the case and step ids from the intent extras and requests the case detail from the
 * retrying model. A successful load fills the sponsor header, the form panel, the schedule and
 * opinion panels and the attachments, then builds the bottom button bar from the case's permission
 * flags. A bottom button either opens a one-button confirm popup or the urge input dialog, and
 * each confirmed action sends its own request. After success, urge, recall and cancel-delegate
 * navigate back to a root page, while freeze and cancel-freeze reload the case in place.
 */
package com.alvedex.android.workflow.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.IntentActionHelper;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.BottomPopupMenu;
import com.alvedex.android.libs.widget.dialog.AlertMsgDialog;
import com.alvedex.android.libs.widget.dialog.AuthCodeDialog;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.Attachment;
import com.alvedex.android.workflow.bean.CaseDetail;
import com.alvedex.android.workflow.bean.CaseVO;
import com.alvedex.android.workflow.bean.Opinion;
import com.alvedex.android.workflow.bean.Schedule;
import com.alvedex.android.workflow.formwidget.FormWidgetCreator;
import com.alvedex.android.workflow.formwidget.bean.FormWidgetBean;
import com.alvedex.android.workflow.formwidget.helper.FormWidgetBeanHelper;
import com.alvedex.android.workflow.formwidget.interfaces.DataLinkCallback;
import com.alvedex.android.workflow.helper.PriorityHelper;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.manager.OADialogManager;
import com.alvedex.android.workflow.ui.base.BaseDetailActivity;
import com.alvedex.android.workflow.ui.dialog.InputTextDialog;
import com.alvedex.android.workflow.ui.listener.HttpErrDialogListener;
import com.alvedex.android.workflow.ui.widget.ExecutRecordPanel;
import com.alvedex.android.workflow.ui.widget.ExecutSchedulePanel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 已办
 */
public class HandledDetailActivity extends BaseDetailActivity
{
    /**
     * Model used for every network call here; it must be assigned before getCaseInfo runs, which
     * is why onCreateBase sets it before the first load.
     */
    private IOAModel oaModel;
    private Context mContext;
    private Bundle mBundle;
    /**
     * Both ids come from the intent extras in initData; mStepId is passed to the form creator,
     * while cancelling a delegation uses the step id of the loaded detail instead.
     */
    private String mStepId,mCaseId;
    /**
     * Set only when a load succeeds; the click handlers, dialogs and saveDocument all read it, so
     * they assume a load has completed.
     */
    private CaseDetail mCaseDetail;

    private Logger logger = Logger.getLogger(HandledDetailActivity.class);

    /**
     * One popup shared by all confirm actions; onClick swaps its single button before each show,
     * and mConfirmOnButtonCLickListener maps that button to a request.
     */
    BottomPopupMenu mConfirmPopupMenu;

    /**
     * Both dialogs are created lazily on first use and then reused, so their listeners read
     * mCaseDetail and mCaseId at click time rather than at creation.
     */
    InputTextDialog mUrgeDialog;
    AlertMsgDialog mFrozenDialog;

    /**
     * Main-thread handler that runs the postponed navigation in jumpToRootPage.
     */
    Handler mHandler = new Handler();

    /**
     * Fixed candidate order for the bottom bar; initBottomMenu keeps only the allowed entries and
     * preserves this order.
     */
    public static final int[] BTN_HANDLED  = {
            R.string.btm_btn_delegate_cancle,  //取消授权
            R.string.btm_btn_urge,
            R.string.btm_btn_recall,
            R.string.btm_btn_frozen,
            R.string.btm_btn_frozen_cancle,
            R.string.btm_btn_start_again

    };

    @Override
    protected void onCreateBase(Bundle savedInstanceState)
    {
        // The base class must run first because initListener and initView use views it provides,
        // such as topLeftBtn and the sponsor holders.
        super.onCreateBase(savedInstanceState);
        mContext = this;
        initData();
        initListener();
        oaModel = OARetryModel.getInstance(mContext);
        getCaseInfo();
    }

    private void initData()
    {
        // Assumes the launching intent carries extras; without them mBundle is null and the next
        // read throws.
        mBundle = getIntent().getExtras();

        String preClassName = mBundle.getString("preClassName");
        logger.d("preClassName = " + preClassName);

        mStepId = mBundle.getString("key_stepid");
        mCaseId = mBundle.getString("key_caseid");

        logger.d("stepId:" + mStepId + " caseId:" + mCaseId);
    }

    /**
     * Runs on every successful load, not once, so each reload builds a new confirm popup and
     * rebinds the header from the current mCaseDetail.
     */
    private void initView()
    {
        mConfirmPopupMenu = new BottomPopupMenu(this);
        mConfirmPopupMenu.setOnButtonClickListenerClick(mConfirmOnButtonCLickListener);

        setLeftButton(R.drawable.tt_top_back);
        // Hides the basic sponsor section, and the header below is filled from the loaded detail.
        vhSponsorBasic.rootView.setVisibility(View.GONE);
        vhSponsorInfo.ivPriority.setImageResource(PriorityHelper.getResId(mCaseDetail.getPriority()));
        vhSponsorInfo.tvCaseName.setText(mCaseDetail.getCaseName());
        vhSponsorInfo.tvInitiatorName.setText(mCaseDetail.getInitiatorName());
        vhSponsorInfo.tvInitiatorName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reads the initiator id at click time, so a reload changes the target user.
                IntentActionHelper.doCheckUserDetailAction(mContext,mCaseDetail.getInitiatorId());
            }
        });

        // The start time is treated as epoch milliseconds and shown as year-month-day
        // hours:minutes, for example a 16-character value like yyyy-MM-dd HH:mm filled in.
        SimpleDateFormat startTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String startTime = startTimeFormat.format(new Date(mCaseDetail.getStartTime()));
        vhSponsorInfo.tvStartTime.setText(startTime);
    }

    private void initListener()
    {
        // Back simply finishes this page; it does not use the root-page navigation.
        topLeftBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Shared failure dialog: refresh retries only the case load, even when the failed request was
     * an action such as urge, while the other-error choice leaves for the root page.
     */
    private void showHttpErrDialog(int errCode,String errMsg)
    {
        OADialogManager.showHttpErrDialog(this, errCode, errMsg, new HttpErrDialogListener()
        {
            @Override
            public void onNetErrRefreshClick()
            {
                getCaseInfo();
            }

            @Override
            public void onNetErrBackClick()
            {
                finish();
            }

            @Override
            public void onOtherErrBackClick()
            {
                jumpToRootPage(isFromIM(), false);
            }
        });
    }

    /**
     * Chooses the destination from isFromIM: the message activity, named by a fixed class string
     * resolved in this app's package, or the root activity class with clear-top and single-top
     * flags so an existing instance is reused and the pages above it are removed.
     */
    private void jumpToRootPage(boolean isFromIM, boolean delayed)
    {
        Intent intent = new Intent();
        if(isFromIM)
        {
            intent.setClassName(getPackageName(), "com.brivazo.tt.ui.activity.MessageActivity");
        }
        else
        {
            intent.setClass(mContext, getRootActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        // Delayed is used after a successful action: the page is disabled and the start waits 1000
        // ms, which leaves the success toast visible while nothing can be tapped.
        if(delayed)
        {
            disableActivity();
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    startActivity(intent);
                }
            }, 1000);
        }
        else
        {
            startActivity(intent);
        }
    }

    /**
     * Loads the case by mCaseId; the progress bar spans start to finish, success renders the page,
     * and failure first goes to the global error processor.
     */
    private void getCaseInfo()
    {
        IDataRequestHandle getCaseInfoHandle = oaModel.getCaseInfo(mCaseId, new CallbackBaseImpl<CaseDetail>()
        {
            @Override
            public void onStart()
            {
                showProgressBar();
            }

            @Override
            public void onFinish()
            {
                hideProgressBar();
            }

            @Override
            public void onSuccess(CaseDetail caseDetail)
            {
                showResultView(caseDetail);
            }

            @Override
            public void onFailed(int errCode, String errMsg)
            {
                // The processor may handle the error itself, for example through a login dialog;
                // after a successful login the load is simply retried, and a failed login does
                // nothing further.
                boolean isProcessed = ErroCodeProcess.process(HandledDetailActivity.this, errCode, errMsg, new AuthCodeDialog.ILoginCallback()
                {
                    @Override
                    public void onLoginSuccess()
                    {
                        getCaseInfo();
                    }

                    @Override
                    public void onLoginFailed()
                    {

                    }
                });

                // Only errors the processor did not handle reach the local retry or back dialog.
                if(!isProcessed)
                {
                    showHttpErrDialog(errCode, errMsg);
                }
            }
        });

        // The request handle is stored under a fixed name, one key per request kind, so the base
        // class can manage it.
        putHandleToMap("getCaseInfoHandle", getCaseInfoHandle);
    }

    private void showResultView(CaseDetail caseDetail)
    {
        // Must be stored before initView and initBottomMenu, which both read mCaseDetail.
        mCaseDetail = caseDetail;

        initView();

        List<FormWidgetBean> formWidgetBeanList = FormWidgetBeanHelper.parse(caseDetail);
        logger.d("formWidgetBeanList = " + formWidgetBeanList);

        mFormWidgetCreator = new FormWidgetCreator(mContext,mCaseDetail.getCaseId(),mCaseDetail.getFormInstId(),mStepId);
        // Field values are loaded into the widgets, so the form shows what was already submitted.
        mFormWidgetPanel = mFormWidgetCreator.setIsLoadFieldValue(true).create(formWidgetBeanList);
        // When a selection changes later, only that widget's link parameters are looked up and
        // handled, and an empty string is skipped.
        mFormWidgetCreator.setDataLinkCallback(
                new DataLinkCallback()
                {
                    @Override
                    public void onSelectDataChanged(String id)
                    {
                        String dataLinkParamStr = mFormWidgetCreator.getDataLinkParamStr(id);
                        logger.d("dataLinkParamStr = " + dataLinkParamStr);
                        if(!TextUtils.isEmpty(dataLinkParamStr))
                        {
                            handleLinks(dataLinkParamStr,mFormWidgetCreator);
                        }
                    }
                }
        );

        String fieldParamStr = mFormWidgetCreator.getFieldParamStr();
        logger.d("fieldParamStr = " + fieldParamStr);

        String dataLinkParamStr = mFormWidgetCreator.getDataLinkParamStr();
        logger.d("dataLinkParamStr = " + dataLinkParamStr);
        // Field parameters take precedence on load: if fieldParamStr is non-empty only handleField
        // runs; if it is empty and dataLinkParamStr is non-empty handleLinks runs; if both are
        // empty nothing runs.
        if(TextUtils.isEmpty(fieldParamStr))
        {
            if(!TextUtils.isEmpty(dataLinkParamStr))
            {
                handleLinks(dataLinkParamStr,mFormWidgetCreator);
            }
        }
        else
        {
            handleField(fieldParamStr,mFormWidgetCreator);
        }

        // Children are cleared before adding because this method runs again on each reload; the
        // panel becomes visible only if the form produced child views, but it is never hidden
        // here.
        pdvFillInForm.removeAllChildrenView();
        pdvFillInForm.addChildrenView(mFormWidgetPanel);
        if(mFormWidgetPanel.isHasChildView())
        {
            pdvFillInForm.setVisibility(View.VISIBLE);
        }

        List<Schedule> scheduleList = caseDetail.getScheduleList();
        logger.d("scheduleList = " + scheduleList);
        pdvExecutProgress.removeAllChildrenView();
        // A null or empty schedule list leaves the progress section empty and its visibility
        // unchanged.
        if(scheduleList != null && scheduleList.size() != 0)
        {
            ExecutSchedulePanel executSchedulePanel = new ExecutSchedulePanel(mContext,scheduleList);
            pdvExecutProgress.addChildrenView(executSchedulePanel);
            pdvExecutProgress.setVisibility(View.VISIBLE);
        }

        pdvExecutRecord.removeAllChildrenView();
        // Opinions live inside the CaseVO, so a missing CaseVO and an empty opinion list both
        // leave the record section empty.
        CaseVO caseVO = caseDetail.getCaseVO();
        if(caseVO != null)
        {
            List<Opinion> opinionList = caseVO.getOpinionList();
            logger.d("opinionList = " + opinionList);
            if(opinionList != null && opinionList.size() != 0)
            {
                ExecutRecordPanel executRecordPanel = new ExecutRecordPanel(mContext,opinionList);
                pdvExecutRecord.addChildrenView(executRecordPanel);
                pdvExecutRecord.setVisibility(View.VISIBLE);
            }
        }

        llContent.setVisibility(View.VISIBLE);
        // The attachment list stays null when there is no CaseVO, and that null is passed on to
        // initAttachMentList.
        List<Attachment> attachmentList = null;
        if(caseDetail.getCaseVO() != null)
        {
            attachmentList = caseDetail.getCaseVO().getAttachmentList();
        }
        // Requires getStepSettings() to hold at least one entry; an empty list throws
        // IndexOutOfBoundsException here, after the content is already visible. Only the first
        // entry is used.
        initAttachMentList(attachmentList, caseDetail.getStepSettings().get(0),caseDetail.getStepKey());

        // Runs last, after mCaseDetail was set above, because the restart check compares against
        // it.
        initBottomMenu(caseDetail);
    }

    /**
     * Filters BTN_HANDLED by the case's permission flags; for example, if only the urge and recall
     * flags are true and the user is not the initiator, the bar gets exactly urge then recall.
     */
    void initBottomMenu(CaseDetail detail)
    {
        List<Integer> ids = new ArrayList<>();
        for(int i=0;i<BTN_HANDLED.length;i++)
        {
            int res = BTN_HANDLED[i];
            if(res == R.string.btm_btn_delegate_cancle)
            {
                if(detail.getCaseCancelDelegate())
                {
                    ids.add(res);
                }
            }
            else if(res == R.string.btm_btn_urge)
            {
                if(detail.getCaseUrge())
                {
                    ids.add(res);
                }
            }
            else if(res == R.string.btm_btn_recall)
            {
                if(detail.getCaseRecall())
                {
                    ids.add(res);
                }
            }
            else if(res == R.string.btm_btn_frozen)
            {
                if(detail.getCaseFrozen())
                {
                    ids.add(res);
                }
            }
            else if(res == R.string.btm_btn_frozen_cancle)
            {
                if(detail.getCaseCanelFrozen())
                {
                    ids.add(res);
                }
            }
            else if(res == R.string.btm_btn_start_again)
            {
                // Restart is offered only when the detail's user id equals the initiator id, so
                // getUserId must be non-null; since detail and mCaseDetail are the same object
                // here, both ids come from one response.
                if(detail.getUserId().equals(mCaseDetail.getInitiatorId()))
                {
                    ids.add(res);
                }
            }
        }

        // The bar takes a primitive array, so the boxed list is copied in order.
        int[] idsArr = new int[ids.size()];
        for(int i=0;i<ids.size();i++)
        {
            idsArr[i] = ids.get(i);
        }

        mBottomeMenuView.setButtons(idsArr);
    }

    @Override
    public void onClick(int btnId, View v)
    {
        // Delegation cancel, recall, freeze and cancel-freeze do nothing immediately; each shows
        // the shared popup with one matching confirm button, and the request is sent only when
        // that button is tapped.
        if(btnId == R.string.btm_btn_delegate_cancle)
        {
            int[] btnIds = {R.string.btm_pop_confirm_delegate_cancle};
            mConfirmPopupMenu.setButtons(btnIds);
            mConfirmPopupMenu.show();
        }
        else if(btnId == R.string.btm_btn_urge)
        {
            showUrgeDialog();
        }
        else if(btnId == R.string.btm_btn_recall)
        {
            int[] btnIds = {R.string.btm_pop_confirm_recall};
            mConfirmPopupMenu.setButtons(btnIds);
            mConfirmPopupMenu.show();
        }
        else if(btnId == R.string.btm_btn_frozen)
        {
            int[] btnIds = {R.string.btm_pop_confirm_frozen};
            mConfirmPopupMenu.setButtons(btnIds);
            mConfirmPopupMenu.show();
        }
        else if(btnId == R.string.btm_btn_frozen_cancle)
        {
            int[] btnIds = {R.string.btm_pop_confirm_frozen_cancle};
            mConfirmPopupMenu.setButtons(btnIds);
            mConfirmPopupMenu.show();
        }
        else if(btnId == R.string.btm_btn_start_again)
        {
            // Restart opens the sponsor page with the model id and name of this case and passes on
            // the IM flag and root class; this page is not finished.
            Intent intent = new Intent(mContext, SponsorDetailActivity.class);
            Bundle bundle = new Bundle();

            bundle.putString("preClassName", HandledDetailActivity.class.getSimpleName());
            bundle.putBoolean("key_is_from_im", isFromIM());
            bundle.putSerializable("rootActivityClass", getRootActivityClass());
            // Sets the flag that the sponsor page reads under the name showLastCommitDialogFlag.
            bundle.putBoolean("showLastCommitDialogFlag", true);
            bundle.putString("modelId", mCaseDetail.getModelId());
            bundle.putString("modelName", mCaseDetail.getModelname());

            intent.putExtras(bundle);

            startActivity(intent);
        }
    }

    /**
     * The entered text is sent as the urge message for the loaded case, then the dialog closes;
     * the request's own progress and result handling follow in urgeCase.
     */
    void showUrgeDialog()
    {
        if(mUrgeDialog == null)
        {
            mUrgeDialog = new InputTextDialog();
            mUrgeDialog.setTitle(getString(R.string.btm_btn_urge));
            mUrgeDialog.setOnInputTextListener(new InputTextDialog.IOnInputTextListener()
            {
                @Override
                public void onInputText(String text)
                {
                    urgeCase(mCaseDetail.getCaseId(), text);
                    mUrgeDialog.dismiss();
                }
            });
        }
        mUrgeDialog.show(getFragmentManager(), null);
    }

    /**
     * Shown when a recall fails and the error was not handled globally; yes sends a freeze request
     * for mCaseId, and no only closes the dialog.
     */
    void showFrozenDialog()
    {
        if(mFrozenDialog == null)
        {
            mFrozenDialog = new AlertMsgDialog();
            mFrozenDialog.setMsg(getString(R.string.msg_recall_failed));
            mFrozenDialog.setNegativeText(getString(R.string.dlg_no));
            mFrozenDialog.setPositiveText(getString(R.string.dlg_yes));
            mFrozenDialog.setNoticeDialogListener(new AlertMsgDialog.NoticeDialogListener()
            {
                @Override
                public void onDialogPositiveClick(DialogInterface dialog)
                {
                    frozenCase(mCaseId);
                    mFrozenDialog.dismiss();
                }

                @Override
                public void onDialogNegativeClick(DialogInterface dialog)
                {
                    mFrozenDialog.dismiss();
                }
            });
        }
        mFrozenDialog.show(getFragmentManager(), null);
    }

    /**
     * On success a toast is shown and the page leaves for the root page after the delay; on
     * unhandled failure the shared error dialog appears.
     */
    void urgeCase(String caseId, String msg)
    {
        IDataRequestHandle urgeCaseHandle = oaModel.urgeStep(caseId,msg,new CallbackBaseImpl<Void>() {
            @Override
            public void onStart()
            {
                OADialogManager.showProgressDialog(mContext,null);
            }

            @Override
            public void onFinish()
            {
                OADialogManager.dismissDialog();
            }

            // A progress dialog covers the request from start to finish, so the success path runs
            // after the request completes.
            @Override
            public void onSuccess()
            {
                ToastUtil.show(mContext,R.string.msg_urge_success);
                jumpToRootPage(isFromIM(), true);
            }

            @Override
            public void onFailed(int errCode, String errMsg)
            {
                boolean isProcessed = ErroCodeProcess.process(HandledDetailActivity.this, errCode, errMsg);

                if(!isProcessed)
                {
                    showHttpErrDialog(errCode, errMsg);
                }
            }
        });

        putHandleToMap("urgeCaseHandle", urgeCaseHandle);
    }

    /**
     * Takes the step id of the loaded detail; success shows a toast and leaves for the root page
     * like urge.
     */
    void cancleDelegate(String stepId)
    {
        IDataRequestHandle cancleDelegateHandle = oaModel.cancleDelegate(stepId,new CallbackBaseImpl<Void>() {
            @Override
            public void onStart()
            {
                OADialogManager.showProgressDialog(mContext,null);
            }

            @Override
            public void onFinish()
            {
                OADialogManager.dismissDialog();
            }

            @Override
            public void onSuccess()
            {
                ToastUtil.show(mContext,R.string.msg_cancel_delegate_success);
                jumpToRootPage(isFromIM(), true);
            }

            @Override
            public void onFailed(int errCode, String errMsg)
            {
                boolean isProcessed = ErroCodeProcess.process(HandledDetailActivity.this, errCode, errMsg);

                if(!isProcessed)
                {
                    showHttpErrDialog(errCode, errMsg);
                }
            }
        });

        putHandleToMap("cancleDelegateHandle", cancleDelegateHandle);
    }

    /**
     * Unlike the other actions, an unhandled recall failure opens the yes/no dialog from
     * showFrozenDialog rather than the shared error dialog.
     */
    void recallCase(String caseId)
    {
        IDataRequestHandle recallCaseHandle = oaModel.recallCase(caseId,new CallbackBaseImpl<Void>() {
            @Override
            public void onStart()
            {
                OADialogManager.showProgressDialog(mContext,null);
            }

            @Override
            public void onFinish()
            {
                OADialogManager.dismissDialog();
            }

            @Override
            public void onSuccess()
            {
                ToastUtil.show(mContext,R.string.msg_recall_success);
                jumpToRootPage(isFromIM(), true);
            }

            @Override
            public void onFailed(int errCode, String errMsg)
            {
                boolean isProcessed = ErroCodeProcess.process(HandledDetailActivity.this, errCode, errMsg);

                if(!isProcessed)
                {
                    showFrozenDialog();
                }
            }
        });

        putHandleToMap("recallCaseHandle", recallCaseHandle);
    }

    /**
     * Freezing keeps the user on this page: success shows a toast and reloads the case, so the
     * bottom bar is rebuilt from the new flags.
     */
    void frozenCase(String caseId)
    {
        IDataRequestHandle frozenCaseHandle = oaModel.frozenCase(caseId,new CallbackBaseImpl<Void>() {
            @Override
            public void onStart()
            {
                OADialogManager.showProgressDialog(mContext,null);
            }

            @Override
            public void onFinish()
            {
                OADialogManager.dismissDialog();
            }

            @Override
            public void onSuccess()
            {
                ToastUtil.show(mContext,R.string.msg_frozen_success);
                getCaseInfo();
            }

            @Override
            public void onFailed(int errCode, String errMsg)
            {
                boolean isProcessed = ErroCodeProcess.process(HandledDetailActivity.this, errCode, errMsg);

                if(!isProcessed)
                {
                    showHttpErrDialog(errCode, errMsg);
                }
            }
        });

        putHandleToMap("frozenCaseHandle", frozenCaseHandle);
    }

    /**
     * Cancelling a freeze reloads the case on success without a toast, so the refreshed buttons
     * are the only sign of the change.
     */
    void cancleFrozenCase(String caseId)
    {
        IDataRequestHandle cancleFrozenCaseHandle = oaModel.cancleFrozenCase(caseId,new CallbackBaseImpl<Void>() {
            @Override
            public void onStart()
            {
                OADialogManager.showProgressDialog(mContext,null);
            }

            @Override
            public void onFinish()
            {
                OADialogManager.dismissDialog();
            }

            @Override
            public void onSuccess()
            {
                getCaseInfo();
            }

            @Override
            public void onFailed(int errCode, String errMsg)
            {
                boolean isProcessed = ErroCodeProcess.process(HandledDetailActivity.this, errCode, errMsg);

                if(!isProcessed)
                {
                    showHttpErrDialog(errCode, errMsg);
                }
            }
        });

        putHandleToMap("cancleFrozenCaseHandle", cancleFrozenCaseHandle);
    }

    /**
     * Maps each single confirm button back to its request; all ids are read from mCaseDetail at
     * tap time.
     */
    BottomPopupMenu.IOnButtonClickListener mConfirmOnButtonCLickListener = new BottomPopupMenu.IOnButtonClickListener()
    {
        @Override
        public void onClick(int btnId, View v)
        {
            if(btnId == R.string.btm_pop_confirm_delegate_cancle)
            {
                cancleDelegate(mCaseDetail.getStepId());
            }
            else if(btnId == R.string.btm_pop_confirm_frozen)
            {
                frozenCase(mCaseDetail.getCaseId());
            }
            else if(btnId == R.string.btm_pop_confirm_frozen_cancle)
            {
                cancleFrozenCase(mCaseDetail.getCaseId());
            }
            else if(btnId == R.string.btm_pop_confirm_recall)
            {
                recallCase(mCaseDetail.getCaseId());
            }
        }
    };

    /**
     * After the base save, the document is saved again with the current form data as JSON and the
     * model and case ids of the loaded case, passing null for the remaining arguments; this needs
     * a completed load because mFormWidgetPanel and mCaseDetail are read.
     */
    @Override
    protected void saveDocument(FileModel fileModel, String documentId)
    {
        super.saveDocument(fileModel,documentId);
        String formData = mFormWidgetPanel.getFormDataJsonStr();
        String modelId = mCaseDetail.getModelId();
        String caseId = mCaseDetail.getCaseId();
        saveDocument(fileModel,modelId,caseId,documentId,null,formData,null,null);
    }
}
