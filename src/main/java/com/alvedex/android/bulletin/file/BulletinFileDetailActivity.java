/*
 * Shows a file's details by hosting the shared file detail fragment inside the base activity's
 * content area, with a back button and the fragment's button callbacks. onCreateBase inflates the
 * layout before initView and initListener, which find the fragment and then attach listeners to
 * it. The save to cloud disk, send by mail and send to contact handlers each only show a toast.
 */
package com.alvedex.android.bulletin.file;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alvedex.android.bulletin.R;
import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.libs.widget.fragment.AlvedexFileDetailFragment;

/**
 *  文件详情
 */
public class BulletinFileDetailActivity extends BaseActivity implements View.OnClickListener {

    /** 是否为新上传的文件 */
    public static final String KEY_IS_FROM_UPLOAD = "isFromUpload";
    /** 上传是否已完成 */
    public static final String KEY_IS_UPLOAD_FINISHED = "isUploadFinished";
    /** 文件模型 */
    public static final String KEY_FILE_MODEL = "fileModel";

    private AlvedexFileDetailFragment alvedexFileDetailFragment;
    private ImageView ivLeft;

    /**
     * The array is empty, so setButtons is given no button IDs.
     */
    public static final int[] BTN_BOTTOM = new int[0];

    @Override
    protected void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);
        // The layout must be inflated before initView, since findFragmentById only finds a
        // fragment that is already in it.
        getLayoutInflater().inflate(R.layout.lib_activity_file_detail, topContentView);

        setTitle(R.string.lib_activity_file_detail_title);

        initView();
        initListener();
    }

    private void initView() {
        setLeftButton(R.drawable.lib_top_back);
        ivLeft = getLeftButton();
        // The layout must declare fragment_file_detail as an AlvedexFileDetailFragment, or the
        // cast or the setButtons call below fails.
        alvedexFileDetailFragment = (AlvedexFileDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_file_detail);
        alvedexFileDetailFragment.setButtons(BTN_BOTTOM);
    }

    private void initListener() {
        ivLeft.setOnClickListener(this);
        alvedexFileDetailFragment.setOnButtonClickListener(new AlvedexFileDetailFragment.IOnButtonClickListener() {
            @Override
            public void onClick(int btnId, View v, FileModel file) {
                // Buttons are told apart by the string resource ID of their label, and any other
                // ID does nothing.
                if (btnId == R.string.lib_file_detail_btn_save_to_cloud_disk) {

                    saveToCloudDisk();

                } else if (btnId == R.string.lib_file_detail_btn_send_by_mail) {

                    sendByMail();

                } else if (btnId == R.string.lib_file_detail_btn_send_to_contact) {

                    sendToContact();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ivLeft)) {
            onBackPressed();
        }
    }

    private void saveToCloudDisk() {
        ToastUtil.show(mContext, "save to cloud disk").show();
    }

    private void sendByMail() {
        ToastUtil.show(mContext, "send by mail").show();
    }

    private void sendToContact() {
        ToastUtil.show(mContext, "send to contact").show();
    }
}
