/*
 * Renders a file message bubble and keeps its status text and progress bar in step with a file
 * transfer. render picks the download manager when the message id is not marked as failed and the
 * upload manager otherwise. It builds an IMFileEntity from the message's content, registers the
 * shared listener and keeps the IFileTransfer handle that comes back. Each listener callback posts
 * to the UI thread, drops events whose unique id differs from the current entity, writes the new
 * state into contentEntity.fileStstus and refreshes the view. The listener is unregistered on
 * detach and before each re-render and registered again on attach, so a reused row follows only
 * the message it currently shows.
 */
package com.brivazo.tt.ui.widget.message;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvedex.android.libs.file.filetransfer.BaseFileTransferManager;
import com.alvedex.android.libs.file.filetransfer.AlvedexFileDownloadManager;
import com.alvedex.android.libs.file.filetransfer.AlvedexFileUploadManager;
import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.file.filetransfer.IFileTransfer;
import com.alvedex.android.libs.file.filetransfer.IFileTransferListener;
import com.alvedex.android.libs.util.FileUtil;
import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.file.IMFileEntity;
import com.brivazo.tt.imservice.entity.FileContentEntity;
import com.brivazo.tt.imservice.entity.FileMessage;
import com.brivazo.tt.imservice.manager.IMTimeManager;
import com.brivazo.tt.imservice.support.SequenceNumberMaker;
import com.brivazo.tt.ui.activity.IMFileDetailActivity;
import com.brivazo.tt.utils.IMUIHelper;

public class FileRenderView extends BaseMsgRenderView {

    private View messageContent;
    private ImageView fileType;
    private TextView fileName;
    private TextView fileSize;
    private TextView fileStatus;
    private ProgressBar progressBar;

    /**
     * True unless SequenceNumberMaker reports this message id as failed; selects the download
     * rather than the upload manager and is sent to the detail screen inverted as isFromUpload.
     */
    private boolean isMsgSended = false;

    private FileMessage fileMessage = null;
    private FileContentEntity contentEntity = null;

    /**
     * Built in render and null when the message has no content entity; attach and detach check it
     * before touching the manager.
     */
    private IMFileEntity imFileEntity = null;

    /**
     * Reassigned on every render via getInstance, so attach and detach act on whichever manager
     * the last render chose.
     */
    private BaseFileTransferManager mFileTransferManager                    = null;

    /**
     * One listener object per view, reused across renders. Every callback posts its work to this
     * view, so fields and child views are changed on the UI thread, and each callback compares
     * unique ids so that events for another file are ignored.
     */
    private IFileTransferListener                    mFileTransferListener  = new IFileTransferListener() {
        @Override
        public void onReady(FileModel f) {
        }

        @Override
        public void onStart(final FileModel f) {
            //切回调线程
            post(new Runnable() {
                @Override
                public void run() {
                    logger.d("---observer---fileRender--onStart! status : %d", mFileTransfer.getStatus());
                    // Only an event for the entity this row currently shows changes its state.
                    if (f.getUniqueID().equals(imFileEntity.getUniqueID())) {
                        // 传输中
                        contentEntity.fileStstus = IFileTransfer.STATUS_START;
                        updateView();
                    }
                }
            });
        }

        @Override
        public void onUpdate(final FileModel f, final long progress, final long totalLenght) {
            //切回调线程
            post(new Runnable() {
                @Override
                public void run() {
                    logger.d("---observer---fileRender--update! --->" + f.getFileName() + "--key-->" + f.getUniqueID());
                    if (f.getUniqueID().equals(imFileEntity.getUniqueID())) {
                        // 传输中
                        contentEntity.fileStstus = IFileTransfer.STATUS_START;
                        progressBar.setVisibility(View.VISIBLE);
                        fileStatus.setVisibility(View.GONE);
                        // The bar's max is 1000, so progress is scaled to per-mille in long before
                        // the int cast: 250 of 1000 bytes gives 250 * 1000 / 1000 = 250, a quarter
                        // bar. Unlike the other callbacks this sets the views directly instead of
                        // calling updateView.
                        progressBar.setProgress((int) (progress * 1000 / totalLenght));
                    }
                }
            });
        }

        @Override
        public void onFailure(final FileModel f, int errCode, String errMsg) {
            post(new Runnable() {
                @Override
                public void run() {
                    logger.d("---observer---fileRender--fail! status : %d", mFileTransfer.getStatus());
                    if (f.getUniqueID().equals(imFileEntity.getUniqueID())) {
                        // 传输失败
                        contentEntity.fileStstus = IFileTransfer.STATUS_FAILED;
                        updateView();
                    }
                }
            });
        }

        @Override
        public void onSuccess(final FileModel f) {
            post(new Runnable() {
                @Override
                public void run() {
                    logger.d("---observer---fileRender--finish! status : %d", mFileTransfer.getStatus());
                    if (f.getUniqueID().equals(imFileEntity.getUniqueID())) {
                        // 传输完成
                        contentEntity.fileStstus = IFileTransfer.STATUS_SUCCESS;
                        updateView();
                    }
                }
            });
        }

        @Override
        public void onCancelled(final FileModel f) {
            post(new Runnable() {
                @Override
                public void run() {
                    logger.d("---observer---fileRender--cancel! status : %d", mFileTransfer.getStatus());
                    if (f.getUniqueID().equals(imFileEntity.getUniqueID())) {
                        // 传输取消
                        contentEntity.fileStstus = IFileTransfer.STATUS_CANCEL;
                        updateView();
                    }
                }
            });
        }
    }  ;
    /**
     * Handle returned by registerListener; updateView and the click handler read its status and
     * progress, so render must set it before either runs.
     */
    IFileTransfer mFileTransfer = null;

    /**
     * Inflates the mine or other layout, whose root must be a FileRenderView for the cast to hold;
     * attachToRoot is false so the caller adds the row itself, and isMine and parentView are set
     * before any render.
     */
    public static FileRenderView inflater(Context context, ViewGroup viewGroup,
                                          boolean isMine) {
        int resource = R.layout.tt_mine_file_message_item;
        if (!isMine) {
            resource = R.layout.tt_other_file_message_item;
        }
        FileRenderView fileRenderView = (FileRenderView) LayoutInflater.from(
                context).inflate(resource, viewGroup, false);
        fileRenderView.setMine(isMine);

        fileRenderView.setParentView(viewGroup);
        return fileRenderView;
    }


    public FileRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Detaching unregisters the listener so the manager stops calling into a view that is off
     * screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        logger.d("AllFile---onDetachedFromWindow---fileRender-onDetachedFromWindow-unregister! ");
        if (imFileEntity != null)
            mFileTransferManager.unRegisterListener(imFileEntity, mFileTransferListener);
    }

    /**
     * Re-registers when a detached row returns and replaces mFileTransfer with the handle the
     * manager gives back.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        logger.d("AllFile---observer---onAttachedToWindow-onAttachedToWindow-register! ");

        if ( imFileEntity != null){
            logger.d("onAttachedToWindow: fileName -33-" + contentEntity.file_path + "--fileStatus --: " + contentEntity.localFilePath + "--uniqueID -- : " + imFileEntity.getUniqueID());
            mFileTransfer = mFileTransferManager.registerListener(imFileEntity, mFileTransferListener);
        }
    }

    /**
     * True while the transfer is queued or running; it feeds the status text in updateView.
     */
    private boolean isTransferingOrReady(IFileTransfer fileTransfer){
        return fileTransfer.isTransferReady() || fileTransfer.isTransfering();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        messageContent = findViewById(R.id.message_content);
        fileType = (ImageView) findViewById(R.id.file_type);
        fileName = (TextView) findViewById(R.id.file_name);
        fileSize = (TextView) findViewById(R.id.file_size);
        fileStatus = (TextView) findViewById(R.id.file_status);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        // A max of 1000 gives per-mille resolution, and both progress computations scale to this
        // range.
        progressBar.setMax(1000);
    }

    @Override
    public void render(MessageEntity messageEntity, UserEntity userEntity, int loginId, final Context context) {
        super.render(messageEntity, userEntity, loginId, context);
        // Drops the registration tied to the previous message before this row is bound to a new
        // one, since the manager may also change below.
        if (mFileTransferManager != null)
            if (imFileEntity != null) {
                mFileTransferManager.unRegisterListener(imFileEntity, mFileTransferListener);
                logger.d("--- unRegisterListener mFileTransferManager !");
            }

        isMsgSended = !(SequenceNumberMaker.getInstance().isFailure(messageEntity
                .getMsgId()));
        mFileTransferManager = isMsgSended ?
                AlvedexFileDownloadManager.getInstance(context) :
                AlvedexFileUploadManager.getInstance(context);

        logger.d("--- init mFileTransferManager ! isMsgSended -->: " + isMsgSended );

        fileMessage = (FileMessage) messageEntity;
        contentEntity = fileMessage.getContentEntity();
        logger.d(" content:" + (contentEntity != null ? contentEntity.file_path : null));
        // With no content there is nothing to transfer: imFileEntity is cleared so attach and
        // detach skip registration, and the method returns before any child view is set.
        if (contentEntity == null) {
            logger.e("-------------contentEntity----------" + (contentEntity == null));
            imFileEntity = null;
            return;
        }
        String fromId = "";
        String fileUrl = contentEntity.file_path;

        // The entity is built from an empty fromId, the file path, the fileId and the message
        // itself.
        imFileEntity = new IMFileEntity(fromId,fileUrl,contentEntity.fileId,fileMessage);
        // The status and progress of this handle drive the first updateView at the end of render.
        mFileTransfer = mFileTransferManager.registerListener(imFileEntity, mFileTransferListener); // 获取文件传输的状态
        int status = mFileTransfer.getStatus();

        logger.d("render: fileName -11-" + contentEntity.file_path + "--fileStatus --: " + status + "--uniqueID -- : " + imFileEntity.getUniqueID());

        // file_path serves both to choose the type icon and as the shown name.
        fileType.setImageResource(IMUIHelper.getFileTypeResId(contentEntity.file_path));
        fileName.setText(contentEntity.file_path);
        fileSize.setText(FileUtil.formetFileSize(contentEntity.file_size));
        messageContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), IMFileDetailActivity.class);
                intent.putExtra("fileModel", imFileEntity);
                // Extras for the detail screen: isFromUpload is the inverse of isMsgSended, and
                // isUploadFinished is added only when the transfer already succeeded or the
                // message is not marked failed.
                intent.putExtra("isFromUpload", !isMsgSended);  // 上传
                intent.putExtra("createTime", imFileEntity.getCreate_time());
                intent.putExtra("validTime", imFileEntity.getValid_time());
                intent.putExtra("dValuesSerAndClient", IMTimeManager.instance().getdValuesSerAndClient());
                intent.putExtra("isStopWhenExit", false);   // 退出不取消下载

                logger.d("render: fileName -11-" + contentEntity.file_path + "--mFileTransfer.isTransferSuccess() --: " + mFileTransfer.isTransferSuccess());
                if (mFileTransfer.isTransferSuccess() || isMsgSended)   // 下载或发送成功
                    intent.putExtra("isUploadFinished", true);
                getContext().startActivity(intent);


            }
        });

        // Draws state from the newly registered handle so the row is right before any callback
        // arrives.
        updateView();

    }


    /**
     * Builds the status text from the mine and sent flags, whether the transfer is queued or
     * running, the message status, the stored fileStstus and the local path, then shows either
     * that text or the progress bar. It needs render to have set contentEntity, imFileEntity and
     * mFileTransfer.
     */
    void updateView(){
        // 文件状态文字
        fileStatus.setText(IMUIHelper.getMyFileStatus(isMine, isMsgSended,
                isTransferingOrReady(mFileTransfer), fileMessage.getStatus(), contentEntity.fileStstus, imFileEntity.getLocalPath()));

        // 传输中或准备传输时显示进度 progressBar
        int status = mFileTransfer.getStatus();
        // Only START and READY count as in progress; any other status shows the text and hides the
        // bar with INVISIBLE, so its space stays reserved.
        if (status != IFileTransfer.STATUS_START && status != IFileTransfer.STATUS_READY) {
            loadingProgressBar.setVisibility(View.GONE);
            fileStatus.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            logger.d("render: fileName -22-" + contentEntity.file_path + "--fileStatus --: " + mFileTransfer.getStatus());
        } else {
            fileStatus.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Here progress is scaled against contentEntity.file_size: 512 of 2048 gives 512 *
            // 1000 / 2048 = 250. A size of zero or less sets 0 instead of dividing.
            progressBar.setProgress(contentEntity.file_size > 0 ? (int) ((mFileTransfer.getProgress() * 1000) / contentEntity.file_size) : 0);
        }

    }

    @Override
    public void msgFailure(MessageEntity messageEntity) {
        super.msgFailure(messageEntity);
    }

    public boolean isMine() {
        return isMine;
    }

    /**
     * isMine and parentView are BaseMsgRenderView fields; the factory sets both right after
     * inflating.
     */
    public void setMine(boolean isMine) {
        this.isMine = isMine;
    }

    public ViewGroup getParentView() {
        return parentView;
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    public View getMessageContent() {
        return messageContent;
    }


}
