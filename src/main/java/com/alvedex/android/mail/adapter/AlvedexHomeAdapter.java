/*
 * Binds AlvedexMail rows for a single folder and overrides getView so that rows are built by its
 * own ViewHolder rather than through fillItemData. The first notifyDataSetChanged starts a
 * background query of label folders from MailApplication.userDB. The query fills mLabelHash and
 * then calls notifyDataSetChanged again, so rows bound before the labels arrived get their label
 * chips on the second pass. Each ViewHolder registers a MailSender.SendListener with
 * SendMailManager while its view is attached to a window. For the TOSEND folder type, this lets it
 * update the status text, progress bar and cancel button of the mail currently bound to it. Sender
 * and recipient names and portraits are resolved through the contacts manager of the mail's
 * account.
 */
package com.alvedex.android.mail.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvedex.android.libs.util.DateUtil;
import com.alvedex.android.libs.util.ImageLoaderUtil;
import com.alvedex.android.libs.util.IntentActionHelper;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.TextUtil;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.AlvedexAPI;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.AlvedexContacts;
import com.alvedex.android.mail.data.AlvedexFolder;
import com.alvedex.android.mail.data.AlvedexMail;
import com.alvedex.android.mail.data.AlvedexMailDetail;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.data.SelectedMailMgr;
import com.alvedex.android.mail.manager.ContactsManager;
import com.alvedex.android.mail.manager.MixContactManager;
import com.alvedex.android.mail.model.LabelModel;
import com.alvedex.android.mail.model.MailAddress;
import com.alvedex.android.mail.protocol.FolderTypeEnum;
import com.alvedex.android.mail.server.sendmailservice.MailSender;
import com.alvedex.android.mail.server.sendmailservice.SendMailManager;
import com.alvedex.android.mail.util.OpenActivityUtil;
import com.alvedex.android.mail.view.MailLableListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torrivia.android.basic.common.CommonAdapter;
import com.torrivia.android.basic.common.CommonViewHolder;
import com.torrivia.android.basic.util.AppViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class AlvedexHomeAdapter extends CommonAdapter<AlvedexMail> {
    Logger log = Logger.getLogger(AlvedexHomeAdapter.class);
    private Context context;

    /**
     * isEdit is read by ViewHolder.update. Toggling it does not refresh anything, so callers must
     * call notifyDataSetChanged afterwards to swap portraits for checkboxes.
     */
    private boolean isEdit = false;
    private AlvedexFolder mFolder;

    /**
     * mLabelHash maps a label folder's navId to the folder. ViewHolder.update uses it to turn a
     * mail's comma-separated label ids into chips. isLabelGot marks that the map has been filled.
     */
    boolean isLabelGot = false;
    HashMap<String, AlvedexFolder> mLabelHash = new HashMap<>();

    public AlvedexHomeAdapter(Context context, AlvedexAccount account, AlvedexFolder folder, List<AlvedexMail> dataSource) {
        super(context, R.layout.alvedex_adapter_home, dataSource);
        this.context = context;
        this.mFolder = folder;
        // These options give ImageLoader the default portrait for remote portrait loads in
        // displayPortrait.
        mDisplayImageOptions = ImageLoaderUtil.createDefaultDisplayImageOptions(R.drawable
                .tt_default_user_portrait_corner);
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void enterEditModel() {
        isEdit = true;
    }

    public void exitEditModel() {
        isEdit = false;
    }


    @Override
    public void notifyDataSetChanged() {
        // The label query is started from here. Its onPostExecute sets isLabelGot before calling
        // back into this method, so the callback does not start another query.
        if (!isLabelGot) {
            getLabelList();
        }
        super.notifyDataSetChanged();
    }

    /**
     * The database read runs on a background thread. The map is filled in onPostExecute on the
     * main thread, the same thread that reads it in ViewHolder.update.
     */
    void getLabelList() {
        new AsyncTask<Void, Void, List<AlvedexFolder>>() {
            @Override
            protected List<AlvedexFolder> doInBackground(Void... voids) {
                return MailApplication.userDB.getLabelFolders();
            }

            @Override
            protected void onPostExecute(List<AlvedexFolder> alvedexFolders) {
                AlvedexHomeAdapter.this.isLabelGot = true;
                for (AlvedexFolder label : alvedexFolders) {
                    mLabelHash.put(label.navId, label);
                }
                AlvedexHomeAdapter.this.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }


    /**
     * The list is held by reference, not copied. Later changes to the caller's list show up on the
     * next refresh.
     */
    public void updateListView(List<AlvedexMail> list) {

        mData = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row view is inflated only when the list has no recycled view to offer. The ViewHolder
        // is kept in the view's tag and rebound to the new position on every call.
        if (convertView == null) {
            ViewHolder v = new ViewHolder(R.layout.alvedex_adapter_home);
            convertView = v.mContentView;
            convertView.setTag(v);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.update(getItem(position));
        return convertView;
    }


    /**
     * Rows are bound by ViewHolder.update from getView, so this override only logs.
     */
    @Override
    protected void fillItemData(CommonViewHolder viewHolder, AlvedexMail itemData, int position) {
        log.d("position:" + position + "  subject:" + (itemData.subject == null ? null : itemData.subject));
    }

    private void displayImage() {

    }

    /**
     * This field is assigned in the constructor and used by ViewHolder.displayPortrait.
     */
    DisplayImageOptions mDisplayImageOptions;

    /**
     * The recipient field holds tab-separated addresses. Each address is resolved with getName,
     * and the names are joined with "、". For example, two addresses give "NameA、NameB". An address
     * that fails to parse adds an empty name but keeps its separator, e.g. "NameA、".
     */
    private String getReceiver(String username, String receiver) {
        if (TextUtils.isEmpty(receiver)) {
            return "";
        }

        String[] receivers = receiver.split("\t");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < receivers.length; i++) {
            sb.append(getName(username, receivers[i]));
            if (i != receivers.length - 1) {
                sb.append("、");
            }

        }
        return sb.toString();
    }

    /**
     * Only the first recipient is looked up; it supplies the portrait and the click target for
     * outgoing folders. A string made only of tabs splits into an empty array, which is what the
     * length check covers.
     */
    AlvedexContacts getReceiveContacts(String useranme, String receiver) {
        if (TextUtils.isEmpty(receiver)) {
            return null;
        }

        String[] receivers = receiver.split("\t");
        if (receivers.length > 0) {
            return getContacts(useranme, receivers[0]);
        }

        return null;
    }

    /**
     * For a parsable address, this always returns a non-null contact. If the account's contacts
     * manager does not know the address, a throwaway AlvedexContacts is built from the parsed full
     * name and address; it is not stored. It returns null for empty or unparsable input.
     */
    AlvedexContacts getContacts(String username, String sender) {
        if (TextUtils.isEmpty(sender)) {
            return null;
        }

        MailAddress mailAddress = MailAddress.parseString(sender);
        if (mailAddress != null) {
            AlvedexAccount account = DataManager.getInstance(mContext).getAccount(username);
            ContactsManager contactsManager = MixContactManager.getInstance(mContext).getContactsManager(account);
            AlvedexContacts contacts = contactsManager.getContacts(mailAddress.username);
            if (contacts == null) {
                contacts = new AlvedexContacts();
                contacts.nickName = mailAddress.fullname;
                contacts.email = mailAddress.username;
            }
            return contacts;
        }
        return null;
    }

    /**
     * This uses the same lookup as getContacts but returns only a name. A known contact's nickName
     * wins over the full name parsed from the address, even when that nickName is empty.
     */
    private String getName(String username, String sender) {
        if (TextUtils.isEmpty(sender)) {
            return "";
        }

        MailAddress mailAddress = MailAddress.parseString(sender);
        if (mailAddress != null) {
            String name = "";
            AlvedexAccount account = DataManager.getInstance(mContext).getAccount(username);
            ContactsManager contactsManager = MixContactManager.getInstance(mContext).getContactsManager(account);
            AlvedexContacts contacts = contactsManager.getContacts(mailAddress.username);
            if (contacts != null) {
                name = contacts.nickName;
            } else {
                name = mailAddress.fullname;
            }
            return name;
        }
        return "";
    }


    /**
     * One ViewHolder is created per inflated row view. mMail is replaced on every update as views
     * are recycled, so the send callbacks and the cancel button always act on whatever mail the
     * row shows now.
     */
    class ViewHolder {

        RelativeLayout itemcontent_layout;
        View portrait_view;
        ImageView portrait_iv;
        TextView portrait_tv;
        ImageView option_img;
        ImageView unreadIv;
        ImageView urgentIv;
        TextView sender_tv;
        TextView time_tv;
        TextView subject_tv;
        TextView summary_tv;
        MailLableListView tagListView;

        public View mContentView;
        AlvedexMail mMail;


        View progressView;
        ProgressBar progressBar;
        TextView statusTv;
        ImageView cancelView;

        /**
         * The view is inflated with a null root, so the layout's own root parameters are not
         * applied here.
         */
        ViewHolder(int layoutId) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            mContentView = mInflater.inflate(layoutId, null);
            initView();
            if (mInflater == null || mContentView == null) {
                throw new RuntimeException("ViewFinder init failed, mInflater == null || mContentView == null.");
            }
            mContentView.setTag(this);
            // The listener is added only while the row is on screen and removed on detach, so
            // SendMailManager does not keep callbacks for rows that are not visible.
            mContentView.addOnAttachStateChangeListener(new View
                    .OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    log.d("onViewAttachedToWindow");
                    SendMailManager.getInstance(mContext).addListener(listener);

                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    log.d("onViewDetachedFromWindow");
                    SendMailManager.getInstance(mContext).removeListener(listener);
                }
            });
        }

        /**
         * Field initializers run before the constructor body, so this field and listener are
         * already set when the attach callback registers the listener.
         */
        SendMailManager mSendMailManager = SendMailManager.getInstance(mContext);
        /**
         * mMailSender is refreshed in update from the bound mail's _id. It is null when
         * SendMailManager has no sender for that mail.
         */
        MailSender mMailSender;


        private void initView() {
            itemcontent_layout = (RelativeLayout) findViewById(R.id.itemcontent_layout);
            portrait_iv = (ImageView) findViewById(R.id.portrait_iv);
            portrait_tv = (TextView) findViewById(R.id.portrait_tv);
            portrait_view = (View) findViewById(R.id.portrait_view);
            portrait_view.setOnClickListener(mOnClickListener);
            option_img = (ImageView) findViewById(R.id.option_img);
            unreadIv = (ImageView) findViewById(R.id.unread_iv);
            urgentIv = (ImageView) findViewById(R.id.urgent_iv);
            sender_tv = (TextView) findViewById(R.id.sender_tv);
            time_tv = (TextView) findViewById(R.id.time_tv);
            subject_tv = (TextView) findViewById(R.id.subject_tv);
            summary_tv = (TextView) findViewById(R.id.summary_tv);
            maginView = (View) findViewById(R.id.margin_view);

            tagListView = (MailLableListView) findViewById(R.id.mail_label_listview);
            progressView = (View) findViewById(R.id.rl_progress);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            statusTv = (TextView) findViewById(R.id.tv_send_status);
            cancelView = (ImageView) findViewById(R.id.iv_cancel);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels by the _id of whichever mail the row is bound to when clicked.
                    SendMailManager.getInstance(context).cancelMail(mMail._id);
                }
            });
        }

        View maginView;

        <T> T findViewById(int resId) {
            return (T) mContentView.findViewById(resId);
        }



        /**
         * SendMailManager calls these callbacks for every mail it sends. Each one first compares
         * the mail's uuid with the row's mMail, so that only the row showing that mail reacts.
         */
        MailSender.SendListener listener = new MailSender.SendListener() {
            @Override
            public void onStart(AlvedexMailDetail alvedexMail) {
                log.d("onStart " + alvedexMail.subject);

                if (alvedexMail.uuid.equals(mMail.uuid)) {
                    updateStatus(1);
                }
            }

            @Override
            public void onProgress(AlvedexMailDetail alvedexMail, long progress, long total) {
                log.d("onProgress " + alvedexMail.subject);
                if (alvedexMail.uuid.equals(mMail.uuid)) {
                    updateProgress(progress, total);
                }
            }

            @Override
            public void onSuccess(AlvedexMailDetail alvedexMail) {
                log.d("onSuccess " + alvedexMail.subject);
                if (!alvedexMail.uuid.equals(mMail.uuid)) {
                    return;
                }
            }

            @Override
            public void onFailed(AlvedexMailDetail alvedexMail, int reason, String msg) {
                log.d("onFailed " + alvedexMail.subject);
                // Status 2 is the default for a failure. The reason codes listed below switch it
                // to status 3.
                if (alvedexMail.uuid.equals(mMail.uuid)) {
                    int status = 2;
                    // these codes are shown as an account/password error instead of a network error
                    if (reason == -2 || reason == 1001 || reason == 1002 || reason == 1003) {
                        status = 3;
                    }
                    updateStatus(status);
                }
            }

            @Override
            public void onCancel(AlvedexMailDetail alvedexMail) {
                if (alvedexMail.uuid.equals(mMail.uuid)) {
                    updateStatus(4);
                }
            }
        };

        // status: 1 sending, 2 network error, 3 password error, 4 cancelled, 5 waiting
        private void updateStatus(int status) {
            log.d("updateStatus:" + status + "   " + mMail.subject);
            mMail.sendStatus = status;
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.setProgress(0);
            cancelView.setVisibility(View.INVISIBLE);
            switch (status) {
                case 1:
                    if (mMailSender != null && mMailSender.isSending()) {
                        statusTv.setText(R.string.mail_status_sending);
                        progressBar.setVisibility(View.VISIBLE);
                        cancelView.setVisibility(View.VISIBLE);
                    } else {
                        mMail.sendStatus = 5;
                        statusTv.setText(R.string.mail_status_waiting);
                    }
                    break;
                case 2:
                    statusTv.setText(R.string.mail_status_net_err);
                    break;
                case 3:
                    statusTv.setText(R.string.mail_status_pwd_err);
                    break;
                case 4:
                    statusTv.setText(R.string.mail_status_cancel);
                    break;
                case 5:
                    statusTv.setText(R.string.mail_status_waiting);
                    break;
                default:
                    break;
            }
        }

        /**
         * Progress is shown on a 0–1000 scale, with the multiplication done before the division in
         * long arithmetic. Example: 3,000 of 12,000 bytes gives 1000*3000/12000 = 250. A total of
         * 0 returns early to avoid dividing by zero.
         */
        private void updateProgress(long currentLong, long totalLong) {
            log.d("updateProgress: " + currentLong);
            if (totalLong == 0) {
                progressBar.setProgress(0);
                return;
            }
            int currentValue = (int) (1000 * currentLong / totalLong);
            progressBar.setMax(1000);
            progressBar.setProgress(currentValue);
        }

        public void update(AlvedexMail itemData) {
            mMail = itemData;
            // For outbox folders, the summary line is replaced by the send-status row. The stored
            // status is applied first, then the live progress from the sender, if there is one.
            if (AlvedexHomeAdapter.this.mFolder.folderType == FolderTypeEnum.TOSEND.intValue()) {
                summary_tv.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                this.mMailSender = mSendMailManager.getMailSender(itemData._id);
                updateStatus(itemData.sendStatus);
                if (mMailSender != null) {
                    updateProgress(mMailSender.getProgress(), mMailSender.getTotal());

                }
            }
            // At most the first two label ids are considered; ids missing from mLabelHash are
            // skipped. For example, "7,9,12" yields chips for 7 and 9 only, if both are known. The
            // list is cached on the mail only once labels are loaded, so a mail bound earlier is
            // rebuilt on the refresh that getLabelList triggers.
            if (itemData.labelList == null && !TextUtils.isEmpty(itemData.label)) {
                String[] labelIds = itemData.label.split(",");
                List<LabelModel.UserLabel> labelList = new ArrayList<>();
                for (int i = 0; i < labelIds.length && i < 2; i++) {
                    String id = labelIds[i];
                    AlvedexFolder labelFolder = mLabelHash.get(id);
                    if (labelFolder != null) {
                        LabelModel.UserLabel label = Objects.requireNonNull(new LabelModel()).new UserLabel();
                        label.labelId = id;
                        label.labelName = labelFolder.navName;
                        label.colorLabel = labelFolder.navColor;
                        labelList.add(label);
                    }
                }
                if (isLabelGot) {
                    itemData.labelList = labelList;
                }
            }
            // A row shows either the label chip list or the margin spacer, never both.
            if (itemData.labelList != null && itemData.labelList.size() > 0) {
                tagListView.setLabelList(itemData.labelList);
                tagListView.setVisibility(View.VISIBLE);
                maginView.setVisibility(View.GONE);
            } else {
                maginView.setVisibility(View.VISIBLE);
                tagListView.removeAllLableView();
                tagListView.setVisibility(View.GONE);
            }
            // The tag is cleared first so a recycled row does not hand the previous mail's contact
            // to mOnClickListener. It is set to {username, contacts} only when a contact was
            // resolved.
            portrait_view.setTag(null);
            // Outbox, sent and draft folders show the joined recipient names and the first
            // recipient's portrait. Every other folder shows the sender.
            if (AlvedexHomeAdapter.this.mFolder.folderType == FolderTypeEnum.TOSEND.intValue() ||
                    AlvedexHomeAdapter.this.mFolder.getFolderTypeEnum() == FolderTypeEnum.SENT ||
                    AlvedexHomeAdapter.this.mFolder.getFolderTypeEnum() == FolderTypeEnum.DRAFTS) {
                sender_tv.setText(getReceiver(itemData.username, itemData.recipient));
                AlvedexContacts contacts = getReceiveContacts(itemData.username, itemData.recipient);
                if (contacts != null) {
                    displayPortrait(itemData.username, contacts.nickName, contacts.portrait);
                    Object[] obj = new Object[]{itemData.username, contacts};
                    portrait_view.setTag(obj);
                } else {
                    displayPortrait(itemData.username, "", "");
                }
            } else {
                AlvedexContacts contacts = getContacts(itemData.username, itemData.sender);
                if (contacts != null) {
                    sender_tv.setText(contacts.nickName);
                    displayPortrait(itemData.username, contacts.nickName, contacts.portrait);
                    Object[] obj = new Object[]{itemData.username, contacts};
                    portrait_view.setTag(obj);
                } else {
                    sender_tv.setText("");
                    displayPortrait(itemData.username, "", "");
                }
            }

            // In edit mode, the selection checkbox takes the portrait's place.
            if (AlvedexHomeAdapter.this.isEdit) {
                option_img.setVisibility(View.VISIBLE);
                portrait_view.setVisibility(View.GONE);
            } else {
                option_img.setVisibility(View.GONE);
                portrait_view.setVisibility(View.VISIBLE);
            }

            // An is_seen value of 0 marks the mail unread: the dot is shown and the sender name is
            // drawn in bold.
            if (itemData.is_seen == 0) {
                unreadIv.setVisibility(View.VISIBLE);
                sender_tv.getPaint().setFakeBoldText(true);
            } else {
                unreadIv.setVisibility(View.GONE);
                sender_tv.getPaint().setFakeBoldText(false);
            }

            time_tv.setText(DateUtil.getSessionTimeSec(itemData.timestamp));

            if (TextUtils.isEmpty(itemData.subject)) {
                subject_tv.setText(R.string.mail_default_subject);
            } else {
                subject_tv.setText(itemData.subject);
            }


            if (itemData.summary != null) {
                summary_tv.setText(Html.fromHtml(itemData.summary));
            } else {
                log.e("itemData.summary  == null");
            }


            // The reply and attachment icons are applied as compound drawables of sender_tv. A
            // value of 0 means no icon in that slot.
            int res_affix = itemData.is_attach == 1 ? R.drawable.ml_icon_affix : 0;
            int res_reply = itemData.is_replied == 1 ? R.drawable.ml_icon_reply : 0;
            if (itemData.is_passed == 1) {
                urgentIv.setVisibility(View.VISIBLE);
            } else {
                urgentIv.setVisibility(View.GONE);
            }

            AppViewUtil.setTextDrawable(res_reply, 0, res_affix, 0, sender_tv);

            // The checkbox state is only refreshed in edit mode, from the selection that
            // SelectedMailMgr keeps.
            if (AlvedexHomeAdapter.this.isEdit) {
                if (SelectedMailMgr.selectedMailBoxs != null) {
                    if (SelectedMailMgr.contains(itemData)) {
                        option_img.setSelected(true);
                    } else {
                        option_img.setSelected(false);
                    }
                } else {
                    option_img.setSelected(false);
                }
            }
        }


        /**
         * For accounts where isIoaMail is false, the portrait is text built by
         * TextUtil.getPortraitStr from the name, or the default image when the name is empty.
         * Otherwise the image is loaded from AlvedexAPI.buildPortraitUrl(username, portraitId),
         * with the default image when the username is empty.
         */
        void displayPortrait(String username, String name, String portraitId) {
            if (!DataManager.getInstance(getContext()).isIoaMail(username)) {
                if (TextUtils.isEmpty(name)) {
                    portrait_iv.setVisibility(View.VISIBLE);
                    portrait_iv.setImageResource(R.drawable.tt_default_user_portrait_corner);
                    portrait_tv.setVisibility(View.GONE);
                } else {
                    portrait_iv.setVisibility(View.GONE);
                    portrait_tv.setVisibility(View.VISIBLE);
                    portrait_tv.setText(TextUtil.getPortraitStr(name));
                }
            } else {
                portrait_iv.setVisibility(View.VISIBLE);
                portrait_tv.setVisibility(View.GONE);
                if (TextUtils.isEmpty(username)) {
                    portrait_iv.setImageResource(R.drawable.tt_default_user_portrait_corner);
                } else {
                    ImageLoader.getInstance().displayImage(AlvedexAPI.buildPortraitUrl(username, portraitId),
                            portrait_iv, mDisplayImageOptions);
                }
            }

        }

    }

    /**
     * This listener is shared by every row's portrait_view. It reads the {username, contacts} tag
     * set in ViewHolder.update; a null tag means no contact was resolved, so the click does
     * nothing. A contact for which haveIM is true opens the IM user detail by uuid; any other
     * contact opens the mail user detail.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object[] obj = (Object[]) v.getTag();
            if (obj == null) {
                return;
            }

            String username = (String) obj[0];
            AlvedexContacts contacts = ((AlvedexContacts) obj[1]);

            if (contacts != null) {
                if (AlvedexContacts.haveIM(context, contacts)) {
                    IntentActionHelper.doCheckUserDetailAction(mContext, contacts.uuid);
                } else {
                    OpenActivityUtil.openUserDetail(mContext, username, contacts);
                }

            }

        }
    };


}
