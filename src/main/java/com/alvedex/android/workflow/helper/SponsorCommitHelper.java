/*
 * Submits a sponsor form through IOAModel and runs the UI around the request. A progress dialog
 * shows while it runs, and success brings a toast and navigation back to a root page. On failure
 * the shared error-code handler goes first, and a retry-or-back dialog is the fallback. Retry
 * calls commit again with the same arguments, so the whole request is sent again. The context is
 * cast to Activity, and to BaseActivity on the delayed path, so callers must pass such an
 * activity.
 */
package com.alvedex.android.workflow.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.params.SponsorCommit;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.manager.OADialogManager;
import com.alvedex.android.workflow.observable.TodoObservable;
import com.alvedex.android.workflow.ui.listener.HttpErrDialogListener;

public class SponsorCommitHelper {

    /**
     * Created when the class loads, so it is bound to the looper of the thread that first uses
     * this class; the delayed navigation runs there.
     */
    private static final Handler mHandler = new Handler();

    public static void commit(final Context context, final IOAModel oaModel, final boolean isFromIM,
                    final Class rootActivityClass, final SponsorCommit sponsorCommit) {
        // 发送请求
        oaModel.commitSponsorDetail(sponsorCommit.getCaseId(), sponsorCommit.getProcessModelId(),
                sponsorCommit.getOrgId(), sponsorCommit.getNextStepKey(),
                sponsorCommit.getNextExecutorIdList(), sponsorCommit.getPriority(),
                sponsorCommit.getFormData(), sponsorCommit.getReason(),
                new CallbackBaseImpl<Void>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Paired with the dismiss in onFinish, which runs however the request
                        // ends.
                        OADialogManager.showProgressDialog(context, null);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        OADialogManager.dismissDialog();
                    }

                    @Override
                    public void onSuccess() {
                        ToastUtil.show(context, R.string.toast_next_executor_commit_success);
                        // Navigates after a one-second delay, with disableActivity called first.
                        jumpToRootPage(context, isFromIM, rootActivityClass, true);
                    }

                    @Override
                    public void onFailed(int statusCode, String errMsg) {
                        // ErroCodeProcess gets the first chance at the error, and the dialog is
                        // shown only when it reports the code as not handled.
                        boolean isProcessed = ErroCodeProcess.process((Activity)context, statusCode, errMsg);
                        if (!isProcessed){
                            showHttpErrDialog(statusCode, errMsg, context, oaModel, isFromIM,
                                    rootActivityClass, sponsorCommit);
                        }
                    }
                });
    }

    private static void showHttpErrDialog(int errCode, String errMsg, final Context context,
                                    final IOAModel oaModel, final boolean isFromIM,
                                    final Class rootActivityClass,
                                    final SponsorCommit sponsorCommit) {
        OADialogManager.showHttpErrDialog((Activity) context, errCode, errMsg,
                new HttpErrDialogListener() {
                    @Override
                    public void onNetErrRefreshClick() {
                        // Sends the same SponsorCommit again; a new callback is built, so the
                        // progress dialog shows again.
                        commit(context, oaModel, isFromIM, rootActivityClass, sponsorCommit);
                    }

                    @Override
                    public void onNetErrBackClick() {
                        ((Activity)context).finish();
                    }

                    @Override
                    public void onOtherErrBackClick() {
                        // For errors that are not network errors, goes back to the root page at
                        // once, without the delay.
                        jumpToRootPage(context, isFromIM, rootActivityClass, false);
                    }
                });
    }

    private static void jumpToRootPage(final Context context, boolean isFromIM, Class rootActivityClass,
                                       boolean delayed) {
        // The to-do count is refreshed on every jump, whichever target is chosen.
        TodoObservable.getInstance(context).updateCount();
        final Intent intent = new Intent();

        // When started from IM, the target is a fixed activity class name resolved inside this
        // app's package instead of rootActivityClass.
        if (isFromIM) {
            intent.setClassName(context.getPackageName(),
                    "com.brivazo.tt.ui.activity.MessageActivity");
        } else {
            intent.setClass(context, rootActivityClass);
            // CLEAR_TOP with SINGLE_TOP brings an existing root instance to the front and finishes
            // the activities above it, instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        // On the delayed path, disableActivity runs right away and startActivity is posted to
        // mHandler to run 1000 ms later; the posted Runnable keeps the context until then.
        if (delayed) {
            ((BaseActivity) context).disableActivity();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            }, 1000);
        } else {
            context.startActivity(intent);
        }
    }
}
