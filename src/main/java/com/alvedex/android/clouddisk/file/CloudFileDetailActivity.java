/*
 * Shows a cloud-disk file's detail screen. Each bottom-button click is routed to JumpHelper with
 * the file wrapped in a one-item list.
 */
package com.alvedex.android.clouddisk.file;

import android.view.View;

import com.alvedex.android.clouddisk.R;
import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.helper.JumpHelper;
import com.alvedex.android.libs.widget.activity.BaseFileDetailActivity;

import java.util.ArrayList;

/**
 * 云盘文件详情页面
 */
public class CloudFileDetailActivity extends BaseFileDetailActivity implements View.OnClickListener {

    /**
     * The button IDs are string resource IDs, and onClick compares against these same values; only
     * the mail button is listed here.
     */
    public static final int[] BTN_BOTTOM = {
            R.string.lib_file_detail_btn_send_by_mail,
    };

    @Override
    public void onClick(int btnId, View view, FileModel fm) {
        if (btnId == R.string.lib_file_detail_btn_send_by_mail) {
            sendByMail(fm);
        } else if (btnId == R.string.lib_file_detail_btn_send_to_contact) {
            sendToContact(fm);
        }
    }

    @Override
    public int[] getButtons() {
        return BTN_BOTTOM;
    }

    private void sendByMail(FileModel fm) {
        ArrayList<CDFile> files = new ArrayList<>();
        // The cast throws ClassCastException unless this screen was given a CDFile.
        files.add((CDFile) fm);
        JumpHelper.sendByMail(mContext, files);
    }

    private void sendToContact(FileModel fm) {
        ArrayList<CDFile> files = new ArrayList<>();
        files.add((CDFile) fm);
        JumpHelper.sendToContact(mContext, files);
    }
}
