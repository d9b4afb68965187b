/*
 * Sends one mail, or saves it as a draft, on a dedicated HandlerThread and reports start, progress
 * and a final result to registered listeners. sendMail sizes the progress total, starts the thread
 * and posts a SendRunnable. For PROTOCOL_TYPE_HHY accounts that runnable first uploads
 * attachments, started on the handler of the thread that called sendMail, and blocks on a latch
 * that each upload callback releases. If the status is still START it hands the mail to
 * DataManager, and an UpdateRunnable then advances simulated progress each second. The send or
 * save callback, an upload failure or cancel sets the final status and quits the thread.
 */
package com.alvedex.android.mail.server.sendmailservice;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.alvedex.android.libs.file.filetransfer.AlvedexFileUploadManager;
import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.file.filetransfer.IFileTransfer;
import com.alvedex.android.libs.file.filetransfer.IFileTransferListener;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.AlvedexMailDetail;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.data.IDataRequestHandle;
import com.alvedex.android.mail.data.IMailHelper;
import com.alvedex.android.mail.data.MailHelperCallback;
import com.alvedex.android.mail.fileuploader.MailAttachFile;
import com.alvedex.android.mail.model.AttachmentModel;
import com.alvedex.android.mail.model.MailAccountType;
import com.torrivia.android.basic.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

public class MailSender {


    /**
     * NONE before sendMail, START while running, then CANCEL, FAILED or SUCCESS as set by the
     * matching notify method.
     */
    public final static int STATUS_NONE = 0;
    public static final int STATUS_START = 1;
    public static final int STATUS_CANCEL = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_SUCCESS = 4;

    Logger log = Logger.getLogger(MailSender.class);

    private Context mContext;
    private AlvedexMailDetail mMailDetail;
    /**
     * Uploaders keyed by attachment file path, where a repeated path replaces the earlier entry;
     * progress sums and stop calls walk its values.
     */
    private Map<String, IFileTransfer> mUploaderHash = new ConcurrentHashMap<>();

    /**
     * Guarded by synchronizing on the list itself in add, remove and every notify loop.
     */
    List<SendListener> mListener = new ArrayList<>();
    LinkedBlockingQueue<IFileTransfer> mUploadQueue = new LinkedBlockingQueue<IFileTransfer>(1);
    private int mStatus = STATUS_NONE;

    IDataRequestHandle mSendHandle;


    private long mTotalProgress;
    private long mCurProgress;

    Handler mMainHandler;
    Handler mSendHandler;
    HandlerThread mSendHandlerThread;
    SendRunnable mSendRunable;

    /**
     * Time of the last throttled progress report, in milliseconds.
     */
    long updateTime = 0L;
    private boolean isDraft;

    public MailSender(Context context, AlvedexMailDetail mailDetail, boolean isDraft) {
        mContext = context;
        mMailDetail = mailDetail;
        this.isDraft = isDraft;
    }

    /**
     * Each terminal callback, failure, success or cancel, unregisters this listener and releases
     * one latch slot, so the wait in uploadAttachment ends once each started upload has finished
     * in any way.
     */
    class UploadListener implements IFileTransferListener {

        FileModel mFileModel;

        UploadListener(MailAttachFile fileModel) {
            mFileModel = fileModel;
        }


        @Override
        public void onReady(FileModel file) {
        }

        @Override
        public void onStart(FileModel file) {
            log.d("onStart" + file.getFileName());
        }

        @Override
        public void onUpdate(FileModel file, long progress, long total) {
            // Progress from any one uploader triggers a throttled recomputation across all
            // uploaders rather than using this file's own numbers.
            notifyProgress();
        }

        @Override
        public void onFailure(FileModel file, int code, String desc) {
            log.d("onFailure" + file.getFileName());
            // One failed attachment fails the whole send: notifyFailed stops the other uploaders,
            // and the runnable later sees FAILED and skips sending.
            notifyFailed(code, desc);

            AlvedexFileUploadManager fileUploadManager = AlvedexFileUploadManager.getInstance(mContext);
            fileUploadManager.unRegisterListener(file, this);
            countDownLatch.countDown();
        }

        @Override
        public void onSuccess(FileModel file) {
            log.d("onSuccess" + file.getFileName());

            AlvedexFileUploadManager fileUploadManager = AlvedexFileUploadManager.getInstance(mContext);
            fileUploadManager.unRegisterListener(file, this);
            countDownLatch.countDown();
        }

        @Override
        public void onCancelled(FileModel file) {
            AlvedexFileUploadManager fileUploadManager = AlvedexFileUploadManager.getInstance(mContext);
            fileUploadManager.unRegisterListener(file, this);
            countDownLatch.countDown();
        }
    }


    public void addListener(SendListener listener) {
        synchronized (mListener) {
            // Duplicates are ignored, so a listener added twice is notified once.
            if (!mListener.contains(listener)) {
                mListener.add(listener);
            }
        }
    }

    public void removeListener(SendListener listener) {
        synchronized (mListener) {
            mListener.remove(listener);
        }
    }

    public interface SendListener {
        void onStart(AlvedexMailDetail mail);

        void onProgress(AlvedexMailDetail mail, long progress, long total);

        void onSuccess(AlvedexMailDetail mail);

        void onFailed(AlvedexMailDetail mail, int code, String desc);

        void onCancel(AlvedexMailDetail mail);

    }

    private void notifyStart() {
        mStatus = STATUS_START;
        log.d("notifyStart");
        synchronized (mListener) {
            for (SendListener l : mListener) {
                l.onStart(mMailDetail);
            }
        }
    }

    private void notifyProgress() {
        // Reports at most once per TIME_DURATION (1000 ms); calls inside that window are dropped,
        // not queued.
        if (System.currentTimeMillis() - updateTime >= TIME_DURATION) {
            updateTime = System.currentTimeMillis();
            Collection<IFileTransfer> fileUploaders = mUploaderHash.values();
            long progress = 0;
            for (IFileTransfer fileUploader : fileUploaders) {
                progress += fileUploader.getProgress();
            }
            notifyProgress(progress);
        }
    }


    private void notifyProgress(long progress) {
        // Progress after a final status is dropped, which silences UpdateRunnable ticks that land
        // after success, failure or cancel.
        if (mStatus != STATUS_START) {
            log.e("Status is not START,  curStatus %d", mStatus);
            return;
        }
        mCurProgress = progress;

        synchronized (mListener) {
            for (SendListener l : mListener) {
                l.onProgress(mMailDetail, mCurProgress, mTotalProgress);
            }
        }
    }


    private void notifyFailed(int code, String desc) {
        log.d("notifyFailed  errCode " + code + "errMsg: " + desc);
        // Only the first failure is reported; later upload failures, or a send failure after one,
        // return here.
        if (mStatus == STATUS_FAILED) {
            log.d("already failed");
            return;
        }
        mStatus = STATUS_FAILED;
        Collection<IFileTransfer> fileUploaders = mUploaderHash.values();
        for (IFileTransfer fileUploader : fileUploaders) {
            fileUploader.stop();
        }
        synchronized (mListener) {
            for (SendListener l : mListener) {
                l.onFailed(mMailDetail, code, desc);
            }
        }
        stopThread();
    }

    private void notifySuccess() {
        mStatus = STATUS_SUCCESS;
        log.d("notifySuccess");
        synchronized (mListener) {
            for (SendListener l : mListener) {
                l.onSuccess(mMailDetail);
            }
        }
        stopThread();
    }

    /**
     * Stops the update ticks first, while mSendHandler is still set so their callbacks can be
     * removed, then clears the handler so initSendHandlerThread builds a new thread on the next
     * sendMail.
     */
    private void stopThread() {
        if (mSendRunable != null) {
            mSendRunable.quit();
        }

        if (mSendHandlerThread != null) {
            mSendHandler = null;
            mSendHandlerThread.quit();
        }
    }

    private void notifyCancel() {
        mStatus = STATUS_CANCEL;
        log.d("notifyCancel");
        synchronized (mListener) {
            for (SendListener l : mListener) {
                l.onCancel(mMailDetail);
            }
        }
        stopThread();
    }

    public void sendMail() {

        List<AttachmentModel> attachList = mMailDetail.attachments;
        long attTotal = 0;
        for (AttachmentModel att : attachList) {
            attTotal += att.attachmentSize;
        }
        // Attachments count as 90% of the total and the remaining 10% covers the send itself: 900
        // bytes of attachments give 10 * 900 / 9 = 1000.
        mTotalProgress = 10L * attTotal / 9L;
        // With no attachment bytes the total would be 0, so a fixed 1000 units is used and the
        // whole bar comes from the simulated updates.
        if (mTotalProgress == 0) {
            mTotalProgress = 1000;
        }
        // Bound to the Looper of the calling thread, which must have one; upload starts are posted
        // to it.
        mMainHandler = new Handler();
        initSendHandlerThread();
        // The status must be START before the runnable is posted, because notifyProgress and the
        // post-upload check in run both require it.
        notifyStart();

        mSendRunable = new SendRunnable(mMailDetail);
        mSendHandler.post(mSendRunable);
    }

    private void initSendHandlerThread() {
        // A thread is created only when no send handler is active.
        if (mSendHandler == null) {
            mSendHandlerThread = new HandlerThread("SendMailThread");
            mSendHandlerThread.start();
            mSendHandler = new Handler(mSendHandlerThread.getLooper());
        }
    }

    class SendRunnable implements Runnable {

        AlvedexMailDetail mMailDetail;

        SendRunnable(AlvedexMailDetail mailDetail) {
            mMailDetail = mailDetail;
        }

        /**
         * Cleared by quit so a pending UpdateRunnable stops re-posting itself.
         */
        boolean isRun = false;
        UpdateRunnable mUpdateRunnable;

        @Override
        public void run() {
            log.d("send Run");
            isRun = true;
            AlvedexAccount account = DataManager.getInstance(mContext).getAccount(mMailDetail.accountId);
            // Only accounts of this protocol upload attachments here; others go straight to
            // sending.
            if (account.protocolType == MailAccountType.PROTOCOL_TYPE_HHY) {
                List<AttachmentModel> attchList = getAttachList(mMailDetail.attachments);
                uploadAttachment(attchList);
            }
            // After uploads, reports the summed uploader progress, subject to the one-second
            // throttle.
            notifyProgress();

            // An upload failure or a cancel has changed the status, so the mail is neither sent
            // nor saved.
            if (mStatus != STATUS_START) {
                log.d("status " + mStatus);
                return;
            }
            if (isDraft) {
                saveDraft(mMailDetail);
            } else {
                sendMail(mMailDetail);
            }

            // Simulated progress covers what uploads did not reach, e.g. a total of 1000 with 900
            // reached leaves 100.
            long remain = mTotalProgress - mCurProgress;
            mUpdateRunnable = new UpdateRunnable(remain);
            mSendHandler.postDelayed(mUpdateRunnable, TIME_DURATION);
        }

        public void quit() {
            isRun = false;
            if (mUpdateRunnable != null && mSendHandler != null) {
                mSendHandler.removeCallbacks(mUpdateRunnable);
            }
        }

        class UpdateRunnable implements Runnable {

            int count = 0;
            long stepSize;
            int updateTimes = 0;
            long remain;

            UpdateRunnable(long remain) {
                this.remain = remain;
                stepSize = SPEED;
                // E.g. remain 100 gives 0 updates at 102400 per step, below the minimum, so the
                // step becomes 100 / 10 = 10 over 10 ticks; remain 5 000 000 keeps steps of 102400
                // over 48 ticks.
                updateTimes = (int) (remain / stepSize);
                if (updateTimes < MIN_UPDATE_TIMES) {
                    stepSize = remain / MIN_UPDATE_TIMES;
                    updateTimes = MIN_UPDATE_TIMES;
                }
            }

            @Override
            public void run() {
                mCurProgress += stepSize;
                // Capped so the reported progress never exceeds the total.
                if (mCurProgress > mTotalProgress) {
                    mCurProgress = mTotalProgress;
                }
                log.d("mCurProgress " + mCurProgress + " mTotalProgress " + mTotalProgress);
                notifyProgress(mCurProgress);
                count++;
                // Re-posts itself until the planned tick count is reached or quit clears isRun.
                if (count < updateTimes && isRun) {
                    mSendHandler.postDelayed(this, TIME_DURATION);
                }
            }
        }


    }


    private void sendMail(AlvedexMailDetail mailDetail) {
        log.d("sending mail " + mailDetail.subject);
        // The returned handle lets cancel abort the request; only onFailed and onSuccess change
        // the status.
        mSendHandle = DataManager.getInstance(mContext).sendMail(mailDetail.accountId, mailDetail, new IMailHelper.ICallback<Object>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                notifyFailed(errCode, errMsg);
            }

            @Override
            public void onSuccess(Object obj) {
                notifySuccess();

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onCancle() {
            }
        });
    }


    private void saveDraft(AlvedexMailDetail mailDetail) {
        log.d("saveDraft " + mailDetail.subject);
        // Draft saving goes through the same success and failure notifications as sending.
        mSendHandle = DataManager.getInstance(mContext).saveDraft(mailDetail.accountId, mailDetail, new MailHelperCallback<AlvedexMailDetail>() {

            @Override
            public void onSuccess(AlvedexMailDetail obj) {
                super.onSuccess(obj);
                notifySuccess();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                super.onFailed(errCode, errMsg);
                notifyFailed(errCode, errMsg);
            }
        });
    }


    public List<AttachmentModel> getAttachList(List<AttachmentModel> attachmentModels) {
        List<AttachmentModel> attList = new ArrayList<>();
        for (AttachmentModel att : attachmentModels) {
            if (isNeedUpload(att)) {
                // 选取的,没上传过的 附件
                attList.add(att);
            }
        }
        return attList;
    }

    /**
     * 来源不是 1 且本地路径为空的附件需要上传
     */
    private boolean isNeedUpload(AttachmentModel attachmentModel) {
        return attachmentModel.attachmentFrom != 1
                && TextUtils.isEmpty(attachmentModel.attachmentPath);
    }

    CountDownLatch countDownLatch;

    // 上传附件并等待全部结束，返回附件总大小
    public long uploadAttachment(List<AttachmentModel> attach_list) {
        log.d("uploadAttachment " + (attach_list == null ? 0 : attach_list.size()));
        long attTotalSize = 0;
        if (attach_list != null && !attach_list.isEmpty()) {
            int attCount = attach_list.size();
            for (AttachmentModel att : attach_list) {
                attTotalSize += att.attachmentSize;
            }
            // One slot per listed attachment, released by an upload callback, by uploadFile when
            // the file path is empty, or directly below once the status has left START.
            countDownLatch = new CountDownLatch(attCount);
            for (AttachmentModel att : attach_list) {
                if (mStatus == STATUS_START) {
                    uploadFile(att);
                } else {
                    countDownLatch.countDown();
                }
            }

            try {
                // Blocks the send thread with no timeout until every slot is released.
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return attTotalSize;
    }

    public void uploadFile(final AttachmentModel model) {
        log.d("uploadFile:" + model.attachmentFile);
        // An attachment with no file path shows a toast and releases its slot so the wait is not
        // left one short; the send goes on without it.
        if (TextUtils.isEmpty(model.attachmentFile)) {
            ToastUtil.showToast(R.string.mail_no_attach);
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
            return;
        }

        model.isFailed = false;
        AlvedexFileUploadManager fileUploadManager = AlvedexFileUploadManager.getInstance(mContext);
        MailAttachFile attachFile = new MailAttachFile(mContext, mMailDetail.accountId, model);
        // Registered before start so the listener gets every callback; the uploader is stored by
        // file path for progress sums and stop.
        final IFileTransfer uploader = fileUploadManager.registerListener(attachFile, new UploadListener(attachFile));
        mUploaderHash.put(model.attachmentFile, uploader);

        // Starts are posted to mMainHandler because the send thread calling this method is about
        // to block on the latch.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                log.d("uploadFile start" + model.attachmentFile);
                uploader.start();

            }
        });

    }

    public boolean isSending() {
        // NONE counts as sending, so a sender created but not yet started reports true.
        return (mStatus == STATUS_START || (mStatus == STATUS_NONE));
    }

    /**
     * Stops uploads and the network request first; notifyCancel then sets CANCEL, which makes run
     * return without sending if uploads were still under way.
     */
    public void cancel() {
        Collection<IFileTransfer> fileUploaders = mUploaderHash.values();
        for (IFileTransfer fileUploader : fileUploaders) {
            fileUploader.stop();
        }
        if (mSendHandle != null) {
            mSendHandle.cancel();
        }
        notifyCancel();
    }

    public int getStatus() {
        return mStatus;
    }

    public AlvedexMailDetail getMailDetail() {
        return mMailDetail;
    }

    public long getTotal() {
        return mTotalProgress;
    }

    public long getProgress() {
        return mCurProgress;
    }


    /**
     * Interval in milliseconds for both the progress throttle and the simulated update ticks.
     */
    final static long TIME_DURATION = 1000;
    final static long SPEED = 1024 * 100; // 100k
    final static int MIN_UPDATE_TIMES = 10; // 最小更新次数

}
