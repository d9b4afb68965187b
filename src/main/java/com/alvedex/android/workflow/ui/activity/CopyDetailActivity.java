/*
 * Shows the read-only detail of a case copied to the user: sponsor header, a form filled with
 * saved field values, execution progress and record panels, and attachments, with no bottom-menu
 * actions. onCreateBase reads the case, step, copy and copy-user ids from the Intent and then
 * requests the case through getTodoCopy. Views that need case data are built only in
 * showResultView, after a successful response. A failure goes first to ErroCodeProcess, whose
 * login callback can repeat the request; otherwise an error dialog offers retry, close, or a jump
 * to the root page.
 */
package com.alvedex.android.workflow.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.Logger;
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
import com.alvedex.android.workflow.ui.listener.HttpErrDialogListener;
import com.alvedex.android.workflow.ui.widget.ExecutRecordPanel;
import com.alvedex.android.workflow.ui.widget.ExecutSchedulePanel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * CC抄送-抄送详情界面
 */
public class CopyDetailActivity extends BaseDetailActivity {

    /**
     * Intent extra key for the copy record id, sent to the server together with the case id and
     * the copy user id.
     */
    public static final String KEY_COPY_ID = "copyId";

    /**
     * Intent extra key for the copy user id sent with the getTodoCopy request.
     */
    public static final String KEY_COPY_USER_ID = "copyUserId";

    private Context mContext;

    private CaseDetail mCaseDetail;

    private String mCaseId;

    private String mStepId;

    private String mCopyId;

    private String mCopyUserId;

    private Bundle mBundle;

    private IOAModel oaModel;

    private Logger logger = Logger.getLogger(CopyDetailActivity.class);

    @Override
    protected void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);

        mContext = this;

        initData();
        initListener();

        // The model is obtained after initData and before getTodoCopy, which uses it immediately.
        oaModel = OARetryModel.getInstance(mContext);

        getTodoCopy();
    }

    /**
     * Used only to post the delayed start in jumpToRootPage.
     */
    Handler mHandler = new Handler();

    private void initData() {
        mBundle = getIntent().getExtras();
        // Read here only for logging.
        String preClassName = mBundle.getString("preClassName");
        logger.d("preClassName = " + preClassName);
        mCaseId = mBundle.getString("key_caseid");
        logger.d("mCaseId = " + mCaseId);
        mStepId = mBundle.getString("key_stepid");
        logger.d("mStepId = " + mStepId);
        mCopyId = mBundle.getString(KEY_COPY_ID);
        logger.d("mCopyId = " + mCopyId);
        mCopyUserId = mBundle.getString(KEY_COPY_USER_ID);
        logger.d("mCopyUserId = " + mCopyUserId);
    }

    /**
     * Fills the sponsor header from mCaseDetail, so it can run only after showResultView has
     * stored the response; the basic sponsor block is hidden on this page.
     */
    private void initView() {
        setLeftButton(R.drawable.tt_top_back);

        vhSponsorBasic.rootView.setVisibility(View.GONE);

        vhSponsorInfo.ivPriority.setImageResource(PriorityHelper.getResId(mCaseDetail.getPriority()));
        vhSponsorInfo.tvCaseName.setText(mCaseDetail.getCaseName());
        vhSponsorInfo.tvInitiatorName.setText(mCaseDetail.getInitiatorName());
        // The start time is an epoch-milliseconds value, shown to the minute with the fixed CHINA
        // locale.
        SimpleDateFormat startTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String startTime = startTimeFormat.format(new Date(mCaseDetail.getStartTime()));
        vhSponsorInfo.tvStartTime.setText(startTime);
    }

    private void initListener() {
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showHttpErrDialog(final int errCode, final String errMsg) {
        OADialogManager.showHttpErrDialog(this, errCode, errMsg, new HttpErrDialogListener() {
            @Override
            public void onNetErrRefreshClick() {
                // Retrying reissues the same request with the ids read in initData.
                getTodoCopy();
            }

            @Override
            public void onNetErrBackClick() {
                finish();
            }

            @Override
            public void onOtherErrBackClick() {
                // For errors that are not network errors, the user leaves the detail flow entirely
                // instead of only closing this screen.
                jumpToRootPage(isFromIM(), false);
            }
        });
    }

    /**
     * Goes back to the chat screen when the page was opened from IM; otherwise it goes to the root
     * activity class from the base activity and clears the activities above it. With delayed set,
     * the activity is disabled first and the start is posted one second later.
     */
    private void jumpToRootPage(boolean isFromIM, boolean delayed) {
        final Intent intent = new Intent();
        if (isFromIM) { // 若是从IM聊天界面进入
            // 回到IM聊天界面
            intent.setClassName(getPackageName(), "com.brivazo.tt.ui.activity.MessageActivity");
        } else { // 若不是从IM聊天界面进入
            // 回到根Activity
            intent.setClass(mContext, getRootActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        if (delayed) { // 延时跳转
            // Disabling first stops the user from acting on this screen during the one-second
            // wait.
            disableActivity();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(intent);
                }
            }, 1000);
        } else { // 立即跳转
            startActivity(intent);
        }
    }

    private void getTodoCopy() {
        // onStart and onFinish bracket the request with the progress bar; onSuccess hands the
        // parsed CaseDetail to showResultView.
        IDataRequestHandle getCaseInfoHandle = oaModel.getTodoCopy(mCaseId, mCopyId,
                mCopyUserId, new CallbackBaseImpl<CaseDetail>() {
                    @Override
                    public void onStart() {
                        showProgressBar();
                    }

                    @Override
                    public void onFinish() {
                        hideProgressBar();
                    }

                    @Override
                    public void onSuccess(CaseDetail caseDetail) {
                        showResultView(caseDetail);
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        // Returns whether the error code was handled there; its login callback
                        // repeats the request after a successful login and does nothing after a
                        // failed one.
                        boolean isProcessed = ErroCodeProcess.process(CopyDetailActivity.this, errCode, errMsg, new AuthCodeDialog.ILoginCallback() {
                            @Override
                            public void onLoginSuccess() {
                                getTodoCopy();
                            }

                            @Override
                            public void onLoginFailed() {
                            }
                        });
                        // Only errors that ErroCodeProcess left unhandled reach the retry/back
                        // dialog.
                        if (!isProcessed) {
                            showHttpErrDialog(errCode, errMsg);
                        }
                    }
                });
        // The request handle is registered with the base activity under a fixed key.
        putHandleToMap("getCaseInfoHandle", getCaseInfoHandle);
    }

    private void showResultView(CaseDetail caseDetail) {
        // Stored first because initView and saveDocument both read it.
        mCaseDetail = caseDetail;

        initView();

        List<FormWidgetBean> formWidgetBeanList = FormWidgetBeanHelper.parse(caseDetail);
        logger.d("formWidgetBeanList = " + formWidgetBeanList);

        // 添加表单控件
        mFormWidgetCreator = new FormWidgetCreator(mContext, mCaseDetail.getCaseId(),
                mCaseDetail.getFormInstId(), mStepId);

        // setIsLoadFieldValue(true) makes the created panel show the values already saved in the
        // case.
        mFormWidgetPanel = mFormWidgetCreator.setIsLoadFieldValue(true).create(formWidgetBeanList);

        // When a selection changes, only the links of that widget id are recomputed, and only if
        // it has any.
        mFormWidgetCreator.setDataLinkCallback(new DataLinkCallback() {
            @Override
            public void onSelectDataChanged(String id) {
                String dataLinkParamStr = mFormWidgetCreator.getDataLinkParamStr(id);
                logger.d("dataLinkParamStr = " + dataLinkParamStr);
                if (!TextUtils.isEmpty(dataLinkParamStr)) {
                    handleLinks(dataLinkParamStr, mFormWidgetCreator);
                }
            }
        });

        // 处理字段联动和级联函数
        String fieldParamStr = mFormWidgetCreator.getFieldParamStr();
        logger.d("fieldParamStr = " + fieldParamStr);
        String dataLinkParamStr = mFormWidgetCreator.getDataLinkParamStr();
        logger.d("dataLinkParamStr = " + dataLinkParamStr);
        // Field linkage takes precedence at load: with empty field params and non-empty data-link
        // params, handleLinks runs; when both are non-empty, only handleField runs.
        if (TextUtils.isEmpty(fieldParamStr)) {
            if (!TextUtils.isEmpty(dataLinkParamStr)) {
                handleLinks(dataLinkParamStr, mFormWidgetCreator);
            }
        } else {
            handleField(fieldParamStr, mFormWidgetCreator);
        }

        pdvFillInForm.addChildrenView(mFormWidgetPanel);
        // 若表单面板有子控件，则显示
        if (mFormWidgetPanel.isHasChildView()) {
            pdvFillInForm.setVisibility(View.VISIBLE);
        }

        // "执行进度"面板
        List<Schedule> scheduleList = caseDetail.getScheduleList();
        logger.d("scheduleList = " + scheduleList);
        // The progress panel, like the record panel below, is shown only for a non-null, non-empty
        // list.
        if (scheduleList != null && scheduleList.size() != 0) {
            ExecutSchedulePanel executSchedulePanel = new ExecutSchedulePanel(mContext, scheduleList);
            pdvExecutProgress.addChildrenView(executSchedulePanel);

            pdvExecutProgress.setVisibility(View.VISIBLE);
        }

        CaseVO caseVO = caseDetail.getCaseVO();
        if (caseVO != null) {
            // "执行记录"面板
            List<Opinion> opinionList = caseVO.getOpinionList();
            logger.d("opinionList = " + opinionList);
            if (opinionList != null && opinionList.size() != 0) {
                ExecutRecordPanel executRecordPanel = new ExecutRecordPanel(mContext, opinionList);
                pdvExecutRecord.addChildrenView(executRecordPanel);

                pdvExecutRecord.setVisibility(View.VISIBLE);
            }
        }

        // The content container becomes visible only after all sections have been filled.
        llContent.setVisibility(View.VISIBLE);

        // Attachments come from the CaseVO; when there is no CaseVO, null is passed on.
        List<Attachment> attachmentList = null;
        if (caseDetail.getCaseVO() != null) {
            attachmentList = caseDetail.getCaseVO().getAttachmentList();
        }
        // Passes the first entry of the step settings along with the step key.
        initAttachMentList(attachmentList, caseDetail.getStepSettings().get(0), caseDetail.getStepKey());

        initBottomMenu(caseDetail);
    }

    /**
     * 初始化底部菜单面板
     */
    private void initBottomMenu(CaseDetail caseDetail) {
        // 无按钮
        mBottomeMenuView.setButtons(null);
    }

    /**
     * Left empty because this page sets no bottom-menu buttons.
     */
    @Override
    public void onClick(int btnId, View v) {

    }

    @Override
    protected void saveDocument(FileModel fileModel, String documentId) {
        // Calls the base first, then saves with this case's model id, case id and the current form
        // data as JSON; the remaining arguments are null on this page.
        super.saveDocument(fileModel, documentId);
        // 获取表单内控件数据
        String formData = mFormWidgetPanel.getFormDataJsonStr();

        String modelId = mCaseDetail.getModelId();
        String caseId = mCaseDetail.getCaseId();
        saveDocument(fileModel, modelId, caseId, documentId, null, formData, null, null);
    }
}
