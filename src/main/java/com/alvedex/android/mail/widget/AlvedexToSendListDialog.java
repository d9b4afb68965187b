/*
 * A list dialog of actions for one mail in the to-send queue, built from the mail's sendStatus
 * when constructed. Each row carries a string resource id. onItemClick runs the parent's handling
 * first, then matches the row id against those ids to cancel, resend, reopen the mail for editing,
 * or delete it.
 */
package com.alvedex.android.mail.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.activity.AlvedexWriteMailActivity;
import com.alvedex.android.mail.common.AlvedexTextItemData;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.data.AlvedexMail;
import com.alvedex.android.mail.event.MailListUpdateEvent;
import com.alvedex.android.mail.server.sendmailservice.SendMailManager;
import com.alvedex.android.mail.widget.AlvedexListDialogAdapter.ListDialogItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AlvedexToSendListDialog extends AlvedexListDialog {

    AlvedexMail mAlvedexMail;

    public AlvedexToSendListDialog(Activity context, AlvedexMail mail) {
        super(context);
        mAlvedexMail = mail;
        // init reads the field, not its argument, so the field must be set before this call.
        init(mAlvedexMail);
    }

    private void init(AlvedexMail mail) {
        List<ListDialogItem> contentList = new ArrayList<AlvedexListDialogAdapter.ListDialogItem>();
        // Status 1 offers only cancel. Statuses 2 to 5 offer resend, edit again and delete. Any
        // other value leaves the list empty, with just the title.
        switch (mAlvedexMail.sendStatus) {
            case 1:
                contentList.add(new ListDialogItem(getContext().getString(R.string.mail_oper_canel), R.string.mail_oper_canel));
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                contentList.add(new ListDialogItem(getContext().getString(R.string.mail_oper_resend), R.string.mail_oper_resend));
                contentList.add(new ListDialogItem(getContext().getString(R.string.mail_sign_edit_again), R.string.mail_sign_edit_again));
                contentList.add(new ListDialogItem(getContext().getString(R.string.mail_delete), R.string.mail_delete));
                break;
        }

        setTitleName(getContext().getString(R.string.mail_menu_to_send));
        setContentList(contentList);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View parent, int position, long id) {
        // The branches expect the row id to equal the resource id passed as the second
        // ListDialogItem argument. For example, the resend row must match
        // R.string.mail_oper_resend.
        super.onItemClick(adapterView, parent, position, id);

        if (id == R.string.mail_oper_canel) {
            SendMailManager.getInstance(context).cancelMail(mAlvedexMail._id);
        } else if (id == R.string.mail_oper_resend) {
            SendMailManager.getInstance(context).sendMail(mAlvedexMail._id);
        } else if (id == R.string.mail_sign_edit_again) {
            // Opens the editor in edit mode on the same mail, by its _id, together with the owning
            // username.
            Intent intent = new Intent(getContext(), AlvedexWriteMailActivity.class);
            intent.putExtra("username", mAlvedexMail.username);
            intent.putExtra(AlvedexWriteMailActivity.KEY_MAIL_HEAD_ID, mAlvedexMail._id);
            intent.putExtra(AlvedexWriteMailActivity.KEY_WRITE_TYPE, AlvedexTextItemData.MAIL_EDIT);
            getContext().startActivity(intent);
        } else if (id == R.string.mail_delete) {
            // Deletion runs on a Schedulers.io() thread, in this order: the pending send is
            // cancelled, then the database row is deleted, then a MailListUpdateEvent for the
            // mail's user and folder is posted to the default EventBus.
            Observable.just(mAlvedexMail._id)
                    .map(new Func1<Long, Object>() {

                        @Override
                        public Object call(Long aLong) {
                            SendMailManager.getInstance(context).cancelMail(mAlvedexMail._id);
                            MailApplication.userDB.deleteMail(mAlvedexMail._id);
                            EventBus.getDefault().post(new MailListUpdateEvent(mAlvedexMail.username, mAlvedexMail.folderName));
                            // The mapped value is unused, and subscribe() only starts the work.
                            return null;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }
    }
}
