/*
 * Builds one mail list that merges a single folder type across every account the DataManager
 * returns, loading each account's folder from the server or the local database and pushing the
 * sorted result to the presenter. For each account, the folder is looked up in the user database.
 * An RxJava pipeline then chooses a refresh, a next page or a database read, and the per-account
 * results are collected, sorted with AlvedexMail.sort and handed to the presenter. Per-account
 * paging state lives in mDataHash: server callbacks record how many mails were loaded and which
 * mail came last, the database read uses that count as its window, and a page-up load uses that
 * last mail as its anchor. Rx subscriptions are kept in mCompositeSubscription and DataManager
 * request handles in mHandleMap; setContacts resets both along with the paging state, and destroy
 * ends them.
 */
package com.alvedex.android.mail.controller;

import android.app.Activity;

import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.common.AlvedexConst;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.common.MailErrorProcessor;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.AlvedexFolder;
import com.alvedex.android.mail.data.AlvedexMail;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.data.ErrException;
import com.alvedex.android.mail.data.IDataRequestHandle;
import com.alvedex.android.mail.data.IMailHelper;
import com.alvedex.android.mail.data.MailHelperCallback;
import com.alvedex.android.mail.model.ContactsModel;
import com.alvedex.android.mail.protocol.FolderTypeEnum;
import com.alvedex.android.mail.server.sendmailservice.SendMailManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AllMailListActivityController implements IMailListActivityController {

    Logger log = Logger.getLogger(AllMailListActivityController.class);

    /**
     * DataManager request handles keyed by operation name. Only doDeleteMail stores one, and a new
     * delete replaces the previous entry, so cancelHandler can reach only the latest delete
     * handle.
     */
    private HashMap<String, com.alvedex.android.mail.data.IDataRequestHandle> mHandleMap = new HashMap<>();

    /**
     * Only read to name the account for MailErrorProcessor when the cache read fails.
     */
    AlvedexAccount mAccount;
    /**
     * Folder type shared by every account in this list. Each account's folder is found by this
     * value, and TOSEND changes both the cache rule and how delete works.
     */
    int mFolderType;
    IPresenter mPresenter;
    Activity mContext;
    /**
     * Paging state per account username, created lazily by getData. It is cleared by setContacts
     * and at the start of each pull-down load, so counts fall back to the default page size.
     */
    Map<String, Data> mDataHash = new HashMap<>();


    public AllMailListActivityController(Activity context, AlvedexAccount account, int folderType, IMailListActivityController.IPresenter presenter) {
        this.mContext = context;
        this.mAccount = account;
        this.mFolderType = folderType;
        this.mPresenter = presenter;

    }

    /**
     * Selected contact. When set, its email is passed as the sender address for contact folders
     * and for every database read in readMailListFromCache.
     */
    ContactsModel.Contacts contacts;
    /**
     * Switches the contact and drops the paging state, pending Rx subscriptions and request
     * handles, so no earlier result is merged into the new list. clear() is used rather than
     * unsubscribe(), so the composite stays usable for later loads.
     */
    public void setContacts(ContactsModel.Contacts contacts) {
        this.contacts = contacts;
        mDataHash.clear();
        mCompositeSubscription.clear();
        cancelHandler();
    }

    /**
     * Wraps the DataManager database read in an Observable that starts the read on subscribe,
     * emits the list once and completes. start and count are forwarded unchanged;
     * readMailListFromCache passes start 0 and the account's Data.count.
     */
    Observable<List<AlvedexMail>> getDBMailList(final String userName, final int folderType,
                                               final long folderPid, final String sender, final int start, final int count) {
        return Observable.create(new Observable.OnSubscribe<List<AlvedexMail>>() {
            @Override
            public void call(final Subscriber<? super List<AlvedexMail>> subscriber) {
                DataManager.getInstance(mContext).getDBMailList(userName, folderType, folderPid
                        , sender, start, count, new DataManager.IDataReadyListener<List<AlvedexMail>>() {
                            @Override
                            public void onDataReady(List<AlvedexMail> data) {
                                subscriber.onNext(data);
                                subscriber.onCompleted();
                            }
                        });
            }
        });
    }

    /**
     * Refreshes one account's folder: contact folders go through getContractMailList as a
     * PULL_DOWN with the selected contact's address, other folders through updateMailList. Any
     * error becomes an empty list, so one failing account does not end the merged stream in the
     * callers.
     */
    Observable<List<AlvedexMail>> _updateMailList(final AlvedexFolder alvedexFolder) {
        Observable<List<AlvedexMail>> ret;

        if (alvedexFolder.isContact()) {
            String addr = null;
            if (alvedexFolder.isContact() && this.contacts != null) {
                addr = this.contacts.email;
            }
            ret = getContractMailList(alvedexFolder.username, alvedexFolder, null, addr, PULL_DOWN);
        } else {
            ret = updateMailList(alvedexFolder);
        }

        return ret.onErrorReturn(new Func1<Throwable, List<AlvedexMail>>() {
            @Override
            public List<AlvedexMail> call(Throwable throwable) {
                log.d("onErrorReturn");
                return new ArrayList<AlvedexMail>();
            }
        });
    }

    /**
     * Adapts DataManager.updateMailList's callbacks to an Observable. Success emits the list and
     * resets the account's Data to exactly what the server returned, failure emits ErrException,
     * and finish or cancel completes the stream.
     */
    Observable<List<AlvedexMail>> updateMailList(final AlvedexFolder folder) {
        return Observable.create(new Observable.OnSubscribe<List<AlvedexMail>>() {
            @Override
            public void call(final Subscriber<? super List<AlvedexMail>> subscriber) {

                log.d("updateMailList  %s, %d", folder.username, folder.folderType);
                DataManager.getInstance(mContext).updateMailList(folder.username, folder, new IMailHelper.ICallback<List<AlvedexMail>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        log.e("err errCode: %d, errMsg: %s", errCode, errMsg);
                        subscriber.onError(new ErrException(errCode, errMsg));
                    }

                    @Override
                    public void onSuccess(List<AlvedexMail> result) {
                        log.d("onSuccess");
                        // The new count becomes the database window for the next cache read, e.g.
                        // 25 refreshed mails means the next cache read asks for 25 rows; a null
                        // result counts as 0.
                        Data data = getData(folder.username);
                        data.count = result != null ? result.size() : 0;
                        data.putList(result);

                        subscriber.onNext(result);
                    }

                    @Override
                    public void onFinish() {
                        log.d("onFinish");
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancle() {
                        log.d("onCancle");
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    @Override
    public void readMailListFromCache(final AlvedexFolder folder, final boolean isSyncServer) {
        log.d("readMailListFromCache " + mFolderType);
        mPresenter.showLoading();
        // The account list is fetched synchronously on the calling thread before the pipeline
        // starts.
        List<AlvedexAccount> accountList = DataManager.getInstance(mContext).getAllAccount();
        Subscription subscription = Observable.from(accountList)
                .observeOn(Schedulers.io())
                .map(new Func1<AlvedexAccount, AlvedexFolder>() {
                    @Override
                    public AlvedexFolder call(AlvedexAccount alvedexAccount) {
                        return MailApplication.getUserDB().findFolder(alvedexAccount.username, mFolderType);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<AlvedexFolder, rx.Observable<List<AlvedexMail>>>() {
                    @Override
                    public rx.Observable<List<AlvedexMail>> call(final AlvedexFolder alvedexFolder) {
                        rx.Observable<List<AlvedexMail>> ret;

                        // An account without a folder of this type contributes an empty list
                        // instead of stopping the merge.
                        if (alvedexFolder == null) {
                            log.e("alvedexFolder is null");
                            ret = rx.Observable.create(new rx.Observable.OnSubscribe<List<AlvedexMail>>() {
                                @Override
                                public void call(Subscriber<? super List<AlvedexMail>> subscriber) {
                                    subscriber.onNext(new ArrayList<AlvedexMail>());
                                    subscriber.onCompleted();
                                }
                            });
                        } else {
                            Data data = getData(alvedexFolder.username);
                            // The number of mails loaded for this account in the session, or the
                            // protocol's default page size if none were loaded, sets how many rows
                            // the database read returns.
                            int count = data.count;
                            // Mail still waiting to be sent only exists locally, so TOSEND is
                            // never fetched from the server. Other folders are refreshed if never
                            // updated (updateTime 0), if last updated more than UPDATE_DURATION
                            // (5 minutes) ago, or if isSyncServer is set.
                            if (mFolderType != FolderTypeEnum.TOSEND.intValue()
                                    && (
                                    alvedexFolder.updateTime == 0
                                            || (System.currentTimeMillis() - alvedexFolder.updateTime) > AlvedexConst.UPDATE_DURATION
                                            || isSyncServer
                            )) {
                                ret = _updateMailList(alvedexFolder);
                            } else {
                                String addr = null;
                                if (contacts != null) {
                                    addr = contacts.email;
                                }
                                ret = getDBMailList(alvedexFolder.username, alvedexFolder.folderType,
                                        alvedexFolder._id, addr, 0, count);
                            }
                        }
                        return ret;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<AlvedexMail>>() {
                    // These accumulators belong to this one subscription, so each call starts from
                    // an empty list and no error flag.
                    boolean isError = false;
                    List<AlvedexMail> list = new ArrayList<>();
                    @Override
                    public void onCompleted() {
                        // Sorting runs only after every account has emitted, so mails from all
                        // accounts are ordered together before the presenter gets them.
                        log.d("onCompleted");
                        AlvedexMail.sort(list);
                        updateUIMailList(list, IMailListActivityController.PULL_DOWN, isError);
                        mPresenter.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Server paths already turn their errors into empty lists, so this sees
                        // errors from the rest of the pipeline. MailErrorProcessor gets the first
                        // chance, and the generic failure message shows only if it returns false.
                        isError = true;
                        ErrException err = ((ErrException) e);
                        log.e("err errCode: %d, errMsg: %s", err.errCode, err.errMsg);
                        if (!MailErrorProcessor.processError(mContext, mAccount.username,
                                err.errCode, err.errMsg)) {
                            MailErrorProcessor.showErrMsg(com.alvedex.android.mail.R.string.mail_result_failed);
                        }

                    }

                    @Override
                    public void onNext(List<AlvedexMail> alvedexMails) {
                        list.addAll(alvedexMails);
                    }
                });
        // Tracked so setContacts and destroy can stop it.
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void getMailBoxList(int loadType, AlvedexFolder alvedexFolder) {
        mPresenter.showLoading();
        if (loadType == PULL_DOWN) {
            getDownMailList();
        } else {
            getUpMailList();
        }
    }

    @Override
    public void doRejectMail(AlvedexFolder folder, List<AlvedexMail> mailList, String mailFromEamils) {

    }

    /**
     * Each unsent mail is removed from the send queue before its database row is deleted. When
     * called from doDeleteMail, this runs on the io scheduler.
     */
    void deleteToSendMail(List<AlvedexMail> mailList) {
        for (AlvedexMail mail : mailList) {
            SendMailManager.getInstance(mContext).cancelMail(mail._id);
            MailApplication.userDB.deleteMail(mail._id);
        }
    }

    @Override
    public void doDeleteMail(final AlvedexFolder folder, final List<AlvedexMail> mailList) {
        DialogManager.showProgressDialog(mContext, mContext.getString(com.alvedex.android.mail.R.string.mail_delete_email_title));
        if (mFolderType == FolderTypeEnum.TOSEND.intValue()) {
            rx.Observable.just(mailList).map(new Func1<List<AlvedexMail>, Object>() {
                @Override
                public Object call(List<AlvedexMail> alvedexMails) {
                    deleteToSendMail(alvedexMails);
                    // RxJava 1 passes this null on to the Action1, which ignores its value.
                    return null;
                }
            }).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    DialogManager.dismissDialog();
                    mPresenter.selectFolder(folder, false);
                }
            });
        } else {
            IDataRequestHandle handler = DataManager.getInstance(mContext).deleteMail(folder.username, folder, mailList, new MailHelperCallback<List<AlvedexMail>>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    super.onFailed(errCode, errMsg);

                    // MailErrorProcessor gets the first chance at the error; the generic failure
                    // message shows only when it returns false.
                    if (!MailErrorProcessor.processError(mContext, folder.username,
                            errCode, errMsg)) {
                        MailErrorProcessor.showErrMsg(com.alvedex.android.mail.R.string.mail_result_failed);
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
                    // On this path the progress dialog is closed only here.
                    DialogManager.dismissDialog();
                }

                @Override
                public void onCancle() {
                    super.onCancle();
                }
            });

            // Stored so cancelHandler can cancel an in-flight delete on setContacts or destroy; a
            // later delete overwrites this entry.
            mHandleMap.put("doDeleteMail", handler);
        }
    }

    /**
     * Cancels every stored handle but leaves them in the map, so a later call cancels them again.
     */
    private void cancelHandler() {
        Collection<com.alvedex.android.mail.data.IDataRequestHandle> handles = mHandleMap.values();
        for (com.alvedex.android.mail.data.IDataRequestHandle iDataRequestHandle : handles) {
            iDataRequestHandle.cancel();
        }
    }

    private void cancelRequest() {
        // Unlike clear(), unsubscribe() in RxJava 1 leaves the composite unsubscribed, and
        // anything added afterwards is unsubscribed at once, so loads started after destroy do not
        // deliver.
        mCompositeSubscription.unsubscribe();
        cancelHandler();
    }

    @Override
    public void destroy() {
        cancelRequest();
    }

    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**
     * Defers the user-database lookup until subscription, emits its result and completes. The
     * result may be null when the account has no folder of that type.
     */
    Observable<AlvedexFolder> findFolder(final String username, final int folderType) {
        return Observable.create(new Observable.OnSubscribe<AlvedexFolder>() {
            @Override
            public void call(Subscriber<? super AlvedexFolder> subscriber) {
                log.d("findFolder %s, %d", username, folderType);
                AlvedexFolder ret = MailApplication.getUserDB().findFolder(username, folderType);
                subscriber.onNext(ret);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Copy of the last list sent to the presenter, refreshed by updateUIMailList.
     */
    List<AlvedexMail> inboxList = new ArrayList<>();
    /**
     * Refreshes every account's folder from the server and shows the merged, sorted result.
     * mDataHash is cleared first, so each account starts a new paging session with the default
     * page size, and getLastMail returns null until the refresh stores its list. Folder lookups
     * run on a new thread; refreshes are started and results collected on the main thread.
     */
    public void getDownMailList() {
        mDataHash.clear();
        List<AlvedexAccount> accountList = DataManager.getInstance(mContext).getAllAccount();
        Subscription subscription = Observable.from(accountList)
                .observeOn(Schedulers.newThread())
                .flatMap(
                        new Func1<AlvedexAccount, rx.Observable<AlvedexFolder>>() {
                            @Override
                            public rx.Observable<AlvedexFolder> call(AlvedexAccount alvedexAccount) {
                                log.d("call findFolder %s", alvedexAccount.username);
                                return findFolder(alvedexAccount.username, mFolderType);
                            }
                        }
                )
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(
                        new Func1<AlvedexFolder, rx.Observable<List<AlvedexMail>>>() {
                            @Override
                            public rx.Observable<List<AlvedexMail>> call(AlvedexFolder alvedexFolder) {
                                // an account without this folder contributes an empty list, as in the cache read
                                if (alvedexFolder == null) {
                                    return rx.Observable.just((List<AlvedexMail>) new ArrayList<AlvedexMail>());
                                }
                                log.d("call updateMailList %s", alvedexFolder.username);
                                return _updateMailList(alvedexFolder);
                            }
                        }
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<AlvedexMail>>() {
                    boolean isFailed = false;
                    List<AlvedexMail> mailList = new ArrayList<>();
                    @Override
                    public void onCompleted() {
                        log.d("onComleted");
                        // updateStatus reports the list's emptiness before updateUIMailList hands
                        // the same list to the presenter.
                        AlvedexMail.sort(mailList);
                        updateStatus(mailList, IMailListActivityController.PULL_DOWN, isFailed);
                        updateUIMailList(mailList, IMailListActivityController.PULL_DOWN, isFailed);
                        mPresenter.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Each account's refresh error is already mapped to an empty list by
                        // _updateMailList, so this only logs whatever else ends the stream.
                        ErrException err = (ErrException) e;
                        log.e("err errCode: %d, errMsg: %s", err.errCode, err.errMsg);
                    }

                    @Override
                    public void onNext(List<AlvedexMail> alvedexMails) {
                        log.d("onNext" + (alvedexMails != null ? alvedexMails.size() : "null"));
                        // The lock guards addAll on the accumulator; after observeOn, onNext
                        // arrives on the main thread here.
                        synchronized (mailList) {
                            mailList.addAll(alvedexMails);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Returns the account's paging state, creating it on first use with count set to the update
     * size for the account's protocol type. A cache read before any server load therefore asks the
     * database for that many rows.
     */
    private Data getData(String userName) {
        Data data = mDataHash.get(userName);
        if (data == null) {
            data = new Data();
            AlvedexAccount alvedexAccount = DataManager.getInstance(mContext).getAccount(userName);
            data.count = AlvedexConst.getUpdateSize(alvedexAccount.protocolType);
            mDataHash.put(userName, data);
        }

        return data;
    }

    /**
     * Loads the next page for every account, then rebuilds the merged list from the database. No
     * scheduler is set, so the folder lookups run on the calling thread and the rest on whatever
     * thread DataManager's callbacks use. Each account continues after its last loaded mail; an
     * account with nothing loaded in this session gets a full refresh instead.
     */
    public void getUpMailList() {
        log.d("getUpMaiList");
        List<AlvedexAccount> accountList = DataManager.getInstance(mContext).getAllAccount();
        Subscription subscription = Observable.from(accountList)
                .flatMap(
                        new Func1<AlvedexAccount, rx.Observable<AlvedexFolder>>() {
                            @Override
                            public rx.Observable<AlvedexFolder> call(AlvedexAccount alvedexAccount) {
                                log.d("call findFolder %s", alvedexAccount.username);
                                return findFolder(alvedexAccount.username, mFolderType);
                            }
                        }
                )
                .flatMap(
                        new Func1<AlvedexFolder, rx.Observable<List<AlvedexMail>>>() {
                            @Override
                            public rx.Observable<List<AlvedexMail>> call(AlvedexFolder alvedexFolder) {
                                // an account without this folder contributes an empty list, as in the pull-down
                                if (alvedexFolder == null) {
                                    return rx.Observable.just((List<AlvedexMail>) new ArrayList<AlvedexMail>());
                                }
                                log.d("call getUpMailList %s", alvedexFolder.username);
                                Data data = getData(alvedexFolder.username);
                                // The last mail in this session's list anchors the next page; null
                                // means nothing was loaded since mDataHash was last cleared.
                                AlvedexMail mail = data.getLastMail();
                                return mail == null ? _updateMailList(alvedexFolder) : _loadMoreMailList(alvedexFolder, mail);
                            }
                        }
                )
                .subscribe(new Observer<List<AlvedexMail>>() {
                    boolean isFailed = false;
                    List<AlvedexMail> mailList = new ArrayList<>();
                    @Override
                    public void onCompleted() {
                        log.d("onComleted");
                        // The pages themselves are not shown. On success, the list is re-read from
                        // the database with each account's enlarged count, e.g. a count of 20 plus
                        // a 20-mail page reads 40 rows, and readMailListFromCache shows its own
                        // loading state and publishes the list.
                        if (isFailed == false) {
                            readMailListFromCache(null, false);
                        }
                        // mailList is only used here, to tell the presenter whether the new pages
                        // were all empty.
                        updateStatus(mailList, IMailListActivityController.PULL_DOWN, isFailed);
                        mPresenter.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrException err = (ErrException) e;
                        log.e("err errCode: %d, errMsg: %s", err.errCode, err.errMsg);
                    }

                    @Override
                    public void onNext(List<AlvedexMail> alvedexMails) {
                        log.d("onNext" + (alvedexMails != null ? alvedexMails.size() : "null"));
                        synchronized (mailList) {
                            mailList.addAll(alvedexMails);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Wraps DataManager's contact mail request in an Observable. lastMail anchors the page (null
     * for a refresh), senderAddr is the selected contact's address or null, and loadType decides
     * whether the account's Data is replaced or extended. Failure emits ErrException; finish or
     * cancel completes.
     */
    public Observable<List<AlvedexMail>> getContractMailList(final String userName, final AlvedexFolder folder, final AlvedexMail lastMail, final String senderAddr, final int loadType) {
        return Observable.create(new Observable.OnSubscribe<List<AlvedexMail>>() {
            @Override
            public void call(final Subscriber<? super List<AlvedexMail>> subscriber) {

                log.d("getContractMailList  %s, %d", folder.username, folder.folderType);
                DataManager.getInstance(mContext).getContractMailList(folder.username, folder, lastMail, senderAddr, loadType, new IMailHelper.ICallback<List<AlvedexMail>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(List<AlvedexMail> result) {
                        subscriber.onNext(result);
                        log.d("getContractMailList  accout:%s, cnt:%d", folder.username, result == null ? 0 : result.size());
                        Data data = getData(folder.username);
                        // A refresh replaces the count and the list; a later page grows both.
                        if (loadType == PULL_DOWN) {
                            data.count = result != null ? result.size() : 0;
                            data.putList(result);
                        } else {
                            data.count += result != null ? result.size() : 0;
                            data.appendList(result);
                        }
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {

                        subscriber.onError(new ErrException(errCode, errMsg));
                    }

                    @Override
                    public void onFinish() {
                        log.d("getContractMailList onFinish");
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancle() {
                        log.d("getContractMailList onCancle");
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * Next-page counterpart of _updateMailList: contact folders load a PULL_UP page after mail
     * with the contact's address, other folders go through loadMoreMailList, and any error becomes
     * an empty list.
     */
    Observable<List<AlvedexMail>> _loadMoreMailList(AlvedexFolder alvedexFolder, AlvedexMail mail) {
        String addr = null;
        if (alvedexFolder.isContact() && contacts != null) {
            addr = contacts.email;
        }

        Observable<List<AlvedexMail>> ret = null;
        if (alvedexFolder.isContact()) {
            ret = getContractMailList(alvedexFolder.username, alvedexFolder, mail, addr, PULL_UP);
        } else {
            ret = loadMoreMailList(alvedexFolder, mail);
        }

        return ret.onErrorReturn(new Func1<Throwable, List<AlvedexMail>>() {
            @Override
            public List<AlvedexMail> call(Throwable throwable) {
                log.d("onErrorReturn");
                return new ArrayList<AlvedexMail>();
            }
        });
    }

    /**
     * Adapts DataManager.loadMoreMailList to an Observable anchored at lastMail. On success, the
     * page is appended to the account's Data and its count grows by the page size.
     */
    Observable<List<AlvedexMail>> loadMoreMailList(final AlvedexFolder folder, final AlvedexMail lastMail) {
        return Observable.create(new Observable.OnSubscribe<List<AlvedexMail>>() {
            @Override
            public void call(final Subscriber<? super List<AlvedexMail>> subscriber) {

                log.d("loadMoreMailList  %s, %d", folder.username, folder.folderType);
                DataManager.getInstance(mContext).loadMoreMailList(folder.username, folder, lastMail, new IMailHelper.ICallback<List<AlvedexMail>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {

                        subscriber.onError(new ErrException(errCode, errMsg));
                    }

                    @Override
                    public void onSuccess(List<AlvedexMail> result) {
                        subscriber.onNext(result);
                        Data data = getData(folder.username);
                        int count = data.count;
                        // Example: a count of 20 and a 15-mail page give 35; a null page leaves
                        // the count unchanged.
                        data.count = count + (result == null ? 0 : result.size());
                        data.appendList(result);
                    }

                    @Override
                    public void onFinish() {
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancle() {
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * Ends the list's refresh indicator: the second flag is false after an error and true
     * otherwise, and the third says whether the list is empty.
     */
    void updateStatus(List<AlvedexMail> list, int pullDown, boolean isError) {
        if (isError) {
            mPresenter.stopRefreshListView(true, false, list.isEmpty());
        } else {
            mPresenter.stopRefreshListView(true, true, list.isEmpty());
        }
    }

    /**
     * Keeps a copy in inboxList, then gives the presenter the list itself with a null folder and
     * the load type unchanged.
     */
    private void updateUIMailList(List<AlvedexMail> list, int loadType, boolean isFailed) {
        inboxList.clear();
        inboxList.addAll(list);
        mPresenter.updateMailList(null, list, loadType);
    }

    /**
     * Paging state for one account: count is the number of rows the database read asks for, and
     * list holds the mails loaded from the server in this session, whose last element anchors the
     * next page.
     */
    class Data {
        int count;

        List<AlvedexMail> list = new ArrayList<AlvedexMail>();

        void putList(List<AlvedexMail> result) {
            list.clear();
            list.addAll(result);
        }

        void appendList(List<AlvedexMail> result) {
            list.addAll(result);
        }

        /**
         * Returns null for an empty list, which getUpMailList takes as a reason to refresh rather
         * than page.
         */
        AlvedexMail getLastMail() {
            int listLen = list.size();
            return listLen == 0 ? null : list.get(listLen - 1);
        }
    }
}
