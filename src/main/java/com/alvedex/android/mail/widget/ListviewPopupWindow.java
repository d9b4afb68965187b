/*
 * Pops up a list of mail actions just above an anchor view and performs the action the user taps.
 * The constructor picks the entries from the type through buildItems, binds them to the list and
 * shows the window only when there is at least one entry. The caller then supplies context through
 * the setters before a tap: account, single mail, mail detail, star-user JSON, full list,
 * selection and contact. onItemClick dismisses the window and dispatches on the item id. Every
 * server action shares the same progress/error/refresh handling from refreshCallback, and
 * getTargetMails decides which mails an action covers.
 */
package com.alvedex.android.mail.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.activity.AlvedexLabelListActivity;
import com.alvedex.android.mail.activity.AlvedexWriteMailActivity;
import com.alvedex.android.mail.adapter.AlvedexTextViewAdapter;
import com.alvedex.android.mail.common.AlvedexConst;
import com.alvedex.android.mail.common.AlvedexTextItemData;
import com.alvedex.android.mail.common.MailErrorProcessor;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.AlvedexFolder;
import com.alvedex.android.mail.data.AlvedexMail;
import com.alvedex.android.mail.data.AlvedexMailDetail;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.data.MailHelperCallback;
import com.alvedex.android.mail.data.SelectedMailMgr;
import com.alvedex.android.mail.data.params.StarUser;
import com.alvedex.android.mail.model.ContactsModel;
import com.alvedex.android.mail.model.MailAccountType;
import com.alvedex.android.mail.model.MailAddress;
import com.torrivia.android.basic.util.JsonUtil;
import com.torrivia.android.basic.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Action menu shown above a bottom-bar button. type selects the entries: 1 inbox marks, 2 sent
 * marks, 3 trash marks, 5 detail marks, 6 reply/forward, 7 reply/forward/edit again (sent mail).
 */
public class ListviewPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private final Activity mActivity;
    private final int mType;
    private final int mProtocolType;
    private final AlvedexFolder mFolder;
    /**
     * Holds the AlvedexTextItemData objects from buildItems. The adapter receives this same list,
     * so a click position indexes it directly and onItemClick casts the element back.
     */
    private final List<Object> mItems = new ArrayList<Object>();

    private AlvedexAccount mAccount;
    private AlvedexMail mMailBox;
    private AlvedexMailDetail mMailDetail;
    private String mUserJson;
    private List<AlvedexMail> mAllMailList;
    private List<AlvedexMail> mSelectedMailList;
    private ContactsModel.Contacts mStarContacts;

    /**
     * A null selection means a type 1 menu reads the global selection from SelectedMailMgr.
     * getTargetMails then falls back to the single mail.
     */
    public ListviewPopupWindow(View anchor, Activity activity, int type, int protocolType, AlvedexFolder folder) {
        this(anchor, activity, type, protocolType, folder, null);
    }

    public ListviewPopupWindow(View anchor, Activity activity, int type, int protocolType, AlvedexFolder folder,
                               List<AlvedexMail> selectedMails) {
        super(activity);
        mActivity = activity;
        mType = type;
        mProtocolType = protocolType;
        mFolder = folder;
        mSelectedMailList = selectedMails;
        // buildItems switches on mType, so the fields must be assigned before this call.
        mItems.addAll(buildItems(activity, selectedMails));

        View content = LayoutInflater.from(activity).inflate(R.layout.mail_popup_listview, null);
        ListView listView = (ListView) content.findViewById(R.id.popup_listview);
        listView.setAdapter(new AlvedexTextViewAdapter(activity, mItems));
        listView.setOnItemClickListener(this);
        setContentView(content);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        Drawable bg = activity.getResources().getDrawable(R.drawable.popup_window_bg);
        setBackgroundDrawable(bg);
        // An empty menu (an unknown type, or an empty item list) is built but never shown.
        if (!mItems.isEmpty()) {
            // The content is measured with unspecified specs to get its natural height before
            // layout. A drop-down normally opens below the anchor, so a y offset of -(anchor
            // height + menu height) lifts it above. For example, a 48px button and a 200px menu
            // give -248.
            content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // 菜单显示在按钮上方
            showAsDropDown(anchor, 0, -(anchor.getHeight() + content.getMeasuredHeight()));
        }
    }

    /**
     * Maps the menu type to its item list. Type 4 and any other value fall to the default case and
     * return an empty list.
     */
    private List<AlvedexTextItemData> buildItems(Context context, List<AlvedexMail> selectedMails) {
        switch (mType) {
            case 1:
                // An explicit selection passed to the constructor takes priority over the shared
                // SelectedMailMgr selection.
                List<AlvedexMail> selected = selectedMails != null ? selectedMails : SelectedMailMgr.getSelectedMailList();
                return AlvedexTextItemData.getListInboxSignItems(context, mProtocolType, selected);
            case 2:
                return AlvedexTextItemData.getListOutboxSignItems(context, mProtocolType);
            case 3:
                return AlvedexTextItemData.getListDeleteSignItems(context);
            case 5:
                return AlvedexTextItemData.getDetailSignItems(context, mProtocolType, mFolder);
            case 6:
                return AlvedexTextItemData.getDetailReplyNotFromSendItems(context);
            case 7:
                return AlvedexTextItemData.getDetailReplyFromSendItems(context);
            default:
                return new ArrayList<AlvedexTextItemData>();
        }
    }

    public void setAccount(AlvedexAccount account) {
        mAccount = account;
    }

    public void setMailBox(AlvedexMail mailBox) {
        mMailBox = mailBox;
    }

    public void setMailDetail(AlvedexMailDetail mailDetail) {
        mMailDetail = mailDetail;
    }

    /** JSON array of StarUser, the senders to star from the detail screen. */
    public void setUser(String userJson) {
        mUserJson = userJson;
    }

    public void setAllMailList(List<AlvedexMail> allMailList) {
        mAllMailList = allMailList;
    }

    /**
     * Replaces the constructor's selection. Any non-null list, even an empty one, wins over
     * mMailBox in getTargetMails.
     */
    public void setSelectedMailList(List<AlvedexMail> selectedMailList) {
        mSelectedMailList = selectedMailList;
    }

    public void setStarContacts(ContactsModel.Contacts contacts) {
        mStarContacts = contacts;
    }

    /** The mails an action applies to: the list selection, or the mail open in the detail screen. */
    private List<AlvedexMail> getTargetMails() {
        List<AlvedexMail> mails = new ArrayList<AlvedexMail>();
        if (mSelectedMailList != null) {
            mails.addAll(mSelectedMailList);
        } else if (mMailBox != null) {
            mails.add(mMailBox);
        }
        return mails;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismisses first, so the window closes whichever action follows, including ids with no
        // action.
        dismiss();
        AlvedexTextItemData item = (AlvedexTextItemData) mItems.get(position);
        switch (item.itemId) {
            case AlvedexTextItemData.LABEL_READ:
                setRead(getTargetMails(), true);
                break;
            case AlvedexTextItemData.LABEL_UNREAD:
                setRead(getTargetMails(), false);
                break;
            case AlvedexTextItemData.LABEL_ALLREAD:
                setAllRead();
                break;
            case AlvedexTextItemData.LABEL_MARK:
                openLabelList();
                break;
            case AlvedexTextItemData.LABEL_SET_STARER:
                setStarer();
                break;
            case AlvedexTextItemData.MAIL_REPLY:
            case AlvedexTextItemData.MAIL_REPLY_ALL:
            case AlvedexTextItemData.MAIL_FORWORD:
            case AlvedexTextItemData.MAIL_EDITAGAIN:
                openWriteMail(item.itemId);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new callback on each call. It shows the shared progress dialog on start and hides
     * it on finish. On failure, MailErrorProcessor handles codes it knows for the folder's
     * account, and a generic failure message appears otherwise. On success, the refresh broadcast
     * tells mail screens to reload.
     */
    private MailHelperCallback<Object> refreshCallback() {
        return new MailHelperCallback<Object>() {
            @Override
            public void onStart() {
                DialogManager.showProgressDialog(mActivity, null);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                if (!MailErrorProcessor.processError(mActivity, mFolder.username, errCode, errMsg)) {
                    MailErrorProcessor.showErrMsg(R.string.mail_result_failed);
                }
            }

            @Override
            public void onSuccess(Object data) {
                mActivity.sendBroadcast(new Intent(AlvedexConst.BROADCAST_REFRESHMAIL));
            }

            @Override
            public void onFinish() {
                DialogManager.dismissDialog();
            }
        };
    }

    /**
     * An empty list only shows a warning, with no request. Otherwise it forwards each event to the
     * refresh callback, but on success it first writes is_seen on the passed mail objects, so
     * in-memory lists already agree with the server when the refresh broadcast goes out.
     */
    private void setRead(final List<AlvedexMail> mails, final boolean isRead) {
        if (mails.isEmpty()) {
            ToastUtil.showToast(R.string.mail_choose_email_warn);
            return;
        }
        final MailHelperCallback<Object> cb = refreshCallback();
        DataManager.getInstance(mActivity).setRead(mFolder.username, mFolder, mails, isRead,
                new MailHelperCallback<List<AlvedexMail>>() {
                    @Override
                    public void onStart() {
                        cb.onStart();
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        cb.onFailed(errCode, errMsg);
                    }

                    @Override
                    public void onSuccess(List<AlvedexMail> data) {
                        for (AlvedexMail mail : mails) {
                            // is_seen uses 1 for read and 0 for unread.
                            mail.is_seen = isRead ? 1 : 0;
                        }
                        cb.onSuccess(data);
                    }

                    @Override
                    public void onFinish() {
                        cb.onFinish();
                    }
                });
    }

    /**
     * The HTTP protocol marks the folder on the server (limited to the chosen contact in the contacts
     * folder); other accounts mark every mail of the list read.
     */
    private void setAllRead() {
        // For the HHY protocol the server marks the whole folder. A null email list means every
        // sender, and a contact with an email limits the marking to that one address.
        if (mProtocolType == MailAccountType.PROTOCOL_TYPE_HHY) {
            List<String> emails = null;
            if (mStarContacts != null && !TextUtils.isEmpty(mStarContacts.email)) {
                emails = new ArrayList<String>();
                emails.add(mStarContacts.email);
            }
            DataManager.getInstance(mActivity).setAllRead(mFolder.username, mFolder, emails, refreshCallback());
        } else {
            // Other protocols send only the mails still unread from the full list. For example, 5
            // mails of which 2 are unread send a request for those 2. With no unread mail nothing
            // happens and no warning appears, because setRead is skipped.
            List<AlvedexMail> mails = new ArrayList<AlvedexMail>();
            if (mAllMailList != null) {
                for (AlvedexMail mail : mAllMailList) {
                    if (mail.is_seen == 0) {
                        mails.add(mail);
                    }
                }
            } else {
                // Without a full list, the selection or the single mail is used, whatever its read
                // state.
                mails.addAll(getTargetMails());
            }
            if (!mails.isEmpty()) {
                setRead(mails, true);
            }
        }
    }

    /**
     * Hands the mails to the label screen through the global SelectedMailMgr, which is cleared
     * first so earlier selections are not carried over. The folder travels as JSON.
     */
    private void openLabelList() {
        List<AlvedexMail> mails = getTargetMails();
        SelectedMailMgr.clearAllSelectedMailBox();
        SelectedMailMgr.addAll(mails);
        Intent intent = new Intent(mActivity, AlvedexLabelListActivity.class);
        // The account's username is preferred; the folder's username is used when no account was
        // set.
        intent.putExtra("username", mAccount != null ? mAccount.username : mFolder.username);
        intent.putExtra("folder", JsonUtil.getInstance().toJson(mFolder));
        mActivity.startActivity(intent);
    }

    /**
     * Gets the people to star from one of two sources. When set, the star-user JSON from the
     * detail screen is used. Otherwise the senders of the target mails are used, deduplicated by
     * address. For example, mails from a@x, a@x and b@x give two StarUser entries. Mails with an
     * empty sender are skipped. When no user remains, no request is sent.
     */
    private void setStarer() {
        List<StarUser> users = new ArrayList<StarUser>();
        if (!TextUtils.isEmpty(mUserJson)) {
            List<StarUser> parsed = JsonUtil.getInstance().parseArray(mUserJson, StarUser.class);
            if (parsed != null) {
                users.addAll(parsed);
            }
        } else {
            List<String> emails = new ArrayList<String>();
            for (AlvedexMail mail : getTargetMails()) {
                MailAddress address = TextUtils.isEmpty(mail.sender) ? null : MailAddress.parseString(mail.sender);
                if (address != null && !emails.contains(address.getUsername())) {
                    emails.add(address.getUsername());
                    StarUser user = new StarUser();
                    user.setEmail(address.getUsername());
                    user.setFullName(address.getFullname());
                    users.add(user);
                }
            }
        }
        if (users.isEmpty()) {
            return;
        }
        String userName = mAccount != null ? mAccount.username : mFolder.username;
        DataManager.getInstance(mActivity).setLabelContacts(userName, users, refreshCallback());
    }

    /**
     * Needs a mail detail and does nothing without one. The tapped item id becomes the write type,
     * and the detail's _id lets the compose screen load the mail being replied to, forwarded or
     * edited again. The username extra is the detail's accountId.
     */
    private void openWriteMail(int writeType) {
        if (mMailDetail == null) {
            return;
        }
        Intent intent = new Intent(mActivity, AlvedexWriteMailActivity.class);
        intent.putExtra("username", mMailDetail.accountId);
        intent.putExtra(AlvedexWriteMailActivity.KEY_WRITE_TYPE, writeType);
        intent.putExtra(AlvedexWriteMailActivity.KEY_MAIL_DETAIL_ID, mMailDetail._id);
        mActivity.startActivity(intent);
    }
}
