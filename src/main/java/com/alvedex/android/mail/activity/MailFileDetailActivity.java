/*
 * Shows a mail attachment's detail page with one bottom button that forwards the attachment by
 * opening the compose screen. The FileModel passed to onClick is cast to MailAttachFile, so this
 * page expects mail attachments. The sender account and source mail id are read from
 * AlvedexMailDetailActivity's static current mail, so that mail must be set before forwarding.
 */
package com.alvedex.android.mail.activity;

import android.content.Intent;
import android.view.View;

import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.widget.activity.BaseFileDetailActivity;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.AlvedexTextItemData;
import com.alvedex.android.mail.fileuploader.MailAttachFile;

/**
 * 邮箱附件详情页
 */
public class MailFileDetailActivity extends BaseFileDetailActivity {
    /**
     * Button labels are string resource ids, and onClick compares against the same id to tell
     * which button was tapped.
     */
    public static final int[] BTN_BOTTOM = {R.string.mail_attach_forword};

    @Override
    public int[] getButtons() {
        return BTN_BOTTOM;
    }

    @Override
    public void onClick(int btnId, View v, FileModel file) {
        if (btnId == R.string.mail_attach_forword) {
            Intent intent = new Intent(getApplicationContext(), AlvedexWriteMailActivity.class);
            intent.putExtra(AlvedexWriteMailActivity.KEY_WRITE_TYPE, AlvedexTextItemData.MAIL_ATTACH);
            intent.putExtra("AttachmentModel", ((MailAttachFile) file).getAttachmentModel());
            // The sender account and source mail id come from AlvedexMailDetailActivity's current
            // mail, not from the attachment itself.
            intent.putExtra("username", AlvedexMailDetailActivity.getMailDetail().accountId);
            intent.putExtra(AlvedexWriteMailActivity.KEY_MAIL_DETAIL_ID, AlvedexMailDetailActivity.getMailDetail()._id);
            startActivity(intent);
        }
    }
}
