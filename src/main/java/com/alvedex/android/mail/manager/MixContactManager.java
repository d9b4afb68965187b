/*
 * Merges the contacts of every mail account into one view by handing each account to a cached
 * ContactsManager, and all of those managers share one static thread pool. init and update set the
 * status to LOADING, mark each account's flag false and start that account's manager. As each
 * manager reports back through a ContactsUpdateEvent on the main thread, its flag turns true. Once
 * all flags are true, one combined "all_account" event is posted with the last non-zero error, and
 * the status becomes FINISH. List queries gather every account's results and drop duplicates,
 * while single lookups return the first match in account order.
 */
package com.alvedex.android.mail.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.AlvedexContacts;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.event.ContactsUpdateEvent;
import com.alvedex.android.mail.model.ContactsModel;
import com.alvedex.android.mail.model.TreeNodeModel;
import com.alvedex.android.mail.util.PreferenceUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MixContactManager implements IContactsManager {


    Logger log = Logger.getLogger(MixContactManager.class);

    private static MixContactManager sInstance;

    private Context mContext;

    /**
     * Status is NONE until the first init or after reset, LOADING while accounts load, and FINISH
     * once the combined event has been posted.
     */
    static final int STATUS_NONE = 0;
    static final int STATUS_LOADING = 1;
    static final int STATUS_FINISH = 2;
    private int mStatus = STATUS_NONE;

    /**
     * 0 means no error; otherwise this holds the last non-zero code reported by an account since
     * the current load began.
     */
    int mErrCode = 0;
    String mErrMsg;

    /**
     * One flag per username, false while that account's load is still pending.
     */
    HashMap<String, Boolean> mUpdateFlag = new HashMap<String, Boolean>();

    /**
     * Keyed by username; getContactsManager replaces the manager when the account's protocol differs.
     */
    private HashMap<String, ContactsManager> mContactsManagerHash = new HashMap<String, ContactsManager>();

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "MixContactManager AsyncTask #" + mCount.getAndIncrement());
        }
    };
    /**
     * Keeps 8 core threads. The SynchronousQueue holds no tasks, so each task runs on an idle
     * thread or on a new one, and threads beyond the core exit after 60 idle seconds.
     */
    private static Executor mExecutors = new ThreadPoolExecutor(8, Integer.MAX_VALUE,
            60, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(), sThreadFactory);

    private MixContactManager(Context context) {
        this.mContext = context;

        // Registering routes ContactsUpdateEvent to onEventMainThread, including the combined
        // event this class posts itself.
        EventBus.getDefault().register(this);
    }

    /**
     * Only the first caller's context is kept; the context passed on later calls is ignored.
     */
    public static MixContactManager getInstance(Context cxt) {
        if (sInstance == null) {
            sInstance = new MixContactManager(cxt);
        }
        return sInstance;
    }

    public ContactsManager getContactsManager(AlvedexAccount account) {
        ContactsManager contactsManager = mContactsManagerHash.get(account.username);
        if (contactsManager == null || contactsManager.currentUser.protocolType != account.protocolType) {
            // The new manager gets the stored context and the shared pool; the replaced manager
            // drops out of the map.
            contactsManager = new ContactsManager(mContext, account, mExecutors);
            mContactsManagerHash.put(account.username, contactsManager);
        }
        return contactsManager;
    }


    /**
     * Asks only the named account's manager, unlike getContacts(email), which searches every
     * account in turn.
     */
    public AlvedexContacts getContacts(String userName, String email) {
        AlvedexAccount account = DataManager.getInstance(mContext).getAccount(userName);
        ContactsManager contactsManager = MixContactManager.getInstance(mContext).getContactsManager(account);
        return contactsManager.getContacts(email);
    }

    @Override
    public void init() {
        log.d("init: " + mStatus);
        // NONE starts a load and FINISH re-posts the cached combined result for late callers.
        // LOADING does nothing, because the pending load will post its result when it finishes.
        switch (mStatus) {
            case STATUS_NONE:
                _init();
                break;
            case STATUS_FINISH:
                notifyInit();
                break;
            default:
                break;
        }
    }

    /**
     * Each flag is set to false before cm.init, so a completion reported during init is not
     * overwritten. With no accounts no event arrives, so the combined result is posted at once
     * and the status becomes FINISH.
     */
    void _init() {
        mErrCode = 0;

        mStatus = STATUS_LOADING;

        List<AlvedexAccount> accountList = DataManager.getInstance(mContext).getAllAccount();

        for (AlvedexAccount account : accountList) {
            ContactsManager cm = getContactsManager(account);
            mUpdateFlag.put(account.username, false);
            cm.init();
        }

        if (accountList.isEmpty()) {
            notifyInit();
            mStatus = STATUS_FINISH;
        }
    }


    public void onEventMainThread(ContactsUpdateEvent event) {
        String userName = event.userName;
        log.d("onEventMainThread " + userName);
        // The combined event comes back through the bus. Without this check it would set a true
        // flag, find all flags true and post again, over and over.
        if (!userName.equals("all_account")) {

            mUpdateFlag.put(userName, true);

            // The last non-zero error wins: if account a reports 3 and then b reports 5, the
            // combined event carries 5.
            if (event.errCode != 0) {
                mErrCode = event.errCode;
                mErrMsg = event.errMsg;
            }

            Collection<Boolean> flagList = mUpdateFlag.values();
            boolean isFinished = true;
            // With flags {a:true, b:false}, isFinished stays false; when b's event arrives, all
            // flags are true and the result is posted.
            for (Boolean flag : flagList) {
                if (!flag) {
                    isFinished = false;
                }
            }

            if (isFinished) {
                notifyInit();
                mStatus = STATUS_FINISH;
            }
        }
    }

    @Override
    public boolean isInit() {
        return mStatus == STATUS_FINISH;
    }

    @Override
    public void update() {
        // Ignored while a load is running, so the flags of the load in progress are not reset
        // midway.
        if (mStatus != STATUS_LOADING) {
            // The update start time is stored in preferences under CONTACT_UPDATE/UPDATE_TIME
            // before any account starts reloading.
            PreferenceUtil.saveLocalPreference(mContext, "CONTACT_UPDATE", "UPDATE_TIME", System.currentTimeMillis());
            mStatus = STATUS_LOADING;
            mErrCode = 0;
            mErrMsg = null;

            List<AlvedexAccount> accountList = DataManager.getInstance(mContext).getAllAccount();
            for (AlvedexAccount account : accountList) {
                ContactsManager cm = getContactsManager(account);
                mUpdateFlag.put(account.username, false);
                cm.update();
            }
        }

    }

    @Override
    public void reset() {
        // The next init() reloads from scratch; cached managers stay in mContactsManagerHash.
        mStatus = STATUS_NONE;
        mUpdateFlag.clear();
    }

    private void notifyInit() {
        // "all_account" is the marker that onEventMainThread skips and that listeners treat as the
        // merged result.
        ContactsUpdateEvent event = new ContactsUpdateEvent("all_account");
        event.setErrCode(mErrCode);
        event.setErrMsg(mErrMsg);
        EventBus.getDefault().post(event);
    }


    @Override
    public List<ContactsModel.Contacts> getRecentList() {
        List<AlvedexAccount> accountList = DataManager.getInstance(mContext).getAllAccount();

        List<ContactsModel.Contacts> list = new ArrayList<ContactsModel.Contacts>();
        for (AlvedexAccount account : accountList) {
            ContactsManager cm = getContactsManager(account);
            list.addAll(cm.getRecentList());
        }
        return ContactsModel.removeDuplicate(list);
    }

    @Override
    public List<ContactsModel.Contacts> getStarList() {
        List<AlvedexAccount> accountList = DataManager.getInstance(mContext).getAllAccount();

        List<ContactsModel.Contacts> list = new ArrayList<ContactsModel.Contacts>();
        for (AlvedexAccount account : accountList) {
            ContactsManager cm = getContactsManager(account);
            list.addAll(cm.getStarList());
        }
        return ContactsModel.removeDuplicate(list);
    }

    @Override
    public List<ContactsModel.Contacts> getPersonList() {
        List<AlvedexAccount> accountList = DataManager.getInstance(mContext).getAllAccount();

        List<ContactsModel.Contacts> list = new ArrayList<ContactsModel.Contacts>();
        for (AlvedexAccount account : accountList) {
            ContactsManager cm = getContactsManager(account);
            list.addAll(cm.getPersonList());
        }
        return ContactsModel.removeDuplicate(list);
    }

    @Override
    public List<TreeNodeModel.TreeNode> getCompanyList() {
        List<AlvedexAccount> accountList = DataManager.getInstance(mContext).getAllAccount();

        List<TreeNodeModel.TreeNode> list = new ArrayList<TreeNodeModel.TreeNode>();
        for (AlvedexAccount account : accountList) {
            ContactsManager cm = getContactsManager(account);
            list.addAll(cm.getCompanyList());
        }
        // Tree nodes are de-duplicated by TreeNodeModel.removeDuplicate rather than by the
        // contacts rule.
        return TreeNodeModel.removeDuplicate(list);
    }

    @Override
    public List<TreeNodeModel.TreeNode> getTreeNodeList() {
        List<AlvedexAccount> accountList = DataManager.getInstance(mContext).getAllAccount();
        List<TreeNodeModel.TreeNode> list = new ArrayList<TreeNodeModel.TreeNode>();
        for (AlvedexAccount account : accountList) {
            ContactsManager cm = getContactsManager(account);
            list.addAll(cm.getTreeNodeList());
        }
        return TreeNodeModel.removeDuplicate(list);
    }

    @Override
    public List<AlvedexContacts> getLocalContactsList() {
        List<AlvedexAccount> accountList = DataManager.getInstance(mContext).getAllAccount();

        List<AlvedexContacts> list = new ArrayList<AlvedexContacts>();
        for (AlvedexAccount account : accountList) {
            ContactsManager cm = getContactsManager(account);
            list.addAll(cm.getLocalContactsList());
        }
        return AlvedexContacts.removeDuplicate(list);
    }

    @Override
    public void addLocalContacts(AlvedexContacts contacts) {
        // Only managers already created by getContactsManager receive the contact, not every
        // account in DataManager.
        Collection<ContactsManager> contactsCollection = mContactsManagerHash.values();

        for (ContactsManager cm : contactsCollection) {
            cm.addLocalContacts(contacts);
        }


    }

    @Override
    public String getNickname(String email) {
        List<AlvedexAccount> accountList = DataManager.getInstance(mContext).getAllAccount();

        String nickName = null;
        for (AlvedexAccount account : accountList) {
            ContactsManager contactsManager = getContactsManager(account);
            nickName = contactsManager.getNickname(email);

            if (!TextUtils.isEmpty(nickName)) {
                return nickName;
            }
        }
        return nickName;
    }

    @Override
    public AlvedexContacts getContacts(String email) {
        List<AlvedexAccount> accountList = DataManager.getInstance(mContext).getAllAccount();

        AlvedexContacts contacts = null;
        for (AlvedexAccount account : accountList) {
            ContactsManager contactsManager = getContactsManager(account);
            contacts = contactsManager.getContacts(email);

            if (contacts != null) {
                return contacts;
            }

        }
        return contacts;
    }
}
