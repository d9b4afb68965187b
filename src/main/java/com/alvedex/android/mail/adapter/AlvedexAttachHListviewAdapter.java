/*
 * Feeds attachment models to a horizontal list whose rows are AttachView instances. Each bind
 * wraps the model in a new MailAttachFile, built with the application context and the account
 * username given at construction, and hands it to the view to redraw.
 */
package com.alvedex.android.mail.adapter;

import android.content.Context;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.fileuploader.MailAttachFile;
import com.alvedex.android.mail.model.AttachmentModel;
import com.alvedex.android.mail.view.AttachView;
import com.torrivia.android.basic.common.CommonAdapter;
import com.torrivia.android.basic.common.CommonViewHolder;

import java.util.List;

public class AlvedexAttachHListviewAdapter extends
        CommonAdapter<AttachmentModel> {
    String mUserName;

    public AlvedexAttachHListviewAdapter(Context context,
                                        String userName, List<AttachmentModel> dataSource) {
        super(context, R.layout.alvedex_adapter_attachment_hlistview, dataSource);
        this.mUserName = userName;
    }

    @Override
    protected void fillItemData(CommonViewHolder viewHolder,
                                AttachmentModel itemData, int position) {
        // The row layout's root must be an AttachView, because the convert view is cast to it
        // directly.
        AttachView attachView=(AttachView) viewHolder.getConvertView();
        attachView.updateView(new MailAttachFile(mContext.getApplicationContext(),mUserName,itemData));
    }
}
