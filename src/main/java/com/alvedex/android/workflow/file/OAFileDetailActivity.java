/*
 * Shows a file detail screen whose content is a library fragment declared in the layout.
 * onCreateBase inflates the layout, then initView looks up the fragment and back button, then
 * initListener wires clicks; this order matters because the listeners use what initView found.
 * Fragment button clicks are routed by label resource id to three handlers that each only show a
 * toast.
 */
package com.alvedex.android.workflow.file;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.libs.widget.fragment.AlvedexFileDetailFragment;
import com.alvedex.android.workflow.R;

public class OAFileDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_FILE_MODEL = "fileModel";
    public static final String KEY_IS_FROM_UPLOAD = "isFromUpload";
    public static final String KEY_IS_UPLOAD_FINISHED = "isUploadFinished";

    /**
     * Empty, so setButtons is given no bottom buttons.
     */
    public static final int[] BTN_BOTTOM = {};

    private AlvedexFileDetailFragment alvedexFileDetailFragment;

    private ImageView ivLeft;

    @Override
    protected void onCreateBase(Bundle bundle) {
        super.onCreateBase(bundle);
        getLayoutInflater().inflate(R.layout.lib_activity_file_detail, topContentView);
        setTitle(R.string.lib_activity_file_detail_title);
        initView();
        initListener();
    }

    private void initView() {
        setLeftButton(R.drawable.lib_top_back);
        ivLeft = getLeftButton();

        // Requires the inflated layout to contain fragment_file_detail; otherwise this is null and
        // the setButtons call below throws NullPointerException.
        alvedexFileDetailFragment = (AlvedexFileDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_file_detail);
        logger.e("alvedexFileDetailFragment = " + alvedexFileDetailFragment);

        alvedexFileDetailFragment.setButtons(BTN_BOTTOM);
    }

    private void initListener() {
        ivLeft.setOnClickListener(this);

        alvedexFileDetailFragment.setOnButtonClickListener(new AlvedexFileDetailFragment.IOnButtonClickListener() {
            @Override
            public void onClick(int btnId, View view, FileModel fileModel) {
                // Buttons are identified by their string resource id, so a click on a button with
                // any other label resource does nothing.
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
    public void onClick(View view) {
        // Only the back button is registered with this listener.
        if (view.equals(ivLeft)) {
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
