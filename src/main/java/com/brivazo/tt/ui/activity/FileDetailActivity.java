/*
 * Shows the details of one file message and lets the user download, cancel, open or forward that
 * file. onCreate loads the message by the id passed in the intent, binds the views, registers
 * mListener with the shared download manager for that file, and then draws the starting state
 * through initRes. After that, clicks on the left button drive the downloader according to its
 * current status. The listener callbacks update the progress bar, button text and the content
 * entity's status as the transfer moves on, and onDestroy unregisters the same listener with the
 * same file entity.
 */
package com.brivazo.tt.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brivazo.tt.DB.DBInterface;
import com.brivazo.tt.R;
import com.brivazo.tt.app.IMApplication;
import com.brivazo.tt.filedownloader.FileEntity;
import com.brivazo.tt.filedownloader.manager.AllFileDownloadManager;
import com.brivazo.tt.filedownloader.manager.IMFileDownloader;
import com.brivazo.tt.filetransfer.FileModel;
import com.brivazo.tt.filetransfer.IFileTransfer;
import com.brivazo.tt.filetransfer.IFileTransferListener;
import com.brivazo.tt.imservice.entity.FileContentEntity;
import com.brivazo.tt.imservice.entity.FileMessage;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.imservice.manager.IMTimeManager;
import com.brivazo.tt.ui.base.TTBaseActivity;
import com.alvedex.android.libs.util.FileOpenUtil;
import com.alvedex.android.libs.util.FileUtil;
import com.brivazo.tt.utils.IMUIHelper;
import com.alvedex.android.libs.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileDetailActivity extends TTBaseActivity implements View.OnClickListener {
    private final int FILE_ = 1;
    Logger logger = Logger.getLogger(FileDetailActivity.class);
    @Bind(R.id.file_type)
    ImageView fileType;
    @Bind(R.id.file_name)
    TextView fileName;
    @Bind(R.id.file_size)
    TextView fileSize;
    @Bind(R.id.valid_time)
    TextView validTime;
    @Bind(R.id.ll_detail)
    LinearLayout llDetail;
    @Bind(R.id.btn_priview)
    Button btnPriview;
    @Bind(R.id.file_quality)
    TextView fileQuality;
    @Bind(R.id.progress)
    ProgressBar progress;
    @Bind(R.id.rl_file_vilid)
    RelativeLayout rlFileVilid;
    @Bind(R.id.file_vilid_time)
    TextView fileVilidTime;
    @Bind(R.id.ll_out_vilid_time)
    LinearLayout llOutVilidTime;
    @Bind(R.id.btn_left)
    Button btnLeft;
    @Bind(R.id.btn_right)
    Button btnRight;
    @Bind(R.id.ll_download_transfer)
    LinearLayout llDownloadTransfer;
    private int loginId;
    private FileMessage fileMessage = null;
    private AllFileDownloadManager allFileDownloadManager = null;
    /**
     * Returned by registerListener in onCreate; initRes and actionBtnLeft both read its status, so
     * it must be set before either of them runs.
     */
    private IMFileDownloader downloader = null;
    FileContentEntity contentEntity = null;
    FileEntity fileEntity = null;

    private int progressNum = 0;

    public FileDetailActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 服务没有启动或者出现异常了
        if (savedInstanceState != null) {
            // A non-null bundle is treated as a restart after the process died. The screen sends
            // the user to login, marks the app as crashed and closes without building any views.
            logger.w("MainActivity#crashed and restarted, just exit");
            IMUIHelper.jumpToLoginPage(this);
            ((IMApplication) getApplication()).isCrashed = true;
            finish();
        } else {

            // The layout goes into the base class's content container before ButterKnife.bind
            // below; binding earlier would find none of the ids and fail.
            LayoutInflater.from(this).inflate(R.layout.tt_activity_file_detail, topContentView);

            setTitle(R.string.file_detail);
            setLeftButton(R.drawable.tt_top_back);
            setLeftText(getString(R.string.cancel));

            topLeftBtn.setOnClickListener(this);
            letTitleTxt.setOnClickListener(this);

            long file_Id = getIntent().getLongExtra("key_file_id", -1);

            fileMessage = (FileMessage) DBInterface.instance().getMessageById(file_Id);

            // Without a message there is nothing to show, so the activity finishes and returns
            // before binding views or registering the listener. onDestroy then finds
            // allFileDownloadManager still null and skips unregistering.
            if (fileMessage != null) {
                logger.d("" + fileMessage.toString());
            } else {
                finish();
                return;
            }

            // Binding happens only after the message is known to exist, and the button listeners
            // set just below need the bound fields.
            ButterKnife.bind(this);
            btnLeft.setOnClickListener(this);
            btnRight.setOnClickListener(this);

            /**获取登陆的ID*/
            loginId = IMLoginManager.instance().getLoginId();

            logger.d("---observer---fileDetailActivity--register--start! ");
            allFileDownloadManager = allFileDownloadManager.getInstance();

            contentEntity = fileMessage.getContentEntity();
            fileEntity = new FileEntity(fileMessage);
            // registerListener attaches mListener for this file and returns its downloader. The
            // same fileEntity and mListener are passed to unRegisterListener in onDestroy, so
            // neither may be replaced in between.
            downloader  = (IMFileDownloader)allFileDownloadManager.registerListener(fileEntity, mListener);
            logger.d("---observer---fileDetailActivity--register--end! ");

            // The icon is chosen from the file path. create_time is passed as stored, and initRes
            // converts it to milliseconds only for the displayed date.
            initRes(IMUIHelper.getFileTypeResId(contentEntity.file_path),fileEntity,contentEntity.valid_time,contentEntity.create_time);

        }

    }

    /**
     * Counts the file as downloaded only when its local byte count equals the expected size. On a
     * mismatch while the status is STATUS_SUCCESS, the partial file is deleted and the downloader
     * is told it failed.
     */
    private boolean isDownLoad(){

        String absPath = fileEntity.getLocalPath() + File.separator + fileEntity.getName();
        File file = new File(absPath);
        boolean isDownLoad = false;
        // true: local file has the full size
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            int fileLen = fis.available();
            logger.e("download size : "+fileLen+" --  fileSize : "+fileEntity.getSize());
            if(fileLen == fileEntity.getSize()){
                isDownLoad = true;
            }else{
                if(contentEntity.fileStstus == IFileTransfer.STATUS_SUCCESS){
                    logger.e("---文件下载错误!!!-- fileName : "+file.getName());
                    boolean isDelete = file.delete();
                    if(downloader != null){
                        downloader.fileFail();
                    }
                    logger.e("---文件下载错误!!!-- isDelete : "+isDelete);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isDownLoad;
    }

    private void showFileStatus() {
    }

    /**
     * Fills in the static file info, then sets the progress bar and left-button label from the
     * downloader's current status. Last, it chooses between the valid-until text and the expired
     * panel; the expired panel also hides the download and forward row.
     */
    private void initRes(int fileIconRes, FileEntity fileEntity, int vilidTimeDay,long fileCreateTime) {
        fileType.setImageResource(fileIconRes);
        fileName.setText(fileEntity.getName());
        fileSize.setText(FileUtil.formetFileSize(fileEntity.getSize()));
        String vilidTimeDate = getFileVilidTime(vilidTimeDay, fileCreateTime*1000L);

        // Progress is computed in thousandths: with getProgress 512 and size 2048 the bar gets
        // 512*1000/2048 = 250. The size check avoids dividing by zero for empty files.
        progress.setProgress(fileEntity.getSize() > 0 ? (int)(downloader.getProgress()*1000L/fileEntity.getSize()) : 0);

        int fileDownloadStatus = downloader.getStatus();
        // None, cancelled and failed all offer a download; ready and downloading offer a cancel;
        // success offers open. Any other status leaves the button's layout text as it is.
        switch (fileDownloadStatus) {
            // 可下载
            case IFileTransfer.STATUS_NONE:
            case IFileTransfer.STATUS_CANCELLED:
            case IFileTransfer.STATUS_FAILED:
                btnLeft.setText(getString(R.string.download));
                break;
            // 下载中
            case IFileTransfer.STATUS_READY:
            case IFileTransfer.STATUS_DOWNLOADING:
                progress.setVisibility(View.VISIBLE);
                btnLeft.setText(getString(R.string.cancel_transfer));
                fileQuality.setVisibility(View.GONE);
                break;
            // 已下载
            case IFileTransfer.STATUS_SUCCESS:
                btnLeft.setText(getString(R.string.lib_open));
                break;
            default:
                break;
        }

        // This check works in seconds, while the date text above used the same creation time in
        // milliseconds. Both add vilidTimeDay whole days to the creation time.
        if (isFileInVilidTime(fileCreateTime,vilidTimeDay)) {
            llOutVilidTime.setVisibility(View.GONE);
            validTime.setVisibility(View.VISIBLE);
            validTime.setText(vilidTimeDate + "到期");
        } else {
            rlFileVilid.setVisibility(View.GONE);
            llOutVilidTime.setVisibility(View.VISIBLE);
            fileVilidTime.setVisibility(View.VISIBLE);
            fileVilidTime.setText(getString(R.string.file_vilid_time) + vilidTimeDate);
            llDownloadTransfer.setVisibility(View.GONE);
        }
    }



    /**
     * Adds vilidTime days, in seconds, to the creation time and compares the sum with the server
     * clock, so server time and fileCreateTime must be on the same seconds scale. For example, 7
     * days on creation time 1000 gives 1000 + 604800 = 605800, and the file stays valid while
     * server time is below that.
     */
    private boolean isFileInVilidTime(long fileCreateTime,int vilidTime) {
        long currentTime = IMTimeManager.instance().getServerTime();
        long protectTime = vilidTime * 24L * 60L * 60L + fileCreateTime;
        return currentTime < protectTime;
    }


    /**
     * createTime must already be in milliseconds; 7 days adds 7*86400000 = 604800000 ms. The date
     * is formatted as yyyy-MM-dd in the device's default time zone, so the shown day can differ
     * from the server's.
     */
    private String getFileVilidTime(int vilidTime, long createTime) {
        long vilidDataMillise = vilidTime * 24L * 60L * 60L * 1000L;
        Date vilidDate = new Date();
        vilidDate.setTime(vilidDataMillise + createTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        return format.format(vilidDate);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FileDetailActivity"); //统计页面
        MobclickAgent.onResume(this);       //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart in onResume so the analytics
        // library pairs the two calls.
        MobclickAgent.onPageEnd("FileDetailActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        logger.d("---observer---fileDetailActivity--unregister! ");
        // The manager is null when onCreate finished early, and this check keeps onDestroy from
        // failing on those paths.
        if(allFileDownloadManager!=null){
            allFileDownloadManager.unRegisterListener(fileEntity, mListener);
        }

    }

    private void actFinish() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // left_btn and left_txt close the screen like a back action; btn_left and btn_right are
        // the bound action buttons.
        int id = v.getId();
        switch (id) {
            case R.id.left_btn:
            case R.id.left_txt:
                actFinish();
                break;
            case R.id.btn_left:
                actionBtnLeft();
                break;
            case R.id.btn_right:
                //转发
                logger.e("转发文件！");
                actionBtnRight();
                break;
        }
    }

    private int getFileStatus(){
        return 0;
    }

    /**
     * Reads the downloader's status at click time, not the button text, so the action follows the
     * real state. It starts a download, asks a running one to stop, or opens the finished file
     * from localPath/name.
     */
    private void actionBtnLeft() {

        int fileDownloadStatus = downloader.getStatus();
        switch (fileDownloadStatus) {
            case IFileTransfer.STATUS_NONE:
            case IFileTransfer.STATUS_CANCELLED:
            case IFileTransfer.STATUS_FAILED:
                downloader.start();
                progress.setVisibility(View.VISIBLE);
                btnLeft.setText(R.string.cancel_transfer);
                break;
            case IFileTransfer.STATUS_READY:
            case IFileTransfer.STATUS_DOWNLOADING:
                downloader.stop();
                // The button stays disabled until onCancelled enables it again, so a second stop
                // cannot be sent while cancelling is under way.
                btnLeft.setEnabled(false);
                break;
            case IFileTransfer.STATUS_SUCCESS:
                FileOpenUtil.openFile(this, fileEntity.getLocalPath() + File.separator + fileEntity.getName());
                break;
            default:
                break;
        }
    }


    /**
     * Passes the message id to the member picker for forwarding and closes this screen; onDestroy
     * then unregisters the listener.
     */
    private void actionBtnRight() {
        IMUIHelper.openSelectMemberActivity(this, fileMessage.getId(), true);
        finish();
    }

    /**
     * Receives transfer events for this file from the download manager. Most callbacks post their
     * work with runOnUiThread because view changes must happen on the main thread. Each one also
     * writes a fixed status code into contentEntity.fileStstus to match the new state.
     */
    IFileTransferListener mListener = new IFileTransferListener() {

        @Override
        public void onReady(FileModel fileModel) {
            contentEntity.fileStstus = 5;
            progress.setVisibility(View.VISIBLE);
            btnLeft.setText(getString(R.string.cline_file_ready));
            fileQuality.setVisibility(View.GONE);

        }

        @Override
        public void onStart(FileModel fileModel) {

            FileDetailActivity.this.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    logger.d("---observer---fileDetailActivity--start! ");
                    contentEntity.fileStstus = 16;
                    progress.setVisibility(View.VISIBLE);
                    btnLeft.setText(getString(R.string.cancel_transfer));
                    fileQuality.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onUpdate(FileModel fileModel, final long downSize,final long fileSize) {
            FileDetailActivity.this.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    logger.d("---observer---fileDetailActivity--update! ");
                    fileQuality.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    // downSize and fileSize come from the callback and use the same thousandths
                    // scale as initRes: 300 of 1200 bytes gives 250.
                    progress.setProgress((int)(downSize*1000L/fileSize));
                }
            });
        }

        @Override
        public void onFailure(FileModel fileModel) {
            FileDetailActivity.this.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    logger.d("---observer---fileDetailActivity--fail! ");
                    progress.setVisibility(View.GONE);
                    fileQuality.setVisibility(View.VISIBLE);
                    contentEntity.fileStstus = 9;
                    btnLeft.setText(getString(R.string.download));
                }
            });
        }

        @Override
        public void onSuccess(FileModel fileModel) {
            // The status is set on the calling thread before the UI update is posted.
            contentEntity.fileStstus = 18;
            FileDetailActivity.this.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    logger.d("---observer---fileDetailActivity--finish! ");
                    progress.setVisibility(View.GONE);
                    btnPriview.setVisibility(View.GONE);
                    btnLeft.setText(getString(R.string.lib_open));
                    fileQuality.setVisibility(View.VISIBLE);
                    // After success the left button opens the file, and the hint suggests opening
                    // it with another app.
                    fileQuality.setText(R.string.open_with_other_app);
                }
            });
        }

        @Override
        public void onCancelled(FileModel fileModel) {
            FileDetailActivity.this.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    logger.d("---observer---fileDetailActivity--cancel! ");
                    progress.setVisibility(View.GONE);
                    fileQuality.setVisibility(View.VISIBLE);
                    contentEntity.fileStstus = 9;
                    btnLeft.setText(getString(R.string.download));
                    // Enables the button again after actionBtnLeft's stop branch disabled it.
                    btnLeft.setEnabled(true);
                }
            });
        }
    };


}
