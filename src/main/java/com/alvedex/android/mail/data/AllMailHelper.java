/*
 * Runs mail and contact operations across each account in DataManager's account lists and merges
 * the results into one callback. Each public method fetches the accounts and fans out with RxJava
 * flatMap to a per-account Observable. It gathers what those Observables emit in an Observer, then
 * reports to the caller's ICallback. The per-account Observables wrap DataManager or
 * ContactsManager callbacks: onFailed becomes onError carrying an ErrException, onSuccess becomes
 * onNext, and onFinish becomes onCompleted. The Subscription of each merged chain is wrapped in an
 * RxDataRequestHandle so the caller can cancel it.
 */
package com.alvedex.android.mail.data;

import android.content.Context;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.data.params.StarUser;
import com.alvedex.android.mail.manager.ContactsManager;
import com.alvedex.android.mail.manager.MixContactManager;
import com.alvedex.android.mail.model.AttachmentModel;
import com.alvedex.android.mail.model.BaseModel;
import com.alvedex.android.mail.model.ContactsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * One shared instance serves all callers; it keeps no per-request state, because each call builds
 * its own Rx chain and its own collecting Observer.
 */
public class AllMailHelper implements IMailHelper {

    Logger log = Logger.getLogger(AllMailHelper.class);
    private static AllMailHelper sInstance = null;
    /**
     * Passed to DataManager and MixContactManager lookups; it is whatever Context the first
     * getInstance call supplied.
     */
    Context mContext;

    private AllMailHelper(Context context) {
        mContext = context;
    }

    /**
     * Lazily creates the instance on the first call; the Context given then is kept, and later
     * arguments are ignored.
     */
    public static AllMailHelper getInstance(Context con) {
        if(sInstance == null) {
            sInstance = new AllMailHelper(con);
        }
        return sInstance;
    }

    @Override
    public IDataRequestHandle getFolder(String userName, int folderType, ICallback<List<AlvedexFolder>> cb) {
        return null;
    }

    /**
     * Wraps a synchronous user-database lookup that runs on the subscribing thread, emits one
     * value, possibly null when nothing matches, then completes.
     */
    Observable<AlvedexFolder> findFolder(final String username, final int folderType) {
        return Observable.create(new Observable.OnSubscribe<AlvedexFolder>() {
            @Override
            public void call(Subscriber<? super AlvedexFolder> subscriber) {
                log.d("findFolder %s, %d", username, folderType);
                AlvedexFolder folder = MailApplication.getUserDB().findFolder(username, folderType);
                subscriber.onNext(folder);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Adapts DataManager's callback-based refresh of one folder into an Observable that emits the
     * fetched list on success.
     */
    Observable<List<AlvedexMail>> updateMailList(final AlvedexFolder folder) {
        return Observable.create(new Observable.OnSubscribe<List<AlvedexMail>>() {
            @Override
            public void call(final Subscriber<? super List<AlvedexMail>> subscriber) {

                // A null folder yields one empty list and completion rather than an error, so an
                // account with no matching folder does not fail the merged request.
                if(folder == null) {
                    log.e("folder == null");
                    subscriber.onNext(new ArrayList<AlvedexMail>());
                    subscriber.onCompleted();
                    return;
                }

                log.d("updateMailList  %s, %d", folder.username, folder.folderType);

                // Only what onSuccess delivers is emitted; a failure turns into onError, which
                // under flatMap ends the whole merged request for every account.
                DataManager.getInstance(mContext).updateMailList(folder.username, folder,
                        new ICallback<List<AlvedexMail>>() {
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
                            }

                            @Override
                            public void onFinish() {
                                subscriber.onCompleted();
                            }

                            // A cancelled refresh completes without emitting, so that account
                            // simply contributes nothing to the merged list.
                            @Override
                            public void onCancle() {
                                subscriber.onCompleted();
                            }
                        });
            }
        });
    }

    /**
     * Refreshes one folder type across all accounts and hands back one combined, sorted list; with
     * two accounts and an inbox folder, both inboxes are refreshed and their lists joined before
     * sorting.
     */
    @Override
    public IDataRequestHandle updateMailList(AlvedexFolder folder, final ICallback<List<AlvedexMail>> cb) {
        // With an empty account list Observable.from completes at once, so cb gets onSuccess with
        // an empty list and then onFinish.
        List<AlvedexAccount> accountList = DataManager.getInstance(mContext).getAllAccount();

        // No subscribeOn is applied, so the account iteration and the findFolder database reads
        // start on the calling thread.
        Subscription subscription = Observable.from(accountList).flatMap(new Func1<AlvedexAccount, Observable<AlvedexFolder>>() {
            @Override
            public Observable<AlvedexFolder> call(AlvedexAccount alvedexAccount) {
                log.d("call findFolder %s", alvedexAccount.username);
                // Only folderType is reused from the caller's folder; each account's own folder of
                // that type is looked up by its username.
                return findFolder(alvedexAccount.username, folder.folderType);
            }
        }).flatMap(new Func1<AlvedexFolder, Observable<List<AlvedexMail>>>() {
            @Override
            public Observable<List<AlvedexMail>> call(AlvedexFolder alvedexFolder) {
                // alvedexFolder is null when the database had no match; it is still forwarded so
                // the null check in updateMailList(folder) supplies an empty list.
                log.d("call updateMailList %s", alvedexFolder == null ? "not found" : alvedexFolder.username);
                return updateMailList(alvedexFolder);
            }
        }).subscribe(new Observer<List<AlvedexMail>>() {
            boolean isFailed = false;
            // Accumulates the lists from every account; onNext adds to it under the list's own
            // monitor.
            List<AlvedexMail> mailList = new ArrayList<>();
            @Override
            public void onCompleted() {
                log.d("onComleted");
                // Sorting happens once, after every account has reported, so the order spans all
                // accounts rather than each account separately.
                AlvedexMail.sort(mailList);
                if(!isFailed) {
                    cb.onSuccess(mailList);
                }
                cb.onFinish();
            }

            @Override
            public void onError(Throwable e) {
                // The cast relies on every error in the chain being an ErrException, as raised by
                // the per-account wrappers.
                ErrException err = (ErrException)e;
                log.e("err errCode: %d, errMsg: %s", err.errCode, err.errMsg);
                cb.onFailed(err.errCode, err.errMsg);
                // onCompleted is not delivered after onError
                cb.onFinish();
            }

            @Override
            public void onNext(List<AlvedexMail> alvedexMails) {
                log.d("onNext" + (alvedexMails != null ? alvedexMails.size() : "null"));
                synchronized(mailList) {
                    mailList.addAll(alvedexMails);
                }
            }
        });

        // Returned so the caller can cancel the merged request through its Subscription.
        return new RxDataRequestHandle(subscription);
    }

    /**
     * Same adapter shape as updateMailList(folder), but it pages past lastMail; it reads
     * folder.username without a null check, so it expects a non-null folder.
     */
    Observable<List<AlvedexMail>> loadMoreMailList(final AlvedexFolder folder, final AlvedexMail lastMail) {
        return Observable.create(new Observable.OnSubscribe<List<AlvedexMail>>() {
            @Override
            public void call(final Subscriber<? super List<AlvedexMail>> subscriber) {
                log.d("updateMailList  %s, %d", folder.username, folder.folderType);

                DataManager.getInstance(mContext).loadMoreMailList(folder.username, folder, lastMail,
                        new ICallback<List<AlvedexMail>>() {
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

    @Override
    public IDataRequestHandle loadMoreMailList(AlvedexFolder folder, AlvedexMail lastmail, ICallback<List<AlvedexMail>> cb) {


        return null;
    }

    @Override
    public IDataRequestHandle readMailDetail(AlvedexMail mail, ICallback<AlvedexMailDetail> cb) {
        return null;
    }

    @Override
    public IDataRequestHandle readDraftMailDetail(AlvedexMail mail, ICallback<AlvedexMailDetail> cb) {
        return null;
    }

    /**
     * Per-account delete adapter; a null folder, as left by an empty bucket, emits an empty list
     * and completes without calling DataManager.
     */
    Observable<List<AlvedexMail>> deleteMail(final AlvedexFolder folder, final List<AlvedexMail> list) {
        return Observable.create(new Observable.OnSubscribe<List<AlvedexMail>>() {
            @Override
            public void call(final Subscriber<? super List<AlvedexMail>> subscriber) {

                if(folder == null) {
                    subscriber.onNext(new ArrayList<AlvedexMail>());
                    subscriber.onCompleted();
                    return;
                }

                // The mails that DataManager reports through onSuccess are what flow downstream
                // into the merged result.
                DataManager.getInstance(mContext).deleteMail(folder.username, folder, list,
                        new ICallback<List<AlvedexMail>>() {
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
     * Deletes a batch whose mails may belong to different accounts: it splits the batch by
     * username and issues one DataManager delete per account. The folder argument is not read,
     * because each bucket's folder is looked up from its own mails.
     */
    @Override
    public IDataRequestHandle deleteMail(AlvedexFolder folder, final List<AlvedexMail> mails, final ICallback<List<AlvedexMail>> cb) {
        log.d("deleteMail");

        // Buckets come from getAllAccount, one per username, and are created before any mail is
        // placed.
        List<AlvedexAccount> accountList = DataManager.getInstance(mContext).getAllAccount();

        // 将要操作的mail以username分组
        final HashMap<String, FolderMailList> mailListHash = new HashMap<>();
        // Every account gets a bucket even when it has no mails, so the map step below has to cope
        // with empty buckets.
        for(AlvedexAccount account : accountList) {
            FolderMailList fm = new FolderMailList();
            fm.mailList = new ArrayList<>();
            mailListHash.put(account.username, fm);
        }
        // Each mail goes into its username's bucket, so every mail's username must match an
        // account created above; accounts a and b with mails m1(a), m2(a), m3(b) give a=[m1,m2]
        // and b=[m3].
        for(AlvedexMail mail : mails) {
            mailListHash.get(mail.username).mailList.add(mail);
        }

        // Buckets are emitted in HashMap iteration order, so the per-account requests start in no
        // fixed order.
        Subscription subscription = Observable.from(mailListHash.values())
                .observeOn(Schedulers.io())
                .map(new Func1<FolderMailList, FolderMailList>() {
            @Override
            public FolderMailList call(FolderMailList folderMailList) {
                // Empty buckets keep a null folder, which deleteMail(folder, list) turns into an
                // empty emission.
                if(folderMailList.mailList == null || folderMailList.mailList.size() == 0) {
                    return folderMailList;
                }

                // Only the first mail's folderPid is used, so all of one account's mails are
                // treated as lying in that single folder; the lookup runs on the io scheduler
                // because it reads the user database.
                AlvedexMail mail = folderMailList.mailList.get(0);
                folderMailList.folder = MailApplication.getUserDB().getFolder(mail.folderPid);
                return folderMailList;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<FolderMailList, Observable<List<AlvedexMail>>>() {
            // Runs on the main thread after the second observeOn, so each DataManager delete is
            // started from the main thread.
            @Override
            public Observable<List<AlvedexMail>> call(FolderMailList folderMailList) {
                return deleteMail(folderMailList.folder, folderMailList.mailList);
            }
        }).subscribe(new Observer<List<AlvedexMail>>() {
            // Set in onError so that no success is reported once a failure has arrived.
            boolean isErr = false;
            List<AlvedexMail> list = new ArrayList<>();

            @Override
            public void onCompleted() {
                if(!isErr) {
                    cb.onSuccess(list);
                }
                cb.onFinish();
            }

            @Override
            public void onError(Throwable e) {
                isErr = true;
                // Only the first failure reaches here, because the merged stream stops at its
                // first error; results already collected from other accounts are not passed to cb.
                ErrException err = (ErrException)e;
                cb.onFailed(err.errCode, err.errMsg);
                // onCompleted is not delivered after onError
                cb.onFinish();
            }

            @Override
            public void onNext(List<AlvedexMail> alvedexMails) {
                synchronized (list) {
                    list.addAll(alvedexMails);
                }
            }
        });

        return new RxDataRequestHandle(subscription);
    }

    /**
     * Per-account read-flag adapter with the same null-folder shortcut as deleteMail(folder,
     * list); isRead is passed through unchanged.
     */
    Observable<List<AlvedexMail>> setRead(final AlvedexFolder folder, final List<AlvedexMail> list, final boolean isRead) {
        return Observable.create(new Observable.OnSubscribe<List<AlvedexMail>>() {
            @Override
            public void call(final Subscriber<? super List<AlvedexMail>> subscriber) {
                if(folder == null) {
                    subscriber.onNext(new ArrayList<AlvedexMail>());
                    subscriber.onCompleted();
                    return;
                }

                DataManager.getInstance(mContext).setRead(folder.username, folder, list, isRead,
                                new ICallback<List<AlvedexMail>>() {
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
     * Marks mails read or unread across accounts, using the same per-username bucketing and
     * io-then-main scheduling as deleteMail; the folder argument is likewise not read.
     */
    @Override
    public IDataRequestHandle setRead(AlvedexFolder folder, final List<AlvedexMail> mails, final boolean isRead,
                                      final ICallback<List<AlvedexMail>> cb) {

        log.d("setRead " + isRead);
        List<AlvedexAccount> accountList = DataManager.getInstance(mContext).getAllAccount();

        // 将要操作的mail以username分组
        final HashMap<String, FolderMailList> mailListHash = new HashMap<>();
        for(AlvedexAccount account : accountList) {
            FolderMailList fm = new FolderMailList();
            fm.mailList = new ArrayList<>();
            mailListHash.put(account.username, fm);
        }
        // As in deleteMail, a username with no bucket has nothing to add to, so every mail must
        // belong to one of the listed accounts.
        for(AlvedexMail mail : mails) {
            mailListHash.get(mail.username).mailList.add(mail);
        }

        Subscription subscription = Observable.from(mailListHash.values())
                .observeOn(Schedulers.io())
                .map(new Func1<FolderMailList, FolderMailList>() {
            @Override
            public FolderMailList call(FolderMailList folderMailList) {
                if(folderMailList.mailList == null || folderMailList.mailList.size() == 0) {
                    return folderMailList;
                }

                AlvedexMail mail = folderMailList.mailList.get(0);
                // The folder again comes from the first mail's folderPid and is read on the io
                // scheduler.
                folderMailList.folder = MailApplication.getUserDB().getFolder(mail.folderPid);
                return folderMailList;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<FolderMailList, Observable<List<AlvedexMail>>>() {
            @Override
            public Observable<List<AlvedexMail>> call(FolderMailList folderMailList) {
                // Runs on the main thread; buckets whose folder is null yield an empty list.
                return setRead(folderMailList.folder, folderMailList.mailList, isRead);
            }
        }).subscribe(new Observer<List<AlvedexMail>>() {
            boolean isErr = false;
            List<AlvedexMail> list = new ArrayList<>();

            @Override
            public void onCompleted() {
                if(!isErr) {
                    cb.onSuccess(list);
                }
                cb.onFinish();
            }

            @Override
            public void onError(Throwable e) {
                isErr = true;
                ErrException err = (ErrException)e;
                cb.onFailed(err.errCode, err.errMsg);
                // onCompleted is not delivered after onError
                cb.onFinish();
            }

            @Override
            public void onNext(List<AlvedexMail> alvedexMails) {
                // Unlike the delete collector, a null per-account result is skipped here instead
                // of being passed to addAll.
                if(alvedexMails != null) {
                    synchronized (list) {
                        list.addAll(alvedexMails);
                    }
                }
            }
        });
        return new RxDataRequestHandle(subscription);
    }

    @Override
    public IDataRequestHandle moveMailToFolder(AlvedexFolder srcFolder, List<AlvedexMail> mail, AlvedexFolder toFolder, ICallback<List<AlvedexMail>> cb) {


        return null;
    }

    @Override
    public IDataRequestHandle clearFolder(AlvedexFolder nav, ICallback<java.lang.Object> cb) {

        return null;
    }

    @Override
    public IDataRequestHandle sendMail(final AlvedexMailDetail mail, ICallback<java.lang.Object> callback) {

        return null;
    }

    @Override
    public IDataRequestHandle relogin(ICallback<AlvedexAccount> callback) {

        return null;
    }

    @Override
    public IDataRequestHandle saveDraft(AlvedexMailDetail detail, ICallback<AlvedexMailDetail> cb) {

        return null;
    }

    @Override
    public IDataRequestHandle downloadAttachment(String uuid, AttachmentModel attach, IProgressCallback<String> cb) {
        return null;
    }

    /**
     * Wraps one account's star-contact query, sent to the ContactsManager that MixContactManager
     * returns for that account, and emits the ContactsModel on success.
     */
    Observable<ContactsModel> queryStarContacts(final AlvedexAccount account) {
        return Observable.create(new Observable.OnSubscribe<ContactsModel>() {
            @Override
            public void call(final Subscriber<? super ContactsModel> subscriber) {

                ContactsManager cm = MixContactManager.getInstance(mContext).getContactsManager(account);
                // Completes on onFinish or onCancle; a failure becomes an ErrException and ends
                // the merged query for all accounts.
                cm.doQueryStarContacts(account.username, new ICallback<ContactsModel>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        ErrException err = new ErrException(errCode, errMsg);
                        subscriber.onError(err);
                    }

                    @Override
                    public void onSuccess(ContactsModel result) {
                        subscriber.onNext(result);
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
     * 查询所有账号的星级联系人
     * @param cb 回调， 在此回调的onSuccess传回结果
     * @return 返回请求本需求的IDataRequestHandle的对象，可使用其取消该请求
     */
    public IDataRequestHandle queryAllStarContacts(final ICallback<List<ContactsModel.Contacts>> cb) {
        // Contact operations iterate getAllAlvedexAccount, not the getAllAccount list used by the
        // mail operations above.
        List<AlvedexAccount> accountList = DataManager.getInstance(mContext).getAllAlvedexAccount();

        // Per-account queries are merged through flatMap, and onNext appends each model's
        // contactsList.
        Subscription subscription = Observable.from(accountList).flatMap(new Func1<AlvedexAccount, Observable<ContactsModel>>() {
            @Override
            public Observable<ContactsModel> call(AlvedexAccount alvedexAccount) {
                return queryStarContacts(alvedexAccount);
            }
        }).subscribe(new Observer<ContactsModel>() {
            // Error details are kept in fields so that onCompleted can report them when onError
            // calls it.
            int errCode;
            String errMsg;
            List<ContactsModel.Contacts> contactsList = new ArrayList<>();
            boolean isFailed = false;
            @Override
            public void onCompleted() {
                // After a failure, contacts already gathered from other accounts are dropped and
                // only onFailed is sent, followed by onFinish.
                if(isFailed) {
                    cb.onFailed(errCode, errMsg);
                }else {
                    // Contacts from all accounts are combined first and passed to
                    // ContactsModel.removeDuplicate once, over the whole merged list.
                    List<ContactsModel.Contacts> newList = ContactsModel.removeDuplicate(contactsList);
                    cb.onSuccess(newList);
                }
                cb.onFinish();
            }

            @Override
            public void onError(Throwable e) {
                isFailed = true;
                ErrException err = (ErrException)e;
                errCode = err.errCode;
                errMsg  = err.errMsg;
                // onCompleted is not delivered after onError
                onCompleted();
            }

            @Override
            public void onNext(ContactsModel contactsModel) {
                // Each emitted model and its contactsList must be non-null, or addAll throws.
                contactsList.addAll(contactsModel.contactsList);
            }
        });

        return new RxDataRequestHandle(subscription);
    }

    /**
     * Resolves the star ids for mailList when the Observable is built inside flatMap rather than
     * at subscription, then asks DataManager to remove those labels for this account.
     */
    Observable<List<String>> _removeStarContacts(final AlvedexAccount account, List<String> mailList) {
        final ContactsManager contactManager = MixContactManager.getInstance(mContext).getContactsManager(account);
        final List<String> starIds = contactManager.getStarIdList(mailList);
        return Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(final Subscriber<? super List<String>> subscriber) {
                // The value emitted is starIds rather than the BaseModel result, so the merged
                // list holds the ids sent for removal for each account.
                DataManager.getInstance(mContext).removeContactsLabels(account.username, starIds, new ICallback<BaseModel>() {
                    @Override
                    public void onStart() {}

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        ErrException err = new ErrException(errCode, errMsg);
                        subscriber.onError(err);
                    }

                    @Override
                    public void onSuccess(BaseModel result) {
                        subscriber.onNext(starIds);
                    }

                    @Override
                    public void onFinish() {
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancle() {}
                });
            }
        });
    }

    /**
     * 从星级联系人中删除所有该邮件的参与者
     * @param mailList 要删除的联系人列表
     * @param cb 回调
     * @return 本操作的异步任务取消处理句柄
     */
    public IDataRequestHandle removeStarContacts(final List<String> mailList, final ICallback<List<String>> cb) {
        // Runs _removeStarContacts for each account from getAllAlvedexAccount and collects the
        // star ids each one reports.
        List<AlvedexAccount> accountList = DataManager.getInstance(mContext).getAllAlvedexAccount();

        Subscription subscription = Observable.from(accountList).flatMap(new Func1<AlvedexAccount, Observable<List<String>>>() {
            @Override
            public Observable<List<String>> call(AlvedexAccount alvedexAccount) {
                return _removeStarContacts(alvedexAccount, mailList);
            }
        }).subscribe(new Subscriber<List<String>>() {
            int errCode;
            String errMsg;
            List<String> starIdlist = new ArrayList<>();
            boolean isFailed = false;

            // Reports either onFailed or onSuccess with the ids from all accounts; this observer
            // sends no onFinish.
            @Override
            public void onCompleted() {
                if(isFailed) {
                    cb.onFailed(errCode, errMsg);
                }else {
                    cb.onSuccess(starIdlist);
                }
            }

            @Override
            public void onError(Throwable e) {
                isFailed = true;
                ErrException err = (ErrException)e;
                errCode = err.errCode;
                errMsg  = err.errMsg;
                // onCompleted is not delivered after onError
                onCompleted();
            }

            @Override
            public void onNext(List<String> strings) {
                // Ids from all accounts are appended in arrival order with no de-duplication.
                starIdlist.addAll(strings);
            }
        });

        return new RxDataRequestHandle(subscription);
    }

    /**
     * Sends the same StarUser list to DataManager.setLabelContacts for one account and emits
     * whatever result DataManager returns.
     */
    Observable<Object> _setLabelContacts(final AlvedexAccount account, final List<StarUser> userList) {
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(final Subscriber<? super Object> subscriber) {

                DataManager.getInstance(mContext).setLabelContacts(account.username, userList, new ICallback<Object>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        ErrException err = new ErrException(errCode, errMsg);
                        subscriber.onError(err);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        subscriber.onNext(result);
                    }

                    @Override
                    public void onFinish() {
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancle() {

                    }
                });
            }
        });
    }

    /**
     * Applies the label list to every account from getAllAlvedexAccount; the caller learns only
     * success or failure, since onSuccess receives null.
     */
    public IDataRequestHandle setLabelContacts(List<StarUser> starUserList, final ICallback<Object> cb) {

        List<AlvedexAccount> accountList = DataManager.getInstance(mContext).getAllAlvedexAccount();

        Subscription subscription = Observable.from(accountList).flatMap(new Func1<AlvedexAccount, Observable<Object>>() {
            @Override
            public Observable<Object> call(AlvedexAccount alvedexAccount) {
                return _setLabelContacts(alvedexAccount, starUserList);
            }
        }).subscribe(new Subscriber<Object>() {
            int errCode;
            String errMsg;
            boolean isFailed = false;

            @Override
            public void onCompleted() {
                // Like removeStarContacts, it reports onFailed or onSuccess and sends no onFinish.
                if(isFailed) {
                    cb.onFailed(errCode, errMsg);
                }else {
                    cb.onSuccess(null);
                }
            }

            @Override
            public void onError(Throwable e) {
                isFailed = true;
                ErrException err = (ErrException)e;
                errCode = err.errCode;
                errMsg  = err.errMsg;
                // onCompleted is not delivered after onError
                onCompleted();
            }

            // Per-account results are ignored; only completion or the first error matters.
            @Override
            public void onNext(Object strings) {
            }
        });

        return new RxDataRequestHandle(subscription);
    }

    /**
     * Pairs one account's mails with the folder they are acted on in; folder stays null for an
     * empty bucket, and the map step fills it otherwise.
     */
    class FolderMailList {
        AlvedexFolder folder;
        List<AlvedexMail> mailList;
    }


}
