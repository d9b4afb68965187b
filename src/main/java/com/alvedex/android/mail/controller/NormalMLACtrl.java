/*
 * Drives a mail list screen. It reads a folder's mails from the local database, shows them through
 * the presenter, and decides whether to ask the server for newer or older mails through
 * DataManager. It also handles reject and delete actions on selected mails. The methods share
 * three pieces of state: inboxList holds the mails last shown and anchors load-more, mTotalSize
 * sets how many rows to read back from the database, and the handle map and list keep each request
 * so destroy can cancel it.
 */
package com.alvedex.android.mail.controller;

import android.app.Activity;
import android.content.Intent;

import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.AlvedexConst;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.common.MailErrorProcessor;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.AlvedexFolder;
import com.alvedex.android.mail.data.AlvedexMail;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.data.IDataRequestHandle;
import com.alvedex.android.mail.data.IMailHelper;
import com.alvedex.android.mail.data.MailHelperCallback;
import com.alvedex.android.mail.model.ContactsModel;
import com.alvedex.android.mail.model.MailAccountType;
import com.alvedex.android.mail.protocol.FolderTypeEnum;
import com.alvedex.android.mail.server.sendmailservice.SendMailManager;
import com.alvedex.android.mail.util.Util;
import com.torrivia.android.basic.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NormalMLACtrl implements IMailListActivityController {
    Logger log = Logger.getLogger(NormalMLACtrl.class);

    Activity mContext;
    IPresenter mPresenter;
    AlvedexFolder mCurFolder;
    AlvedexAccount mAccount;
    /**
     * Starts at the per-protocol update size and is then reset to the count of mails last read
     * from the database, which load-more grows by 30.
     */
    int mTotalSize;
    DataManager mDataManager;
    ContactsModel.Contacts contacts;
    /**
     * Latest handle per request name, such as "updateMailList" or "deleteMail"; cancelHandler
     * cancels each value.
     */
    private HashMap<String, IDataRequestHandle> mHandleMap = new HashMap<String, IDataRequestHandle>();
    private List<IDataRequestHandle> mReplacedHandles = new ArrayList<IDataRequestHandle>();
    /**
     * Copy of the list last passed to the presenter; its last element is the anchor for loading
     * older mails, and when it is empty a load-more turns into a fresh fetch.
     */
    private List<AlvedexMail> inboxList = new ArrayList<AlvedexMail>();

    public NormalMLACtrl(Activity context, AlvedexFolder folder, AlvedexAccount account, IPresenter presenter) {
        mContext = context;
        mCurFolder = folder;
        mAccount = account;
        mPresenter = presenter;
        mDataManager = DataManager.getInstance(context);
        // The first cache read of a folder is limited to this protocol-specific count.
        mTotalSize = AlvedexConst.getUpdateSize(mAccount.protocolType);
    }

    @Override
    public void setContacts(ContactsModel.Contacts contacts) {
        this.contacts = contacts;
    }

    @Override
    public void readMailListFromCache(final AlvedexFolder folder, final boolean isSyncServer) {
        log.d("readMailListFromCache   " + folder.navName);

        // Sender stays null unless the folder is a contact folder and contacts has been set; it is
        // passed as a filter to the database read.
        String sender = null;
        if (folder.isContact()) {
            if (contacts != null) {
                sender = contacts.email;
                log.d("sender:" + contacts.email);
            }
        }

        //加载本地代发件
        int size = mTotalSize;
        // The to-send folder, and for POP accounts the sent, drafts and trash folders, are read
        // with no limit, so a POP drafts folder with 200 mails shows all 200 instead of only
        // mTotalSize.
        FolderTypeEnum folderTypeEnum = FolderTypeEnum.getFolderType(folder.navName);
        if (folderTypeEnum == FolderTypeEnum.TOSEND) {
            size = Integer.MAX_VALUE;
        } else if (mAccount.protocolType == MailAccountType.PROTOCOL_TYPE_POP) {
            if (folderTypeEnum == FolderTypeEnum.SENT || folderTypeEnum == FolderTypeEnum.DRAFTS || folderTypeEnum == FolderTypeEnum.TRASH) {
                size = Integer.MAX_VALUE;
            }
        }

        mDataManager.getDBMailList(mAccount.username, folder.folderType, folder._id, sender, 0, size, new DataManager.IDataReadyListener<List<AlvedexMail>>() {
            @Override
            public void onDataReady(List<AlvedexMail> list) {
                log.d("getDBMailList  " + (list == null ? null : list.size()));
                boolean isPop = false;
                if (mAccount.protocolType == MailAccountType.PROTOCOL_TYPE_POP) {
                    isPop = true;
                }

                // Local-only folders are shown as read, with null turned into an empty list, and
                // the method returns before any server request.
                if (folder.isToSendFolder() || (isPop && folder.isLocalFolderInPop())) {
                    if (list == null) {
                        list = new ArrayList<AlvedexMail>();
                    }
                    // Keeping mTotalSize equal to the shown count lets a later load-more read back
                    // that many rows plus 30.
                    mTotalSize = list.size();
                    updateMailList(folder, list, PULL_DOWN);
                    log.d("It is ToSendFolder ,or local folder in pop, do not need to sychronize with server.");
                    return;
                }

                // An empty cache always triggers a server fetch. Otherwise the cached list is
                // shown at once, and a server refresh follows only when the folder's updateTime is
                // older than UPDATE_DURATION or the caller passed isSyncServer.
                if (list == null || list.size() == 0) {
                    getMailBoxList(PULL_DOWN, folder);
                } else {
                    mTotalSize = list.size();
                    updateMailList(folder, list, PULL_DOWN);
                    //每隔5分钟重新从服务器获取邮件，或者用户手动刷新了
                    if (System.currentTimeMillis() - folder.updateTime > AlvedexConst.UPDATE_DURATION || isSyncServer) {
                        getMailBoxList(PULL_DOWN, folder);
                    }
                }
            }
        });
    }

    /**
     * inboxList is replaced before the presenter is told, so the load-more anchor is always the
     * last mail now on screen.
     */
    private void updateMailList(AlvedexFolder folder, List<AlvedexMail> list, int loadType) {
        inboxList.clear();
        inboxList.addAll(list);
        mPresenter.updateMailList(folder, list, loadType);
    }

    @Override
    public void getMailBoxList(final int loadType, AlvedexFolder folder) {
        if (folder.isContact()) {
            //获取当前联系人
            String sender = null;
            if (contacts != null) {
                sender = contacts.email;
            }
            doRequestMailBoxList(folder, loadType, sender);
        } else {
            log.d("刷新邮件数据了");
            doRequestMailBoxList(folder, loadType, null);
        }

    }

    private void doRequestMailBoxList(final AlvedexFolder navigation, final int loadType, final String sender) {
        log.d("doRequestMailBoxList  :" + navigation.navName + " loadType:" + loadType);
        if (navigation == null) {
            log.e("navigation == null");
            return;
        }

        // With no network, a toast is shown and the refresh indicator is stopped, then the method
        // returns before the loading state is set or any request is sent.
        if (Util.isNetworkNotAvaliable(mContext)) {
            ToastUtil.showToast(R.string.mail_bad_net);
            mPresenter.stopRefreshListView(true, false, false);
            return;
        }

        // This refresh flag and loading view are cleared again in the callback's onFinish.
        mPresenter.setRefresh(true);
        mPresenter.showLoading();

        IMailHelper.ICallback<List<AlvedexMail>> callback = new MailHelperCallback<List<AlvedexMail>>() {

            @Override
            public void onStart() {
                log.d("doRequestMailBoxList onStart()");
                super.onStart();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                super.onFailed(errCode, errMsg);
                log.e("doRequestMailBoxList =======errCode===" + errCode + " errMsg:" + errMsg);
                mPresenter.stopRefreshListView(true, false, false);

                // The generic failure message is shown only when MailErrorProcessor.processError
                // returns false for this error code.
                if (!MailErrorProcessor.processError(mContext, mAccount.username, errCode, errMsg)) {
                    MailErrorProcessor.showErrMsg(R.string.mail_result_failed);
                }

            }

            @Override
            public void onSuccess(List<AlvedexMail> result) {
                super.onSuccess(result);

                // Size counts the mails the server call returned, with null counted as 0; the
                // third argument to stopRefreshListView is true when nothing came back.
                int size = 0;
                if (result == null) {
                    size = 0;
                } else {
                    size = result.size();
                }

                mPresenter.stopRefreshListView(true, true, size == 0);
                log.d("doRequestMailBoxList onSuccess======== result:" + size);

                log.d("readMailListFromCache   " + navigation.navName);

                String sender = null;
                if (contacts != null) {
                    sender = contacts.email;
                    log.d("sender:" + contacts.email);
                }

                // After pull-down, only as many rows are read back as the server returned. After
                // load-more, the shown total plus 30 are read. For example, 50 shown and a
                // load-more reads 80 rows from offset 0, while a pull-down that returned 12 reads
                // 12.
                int rereadCount = 0;
                if (loadType == PULL_DOWN) {
                    rereadCount = size;
                } else {
                    rereadCount = mTotalSize + 30;
                }
                // Stamping updateTime here makes the staleness check in readMailListFromCache
                // count from this successful fetch.
                navigation.updateTime = System.currentTimeMillis();
                mDataManager.getDBMailList(mAccount.username, navigation.folderType, navigation._id, sender, 0, rereadCount, new DataManager.IDataReadyListener<List<AlvedexMail>>() {
                    @Override
                    public void onDataReady(List<AlvedexMail> list) {
                        log.d("getDBMailList  " + (list == null ? null : list.size()));
                        if (list == null) {
                            mTotalSize = 0;
                        } else {
                            mTotalSize = list.size();
                        }
                        // PULL_DOWN is passed even after a load-more, because the reread starts at
                        // offset 0 and so holds the whole list to show, not just the new page.
                        updateMailList(navigation, list, PULL_DOWN);
                    }
                });
            }


            @Override
            public void onFinish() {
                super.onFinish();
                log.d("doRequestMailBoxList onFinish===========");
                // Undoes the setRefresh(true) and showLoading done before the request was sent.
                mPresenter.hideLoading();
                mPresenter.setRefresh(false);

            }

        };

        // A pull-down, or a load-more with nothing shown yet, fetches the newest mails. Otherwise
        // the last shown mail is the anchor for fetching older ones. Contact folders use
        // getContractMailList in both cases, with a null anchor for the fresh fetch and loadType
        // passed through.
        if (loadType == PULL_DOWN || inboxList.isEmpty()) {


            if (!navigation.isContact()) {
                IDataRequestHandle handler = mDataManager.updateMailList(navigation.username, navigation, callback);
                // Handles are keyed by request name, so a newer request of the same kind replaces
                // the older handle, which is kept aside so destroy still cancels it.
                keepHandle("updateMailList", handler);
            } else {
                IDataRequestHandle handler = mDataManager.getContractMailList(navigation.username, navigation, null, sender, loadType, callback);
                keepHandle("getContractMailList", handler);
            }
        } else {


            if (!navigation.isContact()) {
                IDataRequestHandle handler = mDataManager.loadMoreMailList(navigation.username, navigation, inboxList.get(inboxList.size() - 1), callback);
                keepHandle("loadMoreMailList", handler);
            } else {
                IDataRequestHandle handler = mDataManager.getContractMailList(navigation.username, navigation, inboxList.get(inboxList.size() - 1), sender, loadType, callback);
                keepHandle("getContractMailList", handler);
            }
        }

    }

    @Override
    public void doRejectMail(final AlvedexFolder folder, List<AlvedexMail> mailList, String mailFromEamils) {
        mPresenter.showLoading();
        IDataRequestHandle handler = mDataManager.rejectMail(folder.username, folder, mailList, mailFromEamils, new MailHelperCallback<List<AlvedexMail>>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                super.onFailed(errCode, errMsg);
                if (!MailErrorProcessor.processError(mContext, folder.username, errCode, errMsg)) {
                    MailErrorProcessor.showErrMsg(R.string.mail_result_failed);
                }
            }

            @Override
            public void onSuccess(List<AlvedexMail> result) {
                super.onSuccess(result);
                //发送广播，刷新数据
                mContext.sendBroadcast(new Intent("com.alvedex.android.mail.BROADCAST_REFRESH_MAILLIST"));
                ToastUtil.showToast(R.string.mail_move_to_draft);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mPresenter.hideLoading();
            }

            @Override
            public void onCancle() {
                super.onCancle();
            }
        });
        mHandleMap.put("rejectMail", handler);
    }

    /**
     * For each mail, the pending send is cancelled through SendMailManager before its row is
     * deleted from userDB. doDeleteMail runs this on the io scheduler.
     */
    void deleteToSendMail(List<AlvedexMail> mailList) {
        for (AlvedexMail mail : mailList) {
            //先通知service describe 任务
            SendMailManager.getInstance(mContext).cancelMail(mail._id);

            MailApplication.userDB.deleteMail(mail._id);
        }
    }

    @Override
    public void doDeleteMail(final AlvedexFolder folder, final List<AlvedexMail> mailList) {
        DialogManager.showProgressDialog(mContext, mContext.getString(R.string.mail_delete_email_title));
        if (FolderTypeEnum.getFolderType(folder.navName) == FolderTypeEnum.TOSEND) {
            // The map step exists only for its side effect and returns null; the subscriber uses
            // the emission as a signal to dismiss the dialog and reload.
            Observable.just(mailList).map(new Func1<List<AlvedexMail>, Object>() {
                @Override
                public Object call(List<AlvedexMail> alvedexMails) {
                    deleteToSendMail(alvedexMails);
                    return null;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    DialogManager.dismissDialog();
                    mPresenter.selectFolder(folder, false);
                }
            });
        } else {
            IDataRequestHandle handler = mDataManager.deleteMail(folder.username, folder, mailList, new MailHelperCallback<List<AlvedexMail>>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    super.onFailed(errCode, errMsg);
                    if (!MailErrorProcessor.processError(mContext, mAccount.username, errCode, errMsg)) {
                        MailErrorProcessor.showErrMsg(R.string.mail_result_failed);
                    }
                }

                @Override
                public void onSuccess(List<AlvedexMail> result) {
                    super.onSuccess(result);
                    mPresenter.selectFolder(folder, false);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    DialogManager.dismissDialog();
                }

                @Override
                public void onCancle() {
                    super.onCancle();
                }
            });
            mHandleMap.put("deleteMail", handler);
        }
    }

    private void keepHandle(String key, IDataRequestHandle handle) {
        // Map.put returns the handle that was stored under the same key, so a repeated request of
        // one kind moves the older handle into mReplacedHandles.
        IDataRequestHandle old = mHandleMap.put(key, handle);
        if (old != null) {
            mReplacedHandles.add(old);
        }
    }

    /**
     * Cancels every handle still held, one per request name, and every handle replaced earlier.
     */
    private void cancelHandler() {
        Collection<IDataRequestHandle> handles = mHandleMap.values();
        for (IDataRequestHandle iDataRequestHandle : handles) {
            iDataRequestHandle.cancel();
        }
        for (IDataRequestHandle iDataRequestHandle : mReplacedHandles) {
            iDataRequestHandle.cancel();
        }
    }

    @Override
    public void destroy() {
        cancelHandler();
    }
}
