/*
 * Shows the form for starting a new application for one workflow model, or for reopening a saved
 * draft, and then submits it. onCreateBase reads the launch extras, builds the view and loads the
 * detail through the shared callback, which can first ask whether to restore the last submission.
 * showResultView builds the form widgets and then sets up attachments and the bottom buttons.
 * Commit runs queryNextSteps, then queryOrgs, then chooseJumpPage, which either commits directly
 * or opens a selection screen. mModelId and mCaseId are shared by every request, and mCaseId is
 * filled in once a draft save or an attachment reports a case id.
 */
package com.alvedex.android.workflow.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.dialog.AlertMsgDialog;
import com.alvedex.android.libs.widget.dialog.AuthCodeDialog;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.Attachment;
import com.alvedex.android.workflow.bean.Draft;
import com.alvedex.android.workflow.bean.Executor;
import com.alvedex.android.workflow.bean.NextStep;
import com.alvedex.android.workflow.bean.Org;
import com.alvedex.android.workflow.bean.SignSettings;
import com.alvedex.android.workflow.bean.SponsorDetail;
import com.alvedex.android.workflow.bean.params.SponsorCommit;
import com.alvedex.android.workflow.constant.BundleConstant;
import com.alvedex.android.workflow.formwidget.FormWidgetCreator;
import com.alvedex.android.workflow.formwidget.bean.FormWidgetBean;
import com.alvedex.android.workflow.formwidget.bean.StepSettings;
import com.alvedex.android.workflow.formwidget.helper.FormWidgetBeanHelper;
import com.alvedex.android.workflow.formwidget.interfaces.DataLinkCallback;
import com.alvedex.android.workflow.helper.SponsorCommitHelper;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.manager.OADialogManager;
import com.alvedex.android.workflow.ui.base.BaseDetailActivity;
import com.alvedex.android.workflow.ui.listener.HttpErrDialogListener;

import java.util.ArrayList;
import java.util.List;

public class SponsorDetailActivity extends BaseDetailActivity {

    /**
     * Extra keys read from the launching intent in initData when the screen is not opened from the
     * draft box.
     */
    public static final String KEY_MODEL_ID = "modelId";
    public static final String KEY_SHOW_LAST_COMMIT_DIALOG_FALG = "showLastCommitDialogFlag";
    public static final String KEY_MODEL_NAME = "modelName";

    private Logger logger = Logger.getLogger(SponsorDetailActivity.class);

    /**
     * Assigned in onCreateBase before any request is made, and every server call in this class
     * goes through it.
     */
    private IOAModel oaModel;
    private Context mContext;

    private Bundle mBundle;

    private String mModelId;
    /**
     * Stays null for a fresh application until saveAsDraft or onAddNewAttachment supplies an id.
     * It is sent with every later save, commit and delete, so they all act on the same case.
     */
    private String mCaseId;

    /**
     * Set only in initData, and fixed for the life of the screen. It picks the loading request,
     * the button set and the flow flag passed on.
     */
    private boolean mIsDraft = false;

    /**
     * Read only when the screen is not a draft. A draft is always shown with its saved values and
     * never asks.
     */
    private boolean mShowLastCommitDialogFlag = false;

    /**
     * Display labels for the priority selector. A selected index i maps to the stored priority i +
     * 1.
     */
    private List<CharSequence> priorityList;

    // 开始步骤
    public static final String START_STEPID = "START_STEP";

    // 初始状态底部按钮组
    public static final int[] BTN_INIT = new int[]{
            R.string.btm_btn_commit,
            R.string.btm_btn_upload_attachment,
            R.string.btm_btn_save_draft
    };

    // 草稿状态底部按钮组
    public static final int[] BTN_DRAFT = new int[]{
            R.string.btm_btn_commit,
            R.string.btm_btn_upload_attachment,
            R.string.btm_btn_save_draft,
            R.string.btm_btn_delete
    };

    /**
     * Created when the activity is constructed, so runnables posted to it run on the thread that
     * built the activity.
     */
    private Handler mHandler = new Handler();

    /**
     * Shared by getDraftInfo and loadSponsorDetail. Its progress bar, error handling and login
     * retry therefore apply to both kinds of load.
     */
    private CallbackBaseImpl<SponsorDetail> callback = new CallbackBaseImpl<SponsorDetail>() {

        @Override
        public void onStart() {
            showProgressBar();
        }

        @Override
        public void onFinish() {
            hideProgressBar();
        }

        @Override
        public void onSuccess(SponsorDetail sponsorDetail) {
            logger.d("sponsorDetail = " + sponsorDetail);
            // Kept in the base-class field before any view is built, so later attachment and step
            // logic can read it.
            mStepSettings = sponsorDetail.getStepSettings();
            // Three outcomes: a draft shows its saved values, a new application with the flag set
            // asks first, and otherwise an empty form is shown.
            if (mIsDraft) {
                // 显示草稿的item
                showResultView(sponsorDetail, true);
            } else {
                if (mShowLastCommitDialogFlag) {
                    showLoadLastCommitDialog(sponsorDetail);

                } else {
                    // 显示item
                    showResultView(sponsorDetail, false);
                }
            }
        }

        @Override
        public void onFailed(int statusCode, String errMsg) {

            // Shared error handling is tried first. If it starts a login and the login succeeds,
            // the whole load is retried through getData.
            boolean isProcessed = ErroCodeProcess.process(SponsorDetailActivity.this, statusCode,
                    errMsg, new AuthCodeDialog.ILoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            getData();
                        }

                        @Override
                        public void onLoginFailed() {
                        }
                    });

            // Only errors that the shared handler did not take fall through to the retry-or-back
            // dialog.
            if (!isProcessed) {
                showHttpErrDialog(statusCode, errMsg);
            }
        }
    };

    /**
     * Also used for save and delete failures. Its refresh button always reloads the detail through
     * getData, whichever request failed.
     */
    private void showHttpErrDialog(int errCode, String errMsg) {
        OADialogManager.showHttpErrDialog(this, errCode, errMsg, new HttpErrDialogListener() {
            @Override
            public void onNetErrRefreshClick() {
                getData();
            }

            @Override
            public void onNetErrBackClick() {
                finish();
            }

            @Override
            public void onOtherErrBackClick() {
                // Goes to the root page at once. The one-second delay is used only after a
                // successful delete.
                jumpToRootPage(isFromIM(), false);
            }
        });
    }

    @Override
    protected void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);
        logger.d("onCreate");
        mContext = this;

        // Must be set before getData below, because both load paths call into oaModel.
        oaModel = OARetryModel.getInstance(mContext);

        // initData must run first: it sets mIsDraft and the ids that getData uses, and builds
        // priorityList, which initView hands to the selector.
        initData();
        initView();
        initListener();
        getData();
    }

    /**
     * Package-private so the error dialog and the login callback can re-run the same load that
     * started the screen.
     */
    void getData() {
        if (mIsDraft) {
            getDraftInfo();
        } else {
            loadSponsorDetail();
        }
    }

    private void initData() {
        // The launching intent must carry extras, because both branches below read from this
        // bundle.
        mBundle = getIntent().getExtras();

        String preClassName = mBundle.getString("preClassName");
        logger.d("preClassName = " + preClassName);
        // The draft box marks itself by passing its simple class name. In that case the model id
        // and case id both come from the serialized Draft.
        if (DraftBoxActivity.class.getSimpleName().equals(preClassName)) {
            // 从草稿箱进入
            Draft draft = (Draft) mBundle.getSerializable("draft");
            mModelId = draft.getModelId();
            mCaseId = draft.getCaseId();
            // 设置草稿标志
            mIsDraft = true;
        } else {
            // 从正常流程进入
            mModelId = mBundle.getString(KEY_MODEL_ID);
            // A normal launch has no case id yet. The flag defaults to false when the extra is
            // absent.
            mShowLastCommitDialogFlag = mBundle.getBoolean(KEY_SHOW_LAST_COMMIT_DIALOG_FALG, false);
        }

        logger.d("mModelId = " + mModelId);
        logger.d("mCaseId = " + mCaseId);

        priorityList = new ArrayList<CharSequence>();
        String[] prioritys = getResources().getStringArray(R.array.priority);
        for (int i = 0; i < prioritys.length; i++) {
            CharSequence priority = prioritys[i];
            // Only the third entry, at index 2 (stored priority 3), is drawn in red. The other
            // entries are added as plain strings.
            if (i == 2) {
                SpannableString ss = new SpannableString(priority);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
                // The span covers the whole label, from 0 to its length, so the entire text is
                // red.
                ss.setSpan(span, 0, priority.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                priorityList.add(ss);
            } else {
                priorityList.add(priority);
            }
        }
    }

    private void initView() {
        setLeftButton(R.drawable.tt_top_back);

        // 申请人信息item隐藏的
        vhSponsorInfo.rootView.setVisibility(View.GONE);
        // 执行记录item隐藏的
        pdvExecutRecord.setVisibility(View.GONE);

        // priorityList must already be filled by initData at this point.
        vhSponsorBasic.scvPriority.setNameText(R.string.sponsor_detail_priority);
        vhSponsorBasic.scvPriority.setValueList(priorityList);
    }

    private void initListener() {
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击了返回
                finish();
            }
        });
    }

    /**
     * 跳转到根页面
     */
    private void jumpToRootPage(boolean isFromIM, boolean delayed) {
        // Two targets: a launch from IM goes to a message activity named by a fixed class-name
        // string, and any other launch returns to the root activity class supplied by the base
        // activity.
        final Intent intent = new Intent();
        if (isFromIM) {
            intent.setClassName(getPackageName(), "com.brivazo.tt.ui.activity.MessageActivity");
        } else {
            intent.setClass(mContext, getRootActivityClass());
            // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing root instance
            // and reuses that instance instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        // On the delayed path the activity is disabled first, so nothing can be tapped during the
        // 1000 ms wait before the intent starts.
        if (delayed) {
            // 不可点击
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

    /**
     * 获取草稿信息
     */
    private void getDraftInfo() {
        // Needs both the model id and the case id from the Draft. The handle is stored under a
        // fixed key with the base activity.
        IDataRequestHandle getDraftInfoHandle = oaModel.getDraftInfo(mModelId, mCaseId, callback);
        putHandleToMap("getDraftInfoHandle", getDraftInfoHandle);
    }

    /**
     * 加载申请表单信息
     */
    private void loadSponsorDetail() {
        // A new application is loaded by model id alone, because no case exists yet.
        IDataRequestHandle loadSponsorDetailHandle = oaModel.loadSponsorDetail(mModelId, callback);
        putHandleToMap("loadSponsorDetailHandle", loadSponsorDetailHandle);
    }

    /**
     * 显示申请表单信息
     */
    private void showResultView(SponsorDetail sponsorDetail, boolean isLoadLastCommit) {

        // 将 SponsorDetail 转换为 FormWidgetBean
        List<FormWidgetBean> formWidgetBeanList = FormWidgetBeanHelper.parse(sponsorDetail);

        logger.d("formWidgetBeanList = " + formWidgetBeanList);

        // 设置优先级的值
        int priorityIndex;
        if (isLoadLastCommit) {
            // Restores the saved priority by undoing the +1 used when saving: a stored 3 becomes
            // index 2, the red entry.
            priorityIndex = sponsorDetail.getPriority() - 1;
        } else {
            priorityIndex = 0;
        }
        // A fresh form always starts at index 0, which is stored as priority 1.
        vhSponsorBasic.scvPriority.setSelectIndex(priorityIndex);

        // 设置备注的值
        vhSponsorBasic.etRemark.setText(sponsorDetail.getContext());

        String instId = sponsorDetail.getInstId();

        // The creator is rebuilt on every call, so mFormWidgetPanel always matches the latest
        // detail. A null mCaseId is passed through for a new application.
        mFormWidgetCreator = new FormWidgetCreator(mContext, mCaseId, instId);
        mFormWidgetPanel = mFormWidgetCreator.setIsLoadFieldValue(isLoadLastCommit)   // 是否加载最后一次提交的表单数据
                .setIsNeedShowExpand(true)                                   // 是否需要显示展开
                .create(formWidgetBeanList);
        // Handles selection changes made after start-up. A change runs handleLinks only when the
        // trigger yields a non-empty parameter string.
        mFormWidgetCreator.setDataLinkCallback(new DataLinkCallback() {
            @Override
            public void onSelectDataChanged(String triggerId) {

                // 获取数据联动参数字符串
                String dataLinkParamStr = mFormWidgetCreator.getDataLinkParamStr(triggerId);
                logger.d("dataLinkParamStr = " + dataLinkParamStr);

                if (!TextUtils.isEmpty(dataLinkParamStr)) {
                    // 处理数据联动
                    handleLinks(dataLinkParamStr, mFormWidgetCreator);
                }
            }
        });
        // 获取字段联动参数字符串
        String fieldParamStr = mFormWidgetCreator.getFieldParamStr();
        logger.d("fieldParamStr = " + fieldParamStr);
        // 获取数据联动参数字符串
        String dataLinkParamStr = mFormWidgetCreator.getDataLinkParamStr();
        logger.d("dataLinkParamStr = " + dataLinkParamStr);

        // 初始化控件的过程中，优先处理字段联动
        if (TextUtils.isEmpty(fieldParamStr)) {
            // At start-up, data linkage runs only when there are no field-linkage parameters. If
            // both exist, only handleField is called here.
            if (!TextUtils.isEmpty(dataLinkParamStr)) {
                // 处理数据联动
                handleLinks(dataLinkParamStr, mFormWidgetCreator);
            }
        } else {
            // 处理字段联动
            handleField(fieldParamStr, mFormWidgetCreator);
        }

        // 添加控件
        pdvFillInForm.removeAllChildrenView();
        // Old children are removed first, so the panel holds only this call's widgets when the
        // view is rebuilt after the restore dialog or a reload.
        pdvFillInForm.addChildrenView(mFormWidgetPanel);
        // 如果有控件，则设置显示
        if (mFormWidgetPanel.isHasChildView()) {
            // With no widgets the container's visibility is left unchanged here.
            pdvFillInForm.setVisibility(View.VISIBLE);
        }

        List<Attachment> attachmentList = null;
        // A detail without a case object passes a null list, which gives no existing attachments
        // for the start step.
        if (sponsorDetail.getCaseVO() != null) {
            attachmentList = sponsorDetail.getCaseVO().getAttachmentList();
        }

        // Attachments are always tied to the fixed start-step id.
        initAttachMentList(attachmentList, sponsorDetail.getStepSettings(), START_STEPID);

        // 底部菜单栏
        initBottomMenu(sponsorDetail);

        // 显示View
        llContent.setVisibility(View.VISIBLE);
    }

    /**
     * 底部菜单栏功能
     */
    private void initBottomMenu(SponsorDetail detail) {
        // The upload button is governed by the detail's step settings, not by the draft flag.
        StepSettings stepSettings = detail.getStepSettings();

        List<Integer> ids = new ArrayList<Integer>();

        int[] sponsorBtns;
        // Button ids are string resource ids, and onClick compares against the same constants.
        if (mIsDraft) {
            // 草稿箱进入
            sponsorBtns = BTN_DRAFT;
        } else {
            // 正常流程进入
            sponsorBtns = BTN_INIT;
        }

        // Example: a new application whose settings disallow uploads gets only commit and save
        // draft, while a draft with uploads allowed gets all four buttons.
        for (int btnId : sponsorBtns) {
            if (btnId == R.string.btm_btn_upload_attachment) {
                // 根据配置决定是否显示上传附件按钮
                if (stepSettings.getUploadAtt()) {
                    ids.add(btnId);
                }
            } else {
                ids.add(btnId);
            }
        }

        // The menu needs a primitive array, so the filtered list is copied over in its original
        // order.
        int[] idsArr = new int[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            idsArr[i] = ids.get(i);
        }

        mBottomeMenuView.setButtons(idsArr);
    }

    @Override
    public void onClick(int btnId, View v) {
        // Commit starts the next-step query only when required widgets and required uploads are
        // both complete. A missing upload shows a toast, and the widget check's own result is left
        // to that method.
        if (btnId == R.string.btm_btn_commit) {
            // 检查必填控件是否已完成
            if (checkRequiredWidgetComplete()) {
                // 必填的上传控件已完成
                if (checkRequiredUploadComplete()) {
                    queryNextSteps();
                } else {
                    ToastUtil.show(mContext, R.string.toast_upload_accessory_tip);
                }
            }
        } else if (btnId == R.string.btm_btn_upload_attachment) {
            // 弹出上传文件选择框
            uploadAttachment();
        } else if (btnId == R.string.btm_btn_save_draft) {
            // 保存草稿
            saveAsDraft();
        } else if (btnId == R.string.btm_btn_delete) {
            // 删除草稿
            deleteDraft(mCaseId);
        }
    }

    @Override
    protected void saveDocument(FileModel fileModel, String documentId) {
        // Runs the base handling first, then saves the document along with the current form data,
        // remark and priority.
        super.saveDocument(fileModel, documentId);

        String formData = mFormWidgetPanel.getFormDataJsonStr();
        String reason = vhSponsorBasic.etRemark.getText().toString().trim();
        // The selector index is zero-based, while the stored priority starts at 1.
        String priority = String.valueOf(vhSponsorBasic.scvPriority.getSelectIndex() + 1);

        // 保存document
        saveDocument(fileModel, mModelId, mCaseId, documentId, null, formData, reason, priority);
    }

    @Override
    protected void onAddNewAttachment(String caseId, Attachment attachment) {
        super.onAddNewAttachment(caseId, attachment);
        // A null case id never overwrites one that is already known.
        if (caseId != null) {
            mCaseId = caseId;
        }
    }

    /**
     * 提交申请：查询下一步
     */
    private void queryNextSteps() {

        // The current form data is sent so the server can decide the next steps from the field
        // values.
        IDataRequestHandle queryNextStepsHandle = oaModel.queryNextSteps(mModelId, null, null, mFormWidgetPanel.getFormDataJsonStr(), new CallbackBaseImpl<List<NextStep>>() {
            @Override
            public void onStart() {
                super.onStart();
                // This progress dialog stays open after a successful query and is dismissed later
                // in queryOrgs' onFinish.
                OADialogManager.showProgressDialog(mContext, null);
            }

            // The organization query is chained here, so the two answers reach chooseJumpPage
            // together.
            @Override
            public void onSuccess(final List<NextStep> nextStepList) {
                // 发起申请：查询机构列表
                queryOrgs(nextStepList);
            }

            @Override
            public void onFailed(int statusCode, String errMsg) {

                boolean isProcessed = ErroCodeProcess.process(SponsorDetailActivity.this, statusCode, errMsg);

                if (!isProcessed) {
                    ToastUtil.show(mContext, errMsg);
                }

                // On failure the chain stops here, so this is where the progress dialog is closed.
                OADialogManager.dismissDialog();
            }
        });
        putHandleToMap("queryNextStepsHandle", queryNextStepsHandle);
    }

    /**
     * 提交申请：查询机构列表
     */
    private void queryOrgs(final List<NextStep> nextStepList) {

        IDataRequestHandle queryOrgsHandle = oaModel.queryOrgs(new CallbackBaseImpl<List<Org>>() {
            @Override
            public void onFinish() {
                // Closes the dialog that queryNextSteps opened.
                OADialogManager.dismissDialog();
            }

            // Success passes both lists on. On failure only a message is shown and nothing is
            // submitted.
            @Override
            public void onSuccess(List<Org> result) {
                // 选择发起页面
                chooseJumpPage(result, nextStepList);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {

                boolean isProcessed = ErroCodeProcess.process(SponsorDetailActivity.this, errCode, errMsg);

                if (!isProcessed) {
                    ToastUtil.show(mContext, errMsg);
                }
            }
        });
        putHandleToMap("queryOrgsHandle", queryOrgsHandle);
    }

    /**
     * 选择跳转的页面
     */
    private void chooseJumpPage(List<Org> orgList, List<NextStep> nextStepList) {
        final Bundle bundle = new Bundle();
        // Fields from the form are gathered before branching, so every path commits or forwards
        // the same data.
        final SponsorCommit sponsorCommit = new SponsorCommit();

        sponsorCommit.setCaseId(mCaseId);
        sponsorCommit.setProcessModelId(mModelId);
        // The same +1 mapping as saveAsDraft: index 0 is sent as priority 1.
        sponsorCommit.setPriority(vhSponsorBasic.scvPriority.getSelectIndex() + 1);
        sponsorCommit.setFormData(mFormWidgetPanel.getFormDataJsonStr());
        sponsorCommit.setReason(vhSponsorBasic.etRemark.getText().toString().trim());

        final Intent intent;
        logger.d("orgList.size() = " + orgList.size());
        // More than one organization means the user picks one before the next step or executors
        // are chosen.
        if (orgList.size() > 1) {
            // 选择机构页面
            intent = new Intent(mContext, OrgSelectActivity.class);
            // This cast requires the list to be an ArrayList at runtime.
            bundle.putSerializable("orgList", (ArrayList) orgList);
        } else {
            // 机构只有一个，默认选中，检测下一步子页面
            if (orgList.size() == 1) {
                // A single organization is chosen silently. With none, orgId is left unset and the
                // flow continues.
                Org org = orgList.get(0);
                sponsorCommit.setOrgId(org.getOrgId());
            }

            logger.d("nextStepList.size() = " + nextStepList.size());
            // Several next steps open the step picker. Exactly one continues below, and none shows
            // a toast and stops.
            if (nextStepList.size() > 1) {
                // 跳转选择下一步
                intent = new Intent(mContext, NextStepSelectActivity.class);
            } else if (nextStepList.size() == 1) {
                // For a single step: with no executors the flow stops; otherwise executor ids with
                // an empty user id are skipped when building the list.
                final NextStep nextStep = nextStepList.get(0);
                sponsorCommit.setNextStepKey(nextStep.getStepKey());

                bundle.putSerializable("nextStep", nextStep);

                // 下一步没有执行人，则停留
                if (nextStep.getExecutors().size() == 0) {
                    logger.e("next step has no executor!!");
                    ToastUtil.show(mContext, R.string.toast_has_no_next_step_executor);

                    return;
                }

                // 下一步有执行人，判断执行人个数,将nextExecutorIdList加入sponsorCommit
                List<String> nextExecutorIdList = new ArrayList<String>();

                for (Executor executor : nextStep.getExecutors()) {
                    String nextExecutorId = executor.getUserId();
                    if (!TextUtils.isEmpty(nextExecutorId)) {
                        nextExecutorIdList.add(nextExecutorId);
                    }
                }

                // 下一步的执行人有1位或多位
                boolean isNextCounterSignStep = false;
                // 判断下一步是否是会签步骤
                SignSettings signSettings = nextStep.getSignSettings();
                // A step counts as counter-sign only when it has sign settings at all.
                isNextCounterSignStep = signSettings != null;
                if (isNextCounterSignStep) {
                    logger.d("next step is counter sign step!!");

                    // When a counter-sign step needs no picking, every collected executor id is
                    // committed at once, whatever their number.
                    bundle.putBoolean("isNextCounterSignStep", true);
                    // 是会签步骤，判断选人设置:是否需要选人
                    if (!signSettings.getReceiveSetting()) {
                        logger.d("receove setting is false!!");
                        // 无需选人
                        // 将nextExecutorIdList加入sponsorCommit
                        sponsorCommit.setNextExecutorIdList(nextExecutorIdList);
                        // 执行commit
                        attemptToSponsorCommit(sponsorCommit);

                        // 结束流程
                        return;
                    } else {
                        // 需要选人
                        logger.d("receove setting is true!!");
                        // When picking is required, the allowed count is passed to the next
                        // screen. A single executor still commits directly below.
                        int userCount = signSettings.getUserCount();
                        logger.d("userCount = " + userCount);
                        bundle.putInt("userCount", userCount);
                    }
                }

                logger.d("nextStep.getExecutors().size() = " + nextStep.getExecutors().size());
                // Example: a normal step with 3 executors opens the executor picker, and one with
                // exactly 1 executor commits immediately.
                if (nextStep.getExecutors().size() == 1) {
                    logger.d("next step has only one executor!!");
                    // 下一步执行人个数为1，直接提交
                    sponsorCommit.setNextExecutorIdList(nextExecutorIdList);
                    // 执行commit
                    attemptToSponsorCommit(sponsorCommit);
                    // 结束流程
                    return;
                } else {
                    // 选择执行人页面
                    intent = new Intent(mContext, NextExecutorSelectActivity.class);
                }
            } else {
                // 下一步为空
                logger.e("has no next step!!");
                // With zero next steps nothing is submitted.
                ToastUtil.show(mContext, R.string.toast_has_no_next_step);

                return;
            }
        }

        // The extras below are added on every path that reaches a selection screen. The
        // direct-commit and error paths return before this point.
        bundle.putString("preClassName", SponsorDetailActivity.class.getSimpleName());
        bundle.putBoolean("key_is_from_im", isFromIM());
        bundle.putSerializable("rootActivityClass", getRootActivityClass());

        bundle.putSerializable("sponsorCommit", sponsorCommit);

        // The full step list is forwarded even on the single-step path.
        bundle.putSerializable("nextStepList", (ArrayList) nextStepList);
        // 流程标志
        if (mIsDraft) {
            // The enum's ordinal is passed, so the receiver must map it back using the same enum
            // order.
            bundle.putInt("flowFlagOrdinal", BundleConstant.FlowFlag.DRAFT.ordinal());
        } else {
            bundle.putInt("flowFlagOrdinal", BundleConstant.FlowFlag.SPONSOR.ordinal());
        }

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 删除草稿
     */
    private void deleteDraft(String caseId) {
        // Uses the passed case id, which on the delete button is mCaseId from the draft.
        IDataRequestHandle deleteDraftHandle = oaModel.deleteDraft(caseId, new CallbackBaseImpl<Void>() {
            @Override
            public void onStart() {
                super.onStart();
                OADialogManager.showProgressDialog(mContext, null);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                OADialogManager.dismissDialog();
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                ToastUtil.show(mContext, getString(R.string.toast_sponsor_detail_delete_success));
                // Returning to the root page is delayed, with the screen disabled, so the success
                // toast shows first.
                jumpToRootPage(isFromIM(), true);
            }

            @Override
            public void onFailed(int statusCode, String errMsg) {

                boolean isProcessed = ErroCodeProcess.process(SponsorDetailActivity.this, statusCode, errMsg);

                if (!isProcessed) {
                    showHttpErrDialog(statusCode, errMsg);
                }
            }
        });
        putHandleToMap("deleteDraftHandle", deleteDraftHandle);
    }

    private void attemptToSponsorCommit(SponsorCommit sponsorCommit) {
        // Submission, and whatever follows it, are left to the helper. The IM flag and root class
        // are passed so it can leave the screen the same way.
        SponsorCommitHelper.commit(mContext, oaModel, isFromIM(), getRootActivityClass(), sponsorCommit);
    }

    /**
     * 保存草稿
     */
    private void saveAsDraft() {

        // The same fields as a commit, gathered from the live widgets at the moment the button is
        // tapped.
        String formData = mFormWidgetPanel.getFormDataJsonStr();
        String remark = vhSponsorBasic.etRemark.getText().toString().trim();
        String priority = String.valueOf(vhSponsorBasic.scvPriority.getSelectIndex() + 1);

        // The first save sends a null case id, and the returned id is kept for later saves.
        IDataRequestHandle saveAsDraftHandle = oaModel.saveAsDraft(mModelId, mCaseId, formData, remark, priority, new CallbackBaseImpl<String>() {
            @Override
            public void onStart() {
                super.onStart();
                OADialogManager.showProgressDialog(mContext, null);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                OADialogManager.dismissDialog();
            }

            @Override
            public void onSuccess(String caseId) {
                ToastUtil.show(mContext, getString(R.string.toast_sponsor_detail_save_success));
                // Later saves, uploads, commits and deletes then use this case id.
                mCaseId = caseId;
            }

            @Override
            public void onFailed(int statusCode, String errMsg) {

                boolean isProcessed = ErroCodeProcess.process(SponsorDetailActivity.this, statusCode, errMsg);

                if (!isProcessed) {
                    showHttpErrDialog(statusCode, errMsg);
                }
            }
        });

        putHandleToMap("saveAsDraftHandle", saveAsDraftHandle);
    }

    /**
     * 显示是否加载上次提交对话框
     */
    private void showLoadLastCommitDialog(final SponsorDetail sponsorDetail) {

        // Only a new application with the flag set reaches this dialog.
        final AlertMsgDialog loadLastCommitDialog = AlertMsgDialog.newInstance(getString(R.string.oa_app_name));
        loadLastCommitDialog.setMsg(getResources().getString(R.string.tip_load_last_commit));
        loadLastCommitDialog.setNegativeText(getString(R.string.dlg_no));
        loadLastCommitDialog.setPositiveText(getString(R.string.dlg_yes));
        loadLastCommitDialog.setNoticeDialogListener(new AlertMsgDialog.NoticeDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogInterface dialog) {

                // Yes builds the form with the last submission's field values and priority.
                showResultView(sponsorDetail, true);
                loadLastCommitDialog.dismiss();
            }

            @Override
            public void onDialogNegativeClick(DialogInterface dialog) {

                // No builds an empty form with the priority at index 0.
                showResultView(sponsorDetail, false);
                loadLastCommitDialog.dismiss();
            }
        });

        // The form is not built until one of the two buttons is pressed.
        loadLastCommitDialog.show(getFragmentManager(), null);
    }
}
