/*
 * Central data layer for the mail app: one process-wide instance holds the loaded accounts, a
 * per-account cache of mail helpers and a thread pool. Local reads run as AsyncTasks on that pool
 * and hand their result to an IDataReadyListener from onPostExecute. Server operations look up the
 * helper for the account, wrap the call in a RetryExecutor and pass a BackgroundCallback whose
 * onDataPreProcess writes the server result to UserDB before the caller's callback sees it.
 * Requests for "all_account" go to AllMailHelper instead. init() must run before the local reads,
 * because mUserDB is assigned only there.
 */
package com.alvedex.android.mail.data;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.data.IMailHelper.ICallback;
import com.alvedex.android.mail.data.IMailHelper.IProgressCallback;
import com.alvedex.android.mail.data.params.StarUser;
import com.alvedex.android.mail.database.UserDB;
import com.alvedex.android.mail.fragment.ContactsCache;
import com.alvedex.android.mail.manager.MixContactManager;
import com.alvedex.android.mail.model.AttachmentModel;
import com.alvedex.android.mail.model.AuditModel;
import com.alvedex.android.mail.model.BaseModel;
import com.alvedex.android.mail.model.ContactsModel;
import com.alvedex.android.mail.model.LabelModel.UserLabel;
import com.alvedex.android.mail.model.MailAccountType;
import com.alvedex.android.mail.model.MailAddress;
import com.alvedex.android.mail.model.SetupModel;
import com.alvedex.android.mail.model.TreeNodeModel;
import com.alvedex.android.mail.observable.MailUnreadObservable;
import com.alvedex.android.mail.plugin.http.AlvedexMailHttpClient;
import com.alvedex.android.mail.protocol.FolderTypeEnum;
import com.torrivia.android.basic.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Data Cache,保存数据到本地
 */
public class DataManager {
    /**
     * Values for the loadType parameter of getContractMailList, which passes it on to the helper
     * unchanged.
     */
    public static final int PULL_DOWN = 1;
    public static final int PULL_UP = 0;
    /**
     * Names each pool thread with a counter that starts at 1, so threads appear as "DataManager
     * AsyncTask #1", "#2" and so on. The AtomicInteger keeps the numbers unique when several
     * threads are created at once.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "DataManager AsyncTask #" + mCount.getAndIncrement());
        }
    };
    /**
     * Created lazily by getInstance and never replaced afterwards; reset() clears its state but
     * keeps the object.
     */
    private static DataManager sInstance;
    Logger log = Logger.getLogger(DataManager.class);
    /**
     * The pool keeps 8 core threads and has no real upper bound. A SynchronousQueue stores no
     * tasks, so each submit either reuses an idle thread or starts a new one, and no task waits
     * behind another. Threads beyond the 8 core ones end after 60 seconds idle.
     */
    Executor mExecutors = new ThreadPoolExecutor(8, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), sThreadFactory);
    /**
     * One slot per kind of local read. Before starting a new read, a method cancels the task in
     * its slot, and a cancelled AsyncTask skips onPostExecute, so a stale listener is not called.
     * mGetFolder is shared by the folder-by-id and folder-by-name reads, and mGetMailDetailTask is
     * shared by both detail reads, so these pairs cancel each other.
     */
    AsyncTask mGetAcountTask;
    AsyncTask mGetFolderTask;
    AsyncTask mGetFolder;
    AsyncTask mGetMailListTask;
    AsyncTask mGetLabelTask;
    AsyncTask mGetMailDetailTask;
    /**
     * Maps username to its helper. getMailHelper fills it on first use, and removeAccount and
     * reset empty it.
     */
    private HashMap<String, IMailHelper> mAccountHelperHash = new HashMap();
    /**
     * Maps username to account. initAccount and loadDBAccountList rebuild it from the DB; a second
     * account with the same username replaces the first.
     */
    private HashMap<String, AlvedexAccount> mAllAccount = new HashMap();
    private Context mContext;
    private AlvedexAccount mSelectedAccount;
    /**
     * Null until init() runs. Most local reads and several post-processing steps call it directly,
     * so they need init() first.
     */
    private UserDB mUserDB;
    /**
     * Used as a set: each domain maps to itself. Only initAccount fills it, from HHY accounts, and
     * isIoaMail reads it.
     */
    private HashMap<String, String> mIoaDomainHash = new HashMap();
    private boolean isInit = false;

    /**
     * Orders mails newest first by timestamp. Timestamps 100, 300, 200 sort to 300, 200, 100.
     * Equal timestamps return 0, and Collections.sort is stable, so those mails keep their server
     * order.
     */
    Comparator<AlvedexMail> comparatorMail = new Comparator<AlvedexMail>() {
        @Override
        public int compare(AlvedexMail lhs, AlvedexMail rhs) {
            if (lhs.timestamp > rhs.timestamp) {
                return -1;
            } else if (lhs.timestamp < rhs.timestamp) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    /**
     * A null context fails at once. The context is held for the life of the singleton and is
     * passed to every helper and executor created here.
     */
    private DataManager(Context context) {
        if (context == null) {
            throw new RuntimeException("context should not be null!");
        }
        mContext = context;
    }

    /**
     * Synchronized so two threads cannot each create an instance. The context is used only on the
     * first call; later calls return the existing instance and ignore their argument.
     */
    public static synchronized DataManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataManager(context);
        }
        return sInstance;
    }

    /**
     * Rebuilds both the account map and the domain set from the DB. It clears them first, so
     * accounts that are no longer stored drop out. For every HHY account, the domain that
     * MailAddress.parseDomain takes from the username is recorded for isIoaMail.
     */
    private void initAccount() {
        List<AlvedexAccount> accountList = MailApplication.userDB.getAccountList();
        mAllAccount.clear();
        mIoaDomainHash.clear();
        for (AlvedexAccount account : accountList) {
            mAllAccount.put(account.username, account);
            //设置IOA域名
            if (account.protocolType == MailAccountType.PROTOCOL_TYPE_HHY) {
                String domain = MailAddress.parseDomain(account.username);
                mIoaDomainHash.put(domain, domain);
            }
        }
    }

    /**
     * True between init() and the next reset().
     */
    public boolean isInit() {
        return isInit;
    }

    /**
     * Runs once until reset() clears the flag. mUserDB is set before the accounts load. The
     * contact manager is reset before init so that it starts from an empty state on every
     * re-initialisation.
     */
    public void init() {
        if (!isInit) {
            mUserDB = MailApplication.userDB;
            initAccount();
            MixContactManager.getInstance(mContext).reset();
            MixContactManager.getInstance(mContext).init();
            isInit = true;
        }
    }

    /**
     * Drops the in-memory accounts, cached helpers and the HTTP client instance, and clears the
     * flag so the next init() reloads from the DB. mUserDB and mIoaDomainHash are left as they
     * are; the domain set is rebuilt the next time initAccount runs.
     */
    public void reset() {
        isInit = false;
        mAllAccount.clear();
        AlvedexMailHttpClient.clearInstance();
        mAccountHelperHash.clear();
        MixContactManager.getInstance(mContext).reset();
    }

    /**
     * 从缓存中移除账号
     *
     * @param account
     */
    public void removeAccount(String account) {
        // Touches only the two memory caches. The DB row and the domain set stay, so a later
        // getAccount with this name runs initAccount and loads the account back if it is still
        // stored.
        mAccountHelperHash.remove(account);
        mAllAccount.remove(account);
    }

    /**
     * 设置当前选中的邮箱地址
     *
     * @param selectedAccount
     */
    public void setSelectedAccount(AlvedexAccount selectedAccount) {
        mSelectedAccount = selectedAccount;
    }

    /**
     * 获取选中的邮箱地址
     *
     * @return
     */
    public AlvedexAccount getSelectedAccount() {
        // Scans a copy of the loaded accounts and returns the first with isDefault set, or null if
        // none has it. HashMap iteration order is unspecified, so if several accounts are marked
        // default, which one is returned is not fixed.
        List<AlvedexAccount> accountList=this.getAllAccount();
        for(AlvedexAccount account : accountList){
            if (account.isDefault) {
                return account;
            }
        }
        return null;
    }

    /**
     * 获取所有账号
     *
     * @return
     */
    public List<AlvedexAccount> getAllAccount() {
        // Returns a fresh list, so callers can change it without touching the cache. Its order
        // follows HashMap iteration, not the order the accounts were loaded.
        return new ArrayList<AlvedexAccount>(mAllAccount.values());
    }

    /**
     * 获取所有的IOA账号
     *
     * @return
     */
    public List<AlvedexAccount> getAllAlvedexAccount() {
        // Keeps only HHY-protocol accounts and returns an empty list when there are none.
        List<AlvedexAccount> accountList = new ArrayList();
        Collection<AlvedexAccount> alvedexAccounts = mAllAccount.values();
        for (AlvedexAccount account : alvedexAccounts) {
            if (account.protocolType == MailAccountType.PROTOCOL_TYPE_HHY) {
                accountList.add(account);
            }
        }
        return accountList;
    }

    /**
     * 获取指定邮箱的account
     *
     * @param userName 邮箱帐号
     * @return
     */
    public AlvedexAccount getAccount(String userName) {
        // On a miss it reloads every account from the DB and then looks again, so an unknown name
        // costs a full DB read on each call and still returns null.
        AlvedexAccount account = mAllAccount.get(userName);
        if (account == null) { //账号不存在，init DB再读一次
            initAccount();
        }
        return mAllAccount.get(userName);
    }

    /**
     * Returns null for a username that is not in the DB either, and creates no helper for it.
     */
    public IMailHelper getMailHelper(String account) {
        AlvedexAccount accountModel = getAccount(account);
        if (accountModel == null) { //账号不存在
            return null;
        }
        return getMailHelper(accountModel);
    }

    /**
     * The account must not be null, because protocolType is read first. Helpers are cached by
     * username only, so a cached helper is returned even if the account's protocolType has changed
     * since, until removeAccount or reset. Any protocol other than HHY, IMAP or POP returns null
     * and caches nothing.
     */
    public IMailHelper getMailHelper(AlvedexAccount account) {
        IMailHelper mailHelper = null;
        switch (account.protocolType) {
            case MailAccountType.PROTOCOL_TYPE_HHY:
                //从缓存中取出
                mailHelper = mAccountHelperHash.get(account.username);
                //缓存中不存在，新建Helper
                if (mailHelper == null) {
                    mailHelper = new AlvedexMailHelper(mContext, account);
                    mAccountHelperHash.put(account.username, mailHelper);
                }
                break;
            case MailAccountType.PROTOCOL_TYPE_IMAP: //第三方IMAP协议
                //从缓存中取出
                mailHelper = mAccountHelperHash.get(account.username);
                //缓存中不存在，新建Helper
                if (mailHelper == null) {
                    mailHelper = new ImapMailHelper(account, mContext);
                    mAccountHelperHash.put(account.username, mailHelper);
                }
                break;
            case MailAccountType.PROTOCOL_TYPE_POP: //第三方POP3协议
                //从缓存中取出
                mailHelper = mAccountHelperHash.get(account.username);
                //缓存中不存在，新建Helper
                if (mailHelper == null) {
                    mailHelper = new PopMailHelper(account, mContext);
                    mAccountHelperHash.put(account.username, mailHelper);
                }
                break;
            default:

                break;
        }
        return mailHelper;
    }

    /**
     * 从本地DB中读取Account
     *
     * @param cb
     */
    public void loadDBAccountList(final IDataReadyListener<List<AlvedexAccount>> cb) {
        // cancel(true) also interrupts the background thread if the earlier read is still running.
        if (mGetAcountTask != null) {
            mGetAcountTask.cancel(true);
        }

        mGetAcountTask = new AsyncTask<Object, Object, List<AlvedexAccount>>() {

            @Override
            protected List<AlvedexAccount> doInBackground(Object... params) {
                // Reads the accounts from the DB on a pool thread; mAllAccount is rebuilt on the
                // main thread in onPostExecute. Unlike initAccount, it leaves
                // mIoaDomainHash as it was.
                List<AlvedexAccount> accountList = MailApplication.userDB.getAccountList();
                return accountList;
            }

            @Override
            protected void onPostExecute(List<AlvedexAccount> alvedexAccounts) {
                super.onPostExecute(alvedexAccounts);
                // Clearing before refilling lets accounts removed from the DB drop out of the
                // cache. The listener gets the same list object that filled the map, and cb must
                // not be null.
                mAllAccount.clear();
                for (AlvedexAccount account : alvedexAccounts) {
                    mAllAccount.put(account.username, account);
                }
                cb.onDataReady(alvedexAccounts);
            }
        };
        mGetAcountTask.executeOnExecutor(mExecutors);
    }

    /**
     * 从本地DB中读取本地文件夹
     *
     * @param account 帐号
     * @param cb
     */
    public void getDBFolderList(final AlvedexAccount account, final IDataReadyListener<List<AlvedexFolder>> cb) {
        // Loads every stored folder of the account, then runs one unread-count query per folder in
        // the background and stores it in localUnreadCount. The listener receives folders that
        // already carry their local counts.
        if (mGetFolderTask != null) {
            mGetFolderTask.cancel(true);
        }
        mGetFolderTask = new AsyncTask<Object, Void, List<AlvedexFolder>>() {

            @Override
            protected List<AlvedexFolder> doInBackground(Object... params) {
                List<AlvedexFolder> folderList = MailApplication.userDB.getFolders(account.username);
                for (AlvedexFolder folder : folderList) {
                    folder.localUnreadCount = mUserDB.getUnReadCount(account, folder);
                }
                return folderList;
            }

            @Override
            protected void onPostExecute(List<AlvedexFolder> list) {
                super.onPostExecute(list);
                log.d("getDBFolderList onPostExecute");
                cb.onDataReady(list);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                log.d("getDBFolderList onCanclled");
            }
        };
        mGetFolderTask.executeOnExecutor(mExecutors);
    }

    /**
     * 从本地DB中读取本地文件夹
     *  @param folderId 文件夹ID
     * @param cb
     */
    public void getDBFolderByFolderId(final long folderId, final IDataReadyListener<AlvedexFolder> cb) {
        // Reads one folder by its DB id. It shares mGetFolder with getDBFolderByFolderName, so
        // starting either one cancels a pending call of the other, and that call's listener never
        // fires.
        if (mGetFolder != null) {
            mGetFolder.cancel(true);
        }
        mGetFolder = new AsyncTask<Object, Void, AlvedexFolder>() {

            @Override
            protected AlvedexFolder doInBackground(Object... params) {
                return mUserDB.getFolder(folderId);
            }

            @Override
            protected void onPostExecute(AlvedexFolder data) {
                super.onPostExecute(data);
                log.d("getDBFolderByFolderName onPostExecute");
                cb.onDataReady(data);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                log.d("getDBFolderByFolderName onCanclled");
            }
        };
        mGetFolder.executeOnExecutor(mExecutors);
    }

    /**
     * 从本地DB中读取本地文件夹
     *
     * @param folderName 文件夹名称
     * @param cb
     */
    public void getDBFolderByFolderName(final String userName, final String folderName,
            final IDataReadyListener<AlvedexFolder> cb) {
        // Looks up a folder by account and folder name. Because it uses the same mGetFolder slot,
        // it cancels a pending id lookup.
        if (mGetFolder != null) {
            mGetFolder.cancel(true);
        }
        mGetFolder = new AsyncTask<Object, Void, AlvedexFolder>() {

            @Override
            protected AlvedexFolder doInBackground(Object... params) {
                return mUserDB.getFolder(userName, folderName);
            }

            @Override
            protected void onPostExecute(AlvedexFolder data) {
                super.onPostExecute(data);
                log.d("getDBFolderByFolderName onPostExecute");
                cb.onDataReady(data);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                log.d("getDBFolderByFolderName onCanclled");
            }
        };
        mGetFolder.executeOnExecutor(mExecutors);
    }

    /**
     * 从本地DB中读取本地文件夹
     *
     * @param account 邮箱帐号
     * @param cb
     */
    public void getDBLabelList(final String account, final IDataReadyListener<List<AlvedexFolder>> cb) {
        // Reads the stored label folders of one account. It cancels only the previous label read.
        if (mGetLabelTask != null) {
            mGetLabelTask.cancel(true);
        }
        mGetLabelTask = new AsyncTask<Object, Void, List<AlvedexFolder>>() {

            @Override
            protected List<AlvedexFolder> doInBackground(Object... params) {
                List<AlvedexFolder> folderList = MailApplication.userDB.getLabelFolders(account);
                return folderList;
            }

            @Override
            protected void onPostExecute(List<AlvedexFolder> list) {
                super.onPostExecute(list);
                log.d("getDBFolderList onPostExecute");
                cb.onDataReady(list);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                log.d("getDBFolderList onCanclled");
            }
        };
        mGetLabelTask.executeOnExecutor(mExecutors);
    }

    /**
     * 从本地DB中读取邮件详情
     *
     * @param mail 邮件对象
     * @param cb
     */
    public void getMailDetailFromDB(AlvedexMail mail, final IDataReadyListener<AlvedexMailDetail> cb) {
        // The mail goes into the task as an execute argument and comes back as params[0]; only its
        // _id is used for the lookup. This read shares its slot with getMailDetailByIDFromDB.
        if (mGetMailDetailTask != null) {
            mGetMailDetailTask.cancel(true);
        }

        mGetMailDetailTask = new AsyncTask<Object, Void, AlvedexMailDetail>() {

            @Override
            protected AlvedexMailDetail doInBackground(Object... params) {
                return MailApplication.userDB.getMailDetail(((AlvedexMail) params[0])._id);
            }

            @Override
            protected void onPostExecute(AlvedexMailDetail mailDetail) {
                super.onPostExecute(mailDetail);
                log.d("getMailDetailFromDB onPostExecute");
                cb.onDataReady(mailDetail);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                log.d("getMailDetailFromDB onCanclled");
            }
        };

        mGetMailDetailTask.executeOnExecutor(mExecutors, mail);
    }

    /**
     * 从本地DB中读取邮件详情
     *
     * @param id 邮件ID
     * @param cb
     */
    public void getMailDetailByIDFromDB(long id, final IDataReadyListener<AlvedexMailDetail> cb) {
        // The long id is boxed to Long by the varargs call and unboxed by the cast in
        // doInBackground.
        if (mGetMailDetailTask != null) {
            mGetMailDetailTask.cancel(true);
        }

        mGetMailDetailTask = new AsyncTask<Object, Void, AlvedexMailDetail>() {

            @Override
            protected AlvedexMailDetail doInBackground(Object... params) {
                return MailApplication.userDB.getMailDetailByID((Long) params[0]);
            }

            @Override
            protected void onPostExecute(AlvedexMailDetail mailDetail) {
                super.onPostExecute(mailDetail);
                log.d("getMailDetailByIDFromDB onPostExecute");
                cb.onDataReady(mailDetail);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                log.d("getMailDetailByIDFromDB onCanclled");
            }
        };

        mGetMailDetailTask.executeOnExecutor(mExecutors, id);
    }

    /**
     * 从本地DB中读取ChinacMail
     *  @param userName      帐号
     * @param folderType    文件夹类型
     * @param folderPid     文件夹Pid
     * @param start         起始位置
     * @param end           结束位置
     * @param cb
     */
    public void getDBMailList(final String userName, final int folderType, final long folderPid, final String sender,
            final int start, final int end, final IDataReadyListener<List<AlvedexMail>> cb) {
        // This overload overwrites mGetMailListTask without cancelling it first, so a list read
        // started earlier still runs and calls its own listener. A later call to the overload
        // below cancels only the task stored most recently.
        mGetMailListTask = new AsyncTask<Object, Void, List<AlvedexMail>>() {
            // For the merged view: every account without a folder of folderType is skipped. The
            // start/end window goes to each account's query separately, and the merged list is
            // sorted with AlvedexMail.sort but not cut back to the window.
            List<AlvedexMail> getMixMailList(int folderType, int start, int end, String sender) {
                List<AlvedexAccount> accountList = getAllAccount();
                List<AlvedexMail> mailList = new ArrayList<AlvedexMail>();
                for (AlvedexAccount account : accountList) {
                    AlvedexFolder folder = mUserDB.findFolder(account.username, folderType);
                    if (folder == null) {
                        continue;
                    }
                    List<AlvedexMail> list = null;
                    if (sender == null) {
                        list = mUserDB.getMailList(account.username, folder._id, start, end);
                    } else {
                        list = mUserDB.getMailList(account.username, folder._id, start, end, sender);
                    }
                    mailList.addAll(list);
                }
                mailList = AlvedexMail.sort(mailList);
                return mailList;
            }

            @Override
            protected List<AlvedexMail> doInBackground(Object... params) {

                List<AlvedexMail> mailList = null;
                // userName must not be null. With "all_account", only folderType and sender are
                // used; for a single account, only folderPid selects the folder and folderType is
                // ignored.
                if (userName.equals("all_account")) {
                    mailList = getMixMailList(folderType, start, end, sender);
                } else {
                    if (sender == null) {
                        mailList = mUserDB.getMailList(userName, folderPid, start, end);
                    } else {
                        mailList = mUserDB.getMailList(userName, folderPid, start, end, sender);
                    }
                }

                return mailList;
            }

            @Override
            protected void onPostExecute(List<AlvedexMail> list) {
                super.onPostExecute(list);
                cb.onDataReady(list);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                log.d("getDBMailList onCanclled");
            }
        };
        mGetMailListTask.executeOnExecutor(mExecutors);
    }

    /**
     * 从本地DB中读取联系人邮件
     *
     * @param userName     帐号
     * @param folderType   文件夹类型
     * @param folderPid    文件夹Pid
     *  @param sender 联系人邮箱地址
     * @param cb
     */
    public void getDBMailList(final String userName, final int folderType, final long folderPid, final String sender,
            final IDataReadyListener<List<AlvedexMail>> cb) {
        // This overload cancels the previous list read before starting, so only the newest result
        // reaches a listener.
        if (mGetMailListTask != null) {
            mGetMailListTask.cancel(true);
        }
        mGetMailListTask = new AsyncTask<Object, Void, List<AlvedexMail>>() {
            // Accounts without a folder of folderType are skipped. Mails from the rest are merged
            // and ordered with AlvedexMail.sort.
            List<AlvedexMail> getMixMailList(int folderType, String sender) {
                List<AlvedexAccount> accountList = getAllAccount();
                AlvedexFolder folder = null;
                List<AlvedexMail> mailList = new ArrayList<AlvedexMail>();
                for (AlvedexAccount account : accountList) {
                    folder = mUserDB.findFolder(account.username, folderType);
                       if (folder != null) {
                        List<AlvedexMail> list = null;
                           list = mUserDB.getMailListBySender(account.username,folder._id, sender);
                        mailList.addAll(list);
                    }
                }
                mailList = AlvedexMail.sort(mailList);
                return mailList;
            }
            @Override
            protected List<AlvedexMail> doInBackground(Object... params) {
                List<AlvedexMail> mailList = null;
                // In the single-account case without a sender, all stored mails of the folder are
                // returned through getAllHyyMails with no window. In the merged case, sender is
                // passed to getMailListBySender as it is, even when null.
                if (userName.equals("all_account")) {
                    mailList = getMixMailList(folderType, sender);
                } else{
                    if (sender == null) {
                        mailList = mUserDB.getAllHyyMails(userName, folderPid);
                    } else {
                        mailList = mUserDB.getMailListBySender(userName, folderPid, sender);
                    }
                }
                return mailList;
            }

            @Override
            protected void onPostExecute(List<AlvedexMail> list) {
                super.onPostExecute(list);
                cb.onDataReady(list);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                log.d("getDBMailList onCanclled");
            }
        };
        mGetMailListTask.executeOnExecutor(mExecutors);
    }

    public IDataRequestHandle login(AlvedexAccount account, ICallback<AlvedexAccount> callback) {

        return null;
    }

    /**
     * Runs the server request through a RetryExecutor. execute ignores its arg array and uses the
     * captured userName and folderType. After success, the server list replaces the stored folders
     * of the account and the list is read back from the DB, so the caller gets the stored rows
     * with their DB ids rather than the raw server objects.
     */
    public IDataRequestHandle getFolder(final String userName, final int folderType,
            final ICallback<List<AlvedexFolder>> cb) {
        IMailHelper mailHelper = getMailHelper(userName);
        BackgroundCallback<List<AlvedexFolder>> callback = new BackgroundCallback<List<AlvedexFolder>>(cb) {
            @Override
            public List<AlvedexFolder> onDataPreProcess(List<AlvedexFolder> result) {
                //缓存数据到本地DB
                MailApplication.userDB.updateFolderList(result, userName);
                List<AlvedexFolder> folders = MailApplication.userDB.getFolders(userName);
                return folders;
            }
        };

        RetryExecutor<List<AlvedexFolder>> handle = new RetryExecutor<List<AlvedexFolder>>(mContext,mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<List<AlvedexFolder>> cb) {
                return mMailHelper.getFolder(userName, folderType, cb);
            }
        };
        handle.doAction(callback, userName, folderType);
        return handle;
    }

    /**
     * 同步邮件列表到本地缓存
     *
     * @param account        邮箱帐号
     * @param navigation     当前文件夹的
     * @param result         服务器返回的数据
     */
    private List<AlvedexMail> syncMailList(AlvedexAccount account, AlvedexFolder navigation, List<AlvedexMail> result,
            AlvedexMail lastMail, String senderAddr) {
        log.d("syncMailList " + navigation.navName + " resut:" + (result == null ? 0 : result.size()));
        if (result == null) {
            result = new ArrayList<AlvedexMail>();
        } else {
            //按时间降序排列
            Collections.sort(result, comparatorMail);
            //缓存邮件到数据库
            for (int i = 0; i < result.size(); i++) {
                AlvedexMail mailBox = result.get(i);
                mailBox.username = account.username;
                mailBox.folderName = navigation.navName;
                log.d("uid:" + mailBox.uuid);
            }
            long startTimeMil = System.currentTimeMillis();
            if (lastMail == null) {
                MailApplication.userDB.updateMailList(result, account, navigation._id, senderAddr);
            } else {
                MailApplication.userDB.updateMailList(result, account, navigation._id, lastMail.timestamp, senderAddr);
            }
            log.d("update list  save db:" + (System.currentTimeMillis() - startTimeMil));
        }

        return result;
    }

    /**
     * For one account, SyncMailListCB is built without lastMail or sender, so the DB write in
     * syncMailList uses the variant without a timestamp. The RetryExecutor itself is returned as
     * the cancel handle.
     */
    public IDataRequestHandle updateMailList(final String userName, final AlvedexFolder folder,
            ICallback<List<AlvedexMail>> cb) {
        IDataRequestHandle handle = null;
        if (userName.equals("all_account")) {
            handle = AllMailHelper.getInstance(mContext).updateMailList(folder, cb);
        } else {
            IMailHelper mailHelper = getMailHelper(userName);
            AlvedexAccount account = getAccount(userName);
            SyncMailListCB sycCB = new SyncMailListCB(cb, folder, account, null, null);
            RetryExecutor retryExecutor = new RetryExecutor<List<AlvedexMail>>(mContext, mailHelper) {
                @Override
                public IDataRequestHandle execute(Object[] arg, ICallback<List<AlvedexMail>> cb) {
                    return mMailHelper.updateMailList(folder, cb);
                }
            };
            handle = retryExecutor;
            retryExecutor.doAction(sycCB, folder);

        }
        return handle;
    }

    /**
     * Same path as updateMailList, but lastmail reaches both the helper and SyncMailListCB, so
     * syncMailList passes lastmail.timestamp to the DB.
     */
    public IDataRequestHandle loadMoreMailList(final String userName, final AlvedexFolder folder,
            final AlvedexMail lastmail, ICallback<List<AlvedexMail>> cb) {
        IDataRequestHandle handle = null;
        if (userName.equals("all_account")) {
            handle = AllMailHelper.getInstance(mContext).loadMoreMailList(folder, lastmail, cb);
        } else {
            IMailHelper mailHelper = getMailHelper(userName);
            AlvedexAccount account = getAccount(userName);
            SyncMailListCB sycCB = new SyncMailListCB(cb, folder, account, lastmail, null);
            RetryExecutor retryExecutor = new RetryExecutor<List<AlvedexMail>>(mContext, mailHelper) {
                @Override
                public IDataRequestHandle execute(Object[] arg, ICallback<List<AlvedexMail>> cb) {
                    return mMailHelper.loadMoreMailList(folder, lastmail, cb);
                }
            };
            handle = retryExecutor;
            retryExecutor.doAction(sycCB, folder, lastmail);
        }
        return handle;
    }

    /**
     * userName must name a known account, because getMailHelper(AlvedexAccount) reads protocolType
     * from it. After the server returns the detail, a mail with _id -1 has no local row yet, so
     * the list row is saved first. Its new id then becomes the detail's foreignId, and the
     * detail's own DB id is stored back into result before the caller sees it.
     */
    public IDataRequestHandle readMailDetail(final String userName, final AlvedexMail mail,
            ICallback<AlvedexMailDetail> cb) {
        AlvedexAccount account = getAccount(userName);
        IMailHelper mailHelper = getMailHelper(account);

        ICallback<AlvedexMailDetail> bgCallback = new BackgroundCallback<AlvedexMailDetail>(cb) {
            @Override
            public AlvedexMailDetail onDataPreProcess(AlvedexMailDetail result) {
                if (mail._id == -1) {
                    mail._id = MailApplication.userDB.saveHyyMailList(userName, mail);
                }
                result.foreignId = mail._id;
                result.accountId = userName;
                result.isDecrypt = false;
                result._id = MailApplication.userDB.saveMailDetail(result);
                return result;
            }
        };

        RetryExecutor<AlvedexMailDetail> handle = new RetryExecutor<AlvedexMailDetail>(mContext,mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<AlvedexMailDetail> cb) {
                return mMailHelper.readMailDetail(mail, cb);
            }
        };
        handle.doAction(bgCallback, mail);

        return handle;
    }

    /**
     * Same steps as readMailDetail, but the stored detail is marked isDraft and isDecrypt is left
     * as the helper set it.
     */
    public IDataRequestHandle readDraftMailDetail(final String userName, final AlvedexMail mail,
            ICallback<AlvedexMailDetail> cb) {
        AlvedexAccount account = getAccount(userName);
        IMailHelper mailHelper = getMailHelper(account);

        ICallback<AlvedexMailDetail> bgCallback = new BackgroundCallback<AlvedexMailDetail>(cb) {
            @Override
            public AlvedexMailDetail onDataPreProcess(AlvedexMailDetail result) {
                if (mail._id == -1) {
                    mail._id = MailApplication.userDB.saveHyyMailList(userName, mail);
                }
                result.foreignId = mail._id;
                result.accountId = userName;
                result.isDraft = true;
                result._id = MailApplication.userDB.saveMailDetail(result);
                return result;
            }
        };
        RetryExecutor<AlvedexMailDetail> handle = new RetryExecutor<AlvedexMailDetail>(mContext,mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<AlvedexMailDetail> cb) {
                return mMailHelper.readDraftMailDetail(mail, cb);
            }
        };
        handle.doAction(bgCallback, mail);
        return handle;
    }

    /**
     * Works only on the DB and never calls a server. onStart fires at once on the caller's thread.
     * The task then calls onSuccess with the list it was given and onFinish, or onCancle and
     * onFinish if it was cancelled, so onFinish comes once on either path. Wrapping the task in
     * AsyncDataRequestHandle lets the caller cancel it.
     */
    IDataRequestHandle moveLocalMail(final String userName, final List<AlvedexMail> mailList, final AlvedexFolder desFolder,
            final ICallback<List<AlvedexMail>> cb) {

        if (cb != null) {
            cb.onStart();
        }
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                mUserDB.moveMailList(userName, mailList, desFolder);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (cb != null) {
                    cb.onSuccess(mailList);
                    cb.onFinish();
                }
                super.onPostExecute(o);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (cb != null) {
                    cb.onCancle();
                    cb.onFinish();
                }
            }
        };
        asyncTask.executeOnExecutor(mExecutors);
        return new AsyncDataRequestHandle(asyncTask);
    }

    /**
     * Deletes the given mails from the DB one _id at a time; callbacks follow the same order as in
     * moveLocalMail. deleteMail uses it for mails that only exist locally.
     */
    IDataRequestHandle deleteLocalMail(final List<AlvedexMail> mailList,
            final ICallback<List<AlvedexMail>> cb) {

        if (cb != null) {
            cb.onStart();
        }
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                for (AlvedexMail mail : mailList) {
                    mUserDB.deleteMail(mail._id);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (cb != null) {
                    cb.onSuccess(mailList);
                    cb.onFinish();
                }
                super.onPostExecute(o);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (cb != null) {
                    cb.onCancle();
                    cb.onFinish();
                }
            }
        };
        asyncTask.executeOnExecutor(mExecutors);
        return new AsyncDataRequestHandle(asyncTask);
    }

    /**
     * Picks one of three paths. "all_account" goes to AllMailHelper. Outbox (TOSEND) mails, and
     * sent or draft mails of POP accounts, are deleted only locally. Everything else is deleted on
     * the server first and then in the DB. The account and folder must be non-null, because
     * protocolType and navName are read before any request.
     */
    public IDataRequestHandle deleteMail(final String userName, final AlvedexFolder folder,
            final List<AlvedexMail> mailList, final ICallback<List<AlvedexMail>> cb) {

        IDataRequestHandle iRet;
        if (userName.equals("all_account")) {
            iRet = AllMailHelper.getInstance(mContext).deleteMail(folder, mailList, cb);
        } else {
            AlvedexAccount account = getAccount(userName);
            boolean isPop = false;
            if (account.protocolType == MailAccountType.PROTOCOL_TYPE_POP) {
                isPop = true;
            }

            FolderTypeEnum folderTypeEnum = FolderTypeEnum.getFolderType(folder.navName);
            if (folderTypeEnum == FolderTypeEnum.TOSEND) {
                iRet = deleteLocalMail(mailList, cb);
            } else if (isPop == true && (folderTypeEnum == FolderTypeEnum.SENT || folderTypeEnum == FolderTypeEnum.DRAFTS)) {
                //POP3协议删除已发送和草稿箱的邮件，只需要操作本地存储
                iRet = deleteLocalMail(mailList, cb);
            } else {

                IMailHelper mailHelper = getMailHelper(userName);
                BackgroundCallback<List<AlvedexMail>> backgroundCallback = new BackgroundCallback<List<AlvedexMail>>(cb) {
                    @Override
                    public List<AlvedexMail> onDataPreProcess(List<AlvedexMail> result) {
                        // Deletes the rows the server returned, which need not be the same list as
                        // mailList. If any of them was unread, folder.unreadCount is lowered by
                        // the size of the returned list and floored at 0, both in memory and in
                        // the DB.
                        int unReadCount = 0;

                        for (AlvedexMail mail : result) {
                            //缓存数据到本地DB
                            mUserDB.deleteMail(mail._id);
                            if (mail.is_seen == 0) {
                                unReadCount++;
                            }
                        }
                        if (unReadCount > 0) {
                            //更新面板上的未读计数
                            unReadCount = folder.unreadCount - result.size();
                            folder.unreadCount = unReadCount < 0 ? 0 : unReadCount;
                            MailApplication.userDB.update(folder, folder.unreadCount);
                        }
                        log.d("maillist:" + (mailList == null ? 0 : mailList.size()));
                        return result;
                    }
                };
                RetryExecutor retryExecutor = new RetryExecutor<List<AlvedexMail>>(mContext, mailHelper) {
                    @Override
                    public IDataRequestHandle execute(Object[] arg, ICallback<List<AlvedexMail>> cb) {
                        return mMailHelper.deleteMail(folder, mailList, cb);
                    }
                };
                iRet = retryExecutor;
                retryExecutor.doAction(backgroundCallback, folder, mailList);
            }

        }
        return iRet;
    }

    /**
     * Sends the read-state change to the server; on success each returned mail is updated in the
     * DB. The folder's stored count moves by the number of returned mails and is floored at 0:
     * from 4, marking 2 read gives 2 and marking 2 unread gives 6; from 1, marking 3 read gives 0.
     * folder.unreadCount in memory is not changed here.
     */
    public IDataRequestHandle setRead(final String userName, final AlvedexFolder folder,
            final List<AlvedexMail> mailList,
            final boolean isRead, final ICallback<List<AlvedexMail>> cb) {
        IDataRequestHandle ret = null;
        if (userName.equals("all_account")) {
            ret = AllMailHelper.getInstance(mContext).setRead(folder, mailList, isRead, cb);
        } else {
            IMailHelper mailHelper = getMailHelper(userName);
            BackgroundCallback<List<AlvedexMail>> callback = new BackgroundCallback<List<AlvedexMail>>(cb) {
                @Override
                public List<AlvedexMail> onDataPreProcess(List<AlvedexMail> result) {
                    if (result != null) {
                        for (AlvedexMail mail : result) {
                            //缓存数据到本地DB
                            MailApplication.userDB.setRead(mail, isRead);
                        }
                        int unReadCount = 0;
                        if (isRead) {
                            unReadCount = folder.unreadCount - result.size();
                        } else {
                            unReadCount = folder.unreadCount + result.size();
                        }
                        MailApplication.userDB.update(folder, unReadCount < 0 ? 0 : unReadCount);
                    }

                    return null;
                }

                @Override
                public void onDataUIPreProcess(List<AlvedexMail> result) {
                    super.onDataUIPreProcess(result);
                    MailUnreadObservable.getInstance(mContext).updateCount();
                }
            };
            RetryExecutor retryExecutor = new RetryExecutor<List<AlvedexMail>>(mContext, mailHelper) {
                @Override
                public IDataRequestHandle execute(Object[] arg, ICallback<List<AlvedexMail>> cb) {
                    return mMailHelper.setRead(folder, mailList, isRead, cb);
                }
            };
            ret = retryExecutor;
            retryExecutor.doAction(callback, folder, mailList);
        }
        return ret;
    }

    /**
     * 将邮件移动到另外的文件夹
     */
    public IDataRequestHandle moveMailToFolder(final String userName, final AlvedexFolder srcFolder,
            final List<AlvedexMail> mailList,
            final AlvedexFolder toFolder,
            ICallback<List<AlvedexMail>> cb) {
        IMailHelper mailHelper = getMailHelper(userName);
        BackgroundCallback<List<AlvedexMail>> backgroundCallback = new BackgroundCallback<List<AlvedexMail>>(cb) {
            @Override
            public List<AlvedexMail> onDataPreProcess(List<AlvedexMail> result) {
                int unReadCount = 0;
                boolean isSingedFolder = srcFolder.type.equals("3");
                for (AlvedexMail mail : result) {
                    //缓存数据到本地DB
                    if (isSingedFolder) {
                        //从普通文件夹中移动邮件，只需要更新本地邮件为新文件夹即可
                        MailApplication.userDB.updateMailTableName(mail, toFolder.tableName);
                        MailApplication.userDB.updateFolderUpdatedTime(mail.username, mail.tableName, 0L);
                    } else {
                        MailApplication.userDB.deleteMail(mail._id);
                    }
                    if (mail.is_seen == 0) {
                        unReadCount++;
                    }
                }
                if (!isSingedFolder) {
                    if (unReadCount > 0) {
                        //更新面板上的未读计数
                        unReadCount = srcFolder.unreadCount - result.size();
                        srcFolder.unreadCount = unReadCount < 0 ? 0 : unReadCount;
                        MailApplication.userDB.update(srcFolder, srcFolder.unreadCount);
                    }
                }

                log.d("maillist:" + (mailList == null ? 0 : mailList.size()));
                //将目标文件夹的配置设置成未更新过
                DataManager.this.mUserDB.updateFolderUpdatedTime(toFolder, 0L);
                return result;
            }
        };
        RetryExecutor<List<AlvedexMail>> handle = new RetryExecutor<List<AlvedexMail>>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<List<AlvedexMail>> cb) {
                return mMailHelper.moveMailToFolder(srcFolder, mailList, toFolder, cb);
            }
        };
        handle.doAction(backgroundCallback, mailList, toFolder);
        return handle;
    }

    /**
     * After the server accepts the mail, the local outbox row named by mail.foreignId is deleted.
     * For POP accounts the result must be an AlvedexMailDetail; it is turned into a list row in
     * the sent folder and its detail is stored against that row. If the account has no stored sent
     * folder, an error is logged and nothing more is saved.
     */
    public IDataRequestHandle sendMail(final String userName, final AlvedexMailDetail mail, ICallback<Object> cb) {
        IMailHelper mailHelper = getMailHelper(userName);
        BackgroundCallback<Object> callback = new BackgroundCallback<Object>(cb) {
            @Override
            public Object onDataPreProcess(Object result) {
                //删除本地发送表中的邮件
                DataManager.this.mUserDB.deleteMail(mail.foreignId);
                AlvedexAccount account = getAccount(userName);
                if (account.protocolType == MailAccountType.PROTOCOL_TYPE_POP) {
                    //POP3发送后，需要将发件箱插入到邮件列表中
                    AlvedexMailDetail detail = (AlvedexMailDetail) result;
                    log.d("save sent mail to db:" + detail.uuid);
                    // This local userName shadows the parameter and comes from the sent detail's
                    // accountId, which is then used to save the list row.
                    final String userName = detail.accountId;
                    AlvedexMail alvedexMail = AlvedexMail.convert(detail);
                    //获取发件箱信息
                    AlvedexFolder sentFolder = MailApplication.userDB.getSentFolder(detail.accountId);
                    if (sentFolder == null) {
                        log.e("not sent folder in " + detail.accountId);
                        return null;
                    }
                    alvedexMail.folderName = sentFolder.navName;
                    alvedexMail.folderPid = sentFolder._id;

                    alvedexMail._id = mUserDB.saveHyyMailList(userName, alvedexMail);
                    detail.foreignId = alvedexMail._id;
                    detail.folderName = alvedexMail.folderName;
                    //缓存发件箱的邮件内容
                    MailApplication.userDB.saveMailDetail(detail);
                }
                return null;
            }
        };
        RetryExecutor<Object> handle = new RetryExecutor<Object>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<Object> cb) {
                return mMailHelper.sendMail(mail, cb);
            }
        };
        handle.doAction(callback, mail);
        return handle;
    }

    /**
     * After the server call, the mails it returned are deleted from the DB; nothing else is stored
     * locally.
     */
    public IDataRequestHandle rejectMail(final String userName, final AlvedexFolder folder,
            final List<AlvedexMail> mailList,
            final String senderAddrs, ICallback<List<AlvedexMail>> cb) {
        IMailHelper mailHelper = getMailHelper(userName);
        BackgroundCallback<List<AlvedexMail>> backgroundCallback = new BackgroundCallback<List<AlvedexMail>>(cb) {
            @Override
            public List<AlvedexMail> onDataPreProcess(List<AlvedexMail> result) {
                for (AlvedexMail mail : result) {
                    //缓存数据到本地DB
                    MailApplication.userDB.deleteMail(mail._id);
                }
                log.d("maillist:" + (mailList == null ? 0 : mailList.size()));
                return result;
            }
        };
        RetryExecutor<List<AlvedexMail>> handle = new RetryExecutor<List<AlvedexMail>>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<List<AlvedexMail>> cb) {
                // The cast needs a helper that implements IAlvedexMailProtocol; for any other
                // helper it throws ClassCastException. The same holds for every method below that
                // casts mMailHelper.
                return ((IAlvedexMailProtocol) mMailHelper).rejectMail(folder, mailList, senderAddrs, cb);
            }
        };
        handle.doAction(backgroundCallback, folder, mailList, senderAddrs);
        return handle;
    }

    /**
     * Passes the caller's callback straight to the executor, so nothing is written locally.
     */
    public IDataRequestHandle setLabelContacts(final String userName, final List<StarUser> userList,
            ICallback<Object> cb) {
        IMailHelper mailHelper = getMailHelper(userName);

        RetryExecutor<Object> handle = new RetryExecutor<Object>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<Object> cb) {
                return ((IAlvedexMailProtocol) mMailHelper).setLabelContacts(userList, cb);
            }
        };
        handle.doAction(cb, userList);
        return handle;
    }

    /**
     * Server-only, like setLabelContacts: the returned string goes to cb unchanged.
     */
    public IDataRequestHandle addContactsLabels(final String userName, final List<StarUser> userList,
            ICallback<String> cb) {
        IMailHelper mailHelper = getMailHelper(userName);
        RetryExecutor<String> handle = new RetryExecutor<String>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<String> cb) {
                return ((IAlvedexMailProtocol) mMailHelper).addContactsLabels(userList, cb);
            }
        };
        handle.doAction(cb, userList);
        return handle;
    }

    /**
     * After success, the folder's stored unread count is set to 0, and UserDB.setAllRead is called
     * with folder.username. Which mails that covers is decided inside UserDB. doAction gets no
     * extra arguments, because execute uses the captured values.
     */
    public IDataRequestHandle setAllRead(final String userName, final AlvedexFolder folder,
            final List<String> contratsEmail,
            ICallback<Object> cb) {
        IMailHelper mailHelper = getMailHelper(userName);

        BackgroundCallback<Object> callback = new BackgroundCallback<Object>(cb) {
            @Override
            public List<Object> onDataPreProcess(Object result) {
                //重置面板未读计数
                MailApplication.userDB.update(folder, 0);
                //重置列表所有邮件为已读
                MailApplication.userDB.setAllRead(folder.username);
                return null;
            }
        };

        RetryExecutor<Object> handle = new RetryExecutor<Object>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<Object> cb) {
                return ((IAlvedexMailProtocol) mMailHelper).setAllRead(folder, contratsEmail, cb);
            }
        };
        handle.doAction(callback);
        return handle;

    }

    /**
     * 给邮件添加标签
     *  @param userName
     * @param folder          文件夹
     * @param mailList        邮件列表
     * @param labelsIds
     * @param cb
     */
    public IDataRequestHandle markLabel(final String userName, final AlvedexFolder folder,
            final List<AlvedexMail> mailList,
            final String labelsIds, ICallback<String> cb) {
        log.d("markLabell ids:" + labelsIds);
        IMailHelper mailHelper = getMailHelper(userName);

        // Iterates over a copy of mailList. The copy holds the same mail objects, so setting
        // mail.label still changes the caller's mails. The DB gets the server's result string,
        // while the in-memory label gets the requested labelsIds. A failed DB update is only
        // logged, and the caller still gets success.
        BackgroundCallback<String> backgroundCallback = new BackgroundCallback<String>(cb) {
            @Override
            public String onDataPreProcess(String result) {
                //缓存数据到本地DB
                List<AlvedexMail> mails = new ArrayList<AlvedexMail>();
                mails.addAll(mailList);
                for (AlvedexMail mail : mails) {
                    boolean ret = MailApplication.userDB.updateMailLabels(mail, result);
                    mail.label = labelsIds;
                    if (ret == false) {
                        log.e("ret   " + ret);
                    }
                }
                log.d("label ids:" + labelsIds);
                return result;
            }
        };
        RetryExecutor<String> handle = new RetryExecutor<String>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<String> cb) {
                return ((IAlvedexMailProtocol) mMailHelper).markLabel(folder, mailList, labelsIds, cb);
            }
        };
        handle.doAction(backgroundCallback);
        return handle;
    }

    /**
     * 拉标签到本地DB
     *
     * @param cb
     * @return
     */
    public IDataRequestHandle fetchLabel(final String userName, ICallback<List<AlvedexFolder>> cb) {
        log.d("fetchLabel ");
        IMailHelper mailHelper = getMailHelper(userName);

        // The label list from the server replaces the account's stored labels, and the same list
        // is passed on to the caller.
        BackgroundCallback<List<AlvedexFolder>> backgroundCallback = new BackgroundCallback<List<AlvedexFolder>>(cb) {
            @Override
            public List<AlvedexFolder> onDataPreProcess(List<AlvedexFolder> result) {
                log.d("fetchLabel update db label");
                MailApplication.userDB.updateLabelList(result, userName);
                return result;
            }
        };
        RetryExecutor<List<AlvedexFolder>> handle = new RetryExecutor<List<AlvedexFolder>>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<List<AlvedexFolder>> cb) {
                return ((IAlvedexMailProtocol) mMailHelper).fetchLabel(cb);
            }
        };
        handle.doAction(backgroundCallback);
        return handle;
    }

    /**
     * 添加标签
     *
     *  @param cb
     */
    public IDataRequestHandle addLabel(final String userName, final String labelName, ICallback<String> cb) {
        log.d("addLabel ");
        IMailHelper mailHelper = getMailHelper(userName);

        BackgroundCallback<String> backgroundCallback = new BackgroundCallback<String>(cb) {
            @Override
            public String onDataPreProcess(String result) {
                log.d("addLabel update db label");
                return result;
            }
        };
        RetryExecutor<String> handle = new RetryExecutor<String>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<String> cb) {
                return ((IAlvedexMailProtocol) mMailHelper).addLabel(labelName, cb);
            }
        };
        handle.doAction(backgroundCallback);
        return handle;
    }

    /**
     * 保存草稿
     *
     * @param userName
     * @param cb
     */
    public IDataRequestHandle saveDraft(final String userName, final AlvedexMailDetail detail,
            ICallback<AlvedexMailDetail> cb) {
        log.d("addLabel ");
        IMailHelper mailHelper = getMailHelper(userName);

        // Only POP accounts get anything stored locally. If the draft has no list row yet
        // (foreignId -1), one is built from the input detail in the draft folder and linked
        // through result.foreignId. If there is no stored draft folder, result is returned without
        // saving. In every other POP case the detail is saved, whether the row is new or already
        // existed.
        BackgroundCallback<AlvedexMailDetail> backgroundCallback = new BackgroundCallback<AlvedexMailDetail>(cb) {
            @Override
            public AlvedexMailDetail onDataPreProcess(AlvedexMailDetail result) {
                AlvedexAccount account = getAccount(userName);
                if (account.protocolType == MailAccountType.PROTOCOL_TYPE_POP) {
                    //POP3保存草稿后，需要将草稿插入到邮件列表中
                    log.d("saveDraft to db:" + result.uuid);
                    final String userName = detail.accountId;
                    //插入到列表中
                    if (result.foreignId == -1) {
                        AlvedexMail mail = AlvedexMail.convert(detail);

                        //获取草稿箱信息
                        AlvedexFolder draftFolder = MailApplication.userDB.getDraftFolder(detail.accountId);
                        if (draftFolder == null) {
                            log.e("not draft folder in " + detail.accountId);
                            return result;
                        }
                        mail.folderName = draftFolder.navName;
                        mail.folderPid = draftFolder._id;
                        mail._id = mUserDB.saveHyyMailList(userName, mail);
                        result.foreignId = mail._id;
                        result.folderName = mail.folderName;
                    }

                    //缓存草稿的邮件内容
                    MailApplication.userDB.saveMailDetail(result);
                }

                return result;
            }
        };
        RetryExecutor<AlvedexMailDetail> handle = new RetryExecutor<AlvedexMailDetail>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<AlvedexMailDetail> cb) {
                return mMailHelper.saveDraft(detail, cb);
            }
        };
        handle.doAction(backgroundCallback);
        return handle;
    }

    /**
     * 获取联系人邮件列表
     *
     * @param userName
     * @param folder
     * @param lastmail
     * @param senderAddr
     * @param loadType   PULL_UP、PULL_DOWN
     * @param cb
     */
    public IDataRequestHandle getContractMailList(final String userName, final AlvedexFolder folder,
            final AlvedexMail lastmail, final String senderAddr, final int loadType,
            ICallback<List<AlvedexMail>> cb) {
        IMailHelper mailHelper = getMailHelper(userName);
        AlvedexAccount account = getAccount(userName);
        SyncMailListCB sycCB = new SyncMailListCB(cb, folder, account, lastmail, senderAddr);

        RetryExecutor<List<AlvedexMail>> handle = new RetryExecutor<List<AlvedexMail>>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<List<AlvedexMail>> cb) {
                return ((IAlvedexMailProtocol) mMailHelper).getContractMailList(folder, lastmail, senderAddr, loadType,
                        cb);
            }
        };
        handle.doAction(sycCB, folder, lastmail);
        return handle;

    }

    /**
     * Server-only; the result reaches cb unchanged.
     */
    public IDataRequestHandle removeContactsLabels(final String userName, final List<String> starIds,
            ICallback<BaseModel> cb) {
        IMailHelper mailHelper = getMailHelper(userName);
        RetryExecutor<BaseModel> handle = new RetryExecutor<BaseModel>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<BaseModel> cb) {
                return ((IAlvedexMailProtocol) mMailHelper).removeContactsLabels(starIds, cb);
            }
        };
        handle.doAction(cb);
        return handle;
    }

    /**
     * Server-only query; labelsIds and mail go to the helper and nothing is cached.
     */
    public IDataRequestHandle queryMailLabel(final String userName, final AlvedexFolder folder, final AlvedexMail mail,
            final String labelsIds,
            ICallback<List<UserLabel>> cb) {
        IMailHelper mailHelper = getMailHelper(userName);
        RetryExecutor<List<UserLabel>> handle = new RetryExecutor<List<UserLabel>>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<List<UserLabel>> cb) {
                return ((IAlvedexMailProtocol) mMailHelper).queryMailLabel(folder, mail, labelsIds, cb);
            }
        };
        handle.doAction(cb);
        return handle;
    }

    /**
     * Runs without a RetryExecutor. When the username has no helper, cb.onFailed(-3, "") is called
     * at once and null is returned, so callers must handle a null handle.
     */
    public IDataRequestHandle getUnreadConnt(final String userName, ICallback<Integer> cb) {
        IMailHelper mailHelper = getMailHelper(userName);
        IDataRequestHandle idataRequestHandle = null;
        if (mailHelper == null) {
            cb.onFailed(-3, "");
            return null;
        }
        idataRequestHandle = ((IAlvedexMailProtocol) mailHelper).getUnreadCount(cb);
        return idataRequestHandle;
    }

    /**
     * Server-only update; cb gets the helper's result directly.
     */
    public IDataRequestHandle updateSetup(final String userName, final String nickName, ICallback<Object> cb) {
        IMailHelper mailHelper = getMailHelper(userName);
        RetryExecutor<Object> handle = new RetryExecutor<Object>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<Object> cb) {
                return ((IAlvedexMailProtocol) mMailHelper).updateSetup(nickName, cb);
            }
        };
        handle.doAction(cb);
        return handle;
    }

    public IDataRequestHandle queryPersonContacts(final String userName, ICallback<ContactsModel> cb) {
        IMailHelper mailHelper = getMailHelper(userName);

        // The whole response is serialized to JSON and stored in ContactsCache under userName,
        // even when its contacts list is null. Only a non-null list is also inserted into the DB
        // as personal contacts.
        BackgroundCallback<ContactsModel> backgroundCallback = new BackgroundCallback<ContactsModel>(cb) {
            @Override
            public ContactsModel onDataPreProcess(ContactsModel contactsModel) {
                String responseString = JsonUtil.getInstance().toJson(contactsModel);
                ContactsCache.cachePersonalContacts(mContext, userName, responseString);

                if (contactsModel.contactsList != null) {
                    MailApplication.userDB.insertContacts(AlvedexContacts.convertContacts(contactsModel.contactsList),
                            AlvedexContacts.TYPE_PERSONAL);
                }
                return contactsModel;
            }
        };

        RetryExecutor<ContactsModel> handle = new RetryExecutor<ContactsModel>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<ContactsModel> cb) {
                return ((IAlvedexMailProtocol) mMailHelper).queryPersonContacts(cb);
            }
        };
        handle.doAction(backgroundCallback);
        return handle;
    }

    public IDataRequestHandle queryStarContacts(final String userName, ICallback<ContactsModel> cb) {
        IMailHelper mailHelper = getMailHelper(userName);
        // Same caching as queryPersonContacts, with the JSON going to the star-contacts cache and
        // the rows being inserted as TYPE_STAR.
        BackgroundCallback<ContactsModel> backgroundCallback = new BackgroundCallback<ContactsModel>(cb) {
            @Override
            public ContactsModel onDataPreProcess(ContactsModel contactsModel) {
                String responseString = JsonUtil.getInstance().toJson(contactsModel);
                ContactsCache.cacheStarContacts(mContext, userName, responseString);

                //插入数据库
                if (contactsModel.contactsList != null) {
                    MailApplication.userDB.insertContacts(AlvedexContacts.convertContacts(contactsModel.contactsList),
                            AlvedexContacts.TYPE_STAR);
                }
                return contactsModel;
            }
        };
        RetryExecutor<ContactsModel> handle = new RetryExecutor<ContactsModel>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<ContactsModel> cb) {
                return ((IAlvedexMailProtocol) mMailHelper).queryStarContacts(cb);
            }
        };
        handle.doAction(backgroundCallback);
        return handle;
    }

    public IDataRequestHandle queryRecentContacts(final String userName, ICallback<ContactsModel> cb) {

        IMailHelper mailHelper = getMailHelper(userName);

        // Same caching as queryPersonContacts, with the JSON going to the recent-contacts cache
        // and the rows being inserted as TYPE_RECENT.
        BackgroundCallback<ContactsModel> backgroundCallback = new BackgroundCallback<ContactsModel>(cb) {
            @Override
            public ContactsModel onDataPreProcess(ContactsModel contactsModel) {
                String str = JsonUtil.getInstance().toJson(contactsModel);
                ContactsCache.cacheRecentContacts(mContext, userName, str);

                //插入数据库
                if (contactsModel.contactsList != null) {
                    MailApplication.userDB.insertContacts(AlvedexContacts.convertContacts(contactsModel.contactsList),
                            AlvedexContacts.TYPE_RECENT);
                }
                return contactsModel;
            }
        };

        RetryExecutor<ContactsModel> handle = new RetryExecutor<ContactsModel>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<ContactsModel> cb) {
                return ((IAlvedexMailProtocol) mMailHelper).queryRecentContacts(cb);
            }
        };
        handle.doAction(backgroundCallback);
        return handle;
    }

    public IDataRequestHandle queryCompanyContacts(final String userName, ICallback<TreeNodeModel> cb) {
        IMailHelper mailHelper = getMailHelper(userName);

        // The company tree is cached as JSON. When contactsTree is present, the tree is flattened
        // by TreeNodeModel.recursiveData into companyList, turned into contacts and inserted as
        // TYPE_COMPANY.
        BackgroundCallback<TreeNodeModel> backgroundCallback = new BackgroundCallback<TreeNodeModel>(cb) {
            @Override
            public TreeNodeModel onDataPreProcess(TreeNodeModel treeNodeModel) {
                String responseString = JsonUtil.getInstance().toJson(treeNodeModel);
                ContactsCache.cacheCompanyContacts(mContext, userName, responseString);
                if (treeNodeModel.contactsTree != null) {
                    List<TreeNodeModel.TreeNode> companyList = new ArrayList<TreeNodeModel.TreeNode>();
                    TreeNodeModel.recursiveData(companyList, treeNodeModel.asList());
                    List<AlvedexContacts> contactsList = AlvedexContacts.convertTree(companyList);
                    MailApplication.userDB.insertContacts(contactsList, AlvedexContacts.TYPE_COMPANY);
                }

                return treeNodeModel;
            }
        };

        RetryExecutor<TreeNodeModel> handle = new RetryExecutor<TreeNodeModel>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<TreeNodeModel> cb) {
                return ((IAlvedexMailProtocol) mMailHelper).queryCompanyContacts(cb);
            }
        };
        handle.doAction(backgroundCallback);
        return handle;
    }

    public IDataRequestHandle replyCalendarMail(final String account, final String replyFlag, final String subject,
            final String content,
            final AlvedexMailDetail mailDetail, AlvedexMail mail, ICallback<Object> cb) {
        IMailHelper mailHelper = getMailHelper(account);
        // replyFlag is written into mailDetail.event in memory after the server accepts the reply.
        // The mail given to doAction is not used by execute, which works from mailDetail.
        ICallback<Object> bgCallback = new BackgroundCallback<Object>(cb) {
            @Override
            public Object onDataPreProcess(Object result) {
                mailDetail.event.replayState = replyFlag;
                // The reply state is always set on the in-memory detail, but the detail is saved
                // only when alvedexFlag is empty or doesn't contain "B".
                if (!TextUtils.isEmpty(mailDetail.alvedexFlag) && mailDetail.alvedexFlag.contains("B")) {
                } else {
                    //更新数据库
                    MailApplication.userDB.saveMailDetail(mailDetail);
                }
                return result;
            }
        };
        RetryExecutor<Object> handle = new RetryExecutor<Object>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<Object> cb) {
                return ((IAlvedexMailProtocol) mMailHelper).replyCalendarMail(replyFlag, subject, content, mailDetail,
                        cb);
            }
        };
        handle.doAction(bgCallback, mail);
        return handle;
    }

    public IDataRequestHandle decryptMail(final String account, final AlvedexMail mail, final boolean isNeedSaveDb,
            final AlvedexMailDetail detail, final String password, ICallback<AlvedexMailDetail> cb) {
        AlvedexAccount accountModel = getAccount(account);
        IMailHelper mailHelper = getMailHelper(accountModel);

        // If the mail has no local row (_id -1), the row is saved whatever isNeedSaveDb says. The
        // decrypted detail is marked isDecrypt and linked to that row. It is written to the DB,
        // and gets a new _id, only when isNeedSaveDb is true.
        ICallback<AlvedexMailDetail> bgCallback = new BackgroundCallback<AlvedexMailDetail>(cb) {
            @Override
            public AlvedexMailDetail onDataPreProcess(AlvedexMailDetail result) {
                if (mail._id == -1) {
                    mail._id = MailApplication.userDB.saveHyyMailList(account, mail);
                }
                result.foreignId = mail._id;
                result.accountId = account;
                result.isDecrypt = true;
                if (isNeedSaveDb) {
                    result._id = MailApplication.userDB.saveMailDetail(result);
                }
                return result;
            }
        };
        RetryExecutor<AlvedexMailDetail> handle = new RetryExecutor<AlvedexMailDetail>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<AlvedexMailDetail> cb) {
                return ((IAlvedexMailProtocol) mMailHelper).decryptMail(mail, detail, password, cb);
            }
        };
        handle.doAction(bgCallback, mail);
        return handle;
    }

    /**
     * Server-only: the detail fetched for alvedexBurnId is passed to cb without being stored
     * locally.
     */
    public IDataRequestHandle readImmolationMail(final String account, final String alvedexBurnId,
            ICallback<AlvedexMailDetail> cb) {
        IMailHelper mailHelper = getMailHelper(account);
        RetryExecutor<AlvedexMailDetail> handle = new RetryExecutor<AlvedexMailDetail>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<AlvedexMailDetail> cb) {
                return ((IAlvedexMailProtocol) mMailHelper).readImmolationMail(alvedexBurnId, cb);
            }
        };
        handle.doAction(cb);
        return handle;
    }

    /**
     * Server-only; the AuditModel from the helper goes to cb unchanged.
     */
    public IDataRequestHandle auditMail(final String account, final String verifyId, final String feedback,
            final String status, ICallback<AuditModel> cb) {
        IMailHelper mailHelper = getMailHelper(account);

        RetryExecutor<AuditModel> handle = new RetryExecutor<AuditModel>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<AuditModel> cb) {
                return ((IAlvedexMailProtocol) mMailHelper).auditMail(verifyId, feedback, status, cb);
            }
        };
        handle.doAction(cb);
        return handle;
    }

    /**
     * Server-only; the detail is not saved in the DB.
     */
    public IDataRequestHandle readVerifyMail(final String account, final String verifyId,
            ICallback<AlvedexMailDetail> cb) {
        IMailHelper mailHelper = getMailHelper(account);
        RetryExecutor<AlvedexMailDetail> handle = new RetryExecutor<AlvedexMailDetail>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<AlvedexMailDetail> cb) {
                return ((IAlvedexMailProtocol) mMailHelper).readVerifyMail(verifyId, cb);
            }
        };
        handle.doAction(cb);
        return handle;
    }

    /**
     * 下载附件
     *
     * @param userName
     * @param uuid     邮件ID
     * @param attach   附件实体
     * @param cb
     */
    public IDataRequestHandle downloadAttachment(String userName, String uuid,
            AttachmentModel attach,
            IProgressCallback<String> cb) {
        log.d("downloadAttachment ");
        IMailHelper mailHelper = getMailHelper(userName);

        return mailHelper.downloadAttachment(uuid, attach, cb);
    }

    /**
     * Server-only query; the limit is not cached.
     */
    public IDataRequestHandle getAttachLimitSize(final String account, ICallback<Long> cb) {
        IMailHelper mailHelper = getMailHelper(account);
        RetryExecutor<Long> handle = new RetryExecutor<Long>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<Long> cb) {
                return ((IAlvedexMailProtocol) mMailHelper).getAttachLimitSize(cb);
            }
        };
        handle.doAction(cb);
        return handle;
    }

    public IDataRequestHandle receiptMail(final String account, final long id, String mailUuid, boolean replyFlag,
            String replyTo,
            String replySubject, String replyMailHyperText,
            ICallback<BaseModel> cb) {
        IMailHelper mailHelper = getMailHelper(account);
        // After the server accepts the receipt, the local mail with this id has its receipt flag
        // cleared, which is done through MailApplication.getUserDB().
        ICallback<BaseModel> bgCallback = new BackgroundCallback<BaseModel>(cb) {

            @Override
            public BaseModel onDataPreProcess(BaseModel result) {
                MailApplication.getUserDB().updateMailReceipt(id, false);
                return result;
            }
        };
        RetryExecutor<BaseModel> handle = new RetryExecutor<BaseModel>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<BaseModel> cb) {
                return ((IAlvedexMailProtocol) mMailHelper).receiptMail(mailUuid, replyFlag, replyTo, replySubject,
                        replyMailHyperText, cb);
            }
        };
        handle.doAction(bgCallback);
        return handle;
    }

    /**
     * Server-only; the SetupModel goes to cb unchanged.
     */
    public IDataRequestHandle getSetup(final String userName, ICallback<SetupModel> cb) {
        IMailHelper mailHelper = getMailHelper(userName);
        RetryExecutor<SetupModel> handle = new RetryExecutor<SetupModel>(mContext, mailHelper) {
            @Override
            public IDataRequestHandle execute(Object[] arg, ICallback<SetupModel> cb) {
                return ((IAlvedexMailProtocol) mMailHelper).getSetup(cb);
            }
        };
        handle.doAction(cb);
        return handle;
    }

    /**
     * Receives the result of a local read. It is called from onPostExecute, so a cancelled read
     * never calls it.
     */
    public interface IDataReadyListener<D> {
        void onDataReady(D data);
    }

    /**
     * True only when the address's domain matches one recorded from an HHY account by initAccount.
     * Before the first initAccount it returns false for every address.
     */
    public boolean isIoaMail(String mailAddress) {
        String domain = MailAddress.parseDomain(mailAddress);
        if (mIoaDomainHash.get(domain) != null) {
            return true;
        }
        return false;
    }

    /**
     * 同步邮件到本地DB
     */
    class SyncMailListCB implements IMailHelper.ICallback<List<AlvedexMail>> {

        ICallback<List<AlvedexMail>> mCallback;
        AsyncTask asyncTask;
        AlvedexFolder mFolder;
        AlvedexAccount mAccount;
        boolean isSuccess = false;
        AlvedexMail mLastMail;
        String mSernderAddr;

        SyncMailListCB(ICallback<List<AlvedexMail>> cb, AlvedexFolder folder, AlvedexAccount account,
                AlvedexMail lastMail,
                String senderAddr) {
            mCallback = cb;
            mFolder = folder;
            mAccount = account;
            mLastMail = lastMail;
            mSernderAddr = senderAddr;
        }

        @Override
        public void onStart() {
            log.d("syncMailListCB onStart");
            mCallback.onStart();
        }

        @Override
        public void onFailed(int errCode, String errMsg) {
            log.d("syncMailListCB onFailed");
            mCallback.onFailed(errCode, errMsg);
        }

        @Override
        public void onSuccess(final List<AlvedexMail> result) {
            log.d("syncMailListCB onSuccess");
            // Set before the write task starts, so an onFinish that the helper sends while the
            // write is still running is already dropped.
            isSuccess = true;
            asyncTask = new AsyncTask<Object, Object, List<AlvedexMail>>() {

                @Override
                protected List<AlvedexMail> doInBackground(Object... params) {
                    // syncMailList returns the same list object it is given when that list is
                    // non-null. When the server list is null, it returns a new empty list, but the
                    // caller is still handed null in onPostExecute.
                    List<AlvedexMail> mailList = syncMailList(mAccount, mFolder, result, mLastMail, mSernderAddr);
                    //更新邮箱列表的更新时间
                    mUserDB.updateFolderUpdatedTime(mFolder, System.currentTimeMillis());
                    return mailList;
                }

                @Override
                protected void onPostExecute(List<AlvedexMail> o) {
                    super.onPostExecute(o);
                    // Passes on the server list, which syncMailList has already sorted newest
                    // first and stamped with account and folder.
                    mCallback.onSuccess(result);
                    mCallback.onFinish();
                }

            };

            asyncTask.executeOnExecutor(mExecutors);
        }

        @Override
        public void onFinish() {
            log.d("syncMailListCB onFinish");
            // After a failure or cancel, nothing else has called onFinish, so it is forwarded
            // here.
            if (!isSuccess) {
                mCallback.onFinish();
            }
        }

        @Override
        public void onCancle() {
            log.d("syncMailListCB onCancle");
            // Cancelling a started write task suppresses its onPostExecute, so the caller gets
            // onCancle instead of onSuccess, and the DB write already under way may still end.
            if (asyncTask != null) {
                asyncTask.cancel(true);
            }
            mCallback.onCancle();
        }
    }

}
