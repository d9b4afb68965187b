/*
 * Shows the details of one file (icon, name, size, validity period, image preview) and drives its
 * upload or download through transfer objects from the download and upload managers. onCreateView
 * reads the file model and flags from the host activity's Intent. If the Intent has no model, the
 * one given to setFileModel is used. It then binds the views, and initRes registers
 * mTransferListener and picks a STATUS_ value that sets which of the progress row, action text and
 * bottom menu are visible. Taps on the action text and the cancel icon start, open or stop a
 * transfer according to mStatus. The listener callbacks switch to the UI thread, update mStatus
 * and the progress bar, and call initRes again to redraw. onDestroy unregisters the listener and,
 * when isStopWhenExit is set, stops the downloader.
 */
package com.alvedex.android.libs.widget.fragment;

import aar.android.chinac.com.commlibs.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvedex.android.libs.file.filetransfer.AlvedexFileDownloadManager;
import com.alvedex.android.libs.file.filetransfer.AlvedexFileUploadManager;
import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.file.filetransfer.IFileTransfer;
import com.alvedex.android.libs.file.filetransfer.IFileTransferListener;
import com.alvedex.android.libs.util.FileOpenUtil;
import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.TimeUtil;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.BaseBottomMenuView;
import com.alvedex.android.libs.widget.BottomMenuView;
import com.alvedex.android.libs.widget.base.BaseFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.Serializable;

/**
 * 类名称：AlvedexFileDetailFragment
 * 类描述：课件详情fragment
 */
public class AlvedexFileDetailFragment extends BaseFragment implements  View.OnClickListener{
    private Logger                logger         = Logger.getLogger(AlvedexFileDetailFragment.class);
    private Context               mContext;
    private AlvedexFileDownloadManager mAlvedexFileDownloadManager;
    private AlvedexFileUploadManager   mAlvedexFileUploadManager;

    RelativeLayout rlContent;
    ImageView      privewIv;
    ImageView      fileType;
    TextView       fileName;
    TextView       fileSize;
    TextView       fileQuality;
    TextView       validTime;
    LinearLayout   llDetail;
    TextView       tvAction;
    LinearLayout   llProgress;
    ProgressBar    progress;
    ImageView      ivCancelTransfer;
    LinearLayout   llDownloadTransfer;

    BottomMenuView bmvBottomMenuView;

    /**
     * mStatus holds one of these values; after initRes has run it is never STATUS_NONE, since
     * every branch of initRes and initDownloadRes assigns another value.
     */
    public static final int                   STATUS_NONE             = 0; //无效的状态
    public static final int                   STATUS_BEFORE_UPLOAD    = 1; //上传之前
    public static final int                   STATUS_UPLOADING        = 2; //上传中
    public static final int                   STATUS_UPLOADED         = 3; //上传完成
    public static final int                   STATUS_BEFORE_DOWNLOAD  = 4; //下载之前
    public static final int                   STATUS_DOWNLOADING      = 5; //下载中
    public static final int                   STATUS_DOWNLOADED       = 6; //下载完成
    private             int                   mStatus                 = STATUS_NONE;

    static final String KEY_ATTACH             = "file";
    public static final String KEY_FILE_MODEL           = "fileModel";
    public static final String KEY_IS_FROM_UPLOAD       = "isFromUpload";
    public static final String KEY_IS_UPLOAD_FINISHED   = "isUploadFinished";
    public static final String KEY_IS_STOP_WHEN_EXIT    = "isStopWhenExit";
    public static final String KEY_FILE_CREATE_TIME     = "createTime";
    public static final String KEY_FILE_VALID_TIME      = "validTime";
    /**
     * The extra under this key is an int count of seconds; initData multiplies it by 1000 to get
     * milliseconds.
     */
    public static final String KEY_DVALUES_CLINE_SERVER = "dValuesSerAndClient";
    public static final String KEY_IS_AUTO_PREVIEW      = "isAutoPreview";

    protected FileModel mFileModel;
    private boolean isFromUpload       = false;
    private boolean isUploadFinished   = false;
    private boolean isStopWhenExit     = true;
    private boolean isFileOutOfTime    = false;
    private boolean isShowValidTime    = false;
    /**
     * A value of -1 means the extra was absent; the validity row is shown only when both the valid
     * time and the create time are above zero.
     */
    private int     fileValidTime      = -1;
    private long    fileCreateTime     = -1;
    private long    dValuesSerAndClient = 0;
    //自动预览
    private boolean isAutoPreview      = false;
    /**
     * Set by doAction when it starts a download, so the auto preview in initDownloadRes starts the
     * download at most once even though initRes runs again after a cancel or a failure.
     */
    private boolean isStartDownloadInvoked = false;


    /**
     * downloader is obtained on every initRes; uploader only when isFromUpload is set.
     */
    protected IFileTransfer downloader = null;
    protected IFileTransfer uploader   = null;

    public interface IOnButtonClickListener {
        void onClick(int buttonId, View v, FileModel file);
    }

    IOnButtonClickListener mOnButtonClickListener;
    /**
     * May be set by setButtons before the view exists; onCreateView passes it on once
     * bmvBottomMenuView is bound.
     */
    int[]                  btnIds;

    public static AlvedexFileDetailFragment newInstance() {
        AlvedexFileDetailFragment f = new AlvedexFileDetailFragment();
        return f;
    }

    public void setFileModel(FileModel fileModel){
        mFileModel = fileModel;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initData sets the flags and model that initRes reads, bindView must
        // find the views before initRes touches them, and setButtons runs last so it can see the
        // uploader and hide the menu during an upload.
        View rootView = inflater.inflate(R.layout.lib_fragment_file_detail, null);

        initData();
        bindView(rootView);
        initRes(mFileModel);
        setButtons(btnIds);

        return rootView;
    }
    private void initData() {
        // The Intent extra replaces a model given through setFileModel only when it is present.
        Serializable modelObject = getActivity().getIntent().getSerializableExtra(KEY_FILE_MODEL);
        if(modelObject != null) {
            mFileModel = (FileModel) modelObject;
            logger.i("mFileModel : %s", mFileModel.toString());
        }
        isFromUpload = getActivity().getIntent().getBooleanExtra(KEY_IS_FROM_UPLOAD, false);
        logger.d("mFileModel = " + mFileModel);
        logger.d("isFromUpload = " + isFromUpload);

        isUploadFinished = getActivity().getIntent().getBooleanExtra(KEY_IS_UPLOAD_FINISHED, false);
        logger.d("isUploadFinished = " + isUploadFinished);

        isStopWhenExit = getActivity().getIntent().getBooleanExtra(KEY_IS_STOP_WHEN_EXIT, true);
        logger.d("isStopWhenExit = " + isStopWhenExit);

        fileCreateTime = getActivity().getIntent().getLongExtra(KEY_FILE_CREATE_TIME, -1);
        logger.d("fileCreateTime = " + fileCreateTime);
        fileValidTime = getActivity().getIntent().getIntExtra(KEY_FILE_VALID_TIME, -1);
        logger.d("fileValidTime = " + fileValidTime);

        // Example: an offset extra of 5 gives 5000 ms, and a clock reading of 1,000,000 ms becomes
        // 995,000 ms before the file's validity window is checked.
        if (fileCreateTime > 0 && fileValidTime > 0) {
            isShowValidTime = true;
            dValuesSerAndClient = getActivity().getIntent().getIntExtra(KEY_DVALUES_CLINE_SERVER, 0) * 1000;
            long currentTime = System.currentTimeMillis() - dValuesSerAndClient;
            // The file counts as out of time exactly when TimeUtil reports that the adjusted
            // current time is outside the window.
            isFileOutOfTime = TimeUtil.isFileInVilidTime(fileCreateTime, fileValidTime, currentTime) ? false : true;
        }
        else {
            isShowValidTime = false;
        }

        //自动预览
        isAutoPreview = getActivity().getIntent().getBooleanExtra(KEY_IS_AUTO_PREVIEW, false);
        logger.d("isAutoPreview = " + isAutoPreview);
    }

    private void bindView(View rootView) {
        rlContent = (RelativeLayout) rootView.findViewById(R.id.rl_file_detail_content);
        privewIv = (ImageView) rootView.findViewById(R.id.iv_privew);
        fileType = (ImageView) rootView.findViewById(R.id.file_type);
        fileName = (TextView) rootView.findViewById(R.id.file_name);
        fileSize = (TextView) rootView.findViewById(R.id.file_size);
        validTime = (TextView) rootView.findViewById(R.id.valid_time);
        llDetail = (LinearLayout) rootView.findViewById(R.id.ll_detail);
        tvAction = (TextView) rootView.findViewById(R.id.tv_file_detail_action);
        fileQuality = (TextView) rootView.findViewById(R.id.file_quality);
        llProgress = (LinearLayout) rootView.findViewById(R.id.ll_file_detail_progress);
        progress = (ProgressBar) rootView.findViewById(R.id.progress);
        ivCancelTransfer = (ImageView) rootView.findViewById(R.id.iv_file_detail_progress_cancel_transfer);

        bmvBottomMenuView = (BottomMenuView) rootView.findViewById(R.id.bmv_file_detail_bottom_menu_view);
        bmvBottomMenuView.setFirstButtonStriking(false);
        // Bottom menu presses go to mOnBottomButtonClickListener, which forwards them with the
        // current file.
        bmvBottomMenuView.setOnButtonClickListenerClick(mOnBottomButtonClickListener);

        tvAction.setOnClickListener(this);
        ivCancelTransfer.setOnClickListener(this);
    }


    private void initRes(FileModel fileEntity) {
        mAlvedexFileDownloadManager = AlvedexFileDownloadManager.getInstance(mContext);
        // registerListener hands back the transfer object for this file; its status, progress,
        // start and stop are used throughout. Both managers are reached through getInstance.
        downloader = mAlvedexFileDownloadManager.registerListener(mFileModel, mTransferListener);

        //draw icons
        int fileIconRes = FileUtil.getFileIcon(fileEntity.getLocalPath());
        fileType.setImageResource(fileIconRes);

        fileName.setText(fileEntity.getFileName());
        fileSize.setText(FileUtil.formetFileSize(fileEntity.getSize()));

        // An upload screen has three cases: already uploaded (then shown like a download), upload
        // in progress, or not yet started.
        if (isFromUpload) {
            mAlvedexFileUploadManager = AlvedexFileUploadManager.getInstance(mContext);
            uploader = mAlvedexFileUploadManager.registerListener(mFileModel, mTransferListener);
            logger.d("uploader = " + uploader);
            logger.d("uploader.getStatus()" + uploader.getStatus());

            // A true isUploadFinished from the Intent forces the uploaded state even when the
            // uploader does not report success.
            if (uploader.isTransferSuccess() || isUploadFinished) {
                logger.d("uploader.isTransferSuccess() = " + uploader.isTransferSuccess());
                mStatus= AlvedexFileDetailFragment.STATUS_UPLOADED;
                initDownloadRes(fileEntity);
            } else {
                if (uploader.isTransfering()) {
                    logger.d("uploader.isTransfering() = " + uploader.isTransfering());

                    mStatus= STATUS_UPLOADING;
                    bmvBottomMenuView.setVisibility(View.GONE);
                    // Progress is a percentage computed in long arithmetic before the int cast;
                    // 250 of 1000 bytes gives 25.
                    progress.setProgress(
                            (int) (uploader.getProgress() * 100 / mFileModel.getSize()));
                    llProgress.setVisibility(View.VISIBLE);
                    tvAction.setVisibility(View.GONE);
                    fileQuality.setVisibility(View.GONE);
                } else {
                    logger.d("before upload");
                    mStatus= STATUS_BEFORE_UPLOAD;
                    bmvBottomMenuView.setVisibility(View.GONE);
                    llProgress.setVisibility(View.GONE);
                    tvAction.setVisibility(View.VISIBLE);
                    fileQuality.setVisibility(View.GONE);

                    tvAction.setText(getString(R.string.lib_reupload));
                }
            }
        }
        else {
            initDownloadRes(fileEntity);
        }

        // The validity row appears only for files not yet on disk; an expired file also loses its
        // action text, so it cannot be downloaded from here.
        boolean isDownloaded = FileUtil.isFileDownloaded(fileEntity.getLocalPath(), fileEntity.getSize());
        if (isShowValidTime && !isDownloaded) {
            validTime.setVisibility(View.VISIBLE);
            String protectTime;
            if (isFileOutOfTime) {
                protectTime = mContext.getString(R.string.lib_file_invalidate);
                if (!isDownloaded) {
                    tvAction.setVisibility(View.GONE);
                }
            }
            else {
                // For a file still in time, the text is the "valid" label followed by the time
                // string TimeUtil builds from the valid time and the create time.
                protectTime = mContext.getString(R.string.lib_file_validate) + TimeUtil
                        .getFileVilidTime(fileValidTime, fileCreateTime);
            }
            validTime.setText(protectTime);
        } else {
            validTime.setVisibility(View.GONE);
        }
    }

    /**
     * The checks are tried in order: an active download wins, then a complete local file, else the
     * file is waiting to be downloaded. The bottom menu is shown in all three cases when buttons
     * were set.
     */
    private void initDownloadRes(FileModel fileEntity) {
        boolean isDownloaded = FileUtil.isFileDownloaded(fileEntity.getLocalPath(), fileEntity.getSize());
        if (downloader.isTransfering()) {
            mStatus= STATUS_DOWNLOADING;
            progress.setProgress(
                    (int) (downloader.getProgress() * 100 / mFileModel.getSize()));
            llProgress.setVisibility(View.VISIBLE);
            tvAction.setVisibility(View.GONE);
            fileQuality.setVisibility(View.GONE);
        } else if (isDownloaded) {
            mStatus= STATUS_DOWNLOADED;
            llProgress.setVisibility(View.GONE);
            tvAction.setVisibility(View.VISIBLE);
            fileQuality.setVisibility(View.VISIBLE);

            tvAction.setText(getString(R.string.lib_open));

            showPreview(fileEntity.getLocalPath());
        }
        else {
            mStatus= STATUS_BEFORE_DOWNLOAD;
            llProgress.setVisibility(View.GONE);
            tvAction.setVisibility(View.VISIBLE);
            fileQuality.setVisibility(View.VISIBLE);

            tvAction.setText(getString(R.string.download));

            // For images with auto preview on, the download starts by itself the first time, which
            // then leads to the preview once onSuccess reruns initRes.
            if (!isStartDownloadInvoked && isAutoPreview && FileUtil.isImage(mFileModel.getFileName())) {
                doAction();
            }
        }

        if (btnIds != null && btnIds.length > 0) {
            bmvBottomMenuView.setVisibility(View.VISIBLE);
        }
    }

    private void showPreview(String localPath) {
        //实时预览
        if (FileUtil.isImage(localPath)) {
            ImageLoader.getInstance().displayImage("file://" + localPath, privewIv, options);
            rlContent.setVisibility(View.GONE);
            privewIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Can be called before the view exists; the ids are kept and applied from onCreateView. While
     * an upload is neither successful nor marked finished, the menu is hidden.
     */
    public void setButtons(int[] ids) {
        btnIds = ids;
        if (bmvBottomMenuView != null) {
            bmvBottomMenuView.setButtons(ids);

            //自定义课件界面上传状态下不显示底部菜单
            if(isFromUpload && uploader != null && !uploader.isTransferSuccess() && !isUploadFinished) {
                bmvBottomMenuView.setVisibility(View.GONE);
            }
        }
    }

    public void setOnButtonClickListener(IOnButtonClickListener listener) {
        mOnButtonClickListener = listener;
    }

    /**
     * Images are cached in memory and on disk, use placeholders while loading and on failure, are
     * decoded in RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888) and start loading after
     * 100 ms.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(R.drawable.lib_image_default)
            .showImageOnFail(R.drawable.lib_image_error)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
            .considerExifParams(true).build();

    /**
     * The cancel icon only stops a transfer that is still running; the resulting onCancelled
     * callback redraws the screen.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_file_detail_action) {
            doAction();
        } else if (id == R.id.iv_file_detail_progress_cancel_transfer) {
            if (mStatus == STATUS_UPLOADING) {
                if (uploader.isTransfering()) {
                    uploader.stop();
                }

            } else if (mStatus == STATUS_DOWNLOADING) {
                if (downloader.isTransfering()) {
                    downloader.stop();
                }
            }
        }
    }

    /**
     * Only the three waiting or finished states do anything; taps in any other state are ignored.
     * Opening shows a toast when no app can handle the file.
     */
    private void doAction() {
        if (mStatus == STATUS_BEFORE_UPLOAD) {
            uploader.start();
        } else if (mStatus == STATUS_BEFORE_DOWNLOAD) {
            downloader.start();
            this.isStartDownloadInvoked = true;
        } else if (mStatus == STATUS_DOWNLOADED) {
            if(!FileOpenUtil.openFile(mContext, mFileModel.getLocalPath())) {
                ToastUtil.show(mContext, R.string.lib_toast_not_find_the_app_to_open_the_file_tip);
            }
        }
    }

    /**
     * The host must set a listener with setOnButtonClickListener before any bottom button is
     * pressed, since this forwards the press to it.
     */
    BaseBottomMenuView.IOnButtonClickListener mOnBottomButtonClickListener = new BaseBottomMenuView.IOnButtonClickListener() {
        @Override
        public void onClick(int btnId, View v) {
            mOnButtonClickListener.onClick(btnId, v, mFileModel);
        }
    };

    /**
     * Toasts are suppressed for images shown with auto preview, so the automatic download runs
     * silently.
     */
    private void showToast(@StringRes int msgId){
        if(!isAutoPreview || !FileUtil.isImage(mFileModel.getFileName())) {
            ToastUtil.show(mContext, msgId);
        }
    }

    private void showToast(String msg){
        if(!isAutoPreview || !FileUtil.isImage(mFileModel.getFileName())) {
            ToastUtil.show(mContext, msg);
        }
    }

    /**
     * Each callback that touches views posts its work with runOnUiThread, so the view and mStatus
     * changes run on the main thread.
     */
    IFileTransferListener mTransferListener = new IFileTransferListener() {
        @Override
        public void onReady(FileModel file) {

        }

        @Override
        public void onStart(FileModel file) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A start moves a waiting state to its in-progress state; other states keep
                    // their value and only the views change.
                    if (mStatus == STATUS_BEFORE_UPLOAD) {
                        mStatus= STATUS_UPLOADING;

                    } else if (mStatus == STATUS_BEFORE_DOWNLOAD) {
                        mStatus= STATUS_DOWNLOADING;

                    }

                    llProgress.setVisibility(View.VISIBLE);
                    tvAction.setVisibility(View.GONE);
                    fileQuality.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onUpdate(FileModel file, final long downSize, final long fileSize) {
            logger.d("onUpdate downSize "+ downSize +" fileSize:"+ fileSize);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same percentage as in initRes; 512 of 2048 bytes gives 25.
                    progress.setProgress((int) (downSize * 100 / fileSize));
                }
            });
        }

        @Override
        public void onFailure(final FileModel file, int errCode, final String errMsg) {
            logger.d("onFailure " + file.getLocalPath());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The error text goes through showToast, so it is hidden during an image auto
                    // preview. The upload states are left out of the deletion below so the file
                    // being uploaded stays on disk.
                    showToast(errMsg);

                    // A partial download is removed before initRes, so isFileDownloaded no longer
                    // finds it and the screen falls back to the before-download state.
                    if (mStatus != STATUS_UPLOADING && mStatus != STATUS_BEFORE_UPLOAD) {
                        File partFile = new File(file.getLocalPath());
                        //delete part file
                        FileUtil.delete(partFile);
                    }

                    initRes(file);
                }
            });
        }

        @Override
        public void onSuccess(final FileModel file) {
            logger.d("onSuccess " + file.getLocalPath());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The toast is chosen from the old status before initRes recomputes it.
                    if (mStatus == STATUS_DOWNLOADING) {
                        showToast(R.string.lib_msg_file_download_success);
                    } else if (mStatus == STATUS_UPLOADING) {
                        showToast(R.string.lib_msg_file_upload_success);
                    }
                    initRes(file);
                }
            });
        }

        @Override
        public void onCancelled(final FileModel file) {
            logger.d("onCancelled " + file.getLocalPath());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mStatus == STATUS_DOWNLOADING) {
                        showToast(R.string.lib_msg_file_download_cancle);
                    } else if (mStatus == STATUS_UPLOADING) {
                        showToast(R.string.lib_msg_file_upload_cancle);
                    }

                    // The bar is reset so that a later transfer starts from zero rather than from
                    // the cancelled value.
                    progress.setProgress(0);

                    initRes(file);
                }
            });
        }
    };

    /**
     * Valid only after initRes has assigned downloader.
     */
    public boolean isDownloading(){
        return downloader.isTransfering();
    }

    @Override
    public void onDestroyView() {
        logger.d("onDestroyView:file = %s", mFileModel.getUniqueID());
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Only the download is stopped on exit, and only when isStopWhenExit was set (true by
        // default). An upload keeps running after its listener is unregistered.
        logger.d("onDestroy:file = %s", mFileModel.getUniqueID());
        super.onDestroy();
        if(isStopWhenExit){
            logger.e("onDestroy:stop downloader");
            downloader.stop();
        }

        if (mAlvedexFileDownloadManager != null) {
            logger.e("onDestroy:mAlvedexFileDownloadManager unRegisterListener");
            mAlvedexFileDownloadManager.unRegisterListener(mFileModel, mTransferListener);
        }

        if (uploader != null && mAlvedexFileUploadManager != null) {
            logger.e("onDestroy:mAlvedexFileUploadManager unRegisterListener");
            mAlvedexFileUploadManager.unRegisterListener(mFileModel, mTransferListener);
        }
    }

    /**
     * The null check lets the host call this before the view has been created.
     */
    public void stopDownloader(){
        if(downloader != null) {
            downloader.stop();
        }
    }
}
