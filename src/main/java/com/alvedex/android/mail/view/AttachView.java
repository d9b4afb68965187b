/*
 * Shows one mail attachment as an icon or image thumbnail, a size label, an upload progress bar
 * and a failed marker. updateView binds a MailAttachFile and fills the row from its
 * AttachmentModel, and the upload listener then moves the bar until the transfer ends. The
 * listener is registered with the upload manager for the bound file only while the view is
 * attached to a window, and the attach, detach and rebind steps keep that registration paired.
 * Child views are found in onFinishInflate, so updateView must run after inflation.
 */
package com.alvedex.android.mail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvedex.android.libs.file.filetransfer.AlvedexFileUploadManager;
import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.file.filetransfer.IFileTransferListener;
import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.fileuploader.MailAttachFile;
import com.alvedex.android.mail.model.AttachmentModel;
import com.torrivia.android.basic.util.ImageUtil;

import java.io.File;

public class AttachView extends RelativeLayout {
    Logger log = Logger.getLogger(AttachView.class);
    TextView          attachment_tv;
    ImageView         attachment_img;
    ProgressBar       progressbar;
    View              mFailedIv;
    AttachmentModel   mAttachmentModel;
    MailAttachFile    mAttachFile;
    /**
     * Receives upload callbacks for mAttachFile, and gets them only while it is registered through
     * onAttachedToWindow or updateView.
     */
    IFileTransferListener mUploadListener = new IFileTransferListener() {
        @Override
        public void onReady(FileModel file) {

        }


        @Override
        public void onStart(FileModel file) {
            log.d("onStart:" + file.getLocalPath());
        }

        @Override
        public void onUpdate(FileModel file, long completeCount, long totalCount) {
            log.d("onUpdate:" + file.getLocalPath());
            progressbar.setVisibility(View.VISIBLE);
            progressbar.setMax(10000);
            // The bar uses a 0..10000 scale, and completeCount is long, so the product is formed
            // in long before the cast. For example, 512 of 2048 bytes gives 10000*512/2048 = 2500,
            // which is a quarter of the bar.
            progressbar.setProgress((int) (10000 * completeCount / totalCount));
        }

        @Override
        public void onFailure(FileModel file, int errCode, String errMsg) {
            onFinish(file);
        }

        @Override
        public void onSuccess(FileModel file) {
            onFinish(file);
        }

        @Override
        public void onCancelled(FileModel file) {
            onFinish(file);
        }

        // Success, failure and cancel all end here: the bar is hidden and the failed marker is
        // reapplied from mAttachmentModel.isFailed, not from the callback's error code.
        public void onFinish(FileModel file) {
            progressbar.setVisibility(View.GONE);
            handleFailedView();
            log.d("onFinish:" + file.getLocalPath());
        }
    };

    public AttachView(Context context) {
        super(context);
    }

    public AttachView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttachView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFailedIv = findViewById(R.id.failed_iv);
        attachment_img = (ImageView) findViewById(R.id.attachment_img);
        attachment_tv = (TextView) findViewById(R.id.attachment_tv);
        progressbar = (ProgressBar) findViewById(R.id.attachment_progress);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A file bound before the view was attached is registered here, because updateView
        // registers right away only when the view is already attached.
        if(mAttachFile != null) {
            AlvedexFileUploadManager.getInstance(getContext()).registerListener(mAttachFile, mUploadListener);
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops callbacks from reaching a view that is no longer on
        // screen.
        if(mAttachFile != null) {
            AlvedexFileUploadManager.getInstance(getContext()).unRegisterListener(mAttachFile, mUploadListener);
        }
    }


    /**
     * Shows either the failed marker or the size text, never both. INVISIBLE keeps the hidden
     * view's space so the row does not shift.
     */
    void handleFailedView() {
        if(mAttachmentModel.isFailed) {
            mFailedIv.setVisibility(View.VISIBLE);
            attachment_tv.setVisibility(View.INVISIBLE);
        } else {
            mFailedIv.setVisibility(View.INVISIBLE);
            attachment_tv.setVisibility(View.VISIBLE);
        }
    }

    public void updateView(MailAttachFile attachment) {
        // The old file's listener is removed before mAttachFile is replaced, otherwise callbacks
        // for the previous attachment would keep updating this row.
        if(mAttachFile != null) {
            AlvedexFileUploadManager.getInstance(getContext()).unRegisterListener(mAttachFile, mUploadListener);
        }
        // A non-null window token means the view is attached. When it is null, onAttachedToWindow
        // registers the new file later.
        if(getWindowToken() != null) {
            AlvedexFileUploadManager.getInstance(getContext()).registerListener(attachment, mUploadListener);
        }
        mAttachFile = attachment;
        mAttachmentModel = attachment.getAttachmentModel();
        handleFailedView();
        String sizeText;
        int iconRid;
        // With no local file path, the size comes from the model's display string, the icon comes
        // from the attachment name, and no upload bar is shown.
        if (TextUtils.isEmpty(mAttachmentModel.attachmentFile)) {
            sizeText = mAttachmentModel.attachmentSizeDisplay;
            iconRid = FileUtil.getFileIcon(mAttachmentModel.attachmentName);
            attachment_img.setImageResource(iconRid);
            progressbar.setVisibility(View.GONE);
        } else {
            File attachFile = new File(mAttachmentModel.attachmentFile);
            // With a local path, the size label is derived from the file's current length on disk.
            sizeText = FileUtil.getMemorySizeString(attachFile.length());
            iconRid = FileUtil.getFileIcon(mAttachmentModel.attachmentFile);
            if (FileUtil.isImage(mAttachmentModel.attachmentFile)) {
                ImageUtil.loadSdCardImage(mAttachmentModel.attachmentFile, attachment_img);
            } else {
                attachment_img.setImageResource(iconRid);
            }
            if (!mAttachmentModel.uploadFinish) {
                progressbar.setVisibility(View.VISIBLE);
                progressbar.setMax(10000);
                // When maxSize is not positive, the progress is left unchanged. For example,
                // uploadSize 300 of maxSize 1200 gives 10000*300/1200 = 2500.
                if(mAttachmentModel.maxSize > 0) {
                    progressbar.setProgress((int) (10000 * mAttachmentModel.uploadSize / mAttachmentModel.maxSize));
                }
            } else {
                progressbar.setVisibility(View.GONE);
            }
        }
        attachment_tv.setText(sizeText);
    }
}
