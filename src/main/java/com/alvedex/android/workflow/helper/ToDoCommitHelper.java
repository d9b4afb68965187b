package com.alvedex.android.workflow.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.params.ToDoCommit;
import com.alvedex.android.workflow.constant.ToDoAction;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.manager.OADialogManager;
import com.alvedex.android.workflow.observable.TodoObservable;
import com.alvedex.android.workflow.ui.listener.HttpErrDialogListener;

public class ToDoCommitHelper {

    /**
     * Created when the class loads, on that thread's looper, and used to run the delayed jump to
     * the root page.
     */
    private static final Handler mHandler = new Handler();

    public static void execute(final Context context, final ToDoAction toDoAction, final IOAModel oaModel,
                               final boolean isFromIM, final Class rootActivityClass,
                               final ToDoCommit toDoCommit) {
        // http响应
        ICallbackBase<Void> callback = new CallbackBaseImpl<Void>() {
            @Override
            public void onStart() {
                super.onStart();
                // Skips showing the progress dialog when OADialogManager reports one already
                // shown, so a second one does not stack on top.
                if (!OADialogManager.isProgressDialogShown()) {
                    OADialogManager.showProgressDialog(context, null);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                OADialogManager.dismissDialog();
            }

            @Override
            public void onSuccess() {
                int toastResId = R.string.toast_execute_success;
                // SAVE has its own toast text and every other action uses the generic success
                // message; all of them then jump back with the delay.
                if (toDoAction == ToDoAction.SAVE) {
                    toastResId = R.string.toast_save_success;
                }
                ToastUtil.show(context, toastResId);
                jumpToRootPage(context, isFromIM, rootActivityClass, true);
            }

            @Override
            public void onFailed(int statusCode, String errMsg) {
                // The shared error handler gets the first chance; the retry dialog appears only
                // when it reports the code as not handled.
                boolean isProcessed = ErroCodeProcess.process((Activity)context, statusCode, errMsg);
                if (!isProcessed){
                    showHttpErrDialog(statusCode, errMsg, context, toDoAction, oaModel,
                            isFromIM, rootActivityClass, toDoCommit);
                }
            }
        };

        // 发送请求
        switch (toDoAction) {
            case AGREE:
                oaModel.agree(toDoCommit.getCaseId(), toDoCommit.getStepId(),
                        toDoCommit.getTargetExecutorIds(),
                        toDoCommit.getTargetStepKey(), toDoCommit.getResult(),
                        toDoCommit.getOpinion(), toDoCommit.getFormData(), callback);
                break;
            case SAVE:
                oaModel.save(toDoCommit.getCaseId(), toDoCommit.getStepId(),
                        toDoCommit.getOpinion(), toDoCommit.getFormData(), callback);
                break;
            case DELEGATE:
                oaModel.delegate(toDoCommit.getStepId(), toDoCommit.getTargetExecutorIds(),
                        toDoCommit.getOpinion(), toDoCommit.getFormData(), callback);
                break;
            case SUBMIT_COLLABORATIVE:
                oaModel.submitCollaborative(toDoCommit.getCaseId(), toDoCommit.getStepId(),
                        toDoCommit.getResult(), toDoCommit.getOpinion(), callback);
                break;
            case COLLABORATIVE:
                oaModel.collaborativeProcess(toDoCommit.getStepId(), toDoCommit.getTargetExecutorIds(),
                        toDoCommit.getOpinion(), toDoCommit.getFormData(), callback);
                break;
            case COPY:
                oaModel.copyProcess(toDoCommit.getStepId(), toDoCommit.getTargetExecutorIds(),
                        toDoCommit.getOpinion(), toDoCommit.getFormData(), callback);
                break;
            case DELETE:
                oaModel.deleteCase(toDoCommit.getCaseId(), callback);
                break;
            case STOP:
                oaModel.stop(toDoCommit.getStepId(), toDoCommit.getOpinion(), callback);
                break;
            case BACK:
                oaModel.back(toDoCommit.getCaseId(), toDoCommit.getStepId(),
                        toDoCommit.getTargetStepId(), toDoCommit.getTargetStepKey(),
                        toDoCommit.getOpinion(), toDoCommit.getFormData(), callback);
                break;
            // Any other action sends no request, so no callback fires and no dialog or navigation
            // follows.
            default:
                break;
        }
    }

    private static void showHttpErrDialog(int errCode, String errMsg, final Context context,
                                          final ToDoAction toDoAction, final IOAModel oaModel,
                                          final boolean isFromIM,
                                          final Class rootActivityClass,
                                          final ToDoCommit toDoCommit) {
        OADialogManager.showHttpErrDialog((Activity) context, errCode, errMsg,
                new HttpErrDialogListener() {
                    @Override
                    public void onNetErrRefreshClick() {
                        execute(context, toDoAction, oaModel, isFromIM, rootActivityClass, toDoCommit);
                    }

                    @Override
                    public void onNetErrBackClick() {
                        ((Activity)context).finish();
                    }

                    @Override
                    public void onOtherErrBackClick() {
                        // Returns to the root page at once, without disabling the activity or
                        // waiting.
                        jumpToRootPage(context, isFromIM, rootActivityClass, false);
                    }
                });
    }

    private static void jumpToRootPage(final Context context, boolean isFromIM,
                                       Class rootActivityClass, boolean delayed) {
        final Intent intent = new Intent();

        if (isFromIM) {
            intent.setClassName(context.getPackageName(),
                    "com.brivazo.tt.ui.activity.MessageActivity");
            // The to-do count is refreshed only on this IM path; a jump to rootActivityClass
            // leaves it as it is.
            TodoObservable.getInstance(context).updateCount();
        } else {
            intent.setClass(context, rootActivityClass);
            // CLEAR_TOP with SINGLE_TOP reuses an existing root instance and finishes the
            // activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        // On the delayed path, disableActivity runs first, then startActivity is posted to
        // mHandler to run 1000 ms later.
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
