/*
 * Renders a mixed list of ICloud items as rows: pending uploads (CDFile), cloud folders and cloud
 * files. getView reuses recycled rows through a per-row ViewHolder, and updateView fills every
 * widget for the bound item. CDFile rows show queue or progress state taken from the transfer
 * object that CDFileHelper returns. Other rows show a checkbox as the shared CheckManager's mode
 * allows, plus size or count and creation time. The cancel icon asks for confirmation and then
 * stops the transfer of whatever upload the row shows at that moment.
 */
package com.alvedex.android.clouddisk.ui.adaper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvedex.android.clouddisk.R;
import com.alvedex.android.clouddisk.bean.CloudFile;
import com.alvedex.android.clouddisk.bean.CloudFolder;
import com.alvedex.android.clouddisk.file.CDFile;
import com.alvedex.android.clouddisk.file.CDFileHelper;
import com.alvedex.android.clouddisk.helper.FileHelper;
import com.alvedex.android.clouddisk.interfaces.ICloud;
import com.alvedex.android.clouddisk.manager.CheckManager;
import com.alvedex.android.libs.file.filetransfer.AlvedexFileUploadManager;
import com.alvedex.android.libs.file.filetransfer.IFileTransfer;
import com.alvedex.android.libs.util.DensityUtil;
import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.TimeUtil;
import com.alvedex.android.libs.widget.base.CustomBaseAdapter;
import com.alvedex.android.libs.widget.dialog.AlertMsgDialog;

import java.util.ArrayList;
import java.util.List;

public class CloudDiskAdapter extends CustomBaseAdapter<ICloud> {

    private Logger logger = Logger.getLogger(CloudDiskAdapter.class);

    /**
     * Owned by the caller and shared with it; only read here, for the selection mode and the
     * checked state of non-upload rows.
     */
    private CheckManager mCheckManager;
    private AlvedexFileUploadManager mUploadManager;
    /**
     * Maps each CDFile to the transfer object whose state and progress its row shows.
     */
    private CDFileHelper mCdFileHelper;

    public CloudDiskAdapter(Context context, List<ICloud> list,
                            CheckManager checkManager) {
        super(context, list);
        mCheckManager = checkManager;
        mUploadManager = AlvedexFileUploadManager.getInstance(context);
        mCdFileHelper = CDFileHelper.getInstance(mContext);

    }

    /**
     * Starts from an empty ArrayList, so items must be supplied later through the base adapter.
     */
    public CloudDiskAdapter(Context context, CheckManager checkManager) {
        this(context, new ArrayList<ICloud>(), checkManager);
    }

    public List<ICloud> filterOutCDFile() {
        // Builds a new list in the original order holding every item that is not a CDFile; mList
        // itself is left as it is.
        List<ICloud> list = new ArrayList<ICloud>();
        for (ICloud cloud : mList) {
            if (!(cloud instanceof CDFile)) {
                list.add(cloud);
            }
        }
        return list;
    }

    /**
     * 过滤出其中的CloudFile
     */
    public List<CloudFile> getCloudFiles() {
        List<CloudFile> cloudFileList = new ArrayList<CloudFile>();
        for (ICloud iCloud : mList) {
            if (iCloud instanceof CloudFile) {
                cloudFileList.add((CloudFile) iCloud);
            }
        }
        return cloudFileList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Rows are inflated without a parent and get a fresh holder; recycled rows still carry the
        // previous item's widget state, which is why updateView sets visibility and layout on
        // every path.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cd_item_cloud_disk, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ICloud iCloud = getItem(position);
        viewHolder.updateView(position, iCloud);
        return convertView;
    }

    /**
     * One per row view; besides widget references it remembers the uploader of the item currently
     * bound, so the cancel action follows rebinding.
     */
    private class ViewHolder {
        private ImageView ivCheck;
        private ImageView ivIcon;
        private TextView tvName;
        private ProgressBar pbUpload;
        private TextView tvInfo;
        private ImageView ivArrow;
        private ImageView ivCancle;
        /**
         * Created on the first cancel click and reused for later clicks on this row.
         */
        private AlertMsgDialog mCancleUploadDialog;
        /**
         * Set for CDFile rows and cleared for every other row on each bind.
         */
        private IFileTransfer mUploader;

        public ViewHolder(View rootView) {
            ivCheck = (ImageView) rootView.findViewById(R.id.iv_cloud_disk_check);
            ivIcon = (ImageView) rootView.findViewById(R.id.iv_cloud_disk_icon);
            tvName = (TextView) rootView.findViewById(R.id.tv_cloud_disk_name);
            pbUpload = (ProgressBar) rootView.findViewById(R.id.pb_cloud_disk_upload);
            tvInfo = (TextView) rootView.findViewById(R.id.tv_cloud_disk_info);
            ivArrow = (ImageView) rootView.findViewById(R.id.iv_cloud_disk_arrow);
            ivCancle = (ImageView) rootView.findViewById(R.id.iv_cloud_disk_cancle);
            // Registered once per row view; the dialog reads mUploader when confirmed, not when
            // the listener was set.
            ivCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCancleUploadDialog();
                }
            });
        }

        private void updateView(int position, ICloud iCloud) {

            if (iCloud instanceof CDFile) {
                CDFile cdFile = (CDFile) iCloud;
                //显示图标
                int iconResId = FileUtil.getFileIcon(cdFile.getFileName());
                ivIcon.setImageResource(iconResId);
                //显示名称
                tvName.setText(cdFile.getFileName());
                String fileSizeStr = FileHelper.getFileSizeStr(cdFile.getSize());
                ViewGroup.LayoutParams infoLp = tvInfo.getLayoutParams();
                //显示进度
                mUploader = mCdFileHelper.getUploadFileTransfer(cdFile);
                String info;
                // A transfer that is ready but not yet running is shown as queued: size plus the
                // queue text, arrow visible, no progress bar and no cancel icon.
                if (mUploader.isTransferReady()) {
                    infoLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    info = fileSizeStr + " " + mContext.getString(R.string.cd_queue_up_to_upload);
                    pbUpload.setVisibility(View.GONE);
                    ivArrow.setVisibility(View.VISIBLE);
                    ivCancle.setVisibility(View.GONE);
                } else {
                    // A started transfer gets a fixed 90 dp info width, converted to pixels for
                    // the screen density.
                    infoLp.width = DensityUtil.dp2px(mContext, 90);
                    info = fileSizeStr;
                    int progress = 0;
                    try {
                        // Multiplying by 100 before dividing keeps the percentage from truncating,
                        // e.g. progress 512 of total 2048 gives 51200 / 2048 = 25.
                        progress = (int) (mUploader.getProgress() * 100 / mUploader.getTotal());
                    } catch (ArithmeticException e) {
                        logger.e("cdFile's total size is zero");
                    }
                    pbUpload.setProgress(progress);
                    pbUpload.setVisibility(View.VISIBLE);
                    ivArrow.setVisibility(View.GONE);
                    ivCancle.setVisibility(View.VISIBLE);
                }
                // The changed width only takes effect once the params are set back on the view.
                tvInfo.setLayoutParams(infoLp);
                tvInfo.setText(info);

                // Upload rows never show a checkbox, whatever the check mode.
                ivCheck.setVisibility(View.GONE);
            } else {
                // Clearing the uploader makes the cancel dialog do nothing on a row that earlier
                // showed an upload.
                mUploader = null;
                //如果是选择模式，添加checkBox
                switch (mCheckManager.getCheckMode()) {
                    case MODE_NONE:
                        ivCheck.setVisibility(View.GONE);
                        break;
                    case MODE_CHECK:
                        ivCheck.setVisibility(View.VISIBLE);
                        ivCheck.setSelected(mCheckManager.isChecked(iCloud));
                        break;
                    // Only non-folder items get a checkbox in this mode.
                    case MODE_CHECK_FILE:
                        if (iCloud instanceof CloudFolder) {
                            ivCheck.setVisibility(View.GONE);
                        } else {
                            ivCheck.setVisibility(View.VISIBLE);
                            ivCheck.setSelected(mCheckManager.isChecked(iCloud));
                        }
                        break;
                }
                // These resets undo what an upload row may have left on a recycled view, including
                // the 90 dp info width.
                pbUpload.setVisibility(View.GONE);
                ivArrow.setVisibility(View.VISIBLE);
                ivCancle.setVisibility(View.GONE);
                ViewGroup.LayoutParams lp = tvInfo.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                tvInfo.setLayoutParams(lp);
                // Both folder and file rows append the same formatted creation time to their info
                // text.
                String time = TimeUtil.format(iCloud.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
                if (iCloud instanceof CloudFolder) {//文件夹
                    //显示图标
                    CloudFolder forlder = (CloudFolder) iCloud;
                    ivIcon.setImageResource(R.drawable.lib_file_folder);
                    tvName.setText(forlder.getOldFolderName());
                    // The count is filled into a localized format string before the time is
                    // appended.
                    String folderCount = String.format(mContext.getString(R.string.cd_format_cloud_disk_folder_count),
                            forlder.getTotalCount());
                    //显示详细信息
                    tvInfo.setText(folderCount + " " + time);
                } else if (iCloud instanceof CloudFile) {
                    CloudFile file = (CloudFile) iCloud;
                    //显示图标
                    int iconResId = FileUtil.getFileIcon(file.getFileName());
                    ivIcon.setImageResource(iconResId);
                    //显示名称
                    tvName.setText(file.getFileName());
                    //显示详细信息
                    String fileSizeStr = FileHelper.getFileSizeStr(file.getFileSize());
                    tvInfo.setText(fileSizeStr + " " + time);
                }
            }

        }

        private void showCancleUploadDialog() {
            // Built once per holder; later clicks only show it again.
            if (mCancleUploadDialog == null) {
                mCancleUploadDialog = new AlertMsgDialog();
                mCancleUploadDialog.setMsg(mContext.getString(R.string.cd_toast_cancle_upload_tip));
                mCancleUploadDialog.setPositiveText(mContext.getString(R.string.lib_dlg_yes));
                mCancleUploadDialog.setNegativeText(mContext.getString(R.string.lib_dlg_no));
                mCancleUploadDialog.setNoticeDialogListener(new AlertMsgDialog.NoticeDialogListener() {
                    @Override
                    public void onDialogPositiveClick(DialogInterface dialog) {
                        // Reads the uploader bound at the moment of confirmation; nothing is
                        // stopped when none is bound, and the dialog closes either way.
                        if (mUploader != null) {
                            mUploader.stop();
                        }
                        mCancleUploadDialog.dismiss();
                    }

                    @Override
                    public void onDialogNegativeClick(DialogInterface dialog) {
                        mCancleUploadDialog.dismiss();
                    }
                });
            }
            // mContext must be an Activity, or the cast throws ClassCastException; the dialog is
            // shown through the framework FragmentManager without a tag.
            mCancleUploadDialog.show(((Activity) mContext).getFragmentManager(), null);
        }
    }
}
