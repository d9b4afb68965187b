/*
 * Lists a mail's attachments with icon, name and display size, and opens an operations dialog when
 * a row's operate button is tapped. The adapter itself is the click listener. Each bind stores the
 * row's AttachmentModel as the button's tag, and onClick reads it back, so a click acts on the
 * attachment last bound to that button.
 */
package com.alvedex.android.mail.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.activity.AlvedexMailDetailActivity;
import com.alvedex.android.mail.model.AttachmentModel;
import com.alvedex.android.mail.widget.AlvedexListViewDialog;
import com.torrivia.android.basic.common.CommonAdapter;
import com.torrivia.android.basic.common.CommonViewHolder;

import java.util.List;

public class AlvedexMailFileAdapter extends CommonAdapter<AttachmentModel> implements View.OnClickListener {

    private Activity context;
    private String mUserName;

    public AlvedexMailFileAdapter(Activity context,List<AttachmentModel> data) {
        super(context, R.layout.alvedex_adapter_maildetail,data);
        this.context = context;
    }

    /**
     * Call this before any click for the dialog to receive an account name; until then mUserName
     * is null and null is passed on.
     */
    public void setUsername(String username){
        mUserName = username;
    }

    @Override
    protected void fillItemData(CommonViewHolder viewHolder, AttachmentModel itemData, int position) {
        ImageView fileicon_img = viewHolder.findViewById(R.id.fileicon_img);
        TextView filename_tv = viewHolder.findViewById(R.id.filename_tv);
        TextView filesize_tv = viewHolder.findViewById(R.id.filesize_tv);
        ImageView fileoperate_img = viewHolder.findViewById(R.id.fileoperate_img);
        filename_tv.setText(itemData.attachmentName);
        filesize_tv.setText(itemData.attachmentSizeDisplay);
        fileicon_img.setImageResource(FileUtil.getFileIcon(itemData.attachmentName));
        fileoperate_img.setTag(itemData);
        fileoperate_img.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the operate button is wired to this listener. The id check still keeps any other
        // view from being read as an attachment.
        if (id == R.id.fileoperate_img) {
            AttachmentModel itemData = (AttachmentModel) v.getTag();
            AlvedexListViewDialog operateListViewDialog = new AlvedexListViewDialog(context, AlvedexListViewDialog.DIALOG_OPERATE_FILE_FROM_EMAIL,mUserName);
            operateListViewDialog.setTitleName(itemData.attachmentName);
            operateListViewDialog.setAttachmentModel(itemData);
            operateListViewDialog.show();

            // Besides opening the dialog, the same attachment is handed to the detail activity
            // through a static setter, so both see the attachment that was tapped.
            AlvedexMailDetailActivity.setAttachmentModel(itemData);
        }
    }
}
